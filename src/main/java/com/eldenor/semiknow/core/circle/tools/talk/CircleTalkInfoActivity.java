/*
 * Shows one talk post with its like and dislike counts and a two-level comment list, and lets the
 * user like, report, comment, reply, copy and delete. Startup runs in a fixed order: requestDetail
 * fills the header fields and posts handler message 0, whose handling draws the header and only
 * then calls refreshComments. talkDetail stays null until that first comment page is parsed, and
 * the comment dialogs and load-more wait for it. commentList is shared state: the adapter renders
 * it, paging and reply requests append to it, and CommentSendCallback and the two delete callbacks
 * edit it by position. likeState follows accepted like requests and is handed back to the caller
 * with result code 1 when the screen closes.
 */
package com.eldenor.semiknow.core.circle.tools.talk;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Space;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.adapter.CommentTalkExpandAdapter;
import app.dialog.ActionSheet;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import com.lzy.okgo.model.Response;
import com.lxj.xpopup.XPopup;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.CommentTalkBean;
import com.eldenor.semiknow.bean.CommentTalkDetailBean;
import com.eldenor.semiknow.bean.CommentTalkParentBean;
import com.eldenor.semiknow.core.loss.LossActivity;
import com.eldenor.semiknow.utils.ClipboardUtils;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.NumberFormatUtils;
import com.eldenor.semiknow.utils.TimeFormatUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * Acts as click listener for the header, back, report and input views, and as load-more listener
 * for the refresh layout; handleMessage receives the messages that requestDetail, loadFirstReply
 * and CommentSendCallback post.
 */
public class CircleTalkInfoActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener {

    /////////////////////UI控件////////////////////////
    public SmartRefreshLayout refreshLayout;//刷新加载控件
    public ExpandableListView expandableListView;//评论列表
    //头部布局控件
    public AppCompatImageView headImage, likesIcon, noLikesIcon, reportButton;
    public AppCompatTextView nameText, timeText, contentText, likesNumText, noLikesNumText;
    public View lineBottom;//底部横线
    public ConstraintLayout noneItemLayout;//没有评论的布局
    //////////////////////基础数据//////////////////////////
    public int talkId;//动态ID
    public String avatarUrl, username, releaseTime, content;//基本数据
    /**
     * likeState uses the same codes as requestLike's type: 0 neither, 1 liked, 2 disliked. After
     * each accepted request, updateLikeUi changes likes and dislikes locally instead of fetching
     * them again.
     */
    public int likeState, likes, dislikes;//点赞状态与点赞数
    //评论列表相关
    public CommentTalkBean talkDetail;//评论实体类
    public CommentTalkExpandAdapter commentAdapter;//评论列表适配器
    public final List<CommentTalkParentBean> commentList = new ArrayList<>();//评论列表数据
    /**
     * CommentSendCallback adds to this list, and loadReplies and loadFirstReply send it as
     * idsList; nothing in these files removes entries.
     */
    public final List<String> commentIds = new ArrayList<>();//本地新增回复的id，请求时以数组形式传递
    public final int pageSize = 15;//后端每页返回15条数据
    /**
     * Set to 1 by refreshComments and raised by one after each non-empty page, so it names the
     * page the next loadMoreComments asks for.
     */
    public int page;//下一次请求页数
    /**
     * Written by both page requests, but only refreshComments reads it, to decide whether
     * load-more stays enabled.
     */
    public int lastCount;//每次请求后返回的数据条数
    public final Gson gson = new Gson();
    //防重复请求操作
    public boolean canOperate = true;//是否能操作点赞/踩状态

