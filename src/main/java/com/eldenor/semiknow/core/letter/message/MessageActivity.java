/*
 * Shows a paged list of notification messages for one message category, lets the user switch the
 * category from a popup, mark all of them read or open one of them. The page is set up from
 * onCreate through initViews, which posts message 0; handleMessage then picks the starting
 * category from the "messageParam" extra and calls loadFirstPage. loadFirstPage and loadNextPage
 * share the fields page, dataCount and messages with the adapter, which is built over the same
 * messages list. Clicking an item first marks it read on the server, and only after a successful
 * reply does it open a profile, a post or MessageInfoActivity.
 */
package com.eldenor.semiknow.core.letter.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.MessageBean;
import com.eldenor.semiknow.event.ChatEvent;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.lxj.xpopup.impl.PartShadowPopupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.MessageAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import com.lzy.okgo.model.Response;
import com.lxj.xpopup.XPopup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

/**
 * The activity is its own click listener, item listener and load-more listener, so every user
 * action comes back through onClick, onItemClick or onLoadMore.
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener, MessageAdapter.OnItemClickListener, OnLoadMoreListener {
    private static final String TAG = "DEV_ Message";

    /**
     * Placeholder that stands in for the list when it is empty or loading has failed; its retry
     * click calls loadFirstPage again.
     */
    public NoneMode noneModeView;

    public AppCompatTextView titleView;
    public View indicatorView;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public MessageAdapter adapter;
    public View dividerView;

    /**
     * page is the number of the next page to request: it is reset to 1 by loadFirstPage and goes
     * up by one after each non-empty reply. dataCount holds the size of the last reply.
     */
    public int page, dataCount;
    public final int pageSize = 15;
    /**
     * Adapter and activity share this list, so any change made here must be followed by an adapter
     * refresh call.
     */
    public final List<MessageBean> messages = new ArrayList<>();

    /**
     * Read from the intent in onCreate, defaulting to 1; it picks the category shown first and
     * whether the category spinner is offered.
     */
    public int messageParam;
    /**
     * The category sent to the server as "type": 1 to 5 come from the spinner choices, and 6 is
     * set only for the system message list.
     */
    public int listType; //消息列表类型（单项）

    public void edgeToEdge() {
        Space space = findViewById( R.id.space_message );
        applyInsetsWithAssist( R.id.edgeToEdge_message, space, false );
    }

    private void initNoneMode() {
        noneModeView = findViewById( R.id.noneMode_message );
        noneModeView.setNoneDataMode( R.drawable.png_none_mode_system, "暂无消息" );
        noneModeView.setNoneIntentClick( v -> loadFirstPage() );
    }

    private void initViews() {

        AppCompatImageView backView = findViewById(R.id.back_message);
        AppCompatImageView clearView = findViewById(R.id.clear_message);
        titleView = findViewById(R.id.title_message);
        indicatorView = findViewById(R.id.indicator_message);
        refreshLayout = findViewById(R.id.refreshLayout_message);
        recyclerView = findViewById(R.id.recyclerView_message);
        dividerView = findViewById(R.id.divider_message);

        // Pull-to-refresh is turned off; only loading more at the bottom is used, and it starts by
        // itself when the list is scrolled to its end.
        refreshLayout.setEnableRefresh( false );
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag( false );
        refreshLayout.setEnableScrollContentWhenLoaded( false );
        refreshLayout.setEnableFooterFollowWhenNoMoreData( false );
        refreshLayout.setEnableOverScrollBounce( false );
        refreshLayout.setEnableAutoLoadMore( true );

        recyclerView.setLayoutManager(new LinearLayoutManager(
                MessageActivity.this, RecyclerView.VERTICAL, false));
        adapter = new MessageAdapter(MessageActivity.this, messages);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        backView.setOnClickListener(this);
        clearView.setOnClickListener(this);

        // The first load runs through handleMessage, after every view above has been found and
        // wired up.
        handler.sendEmptyMessage(0);
    }

    /**
     * 加载第一页消息
     */
    private void loadFirstPage() {

        // A new first page always restarts paging from 1, whether it comes from the initial load,
        // the retry button or a category change.
        page = 1;

        LoadingManager.show(this, null);

        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();

        Map<String, Object> params = new HashMap<>();
        params.put("type", listType);
        params.put("page", page);
        params.put("pageSize", pageSize);

        // The holder is how RequestHelper reaches the callback that is assigned to it below.
        RequestHelper.post( this, holder, params,
                ServerUrls.queryNewMessageListUrl , TAG);

        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optInt("code") == 200) {
                        JSONObject contentObj = obj.optJSONObject("content");
                        if (contentObj != null) {
                            JSONArray dataArr = contentObj.optJSONArray("data");
                            if (dataArr != null) {
                                dataCount = dataArr.length();
                                // Load more stays on only when a full page came back: 15 items
                                // means there may be another page, while 9 items means this was
                                // the last one.
                                refreshLayout.setEnableLoadMore(dataCount == pageSize);
                                refreshLayout.setNoMoreData(false);
                                if (dataCount > 0) {
                                    // After a non-empty first page, page becomes 2, which is the
                                    // page loadNextPage will ask for.
                                    page++;
                                    // The old items are only cleared once new data has arrived, so
                                    // an empty or failed reply does not wipe a list that is
                                    // already shown.
                                    messages.clear();
                                    updateEmptyView(true);
                                    for (int i = 0; i < dataArr.length(); i++) {
                                        MessageBean message = new MessageBean();
                                        message.setHead( dataArr.optJSONObject(i).optString("avatar") );
                                        message.setName( dataArr.optJSONObject(i).optString("username") );
                                        message.setContent( dataArr.optJSONObject(i).optString("content") );
                                        message.setTime( dataArr.optJSONObject(i).optString("time") );
                                        message.setSkipType( dataArr.optJSONObject(i).optInt("skipType") );
                                        message.setMessageType( dataArr.optJSONObject(i).optInt("messageType") );
                                        message.setMessageId( dataArr.optJSONObject(i).optString("id") );
                                        message.setRead( dataArr.optJSONObject(i).optInt("read") );
                                        message.setSkipId( dataArr.optJSONObject(i).optString("skipId") );
                                        message.setUserId( dataArr.optJSONObject(i).optString("userId") );
                                        messages.add(message);
                                    }
                                    adapter.refresh();
                                } else {
                                    updateEmptyView(false);
                                }
                                // Only a reply that has a data array gets this far; a non-200
                                // code, a missing content or data field, or a JSON error falls
                                // through to the retry view below.
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
                // 隐藏列表-显示重试界面
                recyclerView.setVisibility(View.GONE);
                // Shows the retry form of the placeholder rather than the no-data form.
                noneModeView.showIntentNoneMode();
            }

            @Override
            public void onError(Response error) {
                super.onError(error);
                recyclerView.setVisibility(View.GONE);
                noneModeView.showIntentNoneMode();
            }

            @Override
            public void onFinish() {
                // Runs after both success and error, so the loading dialog opened at the top of
                // this method is always closed.
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * 全部已读
     */
    public final void markAllRead() {
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();

        Map<String, Object> params = new HashMap<>();
        // Only the current category is sent, so the server marks all messages of that category
        // read, including ones not yet paged in.
        params.put("type", listType);

        RequestHelper.post( this, holder, params,
                ServerUrls.updateMessageListUrl , TAG);

        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optInt("code") == 200) {
                        // The local items are only updated after a 200 reply; on any other reply
                        // the list keeps its read flags as they were.
                        if (!messages.isEmpty()) {
                            for (int i = 0; i < messages.size(); i++) {
                                messages.get(i).setRead(1);
                            }
                            adapter.refresh();
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * Marks one message read on the server and, if that works and the position is accepted by
     * BaseUtils.isNotifyItem, updates that row and opens the target chosen by clickType. clickType
     * -1 is passed from a click on the avatar; the other values come from the adapter for a click
     * on the item body, and values other than -1, 1, 3 and 5 only mark the item read.
     */
    public final void handleItemClick(String messageId, String userId, String skipId,
                                 final int position, int clickType) {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();

        Map<String, Object> params = new HashMap<>();
        // Uses the same endpoint as markAllRead, but sends a message id in place of a category.
        params.put("messageId", messageId);

        RequestHelper.post( this, holder, params,
                ServerUrls.updateMessageListUrl , TAG);

        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optInt("code") == 200) {
                        if(BaseUtils.isNotifyItem( messages, position )) {
                            messages.get(position).setRead(1);
                            adapter.refreshItem(position);
                            switch (clickType) {
                                case -1: {
                                    /*前往某个用户的个人主页*/
                                    NavUtils.openHomePage(MessageActivity.this, null, userId);
                                }
                                break;
                                case 1: {
                                    /*前往某个帖子详情*/
                                    NavUtils.openPostInfo(MessageActivity.this, null, skipId, 0, null, false);
                                }
                                break;
                                case 3: {
                                    /*前往帖子详情，模式 2*/
                                    NavUtils.openPostInfo(MessageActivity.this, null, skipId, 2, null, false);
                                }
                                break;
                                case 5: {
                                    /*前往消息详情*/
                                    Intent messageInfo = new Intent(MessageActivity.this, MessageInfoActivity.class);
                                    // MessageInfoActivity reads these three extras under the same
                                    // keys.
                                    messageInfo.putExtra("image", messages.get(position).getHead());
                                    messageInfo.putExtra("title", messages.get(position).getName());
                                    messageInfo.putExtra("content", messages.get(position).getContent());
                                    startActivity(messageInfo);
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }

            // No loading dialog is shown for an item click, so there is nothing to close here.
            @Override
            public void onFinish() {

            }
        };
    }

    public final void showTypeSpinner() {
        // Keeps the category from before the popup opened, so onDismiss can tell whether the user
        // picked a different one.
        final int defaultType = listType;
        new XPopup.Builder( this )
                .atView(dividerView).asCustom(new PartShadowPopupView( this ) {
                    @Override
                    public int getImplLayoutId() {
                        return R.layout.pop_message_spinner;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();
                        // The indicator icon shows the open state while the popup is visible and
                        // is set back in onDismiss.
                        indicatorView.setBackgroundResource(R.drawable.png_message_icon_open);

                        AppCompatTextView likeOrCollectOnlyView = findViewById(R.id.likeOrCollect_spinner_message_pop);
                        AppCompatTextView commentOnlyView = findViewById(R.id.comment_spinner_message_pop);
                        AppCompatTextView remindOnlyView = findViewById(R.id.remind_spinner_message_pop);
                        AppCompatTextView followOnlyView = findViewById(R.id.follow_spinner_message_pop);
                        AppCompatTextView allView = findViewById(R.id.all_spinner_message_pop);

                        likeOrCollectOnlyView.setOnClickListener(v -> {
                            // Each choice only sets listType and the title and then dismisses the
                            // popup; the reload itself happens in onDismiss.
                            listType = 1;
                            dismiss();
                            titleView.setText("赞/收藏");
                        });

                        commentOnlyView.setOnClickListener(v -> {
                            listType = 2;
                            dismiss();
                            titleView.setText("评论");
                        });

                        remindOnlyView.setOnClickListener(v -> {
                            listType = 3;
                            dismiss();
                            titleView.setText("提到（@）");
                        });

                        followOnlyView.setOnClickListener(v -> {
                            listType = 4;
                            dismiss();
                            titleView.setText("关注");
                        });

                        allView.setOnClickListener(v -> {
                            listType = 5;
                            dismiss();
                            titleView.setText("全部消息");
                        });
                    }

                    @Override
                    public void onDismiss() {
                        super.onDismiss();
                        indicatorView.setBackgroundResource(R.drawable.png_message_icon_close);
                        // A reload happens only when the category actually changed, so tapping the
                        // current choice or closing the popup without a choice does not send a
                        // request.
                        if (defaultType != listType) {
                            loadFirstPage();
                        }
                    }
                }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        edgeToEdge();
        // Read before initViews, because the message posted there leads to handleMessage, which
        // switches on this value.
        messageParam = getIntent().getIntExtra("messageParam", 1);
        initNoneMode();
        initViews();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        /*上拉加载*/
        loadNextPage();
    }

    /**
     * Appends the page named by page to the list and leaves the current items untouched. It
     * depends on loadFirstPage having set page and listType first.
     */
    private void loadNextPage() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();

        Map<String, Object> params = new HashMap<>();
        params.put("type", listType);
        params.put("page", page);
        params.put("pageSize", pageSize);

        RequestHelper.post( this, holder, params,
                ServerUrls.queryNewMessageListUrl , TAG);

        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optInt("code") == 200) {
                        JSONObject contentObj = obj.optJSONObject("content");
                        if (contentObj != null) {
                            JSONArray dataArr = contentObj.optJSONArray("data");
                            if (dataArr != null) {
                                dataCount = dataArr.length();
                                if (dataCount > 0) {
                                    page++;
                                    for (int i = 0; i < dataArr.length(); i++) {
                                        MessageBean message = new MessageBean();
                                        message.setHead( dataArr.optJSONObject(i).optString("avatar") );
                                        message.setName( dataArr.optJSONObject(i).optString("username") );
                                        message.setContent( dataArr.optJSONObject(i).optString("content") );
                                        message.setTime( dataArr.optJSONObject(i).optString("time") );
                                        message.setSkipType( dataArr.optJSONObject(i).optInt("skipType") );
                                        message.setMessageType( dataArr.optJSONObject(i).optInt("messageType") );
                                        message.setMessageId( dataArr.optJSONObject(i).optString("id") );
                                        message.setRead( dataArr.optJSONObject(i).optInt("read") );
                                        message.setSkipId( dataArr.optJSONObject(i).optString("skipId") );
                                        message.setUserId( dataArr.optJSONObject(i).optString("userId") );
                                        messages.add(message);
                                    }
                                    // The adapter is told how many rows were added at the end,
                                    // which is the same count that was just appended to messages.
                                    adapter.appendItems(dataCount);
                                } else {
                                    // An empty page ends paging: the footer shows its no-more-data
                                    // state and a toast tells the user the bottom was reached.
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    ToastUtils.shortMessage(MessageActivity.this, getString(R.string.refresh_bottom));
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
                // Always ends the footer's loading state, including after an error or a non-200
                // reply, so the load-more gesture can be used again.
                refreshLayout.finishLoadMore();
            }
        };
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back_message) {
            finish();
        }

        else if (viewId == R.id.clear_message) {
            markAllRead();
        }

        else if (viewId == R.id.title_message ||
                viewId == R.id.indicator_message) {
            showTypeSpinner();
        }
    }

    @Override
    public void onItemClick(View view, int position, String messageId, String skipId,
                            String userId, int clickType) {
        int viewId = view.getId();
        // A click on the avatar always goes to the user's home page (clickType -1), whatever
        // clickType the adapter passed; a click on the item body keeps the adapter's value.
        if(viewId == R.id.head_item_message) {
            handleItemClick(messageId, userId, skipId,
                    position, -1);
        }

        else if(viewId == R.id.contentItem_item_message) {
            handleItemClick(messageId, userId, skipId,
                    position, clickType);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 is posted once, by initViews, and starts the first load.
        if(msg.what == 0) {
            // messageParam 1 gives a fixed system list (listType 6) with no spinner, and 2 gives
            // all messages (listType 5) with the spinner enabled. Any other value loads nothing
            // and leaves the title as it is.
            switch (messageParam) {
                /*系统消息*/
                case 1: {
                    listType = 6;
                    titleView.setText("系统消息");
                    indicatorView.setVisibility(View.INVISIBLE);
                    loadFirstPage();
                }
                break;

                /*全部消息*/
                case 2: {
                    listType = 5;
                    titleView.setText("全部消息");
                    indicatorView.setVisibility(View.VISIBLE);
                    loadFirstPage();
                    titleView.setOnClickListener(this);
                    indicatorView.setOnClickListener(this);
                }
                break;
                default:
                    break;
            }
        }
        // Returns false in every case, including after message 0 has been handled.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posts a ChatEvent on the default EventBus every time this screen is destroyed.
        EventBus.getDefault().post(new ChatEvent( 1,
                "" ));
    }

    /**
     * Switches between the list and the no-data placeholder. With data it also jumps back to the
     * first row, so a newly loaded first page, for example after a category change, is shown from
     * the top.
     */
    public final void updateEmptyView(boolean hasData) {
        if (hasData) {
            recyclerView.setVisibility(View.VISIBLE);
            noneModeView.hindNoneMode();
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (manager != null) {
                manager.scrollToPosition(0);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            noneModeView.showDataNoneMode();
        }
    }
}
