/*
 * Shows a paged list of posts fetched from the post endpoint in a pull-to-refresh RecyclerView,
 * and lets the user open a post, report it or jump to its author. Three loaders share the items
 * list, the page counter and the views: loadFirstPage runs on view creation and pull-down,
 * loadNextPage on load-more, and reloadData when the update banner is tapped or an AttentionEvent
 * of type 2 arrives. An AttentionEvent of type 1 fetches a new-post count, and handler message 0
 * then fades in an update banner. Results returned from a post's detail screen are stored in
 * fields and copied onto the tapped row through message 2.
 */
package com.eldenor.semiknow.core.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PostListAdapter;
import app.dialog.ActionSheet;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import app.ui.BaseFragment;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.PostListBaseBean;
import com.eldenor.semiknow.event.AttentionEvent;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.ItemDecorationDefault;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * The fragment is wired in initViews as the listener for all five callbacks it implements: banner
 * taps, pull-down refresh, load-more, row clicks and row long-clicks.
 */
public class AttentionLiveFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, PostListAdapter.OnItemClickListener, PostListAdapter.OnItemLongClickListener {


    //更新帖子数量
    private int updateCount ;

    /**
     * Tapping it triggers reloadData; its GONE state is also the condition that both reminder
     * animations check before running.
     */
    private LinearLayout updateLayout ;
    /**
     * Holds the update-count text set by message 0; after a banner tap it stays visible until the
     * reload completes and hideUpdateReminder slides it away.
     */
    private AppCompatTextView remindText ;
    private SmartRefreshLayout refreshLayout ;
    private RecyclerView recyclerView ;
    /**
     * Empty-state view shown instead of the list when a full load returns no posts or the request
     * fails.
     */
    private NoneMode noneMode ;


    //帖子数据
    private PostListAdapter adapter ;
    /**
     * Handed to the adapter in initViews and never reassigned; loaders clear or append in place
     * and then notify the adapter.
     */
    private final List<PostListBaseBean> items = new ArrayList<>() ;
    /**
     * Sent with every list request; a first page of exactly this many posts is what keeps
     * load-more enabled.
     */
    private final int pageSize = 15 ;
    /**
     * Number of the next page to request: reset to 1 by full loads and advanced only after a
     * non-empty response, so a first load of 15 posts leaves it at 2.
     */
    private int page ;
    private int loadedCount ;

    /**
     * Row index recorded when a post's detail screen is opened; message 2 uses it to find the row
     * to update.
     */
    private int position = 0 ;

