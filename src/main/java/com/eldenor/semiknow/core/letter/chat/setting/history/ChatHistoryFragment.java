/*
 * Shows one page of a chat's stored messages, chosen by msgType (0 all, 1 and 2 limited to fixed
 * type codes), and loads it from the local database 15 rows at a time on worker threads. Worker
 * threads report to handleMessage through sendHandlerMessage. what 0 follows the first load: it
 * builds the adapter over messages and scrolls to the last row. what 1 follows a pull-to-refresh
 * that put another page in front of the loaded rows. Each delivered page raises pageIndex. Taps on
 * picture views either open the image browser over every image message of the chat or ask the host
 * activity to play a video.
 */
package com.eldenor.semiknow.core.letter.chat.setting.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.ChatMessageAdapter;
import app.endpoints.UserSession;
import app.ui.BaseFragment;

import com.google.gson.Gson;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.image.ImageBrowseActivity;
import com.eldenor.semiknow.core.letter.chat.ChatActivity;
import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.bean.UserMsgBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.socket.SocketBean;
import com.eldenor.semiknow.utils.ClickUtils;
import com.eldenor.semiknow.utils.JsonUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.NoItemAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.core.content.ContextCompat;

/**
 * Fragment_ChatHistory.
 */
public class ChatHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ChatMessageAdapter.OnItemClickListener, ChatMessageAdapter.OnUsersFoundListener {
    /**
     * Peer user id or group id, depending on chatType; it is passed to every query.
     */
    public String chatId;
    public String avatarOther;
    public String chatName;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public ChatMessageAdapter adapter;
    /**
     * Constants for the two chatType values; every query branch compares against them.
     */
    public final int userChatType = 0, groupChatType = 1;
    /**
     * Set by loadHistory for pages 1 and 2 and left null for page 0; onRefresh reuses it for pages
     * 1 and 2.
     */
    public List msgTypes;
    /**
     * Shared with the adapter. loadHistory fills it on its worker thread before the adapter
     * exists; after that, rows are added only on the main thread.
     */
    public final List<UserMsgBean> messages = new ArrayList<>();
    public final Map<String, UserGroupBean> userGroupMap = new HashMap<>();
    /**
     * pageIndex starts at 1 and grows by one for each page that handleMessage receives.
     */
    public int pageIndex = 1, msgType = 0, chatType = userChatType;
    public final int pageSize = 15;
    public final Gson gson = new Gson();
    /**
     * Stays null when the host does not implement VideoPlayListener; video taps are then ignored.
     */
    public VideoPlayListener listener;

