/*
 * Shows every stored message of one conversation that contains a query, under a header row for
 * that conversation. onCreate reads the chat id, name, avatar, type and query from the intent and
 * binds the results list to the adapter. loadSearchResults then queries the database on a worker
 * thread, filling userGroups and building rows through buildMsgItem and replaceMentions. The
 * finished rows travel in a what-0 handler message to handleMessage, which sets the title, appends
 * them to results and refreshes the adapter. Tapping a row opens the chat, placed on the message
 * when the row carries exactly one message id.
 */
package com.eldenor.semiknow.core.letter.search;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.ChatSearchBean;
import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.bean.UserMsgBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.MsgUtils;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.TopBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.adapter.ChatSearchMultipleAdapter;
import app.endpoints.UserSession;
import app.nav.NavUtils;

public class SearchChatInfoActivity extends BaseActivity implements ChatSearchMultipleAdapter.OnChatItemClickListener {

    /**
     * Backing list given to the adapter in setupRecyclerView; handleMessage is the only place that
     * appends to it, and it refreshes the adapter right after.
     */
    public final List<ChatSearchBean> results = new ArrayList<>();
    /**
     * Group members keyed by user id. They are filled on the worker thread before any message row
     * is built, so replaceMentions and buildMsgItem can resolve ids to names and avatars.
     */
    public final Map<String, UserGroupBean> userGroups = new HashMap<>();
    public String chatId, chatName, chatHead, searchContent;
    /**
     * Read from the intent with -1 as the default. 0 selects the one-to-one query and 1 the group
     * query; any other value leaves only the header row.
     */
    public int chatType;

    public ChatSearchMultipleAdapter adapter;

    public TopBar topBar;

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

    private void loadSearchResults() {
        // Message types passed to the DAO as the filter for which rows are searched.
        List<Integer> searchMsgType = Arrays.asList(2, 1, 13, 12);

        // The database work runs on a worker thread. Its rows are gathered in found and handed
        // to the results list shared with the adapter through the handler message below.
        new Thread(() -> {
            final List<ChatSearchBean> found = new ArrayList<>();

            //加载User
            List<UserGroupBean> userGroupBeans = AppDatabase.getInstance().msgDao().getUserGroup();

            if (userGroupBeans != null && !userGroupBeans.isEmpty()) {
                for (UserGroupBean userGroup : userGroupBeans) {
                    userGroups.put(userGroup.getUserId(), userGroup);
                }
            }

            //聊天名称项
            ChatSearchBean chatNameItem = new ChatSearchBean(chatType, chatId, chatName, chatHead);
            // The conversation itself is added first as a type-3 row without title or more link,
            // so it heads the list even when no message matches.
            chatNameItem.setItemType(3);//特殊
            chatNameItem.setShowTitle(false);
            chatNameItem.setShowMore(false);
            chatNameItem.setSkipGroup(true);
            found.add(chatNameItem);

            //查询记录
            switch (chatType) {
                case 0://单聊
                    // The query is wrapped in % on both sides so the DAO matches it anywhere in
                    // the message text.
                    List<UserMsgBean> userMsgBeans = AppDatabase.getInstance().msgDao().getUserMsgSearchByUserId(chatId, 0, searchMsgType, "%" + searchContent + "%");

                    if (userMsgBeans != null && !userMsgBeans.isEmpty()) {
                        for (UserMsgBean userMsgBean : userMsgBeans) {
                            ChatSearchBean chatSearchBean = buildMsgItem(userMsgBean, searchContent);

                            chatSearchBean.setItemType(3);//特殊
                            chatSearchBean.setShowTitle(false);
                            chatSearchBean.setShowMore(false);
                            found.add(chatSearchBean);
                        }
                    }
                    break;
                case 1://群聊
                    List<UserMsgBean> groupMsg = AppDatabase.getInstance().msgDao().getUserMsgSearchByGroupId(chatId, 1, searchMsgType, "%" + searchContent + "%");

                    if (groupMsg != null && !groupMsg.isEmpty()) {
                        for (UserMsgBean userMsgBean : groupMsg) {
                            ChatSearchBean chatSearchBean = buildMsgItem(userMsgBean, searchContent);

                            chatSearchBean.setItemType(3);//特殊
                            chatSearchBean.setShowTitle(false);
                            chatSearchBean.setShowMore(false);
                            found.add(chatSearchBean);
                        }
                    }
                    break;
            }

            // Sent after the query even when only the header row was built; obj carries the list
            // that handleMessage appends.
            handler.obtainMessage(0, found).sendToTarget();
        }).start();
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerview_info_chat_search);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new ChatSearchMultipleAdapter(this, results);

