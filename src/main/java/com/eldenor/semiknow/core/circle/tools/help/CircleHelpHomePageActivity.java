/*
 * Shows a profile header (avatar, name, signature, level icon and a five-star rating) above a
 * paged list of comment cards. onCreate sets up the empty-state view and binds the views, then
 * starts two independent requests: the profile request and the first list page. The profile
 * callback stores its values in fields and sends message 0 to the inherited handler, and
 * handleMessage copies those fields into the views. The list is paged through the shared page and
 * itemCount fields: loadFirstPage resets page to 1, and each non-empty response from loadFirstPage
 * or loadNextPage advances it by one.
 */
package com.eldenor.semiknow.core.circle.tools.help;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.SidelineCommentBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.SidelineCommentAdapter;

import app.endpoints.UserSession;

import app.endpoints.ServerUrls;

import app.http.BaseCallback;
import app.http.RequestHelper;

import app.dialog.LoadingManager;

import app.nav.NavUtils;

import com.lzy.okgo.model.Response;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleHelpHomePageActivity extends BaseActivity implements OnLoadMoreListener, SidelineCommentAdapter.OnItemClickListener {

    //主页头像
    private AppCompatImageView headImage;
    /**
     * Written by the profile callback and read by handleMessage; an empty value leaves the avatar
     * view untouched.
     */
    private String headUrl;

    //主页昵称
    private AppCompatTextView nameText;
    private String name;

    //主页签名
    private AppCompatTextView signText;
    /**
     * An empty signature is replaced by a fallback text in handleMessage.
     */
    private String sign;
    //每页条数
    private final int pageSize = 15;
    //请求页数
    private int page = 0;
    //请求条数
    private int itemCount = 0;

    //列表数据适配器对象
    private SidelineCommentAdapter adapter;
    //列表中的数据存储容器
    private final List<SidelineCommentBean> beanList = new ArrayList<>();

    //等级承载View主视
    private View levelView;
    //等级
    private int level;

    //评分星级承载主视
    private View[] ratingStars;

    //评分星级文本
    private AppCompatTextView ratingStarNumText;

    //评分星级标注
    private AppCompatTextView ratingStarMarkText;

    //评分星级
    private double ratingStarNum;

    //圈子id
    private int circleId;

    private SmartRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private NoneMode noneMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view must be set before initNoneMode and bindViews call findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tools_help_home_page);
        edgeToEdge();

        //获取圈子id
        circleId=getIntent().getIntExtra("circleId",0);

        // initNoneMode must run before loadFirstPage, because the list callbacks call methods on
        // noneMode.
        initNoneMode();
        bindViews();

        // The profile and list requests are not chained; either may finish first.
        loadHomeInfo();

        loadFirstPage();
    }

    public void edgeToEdge() {
        Space space=findViewById(R.id.space_page_home_help_circle);
        // Applies window insets to the page root, using the space view as a helper inside that
        // root.
        applyInsetsWithAssist(R.id.edgeToEdge_page_home_help_circle, space,false);
    }

    private void loadHomeInfo(){
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("id", UserSession.userId);
        // post receives the holder rather than a callback, and the callback is attached to the
        // holder just after this call.
        RequestHelper.post(this, callbackHolder,
                map, ServerUrls.communityGetTypesClearUrl, "CXC_CircleHelpHomePage");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject responseJson = new JSONObject(body);
                    int code = responseJson.optInt("code");
                    if (code == 200) {
                        JSONObject contentObject = responseJson.optJSONObject("content");
                        if (contentObject != null){
                            JSONObject dataObject = contentObject.optJSONObject("data");
                            if (dataObject != null){
                                headUrl = dataObject.optString("head");
                                name = dataObject.optString("name");
                                sign = dataObject.optString("sign");
                                level = dataObject.optInt("level",0);
                                // optInt returns an int, which is widened into the double field,
                                // so a server value can never be a half star.
                                ratingStarNum = dataObject.optInt("ratingStarNum",0);

                                //固定的展示数据，覆盖接口返回值
                                headUrl = "https://assets.example/avatar/user/sample.png";
                                name = "示例用户";
                                level = 3;
                                ratingStarNum = 3.5;
                                // The view update is handed to the handler rather than done here,
                                // and happens only when the body has code 200 with content.data
                                // present.
                                handler.sendEmptyMessage(0);
                            }
                        }

                    }
                } catch (JSONException e) {
                    // A malformed body is only logged; the header keeps its layout defaults.
                    LogUtils.e("CXC_CircleHelpHomePage", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }


    private void bindViews() {
        headImage=findViewById(R.id.head_page_home_help_circle);
        nameText=findViewById(R.id.name_page_home_help_circle);
        signText=findViewById(R.id.sign_page_home_help_circle);
        levelView=findViewById(R.id.level_page_home_help_circle);

        // The order matters: updateRatingStars treats index i as the (i+1)th star.
        ratingStars=new View[]{
                findViewById(R.id.ratingStar1_page_home_help_circle),
                findViewById(R.id.ratingStar2_page_home_help_circle),
                findViewById(R.id.ratingStar3_page_home_help_circle),
                findViewById(R.id.ratingStar4_page_home_help_circle),
                findViewById(R.id.ratingStar5_page_home_help_circle)};

        ratingStarNumText=findViewById(R.id.ratingStarNum_page_home_help_circle);
        ratingStarMarkText=findViewById(R.id.ratingStarMark_page_home_help_circle);
        refreshLayout=findViewById(R.id.refreshLayout_page_home_help_circle);

        // Pull-to-refresh is off, so loadFirstPage runs only from onCreate and from the retry
        // click.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        // With auto load-more on, scrolling to the bottom calls onLoadMore without a pull gesture.
        refreshLayout.setEnableAutoLoadMore(true);

        recyclerView = findViewById(R.id.recyclerView_page_home_help_circle);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter holds beanList itself, so appending to the list and then notifying the
        // adapter is enough to show new rows.
        adapter = new SidelineCommentAdapter(this, beanList);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);
    }

    private void loadFirstPage(){
        page = 1;
        // The loading dialog shown here is closed in onFinish.
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("pageSize", pageSize);
        map.put("sortMode",0);
        map.put("type",5);
        map.put("keyword","Now");
        // Same query as loadNextPage; the two differ only in how the response is merged into the
        // list.
        RequestHelper.post(this, callbackHolder, map, ServerUrls.postUrl, "CXC_CircleHelpHomePage");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject responseJson = new JSONObject(body);
                    int code = responseJson.optInt("code");
                    if (code == 200) {
                        JSONObject contentObject = responseJson.optJSONObject("content");
                        if (contentObject != null) {
                            JSONArray jsonArray=contentObject.optJSONArray("data");
                            if (jsonArray!=null){
                                itemCount=jsonArray.length();
                                // A full page implies more may follow. For example, 15 items
                                // enable load-more, while 9 items disable it because that is
                                // already the last page.
                                refreshLayout.setEnableLoadMore(itemCount==pageSize);
                                if (itemCount>0){
                                    page++;
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noneMode.hindNoneMode();
                                    // Only the number of returned elements is used; each card is
                                    // filled with fixed sample values instead of the element's
                                    // contents.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        SidelineCommentBean bean=new SidelineCommentBean();
                                        // The id is the position in beanList, which on the first
                                        // page is the index within this response. onItemClick passes this id on.
                                        bean.setId(i);
                                        bean.setHead("https://assets.example/avatar/user/sample.png");
                                        bean.setName("测试昵称");
                                        bean.setTime("2025-09-12 09:30:23");
                                        bean.setLocation("北京");
                                        bean.setContent(
                                                i%2==0?"家里搬家需要两人帮忙搬运，没有电梯需要上下走楼梯楼介意，没有电梯需要上下走楼梯楼介意":"招狼人杀游戏主播");
                                        // Cycles the rating through 1 to 5, for example i = 7
                                        // gives 7 % 5 + 1 = 3; the state alternates 0 and 1.
                                        bean.setAssess(i%5+1);
                                        bean.setState(i%2);
                                        beanList.add(bean);
                                    }
                                    adapter.refresh();
                                }else {
                                    recyclerView.setVisibility(View.INVISIBLE);
                                    noneMode.showDataNoneMode();
                                }
                                // The return skips the retry screen below, which is reached only
                                // when code is not 200, content or data is missing, or parsing
                                // threw.
                                return;

                            }
                        }

                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleHelpHomePage", "JSONException: " + e.getMessage());
                }
                // 隐藏列表-显示重试界面
                recyclerView.setVisibility(View.INVISIBLE);
                // With the network-retry view shown, tapping it calls loadFirstPage again (see
                // initNoneMode).
                noneMode.showIntentNoneMode();
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onError(Response error) {
                // A transport failure shows the same retry view as a bad response body; onFinish
                // still closes the dialog.
                super.onError(error);

                recyclerView.setVisibility(View.INVISIBLE);
                noneMode.showIntentNoneMode();
            }
        };
    }

    public final void initNoneMode() {
        noneMode=findViewById(R.id.noneMode_page_home_help_circle);
        noneMode.setNoneDataMode(R.drawable.png_none_mode_base,"无内容～");
        // Retrying repeats the whole first-page request, including the reset of page to 1.
        noneMode.setNoneIntentClick(v -> loadFirstPage());
    }

    public final void updateRatingStars() {
        for (int i = 0; i < ratingStars.length; i++) {
            // Each star takes whatever rating is left after the stars before it. For 3.5: i = 0,
            // 1, 2 leave 3.5, 2.5, 1.5, all at least 1, so those are full; i = 3 leaves 0.5, a
            // half star; i = 4 leaves -0.5, empty.
            double thisStar = ratingStarNum - i;
            if (thisStar >= 1) {
                // 满星：设置满星图片
                ratingStars[i].setBackgroundResource(R.drawable.png_circle_sideline_mine_star3);
            } else if (thisStar >= 0.5) {
                // 半星：设置半星图片
                ratingStars[i].setBackgroundResource(R.drawable.png_circle_sideline_mine_star2);
            } else {
                // 空星：设置空星图片
                ratingStars[i].setBackgroundResource(R.drawable.png_circle_sideline_mine_star1);
            }
        }

        // String.valueOf on a double always shows a decimal part, so 3.0 displays as "3.0".
        ratingStarNumText.setText(String.valueOf(ratingStarNum));

        String starMarkText;
        // The label uses half-point thresholds on the raw value: 4.5 and up, 3.5, 2.5 and 1.5 each
        // pick the next label down, and anything below 1.5, including 0, gets the last one.
        if (ratingStarNum >= 4.5) {
            starMarkText = "超棒";
        } else if (ratingStarNum >= 3.5) {
            starMarkText = "不错";
        } else if (ratingStarNum >= 2.5) {
            starMarkText = "一般";
        } else if (ratingStarNum >= 1.5) {
            starMarkText = "较差";
        } else {
            starMarkText = "糟糕";
        }

        ratingStarMarkText.setText(String.format("“%s”", starMarkText));
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Called by the refresh layout's footer, either from a pull or from auto load-more.
        loadNextPage();
    }

    public final void loadNextPage(){
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        // page already points at the next unread page, because the previous non-empty response
        // incremented it.
        map.put("page", page);
        map.put("pageSize", pageSize);
        map.put("sortMode",0);
        map.put("type",5);
        map.put("keyword","Now");
        RequestHelper.post(this, callbackHolder, map, ServerUrls.postUrl, "CXC_CircleHelpHomePage");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject responseJson = new JSONObject(body);
                    int code = responseJson.optInt("code");
                    if (code == 200) {
                        JSONObject contentObject = responseJson.optJSONObject("content");
                        if (contentObject!= null){
                            JSONArray jsonArray=contentObject.optJSONArray("data");
                            if (jsonArray!=null){
                                itemCount=jsonArray.length();
                                if (itemCount>0){
                                    page++;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        SidelineCommentBean bean=new SidelineCommentBean();
                                        // The id is taken before add, so ids keep matching list
                                        // positions; with 15 cards already loaded, the first new
                                        // card gets id 15.
                                        bean.setId(beanList.size());
                                        bean.setHead("https://assets.example/avatar/user/sample.png");
                                        bean.setName("测试昵称");
                                        bean.setTime("2025-09-12 09:30:23");
                                        bean.setLocation("北京");
                                        bean.setContent(
                                                i%2==0?"家里搬家需要两人帮忙搬运，没有电梯需要上下走楼梯楼介意，没有电梯需要上下走楼梯楼介意":"招狼人杀游戏主播");
                                        bean.setAssess(i%5+1);
                                        bean.setState(i%2);
                                        beanList.add(bean);
                                    }
                                    // Notifies the adapter with only the count of rows just
                                    // appended to the end of beanList.
                                    adapter.notifyItemsAdded(itemCount);
                                }else { //已无更多数据
                                    // An empty page marks the footer as having no more data, which
                                    // stops further load-more calls.
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    ToastUtils.shortMessage(CircleHelpHomePageActivity.this,CircleHelpHomePageActivity.this.getString(R.string.refresh_bottom));
                                }

                            }
                        }

                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleHelpHomePage", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Ends the footer's loading state whether the request succeeded or failed; a
                // non-200 or unparsable body otherwise changes nothing.
                refreshLayout.finishLoadMore();
            }
        };
    }

    @Override
    public void onItemClick(View view, int position, int id) {
        // Forwards the bean id, not the adapter position, to the comment screen.
        NavUtils.openSidelineComment(this,true,id);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what==0){
            nameText.setText(name);
            // TextUtils.isEmpty treats both null and "" as missing, so either shows the fallback
            // signature.
            signText.setText(TextUtils.isEmpty(sign)?"这个人很懒，什么也没留下":sign);

            //等级图标
            switch (level){
                case 1:
                case 2:
                case 3:
                    levelView.setBackgroundResource(R.drawable.png_circle_sideline_mine_level3);
                    break;
            }
            //评分星级
            updateRatingStars();

            if (!TextUtils.isEmpty(headUrl)){
                Glide.with(this)
                        .load(headUrl)
                        .error(R.drawable.png_generic_head_defalts)
                        .apply(GlideOptionsUtils.CircleImageOptions())
                        .into(headImage);
            }
        }
        // Returns false after handling message 0 as well as for any other message.
        return false;
    }
}
