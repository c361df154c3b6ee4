/*
 * Shows one circle's page: a collapsing header, join and leave controls, a tool pager for members,
 * and channel tabs that each hold a post list. onCreate reads the circle id and requests the
 * channels. Every onResume re-requests the circle details; that reply requests the tool pages on
 * the first load only, then re-reads the stored list of circles whose join reminder was dismissed.
 * Each network or database result sends message 0, 1 or 2, and handleMessage applies it to the
 * views. The shared fields (join state, the tool and channel lists, shouldSaveRemind) are written
 * by these replies and read by refreshJoinState and the setup methods.
 */
package com.eldenor.semiknow.core.circle.info;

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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.ChannelBean;
import com.eldenor.semiknow.core.circle.verify.CircleVerifyActivity;
import com.eldenor.semiknow.core.search.SearchActivity;
import com.eldenor.semiknow.db.bean.AppUserDataBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.NumberFormatUtils;
import com.eldenor.semiknow.utils.ResIdUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.PopupBottomPaddingView;
import com.eldenor.semiknow.view.ViewPager2Indicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.adapter.CircleChannelPagerAdapter;
import app.adapter.TabFragmentAdapter;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import com.lxj.xpopup.XPopup;
import tool.ToolListFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子信息页，包含圈子信息与帖子列表。
 */
public class CircleInfoActivity extends BaseActivity implements View.OnClickListener {

    /* ========== Intent 参数 ========== */

    public int circleId;

    /* ========== View ========== */

    public AppCompatTextView titleView; // 顶栏标题
    /**
     * Visibility of joinButton, remindItem and toolsItem is set in refreshJoinState and
     * handleMessage, based on isJoined, shouldSaveRemind and whether toolList is empty.
     */
    public AppCompatTextView joinButton; // 加入按钮（未加入可见）
    public LinearLayout remindItem; // 加入提示（未加入可见）
    public LinearLayout toolsItem; // 工具区域（已加入可见）
    public ViewPager2 toolsViewPager; // 工具列表
    public ViewPager2Indicator toolsIndicator; // 工具指示器
    public FrameLayout tabItem; // Tab 区域容器
    public TabLayout tabLayout; // 频道 Tab
    public ViewPager2 postViewPager; // 帖子列表

    /* ========== 数据 ========== */

    public String imageUrl; // 圈子头像
    public String circleName; // 圈子名称
    public String schoolName; // 学校名
    public String remark; // 圈子简介
    public int postNum; // 帖子数量
    public int userNum; // 用户数量
    public boolean isJoined; // 是否已加入

    /**
     * Each element is one pager page built by ToolListFactory from at most two tool ids;
     * TabFragmentAdapter reads it. loadToolList clears and refills it.
     */
    public final List toolList = new ArrayList<>(); // 工具分页列表
    /**
     * Holds ChannelBean items in server order; a tab's position is its index here. loadChannelList
     * only appends, and onCreate calls it once.
     */
    public final List channelList = new ArrayList<>(); // 频道列表

    /**
     * True unless this circle's id is found in the stored dismissed-reminder list.
     * refreshJoinState shows the reminder only when this is true, and saveRemindRecord appends the
     * id only when it is true.
     */
    public boolean shouldSaveRemind = true; // 是否需要保存“提示已关闭”
    /**
     * Last alpha written to the top bar, kept so the offset listener can skip changes of 0.01 or
     * less.
     */
    public float scrollAlpha = 0; // 顶栏透明度

    /**
     * Cleared by the first successful circle-info reply, so the tool list is requested once even
     * though onResume reloads the info on every return.
     */
    public boolean firstLoad = true; // 首次加载标记

    /* ========== Tab 布局相关 ========== */

    public int tabItemHeight; // Tab 项高度
    /**
     * Horizontal tab padding: the outer edge of the first and last tabs uses bigMargin, and every
     * other edge uses smallMargin.
     */
    public int bigMargin;
    public int smallMargin;

    /* ========== 分页状态 ========== */