        recyclerView.setItemAnimator(new NoItemAnimator());

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);
    }

    public void edgeToEdge() {
        //获取TopBar组件
        topBar = findViewById(R.id.topBar_info_chat_search);

        //设置监听
        topBar.setLeftArrowListener(this);

        applyInsetsToTopBarAssist(R.id.edgeToEdge_info_chat_search, topBar, false);//顶部状态栏填充
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == 0) {
            topBar.setTitleContent(chatName);
            // The cast relies on every what-0 message carrying the List built in
            // loadSearchResults.
            results.addAll((List<ChatSearchBean>) msg.obj);
            adapter.refresh();
        }
        // Returning false lets the Handler go on to its own handleMessage, as Handler.Callback
        // defines.
        return false;
    }

    /**
     * Builds one type-3 row for a single message. The sender's name and avatar come from the
     * session for sent messages and from userGroups otherwise; a sender missing from the map gets
     * "未知" and an empty avatar. The row keeps the message's uuid and its sort value as the time,
     * which lets onItemClick open the chat at that message.
     */
    public final ChatSearchBean buildMsgItem(UserMsgBean userMsgBean, String searchContent) {
        List<String> uuids = new ArrayList<>();//消息Id
        String msgHtml = replaceMentions(userMsgBean.getMsg(), userMsgBean.getChatType());

        ChatSearchBean chatSearchBean;
        if (MsgUtils.isSendMsg(userMsgBean.getMsgType())) {
            chatSearchBean = new ChatSearchBean(chatType, chatId, UserSession.userName, UserSession.userAvatar, msgHtml);//名称和头像
        } else {
            UserGroupBean userGroupBean = userGroups.get(userMsgBean.getUserId());
            if (userGroupBean != null) {
                chatSearchBean = new ChatSearchBean(chatType, chatId, userGroupBean.getName(), userGroupBean.getAvatar(), msgHtml);//名称和头像
            } else {
                chatSearchBean = new ChatSearchBean(chatType, chatId, "未知", "", msgHtml);//名称和头像
            }
        }

        // Only the first case-sensitive occurrence is wrapped, and the search runs on the text
        // after mention replacement. Example: "hello world" with query "wor" gives index 6, so the
        // html becomes "hello ", then the coloured "wor", then "ld".
        int index = msgHtml.indexOf(searchContent);
        if (index != -1) {
            String prefix = msgHtml.substring(0, index);
            String suffix = msgHtml.substring(index + searchContent.length());
            String highlighted = "<font color='#1E93FC'>" + msgHtml.substring(index, index + searchContent.length()) + "</font>";
            String finalMsgHtml = prefix + highlighted + suffix;
            chatSearchBean.setMsgHtml(finalMsgHtml);
        }
        uuids.add(userMsgBean.getUuid());
        chatSearchBean.setMsgIds(uuids);//消息Id
        chatSearchBean.setTime(userMsgBean.getSort());//时间

        return chatSearchBean;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat_info);

        //1.调用方法
        edgeToEdge();

        //2.加载意图数据
        chatId = getIntent().getStringExtra("chatId");
        chatName = getIntent().getStringExtra("chatName");
        chatHead = getIntent().getStringExtra("chatHead");
        searchContent = getIntent().getStringExtra("searchContent");
        chatType = getIntent().getIntExtra("chatType", -1);
        // The extras must be read before loading starts, and edgeToEdge must already have set
        // topBar because handleMessage uses it.
        setupRecyclerView();

        //3.加载消息
        loadSearchResults();
    }

    @Override
    public void onItemClick(View view, int position, String chatId, int chatType, String chatName, String chatHead, int itemType, boolean findRecord, List<String> msgIds) {
        // Only type-3 rows react, and the chat opened is always this activity's conversation, not
        // the chat id passed in. A findRecord row opens it at the default position. Otherwise a
        // row with exactly one message id opens it at that message.
        if (itemType == 3) {
            if (findRecord) {
                NavUtils.openChat(SearchChatInfoActivity.this, chatType, this.chatId, this.chatName, UserSession.userAvatar, this.chatHead, -1, null, null);
            } else {
                if (msgIds != null && msgIds.size() == 1) {
                    NavUtils.openChat(SearchChatInfoActivity.this, chatType, this.chatId, this.chatName, UserSession.userAvatar, this.chatHead, -1, null, msgIds.get(0));
                }
            }
        }
    }
}
