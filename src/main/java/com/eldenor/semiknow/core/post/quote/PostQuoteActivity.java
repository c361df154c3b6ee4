/*
 * Lets the user search posts by title and pick one, which is handed back to the calling screen.
 * Pressing Enter stores the trimmed text as keyword, and search() starts refreshPosts(). That
 * request resets paging, replaces the shared items list and shows either the list, an empty-state
 * view or a retry view. Scrolling to the footer calls loadNextPage(), which appends the next page
 * to the same list. searchSeq lets late page responses from an older search be dropped. Tapping a
 * post finishes with its id.
 */
package com.eldenor.semiknow.core.post.quote;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.KeyboardUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.ItemDecorationDefault;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.eldenor.semiknow.view.TopBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.adapter.PostListAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import com.lzy.okgo.model.Response;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class PostQuoteActivity extends BaseActivity implements PostListAdapter.OnItemClickListener,OnLoadMoreListener {

    private final static String TAG="CXC_PostQuote";

    /**
     * Number of entries in the most recent response, first page or later page.
     */
    private int lastLoadCount;
    private final int pageSize=15;//每页显示数据数
    /**
     * Next page to request: refreshPosts() sets it to 1, and each non-empty response advances it,
     * so after a first page of results it is 2.
     */
    private int page;//当前所属页数

    private String keyword;

    /**
     * Raised by each refreshPosts(). Each loadNextPage() captures it and compares on reply.
     */
    private int searchSeq;//每次新搜索自增

    private NoneMode noneMode;

    private FixedLineHeightEditText searchEditText;

    private SmartRefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    private PostListAdapter adapter;
    /**
     * The same list instance is given to the adapter, so it is changed in place and the adapter is
     * then notified or refreshed.
     */
    private final List items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_quote);

        edgeToEdge();

        initNoneMode();

        initViews();
    }

    /**
     * Registers the activity as the top bar's back-arrow listener and applies the window insets to
     * the top bar.
     */
    public void edgeToEdge(){
        TopBar topBar=findViewById(R.id.topBar_quote_post);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_quote_post,topBar,false);
    }


    private void initNoneMode(){
        noneMode=findViewById(R.id.noneMode_quote_post);
        noneMode.setNoneDataMode(R.drawable.png_none_mode_comprehensive, "还没有相关帖子～");
        // Retrying from the empty or error view reruns search() with the stored keyword, not with
        // whatever is currently typed.
        noneMode.setNoneIntentClick(v-> search());
    }

    private void initViews() {
        searchEditText = findViewById(R.id.search_quote_post);

        refreshLayout=findViewById(R.id.refreshLayout_quote_post);
        // Pull-to-refresh is off: new searches come only from the keyboard, and the layout is used
        // just for its load-more footer, which fires automatically at the end of the list.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableAutoLoadMore(true);

        recyclerView =findViewById(R.id.recyclerView_quote_post);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter=new PostListAdapter(this,items);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.addItemDecoration(new ItemDecorationDefault(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        EditTextUtils.setEditTextInputSpace(searchEditText,100);//禁止输入空格

        searchEditText.setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_DOWN is handled, so one Enter press starts one search, not one for down
            // and one for up.
            if (keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction()==KeyEvent.ACTION_DOWN&&searchEditText.getText()!=null){
                keyword=searchEditText.getText().toString().trim();
                KeyboardUtils.hideKeyboard(this);
                search();
            }
            // Returning false leaves the key event to the view's default handling.
            return false;
        });


        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // With no keyword there is nothing to page through, so the footer is stopped at once
        // instead of waiting for a request.
        if (!TextUtils.isEmpty(keyword))loadNextPage(keyword);
        else refreshlayout.finishLoadMore();
    }


    @Override
    public void onItemClick(View view,int position,String postId,String userId,int itemViewType,int postCard) {
        // Only the post id is used; the other click details are ignored.
        finishWithPostId(postId);//帖子点击事件
    }

    public final void loadNextPage(String keyword){
        // Captured so the reply can tell if a new search began meanwhile.
        final int seq=searchSeq;
        RequestHelper.CallbackHolder callbackHolder=new RequestHelper.CallbackHolder();
        Map<String,Object> params=new HashMap<>();
        params.put("title", keyword);
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("type",0);
        RequestHelper.post(this,callbackHolder,params,ServerUrls.searchPostContentUrl,TAG);
        callbackHolder.callback=new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                // Example: the user is paging "cat" results and then searches "dog". searchSeq
                // increments, so a late "cat" page returns here instead of being appended to the
                // "dog" list.
                if (seq!=searchSeq)return;
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    // A non-200 code or missing content or data changes nothing here; onFinish
                    // still stops the footer.
                    if (jsonObject.optInt("code")==200){
                        JSONObject contentObject=jsonObject.optJSONObject("content");
                        if (contentObject==null)return;
                        JSONArray jsonArray=contentObject.optJSONArray("data");
                        if (jsonArray==null)return;
                        lastLoadCount=jsonArray.length();
                        // An empty page marks the end: the footer switches to no-more-data and a
                        // toast says the bottom was reached.
                        if (lastLoadCount>0){
                            page++;//当前所属页数自增
                            for (int i=0;i<jsonArray.length();i++) items.add(NavUtils.parsePostBean(jsonArray.optJSONObject(i),0,true));
                            // Only the newly appended range is signalled, not the whole list.
                            adapter.notifyItemsAppended(lastLoadCount);
                        }
                        else{
                            refreshLayout.finishLoadMoreWithNoMoreData();
                            ToastUtils.shortMessage(PostQuoteActivity.this,getString(R.string.refresh_bottom));
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG,"JSONException: "+e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                refreshLayout.finishLoadMore();
            }
        };
    }

    public final void search(){//进行了搜索
        // An empty keyword shows a toast and sends no request.
        if (TextUtils.isEmpty(keyword))ToastUtils.shortMessage(this,"搜索内容不能为空",false);
        else refreshPosts();
    }

    public final void refreshPosts(){
        page=1;
        searchSeq++;
        // The loading dialog stays up until onFinish dismisses it.
        LoadingManager.show(this,null);
        RequestHelper.CallbackHolder callbackHolder=new RequestHelper.CallbackHolder();
        Map<String,Object> params=new HashMap<>();
        params.put("title", keyword);
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("type", 0);
        RequestHelper.post(this,callbackHolder,params,ServerUrls.searchPostContentUrl,TAG);
        callbackHolder.callback=new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    JSONObject contentObject=jsonObject.optJSONObject("content");
                    // Both a 200 code and a content object are required; any other reply falls
                    // through to the retry view below.
                    if (jsonObject.optInt("code")==200&&contentObject!=null){
                        JSONArray jsonArray=contentObject.optJSONArray("data");
                        // Cleared before the data array is checked, so a reply without data also
                        // empties the list shown.
                        items.clear();
                        if (jsonArray!=null){
                            lastLoadCount=jsonArray.length();
                            // Clears any no-more-data state left by the previous search.
                            refreshLayout.setNoMoreData(false);
                            // Load-more is enabled only when a full page came back: 15 results
                            // enable it, while 9 mean this was the last page and leave it off.
                            refreshLayout.setEnableLoadMore(lastLoadCount>=pageSize);
                            if (lastLoadCount>0){//有新内容
                                recyclerView.setVisibility(View.VISIBLE);
                                noneMode.hindNoneMode();
                                // After the first page, page becomes 2 for the next
                                // loadNextPage().
                                page++;//当前所属页数自增
                                for (int i=0;i<jsonArray.length();i++) {
                                    JSONObject postObject=jsonArray.optJSONObject(i);
                                    items.add(NavUtils.parsePostBean(postObject,0,true));
                                }
                            }
                            else{
                                recyclerView.setVisibility(View.GONE);
                                noneMode.showDataNoneMode();
                            }
                        }
                        adapter.refresh();
                        // Returning here skips the retry view; a missing data array instead falls
                        // through to it after the list was cleared.
                        if (jsonArray!=null)return;
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG,"JSONException: "+e.getMessage());
                }
                // 隐藏列表-显示重试界面
                recyclerView.setVisibility(View.GONE);
                noneMode.showIntentNoneMode();
            }
            @Override
            public void onError(Response error) {
                super.onError(error);
                // Network or request failures also hide the list and offer a retry.
                recyclerView.setVisibility(View.GONE);
                noneMode.showIntentNoneMode();
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    public final void finishWithPostId(String postId){
        Intent intent = new Intent();
        intent.putExtra("postId", postId);
        // The chosen id goes back under the extra "postId" with result code 1.
        setResult(1, intent);
        finish();
    }
}
