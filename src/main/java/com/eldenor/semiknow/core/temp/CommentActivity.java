/*
 * Shows the comment thread for one post in a list. onCreate sets up the top bar and the
 * RecyclerView, then posts a request for up to 100 top-level comments, parses the response with
 * Gson and appends them to the list the adapter shares. When the adapter reports a "more" tap on a
 * top-level comment, another request fetches the next page of five replies for it, builds reply
 * beans by hand from the JSON, appends them to that comment's own reply list and stores the next
 * page number on the comment itself. Both callbacks call refresh on the adapter, so it has to
 * exist before any response is handled.
 */
package com.eldenor.semiknow.core.temp;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.CommentBean;
import com.eldenor.semiknow.bean.CommentDetailBean;
import com.eldenor.semiknow.bean.CommentParentBean;
import com.eldenor.semiknow.bean.ReplyUserBean;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.CommentAdapter;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the adapter's "more" taps through OnMoreDataClickListener, which routes them to
 * loadReplies.
 */
public class CommentActivity extends BaseActivity implements CommentAdapter.OnMoreDataClickListener{

    /**
     * Last parsed top-level response; it is used only to copy its inner data list into items.
     */
    private CommentBean comment;
    /**
     * Backing list handed to the adapter at construction. Callbacks append to it and then call
     * refresh, and it is never replaced, so the adapter's reference stays valid.
     */
    private final List<CommentParentBean> items = new ArrayList<>();
    private CommentAdapter adapter;

