/*
 * Shows the user's side-job profile for a circle: a header with avatar, name, signature, level,
 * five badge counters, a star rating and rater avatars, with a paged list of evaluations below it.
 * onViewCreated sets up insets and views, then starts two independent POST requests. The
 * statistics request fills fields and sends message 0, and handleMessage then pushes those fields
 * into the header. The list request fills the shared comments list that the adapter renders;
 * pull-to-refresh reloads page 1 and replaces the list, while load-more appends the next page
 * using the page counter both loaders advance. Settings, tool entries and list items open other
 * screens through NavUtils.
 */
package com.eldenor.semiknow.core.circle.tools.sideline;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.SidelineCommentBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.lzy.okgo.model.Response;

import app.http.BaseCallback;
import app.http.RequestHelper;
import app.endpoints.ServerUrls;
import app.nav.NavUtils;
import app.adapter.SidelineCommentAdapter;
import app.ui.BaseFragment;
import app.dialog.LoadingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleSidelineMineFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, SidelineCommentAdapter.OnItemClickListener {
    /**
     * Passed to each RequestHelper.post and LogUtils call here, so this screen's requests and
     * parse errors share one label.
     */
    private final String TAG = "CXC_CircleSidelineMine_Fm";
    /**
     * Read from the "circleId" argument in onCreateView and sent only as the "id" field of the
     * statistics request.
     */
    private int circleId;

    //等级、徽章
    private int level;
    /**
     * Each badge count defaults to 0 when missing from the response, and a value of 0 hides the
     * matching badge view in updateBadge.
     */
    private int badge1;
    private int badge2;
    private int badge3;
    private int badge4;
    private int badge5;
    //评分
    private double score;

    private AppCompatImageView headImage;
    private AppCompatTextView nameText;
    private AppCompatTextView signText;
    private View levelView;
    private AppCompatTextView badgeView1, badgeView2, badgeView3, badgeView4, badgeView5;
    /**
     * Five star views, index 0 first; updateRating picks each one's background from how far score
     * reaches past that index.
     */
    private View[] ratingStars;
    private AppCompatTextView ratingScoreText;
    private AppCompatTextView ratingMarkText;
    private LinearLayout ratingHeadLayout;
    /**
     * Three rater avatar slots; updateAvatars shows at most this many, however many URLs arrive.
     */
    private AppCompatImageView[] ratingHeadImages;
    private AppCompatTextView ratingHeadCountText;

    /**
     * Written by the statistics callback and read only in handleMessage, so they hold values only
     * once message 0 has been sent.
     */
    private String headUrl;
    private String userName;
    private String userSign;

    /**
     * The same list instance is handed to the adapter, so the loaders change it in place and then
     * notify the adapter instead of replacing it.
     */
    private final List<SidelineCommentBean> comments = new ArrayList<>();
    private SidelineCommentAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NoneMode noneMode;

    /**
     * Number of the next page to request. loadComments resets it to 1, and both loaders increment
     * it only after a non-empty page, so an empty or failed response leaves it on the same page
     * for the next attempt.
     */
    private int page;
    /**
     * On refresh, a page of exactly this size enables load-more; fewer rows means the list is
     * complete.
     */
    private final int pageSize = 15;
    /**
     * Row count of the last page received; loadMoreComments also passes it to notifyItemsAdded as
     * the number of new rows.
     */
    private int dataCount;

    /**
     * Filled by the statistics callback; its size is the rater count shown, and its first three
     * entries feed the avatar slots.
     */
    private final List<String> avatarUrls = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_circle_tools_sideline_mine, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, circleId keeps its default of 0.
            circleId = bundle.getInt("circleId");
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initNoneMode and initViews must run before the two loads, because the loaders' callbacks
        // and the retry click use noneMode, refreshLayout and recyclerView.
        applyWindowInsets();
        initNoneMode();
        initViews();
        // The two requests do not wait for each other, so the header and the list can fill in
        // either order.
        loadProfile();
        loadComments();
    }

    //空模式
    private void initNoneMode() {
        noneMode = rootView.findViewById(R.id.noneMode_mine_sideline_circle);
        noneMode.setNoneDataMode(R.drawable.png_none_mode_base, "无内容～");
        // Retry restarts from page 1 through the same path as pull-to-refresh.
        noneMode.setNoneIntentClick(view -> loadComments());
    }

    /**
     * Posts the circle id to the statistics endpoint. On code 200 with a content object it copies
     * the profile fields, appends each "avatar" entry and sends message 0. A non-200 code or a
     * missing content object leaves the header as laid out, and a JSON error does the same except
     * for a log line.
     */
    private void loadProfile() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("id", circleId);
        RequestHelper.post(this, holder, map, ServerUrls.partTimeEvaluateStatisticsUrl, TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject jsonContent = jsonObject.optJSONObject("content");
                        if (jsonContent != null) {
                            headUrl = jsonContent.optString("head");
                            userName = jsonContent.optString("name");
                            userSign = jsonContent.optString("sign");
                            // The opt defaults turn missing numbers into 0, so a missing level or
                            // badge leaves that view unchanged or hidden.
                            level = jsonContent.optInt("level", 0);
                            badge1 = jsonContent.optInt("badge1", 0);
                            badge2 = jsonContent.optInt("badge2", 0);
                            badge3 = jsonContent.optInt("badge3", 0);
                            badge4 = jsonContent.optInt("badge4", 0);
                            badge5 = jsonContent.optInt("badge5", 0);
                            // An absent score becomes 0, which gives all five stars the star1
                            // background and the lowest mark.
                            score = jsonContent.optDouble("score", 0);

                            JSONArray jsonArray = jsonContent.optJSONArray("avatar");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++){
                                    String url = jsonArray.optString(i);
                                    // URLs are appended to the field's existing entries rather
                                    // than replacing them.
                                    avatarUrls.add(url);
                                }
                            }
                            // Sent only inside the content branch, so the header changes only
                            // after a successful parse.
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }

    /**
     * Looks up the header, rating and list views once. Each of the six tool entries has an icon
     * view and a text view, both using this fragment as click listener, so onClick can map either
     * view to the same target.
     */
    private void initViews() {
        headImage = rootView.findViewById(R.id.head_mine_sideline_circle);
        nameText = rootView.findViewById(R.id.name_mine_sideline_circle);
        signText = rootView.findViewById(R.id.sign_mine_sideline_circle);
        levelView = rootView.findViewById(R.id.level_mine_sideline_circle);
        View settingView = rootView.findViewById(R.id.setting_mine_sideline_circle);
        View tools0 = rootView.findViewById(R.id.toolsIcon0_mine_sideline_circle);
        View tools0t = rootView.findViewById(R.id.toolsText0_mine_sideline_circle);
        View tools1 = rootView.findViewById(R.id.toolsIcon1_mine_sideline_circle);
        View tools2 = rootView.findViewById(R.id.toolsIcon2_mine_sideline_circle);
        View tools3 = rootView.findViewById(R.id.toolsIcon3_mine_sideline_circle);
        View tools4 = rootView.findViewById(R.id.toolsIcon4_mine_sideline_circle);
        View tools5 = rootView.findViewById(R.id.toolsIcon5_mine_sideline_circle);
        View tools1t = rootView.findViewById(R.id.toolsText1_mine_sideline_circle);
        View tools2t = rootView.findViewById(R.id.toolsText2_mine_sideline_circle);
        View tools3t = rootView.findViewById(R.id.toolsText3_mine_sideline_circle);
        View tools4t = rootView.findViewById(R.id.toolsText4_mine_sideline_circle);
        View tools5t = rootView.findViewById(R.id.toolsText5_mine_sideline_circle);
        badgeView1 = rootView.findViewById(R.id.toolsBadge1_mine_sideline_circle);
        badgeView2 = rootView.findViewById(R.id.toolsBadge2_mine_sideline_circle);
        badgeView3 = rootView.findViewById(R.id.toolsBadge3_mine_sideline_circle);
        badgeView4 = rootView.findViewById(R.id.toolsBadge4_mine_sideline_circle);
        badgeView5 = rootView.findViewById(R.id.toolsBadge5_mine_sideline_circle);

        ratingStars = new View[]{rootView.findViewById(R.id.ratingStar1_mine_sideline_circle),
                rootView.findViewById(R.id.ratingStar2_mine_sideline_circle),
                rootView.findViewById(R.id.ratingStar3_mine_sideline_circle),
                rootView.findViewById(R.id.ratingStar4_mine_sideline_circle),
                rootView.findViewById(R.id.ratingStar5_mine_sideline_circle)};
        ratingScoreText = rootView.findViewById(R.id.ratingStarNum_mine_sideline_circle);
        ratingMarkText = rootView.findViewById(R.id.ratingStarMark_mine_sideline_circle);
        ratingHeadLayout = rootView.findViewById(R.id.ratingHeadItem_mine_sideline_circle);
        ratingHeadImages = new AppCompatImageView[]{rootView.findViewById(R.id.ratingHead1_mine_sideline_circle),
                rootView.findViewById(R.id.ratingHead2_mine_sideline_circle),
                rootView.findViewById(R.id.ratingHead3_mine_sideline_circle)};
        ratingHeadCountText = rootView.findViewById(R.id.ratingHeadMark_mine_sideline_circle);

        settingView.setOnClickListener(this);
        tools0.setOnClickListener(this);
        tools0t.setOnClickListener(this);
        tools1.setOnClickListener(this);
        tools2.setOnClickListener(this);
        tools3.setOnClickListener(this);
        tools4.setOnClickListener(this);
        tools5.setOnClickListener(this);
        tools1t.setOnClickListener(this);
        tools2t.setOnClickListener(this);
        tools3t.setOnClickListener(this);
        tools4t.setOnClickListener(this);
        tools5t.setOnClickListener(this);

        refreshLayout = rootView.findViewById(R.id.refreshLayout_mine_sideline_circle);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Over-scroll drag and bounce are off, and load-more starts automatically when the list
        // reaches its end.
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableAutoLoadMore(true);

        recyclerView = rootView.findViewById(R.id.recyclerView_mine_sideline_circle);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        // The adapter receives the comments field itself, which is why later loads only change
        // that list and notify.
        adapter = new SidelineCommentAdapter(requireContext(), comments);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    /**
     * Fetches page 1 behind a loading dialog and replaces the list. Example: 15 rows show the
     * list, enable load-more and move page to 2; 9 rows do the same but disable load-more; 0 rows
     * hide the list and show the empty-data state. A non-200 code, a missing content object or
     * data array, or a JSON error falls through to the retry state.
     */
    private void loadComments() {
        page = 1;
        LoadingManager.show(requireContext(), null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("current", page);
        map.put("pageSize", pageSize);
        RequestHelper.post(this, holder, map, ServerUrls.partTimeGetEvaluateListUrl, TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject jsonContent = jsonObject.optJSONObject("content");
                        if (jsonContent != null) {
                            JSONArray jsonArray = jsonContent.optJSONArray("data");
                            if (jsonArray != null) {
                                dataCount = jsonArray.length();
                                // Only a full page suggests more rows exist. This is set before
                                // the empty check, so an empty page also disables load-more.
                                refreshLayout.setEnableLoadMore(dataCount == pageSize);
                                if (dataCount > 0) {
                                    page++;
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noneMode.hindNoneMode();
                                    // Old rows are dropped only when the new first page has rows;
                                    // on an empty page the list is hidden instead.
                                    comments.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        SidelineCommentBean data = new SidelineCommentBean();
                                        data.setId(jsonArray.optJSONObject(i).optInt("id"));
                                        data.setHead(jsonArray.optJSONObject(i).optString("avatar"));
                                        data.setName(jsonArray.optJSONObject(i).optString("username"));
                                        data.setTime(jsonArray.optJSONObject(i).optString("createTime"));
                                        data.setLocation(jsonArray.optJSONObject(i).optString("location"));
                                        data.setContent(jsonArray.optJSONObject(i).optString("content"));
                                        data.setAssess(jsonArray.optJSONObject(i).optInt("score"));
                                        data.setState(jsonArray.optJSONObject(i).optInt("status"));
                                        comments.add(data);
                                    }
                                    adapter.refresh();
                                } else {
                                    recyclerView.setVisibility(View.INVISIBLE);
                                    noneMode.showDataNoneMode();
                                }
                                // Returning skips the retry state below, which is reached only
                                // when the response could not be used.
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
                // 隐藏列表-显示重试界面
                recyclerView.setVisibility(View.INVISIBLE);
                noneMode.showIntentNoneMode();
            }

            @Override
            public void onError(Response error) {
                // A request error leads to the same retry state as an unusable response.
                super.onError(error);
                recyclerView.setVisibility(View.INVISIBLE);
                noneMode.showIntentNoneMode();
            }

            @Override
            public void onFinish() {
                // Closes both the pull-to-refresh indicator and the loading dialog opened at the
                // start of loadComments.
                refreshLayout.finishRefresh();
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * Requests the page that page currently points to and appends its rows. Example: after a
     * refresh loaded 15 rows, page is 2; a 15-row answer appends rows 16–30 and sets page to 3. An
     * empty answer marks the footer as having no more data, shows a toast and leaves page
     * unchanged. A non-200 code or a JSON error leaves the list untouched.
     */
    private void loadMoreComments() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("current", page);
        map.put("pageSize", pageSize);
        RequestHelper.post(this, holder, map, ServerUrls.partTimeGetEvaluateListUrl, TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject jsonContent = jsonObject.optJSONObject("content");
                        if (jsonContent != null) {
                            JSONArray jsonArray = jsonContent.optJSONArray("data");
                            if (jsonArray != null) {
                                dataCount = jsonArray.length();
                                if (dataCount> 0) {
                                    page++;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        SidelineCommentBean data = new SidelineCommentBean();
                                        data.setId(jsonArray.optJSONObject(i).optInt("id"));
                                        data.setHead(jsonArray.optJSONObject(i).optString("avatar"));
                                        data.setName(jsonArray.optJSONObject(i).optString("username"));
                                        data.setTime(jsonArray.optJSONObject(i).optString("createTime"));
                                        data.setLocation(jsonArray.optJSONObject(i).optString("location"));
                                        data.setContent(jsonArray.optJSONObject(i).optString("content"));
                                        data.setAssess(jsonArray.optJSONObject(i).optInt("score"));
                                        data.setState(jsonArray.optJSONObject(i).optInt("status"));
                                        comments.add(data);
                                    }
                                    // Only the newly appended rows are announced, using dataCount
                                    // as their count.
                                    adapter.notifyItemsAdded(dataCount);
                                } else {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    ToastUtils.shortMessage(requireContext(), getString(R.string.refresh_bottom));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Ends the footer loading state started by onLoadMore.
                refreshLayout.finishLoadMore();
            }
        };
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh goes through the same method as the first load and the retry click, so
        // it also shows the loading dialog.
        loadComments();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadMoreComments();
    }

    /**
     * Pads the root view left and right by the system bar and cutout insets. Instead of adding top
     * padding, it sets the Space view's height to the top inset. The bottom inset is not applied.
     * The insets are returned unconsumed, so child views still receive them.
     */
    public void applyWindowInsets() {
        Space space = rootView.findViewById(R.id.space_mine_sideline_circle);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(systemBars.left, 0, systemBars.right, 0);
            ViewGroup.LayoutParams params = space.getLayoutParams();
            params.height = systemBars.top;
            space.setLayoutParams(params);
            return insets;
        });
    }

    @Override
    public void onItemClick(View view, int viewType, int position) {
        // Only the adapter position and a false flag are forwarded; no row data is passed from
        // here.
        NavUtils.openSidelineComment(requireContext(), false, position);
    }

    /**
     * A value of 0 or less hides the badge, 1 to 99 shows the number, and anything above 99 shows
     * the maxNumber string. Example: 7 shows "7", and 150 shows the maxNumber text.
     */
    private void updateBadge(@NonNull AppCompatTextView badgeView, int value) {
        if (value > 0) {
            badgeView.setVisibility(View.VISIBLE);
            if (value > 99) {
                badgeView.setText(R.string.maxNumber);
            } else {
                badgeView.setText(String.valueOf(value));
            }
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * For star i (counting from 0), score minus i of at least 1 selects star3, at least 0.5
     * selects star2, and anything lower selects star1. Example: a score of 3.6 gives differences
     * 3.6, 2.6, 1.6, 0.6 and -0.4, so three star3, one star2 and one star1. The mark thresholds
     * are 4.5, 3.5, 2.5 and 1.5, so 3.6 gets "不错", and any score under 1.5, including 0, gets
     * "糟糕".
     */
    private void updateRating() {
        for (int i = 0; i < ratingStars.length; i++) {
            double diff = score - i;
            if (diff >= 1) {
                ratingStars[i].setBackgroundResource(R.drawable.png_circle_sideline_mine_star3);
            } else if (diff >= 0.5) {
                ratingStars[i].setBackgroundResource(R.drawable.png_circle_sideline_mine_star2);
            } else {
                ratingStars[i].setBackgroundResource(R.drawable.png_circle_sideline_mine_star1);
            }
        }
        // String.valueOf prints the raw double, so 4 appears as "4.0".
        ratingScoreText.setText(String.valueOf(score));
        String mark;
        if (score >= 4.5) {
            mark = "超棒";
        } else if (score >= 3.5) {
            mark = "不错";
        } else if (score >= 2.5) {
            mark = "一般";
        } else if (score >= 1.5) {
            mark = "较差";
        } else {
            mark = "糟糕";
        }
        // The chosen mark is wrapped in curly quotation marks.
        ratingMarkText.setText(String.format("“%s”", mark));
    }

    /**
     * With no URLs the whole rater row is hidden. Otherwise the count text uses the full list
     * size, and at most three slots are filled. Example: 5 URLs give a count of 5 and three
     * avatars; 2 URLs give a count of 2, and the third slot stays hidden.
     */
    public final void updateAvatars() {
        if (avatarUrls.isEmpty()) {
            ratingHeadLayout.setVisibility(View.GONE);
            return;
        }
        ratingHeadLayout.setVisibility(View.VISIBLE);
        ratingHeadCountText.setText(String.format(Locale.getDefault(), "共有%d位伴友评分", avatarUrls.size()));

        // All slots are hidden first, so a slot shown by an earlier call does not stay visible
        // when fewer URLs are present.
        for (AppCompatImageView imageView : ratingHeadImages) {
            imageView.setVisibility(View.GONE);
        }

        int count = Math.min(avatarUrls.size(), ratingHeadImages.length);
        for (int i = 0; i < count; i++) {
            ratingHeadImages[i].setVisibility(View.VISIBLE);
            // If an avatar fails to load, Glide shows the generic head drawable instead; the
            // circle options apply to each slot.
            Glide.with(requireContext()).load(avatarUrls.get(i)).error(R.drawable.png_generic_head_defalts).apply(GlideOptionsUtils.CircleImageOptions()).into(ratingHeadImages[i]);
        }
    }


    // Message 0 is sent once the profile data has been loaded
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Message 0 is the only one acted on, and both branches return false.
        if (msg.what == 0) {
            nameText.setText(userName);
            signText.setText(TextUtils.isEmpty(userSign) ? "这个人很懒，什么也没留下" : userSign);
            //等级
            if (level == 1 || level == 2 || level == 3) {
                levelView.setBackgroundResource(R.drawable.png_circle_sideline_mine_level3);
            }
            //徽章
            updateBadge(badgeView1, badge1);
            updateBadge(badgeView2, badge2);
            updateBadge(badgeView3, badge3);
            updateBadge(badgeView4, badge4);
            updateBadge(badgeView5, badge5);
            updateRating();
            updateAvatars();
            // An empty head URL skips Glide, so the layout's own image remains.
            if (!TextUtils.isEmpty(headUrl)) {
                Glide.with(requireContext()).load(headUrl).error(R.drawable.png_generic_head_defalts).apply(GlideOptionsUtils.CircleImageOptions()).into(headImage);
            }
            return false;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The settings view opens the settings activity. Each tool icon and its text label open
        // the task screen with the same value: -1, 2, 3, 4, 6 and 7 for entries 0 to 5. Views with
        // other ids do nothing.
        int id = v.getId();
        if (id == R.id.setting_mine_sideline_circle) {
            NavUtils.openActivity(requireContext(), CircleSidelineSettingActivity.class);
        } else if (id == R.id.toolsIcon0_mine_sideline_circle || id == R.id.toolsText0_mine_sideline_circle) {
            NavUtils.openSidelineTask(requireContext(), false, -1);
        } else if (id == R.id.toolsIcon1_mine_sideline_circle || id == R.id.toolsText1_mine_sideline_circle) {
            NavUtils.openSidelineTask(requireContext(), false, 2);
        } else if (id == R.id.toolsIcon2_mine_sideline_circle || id == R.id.toolsText2_mine_sideline_circle) {
            NavUtils.openSidelineTask(requireContext(), false, 3);
        } else if (id == R.id.toolsIcon3_mine_sideline_circle || id == R.id.toolsText3_mine_sideline_circle) {
            NavUtils.openSidelineTask(requireContext(), false, 4);
        } else if (id == R.id.toolsIcon4_mine_sideline_circle || id == R.id.toolsText4_mine_sideline_circle) {
            NavUtils.openSidelineTask(requireContext(), false, 6);
        } else if (id == R.id.toolsIcon5_mine_sideline_circle || id == R.id.toolsText5_mine_sideline_circle) {
            NavUtils.openSidelineTask(requireContext(), false, 7);
        }
    }

}
