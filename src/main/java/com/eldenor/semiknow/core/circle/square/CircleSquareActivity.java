/*
 * Shows a list of circles ("圈子") sorted by their first pinyin letter, with an A–Z sidebar that
 * scrolls the list to the first circle under the tapped letter. onCreate builds the views and the
 * sidebar, then calls loadCircles, which fills circleList, the same list instance the adapter
 * shows, and sorts it by that letter. Tapping a row does one of two things, chosen by the
 * isPointsTask extra. Either it opens CircleInfoActivity and later updates that row's joined state
 * from the returned result, or it sends a join request and, when that succeeds, finishes with the
 * circle id. The create button asks the server for any existing creation request and opens either
 * the apply screen or the preview screen.
 */
package com.eldenor.semiknow.core.circle.square;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CircleSquareAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import app.ui.ClickEventTracker;

import androidx.activity.result.contract.ActivityResultContracts;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.CircleBaseBean;
import com.eldenor.semiknow.core.circle.info.CircleInfoActivity;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.TopBar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;
import androidx.core.content.ContextCompat;

public class CircleSquareActivity extends BaseActivity implements CircleSquareAdapter.OnItemClickListener,View.OnClickListener {

    /**
     * Used both as the log tag and as the tag passed with every RequestHelper.post call made here.
     */
    private final String TAG = "CXC_CircleSquare";

    /**
     * Registered in initViews; its result handler reads clickedPosition, so onItemClick must set
     * that field before launching.
     */
    public ActivityResultLauncher<Intent> createCircleLauncher;

    public RecyclerView recyclerView;

    public CircleSquareAdapter adapter;
    /**
     * The adapter gets this same list in initViews, so loadCircles only changes this list and then
     * calls adapter.refresh to redraw.
     */
    public final List<CircleBaseBean> circleList = new ArrayList<>();

