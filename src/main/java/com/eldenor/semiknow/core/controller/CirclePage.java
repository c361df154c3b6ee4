/*
 * Shows the user's current location circle: a collapsing header with title and join state, a paged
 * tool strip, and post channel tabs over a ViewPager2. reloadLocationCommunity asks the server for
 * the location circle and stores its name, join state and ids, partly in UserSession. When the id
 * changes it runs loadAllData, whose three requests refill the circle fields, toolGroups and
 * channels. Database and network replies post handler messages 0, 1 and 2, which handleMessage
 * applies to the views. Join, exit and revert go through performAction, shared with
 * CircleExitPopup and ExitCircleCallback, and each success ends in another reload.
 */
package com.eldenor.semiknow.core.controller;

import app.adapter.CircleChannelPagerAdapter;
import app.adapter.TabFragmentAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import com.lzy.okgo.OkGo;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import com.lxj.xpopup.XPopup;
import tool.ToolListFactory;
import app.ui.BaseFragment;
import app.ui.ClickEventTracker;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager2.widget.ViewPager2;

import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.ChannelBean;
import com.eldenor.semiknow.core.circle.square.CircleSquareActivity;
import com.eldenor.semiknow.core.circle.verify.CircleVerifyActivity;
import com.eldenor.semiknow.core.mine.drawer.points.PointsTaskActivity;
import com.eldenor.semiknow.core.search.SearchActivity;
import com.eldenor.semiknow.db.bean.AppUserDataBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ResIdUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.eldenor.semiknow.view.ViewPager2Indicator;
import com.lxj.xpopup.core.BasePopupView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.graphics.Insets;

/**
 * 圈子页面（小圈子选择、发帖、位置区域圈子选择）
 */
public class CirclePage extends BaseFragment implements View.OnClickListener {
    /**
     * ExitCircleCallback logs under this tag as well, so its lines share the page's tag.
     */
    public static final String LOG_TAG = "CXC_" + CirclePage.class.getSimpleName();

    /**
     * updateViews switches these header items between the joined and not-joined layouts, and
     * titleView also opens CircleExitPopup.
     */
    public AppCompatTextView titleView, unverifiedView, changeView, revertView;//圈子名称（退出圈子）、未认证（加入圈子）、切换圈子、恢复当前定位圈子
    public LinearLayout remindItem;//定位提示
    public AppCompatImageView pointsView;//积分任务
    public LinearLayout toolsItem;//圈子工具栏
    public ViewPager2 toolsPager;
    public ViewPager2Indicator toolsIndicator;
    public TabFragmentAdapter toolsAdapter;
    public FrameLayout tabItem;//圈子帖子选项卡
    public TabLayout tabLayout;
    public ViewPager2 postPager;
    public CircleChannelPagerAdapter postAdapter;

    /**
     * These pixel sizes are read once in bindViews. The tab configurer uses tabItemHeight as each
     * tab view's height and puts bigMargin on the outer edge of the first and last tabs.
     */
    public int tabItemHeight, bigMargin, smallMargin;//tab item 高度、大间距、内容小间距

    //圈子描述相关信息
    public String circleName, schoolName;//圈子信息
    /**
     * initCircleData fills these fields from the server's total and data fields, and
     * CircleExitPopup reads them when it opens. circleName comes from reloadLocationCommunity
     * instead.
     */
    public int postNum, followUsers;//圈子内帖子数量、圈子用户数量
    public String remark, imageUrl;//简介

    /**
     * The list is final because toolsAdapter is built over it in setupToolsAdapter. setupToolsData
     * clears and refills it with entries of up to two tool types each, and message 1 then notifies
     * the adapter.
     */
    public final List toolGroups = new ArrayList<>();//圈子工具列表
    /**
     * postAdapter and the tab configurer use this list the same way: initTabData refills it, and
     * message 2 then notifies the adapter.
     */
    public final List<ChannelBean> channels = new ArrayList<>();//圈子帖子分类列表