    public final AtomicBoolean pageScrolling = new AtomicBoolean(false);
    /**
     * pageScrolling is true from the moment the user drags the post pager until it is idle again.
     * selectedTab holds the position of the most recently unselected tab. onTabSelected reads both
     * to choose between a smooth scroll and a jump.
     */
    public final AtomicInteger selectedTab = new AtomicInteger(0);

    // =========================
    // 初始化 View
    // =========================
    private void initViews() {
        // Every clickable view goes to onClick, which tells them apart by view id.
        View back = findViewById(R.id.back_info_circle);
        joinButton = findViewById(R.id.join_info_circle);
        titleView = findViewById(R.id.title_info_circle);
        remindItem = findViewById(R.id.remindItem_info_circle);
        View remindClose = findViewById(R.id.remindClose_info_circle);
        View search = findViewById(R.id.search_info_circle);
        toolsItem = findViewById(R.id.toolsItem_info_circle);
        toolsViewPager = findViewById(R.id.viewPager2Tools_info_circle);
        toolsIndicator = findViewById(R.id.indicatorTools_info_circle);
        tabItem = findViewById(R.id.tabItem_info_circle);
        tabLayout = findViewById(R.id.tabLayoutPost_info_circle);
        postViewPager = findViewById(R.id.viewPager2Post_info_circle);

        // Pixel sizes are read once here because the tab view factory in setupPostTabs uses them
        // for every tab.
        tabItemHeight = getResources().getDimensionPixelSize(R.dimen.tabLayout_item_height);
        bigMargin = getResources().getDimensionPixelSize(R.dimen.big_margin);
        smallMargin = getResources().getDimensionPixelSize(R.dimen.small_margin);

        back.setOnClickListener(this);
        remindClose.setOnClickListener(this);
        search.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    // =========================
    // 顶部滑动透明度
    // =========================
    public final void initTopBarScroll() {
        AppBarLayout appBarLayout = findViewById(R.id.appBar_info_circle);
        LinearLayout topBar = findViewById(R.id.topBar_info_circle);
        View line = findViewById(R.id.line_info_circle);

        // The offset runs from 0 when fully expanded to minus the total scroll range when fully
        // collapsed.
        appBarLayout.addOnOffsetChangedListener((appBar, offset) -> {
            int total = appBar.getTotalScrollRange();
            // Worked example: total 300 and offset -150 give (300 - 150) / 300 = 0.5. Offset 0
            // gives 1 (opaque), and offset -300 gives 0.
            float alpha = (float) (total + offset) / total;  // 1->0
            // 只在 alpha 变化时才写属性，避免不必要的重绘
            if (Math.abs(scrollAlpha - alpha) > 0.01) {
                scrollAlpha = alpha;
                topBar.setAlpha(alpha);
            }
            // 完全收起时显示分割线
            if (Math.abs(offset) >= total) {
                // The divider appears only once the app bar is fully collapsed, that is, when the
                // top bar has faded to alpha 0.
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.INVISIBLE);
            }
        });
    }

    // =========================
    // 数据加载
    // =========================

    /**
     * 读取“提示已关闭”的记录
     */
    public final void loadRemindRecord() {
        // The database read runs off the calling thread. Its result reaches the views only through
        // message 0.
        new Thread(() -> {
            AppUserDataBean dataBean = AppDatabase.getInstance().msgDao().getAppUserData(AppUserDataBean.CIRCLE_REMIND);
            if (dataBean != null) {
                String material = dataBean.getMaterial();
                if (!TextUtils.isEmpty(material)) {
                    // Matching is exact, token by token. For material "3,15", circle 15 matches
                    // and sets the flag to false, but circle 5 does not match.
                    String[] circleIds = material.split(",");
                    for (String circleIdStr : circleIds) {
                        if (TextUtils.equals(circleIdStr, String.valueOf(circleId))) {
                            shouldSaveRemind = false;
                            break;
                        }
                    }
                }
            }
            // Sent whether or not a record was found. Case 0 of handleMessage then sets the title
            // and calls refreshJoinState, so every circle-info load ends in a join-state refresh.
            handler.sendEmptyMessage(0);
        }).start();
    }