    //////////////////////////////////////Activity生命周期////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tools_talk_info);
        edgeToEdge();
        //获得前一个页面携带的参数
        talkId = getIntent().getIntExtra("talkId", 0);
        // talkId falls back to 0 when the extra is missing. initViews must run before initAdapter,
        // which uses expandableListView, and both must run before requestDetail, whose reply fills
        // the views found in initViews.
        initViews();
        initAdapter();
        requestDetail();
    }

    public void edgeToEdge() {
        Space space = findViewById(R.id.space_info_talk_circle);
        applyInsetsWithAssist(
                R.id.edgeToEdge_info_talk_circle, space, false);
    }

    //初始化控件
    private void initViews() {
        AppCompatImageView backButton = findViewById(R.id.back_info_talk_circle);//回退按钮
        AppCompatTextView sayTipView = findViewById(R.id.sayTip_info_talk_circle);
        AppCompatImageView sendTipView = findViewById(R.id.sendTip_info_talk_circle);
        reportButton = findViewById(R.id.report_info_talk_circle);
        refreshLayout = findViewById(R.id.refreshLayout_info_talk_circle);
        // Only the footer is used: pull-down refresh, over-scroll drag and bounce are off, and
        // auto load-more calls onLoadMore when the list is scrolled to its end.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableAutoLoadMore(true);
        expandableListView = findViewById(R.id.expandableListView_info_talk_circle);
        // headerParent only supplies layout params for the inflated header. With attachToRoot false,
        // the header is not added to it.
        FrameLayout headerParent = new FrameLayout(CircleTalkInfoActivity.this);
        View headerView = getLayoutInflater().inflate(R.layout.header_circle_talk_info, headerParent, false);
        // The header is added here, before initAdapter calls setAdapter; older platform versions
        // reject header views added after an adapter is set.
        expandableListView.addHeaderView(headerView);
        if (headerView != null) {
            headImage = headerView.findViewById(R.id.head_info_talk);
            nameText = headerView.findViewById(R.id.name_info_talk);
            timeText = headerView.findViewById(R.id.time_info_talk);
            contentText = headerView.findViewById(R.id.content_info_talk);
            likesIcon = headerView.findViewById(R.id.likes_info_talk);
            likesNumText = headerView.findViewById(R.id.likesNum_info_talk);
            noLikesIcon = headerView.findViewById(R.id.noLikes_info_talk);
            noLikesNumText = headerView.findViewById(R.id.noLikesNum_info_talk);
            lineBottom = headerView.findViewById(R.id.lineBottom_info_talk);
            noneItemLayout = headerView.findViewById(R.id.noneItem_info_talk);
        }
        //设置点击监听
        reportButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sayTipView.setOnClickListener(this);
        sendTipView.setOnClickListener(this);
        // System back returns the current likeState with result code 1, the same result the back
        // button sends in onClick.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent intent = new Intent();
                intent.putExtra("likeState", likeState);
                setResult(1, intent);
                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    //初始化评论列表适配器
    public final void initAdapter() {
        //去掉评论列表的默认折叠按钮
        expandableListView.setGroupIndicator(null);
        //评论列表属性初始化
        commentAdapter = new CommentTalkExpandAdapter(CircleTalkInfoActivity.this, commentList, expandableListView);
        // The adapter keeps a reference to commentList, so every change below must be followed by
        // commentAdapter.refresh() to show up.
        expandableListView.setAdapter(commentAdapter);
        //点击加载更多回复
        commentAdapter.setOnMoreDataClickListener((view, groupPosition, childPosition, page, parentId) -> CircleTalkInfoActivity.this.loadReplies(groupPosition, childPosition, page, parentId));
        ///一级评论点击回复
        commentAdapter.setOnItemGroupClickListener((view, groupPosition) -> {
            // Replies need talkDetail, so taps that come before the first comment page has loaded
            // are ignored; type 2 targets the group and passes -1 as the child.
            if (talkDetail != null) {
                showCommentDialog(2, groupPosition, -1);
            }
        });
        //二级评论点击回复
        commentAdapter.setOnItemChildClickListener((view, groupPosition, childPosition) -> {
            if (talkDetail != null) {
                showCommentDialog(3, groupPosition, childPosition);
            }
        });
        //评论长按列表，复制加举报或删除功能
        commentAdapter.setOnItemGroupLongClickListener((view, groupPosition, text) -> {
            // isSelf picks the sheet: other users' comments get copy and report, the user's own
            // comments get copy and delete.
            if (!commentList.get(groupPosition).isSelf()) {
                new ActionSheet(CircleTalkInfoActivity.this).build()
                        .addItem("复制", ActionSheet.ItemColor.black,
                                item -> {
                                    // copyToClipboard returns false when the copy fails, and the
                                    // toast then points the user to the clipboard permission
                                    // setting.
                                    if (ClipboardUtils.copyToClipboard(CircleTalkInfoActivity.this, text)) {
                                        ToastUtils.shortMessage(CircleTalkInfoActivity.this, "已复制到剪切板", true);
                                    } else {
                                        ToastUtils.shortMessage(CircleTalkInfoActivity.this, "权限已禁止，可在设置中开启剪切板权限", false);
                                    }
                                })
                        .addItem("举报", ActionSheet.ItemColor.black,
                                item -> NavUtils.openReport(CircleTalkInfoActivity.this,
                                        commentList.get(groupPosition).getId(),
                                        null, null, null,
                                        6
                                )).show();
            } else {
                new ActionSheet(CircleTalkInfoActivity.this).build()
                        .addItem("复制", ActionSheet.ItemColor.black,
                                item -> {
                                    if (ClipboardUtils.copyToClipboard(CircleTalkInfoActivity.this, text)) {
                                        ToastUtils.shortMessage(CircleTalkInfoActivity.this, "已复制到剪切板", true);
                                    } else {
                                        ToastUtils.shortMessage(CircleTalkInfoActivity.this, "权限已禁止，可在设置中开启剪切板权限", false);
                                    }
                                })
                        .addItem("删除", ActionSheet.ItemColor.black, item -> {
                            // The id is read when 删除 is tapped; the callback keeps the comment at
                            // groupPosition and later removes it wherever it then is in the list.
                            String id = commentList.get(groupPosition).getId();
                            // 创建回调对象
                            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                            // 构造请求参数
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", id); // 将评论id添加到请求参数中
                            // 发送请求
                            RequestHelper.post(CircleTalkInfoActivity.this, holder, map, ServerUrls.commentDeleteUrl, "CXC_CircleTalkInfo");
                            // 设置回调处理
                            holder.callback = new CommentDeleteCallback(this, groupPosition);
                        }).show();
            }
        });
        //回复长按列表，复制加举报或删除功能
        commentAdapter.setOnItemChildLongClickListener((view, groupPosition, childPosition, text) -> {
            // For replies the sheet is chosen by isToSelf rather than isSelf; the report target is
            // the reply's own id.
            if (!commentList.get(groupPosition).getReplyList().get(childPosition).isToSelf()) {
                new ActionSheet(CircleTalkInfoActivity.this).build()
                        .addItem("复制", ActionSheet.ItemColor.black,
                                item -> {
                                    if (ClipboardUtils.copyToClipboard(CircleTalkInfoActivity.this, text)) {
                                        ToastUtils.shortMessage(CircleTalkInfoActivity.this, "已复制到剪切板", true);
                                    } else {
                                        ToastUtils.shortMessage(CircleTalkInfoActivity.this, "权限已禁止，可在设置中开启剪切板权限", false);
                                    }
                                })
                        .addItem("举报", ActionSheet.ItemColor.black,
                                item -> NavUtils.openReport(CircleTalkInfoActivity.this,
                                        commentList.get(groupPosition).getReplyList().get(childPosition).getId(),
                                        null, null, null,
                                        6
                                )).show();
            } else {
                new ActionSheet(CircleTalkInfoActivity.this).build()
                        .addItem("复制", ActionSheet.ItemColor.black,
                                item -> {
                                    if (ClipboardUtils.copyToClipboard(CircleTalkInfoActivity.this, text)) {
                                        ToastUtils.shortMessage(CircleTalkInfoActivity.this, "已复制到剪切板", true);
                                    } else {
                                        ToastUtils.shortMessage(CircleTalkInfoActivity.this, "权限已禁止，可在设置中开启剪切板权限", false);
                                    }
                                })
                        .addItem("删除", ActionSheet.ItemColor.black, item -> {
                            // As with comment deletion, removal finds the comment and reply again
                            // that were at the group and child indexes captured at long-press time.
                            String id = commentList.get(groupPosition).getReplyList().get(childPosition).getId();
                            // 创建回调对象
                            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                            // 构造请求参数
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", id); // 将评论id添加到请求参数中
                            // 发送请求
                            RequestHelper.post(CircleTalkInfoActivity.this, holder, map, ServerUrls.commentDeleteUrl, "CXC_CircleTalkInfo");
                            // 设置回调处理
                            holder.callback = new ReplyDeleteCallback(this, groupPosition, childPosition);
                        }).show();
            }
        });
    }

    //////////////////////////////////////////数据请求模块//////////////////////////////////////////

    //回复请求
    public final void loadReplies(int groupPosition, int childPosition, int page, String parentId) {
        // 创建回调对象
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        // 构造请求参数
        Map<String, Object> map = new HashMap<>();
        // 请求体中添加参数
        map.put("id", parentId);//上一级评论id
        map.put("idsList", commentIds.toArray(new String[0]));//数组形式
        // A page of 0 is sent as 1. The success handler maps 0 to a stored next page of 2, so both
        // paths store one past the page actually requested.
        if (page == 0) {
            map.put("page", 1);//默认页数为1
        } else {
            map.put("page", page);//下一页页数
        }
        // Replies come five per page, and the finish check below compares against the same 5, so
        // the two must change together.
        map.put("pageSize", 5);//二级评论一页返五条
        // 发送请求
        RequestHelper.post(CircleTalkInfoActivity.this, holder, map, ServerUrls.slipCommentGetSecondUrl, "CXC_CircleTalkInfo");
        // 设置回调处理
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseData) {
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    //成功返回
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject object1 = jsonObject.optJSONObject("content");
                        if (object1 != null) {
                            JSONArray array1 = object1.optJSONArray("data");
                            if (array1 != null) {
                                // A non-empty page is added to the group. An empty page adds
                                // nothing and only flags the reply at childPosition - 1 as
                                // finished.
                                if (array1.length() > 0) {
                                    List<CommentTalkDetailBean> list1 = new ArrayList<>();
                                    for (int i = 0; i < array1.length(); i++) {
                                        CommentTalkDetailBean child = new CommentTalkDetailBean();
                                        child.setId(array1.optJSONObject(i).optString("id"));
                                        child.setParentId(array1.optJSONObject(i).optString("parentId"));
                                        child.setUsername(array1.optJSONObject(i).optString("username"));
                                        child.setAvatar(array1.optJSONObject(i).optString("avatar"));
                                        child.setToUsername(array1.optJSONObject(i).optString("toUsername"));
                                        child.setSelf(array1.optJSONObject(i).optBoolean("isSelf"));
                                        child.setToSelf(array1.optJSONObject(i).optBoolean("isToSelf"));
                                        child.setContent(array1.optJSONObject(i).optString("content"));
                                        child.setTime(array1.optJSONObject(i).optString("time"));
                                        child.setLikes(array1.optJSONObject(i).optInt("likes"));
                                        child.setLike(array1.optJSONObject(i).optBoolean("isLike"));
                                        // A batch shorter than 5 flags every reply in it as
                                        // finished, and a full batch of 5 flags them all
                                        // unfinished. Example: 3 replies returned gives finish
                                        // true on all three.
                                        if (array1.length() < 5) {//不满5条表示加载结束
                                            child.setFinish(true);
                                        } else {//否则还能再请求下一页
                                            child.setFinish(false);
                                        }
                                        list1.add(child);
                                    }
                                    //取当前一级评论并更新页数
                                    CommentTalkParentBean com = commentList.get(groupPosition);
                                    // Example: a request for page 0 (sent as 1) stores 2, and a
                                    // request for page 2 stores 3.
                                    int currentPage = page;
                                    if (currentPage == 0) {
                                        currentPage += 2;
                                    } else {
                                        currentPage += 1;
                                    }
                                    com.setPage(currentPage);
                                    //获取一级回复列表数据，全部加进去
                                    commentList.get(groupPosition).getReplyList().addAll(list1);
                                    commentAdapter.refresh();
                                    // setSelectedGroup scrolls the list to the group, so it runs
                                    // only when the group is first expanded and not on each
                                    // further page.
                                    if (!expandableListView.isGroupExpanded(groupPosition)) {
                                        expandableListView.expandGroup(groupPosition, true);
                                        expandableListView.setSelectedGroup(groupPosition);
                                    }
                                    //没有返回数据
                                } else {
                                    //最后加载更多布局改为正常布局
                                    commentList.get(groupPosition).getReplyList().get(childPosition - 1).setFinish(true);
                                    commentAdapter.refresh();
                                }
                            }
                        }
                    }
                    //json解析异常
                } catch (JSONException e) {
                    // Parse failures are only logged; the reply list and the stored page stay as
                    // they were.
                    LogUtils.e("CXC_CircleTalkInfo", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }

    //评论加载更多请求
    public final void loadMoreComments() {
        // 创建回调对象
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        // 构造请求参数
        Map<String, Object> map = new HashMap<>();
        // 请求体中添加参数
        map.put("id", talkId);//动态id
        // page already points one past the last page loaded, as set by refreshComments and by each
        // non-empty result here.
        map.put("page", page);//下一页页数
        map.put("pageSize", pageSize);//每页请求返回数据条数，每页15条
        // 发送请求
        RequestHelper.post(CircleTalkInfoActivity.this, holder, map, ServerUrls.slipCommentGetUrl, "CXC_CircleTalkInfo");
        // 设置回调处理
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseData) {//请求成功后加载数据到列表
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    //成功返回
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject object1 = jsonObject.optJSONObject("content");
                        if (object1 != null) {
                            JSONArray array1 = object1.optJSONArray("data");
                            if (array1 != null) {
                                lastCount = array1.length();
                                if (lastCount > 0) {
                                    // page advances only when rows came back; an empty result
                                    // leaves it unchanged.
                                    page = page + 1;
                                    // The whole response is parsed again with Gson into
                                    // CommentTalkBean, and talkDetail.getData().getData() supplies
                                    // the beans appended after the comments already shown.
                                    talkDetail = gson.fromJson(responseData, CommentTalkBean.class);
                                    commentList.addAll(talkDetail.getData().getData());
                                    commentAdapter.refresh();
                                } else {
                                    //没有返回数据
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    // finishLoadMoreWithNoMoreData puts the footer into its
                                    // no-more-data state, so auto load-more stops firing.
                                    ToastUtils.shortMessage(CircleTalkInfoActivity.this, getString(R.string.refresh_bottom));
                                }
                            }
                        }
                    }
                    //json解析异常
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleTalkInfo", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Ends the footer's loading state that onLoadMore started.
                refreshLayout.finishLoadMore();
            }
        };
    }

    //更新评论列表控件状态
    public final void updateEmptyView() {
        // Called after the first page, after a top-level comment is posted (through handler
        // message 1) and after a comment is deleted.
        if (commentList.isEmpty()) {
            noneItemLayout.setVisibility(View.VISIBLE); // 空数据时显示空视图
        } else {
            noneItemLayout.setVisibility(View.GONE); // 有数据时隐藏空视图
        }
    }

    //评论刷新
    public final void refreshComments() {
        // Starts at page 1; once the first page arrives, page becomes 2 for loadMoreComments.
        page = 1;
        // 创建回调对象
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        // 构造请求参数
        Map<String, Object> map = new HashMap<>();
        // 请求体中添加参数
        map.put("id", talkId);//动态id
        map.put("page", page);//下一页页数
        map.put("pageSize", pageSize);//每页请求返回数据条数，每页15条
        // 发送请求
        RequestHelper.post(CircleTalkInfoActivity.this, holder, map, ServerUrls.slipCommentGetUrl, "CXC_CircleTalkInfo");
        // 设置回调处理
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseData) {//请求成功后加载数据到列表
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    //成功返回
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject object1 = jsonObject.optJSONObject("content");
                        if (object1 != null) {
                            JSONArray array1 = object1.optJSONArray("data");
                            if (array1 != null) {
                                lastCount = array1.length();
                                // Load-more stays on only when a full page of 15 came back.
                                // Example: 9 comments turns it off, so onLoadMore is never called
                                // for this list.
                                refreshLayout.setEnableLoadMore(lastCount == pageSize);
                                page = page + 1;
                                // talkDetail is set here even when the page is empty, and that is
                                // what enables the comment dialogs afterwards.
                                talkDetail = gson.fromJson(responseData, CommentTalkBean.class);
                                commentList.addAll(talkDetail.getData().getData());
                                updateEmptyView();
                                commentAdapter.refresh();
                            }
                        }
                    }
                    //json解析异常
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleTalkInfo", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    //获取动态信息请求
    private void requestDetail() {
        // 创建回调对象
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        // 构造请求参数
        Map<String, Object> map = new HashMap<>();
        // 请求体中添加参数
        map.put("id", talkId);
        // 发送请求
        RequestHelper.post(CircleTalkInfoActivity.this, holder, map, ServerUrls.slipGetDetailUrl, "CXC_CircleTalkInfo");
        // 设置回调处理
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseData) {//请求成功后加载数据到列表
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject object1 = jsonObject.optJSONObject("content");
                        if (object1 != null) {
                            JSONObject object2 = object1.optJSONObject("data");
                            if (object2 != null) {
                                //提取动态基本数据
                                avatarUrl = object2.optString("avatar");
                                username = object2.optString("username");
                                releaseTime = object2.optString("releaseTime");
                                content = object2.optString("remark");
                                // The server's like value is stored as likeState directly; optInt
                                // gives 0 when the field is absent, and so do the two count
                                // fields.
                                likeState = object2.optInt("like");
                                likes = object2.optInt("likes");
                                dislikes = object2.optInt("dislikes");
                            }
                            // Message 0 is sent whenever content is present, even when data is
                            // missing, so the header is drawn from whatever fields were filled and
                            // the comment list is still requested.
                            handler.sendEmptyMessage(0);
                        }
                    } else {//服务端错误
                        // Any code other than 200 closes this screen and opens LossActivity in its
                        // place with a custom transition.
                        finish();
                        Intent intent = new Intent(CircleTalkInfoActivity.this, LossActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
                    }
                    //json解析异常
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleTalkInfo", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }

    //获取第一条回复
    public final void loadFirstReply(int groupPosition, String parentId) {
        // 创建回调对象
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        // 构造请求参数
        Map<String, Object> map = new HashMap<>();
        // 请求体中添加参数
        map.put("id", parentId);
        map.put("idsList", commentIds.toArray(new String[0]));//数组形式
        // Only one reply is asked for, and only the length of the result is read; the returned
        // reply is never added to the list.
        map.put("page", 1);
        map.put("pageSize", 1);
        // 发送请求
        RequestHelper.post(CircleTalkInfoActivity.this, holder, map, ServerUrls.slipCommentGetSecondUrl, "CXC_CircleTalkInfo");
        // 设置回调处理
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseData) {//请求成功后加载数据到列表
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    //成功返回
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject object1 = jsonObject.optJSONObject("content");
                        if (object1 != null) {
                            JSONArray array1 = object1.optJSONArray("data");
                            if (array1 != null) {
                                //还能再请求下一页
                                CommentTalkParentBean com = commentList.get(groupPosition);
                                // Reply 0 is the reply CommentSendCallback just inserted at the
                                // front. Its finish flag becomes true when the server returned
                                // nothing and false when it returned a reply.
                                com.getReplyList().get(0).setFinish(array1.length() <= 0);
                                commentAdapter.refresh();
                                //展开
                                expandableListView.expandGroup(groupPosition, true);
                                expandableListView.setSelectedGroup(groupPosition);
                                // Message 1 updates the empty view and shows the success toast, so
                                // for replies that toast appears only after this second request
                                // succeeds.
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }
                    //json解析异常
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleTalkInfo", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }

    //点赞/点踩请求(type: 1:点赞 0:取消 2:点踩)
    public final void requestLike(int id, int type) {
        // While canOperate is false, onClick ignores like and dislike taps. It is set back to true
        // after a parsed reply or in onError.
        canOperate = false;
        // 创建回调对象
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        // 构造请求参数
        Map<String, Object> map = new HashMap<>();
        // 请求体中添加参数
        map.put("id", id);
        map.put("type", type);
        // 发送请求
        RequestHelper.post(CircleTalkInfoActivity.this, holder, map, ServerUrls.slipLikeUrl, "CXC_CircleTalkInfo");
        // 设置回调处理
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseData) {//请求成功后加载数据到列表
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    if (code == 200) {
                        // Icons and counts change only after the server accepts. A refusal shows
                        // the server's message and leaves likeState as it was.
                        updateLikeUi(type);
                    } else {
                        ToastUtils.shortMessage(CircleTalkInfoActivity.this, message, false);//执行失败就不更新点赞状态了
                    }
                    canOperate = true;
                    //json解析异常
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleTalkInfo", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onError(Response error) {
                super.onError(error);
                canOperate = true;
            }

            @Override
            public void onFinish() {
            }
        };
    }

    //////////////////////////////////////////点赞/点踩模块////////////////////////////////////////////

    //点赞点踩模块
    public final void updateLikeUi(int type) {
        //更改UI
        switch (type) {
            // Each case sets both icons and both colours, so the previous state never shows
            // through; a type other than 0, 1 or 2 leaves the icons untouched.
            case 0:
                likesIcon.setBackgroundResource(R.drawable.png_circle_talk_item_likes_normal);
                noLikesIcon.setBackgroundResource(R.drawable.png_circle_talk_item_no_likes_normal);
                likesNumText.setTextColor(Color.parseColor("#D0D0D0"));
                noLikesNumText.setTextColor(Color.parseColor("#D0D0D0"));
                break;
            case 1:
                likesIcon.setBackgroundResource(R.drawable.png_circle_talk_item_likes_pressed);
                noLikesIcon.setBackgroundResource(R.drawable.png_circle_talk_item_no_likes_normal);
                likesNumText.setTextColor(Color.parseColor("#007BFF"));
                noLikesNumText.setTextColor(Color.parseColor("#D0D0D0"));
                break;
            case 2:
                likesIcon.setBackgroundResource(R.drawable.png_circle_talk_item_likes_normal);
                noLikesIcon.setBackgroundResource(R.drawable.png_circle_talk_item_no_likes_pressed);
                likesNumText.setTextColor(Color.parseColor("#D0D0D0"));
                noLikesNumText.setTextColor(Color.parseColor("#F18131"));
                break;
        }
        //更改数字
        if (type == likeState) {
            // An unchanged state only redraws the stored counts. handleMessage relies on this by
            // passing likeState itself, which shows the server counts at load.
            likesNumText.setText(NumberFormatUtils.getTenThousandOfANumber(likes));
            noLikesNumText.setText(NumberFormatUtils.getTenThousandOfANumber(dislikes));
        } else {
            // Each transition moves the counts by one from the old state to the new. Example:
            // liked with likes 10 and dislikes 3, then type 2, gives likes 9 and dislikes 4.
            switch (likeState) {
                case 0:
                    if (type == 1) {
                        likes = likes + 1;
                        likesNumText.setText(NumberFormatUtils.getTenThousandOfANumber(likes));
                    } else if (type == 2) {
                        dislikes = dislikes + 1;
                        noLikesNumText.setText(NumberFormatUtils.getTenThousandOfANumber(dislikes));
                    }
                    break;
                case 1:
                    if (type == 0) {
                        likes = likes - 1;
                        likesNumText.setText(NumberFormatUtils.getTenThousandOfANumber(likes));
                    } else if (type == 2) {
                        likes = likes - 1;
                        dislikes = dislikes + 1;
                        likesNumText.setText(NumberFormatUtils.getTenThousandOfANumber(likes));
                        noLikesNumText.setText(NumberFormatUtils.getTenThousandOfANumber(dislikes));
                    }
                    break;
                case 2:
                    if (type == 0) {
                        dislikes = dislikes - 1;
                        noLikesNumText.setText(NumberFormatUtils.getTenThousandOfANumber(dislikes));
                    } else if (type == 1) {
                        dislikes = dislikes - 1;
                        likes = likes + 1;
                        likesNumText.setText(NumberFormatUtils.getTenThousandOfANumber(likes));
                        noLikesNumText.setText(NumberFormatUtils.getTenThousandOfANumber(dislikes));
                    }
                    break;
            }
        }
        //重新赋值给保存的likeState
        likeState = type;
    }

    ///////////////////////////////////////////异步handler/////////////////////////////////////////////

    @Override //处理handler消息，更新UI
    public boolean handleMessage(Message msg) {
        // Message 0 comes from requestDetail. Message 1 comes from loadFirstReply and from
        // CommentSendCallback after a top-level comment.
        switch (msg.what) {
            case 0: //数据请求结束后执行
                // The report button, the like and dislike listeners and the comment request all
                // wait for this message, so none of them is active before the detail has arrived.
                reportButton.setVisibility(View.VISIBLE);
                //设置头像
                if (!TextUtils.isEmpty(avatarUrl)) {
                    // Glide runs only for a non-empty URL; otherwise headImage keeps whatever the
                    // layout gives it.
                    Glide.with(getApplicationContext())
                            .load(avatarUrl)//加载
                            .error(R.drawable.png_generic_head_defalts)
                            .apply(GlideOptionsUtils.CircleImageOptions())
                            .into(headImage);//显示
                }
                nameText.setText(username);
                timeText.setText(TimeFormatUtils.getInstance().
                        getTimeStateNew2(
                                Calendar.getInstance(),
                                Calendar.getInstance(),
                                releaseTime));
                contentText.setText(content);
                //更新点赞踩图样式
                updateLikeUi(likeState);
                //设置点击监听
                likesIcon.setOnClickListener(this);
                likesNumText.setOnClickListener(this);
                noLikesIcon.setOnClickListener(this);
                noLikesNumText.setOnClickListener(this);
                lineBottom.postDelayed(() -> lineBottom.setVisibility(View.VISIBLE), 100);
                noneItemLayout.setOnClickListener(this);
                //请求评论列表
                refreshComments();
                break;
            case 1:
                updateEmptyView();
                ToastUtils.shortMessage(CircleTalkInfoActivity.this, "评论成功", true);
                break;
        }
        return false;
    }

    /////////////////////////////////////////////UI监听////////////////////////////////////////////

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Loading more needs a first comment page. Before that, no request is made, and finishLoadMore() is
        // still called on the layout passed in.
        if (talkDetail != null) {
            loadMoreComments();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * type 1 comments on the talk with both positions -1, type 2 replies to the comment at
     * groupPosition, and type 3 replies to the reply at childPosition in that group.
     * isDestroyOnDismiss means each call builds a fresh input popup.
     */
    public final void showCommentDialog(int type, int groupPosition, int childPosition) {
        new XPopup.Builder(CircleTalkInfoActivity.this)
                .isDestroyOnDismiss(true)
                .autoOpenSoftInput(true)
                .asCustom(new CommentInputDialog(this, CircleTalkInfoActivity.this,
                        type, groupPosition, childPosition))
                .show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Same result as system back: likeState with result code 1.
        if (id == R.id.back_info_talk_circle) {
            Intent intent = new Intent();
            intent.putExtra("likeState", likeState);
            setResult(1, intent);
            finish();
        } else if (id == R.id.report_info_talk_circle) {
            // The report for the talk passes talkId as a string.
            NavUtils.openReport(CircleTalkInfoActivity.this,
                    String.valueOf(talkId),
                    null, null, null,
                    5);
        } else if (id == R.id.noneItem_info_talk) {
            // Tapping the empty-list layout opens a new top-level comment, but only once
            // talkDetail is set.
            if (talkDetail != null) {
                showCommentDialog(1, -1, -1);
            }
        } else if (id == R.id.sayTip_info_talk_circle
                || id == R.id.sendTip_info_talk_circle) {
            if (talkDetail != null) {
                showCommentDialog(1, -1, -1);
            }
        } else if (id == R.id.likes_info_talk
                || id == R.id.likesNum_info_talk) {
            // Like toggles: from none or disliked it requests a like, and from liked it requests a
            // cancel (0). Example: likeState 2 and a tap on like sends type 1, and updateLikeUi
            // moves one count from dislikes to likes.
            if (canOperate) {
                switch (likeState) {
                    case 0:
                    case 2:
                        requestLike(talkId, 1);
                        break;
                    case 1:
                        requestLike(talkId, 0);
                        break;
                }
            }
        } else if (id == R.id.noLikes_info_talk
                || id == R.id.noLikesNum_info_talk) {
            // Dislike mirrors like: from none or liked it requests 2, and from disliked it
            // requests a cancel.
            if (canOperate) {
                switch (likeState) {
                    case 0:
                    case 1:
                        requestLike(talkId, 2);
                        break;
                    case 2:
                        requestLike(talkId, 0);
                        break;
                }
            }
        }
    }
}