    /**
     * The values are passed as arguments, not fields, so they are restored when the fragment is
     * re-created.
     */
    public static ChatHistoryFragment newInstance(String chatId, String avatar, String name, int msgType, int chatType) {
        ChatHistoryFragment fragment = new ChatHistoryFragment();
        Bundle args = new Bundle();
        args.putString("chatId", chatId);
        args.putString("avatar_other", avatar);
        args.putString("chatName", name);
        args.putInt("msgType", msgType);
        args.putInt("chatType", chatType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface throws ClassCastException here; it is
            // logged and listener stays null.
            listener = (ChatHistoryFragment.VideoPlayListener) context;
        } catch (Exception e) {
            LogUtils.e("Dev_ChatHistory_Fm", "Exception: " + e.getMessage());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat_history, container, false);
        if (getArguments() != null) {
            chatId = getArguments().getString("chatId");
            // The default of 1 applies only when the key is missing; newInstance always sets it.
            msgType = getArguments().getInt("msgType", 1);
            chatType = getArguments().getInt("chatType", 0);
            avatarOther = getArguments().getString("avatar_other");
            chatName = getArguments().getString("chatName");
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initRecycler must run first, because what 0 in handleMessage sets its adapter on
        // recyclerView.
        initRecycler();
        loadHistory();
    }

    private void initRecycler() {
        refreshLayout = rootView.findViewById(R.id.refresh_history_chat);
        recyclerView = rootView.findViewById(R.id.recycler_history_chat);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new NoItemAnimator());
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(requireContext(), android.R.color.holo_blue_dark));
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            // The adapter is created here, after the first page is in messages, and not in
            // initRecycler. The scroll shows the last row; with a full page of 15 rows, that is
            // position 14.
            case 0:
                pageIndex++;
                if (chatType == userChatType) {
                    adapter = new ChatMessageAdapter(requireContext(), messages, UserSession.userAvatar, avatarOther, chatName, UserSession.userId, true);
                } else if (chatType == groupChatType) {
                    adapter = new ChatMessageAdapter(requireContext(), messages, UserSession.userAvatar, userGroupMap, UserSession.userId, true);
                }
                recyclerView.setAdapter(adapter);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                }
                adapter.setOnItemClickListener(this);
                adapter.setOnUserNoneListener(this);
                break;
            // arg1 is the number of rows put in front. Scrolling to that index with offset 0 keeps
            // in view the row that was first before the refresh. For example, after 15 new rows,
            // the old first row is at position 15.
            case 1:
                pageIndex++;
                refreshLayout.setRefreshing(false);
                adapter.refreshAll();
                recyclerView.scrollToPosition(msg.arg1);
                LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layout != null) {
                    layout.scrollToPositionWithOffset(msg.arg1, 0);
                }
                break;
        }
        return false;
    }

    private void loadHistory() {
        new Thread(() -> {
            // Member info is loaded whatever the chatType is; only the group adapter reads it.
            final List<UserGroupBean> userGroupBeans = AppDatabase.getInstance().msgDao().getUserGroup();
            if (userGroupBeans != null && !userGroupBeans.isEmpty()) {
                for (UserGroupBean item : userGroupBeans) {
                    userGroupMap.put(item.getUserId(), item);
                }
            }
            // Pages 1 and 2 use the filtered history queries with their own type codes. Page 0
            // uses the unfiltered queries, so msgTypes stays null there.
            switch (msgType) {
                case 1:
                    msgTypes = Arrays.asList(2, 1);
                    if (chatType == userChatType) {
                        messages.addAll(AppDatabase.getInstance().msgDao().getHistoryMsgByUserId(pageIndex, pageSize, chatId, 0, msgTypes));
                    } else if (chatType == groupChatType) {
                        messages.addAll(AppDatabase.getInstance().msgDao().getHistoryMsgByGroupId(pageIndex, pageSize, chatId, 1, msgTypes));
                    }
                    break;
                case 2:
                    msgTypes = Arrays.asList(4, 3, 19, 18);
                    if (chatType == userChatType) {
                        messages.addAll(AppDatabase.getInstance().msgDao().getHistoryMsgByUserId(pageIndex, pageSize, chatId, 0, msgTypes));
                    } else if (chatType == groupChatType) {
                        messages.addAll(AppDatabase.getInstance().msgDao().getHistoryMsgByGroupId(pageIndex, pageSize, chatId, 1, msgTypes));
                    }
                    break;
                case 0:
                    if (chatType == userChatType) {
                        messages.addAll(AppDatabase.getInstance().msgDao().getUserMsgByUserId(pageIndex, pageSize, chatId, 0));
                    } else if (chatType == groupChatType) {
                        messages.addAll(AppDatabase.getInstance().msgDao().getUserMsgByGroupId(pageIndex, pageSize, chatId, 1));
                    }
                    break;
            }
            // The message is sent even when no rows were found, so the adapter is still created.
            sendHandlerMessage(0, 0);
        }).start();
    }

    /**
     * arg1 carries the count of rows that were put in front, which handleMessage uses for
     * scrolling.
     */
    private void sendHandlerMessage(int what, int indexAdd) {
        final Message msg = new Message();
        msg.what = what;
        msg.arg1 = indexAdd;
        handler.sendMessage(msg);
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // This fetches page pageIndex and puts it in front of the loaded rows, on the main thread
        // where the adapter reads them. An empty page stops the spinner without raising pageIndex,
        // so the next pull asks for the same page again.
        new Thread(() -> {
            switch (msgType) {
                case 1:
                case 2:
                    // If loadHistory has not yet set msgTypes, this refresh fetches nothing.
                    if (msgTypes == null || msgTypes.isEmpty()) {
                        break;
                    }
                    if (chatType == userChatType) {
                        final List<UserMsgBean> userMsgBeans = AppDatabase.getInstance().msgDao().getHistoryMsgByUserId(pageIndex, pageSize, chatId, 0, msgTypes);
                        if (userMsgBeans != null && !userMsgBeans.isEmpty()) {
                            // Posting to refreshLayout runs the insert on the main thread, and the
                            // handler message queued from there follows it.
                            refreshLayout.post(() -> {
                                messages.addAll(0, userMsgBeans);
                                sendHandlerMessage(1, userMsgBeans.size());
                            });
                        } else {
                            refreshLayout.post(() -> refreshLayout.setRefreshing(false));
                        }
                    } else if (chatType == groupChatType) {
                        final List<UserMsgBean> userMsgBeans = AppDatabase.getInstance().msgDao().getHistoryMsgByGroupId(pageIndex, pageSize, chatId, 1, msgTypes);
                        if (userMsgBeans != null && !userMsgBeans.isEmpty()) {
                            refreshLayout.post(() -> {
                                messages.addAll(0, userMsgBeans);
                                sendHandlerMessage(1, userMsgBeans.size());
                            });
                        } else {
                            refreshLayout.post(() -> refreshLayout.setRefreshing(false));
                        }
                    }
                    break;
                case 0:
                    if (chatType == userChatType) {
                        final List<UserMsgBean> userMsgBeans = AppDatabase.getInstance().msgDao().getUserMsgByUserId(pageIndex, pageSize, chatId, 0);
                        if (userMsgBeans != null && !userMsgBeans.isEmpty()) {
                            refreshLayout.post(() -> {
                                messages.addAll(0, userMsgBeans);
                                sendHandlerMessage(1, userMsgBeans.size());
                            });
                        } else {
                            refreshLayout.post(() -> refreshLayout.setRefreshing(false));
                        }
                    } else if (chatType == groupChatType) {
                        final List<UserMsgBean> userMsgBeans = AppDatabase.getInstance().msgDao().getUserMsgByGroupId(pageIndex, pageSize, chatId, 1);
                        if (userMsgBeans != null && !userMsgBeans.isEmpty()) {
                            refreshLayout.post(() -> {
                                messages.addAll(0, userMsgBeans);
                                sendHandlerMessage(1, userMsgBeans.size());
                            });
                        } else {
                            refreshLayout.post(() -> refreshLayout.setRefreshing(false));
                        }
                    }
                    break;
            }
        }).start();
    }

    @Override
    public void onUsersFound(List<String> users) {

    }

    // item点击事件
    @Override
    public void onItemClick(View view, int position, String itemUuid, String tipName, String content, int msgType, String videoName, String imageWidth, String imageHeight, int otherItemType) {
        final int viewId = view.getId();
        // Only taps on picture views react. The handler returns early when
        // ClickUtils.isFastClick(true) is true or when content is not JSON.
        if (viewId == R.id.pic_picLeft_chat || viewId == R.id.pic_picRight_chat) {
            if (ClickUtils.isFastClick(true) || !JsonUtils.isJson(gson, content)) {
                return;
            }
            final SocketBean.MediaMsg mediaMsg = gson.fromJson(content, SocketBean.MediaMsg.class);
            if (mediaMsg != null) {
                switch (msgType) {
                    case 3:
                    case 4:
                        // All image messages of the chat (codes 4 and 3) are read on a worker
                        // thread, so the browser can page through the whole chat. The tapped item
                        // is found by indexOf with a bean that carries only its uuid, so the match
                        // depends on how UserMsgBean compares for equality.
                        new Thread(() -> {
                            List<UserMsgBean> userMsgBeans = new ArrayList<>();
                            switch (chatType) {
                                case 0:
                                    userMsgBeans = AppDatabase.getInstance().msgDao().getImageMsgByUserId(chatId, 0, Arrays.asList(4, 3));
                                    break;
                                case 1:
                                    userMsgBeans = AppDatabase.getInstance().msgDao().getImageMsgByGroupId(chatId, 1, Arrays.asList(4, 3));
                                    break;
                            }
                            if (userMsgBeans != null && !userMsgBeans.isEmpty()) {
                                final UserMsgBean userMsgBean = new UserMsgBean();
                                userMsgBean.setUuid(itemUuid);
                                final int pos = userMsgBeans.indexOf(userMsgBean);

                                // The images are collected in query order, so pos points into
                                // them. JSON messages give their url; other messages pass their
                                // raw text as the path.
                                final ArrayList<String> images = new ArrayList<>();
                                for (UserMsgBean item : userMsgBeans) {
                                    if (JsonUtils.isJson(gson, item.getMsg())) {
                                        final SocketBean.MediaMsg clickMediaMsg = gson.fromJson(item.getMsg(), SocketBean.MediaMsg.class);
                                        if (clickMediaMsg != null) {
                                            images.add(clickMediaMsg.getUrl());
                                        }
                                    } else {
                                        images.add(item.getMsg());
                                    }
                                }
                                // The browser is started on the main looper; a missing uuid gives
                                // pos -1, which Math.max turns into 0.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    final Intent intent = new Intent(requireContext(), ImageBrowseActivity.class);
                                    intent.putStringArrayListExtra("imagePath", images);
                                    intent.putExtra("position", Math.max(pos, 0));
                                    intent.putExtra("watermark", "");
                                    intent.putExtra("isWatermark", false);
                                    startActivity(intent);
                                });
                            }

                        }).start();
                        break;
                    case 18:
                    case 19:
                        // The video plays only when its URL contains ChatActivity.mediaHost();
                        // otherwise the tap does nothing.
                        if (mediaMsg.getUrl().contains(ChatActivity.mediaHost())) {
                            if (listener != null) {
                                listener.onVideoPlay(mediaMsg.getUrl());
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Implemented by the host activity, which plays the URL in its own overlay player.
     */
    public interface VideoPlayListener {
        void onVideoPlay(String url);
    }
}
