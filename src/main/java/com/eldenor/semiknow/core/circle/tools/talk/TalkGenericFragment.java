/*
 * Shows one circle's short posts as a paged list, pulled from the server, and lets the user rate,
 * open, delete or publish posts. sortType picks the mode. At -1 the interaction endpoint is
 * queried by id and rows carry slipId, text and time. Any other value queries the slip endpoint by
 * sortType and communityId, and rows carry like state and counts. Pull-to-refresh rebuilds the
 * list from page 1, and scrolling appends later pages. talkList is handed to the adapter, changed
 * in place, and followed by the matching adapter call. Arguments are read in onCreateView before
 * onViewCreated uses sortType and isJoin to build views and issue the first load.
 */
package com.eldenor.semiknow.core.circle.tools.talk;

import app.http.RequestHelper;
import app.http.BaseCallback;
import app.adapter.CircleTalkAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.ui.BaseFragment;
import com.lzy.okgo.model.Response;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.lxj.xpopup.XPopup;
import com.eldenor.semiknow.bean.CircleTalkBean;
import com.eldenor.semiknow.event.CircleTalkEvent;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.EasySwipeMenuLayout;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;
import com.eldenor.semiknow.view.PopupBottomPaddingView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Acts as the adapter's item-action listener, the refresh and load-more listener, and the click
 * listener for the input row, so every user action on this screen arrives at one of its overrides.
 */
public class TalkGenericFragment extends BaseFragment implements CircleTalkAdapter.OnItemActionListener, OnRefreshListener, OnLoadMoreListener, View.OnClickListener {
    private NoneMode noneModeView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CircleTalkAdapter adapter;
    /**
     * Row model given to the adapter: loadFirstPage clears and refills it, loadNextPage appends,
     * publishTalk inserts at index 0, and deleteTalk removes by position.
     */
    private final List<CircleTalkBean> talkList = new ArrayList<>();

    /**
     * Next page number to request. loadFirstPage resets it to 1, and it is incremented only after
     * a non-empty page arrives. After a first page of 15 rows it is 2, so the next load-more asks
     * for page 2.
     */
    private int page;
    /**
     * A first page returning exactly this many rows keeps load-more enabled; fewer rows disables
     * it.
     */
    private final int pageSize = 15;
    /**
     * Number of rows in the most recent reply; loadNextPage also uses it as the count of rows to
     * notify.
     */
    private int loadedCount;
    private boolean isJoin;

    /**
     * itemPosition and previousLikeState are captured when a detail screen is opened, and
     * likeState holds the state the detail screen returns; the result callback combines all three.
     */
    private int itemPosition = 0, likeState = 0, previousLikeState = 0;
    private ActivityResultLauncher<Intent> activityLauncher;


    private int circleId;
    private int sortType;
    /**
     * Cleared by sendLikeRequest while a like request is pending, and set back when a reply is
     * parsed or the request errors, so at most one like request runs at a time.
     */
    private boolean isActionEnabled = true;

    /**
     * Arguments go into a Bundle so the fragment can read them back in onCreateView, including
     * after the framework recreates it.
     */
    public static TalkGenericFragment newInstance(int circleId, int sortType, boolean isJoin) {
        TalkGenericFragment talkFm = new TalkGenericFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("circleId", circleId);
        bundle.putInt("sortType", sortType);
        bundle.putBoolean("isJoin", isJoin);
        talkFm.setArguments(bundle);
        return talkFm;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_circle_tools_talk_generic, container, false);

        // The defaults apply only to missing keys: circleId falls back to UserSession.circleId,
        // sortType to 0 and isJoin to false. With no arguments at all, the fields keep 0 and
        // false.
        if (getArguments() != null) {
            circleId = getArguments().getInt("circleId", UserSession.circleId);
            sortType = getArguments().getInt("sortType", 0);
            isJoin = getArguments().getBoolean("isJoin", false);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is what lets onCircleTalkEvent receive posted CircleTalkEvents.
        registerEventBus();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: the empty-state view and then the refresh layout, list and adapter must
        // exist before loadFirstPage's callbacks touch them.
        setupNoneMode();
        setupViews();
        loadFirstPage();
    }
    private void setupNoneMode() {
        noneModeView = rootView.findViewById(R.id.noneMode_generic_talk_circle);
        noneModeView.setNoneDataMode(R.drawable.png_none_mode_base, "什么也没有～");
        // Tapping the empty or retry view starts a fresh page-1 load.
        noneModeView.setNoneIntentClick(view -> loadFirstPage());
    }

