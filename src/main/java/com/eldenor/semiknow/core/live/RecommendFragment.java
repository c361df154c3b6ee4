/*
 * Shows a scrolling list of posts that is fetched page by page from one of two server feeds,
 * chosen by the isNow argument. onViewCreated sets up the empty-state view and the list, then runs
 * the first refresh. A pull-to-refresh resets to page 1 and replaces the shared items list, and
 * load-more appends the next page to it. The adapter reads that same list, so every change is
 * followed by an adapter notify call. Tapping a post opens its detail screen through the result
 * launcher and records its row, so values coming back from that screen are written into the row's
 * bean by handleMessage; a long press opens a feedback popup.
 */
package com.eldenor.semiknow.core.live;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PostListAdapter;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import app.ui.BaseFragment;

import androidx.activity.result.contract.ActivityResultContracts;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.PostListBaseBean;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.ItemDecorationDefault;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.lxj.xpopup.core.CenterPopupView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lxj.xpopup.XPopup;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class RecommendFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener, PostListAdapter.OnItemClickListener, PostListAdapter.OnItemLongClickListener {
    /**
     * Picks the feed: true requests squareLatestUrl and false requests squareRecommendUrl. It is
     * set in onCreateView from the arguments.
     */
    public boolean isNow;
    /**
     * Backing list handed to PostListAdapter. refreshList clears and refills it, and loadMore
     * appends to it.
     */
    public final List items=new ArrayList<>();
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public NoneMode noneMode;
    public PostListAdapter adapter;
    /**
     * Next page to request. A refresh that returns at least one item leaves it at 2, and each
     * non-empty load-more raises it by one.
     */
    public int page;
    public final int pageSize=15;
    /**
     * Number of posts in the last response. refreshList compares it with pageSize.
     */
    public int dataCount;
    /**
     * Row of the post whose detail screen was last opened. handleMessage writes the returned
     * values into this row.
     */
    public int position=0;
    public ActivityResultLauncher launcher;
    /**
     * These four fields hold the values returned by the detail screen until handleMessage copies
     * them into the bean at position.
     */
    public boolean follow, like;
    public int likes;
    public int comments;

    /**
     * Requests the current page and appends the results. For example, if page is 2 and the server
     * returns 15 posts, they are added to the end and page becomes 3. An empty page ends load-more
     * and shows a toast, and page stays unchanged.
     */
    private void loadMore(){
        RequestHelper.CallbackHolder holder=new RequestHelper.CallbackHolder();
        Map map=new HashMap<>();
        map.put("page",page);
        map.put("pageSize",pageSize);
        RequestHelper.post(this,holder,map,isNow?ServerUrls.squareLatestUrl:ServerUrls.squareRecommendUrl,"CXC_Recommend_Fm");
        holder.callback=new BaseCallback(){
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object=new JSONObject(json);
                    int code=object.optInt("code");
                    if (code==200){
                        JSONObject content=object.optJSONObject("content");
                        if (content!=null){
                            JSONArray data=content.optJSONArray("data");
                            if (data!=null){
                                // Only a response with code 200 that contains a content.data array
                                // reaches this point. Other responses add nothing, but onFinish
                                // still ends the load-more animation.
                                dataCount=data.length();
                                if (dataCount>0){
                                    page++;
                                    for (int i = 0; i <data.length() ; i++) {
                                        items.add(NavUtils.parsePostBean(data.optJSONObject(i),0,false));
                                    }
                                    // Only the newly added rows are announced, so the rows already
                                    // shown are not rebound.
                                    adapter.notifyItemsAppended(dataCount);
                                }else {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    ToastUtils.shortMessage(requireContext(),getString(R.string.refresh_bottom));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Recommend_Fm","JSONException: "+e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                refreshLayout.finishLoadMore();
            }
        };
    }
    /**
     * feedbackType is the feedback type number chosen in the long-press popup.
     */
    private void submitFeedback(String postId,int feedbackType){
        // Posts the post id and the chosen type. A code of 200 shows a success toast; any other
        // code shows the server's message instead.
        RequestHelper.CallbackHolder holder=new RequestHelper.CallbackHolder();
        Map map=new HashMap<>();
        map.put("id",postId);
        map.put("type",feedbackType);
        RequestHelper.post(this,holder,map, ServerUrls.postContentFeedbackUrl,"CXC_Recommend_Fm");
        holder.callback=new BaseCallback(){
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object=new JSONObject(json);
                    int code=object.optInt("code");
                    String message=object.optString("message");
                    if (code==200){
                        ToastUtils.shortMessage(requireContext(),"反馈成功",true);
                    }else {
                        ToastUtils.shortMessage(requireContext(),message,false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Recommend_Fm","JSONException: "+e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }
    /**
     * Reloads from page 1. With pageSize 15, a reply of 15 posts enables load-more and leaves page
     * at 2. A reply of 9 posts disables load-more, because no further page is expected. A reply of
     * 0 posts shows the empty state and keeps page at 1.
     */
    private void refreshList(){
        page=1;
        RequestHelper.CallbackHolder holder=new RequestHelper.CallbackHolder();
        Map map=new HashMap<>();
        map.put("page",page);
        map.put("pageSize",pageSize);
        RequestHelper.post(this,holder,map,isNow?ServerUrls.squareLatestUrl:ServerUrls.squareRecommendUrl,"CXC_Recommend_Fm");
        holder.callback=new BaseCallback(){
            @Override
            public void onError(Response error) {
                // If the request fails, the list is hidden and the empty state is shown. Items
                // already in the list are kept.
                super.onError(error);
                recyclerView.setVisibility(View.INVISIBLE);
                noneMode.showDataNoneMode();
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject object=new JSONObject(json);
                    int code=object.optInt("code");
                    if (code==200){
                        JSONObject content=object.optJSONObject("content");
                        if (content!=null){
                            JSONArray data=content.optJSONArray("data");
                            // The list is cleared only when content is present. If data is then
                            // missing, the list stays empty without the visibility changes below.
                            items.clear();
                            if (data!=null){
                                dataCount=data.length();
                                refreshLayout.setEnableLoadMore(dataCount==pageSize);//当返回数据条数小于PageSize的时候,底部不在显示加载更多
                                if (dataCount>0){
                                        // The next loadMore therefore requests page 2 right after
                                        // a successful refresh.
                                        page++;
                                    recyclerView.setVisibility(View.VISIBLE);
                                    noneMode.hindNoneMode();
                                    for (int i = 0; i <data.length() ; i++) {
                                        items.add(NavUtils.parsePostBean(data.optJSONObject(i),0,false));
                                    }
                                }else {
                                    recyclerView.setVisibility(View.INVISIBLE);
                                    noneMode.showDataNoneMode();
                                }
                            }
                            // The whole list is rebound, because the number of items can change in
                            // either direction.
                            adapter.refresh();
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_Recommend_Fm","JSONException: "+e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Ends the refresh animation whether the request succeeded or failed.
                refreshLayout.finishRefresh();
            }
        };
    }
    /**
     * Must run before refreshList, because the refresh callbacks show or hide noneMode.
     */
    private void initNoneMode(){
        noneMode=rootView.findViewById(R.id.noneMode_recommend_live);
        noneMode.setNoneDataMode(R.drawable.png_none_mode_base,"还没有内容~");
    }
    private void initViews(){
        refreshLayout=rootView.findViewById(R.id.refreshLayout_recommend_live);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        // These flags turn off over-scroll and bounce. Auto load-more calls onLoadMore when the
        // list is scrolled near its end.
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableAutoLoadMore(true);
        recyclerView=rootView.findViewById(R.id.recyclerView_recommend_live);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL,false));
        // The adapter keeps the same items instance, so the fragment must change that list in
        // place and never replace it.
        adapter=new PostListAdapter(requireContext(),items);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.addItemDecoration(new ItemDecorationDefault(requireContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        // The launcher must be registered while the fragment is being created, and onItemClick
        // uses it to open the detail screen.
        launcher= registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Only result code 1 with data is used; any other result leaves the row as it is.
            if (result.getResultCode()==1&&result.getData()!=null){
                follow=result.getData().getBooleanExtra("isFollow",false);
                like=result.getData().getBooleanExtra("isLike",false);
                likes=result.getData().getIntExtra("likes",0);
                comments=result.getData().getIntExtra("comments",0);
                // Posts message 0 through the inherited handler. handleMessage below applies the
                // stored values when it receives what 0.
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Stores the feed choice in the arguments, so onCreateView can read it back when the fragment
     * is created.
     */
    public static RecommendFragment newInstance(boolean isNow){
        RecommendFragment fragment=new RecommendFragment();
        Bundle arg=new Bundle();
        arg.putBoolean("isNow",isNow);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onItemLongClick(int position, String postId, String userId) {
        // Builds a centered popup with eight options. Seven of them dismiss the popup and send
        // feedback, and one opens the report screen.
        new XPopup.Builder(requireContext()).asCustom(new CenterPopupView(requireContext()) {
            @Override
            public int getImplLayoutId() {
                return R.layout.pop_post_feedback;
            }

            @Override
            public void onCreate() {
                super.onCreate();
                AppCompatTextView feedback1=findViewById(R.id.feedback1_feedback_post_pop);
                AppCompatTextView feedback2=findViewById(R.id.feedback2_feedback_post_pop);
                AppCompatTextView feedback3=findViewById(R.id.feedback3_feedback_post_pop);
                AppCompatTextView feedback4=findViewById(R.id.feedback4_feedback_post_pop);
                AppCompatTextView feedback5=findViewById(R.id.feedback5_feedback_post_pop);
                AppCompatTextView feedback6=findViewById(R.id.feedback6_feedback_post_pop);
                AppCompatTextView feedback7=findViewById(R.id.feedback7_feedback_post_pop);
                AppCompatTextView feedback8=findViewById(R.id.feedback8_feedback_post_pop);
                // Options 1 to 5 send types 1 to 5. Option 7 sends type 6 and option 8 sends type
                // 7, because option 6 goes to the report screen instead.
                feedback1.setOnClickListener(v->{
                    dismiss();
                    submitFeedback(postId,1);
                });
                feedback2.setOnClickListener(v->{
                    dismiss();
                    submitFeedback(postId,2);
                });
                feedback3.setOnClickListener(v->{
                    dismiss();
                    submitFeedback(postId,3);
                });
                feedback4.setOnClickListener(v->{
                    dismiss();
                    submitFeedback(postId,4);
                });
                feedback5.setOnClickListener(v->{
                    dismiss();
                    submitFeedback(postId,5);
                });
                // The report screen opens only after the popup has finished dismissing.
                feedback6.setOnClickListener(v->dismissWith(()-> NavUtils.openReport(requireContext(),postId,userId,null,null,2)));
                feedback7.setOnClickListener(v->{
                    dismiss();
                    submitFeedback(postId,6);
                });
                feedback8.setOnClickListener(v->{
                    dismiss();
                    submitFeedback(postId,7);
                });
            }
        }).show();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        refreshList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadMore();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Copies the four returned values into the bean at the recorded row, then updates only
        // that row. The write happens only when BaseUtils.isNotifyItem accepts the list and the
        // row.
        if (msg.what==0){
            if (BaseUtils.isNotifyItem(items,position)){
                ((PostListBaseBean)items.get(position)).setFollow(follow);
                ((PostListBaseBean)items.get(position)).setLike(like);
                ((PostListBaseBean)items.get(position)).setLikes(likes);
                ((PostListBaseBean)items.get(position)).setComment(comments);
                adapter.updateItem(position);
            }
        }
        // Returns false for every message, including what 0 after it has been handled.
        return false;
    }

    @Override
    public void onItemClick(View v, int position, String id, String userId,int type,int contentType) {
        // Type 0 always opens the author's home page. Other types open the home page only when the
        // tapped view is skipUser_item_base_live_post, and open the post details otherwise.
        if (type==0){
            NavUtils.openHomePage(requireContext(),null,userId);
        }else {
            if (v.getId()==R.id.skipUser_item_base_live_post){
                NavUtils.openHomePage(requireContext(),null,userId);
            }else {
                // The row is recorded before the detail screen opens, so the launcher result
                // updates the right item.
                this.position=position;
                NavUtils.openPostInfo(requireContext(),launcher,id,contentType,null,false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_live_recommend,container,false);
        // When there are no arguments, isNow keeps its field default of false. When the arguments
        // lack the key, it becomes true.
        if (getArguments()!=null) {
            isNow=getArguments().getBoolean("isNow",true);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initNoneMode();
        initViews();
        // The first load runs once the views are ready, because its callbacks use refreshLayout,
        // recyclerView, noneMode and adapter.
        refreshList();
    }
}