    /**
     * Holds the sidebar letter views in A–Z order so that a click can reset every letter's colour
     * before highlighting the tapped one.
     */
    public final List<AppCompatTextView> sidebarViews = new ArrayList<>();
    /**
     * Only these 26 keys get a sidebar entry, so circles whose key is a digit, a symbol or empty
     * can be reached only by scrolling.
     */
    public final String[] letters = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    };

    /**
     * Filled by applyCreateCircle from the server response, then forwarded as extras to the
     * preview screen.
     */
    public int applyId;
    public String head;
    public String circleName;
    public String schoolName;
    public String describe;

    /**
     * Row index of the last circle opened through createCircleLauncher; the launcher result is
     * written back to this row.
     */
    public int clickedPosition = 0;
    //是否是积分任务调用
    public boolean isPointsTask = false;

    /**
     * 获取圈子广场列表
     */
    private void loadCircles() {
        // The loading dialog is dismissed in onFinish, not in onSuccess, so it also closes when
        // the response is not 200 or cannot be parsed.
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        // post receives the holder, and the callback assigned to the holder just below handles the
        // response.
        RequestHelper.post(this,callbackHolder,new HashMap<>(), ServerUrls.communityListUrl,TAG);
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject json = new JSONObject(responseBody);
                    // Any code other than 200, or a missing content object, leaves the list
                    // untouched, with no message shown.
                    if(json.optInt("code") == 200) {
                        JSONObject content = json.optJSONObject("content");
                        if(content != null) {
                            JSONArray data = content.optJSONArray("data");
                            if(data != null && data.length() > 0) {
                                for(int i = 0;i < data.length();i++) {
                                    CircleBaseBean item = new CircleBaseBean();

                                    String name = data.optJSONObject(i).optString("name");
                                    String schoolName = data.optJSONObject(i).optString("schoolName");
                                    item.setId(data.optJSONObject(i).optInt("id"));
                                    item.setCount(data.optJSONObject(i).optInt("total", 0));
                                    item.setImage(data.optJSONObject(i).optString("imageUrl"));
                                    item.setState(data.optJSONObject(i).optBoolean("isJoin"));

                                    // The sort key is the upper-cased first letter when the name
                                    // starts with A–Z or a–z. Otherwise it is the first character
                                    // of the name's pinyin, so "3D社" gives "3", and an empty name
                                    // gives "".
                                    if(isAlphabetic(name)) {
                                        item.setPinyin(name.substring(0,1).toUpperCase());
                                    }else {
                                        //取拼音的首字母
                                        String pinyin = toPinyin(name);
                                        // Guards substring against an empty name: toPinyin("")
                                        // returns "", and substring(0, 1) on it would throw.
                                        item.setPinyin(pinyin.isEmpty() ? "" : pinyin.substring(0, 1).toUpperCase());
                                    }
                                    item.setCircleName(name);
                                    item.setSchoolName(schoolName);
                                    // Entries are appended without clearing the list first;
                                    // loadCircles is called only from onCreate.
                                    circleList.add(item);
                                }
                            }
                            // Compares whole keys ignoring case, so "" sorts before digits and
                            // digits before letters.
                            Comparator<CircleBaseBean> comparator = (item1, item2) ->
                                    item1.getPinyin().compareToIgnoreCase(item2.getPinyin());

                            // Sorting runs even when data is empty or missing, as long as content
                            // exists; refresh then redraws the list.
                            circleList.sort(comparator);
                            adapter.refresh();
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG,"JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * Must run after setContentView and before loadCircles, because the load callback calls
     * adapter.refresh.
     */
    private void initViews() {
        AppCompatTextView create =  findViewById(R.id.create_square_circle);
        // Clicks go through ClickEventTracker wrapping this activity, and onClick dispatches on
        // the view id.
        create.setOnClickListener(new ClickEventTracker(this));

        recyclerView = findViewById(R.id.recyclerView_square_circle);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new CircleSquareAdapter(this, circleList);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        createCircleLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            //结果码 1：更新该圈子的加入状态
            if(result.getResultCode() == 1 && result.getData() != null) {
                boolean isJoin = result.getData().getBooleanExtra("isJoin", false);
                // The row is changed and redrawn only when BaseUtils.isNotifyItem accepts
                // clickedPosition for the current list.
                if(BaseUtils.isNotifyItem(circleList,clickedPosition)) {
                    circleList.get(clickedPosition).setState(isJoin);
                    adapter.refreshItem(clickedPosition);
                }
            }
        });
    }

    /**
     * 判断圈子是否已创建，然后显示对应的界面
     */
    public final void applyCreateCircle() {
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        RequestHelper.post(this,callbackHolder,new HashMap<>(), ServerUrls.getCreateCommunityApplyUrl,TAG);
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject json = new JSONObject(responseBody);
                    if(json.optInt("code") == 200) {
                        JSONObject content = json.optJSONObject("content");
                        if(content != null) {
                            //status 为 1 时进入申请页，否则进入预览页
                            int status = content.optInt("status",1);
                            applyId = content.optInt("applyId");
                            head = content.optString("imageUrl");
                            circleName = content.optString("name");
                            schoolName = content.optString("schoolName");
                            describe = content.optString("remark");

                            if(status == 1) {
                                // The apply page gets no extras; the fields set above are used
                                // only by the preview branch.
                                NavUtils.openActivity(CircleSquareActivity.this, CircleCreateApplyActivity.class);
                            }else {
                                Intent intent = new Intent(CircleSquareActivity.this,CircleCreatePreviewActivity.class);
                                intent.putExtra("circleApplyId",applyId);
                                intent.putExtra("head",head);
                                intent.putExtra("circleName",circleName);
                                intent.putExtra("schoolName",schoolName);
                                intent.putExtra("describe",describe);
                                startActivity(intent);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG,"JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * 中文转拼音
     */
    public final String toPinyin(String chinese) {
        //pinyinStringBuilder存放最终的拼音字符串
        StringBuilder pinyinStringBuilder = new StringBuilder();
        //汉字转拼音时使用的输出格式
        HanyuPinyinOutputFormat outputFormat = new HanyuPinyinOutputFormat();
        //设置拼音的音调格式
        outputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        //pinyinArray为转换后对应汉字的所有读音
        String[] pinyinArray;
        //遍历输入的字符串，把每个字符的拼音都存放在pinyinStringBuilder中
        try {
            // Throws NullPointerException for a null input; loadCircles only passes strings from
            // optString, which are never null.
            for (char c : chinese.toCharArray()) {
                //只转换汉字，其他字符原样保留
                if (Character.toString(c).matches("[\\u4e00-\\u9fa5]+")) {
                    pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c, outputFormat);
                    if (pinyinArray != null && pinyinArray.length > 0) {
                        pinyinStringBuilder.append(pinyinArray[0]);
                    } else {
                        // A character in the range with no pinyin entry is kept as itself, so the
                        // result never loses characters.
                        pinyinStringBuilder.append(c);
                    }
                } else {
                    pinyinStringBuilder.append(c);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            LogUtils.e(TAG,"BadHanyuPinyinOutputFormatCombination: " + e.getMessage());
        }
        return pinyinStringBuilder.toString();
    }


    /**
     * Builds one bold text view per letter and adds each to the vertical sidebar. Each view has
     * height 0 and weight 1, so the 26 letters share the sidebar height equally.
     */
    public final void initSidebar() {
        LinearLayout sidebar = findViewById(R.id.sidebar_square_circle);

        for (String letter : letters) {
            AppCompatTextView textView = new AppCompatTextView(this);
            textView.setText(letter);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fixedSize_least));
            textView.setTextColor(ContextCompat.getColor(this,R.color.fontColor_black3));
            textView.setTypeface(null, Typeface.BOLD);
            textView.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    1f
            );
            textView.setLayoutParams(params);


            sidebar.addView(textView);
            sidebarViews.add(textView);

            // 设置点击事件
            textView.setOnClickListener(view -> {
                String letterText = textView.getText().toString();
                // The adapter searches its list for the letter. It returns -1 when no circle has
                // that key; the list then stays where it is, but the letter is still highlighted.
                int position = adapter.findPositionByPinyin(letterText);
                if (position != -1) {
                    scrollToPosition(position);
                }
                for (AppCompatTextView tv : sidebarViews) {
                    tv.setTextColor(ContextCompat.getColor(this,R.color.fontColor_black3));
                }
                textView.setTextColor(ContextCompat.getColor(this, R.color.generic_theme));
            });
        }

    }
    //首字符是否是字母
    public final boolean isAlphabetic(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        char firstChar = name.charAt(0);
        return (firstChar >= 'A' && firstChar <= 'Z') || (firstChar >= 'a' && firstChar <= 'z');

    }
    /**
     * Returns result code 11 with isGoBack true and the joined circle's id, then closes this
     * screen.
     */
    public final void finishWithResult(int circleId) {
        Intent intent = new Intent();
        intent.putExtra("isGoBack",true);
        intent.putExtra("circleId",circleId);
        setResult(11, intent);
        finish();
    }

    /**
     * Does nothing unless the layout manager is a LinearLayoutManager, which initViews always
     * sets.
     */
    public final void scrollToPosition(int position) {
        // 滚动到指定位置
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Stops any fling in progress so that it does not fight the smooth scroll started
            // below.
            recyclerView.stopScroll();
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(CircleSquareActivity.this) {

                @Override
                public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    //调速
                    float MILLISECONDS_PER_INCH = 15f;
                    // Speed in milliseconds per pixel: at densityDpi 480, 15 / 480 = 0.03125 ms
                    // per pixel, so 1000 pixels take about 31 ms, much faster than the default.
                    return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                }

                @Override
                public int getVerticalSnapPreference() {
                    //对齐到顶部，-1
                    return SNAP_TO_START;
                }

            };
            smoothScroller.setTargetPosition(position);
            layoutManager.startSmoothScroll(smoothScroller);
        }
    }

    @Override
    public void onItemClick(View view, int position,int circleId,String circleName,boolean isJoin) {
        // In points-task mode, tapping a circle the user has already joined does nothing.
        if(isPointsTask) {
            //不是我加入的圈子
            if(!isJoin) {
                clickedPosition = position;
                Intent intent = new Intent(this, CircleInfoActivity.class);
                intent.putExtra("circleId", circleId);
                intent.putExtra("circleName", circleName);
                createCircleLauncher.launch(intent);
            }
        }else {
            // Outside points-task mode the join is sent directly, whatever the row's joined state.
            joinCircle(circleId);
        }
    }

    /**
     * 加入圈子
     */
    public final void joinCircle(int id) {
        // Sends the circle id as "id". On code 200 the screen finishes with that id; any other
        // code shows the server's message as a short toast.
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String,Object> params = new HashMap<>();
        params.put("id", id);
        RequestHelper.post(this, callbackHolder, params, ServerUrls.syncLocationCommunityUrl, TAG);
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject json = new JSONObject(responseBody);

                    int code = json.optInt("code");
                    String msg = json.optString("message");
                    if(code == 200) {
                        finishWithResult(id);
                    }else {
                        ToastUtils.shortMessage(CircleSquareActivity.this,msg,false);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG,"JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * 顶部状态栏处理
     */
    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_square_circle);
        topBar.setLeftArrowListener(this);
        int edgeToEdge = R.id.edgeToEdge_square_circle;
        //不颜色适应
        boolean isAdaptationDarkColor = false;
        // Passes false as the dark-colour adaptation flag, along with the top bar and the
        // edge-to-edge view id.
        applyInsetsToTopBarAssist(edgeToEdge, topBar, isAdaptationDarkColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before edgeToEdge, initViews and initSidebar, which all look up views in this
        // layout.
        setContentView(R.layout.activity_circle_square);

        edgeToEdge();

        //跳转的数据
        Intent intent = getIntent();
        // Read before any row can be tapped; it decides which branch onItemClick takes. Defaults
        // to false when the extra is absent.
        isPointsTask = intent.getBooleanExtra("isPointsTask", false);
        initViews();
        initSidebar();

        loadCircles();
    }

    @Override
    public void onClick(View view) {
        // The top bar's back arrow also reports to this listener; only the create button's id is
        // handled here.
        if(view.getId() == R.id.create_square_circle) {
            applyCreateCircle();
        }
    }
}