    /**
     * performAction compares its argument against these three codes only, so any other value does
     * nothing.
     */
    public final int exitAction = 1, joinAction = 2, revertAction = 3;//退出、加入、恢复定位圈子事件
    /**
     * joined and pointsEnabled come from server replies, and remindEnabled comes from the local
     * dismissal list. updateViews reads all three to decide which header items show.
     */
    public boolean joined = false, pointsEnabled = false, remindEnabled = true;//当前是否加入、是否开启积分任务、是否提醒

    /**
     * This holds the last alpha given to the top bar. It runs from 1 with the app bar fully
     * expanded down to 0 when fully collapsed.
     */
    public float scrollProgress = 0;//滑动进度
    /**
     * The flag is true from the moment the user starts dragging the post pager until it settles
     * idle. While it is set, onTabSelected scrolls smoothly because the tab change follows the
     * finger.
     */
    public final AtomicBoolean pageScrolling = new AtomicBoolean(false);//帖子页面是否正在拖动
    /**
     * Holds the position last recorded by the tab listener's onTabUnselected callback; onTabSelected
     * compares the newly chosen tab against it.
     */
    public final AtomicInteger selectedTab = new AtomicInteger(0);//上一个选中的帖子标签

    /**
     * Registered in bindViews and launched by the change-circle button to open the circle square.
     */
    public ActivityResultLauncher<Intent> createCircleLauncher;//切换圈子回调

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_circle, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters here: bindViews must assign toolsPager, tabLayout, postPager and the
        // margins before setupToolsAdapter and setupTabs use them.
        initStatusBar();
        initAppBar();
        bindViews();
        setupToolsAdapter();
        setupTabs();
    }

    @Override
    public void onFragmentShown() {
        // While circleId is still 0, each show starts a chain: loadIntegralSwitch, then
        // reloadLocationCommunity, then loadAllData if the id changes. Once a reload has set a
        // nonzero id, later shows do nothing here.
        if (UserSession.circleId == 0) {
            loadIntegralSwitch();
        }
    }

    /**
     * 加载完所有数据更新界面
     */
    public final void loadAllData() {
        initCircleData();
        setupToolsData();
        initTabData();
    }

    /**
     * 初始化状态栏
     */
    public void initStatusBar() {
        Space space = rootView.findViewById(R.id.space_circle);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            // Combines the system bar and display cutout insets. The side insets become horizontal
            // padding on the root, and the top inset becomes the spacer's height so the header
            // starts below the status bar. The same insets are returned so children still receive
            // them.
            Insets combinedInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(combinedInsets.left, 0, combinedInsets.right, 0);
            ViewGroup.LayoutParams params = space.getLayoutParams();
            params.height = combinedInsets.top;
            space.setLayoutParams(params);
            return insets;
        });
    }

    /**
     * 初始化标题栏滑动功能
     */
    private void initAppBar() {
        //滑动标题栏偏移量显示隐藏顶部栏
        AppBarLayout appBarLayout = rootView.findViewById(R.id.appBar_circle);
        LinearLayout topBar = rootView.findViewById(R.id.topBar_circle);
        View line = rootView.findViewById(R.id.line_circle);
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            // verticalOffset runs from 0 when expanded to minus the scroll range when collapsed.
            // With a range of 300 and an offset of -150, progress is (300 - 150) / 300 = 0.5, so
            // the top bar is half transparent.
            int totalScrollRange = appBarLayout1.getTotalScrollRange();
            float progress = (float) (totalScrollRange + verticalOffset) / totalScrollRange;
            // Changes of 0.01 or less are ignored, so the alpha is not reset on every tiny offset
            // step.
            if (Math.abs(scrollProgress - progress) > 0.01) {
                scrollProgress = progress;
                topBar.setAlpha(progress);
            }
            // The divider shows only once the app bar is fully collapsed.
            if (Math.abs(verticalOffset) >= totalScrollRange) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 获取是否设置提醒关闭
     */
    private void loadRemindState() {
        // The database is read on a worker thread, and the result goes back through handler
        // message 0, which sets the title and calls updateViews.
        new Thread(() -> {
            remindEnabled = true;
            String materialValue;
            // The type 4 row holds a comma-separated list of circle ids whose location reminder
            // was closed. For material "12,35" and circleId 35, the loop finds "35" and hides the
            // reminder. For circleId 3 nothing matches, because whole pieces are compared, not
            // substrings.
            AppUserDataBean appData = AppDatabase.getInstance().msgDao().getAppUserData(4);
            if (appData != null) {
                materialValue = appData.getMaterial();
                if (!TextUtils.isEmpty(materialValue)) {
                    String[] circleIds = materialValue.split(",");//分割数组
                    for (String circleId : circleIds) {
                        if (TextUtils.equals(circleId, String.valueOf(UserSession.circleId))) {
                            // remindEnabled is set back to true at the start of each read, so
                            // only a dismissal of the current circle hides the reminder.
                            remindEnabled = false;
                            break;
                        }
                    }
                }
            }
            // This message is sent even when no row exists, so the title and header refresh after
            // every reload.
            handler.sendEmptyMessage(0);
        }).start();
    }

    /**
     * 存储提醒已关闭
     */
    public void saveRemindClosed() {
        // Writes, in the background, to the same type 4 list that loadRemindState reads.
        new Thread(() -> {
            String materialValue;
            AppUserDataBean appData = AppDatabase.getInstance().msgDao().getAppUserData(4);
            if (appData != null) {//已存在
                materialValue = appData.getMaterial();
                if (!TextUtils.isEmpty(materialValue)) {
                    // remindEnabled is still true only when the current id is absent from the
                    // list, so this guard keeps an id from being appended twice. For example,
                    // "12,35" with circleId 40 becomes "12,35,40". A row whose material is empty
                    // is left unchanged.
                    if (remindEnabled) {
                        AppDatabase.getInstance().msgDao().updateAppUserData(4, materialValue + "," + UserSession.circleId);
                    }
                }
            } else {//不存在
                // On the first dismissal, a new type 4 row is created holding just the current id.
                AppUserDataBean userDataBean = new AppUserDataBean();
                userDataBean.setType(4);
                userDataBean.setMaterial(String.valueOf(UserSession.circleId));
                AppDatabase.getInstance().msgDao().insertAppUserData(userDataBean);
            }
        }).start();
    }

    /**
     * 初始化圈子数据
     */
    private void initCircleData() {
        // Cancels any pending request under this tag, the same name passed to post below, so only
        // the latest request of this kind is left running.
        OkGo.getInstance().cancelTag("initCircleData");
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("id", UserSession.circleId);
        // The holder is handed to post before its callback is filled in, and the reply reaches
        // this BaseCallback through the holder.
        RequestHelper.post("initCircleData", holder, params, ServerUrls.communityGetTypesClearUrl, LOG_TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    // Any code other than 200, or an absent content object, leaves the previous
                    // circle's fields in place.
                    if (code == 200) {
                        JSONObject jsonContent = jsonObject.optJSONObject("content");
                        if (jsonContent != null) {//返回成功
                            JSONObject jsonData = jsonContent.optJSONObject("data");
                            // The post count is read from content.total, which sits beside data
                            // rather than inside it.
                            postNum = jsonContent.optInt("total", 0);
                            if (jsonData != null) {//有数据
                                imageUrl = jsonData.optString("imageUrl");
                                // optString gives an empty string for an absent key. An empty
                                // schoolName hides the school label in the popup, and an empty
                                // imageUrl keeps onClick ignoring taps.
                                schoolName = jsonData.optString("schoolName");
                                followUsers = jsonData.optInt("followUsers", 0);
                                remark = jsonData.optString("remark");
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(LOG_TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }

    /**
     * 初始化圈子选项卡目录
     */
    private void initTabData() {
        OkGo.getInstance().cancelTag("initTabLayoutData");
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("communityId", UserSession.circleId);
        params.put("type", 0);
        RequestHelper.post("initTabLayoutData", holder, params, ServerUrls.topicByCommunityUrl, LOG_TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {//请求成功
                        // The list is cleared only after a 200 reply, so a failed request keeps
                        // the old channels on screen.
                        channels.clear();
                        JSONArray jsonContent = jsonObject.optJSONArray("content");
                        if (jsonContent != null && jsonContent.length() > 0) {//有内容
                            for (int i = 0; i < jsonContent.length(); i++) {
                                ChannelBean channelBean = new ChannelBean();
                                // Each channel is stamped with the current circle id, and iconId
                                // is kept as a key that the tab configurer resolves through
                                // ResIdUtils.
                                channelBean.setCircleId(UserSession.circleId);
                                channelBean.setChannelId(jsonContent.optJSONObject(i).optInt("id"));
                                channelBean.setResId(jsonContent.optJSONObject(i).optInt("iconId"));
                                channelBean.setContent(jsonContent.optJSONObject(i).optString("name"));
                                channels.add(channelBean);
                            }
                        }
                        // Message 2 is posted even for an empty list, so a circle with no channels
                        // gets a hidden tab bar and a reset pager.
                        handler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    LogUtils.e(LOG_TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }

    /**
     * 初始化圈子工具栏
     */
    private void setupToolsData() {
        OkGo.getInstance().cancelTag("initToolsData");
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("communityId", UserSession.circleId);
        RequestHelper.post("initToolsData", holder, params, ServerUrls.communityListUrl, LOG_TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {//请求成功
                        toolGroups.clear();
                        JSONArray jsonContent = jsonObject.optJSONArray("content");
                        if (jsonContent != null && jsonContent.length() > 0) {//有内容
                            List<Integer> toolTypes = new ArrayList<>();
                            for (int i = 0; i < jsonContent.length(); i++) {
                                //过滤类型为 9 和 10 的工具
                                if (jsonContent.optInt(i) != 9 && jsonContent.optInt(i) != 10) {
                                    toolTypes.add(jsonContent.optInt(i));
                                }
                            }
                            // 分割两两一组
                            List<List<Integer>> batches = buildPairs(toolTypes);
                            for (List<Integer> batch : batches) {
                                toolGroups.add(ToolListFactory.create(
                                        UserSession.circleId, new ArrayList<>(batch), true));
                            }
                        }
                        // This message is posted for empty content too, which hides the tool
                        // strip.
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    LogUtils.e(LOG_TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }

    /**
     * 找到相关控件绑定点击事件
     */
    private void bindViews() {
        titleView = rootView.findViewById(R.id.title_circle);
        unverifiedView = rootView.findViewById(R.id.unverified_circle);
        changeView = rootView.findViewById(R.id.change_circle);
        revertView = rootView.findViewById(R.id.revert_circle);

        remindItem = rootView.findViewById(R.id.remindItem_circle);
        View remindClose = rootView.findViewById(R.id.remindClose_circle);
        AppCompatTextView searchView = rootView.findViewById(R.id.search_circle);
        pointsView = rootView.findViewById(R.id.points_circle);

        toolsItem = rootView.findViewById(R.id.toolsItem_circle);
        toolsPager = rootView.findViewById(R.id.viewPager2Tools_circle);
        toolsIndicator = rootView.findViewById(R.id.indicatorTools_circle);

        tabItem = rootView.findViewById(R.id.tabItem_circle);
        tabLayout = rootView.findViewById(R.id.tabLayoutPost_circle);
        postPager = rootView.findViewById(R.id.viewPager2Post_circle);

        tabItemHeight = getResources().getDimensionPixelSize(R.dimen.tabLayout_item_height);
        bigMargin = getResources().getDimensionPixelSize(R.dimen.big_margin);
        smallMargin = getResources().getDimensionPixelSize(R.dimen.small_margin);

        remindClose.setOnClickListener(new ClickEventTracker(this));
        searchView.setOnClickListener(new ClickEventTracker(this));
        pointsView.setOnClickListener(new ClickEventTracker(this));
        titleView.setOnClickListener(new ClickEventTracker(this));
        changeView.setOnClickListener(new ClickEventTracker(this));
        revertView.setOnClickListener(new ClickEventTracker(this));

        //注册切换圈子监听
        createCircleLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A reload happens only for result code 11, with isGoBack true and a circle id
                    // different from the current one; an absent circleId extra reads as 0.
                    // reloadLocationCommunity then asks the server for the current circle rather
                    // than using the returned id.
                    if (result.getResultCode() == 11) {//触发切换圈子
                        if (result.getData() != null) {
                            boolean isGoBack = result.getData().getBooleanExtra("isGoBack", false);
                            int circleId = result.getData().getIntExtra("circleId", 0);
                            if (isGoBack) {//是否返回首页
                                if (UserSession.circleId != circleId) {//不更改不做任何操作
                                    reloadLocationCommunity();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 初始tab标签点击事件
     */
    private void setupTabs() {
        // The adapter is built over the channels list that initTabData refills, and message 2 then
        // notifies it.
        postAdapter = new CircleChannelPagerAdapter(requireActivity(), channels, true);
        postPager.setAdapter(postAdapter);

        // The mediator calls this for each tab position and gives every tab a custom view with a
        // fixed height of tabItemHeight.
        new TabLayoutMediator(tabLayout, postPager, (tab, position) -> {
            // 自定义 Tab View
            View tabView = LayoutInflater.from(tabLayout.getContext())
                    .inflate(R.layout.view_tab_layout, tabLayout, false);
            ViewGroup.LayoutParams tabParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tabItemHeight);
            tabView.setLayoutParams(tabParams);
            // Outer tabs get bigMargin on their outside edge. With 4 channels, tab 0 has a big
            // left margin, tab 3 a big right margin, and tabs 1 and 2 small margins on both sides.
            // A single channel gets only the big left padding, because position 0 is tested first.
            if (position == 0) {
                tabView.setPadding(bigMargin, 0, smallMargin, 0);
            } else if (position == channels.size() - 1) {
                tabView.setPadding(smallMargin, 0, bigMargin, 0);
            } else {
                tabView.setPadding(smallMargin, 0, smallMargin, 0);
            }
            ImageView headView = tabView.findViewById(R.id.icon_layout_tab_view);
            TextView textView = tabView.findViewById(R.id.content_layout_tab_view);
            ChannelBean channelBean = channels.get(position);
            // A result of -1 means the icon key maps to no drawable, so the icon is hidden and the
            // text stands alone.
            if (ResIdUtils.getImageResource(channelBean.getResId()) == -1) {//未解析到资源ID
                headView.setVisibility(View.GONE);
            } else {//已解析到资源ID
                headView.setVisibility(View.VISIBLE);
                headView.setImageResource(ResIdUtils.getImageResource(channelBean.getResId()));
            }
            textView.setText(channelBean.getContent());
            // Tab 0 starts selected, so only it is bold; the onTabSelected and onTabUnselected callbacks move the bold style
            // later.
            if (position == 0) {
                textView.setTypeface(null, Typeface.BOLD);
            } else {
                textView.setTypeface(Typeface.DEFAULT);
            }
            tab.setCustomView(tabView);
        }).attach();

        postPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Only DRAGGING and IDLE change the flag; SETTLING leaves it as it was, so a drag
                // stays marked until the pager comes to rest.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    pageScrolling.set(true);
                } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    pageScrolling.set(false);
                }
            }
        });

        //监听 Tab 选中事件
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Bold follows the selection: the new tab's text turns bold here, and the old tab
                // returns to the default typeface in onTabUnselected.
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    TextView textView = tabView.findViewById(R.id.content_layout_tab_view);
                    textView.setTypeface(null, Typeface.BOLD);
                }
                int position = tab.getPosition();
                // Moving from tab 2 to tab 3 animates, while a jump from tab 0 to tab 4 switches
                // without animation unless the user is dragging the pager.
                boolean isAdjacent = Math.abs(position - selectedTab.get()) == 1;//是否紧挨着被选中标签页
                postPager.setCurrentItem(tab.getPosition(), pageScrolling.get() || isAdjacent);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    TextView textView = tabView.findViewById(R.id.content_layout_tab_view);
                    textView.setTypeface(Typeface.DEFAULT);
                }
                // Records the tab being left, which is the previous tab for the next onTabSelected call.
                selectedTab.set(tab.getPosition());
            }
        });
    }

    /**
     * 将list分割为两两一组
     */
    private List<List<Integer>> buildPairs(List<Integer> source) {
        List<List<Integer>> result = new ArrayList<>();
        // Walks the list in steps of two, so the last group holds one item when the size is odd.
        // [4, 5, 6] gives [[4, 5], [6]], and an empty list gives no groups. Each group is copied
        // out of the subList view.
        for (int i = 0; i < source.size(); i += 2) {
            int end = Math.min(i + 2, source.size());
            result.add(new ArrayList<>(source.subList(i, end)));
        }
        return result;
    }

    /**
     * 初始化圈子工具栏适配器
     */
    private void setupToolsAdapter() {
        // The adapter is created before any data arrives, over the still-empty toolGroups list.
        toolsAdapter = new TabFragmentAdapter(requireActivity(), toolGroups);
        toolsPager.setAdapter(toolsAdapter);
    }

    /**
     * 更新头部标题与按钮显示
     */
    private void updateViews() {
        // A joined circle shows the change button, the tool strip and, if enabled, the points
        // entry. Any other circle shows the unverified tag, the revert button and, unless
        // dismissed, the location reminder.
        if (joined) {
            unverifiedView.setVisibility(View.GONE);
            changeView.setVisibility(View.VISIBLE);
            revertView.setVisibility(View.GONE);
            remindItem.setVisibility(View.GONE);
            pointsView.setVisibility(pointsEnabled ? View.VISIBLE : View.GONE);
            toolsItem.setVisibility(View.VISIBLE);
        } else {
            unverifiedView.setVisibility(View.VISIBLE);
            changeView.setVisibility(View.GONE);
            revertView.setVisibility(View.VISIBLE);
            remindItem.setVisibility(remindEnabled ? View.VISIBLE : View.GONE);
            pointsView.setVisibility(View.GONE);
            toolsItem.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 comes from loadRemindState, message 1 from setupToolsData and message 2 from
        // initTabData.
        switch (msg.what) {
            case 0:
                titleView.setText(circleName);
                updateViews();
                break;
            case 1:
                // The tool strip shows when there is at least one group. The indicator shows only
                // with more than one page, that is, more than two kept tool types.
                toolsItem.setVisibility(toolGroups.isEmpty() ? View.GONE : View.VISIBLE);
                toolsAdapter.notifyDataSetChanged();
                // Each refill returns the tool pager to its first page without animation.
                toolsPager.setCurrentItem(0, false);
                // 多于一页时显示指示器
                if (toolGroups.size() > 1) {
                    toolsIndicator.setVisibility(View.VISIBLE);
                    toolsIndicator.refresh(); // 刷新
                } else {
                    toolsIndicator.setVisibility(View.GONE);
                }
                break;
            case 2:
                // The tab bar shows only with two or more channels, and the pager still shows a
                // single channel on its own.
                tabItem.setVisibility(channels.size() > 1 ? View.VISIBLE : View.GONE);
                // The adapter is given the new circle id before it is notified, then the post
                // pager jumps to the first channel.
                postAdapter.updateCircleId(UserSession.circleId);
                postAdapter.notifyDataSetChanged();
                postPager.setCurrentItem(0, false);
                break;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The page's requests are tagged by name (a reload cancels the one before): they end with the page too
        OkGo.getInstance().cancelTag("initCircleData");
        OkGo.getInstance().cancelTag("initTabLayoutData");
        OkGo.getInstance().cancelTag("initToolsData");
        OkGo.getInstance().cancelTag("initLocationCommunity");
        // The indicator is detached from the tool pager only when both views were found in
        // bindViews.
        if (toolsIndicator != null && toolsPager != null) {
            toolsIndicator.detachFromViewPager(toolsPager);
        }
    }

    @Override
    public void onClick(View v) {
        // Every tap reaching here is ignored until initCircleData has stored a non-empty imageUrl,
        // so no action runs before the circle details have loaded.
        if (TextUtils.isEmpty(imageUrl)) return;
        int id = v.getId();
        if (id == R.id.change_circle) {//切换圈子
            Intent intent = new Intent(requireContext(), CircleSquareActivity.class);
            // The chosen circle comes back through the result handler registered on
            // createCircleLauncher in bindViews.
            createCircleLauncher.launch(intent);
        } else if (id == R.id.revert_circle) {//定位当前社区
            performAction(revertAction);
        } else if (id == R.id.remindClose_circle) {//提醒关闭
            // The reminder hides at once, and saveRemindClosed records the dismissal for this
            // circle id.
            remindItem.setVisibility(View.GONE);
            saveRemindClosed();
        } else if (id == R.id.search_circle) {//跳转搜索界面
            NavUtils.openActivity(requireContext(), SearchActivity.class);
        } else if (id == R.id.points_circle) {//积分任务
            NavUtils.openActivity(requireContext(), PointsTaskActivity.class);
        } else if (id == R.id.title_circle) {//圈子详情
            // The popup reads this page's fields when it is built and calls back into
            // performAction.
            new XPopup.Builder(requireContext())
                    .asCustom(new CircleExitPopup(this, requireContext()))
                    .show();
        }
    }

    /**
     * 加载积分开关
     */
    public final void loadIntegralSwitch() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        // This request is tagged with the fragment itself rather than one of the names cancelled
        // in onDestroyView.
        RequestHelper.post(this, holder, new HashMap<>(), ServerUrls.appModuleConfigUrl, LOG_TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    int code = json.optInt("code");
                    if (code == 200) {
                        JSONObject content = json.optJSONObject("content");
                        if (content != null) {
                            pointsEnabled = content.optBoolean("enabledIntegralModule", false);
                            // The reload runs only when content is present, so the location circle
                            // and loadAllData wait for the points switch.
                            reloadLocationCommunity();
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(LOG_TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }

    /**
     * 执行事件的实现
     */
    public final void performAction(int action) {
        if (action == exitAction) {//退出圈子
            // Exit asks for confirmation first. Only the confirm button sends the request, whose
            // reply is handled by ExitCircleCallback.
            new XPopup.Builder(requireContext())
                    .asCustom(new PopupCenterConfirmView(requireContext(), "确认退出", "退出圈子后，再次加入圈子需要重新认证，是否确认退出圈子？")
                            .addStartItemClickListener("确认退出", dialog -> {
                                dialog.dismiss();
                                // The loading dialog shown here is dismissed in
                                // ExitCircleCallback's onFinish.
                                LoadingManager.show(requireContext(), null);
                                RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                                Map<String, Object> params = new HashMap<>();
                                params.put("communityId", UserSession.circleId);
                                RequestHelper.post(this, holder, params, ServerUrls.deleteCommunitySetUrl, LOG_TAG);
                                holder.callback = new ExitCircleCallback(this);
                            })
                            .addEndItemClickListener("再想想", BasePopupView::dismiss))
                    .show();
        } else if (action == joinAction) {//申请加入圈子
            // Join sends its request directly, without a confirmation step.
            LoadingManager.show(requireContext(), null);
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
            Map<String, Object> params = new HashMap<>();
            params.put("communityId", UserSession.circleId);
            RequestHelper.post(this, holder, params, ServerUrls.communitySetInsertUrl, LOG_TAG);
            holder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("message");
                        if (code == 200) {
                            JSONObject content = jsonObject.optJSONObject("content");
                            if (content != null) {
                                // When the server says verification is needed, the verify screen
                                // opens with the circle id and name, and no reload runs. Otherwise
                                // the reload refreshes the joined state and the header.
                                boolean isNeedAuth = content.optBoolean("isNeedAuth");
                                if (isNeedAuth) {//需要认证
                                    Intent intent = new Intent(requireContext(), CircleVerifyActivity.class);
                                    intent.putExtra("circleId", UserSession.circleId);
                                    intent.putExtra("circleName", circleName);
                                    startActivity(intent);
                                } else {//无需认证
                                    reloadLocationCommunity();
                                    ToastUtils.shortMessage(requireContext(), "加入圈子成功", true);
                                }
                            }
                        } else {
                            // A non-200 reply shows the server's message as a failure toast.
                            ToastUtils.shortMessage(requireContext(), message, false);
                        }
                    } catch (JSONException e) {
                        LogUtils.e(LOG_TAG, "JSONException: " + e.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                    LoadingManager.dismiss();
                }
            };
        } else if (action == revertAction) {//定位当前社区
            LoadingManager.show(requireContext(), null);
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
            Map<String, Object> params = new HashMap<>();
            // Sends the posting circle id stored by the last reloadLocationCommunity, and on
            // success a reload fetches the resulting location circle.
            params.put("id", UserSession.postCommunityId);
            RequestHelper.post(this, holder, params, ServerUrls.syncLocationCommunityUrl, LOG_TAG);
            holder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("message");
                        if (code == 200) {//请求成功
                            reloadLocationCommunity();
                        } else {
                            ToastUtils.shortMessage(requireContext(), message, false);
                        }
                    } catch (JSONException e) {
                        LogUtils.e(LOG_TAG, "JSONException: " + e.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                    LoadingManager.dismiss();
                }
            };
        }
    }

    /**
     * 重新加载社区数据（切换了圈子）
     */
    public final void reloadLocationCommunity() {
        // Joins without verification, exits, reverts, a circle switch and the points switch load
        // all end here. Any earlier request under the same tag is cancelled first.
        OkGo.getInstance().cancelTag("initLocationCommunity");
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        RequestHelper.post("initLocationCommunity", holder, new HashMap<>(), ServerUrls.getLocationCommunityUrl, LOG_TAG);
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {//请求成功
                        JSONObject json = jsonObject.optJSONObject("content");
                        if (json != null) {
                            int locationCommunityId = json.optInt("locationCommunityId");
                            // joined and circleName are replaced on every successful reply, even
                            // when the circle id is unchanged.
                            circleName = json.optString("locationCommunityName");
                            joined = json.optBoolean("locationCommunityJoin", false);
                            // The posting circle id and name are kept in UserSession, where
                            // performAction's revert reads the id.
                            UserSession.postCommunityId = json.optInt("postCommunityId");//发帖圈子ID
                            UserSession.postCommunityName = json.optString("postCommunityName");//发帖圈子名称
                            // Message 0 from loadRemindState applies the new name and joined
                            // state, so the header updates even when nothing else reloads.
                            loadRemindState();//读取提醒状态后更新视图

                            //圈子ID变化时重新加载数据
                            if (UserSession.circleId != locationCommunityId) {
                                UserSession.circleId = locationCommunityId;
                                loadAllData();
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(LOG_TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }
}