    /**
     * These four fields hold the extras of the last detail-screen result until message 2 applies
     * them to the row at position.
     */
    private boolean followed ;
    private boolean liked ;
    private int likeCount ;
    private int commentCount ;
    private ActivityResultLauncher<Intent> resultLauncher ;
    /**
     * True from opening a post until the next reloadData; message 2 drops results while it is
     * false, so a result arriving after the list was replaced cannot overwrite whatever row now
     * sits at the old index.
     */
    private boolean awaitingResult = false ;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView, which initNoneMode and initViews search for their
        // children in onViewCreated.
        rootView = inflater.inflate(R.layout.fragment_live_attention,container,false) ;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        registerEventBus();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views and the adapter must exist before loadFirstPage, because its callbacks touch
        // refreshLayout, recyclerView, noneMode and adapter.
        initNoneMode();
        initViews();
        loadFirstPage();
    }


    @Override
    public void onClick(View v) {
        // The banner disappears at once while the count text stays until reloadData completes and
        // the text slides up.
        if(v.getId() == R.id.updata_attention_live){
            updateLayout.setVisibility(View.GONE);
            remindText.setVisibility(View.VISIBLE);
            reloadData();
        }
    }

    @Override
    public void onItemClick(View view, int position, String postID, String accountID, int itemType, int postType) {
        // Rows of item type 0 open the author's home page on any tap, as does a tap on the
        // skip-user view inside other rows; every other tap opens the post detail through
        // resultLauncher.
        if(itemType == 0){
            NavUtils.openHomePage(requireContext(),null,accountID); ;
            return;
        }
        if(view.getId() == R.id.skipUser_item_base_live_post){

            NavUtils.openHomePage(requireContext(),null,accountID);
            return;
        }
        // The flag and index are set before launching, so the launcher's callback and message 2
        // can map the returned extras back to this row.
        awaitingResult = true  ;
        this.position = position ;
        NavUtils.openPostInfo(requireContext(),resultLauncher,postID,postType,null,false);
    }

    @Override
    public void onItemLongClick(int position, String postID, String accountID) {
        // The sheet offers a single report action that opens the report screen for this post and
        // account.
        new ActionSheet(requireContext())
                .build()
                .addItem("举报",ActionSheet.ItemColor.black, view->NavUtils.openReport(requireContext(),postID,accountID,null,null,2))
                .show();
    }



    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadFirstPage();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadNextPage();
    }

    /**
     * Appends the page held in page; unlike the full loaders it never changes the load-more
     * switch, so a short page such as 9 posts keeps load-more on, and only the following empty
     * response ends paging with the no-more-data footer and a bottom-of-list toast.
     */
    private void loadNextPage(){
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder() ;
        HashMap<String,Object> params = new HashMap<>() ;
        params.put("page",page) ;
        params.put("pageSize",pageSize) ;
        params.put("type",6) ;
        RequestHelper.post(this,holder,params, ServerUrls.postUrl,"CXC_Attention_Fm");
        holder.callback = new BaseCallback(){
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject jsonObject = new JSONObject(body) ;
                    // Responses without code 200, a content object or a data array change nothing
                    // here.
                    if(jsonObject.optInt("code") == 200){
                        JSONObject content = jsonObject.optJSONObject("content") ;
                        if(content != null){
                            JSONArray array = content.optJSONArray("data") ;
                            if(array != null){
                                loadedCount = array.length() ;
                                if(loadedCount > 0){
                                    page++ ;
                                    for(int i = 0 ;i < array.length() ;i++){
                                        JSONObject object = array.optJSONObject(i) ;
                                        PostListBaseBean itemBean = NavUtils.parsePostBean(object,0,false);
                                        items.add(itemBean);
                                    }
                                    // Only the newly added tail, counted from the response, is
                                    // reported to the adapter.
                                    adapter.notifyItemsAppended(loadedCount);
                                }else {
                                    refreshLayout.finishLoadMoreWithNoMoreData() ;
                                    ToastUtils.shortMessage(requireContext(),getString(R.string.refresh_bottom));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Attention_Fm","JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                refreshLayout.finishLoadMore();
            }
        };
    }

    /**
     * Replaces the list with page 1: a non-empty result clears items, refills them and refreshes
     * the adapter, while an empty result or a failed request hides the list behind the empty-state
     * view.
     */
    private void loadFirstPage(){
        page = 1 ;
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder() ;
        HashMap<String,Object> params = new HashMap<>() ;
        params.put("page",page) ;
        params.put("pageSize",pageSize) ;
        params.put("type",6) ;
        RequestHelper.post(this,holder,params, ServerUrls.postUrl,"CXC_Attention_Fm");
        holder.callback = new BaseCallback(){
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject jsonObject = new JSONObject(body) ;
                    if(jsonObject.optInt("code") == 200){
                        JSONObject content = jsonObject.optJSONObject("content") ;
                        if(content != null){
                            // Any successful response dismisses both the banner and its count
                            // text, since the list is about to be current.
                            updateLayout.setVisibility(View.GONE);
                            remindText.setVisibility(View.GONE);
                            JSONArray array = content.optJSONArray("data") ;
                            if(array != null){
                                loadedCount = array.length() ;
                                // Load-more stays on only for a full page: 15 posts enable it,
                                // while 14 or 0 disable it.
                                refreshLayout.setEnableLoadMore(loadedCount == pageSize);
                                if(loadedCount > 0){
                                    page++ ;
                                    // Clearing inside this branch keeps the existing rows until
                                    // replacement posts are in hand.
                                    items.clear();
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noneMode.hindNoneMode();
                                    for(int i = 0 ;i < array.length() ;i++){
                                        JSONObject object = array.optJSONObject(i) ;
                                        PostListBaseBean itemBean = NavUtils.parsePostBean(object,0,false);
                                        items.add(itemBean);
                                    }
                                    adapter.refresh();
                                }else {
                                    recyclerView.setVisibility(View.GONE);
                                    noneMode.showDataNoneMode();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Attention_Fm","JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onError(Response error) {
                super.onError(error);
                recyclerView.setVisibility(View.GONE);
                noneMode.showDataNoneMode();
            }

            @Override
            public void onFinish() {
                // Ends the pull-down indicator, including for the automatic first load from
                // onViewCreated.
                refreshLayout.finishRefresh() ;
            }
        };
    }


    private void initNoneMode(){
        noneMode = rootView.findViewById(R.id.noneMode_attention_live) ;
        // Sets the image and the "no followed posts yet" text that showDataNoneMode later
        // displays.
        noneMode.setNoneDataMode(R.drawable.png_none_mode_base,"还没有关注任何帖子~");
    }
    /**
     * 绑定按钮事件
     * findViewById初始化布局
     */
    private void initViews() {
        updateLayout = rootView.findViewById(R.id.updata_attention_live) ;
        remindText = rootView.findViewById(R.id.remind_attention_live) ;
        refreshLayout = rootView.findViewById(R.id.refreshLayout_attention_live) ;
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        // Auto load-more calls loadNextPage as the list nears its end, while setEnableLoadMore in
        // the full loaders decides whether that is allowed.
        refreshLayout.setEnableAutoLoadMore(true);
        recyclerView = rootView.findViewById(R.id.recyclerView_attention_live) ;
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(),LinearLayoutManager.VERTICAL,false));
        adapter = new PostListAdapter(requireContext(),items) ;
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.addItemDecoration(new ItemDecorationDefault(requireContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        updateLayout.setOnClickListener(this);
        // Only result code 1 with data is used; it carries the detail screen's follow, like,
        // like-count and comment-count state, which is stored in fields and applied through
        // message 2 rather than here.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == 1 && result.getData() != null){
                followed = result.getData().getBooleanExtra("isFollow",false) ;
                liked = result.getData().getBooleanExtra("isLike",false) ;
                likeCount = result.getData().getIntExtra("likes",0) ;
                commentCount = result.getData().getIntExtra("comments",0) ;
                handler.sendEmptyMessage(2) ;
            }
        });
    }


    /**
     * Full reload used by the banner tap and by type 2 events. It clears awaitingResult so any
     * pending detail result is dropped, and it leaves hiding the reminder to message 1 or to
     * onFinish.
     */
    private void reloadData() {
        awaitingResult = false ;
        page = 1 ;
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder() ;
        HashMap<String,Object> params = new HashMap<>() ;
        params.put("page",page) ;
        params.put("pageSize",pageSize) ;
        params.put("type",6) ;
        RequestHelper.post(this,holder,params, ServerUrls.postUrl,"CXC_Attention_Fm");
        holder.callback = new BaseCallback(){
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject jsonObject = new JSONObject(body) ;
                    if(jsonObject.optInt("code") == 200){
                        JSONObject content = jsonObject.optJSONObject("content") ;
                        if(content != null){
                            JSONArray array = content.optJSONArray("data") ;
                            if(array != null){
                                loadedCount = array.length() ;
                                refreshLayout.setEnableLoadMore(loadedCount == pageSize);
                                if(loadedCount > 0){
                                    page++ ;
                                    items.clear();
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noneMode.hindNoneMode();
                                    for(int i = 0 ;i < array.length() ;i++){
                                        JSONObject object = array.optJSONObject(i) ;
                                        PostListBaseBean itemBean = NavUtils.parsePostBean(object,0,false);
                                        items.add(itemBean);
                                    }
                                    adapter.refresh();
                                    // Records that message 1 will scroll to the top and hide the
                                    // reminder, so onFinish does not start a second hide
                                    // animation.
                                    listReplaced = true ;
                                    handler.sendEmptyMessage(1) ;
                                }else {
                                    recyclerView.setVisibility(View.GONE);
                                    noneMode.showDataNoneMode();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Attention_Fm","JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onError(Response error) {
                super.onError(error);
                recyclerView.setVisibility(View.GONE);
                noneMode.showDataNoneMode();
            }

            // A field of this callback instance, so each reload tracks its own outcome; it stays
            // false unless a non-empty page replaced the list.
            private boolean listReplaced ;

            @Override
            public void onFinish() {
                // When no posts replaced the list, the reminder is hidden here instead.
                if(!listReplaced){
                    hideUpdateReminder();
                }
            }

        } ;
    }


    /**
     * Slides the count text up by its own height over 500 ms, but only when the banner is gone;
     * for example, a text 48 px tall moves from translationY 0 to -48 and then becomes GONE.
     */
    private void hideUpdateReminder(){
        if(updateLayout.getVisibility() == View.GONE){
            // 动画隐藏 TextView
            float startY = remindText.getY();
            float endY = -remindText.getHeight();
            ObjectAnimator animator = ObjectAnimator.ofFloat(remindText, "translationY", 0f, endY);
            animator.setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    remindText.setVisibility(View.GONE);
                    remindText.setY(startY); // 复位模块
                }
            });
            animator.start();
        }
    }

    /**
     * Fades the banner in from transparent over 500 ms, and does nothing if it is already visible,
     * so repeated count updates do not restart the fade.
     */
    private void showUpdateReminder(){
        if(updateLayout.getVisibility() == View.GONE){
            updateLayout.setVisibility(View.VISIBLE);
            updateLayout.setAlpha(0f);
            // animate() returns the same animator object each time for a given view, so clearing
            // the listener stops any earlier listener from firing at the end of this fade.
            updateLayout.animate()
                    .alpha(1f)
                    .setDuration(500)
                    .setListener(null);
        }
    }

    /**
     * Asks the unread endpoint for a count, with no parameters, and stores content.data in
     * updateCount; a missing value reads as 0, which message 0 treats as nothing new.
     */
    private void fetchUpdateCount() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder() ;
        HashMap<String, Object> params = new HashMap<>() ;
        RequestHelper.post(this,holder,params, ServerUrls.unreadNumUrl,"CXC_Attention_Fm");
        holder.callback = new BaseCallback(){
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject jsonObject = new JSONObject(body) ;
                    if(jsonObject.optInt("code") == 200){
                        JSONObject content = jsonObject.optJSONObject("content") ;
                        if(content != null){
                            updateCount = content.optInt("data") ;
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Attention_Fm","JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }

        };
    }

    /**
     * Applies UI updates posted through handler: 0 shows the banner and count text, 1 scrolls to
     * the top and hides the reminder after a reload, and 2 writes a detail-screen result into the
     * tapped row.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what){
            case 0:
                if(updateCount > 0){
                    showUpdateReminder();
                    // With updateCount 3 the text reads 更新了3条帖子, meaning "3 posts updated".
                    StringBuffer buffer = new StringBuffer("更新了") ;
                    buffer.append(updateCount) ;
                    buffer.append("条帖子") ;
                    remindText.setText(buffer);
                }
                break;
            case 1:
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager() ;
                if(layoutManager != null){
                    layoutManager.scrollToPosition(0);
                }
                hideUpdateReminder();
                break;
            case 2:
                // Skips unless BaseUtils.isNotifyItem accepts position for items and a result is
                // still awaited, for example after reloadData has cleared awaitingResult.
                if(!BaseUtils.isNotifyItem(items, position) || !awaitingResult){
                    break ;
                }
                items.get(position).setFollow(followed);
                items.get(position).setLike(liked);
                items.get(position).setLikes(likeCount);
                items.get(position).setComment(commentCount) ;
                // Only the changed row is handed to the adapter, not the whole list.
                adapter.updateItem(position);
                break ;
        }
        return false;
    }
    /**
     * Delivered on the main thread, so both branches can touch views; type 2 reloads the whole
     * list, type 1 fetches the new-post count, and any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAttentionEvent(AttentionEvent event){
        switch (event.getType()){
            //更新关注列表
            case 2:
                reloadData();
                break;
            //更新提醒
            case 1:
                fetchUpdateCount();
                break ;
        }
    }

}