    /**
     * 加载圈子信息
     */
    public final void loadCircleInfo() {
        // The reply fills the display fields. onClick treats a non-empty imageUrl as the sign that
        // these fields are loaded.
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("id", circleId);
        RequestHelper.post(this, holder, map, ServerUrls.communityGetTypesClearUrl, "CXC_ClassInfo");
        // The callback is attached to the holder after post returns; RequestHelper reads it from
        // the holder when the request completes.
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject model = new JSONObject(body);  // 新建一个json对象用于解析
                    int code = model.optInt("code");
                    if (code == 200) {
                        JSONObject data = model.optJSONObject("content");
                        if (data != null) {
                            JSONObject dataContent = data.optJSONObject("data");
                            // The post count comes from content.total, one level above
                            // content.data where the other fields are. It falls back to 0 when
                            // missing.
                            postNum = data.optInt("total",0);
                            if (dataContent != null) {
                                imageUrl = dataContent.optString("imageUrl");
                                circleName = dataContent.optString("name");
                                schoolName = dataContent.optString("schoolName");
                                userNum = dataContent.optInt("followUsers",0);
                                remark = dataContent.optString("remark");
                                isJoined = dataContent.optBoolean("isJoin");
                                // Tool pages depend on the circle id only, so they are requested
                                // once. Later resumes refresh only the details and the join state.
                                if(firstLoad){
                                    firstLoad = false;  // 设置为false
                                    loadToolList(); // 加载工具列表
                                }
                                // Called on every successful load. A return from
                                // CircleVerifyActivity therefore re-reads isJoined and redraws the
                                // join controls.
                                loadRemindRecord();
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_ClassInfo", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * 加载频道列表
     */
    public final void loadChannelList() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("communityId", circleId);
        map.put("type", 0);
        // type 0 is sent as a fixed request parameter. Each element of the content array becomes
        // one ChannelBean and one tab.
        RequestHelper.post(this, holder, map, ServerUrls.topicByCommunityUrl, "CXC_ClassInfo");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject model = new JSONObject(body);  // 新建一个json对象用于解析
                    int code = model.optInt("code");
                    if (code == 200) {
                        JSONArray data = model.optJSONArray("content"); // 获取 content 数组
                        // With an empty or missing array no message is sent, so the tab area and
                        // the post pager are never set up.
                        if (data != null && data.length() > 0) {
                            for (int index = 0; index < data.length(); index++) {
                                ChannelBean bean = new ChannelBean();
                                bean.setCircleId(circleId);
                                // Each element is read as an object with id, iconId and name.
                                // iconId is later resolved through ResIdUtils.
                                bean.setChannelId(data.optJSONObject(index).optInt("id"));
                                bean.setResId(data.optJSONObject(index).optInt("iconId"));
                                bean.setContent(data.optJSONObject(index).optString("name"));
                                channelList.add(bean);
                            }
                            // Case 2 of handleMessage builds the tabs from channelList after every
                            // element has been added.
                            handler.sendEmptyMessage(2);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_ClassInfo", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * 加载工具列表
     */
    public final void loadToolList() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("communityId", circleId);
        // The content array is expected to be a flat list of integer tool ids.
        RequestHelper.post(this, holder, map, ServerUrls.widgetSettingsUrl, "CXC_ClassInfo");  // 工具列表
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject model = new JSONObject(body);  // 新建一个json对象用于解析
                    int code = model.optInt("code");
                    if (code == 200) {
                        // The clear happens only on a code-200 reply. A failed request keeps the
                        // previous pages.
                        toolList.clear(); // 清空,便于刷新
                        JSONArray data = model.optJSONArray("content"); // 获取 content 数组
                        if (data != null && data.length() > 0) {
                            List<Integer> intList = new ArrayList<>(); // 存储从服务器获取的数据
                            // 遍历原始 JSONArray
                            for (int index = 0; index < data.length(); index++) {
                                // Worked example: content [1, 9, 3, 10, 5] leaves intList [1, 3,
                                // 5].
                                if (data.optInt(index) != 9 && data.optInt(index) != 10) {  // 跳过数组中的 9 和 10
                                    intList.add(data.optInt(index));  // 将其它项加入到中间存储 List
                                }
                            }
                            // Continuing the example, [1, 3, 5] becomes [[1, 3], [5]], which gives
                            // two tool pages, so setupToolPager shows the indicator.
                            List<List<Integer>> pairs = splitIntoPairs(intList);  // 将中间存储 List 拆分成二维数组（每组最多2个元素）
                            // 每组生成一页工具
                            for (List<Integer> pair : pairs) {
                                // A new list is passed for each pair, so every page gets a list
                                // that no other page shares.
                                toolList.add(ToolListFactory.create(circleId, new ArrayList<>(pair), false));
                            }
                        }
                        // Sent even when the array is empty. handleMessage then hides the tool
                        // area because toolList is empty.
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_ClassInfo", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * 将列表按每组最多两个元素拆分
     */
    public final List<List<Integer>> splitIntoPairs(List<Integer> list) {
        // Groups consecutive items two at a time and keeps their order. An empty list gives an
        // empty result.
        List<List<Integer>> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i += 2) {
            // The last group is shorter when the size is odd. For example, 5 items give groups
            // [0,1], [2,3] and [4].
            int end = Math.min(i + 2, list.size());
            // subList returns a view backed by the input list; copying it makes each group
            // independent of that list.
            List<Integer> pair = new ArrayList<>(list.subList(i, end));
            result.add(pair);
        }
        return result;
    }

    /**
     * 初始化频道 Tab 与帖子列表
     */
    public final void setupPostTabs() {
        // The third argument is passed as false; its meaning is defined by
        // CircleChannelPagerAdapter.
        CircleChannelPagerAdapter adapter = new CircleChannelPagerAdapter(this, channelList, false);
        postViewPager.setAdapter(adapter);

        // 关联 TabLayout 与 ViewPager2，并为每个频道创建自定义 Tab 视图
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, postViewPager, (tab, position) -> {
            // Runs once per channel position when the mediator attaches, and builds a custom
            // icon-and-label view for that tab.
            View tabView = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.view_tab_layout, tabLayout, false);
            tabView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tabItemHeight));
            // With a single channel, position 0 is also the last one, and this branch gives it
            // bigMargin on the left only. handleMessage hides the tab area in that case anyway.
            if (position == 0) {
                tabView.setPadding(bigMargin, 0, smallMargin, 0);
            } else if (position == channelList.size() - 1) {
                tabView.setPadding(smallMargin, 0, bigMargin, 0);
            } else {
                tabView.setPadding(smallMargin, 0, smallMargin, 0);
            }

            ImageView icon = tabView.findViewById(R.id.icon_layout_tab_view);
            TextView content = tabView.findViewById(R.id.content_layout_tab_view);
            ChannelBean bean = (ChannelBean) channelList.get(position);
            // ResIdUtils returns -1 when it has no drawable for the icon id, so the icon is hidden
            // and the label stands alone.
            if (ResIdUtils.getImageResource(bean.getResId()) == -1) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(ResIdUtils.getImageResource(bean.getResId()));
            }
            content.setText(((ChannelBean) channelList.get(position)).getContent());
            // Position 0 starts bold because it is the tab selected at startup. After that, the
            // selection listener moves the bold style.
            if (position == 0) {
                content.setTypeface(null, Typeface.BOLD);            // 系统字体加粗
            } else {
                content.setTypeface(Typeface.DEFAULT);
            }
            tab.setCustomView(tabView);
        });
        // attach() fills the TabLayout from the adapter; the listeners below are added after it.
        mediator.attach();

        // 注册 ViewPager2 的页面回调，设置 pageScrolling 标志
        postViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // SCROLL_STATE_DRAGGING = 1, IDLE = 0
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    // Only dragging sets the flag. The settling state leaves it unchanged, so a
                    // fling keeps smooth scrolling until the pager comes to rest.
                    pageScrolling.set(true);
                } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    pageScrolling.set(false);
                }
            }
        });

        // TabLayout 选择监听
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                // The label view is found in the custom view built by the mediator. A tab without
                // a custom view is skipped.
                if (view != null) {
                    TextView content = view.findViewById(R.id.content_layout_tab_view);
                    content.setTypeface(null, Typeface.BOLD);            // 系统字体加粗
                }
                // 如果上次索引和当前索引相差1,则表示左右滑动
                boolean isAdjacent = Math.abs(tab.getPosition() - selectedTab.get()) == 1;
                // 拖动中或切换到相邻 Tab 时平滑滚动,否则直接跳转
                postViewPager.setCurrentItem(tab.getPosition(), pageScrolling.get() || isAdjacent);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Restores the regular label style, then records this position, which the next
                // onTabSelected compares against.
                View view = tab.getCustomView();
                if (view != null) {
                    TextView content = view.findViewById(R.id.content_layout_tab_view);
                    content.setTypeface(Typeface.DEFAULT);
                }
                // Worked example: going from tab 2 to tab 3 gives a difference of 1 and a smooth
                // scroll, while 0 to 3 jumps directly unless a drag is in progress.
                selectedTab.set(tab.getPosition());
            }
        });
    }

    /**
     * 处理工具列表的初始化
     */
    public final void setupToolPager() {
        // 对工具栏的适配器进行初始化
        // 构建适配器对象
        TabFragmentAdapter pagerAdapter = new TabFragmentAdapter(this, toolList);
        // toolList must already be filled: loadToolList sends message 1 only after its pages are
        // built.
        toolsViewPager.setAdapter(pagerAdapter);    // 设置其适配器
        // The indicator is attached only when there are at least two pages; with one or zero pages
        // it is hidden.
        if (toolList.size() > 1) {
            toolsIndicator.setVisibility(View.VISIBLE);
            toolsIndicator.attachToViewPager(toolsViewPager);    // 指示器关联viewPager
        } else {
            toolsIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * 加入或退出圈子
     */
    public final void joinCircle() {
        // 防抖动:禁用按钮
        joinButton.setEnabled(false);
        // The request is chosen from the current isJoined. Because the button stays disabled until
        // onFinish, only one join or leave request is in flight from this button.
        if (isJoined) { // 退出
            // Leaving: a code-200 reply flips isJoined to false and redraws the controls. Any
            // other code shows the server's message as a toast.
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
            Map<String, Object> map = new HashMap<>();
            map.put("communityId", circleId);
            RequestHelper.post(this, holder, map, ServerUrls.deleteCommunitySetUrl, "CXC_ClassInfo");
            holder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String body) {
                    try {
                        JSONObject model = new JSONObject(body);  // 新建一个json对象用于解析
                        int code = model.optInt("code");
                        String message = model.optString("message");
                        if (code == 200) {
                            isJoined = false;
                            refreshJoinState();
                        } else {
                            ToastUtils.shortMessage(CircleInfoActivity.this, message, false);
                        }
                    } catch (JSONException e) {
                        LogUtils.e("CXC_ClassInfo", "JSONException: " + e.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                    // Re-enabled in onFinish, so the button is usable again after both success and
                    // failure replies.
                    joinButton.setEnabled(true);  // 恢复点击
                }
            };
        } else {    // 加入
            // Joining: on code 200 the reply's content decides whether a verification screen is
            // needed before membership takes effect.
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
            Map<String, Object> map = new HashMap<>();
            map.put("communityId", circleId);
            RequestHelper.post(this, holder, map, ServerUrls.communitySetInsertUrl, "CXC_ClassInfo");
            holder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String body) {
                    try {
                        JSONObject model = new JSONObject(body);  // 新建一个json对象用于解析
                        int code = model.optInt("code");
                        String message = model.optString("message");
                        if (code == 200) {
                            JSONObject data = model.optJSONObject("content"); // 获取 content
                            if (data != null) {
                                boolean isNeedAuth = data.optBoolean("isNeedAuth");
                                // isJoined stays false here. When the user comes back, onResume
                                // reloads the circle info, and that reply updates the join state.
                                if (isNeedAuth) {   // 圈子需要认证
                                    Intent intent = new Intent(CircleInfoActivity.this, CircleVerifyActivity.class);
                                    intent.putExtra("circleId", circleId);
                                    intent.putExtra("circleName", circleName);
                                    startActivity(intent);
                                } else {
                                    // No verification was required, so the circle is marked joined
                                    // right away and the tool area can show if toolList has pages.
                                    isJoined = true;
                                    refreshJoinState();
                                }
                            }
                        } else {
                            ToastUtils.shortMessage(CircleInfoActivity.this, message, false);
                        }
                    } catch (JSONException e) {
                        LogUtils.e("CXC_ClassInfo", "JSONException: " + e.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                    joinButton.setEnabled(true);
                }
            };
        }
    }

    // =========================
    // 工具方法
    // =========================
    public final void refreshJoinState() {
        // The circle square (points task) updates this circle's row from the result.
        setResult(1, new Intent().putExtra("isJoin", isJoined));
        // As a member, the join button and the reminder are hidden, and the tool area shows only
        // if the tool list has pages.
        if (isJoined) {
            joinButton.setVisibility(View.GONE);
            remindItem.setVisibility(View.GONE);
            toolsItem.setVisibility(toolList.isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            joinButton.setVisibility(View.VISIBLE);
            // As a non-member, the reminder appears only while this circle is not in the stored
            // list of dismissed reminders.
            remindItem.setVisibility(shouldSaveRemind ? View.VISIBLE : View.GONE);
            toolsItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_info);
        // Runs right after setContentView because it looks up the layout's views.
        edgeToEdge();   // 设置全面沉浸式
        // Without a circleId extra, the id falls back to UserSession.circleId.
        circleId = getIntent().getIntExtra("circleId", UserSession.circleId);
        initTopBarScroll();
        initViews();
        // Circle details are not requested here; onResume, which follows onCreate, requests them.
        loadChannelList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解除指示器与 viewPager 的关联
        if (toolsIndicator != null && toolsViewPager != null) {
            // Called when both views were found. It separates the indicator from the tool pager
            // that setupToolPager may have attached it to.
            toolsIndicator.detachFromViewPager(toolsViewPager);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the page, so the join state and counts change after verification
        // or after changes made on other screens.
        loadCircleInfo();   // 加载圈子信息
    }

    @Override
    public void onClick(View view) {
        // The join, search and title branches require a non-empty imageUrl, so they do nothing
        // until the circle info has loaded.
        if (view.getId() == R.id.back_info_circle) {
            finish();
        } else if (view.getId() == R.id.join_info_circle) {
            if (!TextUtils.isEmpty(imageUrl)) {
                joinCircle();
            }
        } else if (view.getId() == R.id.remindClose_info_circle) {
            // The reminder is hidden right away, and the dismissal is stored in the background.
            remindItem.setVisibility(View.GONE);
            saveRemindRecord();
        } else if (view.getId() == R.id.search_info_circle) {
            // Opens SearchActivity with no circle-specific extras.
            if (!TextUtils.isEmpty(imageUrl)) {
                NavUtils.openActivity(this, SearchActivity.class);
            }
        } else if (view.getId() == R.id.title_info_circle) {
            // The popup reads the fields filled by loadCircleInfo, so it shows the values from the
            // most recent load.
            if (!TextUtils.isEmpty(imageUrl)) {
                // 显示圈子信息弹窗
                new XPopup.Builder(this)
                        .asCustom(new PopupBottomPaddingView(this) {
                            /**
                             * 返回弹窗的 layout
                             */
                            @Override
                            public int getImplLayoutId() {
                                return R.layout.pop_circle_exit;
                            }

                            /**
                             * 初始化弹窗内容
                             */
                            @Override
                            public void onCreate() {
                                super.onCreate();
                                // 获取弹窗中的各个控件
                                AppCompatImageView head = findViewById(R.id.head_exit_circle_pop);
                                // These local names hide the activity fields of the same name,
                                // which is why the activity values are read through
                                // CircleInfoActivity.this.
                                AppCompatTextView circleName = findViewById(R.id.circleName_exit_circle_pop);
                                AppCompatTextView schoolName = findViewById(R.id.schoolName_exit_circle_pop);
                                AppCompatTextView circleUnverified = findViewById(R.id.circleUnverified_exit_circle_pop);
                                AppCompatTextView post = findViewById(R.id.postNum_exit_circle_pop);
                                AppCompatTextView user = findViewById(R.id.userNum_exit_circle_pop);
                                LinearLayout exit = findViewById(R.id.exit_exit_circle_pop);
                                LinearLayout join = findViewById(R.id.join_exit_circle_pop);
                                AppCompatTextView describe = findViewById(R.id.describe_exit_circle_pop);
                                // 设置
                                exit.setVisibility(View.INVISIBLE); // 显示为不可见但不影响布局
                                join.setVisibility(View.INVISIBLE); // 显示为不可见但不影响布局
                                circleUnverified.setVisibility(View.GONE);  // 不予显示
                                // Glide is given the application context rather than the popup's.
                                Glide.with(CircleInfoActivity.this.getApplicationContext()).load(imageUrl).apply(GlideOptionsUtils.CircleImageOptions()).into(head);     // 设置头像
                                circleName.setText(CircleInfoActivity.this.circleName);  // 设置圈子名称
                                if (TextUtils.isEmpty(CircleInfoActivity.this.schoolName)) {    // 设置学校名
                                    schoolName.setVisibility(View.GONE);
                                } else {
                                    schoolName.setVisibility(View.VISIBLE);
                                    schoolName.setText(CircleInfoActivity.this.schoolName);
                                }
                                // Both counts are formatted by
                                // NumberFormatUtils.getTenThousandOfANumber.
                                post.setText(NumberFormatUtils.getTenThousandOfANumber(postNum));    // 设置帖子数量
                                user.setText(NumberFormatUtils.getTenThousandOfANumber(userNum));     // 设置用户数量
                                describe.setText(TextUtils.isEmpty(remark) ? "暂无介绍" : remark);   // 设置描述文本
                            }
                        }).show();   // 显示
            }
        }
    }

    /**
     * 保存提示记录
     */
    public void saveRemindRecord() {
        // The read and write happen on a new background thread; the reminder view is already
        // hidden by onClick.
        new Thread(() -> {
            AppUserDataBean dataBean = AppDatabase.getInstance().msgDao().getAppUserData(AppUserDataBean.CIRCLE_REMIND);
            // 有记录,则追加当前圈子
            if (dataBean != null) {
                String material = dataBean.getMaterial();
                // Worked example: a stored "12,34" with circle 56 becomes "12,34,56". When
                // shouldSaveRemind is false the id is already in the list, and nothing is written.
                if (!TextUtils.isEmpty(material) && shouldSaveRemind) {
                    AppDatabase.getInstance().msgDao().updateAppUserData(AppUserDataBean.CIRCLE_REMIND, material + "," + circleId);
                }
            } else {
                // First dismissal: a new record is created whose material is just this circle's
                // id.
                AppUserDataBean appUserDataBean = new AppUserDataBean();
                appUserDataBean.setType(AppUserDataBean.CIRCLE_REMIND);
                appUserDataBean.setMaterial(String.valueOf(circleId));
                AppDatabase.getInstance().msgDao().insertAppUserData(appUserDataBean);
            }
        }).start();
    }

    /**
     * 沉浸式布局适配
     */
    public void edgeToEdge() {
        Space space = findViewById(R.id.space_info_circle);
        // The root view id and the spacer are passed to the inherited applyInsetsWithAssist, with
        // false as its third argument.
        applyInsetsWithAssist(R.id.edgeToEdge_info_circle, space, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 0 follows the remind-record read, 1 follows the tool-list reply, and 2 follows the
        // channel-list reply.
        switch (msg.what) {
            case 0:
                // The title is set here rather than in the network reply, so it appears together
                // with the join-state refresh.
                titleView.setText(circleName);
                refreshJoinState();
                break;
            case 1:
                // The tool area shows only for a member with at least one tool page;
                // refreshJoinState applies the same rule later.
                toolsItem.setVisibility(!toolList.isEmpty() && isJoined ? View.VISIBLE : View.GONE);
                setupToolPager();
                break;
            case 2:
                // The tab strip is shown only with two or more channels. The post pager is set up
                // in either case.
                tabItem.setVisibility(channelList.size() > 1 ? View.VISIBLE : View.GONE);
                setupPostTabs();
                break;
        }
        // Returns false for every message, including codes this switch does not handle.
        return false;
    }
}