    /**
     * Requests page 1 with a pageSize of 100 for a fixed post id, so only that one page of
     * top-level comments is ever loaded here.
     */
    private void loadComments() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("postContentId", 49064);
        params.put("page", 1);
        params.put("pageSize", 100);
        // The callback is attached afterwards to the same holder object that is passed to post.
        RequestHelper.post(this, holder, params, ServerUrls.queryCommentsUrl, "CXC_Comment");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String bodyStr) {
                try {
                    JSONObject res = new JSONObject(bodyStr);
                    // Any code other than 200 is dropped silently, including a missing code,
                    // because optInt returns 0 for it.
                    final int code = res.optInt("code");
                    if (code == 200) {
                        JSONObject content = res.optJSONObject("content");
                        // content and content.data are checked with org.json first, so Gson only
                        // parses a body that carries the list. A body without them leaves items
                        // unchanged.
                        if (content == null || content.optJSONArray("data") == null){
                            return;
                        }
                        Gson gson = new Gson();
                        comment = gson.fromJson(bodyStr, CommentBean.class);

                        // Appends rather than replaces, so a second call to loadComments would
                        // list every comment twice.
                        items.addAll(comment.getData().getData());

                        adapter.refresh();

                    }

                } catch (JSONException e) {
                    // Only a body that is not a JSON object reaches this block. Gson's
                    // JsonSyntaxException is unchecked and is not caught here.
                    LogUtils.e("CXC_Comment", "JSONException: " + e.getMessage());
                }

            }
            @Override
            public void onFinish() {

            }

        };

    }

    /**
     * Wires the list once. Later addAll calls on items become visible only after
     * adapter.refresh().
     */
    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView_comment);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new NoItemAnimator());

        adapter = new CommentAdapter(items);
        recyclerView.setAdapter(adapter);

        // Registers this activity so taps on a comment's "more" control arrive in onMoreData.
        adapter.setOnMoreDataClickListener(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_comment);

        edgeToEdge();

        initRecyclerView();
        loadComments();

    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_comment);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_comment, topBar, false);
    }

    @Override
    public void onMoreData(View view, CommentParentBean parentBean) {
        loadReplies(parentBean);
    }

    /**
     * Paging state lives on each parent comment. A page of 0 means its replies have never been
     * fetched.
     */
    private void loadReplies(CommentParentBean parent) {
        int page = parent.getPage();

        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("id", parent.getId());
        // A parent whose page is still 0 is requested as page 1.
        params.put("page", page == 0 ? 1 : page);
        params.put("pageSize", 5);
        RequestHelper.post(this, holder, params, ServerUrls.querySecondCommentsUrl, "CXC_Comment");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String bodyStr) {
                try {
                    JSONObject res = new JSONObject(bodyStr);
                    final int code = res.optInt("code");
                    if (code == 200) {
                        JSONObject content = res.optJSONObject("content");
                        if (content == null){
                            return;
                        }
                        JSONArray data = content.optJSONArray("data");

                        if (data == null) {
                            return;
                        }
                        // An empty page means there are no more replies. The last loaded reply, at
                        // index replyTotal - 1, is flagged finished and the list is redrawn. This
                        // relies on replyList already holding at least replyTotal entries.
                        if (data.length() <= 0){
                            // Finish
                            CommentDetailBean lastReply = parent.getReplyList().get(parent.getReplyTotal() - 1);
                            lastReply.setFinish(true);
                            adapter.refresh();
                            return;
                        }
                        List<CommentDetailBean> replyList = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            CommentDetailBean replyListBean = new CommentDetailBean();
                            // Every reply in a page shorter than the requested 5 is flagged
                            // finished. For example, 3 replies gives finish=true on all three,
                            // while a full page of 5 leaves all of them false.
                            boolean finish = data.length() < 5;
                            replyListBean.setFinish(finish);
                            replyListBean.setId(data.optJSONObject(i).optString("id"));
                            replyListBean.setFromUserId(data.optJSONObject(i).optString("fromUserId"));
                            replyListBean.setUsername(data.optJSONObject(i).optString("username"));
                            replyListBean.setToUserName(data.optJSONObject(i).optString("toUserName"));
                            replyListBean.setPosition(data.optJSONObject(i).optString("position"));
                            replyListBean.setLike(data.optJSONObject(i).optBoolean("isLike"));
                            replyListBean.setLikes(data.optJSONObject(i).optInt("likes"));
                            replyListBean.setPhoto(data.optJSONObject(i).optString("photo"));
                            replyListBean.setContent(data.optJSONObject(i).optString("content"));
                            replyListBean.setTime(data.optJSONObject(i).optString("time"));
                            // atUserList is set only when the array is present and non-empty;
                            // otherwise the bean keeps its default.
                            JSONArray atUserList = data.optJSONObject(i).optJSONArray("atUserList");
                            if (atUserList != null && atUserList.length() > 0) {
                                List<ReplyUserBean> listBeans = new ArrayList<>();
                                for (int j = 0; j < atUserList.length(); j++) {
                                    ReplyUserBean atUserListBean = new ReplyUserBean();
                                    atUserListBean.setId(atUserList.optJSONObject(j).optString("id"));
                                    atUserListBean.setName(atUserList.optJSONObject(j).optString("name"));
                                    listBeans.add(atUserListBean);
                                }
                                replyListBean.setAtUserList(listBeans);
                            }
                            replyList.add(replyListBean);

                        }

                        // A page of 0 was requested as page 1, so continue from page 2
                        int nextPage = page == 0 ? page + 2 : page + 1;
                        // Worked sequence: the first tap sends page 1 and stores 2, the next tap
                        // sends 2 and stores 3, and so on.
                        parent.setPage(nextPage);

                        // Replies go into the parent's own reply list, not into items, and the
                        // adapter shows them after refresh.
                        parent.getReplyList().addAll(replyList);
                        adapter.refresh();

                        // The first successful load also expands the parent, and a second refresh
                        // is needed to show that change.
                        if (!parent.isExpanded()){
                            parent.setExpanded(true);
                            adapter.refresh();
                        }

                    }

                } catch (JSONException e) {
                    // On malformed JSON the parent's page and reply list stay as they were.
                    LogUtils.e("CXC_Comment", "JSONException: " + e.getMessage());
                }

            }
            // Both callbacks leave onFinish empty, so nothing runs after a request completes,
            // whether it succeeds or fails.
            @Override
            public void onFinish() {

            }

        };

    }

}
