/*
 * Shows the conversation list, kept in sync with the database through LiveData, and fills in names
 * and avatars for partners the adapter reports as unknown. Updates arrive on different threads and
 * are funneled through the inherited handler. In handleMessage, what 0 means the list changed and
 * also toggles the empty-state view, while what 1 means user info changed and only refreshes the
 * adapter. A tap opens either a message page or a chat. A long press offers pin and delete actions
 * that write to the database on background threads.
 */
package app.letter;

import app.adapter.ChatListAdapter;
import app.dialog.ActionSheet;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.RequestHelper;
import app.nav.NavUtils;
import app.ui.BaseFragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.letter.message.MessageActivity;
import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.bean.UserListBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.WeakRefHandler;
import com.eldenor.semiknow.view.IndexOutLinearLayoutManager;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NoneMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天列表 Fragment
 */
public class LetterMessageFragment extends BaseFragment
        implements ChatListAdapter.OnItemClickListener,
        ChatListAdapter.OnItemLongClickListener,
        ChatListAdapter.OnUnknownUserListener {

    /**
     * Used as the request tag and as the log tag in UserGroupCallback.
     */
    static final String TAG = "CXC_Message_Fm";

    // ==================== 成员变量 ====================

    // 空状态视图
    public NoneMode noneMode;

    // 会话列表
    public RecyclerView recyclerView;
    public ChatListAdapter adapter;
    public final List<UserListBean> userList = new ArrayList<>();

    // 用户信息缓存
    public final Map<String, UserGroupBean> userGroupMap =
            Collections.synchronizedMap(new HashMap<>());

    // ==================== 生命周期 ====================

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_letter_message, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(
            @NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // observeUserList() runs last because its callbacks send messages whose handling uses the
        // adapter, the RecyclerView and noneMode, which the first two steps create.
        initNoneMode();
        initRecyclerView();
        observeUserList();
    }

    /**
     * 供回调在后台线程中发送刷新消息
     */
    public WeakRefHandler getHandler() {
        // UserGroupCallback uses this to post what 1 from its worker thread after saving user
        // info.
        return handler;
    }

    // ==================== 初始化逻辑 ====================

    /**
     * 初始化空状态视图
     */
    private void initNoneMode() {
        noneMode = rootView.findViewById(R.id.noneMode_letter_message);
        noneMode.setNoneDataMode(
                R.drawable.png_none_mode_letter, "暂无消息～");
    }

    /**
     * 初始化会话列表
     */
    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recyclerView_letter_message);

        IndexOutLinearLayoutManager layoutManager =
                new IndexOutLinearLayoutManager(
                        requireContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // userList and userGroupMap are final and filled in place, so the instances given to the
        // adapter are never replaced. UserSession.userId is read once, here.
        adapter = new ChatListAdapter(
                requireContext(), userList, userGroupMap,
                UserSession.userId);

        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);

        // 注册回调
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
        adapter.setOnUserNoneListener(this);
    }

    /**
     * 监听会话列表（LiveData 自动更新）
     */
    public final void observeUserList() {
        AppDatabase.getInstance().msgDao().liveDataUserList()
                .observe(getViewLifecycleOwner(), userListBeans -> {
                    // A null or empty result leaves userList empty, which handleMessage case 0
                    // turns into the empty-state view.
                    userList.clear();
                    if (userListBeans != null && !userListBeans.isEmpty()) {
                        userList.addAll(userListBeans);
                    }
                    handler.sendEmptyMessage(0);
                });
    }

    // ==================== 用户信息加载 ====================

    /**
     * 加载用户信息：无缺失用户时读本地数据库，否则从网络获取
     */
    public final void loadUserGroups(@NonNull List<String> userIds) {
        // The database read runs on a new thread. An empty cache ends it without a refresh;
        // otherwise each found group is merged into userGroupMap by user id and the change is
        // signalled with what 1.
        if (userIds.isEmpty()) {
            // 无缺失用户，从本地数据库加载已缓存的信息
            new Thread(() -> {
                List<UserGroupBean> localGroups = AppDatabase.getInstance()
                        .msgDao().getUserGroup();
                if (localGroups == null || localGroups.isEmpty()) return;
                for (UserGroupBean group : localGroups) {
                    userGroupMap.put(group.getUserId(), group);
                }
                handler.sendEmptyMessage(1);
            }).start();
            return;
        }

        // Missing ids are sent as an array under imIds. UserGroupCallback parses the reply, fills
        // userGroupMap and the database, and signals what 1.
        String[] userIdArray = userIds.toArray(new String[0]);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("imIds", userIdArray);
        RequestHelper.post(this, callbackHolder, params,
                ServerUrls.chatUserInfosUrl, TAG);
        callbackHolder.callback = new UserGroupCallback(this);
    }

    // ==================== 点击事件 ====================

    /**
     * 会话点击
     */
    @Override
    public void onItemClick(
            View v, int position,
            int conversationType,
            String chatUserId,
            String userName,
            String userAvatar,
            int msgCount,
            String remark) {

        // 系统公告
        if (TextUtils.equals(chatUserId, "MESSAGE_SYSTEM1")) {
            // Two fixed ids open MessageActivity instead of a chat: the system entry passes
            // messageParam 1, and the interaction entry in the next check passes 2.
            Intent intent = new Intent(requireContext(), MessageActivity.class);
            intent.putExtra("messageParam", 1);
            startActivity(intent);
            return;
        }

        // 互动消息
        if (TextUtils.equals(chatUserId, "MESSAGE_INTERACTION1")) {
            Intent intent = new Intent(requireContext(), MessageActivity.class);
            intent.putExtra("messageParam", 2);
            startActivity(intent);
            return;
        }

        // 单聊：打开聊天页
        NavUtils.openChat(
                requireContext(),
                conversationType,
                chatUserId,
                userName,
                UserSession.userAvatar,
                userAvatar,
                msgCount,
                remark,
                null
        );
    }

    /**
     * 会话长按 — 弹出操作菜单
     */
    @Override
    public void onItemLongClick(
            View v, int position,
            int conversationType,
            String chatUserId,
            String userName,
            String userAvatar,
            boolean isPinned) {

        // The entry with id MANAGER0 gets no long-press menu.
        if (TextUtils.equals(chatUserId, "MANAGER0")) return;

        // The pressed entry is captured now, while position still matches userList.
        final UserListBean pressedBean = BaseUtils.isNotifyItem(userList, position)
                ? userList.get(position) : null;

        // The pin label follows the current state, so the action toggles it: a pinned entry offers
        // unpinning.
        String pinText = isPinned
                ? "取消置顶"
                : "置顶";

        // build() runs before addItem() here, which ActionSheet allows because items only become
        // views in show().
        new ActionSheet(requireContext())
                .build()
                .addItem(pinText, ActionSheet.ItemColor.black,
                        index -> {
                            // The click index is ignored. The position captured at long-press time
                            // is checked again against the current userList, and then the pinned
                            // flag is set to the opposite of isPinned on a background thread.
                            if (BaseUtils.isNotifyItem(userList, position)) {
                                new Thread(() -> AppDatabase.getInstance().msgDao()
                                        .updatePinnedUserList(chatUserId, !isPinned))
                                        .start();
                            }
                        })
                .addItem("删除", ActionSheet.ItemColor.black,
                        index -> {
                            // Deletion uses the entry captured at press time, so a list change
                            // while the sheet is open cannot redirect it to another row. It is
                            // skipped if the position was invalid when the entry was pressed.
                            if (pressedBean != null) {
                                new Thread(() -> {
                                    AppDatabase.getInstance().msgDao()
                                            .deleteUserListById(pressedBean);
                                    // After the list entry is removed, its messages are deleted by
                                    // group id for type 1 and by user id for type 0; other types
                                    // keep their messages.
                                    switch (conversationType) {
                                        case 1:
                                            AppDatabase.getInstance().msgDao()
                                                    .deleteUserMsgByGroupId(chatUserId, conversationType);
                                            break;
                                        case 0:
                                            AppDatabase.getInstance().msgDao()
                                                    .deleteUserMsgByUserId(chatUserId, conversationType);
                                            break;
                                    }
                                }).start();
                            }
                        })
                .show();
    }

    /**
     * 接收未知用户列表
     */
    @Override
    public void onUnknownUsers(@NonNull List<String> userIds) {
        // Forwards the ids straight to loadUserGroups(), whose empty-list branch reads the local
        // cache.
        loadUserGroups(userIds);
    }

    // ==================== 消息处理 ====================

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 1:
                // what 1 follows new user info, so only the rows are redrawn.
                if (adapter != null) adapter.refresh();
                break;

            case 0:
                if (adapter != null) adapter.refresh();
                if (userList.isEmpty()) {
                    // INVISIBLE rather than GONE keeps the list's layout space while the
                    // empty-state view is shown.
                    recyclerView.setVisibility(View.INVISIBLE);
                    noneMode.showDataNoneMode();
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noneMode.hindNoneMode();
                }
                break;
        }
        return false;
    }
}
