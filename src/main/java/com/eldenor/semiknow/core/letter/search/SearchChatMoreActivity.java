/*
 * Shows the full list for one category of a chat search, chosen by the itemType extra: matching
 * contacts (1), groups (2, title only) or conversations with matching messages (3). For contacts,
 * loadFriends fetches a list from the server into chatTemps, and filterChatTemps builds
 * highlighted rows through buildChatItem. For history, loadMessageHistory loads userGroups and
 * builds one row per stored conversation through buildMsgItem and replaceMentions. Both do their
 * matching on a worker thread and send the rows in a what-0 message to handleMessage, which
 * appends them to results and refreshes the adapter. Taps open the chat, or open
 * SearchChatInfoActivity when a conversation row holds several matching messages.
 */
package com.eldenor.semiknow.core.letter.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.ChatSearchBean;
import com.eldenor.semiknow.bean.ChatTempBean;
import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.bean.UserListBean;
import com.eldenor.semiknow.db.bean.UserMsgBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.MsgUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.TopBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.adapter.ChatSearchMultipleAdapter;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchChatMoreActivity extends BaseActivity implements ChatSearchMultipleAdapter.OnChatItemClickListener {
    /**
     * Category read from the intent, with -1 as the default. setupRecyclerView switches on it to
     * set the title and start the matching load; any other value loads nothing.
     */
    public int itemType;
    public String searchContent;
    /**
     * Contacts parsed from the server reply by loadFriends, each stored as a one-to-one chat (type
     * 0); filterChatTemps reads them on its worker thread.
     */
    public final List<ChatTempBean> chatTemps = new ArrayList<>();
    /**
     * Backing list handed to the adapter; handleMessage is the only place that appends to it.
     */
    public final List<ChatSearchBean> results = new ArrayList<>();
    /**
     * Group members keyed by user id. loadMessageHistory fills them before rows are built, so
     * mentions and senders resolve to names.
     */
    public final Map<String, UserGroupBean> userGroups = new HashMap<>();

    public TopBar topBar;
    public ChatSearchMultipleAdapter adapter;

    /**
     * Runs on a worker thread over chatTemps filled by loadFriends. A friend matches when the
     * lower-cased name, or the lower-cased non-empty remark, holds the lower-cased query. The
     * refresh is posted even when nothing matched.
     */
    public final void filterChatTemps(String searchContent) {
        new Thread(() -> {
            // Rows are gathered here and handed to the list on the main thread, which the
            // adapter reads.
            final List<ChatSearchBean> found = new ArrayList<>();
            for (ChatTempBean chatTemp : chatTemps) {
                String name = chatTemp.getName();
                String remark = chatTemp.getRemark();

                if (name.toLowerCase(Locale.getDefault()).contains(searchContent.toLowerCase(Locale.getDefault())) ||
                        (!TextUtils.isEmpty(remark) && remark.toLowerCase(Locale.getDefault()).contains(searchContent.toLowerCase(Locale.getDefault())))) {
                    ChatSearchBean chatSearchBean = buildChatItem(chatTemp, searchContent, name, remark);
                    chatSearchBean.setItemType(1);
                    chatSearchBean.setShowTitle(false);
                    chatSearchBean.setShowMore(false);
                    found.add(chatSearchBean);
                }
            }

            handler.obtainMessage(0, found).sendToTarget();
        }).start();
    }

    private String replaceMentions(String msg, int chatType) {
        if (!msg.contains("@") || chatType != 1 || userGroups == null || userGroups.isEmpty()) return msg;

        Pattern pattern = Pattern.compile("@([A-Z]+\\d+)"); // 匹配 @ 后跟大写字母和数字
        Matcher matcher = pattern.matcher(msg);
        StringBuffer result = new StringBuffer();

        while (matcher.find()) {
            String userId = matcher.group(1); // 捕获的用户 ID
            UserGroupBean userGroup = userGroups.get(userId); // 从 Map 获取
            if (userGroup != null) {
                String name = userGroup.getName();
                String replacement = "<font color='#088CFF'>@" + name + "</font>";
                matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
            }
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Builds a type-1 contact row. In the name, only the first case-sensitive occurrence of the
     * query is wrapped. A match found only by ignoring case, such as "ann" in "Anna", therefore
     * leaves the name html unset. The remark, when present, becomes the row's message line.
     */
    private ChatSearchBean buildChatItem(ChatTempBean chatTemp, String searchContent, String name, String remark) {
        ChatSearchBean chatSearchBean = new ChatSearchBean(chatTemp.getChatType(), chatTemp.getChatId(), chatTemp.getName(), chatTemp.getAvatar());

        // 处理名称高亮
        int nameIndex = name.indexOf(searchContent);
        if (nameIndex != -1) {
            String namePrefix = name.substring(0, nameIndex);
            String nameSuffix = name.substring(nameIndex + searchContent.length());
            String nameHighlighted = "<font color='#1E93FC'>" + name.substring(nameIndex, nameIndex + searchContent.length()) + "</font>";
            String finalName = namePrefix + nameHighlighted + nameSuffix;
            chatSearchBean.setNameHtml(finalName);
        }

        // 处理备注高亮
        if (!TextUtils.isEmpty(remark)) {
            StringBuilder highlightedRemark = new StringBuilder();
            int start = 0;
            int index;
            // Every occurrence is wrapped. Matches are found on lower-cased copies but sliced from
            // the original remark, so its case is kept. Example: remark "Bob and bob" with query
            // "bob" matches at 0 and 8, giving coloured "Bob" and "bob" spans around " and ".
            while ((index = remark.toLowerCase(Locale.getDefault()).indexOf(
                    searchContent.toLowerCase(Locale.getDefault()), start)) != -1) {
                highlightedRemark.append(remark, start, index); // 非高亮部分
                highlightedRemark.append("<font color='#1E93FC'>")
                        .append(remark, index, index + searchContent.length())
                        .append("</font>"); // 高亮部分
                // Continuing the search after the end of a match keeps occurrences from
                // overlapping.
                start = index + searchContent.length();
            }
            highlightedRemark.append(remark.substring(start)); // 剩余部分
            chatSearchBean.setMsgHtml(highlightedRemark.toString());
        }

        return chatSearchBean;
    }

    /**
     * Builds one type-3 row per conversation. With exactly one hit, the row shows that message
     * with its mentions rendered and the first occurrence of the query coloured. With more hits it
     * shows a count text: three hits, for example, give "包含3条相关记录" and carry all three uuids,
     * which onItemClick uses to open SearchChatInfoActivity.
     */
    private ChatSearchBean buildMsgItem(UserListBean userListBean, List<UserMsgBean> userMsgBeans, String searchContent) {
        List<String> uuids = new ArrayList<>();//消息Id
        if (userMsgBeans.size() == 1) {
            UserMsgBean userMsgBean = userMsgBeans.get(0);
            UserGroupBean userGroupBean = userGroups.get(userMsgBean.getUserId());
            String msgHtml = replaceMentions(userMsgBean.getMsg(), userListBean.getChatType());

            // Sender label: the session user for sent messages, the group member's name when
            // known, and "未知" otherwise.
            String sendName;
            if (MsgUtils.isSendMsg(userMsgBean.getMsgType())) {
                sendName = UserSession.userName;
            } else {
                if (userGroupBean != null) {
                    sendName = userGroupBean.getName();
                } else {
                    sendName = "未知";
                }
            }

            ChatSearchBean chatSearchBean = new ChatSearchBean(userListBean.getChatType(), userListBean.getChatId(), userListBean.getName(), userListBean.getAvatar(), msgHtml);//名称和头像
            int index = msgHtml.indexOf(searchContent);
            if (index != -1) {
                String prefix = msgHtml.substring(0, index);
                String suffix = msgHtml.substring(index + searchContent.length());
                String highlighted = "<font color='#1E93FC'>" + msgHtml.substring(index, index + searchContent.length()) + "</font>";
                String finalMsgHtml = prefix + highlighted + suffix;
                // The sender label is prefixed only when the query is found in msgHtml; otherwise
                // the row keeps the plain rendered message.
                chatSearchBean.setMsgHtml(sendName + "：" + finalMsgHtml);
            }
            uuids.add(userMsgBean.getUuid());
            chatSearchBean.setMsgIds(uuids);
            return chatSearchBean;
        }

        ChatSearchBean chatSearchBean = new ChatSearchBean(userListBean.getChatType(), userListBean.getChatId(), userListBean.getName(), userListBean.getAvatar(), "包含" + userMsgBeans.size() + "条相关记录");//名称和头像
        for (UserMsgBean userMsgBean : userMsgBeans) {
            uuids.add(userMsgBean.getUuid());
        }
        chatSearchBean.setMsgIds(uuids);
        return chatSearchBean;
    }

    private void loadMessageHistory() {
        // Message-type filter passed to each DAO search.
        List<Integer> searchMsgType = Arrays.asList(2, 1, 13, 12);

        new Thread(() -> {
            final List<ChatSearchBean> found = new ArrayList<>();

            //加载User
            List<UserGroupBean> userGroupBeans = AppDatabase.getInstance().msgDao().getUserGroup();

            if (userGroupBeans != null && !userGroupBeans.isEmpty()) {
                for (UserGroupBean userGroup : userGroupBeans) {
                    userGroups.put(userGroup.getUserId(), userGroup);
                }
            }

            //查询记录
            List<UserListBean> userListBeans = AppDatabase.getInstance().msgDao().getUserListAll();

            if (userListBeans != null && !userListBeans.isEmpty()) {

                for (UserListBean userListBean : userListBeans) {
                    switch (userListBean.getChatType()) {
                        case 0://单聊
                            // % on both sides makes the DAO match the query anywhere in the text;
                            // a conversation with no hits adds no row.
                            List<UserMsgBean> userMsgBeans = AppDatabase.getInstance().msgDao().getUserMsgSearchByUserId(userListBean.getChatId(), 0, searchMsgType, "%" + searchContent + "%");

                            if (userMsgBeans != null && !userMsgBeans.isEmpty()) {
                                ChatSearchBean chatSearchBean = buildMsgItem(userListBean, userMsgBeans, searchContent);
                                chatSearchBean.setItemType(3);
                                chatSearchBean.setShowTitle(false);
                                chatSearchBean.setShowMore(false);
                                found.add(chatSearchBean);
                            }
                            break;
                        case 1://群聊
                            List<UserMsgBean> groupMsg = AppDatabase.getInstance().msgDao().getUserMsgSearchByGroupId(userListBean.getChatId(), 1, searchMsgType, "%" + searchContent + "%");

                            if (groupMsg != null && !groupMsg.isEmpty()) {
                                ChatSearchBean chatSearchBean = buildMsgItem(userListBean, groupMsg, searchContent);
                                chatSearchBean.setItemType(3);
                                chatSearchBean.setShowTitle(false);
                                chatSearchBean.setShowMore(false);
                                found.add(chatSearchBean);
                            }
                            break;
                    }
                }

                // Posted only when at least one conversation exists; with none, no message is sent
                // and the list stays empty.
                handler.obtainMessage(0, found).sendToTarget();
            }
        }).start();
    }

    /**
     * Posts the request, then attaches the response callback through the holder that RequestHelper
     * was given. A 200 reply with a non-empty content.data array is copied into chatTemps and then
     * filtered. Any other reply adds nothing, and a parse error is only logged.
     */
    private void loadFriends() {
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, String> params = new HashMap<>();
        RequestHelper.post(this, callbackHolder, params, ServerUrls.chatFollowEachOtherUrl, "CXC_SearchChatMore");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject content = jsonObject.optJSONObject("content");
                        if (content != null) {
                            JSONArray array = content.optJSONArray("data");
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    ChatTempBean chatTempBean = new ChatTempBean();
                                    // optString yields an empty string for a missing key, so a
                                    // missing name is lower-cased as empty text and a missing
                                    // remark counts as empty in filterChatTemps.
                                    chatTempBean.setChatId(array.optJSONObject(i).optString("imId"));
                                    chatTempBean.setChatType(0);
                                    chatTempBean.setName(array.optJSONObject(i).optString("username"));
                                    chatTempBean.setAvatar(array.optJSONObject(i).optString("avatar"));
                                    chatTempBean.setRemark(array.optJSONObject(i).optString("remark"));
                                    chatTemps.add(chatTempBean);
                                }
                                filterChatTemps(searchContent);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_SearchChatMore", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerview_more_chat_search);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new ChatSearchMultipleAdapter(this, results);

        recyclerView.setItemAnimator(new NoItemAnimator());

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);

        // Runs after the adapter exists and after edgeToEdge has set topBar. The group case only
        // sets the title and starts no load.
        switch (itemType) {
            case 1://好友
                topBar.setTitleContent("更多好友");
                loadFriends();
                break;
            case 2://群聊
                topBar.setTitleContent("更多群聊");
                break;
            case 3://聊天记录
                topBar.setTitleContent("更多历史记录");
                loadMessageHistory();
                break;
        }
    }

    public void edgeToEdge() {
        //获取TopBar组件
        topBar = findViewById(R.id.topBar_more_chat_search);

        //设置监听
        topBar.setLeftArrowListener(this);

        applyInsetsToTopBarAssist(R.id.edgeToEdge_more_chat_search, topBar, false);//顶部状态栏填充
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == 0) {
            // The cast relies on every what-0 message carrying a List<ChatSearchBean> from
            // filterChatTemps or loadMessageHistory.
            results.addAll((List<ChatSearchBean>) msg.obj);
            adapter.refresh();
        }
        // Returning false lets the Handler go on to its own handleMessage.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat_more);

        //1.调用方法
        edgeToEdge();

        //2.加载意图数据
        this.itemType = getIntent().getIntExtra("itemType", -1);
        this.searchContent = getIntent().getStringExtra("searchContent");
        // The extras are read before setupRecyclerView because it starts the load that uses
        // itemType and searchContent. edgeToEdge runs first because setupRecyclerView sets the
        // title on topBar.
        setupRecyclerView();
    }

    @Override
    public void onItemClick(View view, int position, String chatId, int chatType, String chatName, String chatHead, int itemType, boolean findRecord, List<String> msgIds) {
        // Contact and group rows open the tapped chat. For type-3 rows, findRecord opens the chat
        // at the default position, a single message id opens it at that message, and several ids
        // open SearchChatInfoActivity for that conversation with the same query. A null or empty
        // id list does nothing.
        if (itemType == 1 || itemType == 2) {
            NavUtils.openChat(SearchChatMoreActivity.this, chatType, chatId, chatName, UserSession.userAvatar, chatHead, -1, null, null);
        } else if (itemType == 3) {
            if (findRecord) {
                NavUtils.openChat(SearchChatMoreActivity.this, chatType, chatId, chatName, UserSession.userAvatar, chatHead, -1, null, null);
            } else {
                if (msgIds != null && msgIds.size() == 1) {
                    NavUtils.openChat(SearchChatMoreActivity.this, chatType, chatId, chatName, UserSession.userAvatar, chatHead, -1, null, msgIds.get(0));
                } else if (msgIds != null && msgIds.size() > 1) {
                    Intent intent = new Intent(SearchChatMoreActivity.this, SearchChatInfoActivity.class);
                    intent.putExtra("chatId", chatId);
                    intent.putExtra("chatName", chatName);
                    intent.putExtra("chatHead", chatHead);
                    intent.putExtra("searchContent", searchContent);
                    intent.putExtra("chatType", chatType);
                    startActivity(intent);
                }
            }
        }
    }
}