    private void setupViews() {
        LinearLayout inputItem = rootView.findViewById(R.id.inputItem_generic_talk_circle);
        //  刷新控件
        refreshLayout = rootView.findViewById(R.id.refreshLayout_generic_talk_circle);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setEnableScrollContentWhenLoaded(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(false);
        refreshLayout.setEnableOverScrollBounce(false);
        // With auto load-more on, reaching the bottom calls onLoadMore whenever load-more is
        // enabled; loadFirstPage turns that enablement on or off.
        refreshLayout.setEnableAutoLoadMore(true);

        //  列表控件
        recyclerView = rootView.findViewById(R.id.recyclerView_generic_talk_circle);
        LinearLayoutManager llm = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        adapter = new CircleTalkAdapter(requireContext(), talkList, sortType);
        NoItemAnimator animator = new NoItemAnimator();
        recyclerView.setItemAnimator(animator);

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        // The input row is wired only for members in sortType 0 or 1; otherwise it keeps its
        // layout state and never gets this click listener.
        if (isJoin) {
            if (sortType == 0 || sortType == 1) {
                inputItem.setVisibility(View.VISIBLE);
                inputItem.setOnClickListener(this);
            }
        }
        // A result code of 1 with data carries the detail screen's final like state. It is applied
        // to the remembered row, with the state at launch as the old state. A row at 0 that comes
        // back as 1 gains one like.
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == 1 && result.getData() != null) {
                likeState = result.getData().getIntExtra("likeState", 0);
                updateLikeCounts(likeState, previousLikeState, itemPosition);
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        loadFirstPage();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        loadNextPage();
    }

    /**
     * Reloads from page 1 and, on a non-empty reply, replaces every row.
     */
    private void loadFirstPage() {
        page = 1;
        RequestHelper.CallbackHolder responseCallback = new RequestHelper.CallbackHolder();

        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("pageSize", pageSize);
        // Request body by mode: with sortType -1 and circleId 7 it is {page 1, pageSize 15, id 7}
        // to the interaction URL; with sortType 1 it is {page 1, pageSize 15, sortType 1,
        // communityId 7} to the slip URL.
        if (sortType == -1) {
            params.put("id", circleId);
        } else {
            params.put("sortType", sortType);
            params.put("communityId", circleId);
        }
        String url = (sortType == -1) ? ServerUrls.slipInteractionGetUrl : ServerUrls.slipGetUrl;
        RequestHelper.post(this, responseCallback, params, url, "CXC_TalkGeneric_Fm");

        responseCallback.callback = new BaseCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject response = new JSONObject(body);
                    int code = response.optInt("code"); // 状态码
                    if (code == 200) {
                        JSONObject content = response.optJSONObject("content");
                        if (content != null) {
                            JSONArray data = content.optJSONArray("data");
                            // Only sortType 0 reads content.num and broadcasts it as a
                            // CircleTalkEvent, and only when it is positive.
                            if (sortType == 0) {
                                int num = content.optInt("num");
                                if (num > 0) {
                                    EventBus.getDefault().post(new CircleTalkEvent(num));
                                }
                            }
                            if (data != null) {
                                loadedCount = data.length();
                                // A full page suggests more may exist. A reply of 15 rows keeps
                                // load-more on, while 9 rows turns it off.
                                refreshLayout.setEnableLoadMore(loadedCount == pageSize);
                                if (loadedCount > 0) { // 加载到了数量大于0的数据
                                    page++;

                                    // Old rows are cleared only once a non-empty page has arrived,
                                    // so a failed or malformed reply leaves the previous rows in
                                    // talkList.
                                    talkList.clear();

                                    recyclerView.setVisibility(View.VISIBLE);
                                    noneModeView.hindNoneMode();

                                    // Field mapping differs by mode. The interaction mode reads
                                    // slipId, text and time and sets no like data. The other mode
                                    // reads id, remark, like, likes, dislikes and isSelf.
                                    for (int i = 0; i < data.length(); i++) {
                                        CircleTalkBean talk = new CircleTalkBean();
                                        talk.setHead(data.optJSONObject(i).optString("avatar"));
                                        talk.setName(data.optJSONObject(i).optString("username"));
                                        if (sortType == -1) {
                                            talk.setId(data.optJSONObject(i).optInt("slipId"));
                                            talk.setContent(data.optJSONObject(i).optString("text"));
                                            talk.setTime(data.optJSONObject(i).optString("time"));
                                        } else {
                                            talk.setId(data.optJSONObject(i).optInt("id"));
                                            talk.setContent(data.optJSONObject(i).optString("remark"));
                                            talk.setLikeState(data.optJSONObject(i).optInt("like"));
                                            talk.setLikes(data.optJSONObject(i).optInt("likes"));
                                            talk.setNoLikes(data.optJSONObject(i).optInt("dislikes"));
                                            talk.setSelf(data.optJSONObject(i).optBoolean("isSelf"));
                                        }
                                        talkList.add(talk);
                                    }
                                    // The whole list is refreshed because every row was replaced.
                                    adapter.refresh();//更新列表

                                } else {
                                    // An empty data array shows the no-data view, not the retry
                                    // view.
                                    recyclerView.setVisibility(View.GONE);
                                    noneModeView.showDataNoneMode();
                                }
                                // Any reply with a data array, empty or not, returns here. A
                                // non-200 code, a missing content or data, or a parse error falls
                                // through to the retry view below.
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_TalkGeneric_Fm", "JSONException: " + e.getMessage());
                }
                // 隐藏列表-显示重试界面
                recyclerView.setVisibility(View.GONE);
                noneModeView.showIntentNoneMode();
            }

            @Override
            public void onError(Response error) {
                super.onError(error);
                // On a network error the list is hidden and the retry view shown; existing rows
                // stay in talkList.
                recyclerView.setVisibility(View.GONE);
                noneModeView.showIntentNoneMode();
            }

            @Override
            public void onFinish() {
                // Ends the header animation, whether it came from a pull or from
                // autoRefreshAnimationOnly in onCircleTalkEvent.
                refreshLayout.finishRefresh();
            }
        };
    }

    /**
     * Requests the current page with the same parameters as loadFirstPage and appends its rows. It
     * never resets page or clears talkList.
     */
    private void loadNextPage() {
        RequestHelper.CallbackHolder responseCallback = new RequestHelper.CallbackHolder();

        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("pageSize", pageSize);
        if (sortType == -1) {
            params.put("id", circleId);
        } else {
            params.put("sortType", sortType);
            params.put("communityId", circleId);
        }
        String url = (sortType == -1) ? ServerUrls.slipInteractionGetUrl : ServerUrls.slipGetUrl;
        RequestHelper.post(this, responseCallback, params, url, "CXC_TalkGeneric_Fm");

        responseCallback.callback = new BaseCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject response = new JSONObject(body);
                    int code = response.optInt("code"); // 状态码
                    if (code == 200) {
                        JSONObject content = response.optJSONObject("content");
                        if (content != null) {
                            JSONArray data = content.optJSONArray("data");
                            if (sortType == 0) {
                                int num = content.optInt("num");
                                if (num > 0) {
                                    EventBus.getDefault().post(new CircleTalkEvent(num));
                                }
                            }
                            // This path never changes load-more enablement. A short page, say 5
                            // rows, is appended and load-more stays on. The next scroll requests
                            // again, and only an empty reply marks no more data and shows the
                            // bottom toast.
                            if (data != null) {
                                loadedCount = data.length();
                                if (loadedCount > 0) { // 加载到了数量大于0的数据
                                    page++;
                                    for (int i = 0; i < data.length(); i++) {
                                        CircleTalkBean talk = new CircleTalkBean();
                                        talk.setHead(data.optJSONObject(i).optString("avatar"));
                                        talk.setName(data.optJSONObject(i).optString("username"));
                                        if(sortType == -1){
                                            talk.setId(data.optJSONObject(i).optInt("slipId"));
                                            talk.setContent(data.optJSONObject(i).optString("text"));
                                            talk.setTime(data.optJSONObject(i).optString("time"));
                                        }else{
                                            talk.setId(data.optJSONObject(i).optInt("id"));
                                            talk.setContent(data.optJSONObject(i).optString("remark"));
                                            talk.setLikeState(data.optJSONObject(i).optInt("like"));
                                            talk.setLikes(data.optJSONObject(i).optInt("likes"));
                                            talk.setNoLikes(data.optJSONObject(i).optInt("dislikes"));
                                            talk.setSelf(data.optJSONObject(i).optBoolean("isSelf"));
                                        }
                                        talkList.add(talk);
                                    }
                                    // Notifies only the appended rows, using loadedCount as their
                                    // number.
                                    adapter.notifyItemsAdded(loadedCount);

                                } else {
                                    refreshLayout.finishLoadMoreWithNoMoreData();
                                    ToastUtils.shortMessage(requireContext(), getString(R.string.refresh_bottom));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_TalkGeneric_Fm", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Closes the footer's loading state after each load-more attempt.
                refreshLayout.finishLoadMore();
            }
        };
    }


    /**
     * Switches between the list and the no-data view by whether talkList is empty; delete and
     * publish call it after changing rows.
     */
    private void updateEmptyState() {
        if (talkList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            noneModeView.showDataNoneMode();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noneModeView.hindNoneMode();
        }
    }

    /**
     * Removes a post on the server while a loading dialog blocks input. The row index is the one
     * captured at tap time.
     */
    private void deleteTalk(int slipId, int position) {
        LoadingManager.show(requireContext(), null);

        RequestHelper.CallbackHolder responseCallback = new RequestHelper.CallbackHolder();

        Map<String, Object> params = new HashMap<>();
        params.put("id", slipId);
        RequestHelper.post(this, responseCallback, params, ServerUrls.slipDeleteUrl, "CXC_TalkGeneric_Fm");

        responseCallback.callback = new BaseCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject response = new JSONObject(body); //JSONObject(body)：解析json数据。
                    int code = response.optInt("code"); // 状态码
                    if (code == 200) {
                        // The local row is removed only on code 200 and only when
                        // BaseUtils.isNotifyItem accepts the position; talkList and the adapter
                        // are then updated and the empty state is rechecked.
                        if (BaseUtils.isNotifyItem(talkList, position)) {
                            talkList.remove(position);
                            adapter.removeItemAt(position);
                            updateEmptyState();
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_TalkGeneric_Fm", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // The loading dialog shown at the start is dismissed here.
                LoadingManager.dismiss();
            }
        };
    }


    /**
     * Sends new post text for this circle. A 200 reply's content.data becomes a new row at the
     * top, and any other code shows the server's message.
     */
    private void publishTalk(String input) {
        LoadingManager.show(requireContext(), null);

        RequestHelper.CallbackHolder responseCallback = new RequestHelper.CallbackHolder();

        Map<String, Object> params = new HashMap<>();
        params.put("communityId", circleId);
        // The text arrives untrimmed; onClick checks only that its trimmed form is non-empty.
        params.put("remark", input);
        RequestHelper.post(this, responseCallback, params, ServerUrls.slipAddUrl, "CXC_TalkGeneric_Fm");

        responseCallback.callback = new BaseCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject response = new JSONObject(body); //JSONObject(body)：解析json数据。
                    int code = response.optInt("code"); // 状态码
                    String message = response.optString("message"); // 响应消息
                    if (code == 200) {
                        JSONObject content = response.optJSONObject("content");
                        if (content != null) {
                            JSONObject data = content.optJSONObject("data");
                            if (data != null) {
                                CircleTalkBean talk = new CircleTalkBean();
                                talk.setId(data.optInt("id"));
                                talk.setHead(data.optString("avatar"));
                                talk.setName(data.optString("username"));
                                talk.setContent(data.optString("remark"));
                                talk.setLikeState(data.optInt("like"));
                                talk.setLikes(data.optInt("likes"));
                                talk.setNoLikes(data.optInt("dislikes"));
                                talk.setSelf(data.optBoolean("isSelf"));

                                // Inserting at index 0 shifts every existing row down, so the
                                // whole list is refreshed. updateEmptyState then hides the no-data
                                // view if this is the first row.
                                talkList.add(0, talk);
                                adapter.refresh();//更新列表
                                updateEmptyState();
                            }
                        }
                    } else {
                        ToastUtils.shortMessage(requireContext(), message, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_TalkGeneric_Fm", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * type is the requested new state: 0 clears, 1 likes, 2 dislikes. While a request is pending,
     * further calls return without sending. Counts change locally only after a 200 reply.
     */
    private void sendLikeRequest(final int slipId, final int type, final int currentLikeState, final int position) {
        if (!isActionEnabled) {
            return;
        }
        isActionEnabled = false; // 开始点赞或点踩后禁用按钮
        RequestHelper.CallbackHolder responseCallback = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("id", slipId);
        params.put("type", type); // 点赞类型
        RequestHelper.post(this, responseCallback, params, ServerUrls.slipLikeUrl, "CXC_TalkGeneric_Fm");

        responseCallback.callback = new BaseCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject response = new JSONObject(body); //JSONObject(body)：解析json数据。
                    int code = response.optInt("code"); // 状态码
                    String message = response.optString("message"); // 响应消息
                    if (code == 200) {
                        // The requested type becomes the row's state, and counts shift from
                        // currentLikeState to it.
                        updateLikeCounts(type, currentLikeState, position);
                    } else {
                        ToastUtils.shortMessage(requireContext(), message, false);
                    }
                    // Re-enabled for any parsed reply, including non-200 codes.
                    isActionEnabled = true; // 操作完成后启用按钮
                } catch (JSONException e) {
                    LogUtils.e("CXC_TalkGeneric_Fm", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onError(Response error) {
                super.onError(error);
                // A network error also re-enables rating, so a failed request doesn't lock the
                // buttons.
                isActionEnabled = true; // 操作完成后启用按钮
            }

            @Override
            public void onFinish() {
            }
        };
    }

    // 根据旧状态和新状态调整点赞数与点踩数
    private void updateLikeCounts(int type, int oldLikeState, int position) {
        // Transitions: 0→1 adds a like; 0→2 adds a dislike; 1→0 removes a like; 1→2 moves one from
        // likes to dislikes; 2→0 removes a dislike; 2→1 moves one from dislikes to likes. With 10
        // likes and 3 dislikes, going 1→2 gives 9 and 4. Any other pair changes only the stored
        // state.
        if (BaseUtils.isNotifyItem(talkList, position)) {
            talkList.get(position).setLikeState(type);
            switch (oldLikeState) {
                case 0:
                    switch (type) {
                        case 1:
                            talkList.get(position).setLikes(talkList.get(position).getLikes() + 1);
                            break;
                        case 2:
                            talkList.get(position).setNoLikes(talkList.get(position).getNoLikes() + 1);
                            break;
                    }
                    break;
                case 1:
                    switch (type) {
                        case 0:
                            talkList.get(position).setLikes(talkList.get(position).getLikes() - 1);
                            break;
                        case 2:
                            talkList.get(position).setLikes(talkList.get(position).getLikes() - 1);
                            talkList.get(position).setNoLikes(talkList.get(position).getNoLikes() + 1);
                            break;
                    }
                    break;
                case 2:
                    switch (type) {
                        case 0:
                            talkList.get(position).setNoLikes(talkList.get(position).getNoLikes() - 1);
                            break;
                        case 1:
                            talkList.get(position).setLikes(talkList.get(position).getLikes() + 1);
                            talkList.get(position).setNoLikes(talkList.get(position).getNoLikes() - 1);
                            break;
                    }
                    break;
            }
            // Only the changed row is redrawn.
            adapter.refreshItem(position);
        }
    }

    @Override
    public void onItemAction(View view, int position, int slipId, int currentLikeState, EasySwipeMenuLayout sml) {
        int id = view.getId();
        // The tap is dropped only when a like request is pending and the swipe layout's cached
        // state is not 0.
        if (isActionEnabled || sml.getStateCache() == 0) {
            if (id == R.id.likes_item_talk_circle || id == R.id.likesNum_item_talk_circle) { // 点赞
                // A like tap from 0 or 2 requests 1, and from 1 requests 0. A dislike tap from 0
                // or 1 requests 2, and from 2 requests 0. Any other state sends nothing.
                switch (currentLikeState) {
                    case 0:
                    case 2:
                        sendLikeRequest(slipId, 1, currentLikeState, position); // type = 1 表示点赞
                        break;
                    case 1:
                        sendLikeRequest(slipId, 0, currentLikeState, position); // type = 0 表示取消点赞
                        break;
                }
            } else if (id == R.id.noLikes_item_talk_circle || id == R.id.noLikesNum_item_talk_circle) { // 点踩
                switch (currentLikeState) {
                    case 0:
                    case 1:
                        sendLikeRequest(slipId, 2, currentLikeState, position); // type = 2 表示点踩
                        break;
                    case 2:
                        sendLikeRequest(slipId, 0, currentLikeState, position); // type = 0 表示取消点踩
                        break;
                }
            } else if (id == R.id.head_item_talk_circle || id == R.id.name_item_talk_circle
                    || id == R.id.viewItem_item_talk_circle || id == R.id.content_item_talk_circle) { // 查看
                // Saved before launching so the activity-result callback knows which row to update
                // and which state to count from.
                itemPosition = position;
                previousLikeState = currentLikeState;

                Intent intent = new Intent(requireContext(), CircleTalkInfoActivity.class);
                intent.putExtra("talkId", slipId);
                activityLauncher.launch(intent);
            } else if (id == R.id.delete_item_talk_circle) { // 删除
                deleteTalk(slipId, position);
            }
        }
    }

    /**
     * Only the sortType 0 list reacts, and only to events of type -1. The animation-only call
     * shows the header without calling onRefresh, so the page-1 load is started directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCircleTalkEvent(CircleTalkEvent event) {
        if (sortType == 0) {
            if (event.getType() == -1) {
                refreshLayout.autoRefreshAnimationOnly();
                loadFirstPage();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.inputItem_generic_talk_circle) {
            new XPopup.Builder(requireContext())
                    .autoFocusEditText(true)
                    .autoOpenSoftInput(true)
                    .asCustom(new PopupBottomPaddingView(requireContext()) {
                        @Override
                        public int getImplLayoutId() {
                            return R.layout.pop_comment_circle_talk_dialog;
                        }

                        @Override
                        public void onCreate() {
                            super.onCreate();

                            FixedLineHeightEditText input = findViewById(R.id.input_dialog_comment_circle_talk_pop);
                            AppCompatImageView send = findViewById(R.id.send_dialog_comment_circle_talk_pop);
                            send.setOnClickListener(v -> {
                                Editable inputEditable = input.getText();
                                // The trimmed text decides validity: "   " shows the empty-content
                                // toast and sends nothing, while " hi " sends " hi " as typed.
                                if (inputEditable != null && !TextUtils.isEmpty(inputEditable.toString().trim())) {
                                    publishTalk(inputEditable.toString());
                                } else {
                                    ToastUtils.shortMessage(requireContext(), "内容不能为空", false);
                                }
                                // The popup closes after each send tap, whether or not anything
                                // was published.
                                dismiss();
                            });
                        }
                    })
                    .show();
        }
    }

}
