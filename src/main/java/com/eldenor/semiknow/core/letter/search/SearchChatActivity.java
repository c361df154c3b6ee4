/*
 * Implements a chat search screen that matches a typed keyword against contacts fetched from the
 * server and against stored chat messages. onCreate starts three independent background loads.
 * Saved search history comes back through handler message 0, the local chat list goes into
 * userList, and the contact request's callback fills contactList and userGroupMap. Each edit to
 * the search box reschedules runSearch 300 ms later; runSearch records the keyword in history,
 * scans both sources on a worker thread and posts the results as message 1, which the handler
 * copies into the adapter's list. Tapping a result opens a chat, a per-chat message list or a
 * "more" screen, passing the current keyword.
 */
package com.eldenor.semiknow.core.letter.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.ChatSearchBean;
import com.eldenor.semiknow.bean.ChatTempBean;
import com.eldenor.semiknow.db.bean.AppUserDataBean;
import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.bean.UserListBean;
import com.eldenor.semiknow.db.bean.UserMsgBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.KeyboardUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.MsgUtils;
import com.eldenor.semiknow.utils.StringUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.FlowLayoutManager;
import com.eldenor.semiknow.view.NoItemAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ChatSearchAdapter;
import app.adapter.ContactsHistoryAdapter;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import com.lzy.okgo.model.Response;

/**
 * 搜索聊天
 */
public class SearchChatActivity extends BaseActivity implements View.OnClickListener, ChatSearchAdapter.ChatSearchItemListener, ContactsHistoryAdapter.OnHistoryClickListener {

    public FixedLineHeightEditText inputEdit;

    public LinearLayout historyLayout;
    public RecyclerView searchRecycler;
    public LinearLayout noSearchLayout;

    /**
     * Latest text of the search box, set on every edit and on history taps; searchRunnable reads
     * it only when it fires, so a delayed search uses the newest text, and the more and info
     * screens receive this value.
     */
    public String keyword;
    /**
     * Search history shown as chips, newest at index 0 and capped at six entries by addHistory;
     * saveHistory persists it joined with commas.
     */
    public final List historyList = new ArrayList<>();
    /**
     * Filled on a worker thread by UserSearchCallback while a search thread may be iterating it; a
     * copy-on-write list lets each iteration walk a stable snapshot while entries are added.
     */
    public final List contactList = new CopyOnWriteArrayList<>();
    /**
     * Chats loaded by loadUserList on a worker thread and iterated by runSearch's worker thread,
     * hence the same copy-on-write list type as contactList.
     */
    public final List userList = new CopyOnWriteArrayList<>();
    /**
     * The list instance ChatSearchAdapter displays; it is only cleared or refilled in place so the
     * adapter keeps reading the same object.
     */
    public final List searchResults = new ArrayList<>();

    public ContactsHistoryAdapter historyAdapter;
    public ChatSearchAdapter searchAdapter;
    /**
     * Built once in initViews so removeCallbacks can cancel exactly the pending search that
     * postDelayed scheduled.
     */
    public Runnable searchRunnable;

    /**
     * Written by loadSavedHistory's worker thread before it sends message 0, and read only when
     * the handler processes that message.
     */
    public String savedHistory;

    //仅展示部分搜索结果
    public final int maxResults = 5;

    //参与搜索的消息类型
    public List msgTypes;

    //群成员id-用户信息map
    public final Map userGroupMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The three loads started below run concurrently, so a search typed before they finish
        // sees only the contacts and chats loaded so far.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat);
        //状态栏
        edgeToEdge();
        //初始化界面
        initViews();
        //加载保存的历史搜索
        loadSavedHistory();
        //加载聊天列表
        loadUserList();
        //请求联系人列表
        loadRemoteContacts();
    }

    public void edgeToEdge() {
        Space space = findViewById(R.id.space_chat_search);
        applyInsetsWithAssist(R.id.edgeToEdge_chat_search, space , false);
    }

    /**
     * Message 0 restores saved history after loadSavedHistory; message 1 carries the list of
     * ChatSearchBean built by runSearch's worker thread.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Null or empty history hides the section; otherwise the stored string is split on
                // the same comma saveHistory used to join the entries.
                if (TextUtils.isEmpty(savedHistory)) {
                    historyLayout.setVisibility(View.INVISIBLE);
                } else {
                    historyLayout.setVisibility(View.VISIBLE);
                    historyList.addAll(Arrays.asList(savedHistory.split(",")));
                    historyAdapter.refresh();
                }
                break;
            case 1:
                //关键词搜索
                historyLayout.setVisibility(View.INVISIBLE);
                // Contents are replaced in place rather than assigning a new list, because the
                // adapter holds this list reference.
                searchResults.clear();
                searchResults.addAll((List<ChatSearchBean>) msg.obj);
                //是否有搜索结果
                if (!searchResults.isEmpty()) {
                    searchRecycler.setVisibility(View.VISIBLE);
                    noSearchLayout.setVisibility(View.INVISIBLE);
                    searchAdapter.refreshData();
                } else {
                    searchRecycler.setVisibility(View.INVISIBLE);
                    noSearchLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
        // Returning false reports the message as not consumed to the handler's callback chain.
        return false;
    }

    //加载保存的历史搜索
    public final void loadSavedHistory() {
        new Thread(() -> {
            // User-data type 3 is the row this screen uses for search history; saveHistory and
            // clearHistory read and write the same key.
            AppUserDataBean userDataBean = AppDatabase.getInstance().msgDao().getAppUserData(3);
            if (userDataBean != null) {
                savedHistory = userDataBean.getMaterial();
            }
            // Sent even when no row exists, so the history section's visibility is always settled
            // once the read completes.
            handler.sendEmptyMessage(0);
        }).start();
    }

    //初始化界面
    private void initViews() {
        View backView = findViewById(R.id.back_chat_search);
        inputEdit = findViewById(R.id.inputEdit_chat_search);
        AppCompatImageView emptyImg = findViewById(R.id.historyDel_chat_search);

        noSearchLayout = findViewById(R.id.noSearch_chat_search);
        historyLayout = findViewById(R.id.historyItem_chat_search);

        //搜索历史
        RecyclerView historyRecycler = findViewById(R.id.historyRecycler_chat_search);
        //搜索历史流式布局
        FlowLayoutManager flowManager = new FlowLayoutManager();
        historyRecycler.setLayoutManager(flowManager);
        historyAdapter = new ContactsHistoryAdapter(historyList);
        historyRecycler.setItemAnimator(new NoItemAnimator());
        historyRecycler.setAdapter(historyAdapter);
        historyAdapter.setOnHistoryClickListener(this);

        //搜索结果
        searchRecycler = findViewById(R.id.searchRecycle_chat_search);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        searchRecycler.setLayoutManager(manager);
        searchAdapter = new ChatSearchAdapter(this, searchResults);
        //使用无动画的ItemAnimator
        searchRecycler.setItemAnimator(new NoItemAnimator());
        searchRecycler.setAdapter(searchAdapter);
        searchAdapter.setOnItemClickListener(this);

        backView.setOnClickListener(this);
        emptyImg.setOnClickListener(this);

        // The lambda reads the keyword field at run time rather than capturing the text at
        // scheduling time.
        searchRunnable = () -> runSearch(keyword);

        EditTextUtils.setEditTextInputSpace(inputEdit, 0);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //输入停止300ms后再搜索
                keyword = s.toString();
                // Removing the pending run before posting a new one debounces input: typing "a",
                // "ab", "abc" within 300 ms of each other leaves a single search for "abc".
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, 300);
            }
        });
    }

    //更新搜索
    private void runSearch(String query) {
        //判断搜索内容是否为空
        if (StringUtils.isNullOrTrimEmpty(query)) {
            //历史记录为空就不显示
            if (!historyList.isEmpty()) {
                // Empty or blank input returns the screen to its history view and clears any
                // previous results.
                historyLayout.setVisibility(View.VISIBLE);
            } else {
                historyLayout.setVisibility(View.INVISIBLE);
            }
            searchRecycler.setVisibility(View.INVISIBLE);
            noSearchLayout.setVisibility(View.INVISIBLE);

            //清空数据并通知Adapter更新
            searchResults.clear();
            // Clearing here on the UI thread is immediate; a worker-thread search still in flight
            // can post message 1 afterwards and show its results again.
            searchAdapter.refreshData();
        } else {
            //保存搜索历史，如果历史相同的只保留一份
            addHistory(query);
            //开始查询
            new Thread(() -> {
                // Results are rebuilt from scratch on each run in found, and message 1 then puts
                // them in the list the adapter reads and updates the views on the handler.
                final List<ChatSearchBean> found = new ArrayList<>();

                // Counts matching contacts; together with msgCount it decides which result gets
                // the section title and which gets the "more" entry.
                int contactCount = 0;
                //查找联系人信息
                Iterator contactIt = contactList.iterator();
                while (contactIt.hasNext()) {
                    ChatTempBean chatTempBean = (ChatTempBean) contactIt.next();
                    String name = chatTempBean.getName();
                    String remark = chatTempBean.getRemark();

                    // At most maxResults + 1 contacts are kept per section. With 8 matching
                    // contacts, indexes 0 to 5 are added, index 0 gets the title, index 5 (equal
                    // to maxResults) gets the "more" link, and the remaining two are skipped.
                    if (contactCount < maxResults + 1) {
                        // Name and remark are compared in lower case with the default locale, so
                        // "Tom" matches the query "tOM".
                        boolean matchName = name.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()));
                        boolean matchRemark = !TextUtils.isEmpty(remark) && remark.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()));
                        if (matchName || matchRemark) {
                            ChatSearchBean bean = buildContactBean(chatTempBean, query, name, remark);
                            //联系人结果
                            bean.setItemType(1);
                            bean.setShowTitle(contactCount == 0);
                            bean.setShowMore(contactCount == maxResults);
                            found.add(bean);
                            contactCount++;
                        }
                    }
                }

                //查找聊天记录信息
                int msgCount = 0;
                Iterator userIt = userList.iterator();
                while (userIt.hasNext()) {
                    UserListBean userListBean = (UserListBean) userIt.next();
                    int chatType = userListBean.getChatType();
                    switch (chatType) {
                        case 0:
                            // The DAO receives the query wrapped as "%query%" together with the
                            // fixed msgTypes list; chat type 0 is looked up by user id and type 1
                            // below by group id, and any other chat type is skipped by the switch.
                            List userMsgs = AppDatabase.getInstance().msgDao().getUserMsgSearchByUserId(userListBean.getChatId(), 0, msgTypes, "%" + query + "%");
                            // One result is produced per chat, not per message; a chat with
                            // several hits becomes a single summary entry in buildMsgBean.
                            if (msgCount < maxResults + 1) {
                                if (userMsgs != null && !userMsgs.isEmpty()) {
                                    ChatSearchBean bean = buildMsgBean(userListBean, userMsgs, query);
                                    //聊天记录结果
                                    bean.setItemType(3);
                                    bean.setShowTitle(msgCount == 0);
                                    bean.setShowMore(msgCount == maxResults);
                                    found.add(bean);
                                    msgCount++;
                                }
                            }
                            break;
                        case 1:
                            List groupMsgs = AppDatabase.getInstance().msgDao().getUserMsgSearchByGroupId(userListBean.getChatId(), 1, msgTypes, "%" + query + "%");
                            if (msgCount < maxResults + 1) {
                                if (groupMsgs != null && !groupMsgs.isEmpty()) {
                                    ChatSearchBean bean = buildMsgBean(userListBean, groupMsgs, query);
                                    //聊天记录结果
                                    bean.setItemType(3);
                                    bean.setShowTitle(msgCount == 0);
                                    bean.setShowMore(msgCount == maxResults);
                                    found.add(bean);
                                    msgCount++;
                                }
                            }
                            break;
                    }
                }

                // Handing the list to the handler moves the adapter update back onto the thread
                // that owns the views.
                handler.obtainMessage(1, found).sendToTarget();
            }).start();
        }
    }

    //保存历史搜索
    public void saveHistory() {
        // An empty list is never written here; clearing persisted history goes through
        // clearHistory instead.
        if (!historyList.isEmpty()) {
            String history = String.join(",", historyList);
            new Thread(() -> {
                // Updates the type 3 row when it exists and inserts it otherwise.
                if (AppDatabase.getInstance().msgDao().getAppUserData(3) != null) {
                    AppDatabase.getInstance().msgDao().updateAppUserData(3, history);
                } else {
                    AppUserDataBean bean = new AppUserDataBean();
                    bean.setType(3);
                    bean.setMaterial(history);
                    AppDatabase.getInstance().msgDao().insertAppUserData(bean);
                }
            }).start();
        }
    }

    //记录历史搜索关键字
    public void addHistory(String content) {
        // A repeated keyword is ignored, so an existing entry keeps its position rather than
        // moving to the front.
        if (!historyList.contains(content)) {
            historyList.add(0, content);
            // Keeps six entries: with six stored, adding "x" at index 0 makes seven and subList(6,
            // 7) drops the oldest.
            if (historyList.size() > 6) {
                historyList.subList(6, historyList.size()).clear();
            }
            historyAdapter.refresh();
            // Every new keyword rewrites the whole comma-joined history in the database.
            saveHistory();
        }
    }

    //清空历史搜索
    public void clearHistory() {
        //历史记录为空，不执行清空操作
        if (historyList.isEmpty()) {
            // Nothing in memory to clear, so the database is left untouched as well.
            return;
        }
        //清空历史记录
        historyList.clear();
        historyAdapter.refresh();
        new Thread(() -> {
            // Only an existing row is blanked; loadSavedHistory then reads the empty string as no
            // history and hides the section.
            if (AppDatabase.getInstance().msgDao().getAppUserData(3) != null) {
                AppDatabase.getInstance().msgDao().updateAppUserData(3, "");
            }
        }).start();
    }

    @Override
    public void onHistoryClick(View v, int position, String history) {
        keyword = history;
        // setText fires the TextWatcher, so a history tap starts the same debounced search;
        // addHistory then ignores the keyword because it is already in the list.
        inputEdit.setText(keyword);
        inputEdit.requestFocus();
        //设置光标位置为字符末尾
        inputEdit.setSelection(keyword.length());
    }

    @Override
    public void onItemClick(View v, int position, String data, int chatType, String chatName, String chatHead, int itemType, List msgIdData) {
        // The "more" view opens the full list for the tapped section, identified by itemType,
        // using the current keyword.
        if (v.getId() == R.id.moreItem_item_search_chat) {
            //点击查看更多，进入搜索更多界面
            Intent intent = new Intent(this, SearchChatMoreActivity.class);
            intent.putExtra("itemType", itemType);
            intent.putExtra("searchContent", keyword);
            startActivity(intent);
        } else if (v.getId() == R.id.infoItem_item_search_chat) {
            switch (itemType) {
                case 1:
                case 2:
                    // Contact results (types 1 and 2) open the chat without a target message,
                    // hence the null last argument.
                    NavUtils.openChat(SearchChatActivity.this, chatType, data, chatName, UserSession.userAvatar, chatHead, -1, null, null);
                    break;
                case 3:
                    // The number of ids set by buildMsgBean selects the target: one id opens the
                    // chat scrolled to that message, several open SearchChatInfoActivity, and a
                    // null or empty list does nothing.
                    if (msgIdData != null && msgIdData.size() == 1) {
                        //跳转指定聊天，并且滚到指定聊天消息
                        NavUtils.openChat(SearchChatActivity.this, chatType, data, chatName, UserSession.userAvatar, chatHead, -1, null, (String) msgIdData.get(0));
                    } else if (msgIdData != null && msgIdData.size() > 1) {
                        //跳转聊天记录
                        Intent intent = new Intent(SearchChatActivity.this, SearchChatInfoActivity.class);
                        intent.putExtra("chatId", data);
                        intent.putExtra("chatName", chatName);
                        intent.putExtra("chatHead", chatHead);
                        intent.putExtra("searchContent", keyword);
                        intent.putExtra("chatType", chatType);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back hides the keyboard before finishing; the delete icon clears history.
        int id = v.getId();
        if (id == R.id.back_chat_search) {
            KeyboardUtils.hideKeyboard(this);
            finish();
        } else if (id == R.id.historyDel_chat_search) {
            clearHistory();
        }
    }


    //构建搜索用户信息
    public final ChatSearchBean buildContactBean(ChatTempBean chatTempBean, String keyword, String name, String remark) {
        // The result keeps the original name; nameHtml is set only when the keyword occurs with
        // exactly matching case.
        ChatSearchBean bean = new ChatSearchBean(chatTempBean.getChatType(), chatTempBean.getChatId(), chatTempBean.getName(), chatTempBean.getAvatar());
        // This lookup is case-sensitive, while runSearch matched case-insensitively, so "Anna"
        // found by the query "an" gets no highlighted name, and only the first occurrence in a
        // name is wrapped.
        int nameStart = name.indexOf(keyword);
        if (nameStart != -1) {
            String beforeName = name.substring(0, nameStart);
            String highlightName = name.substring(nameStart, nameStart + keyword.length());
            String afterName = name.substring(nameStart + keyword.length());
            String finalName = beforeName + "<font color='#1E93FC'>" + highlightName + "</font>" + afterName;
            bean.setNameHtml(finalName);
        }
        if (!TextUtils.isEmpty(remark)) {
            StringBuilder finalRemark = new StringBuilder();
            int start = 0;
            int end;
            // Every occurrence in the remark is wrapped, found case-insensitively but copied with
            // its original characters: remark "abAB" with keyword "ab" yields two font spans
            // around "ab" and "AB".
            while ((end = remark.toLowerCase(Locale.getDefault()).indexOf(keyword.toLowerCase(Locale.getDefault()), start)) != -1) {
                finalRemark.append(remark, start, end);
                finalRemark.append("<font color='#1E93FC'>");
                finalRemark.append(remark, end, end + keyword.length());
                finalRemark.append("</font>");
                start = end + keyword.length();
            }
            // Appends whatever follows the last match, or the whole remark when nothing matched.
            finalRemark.append(remark.substring(start));
            String remarkHtml = finalRemark.toString();
            bean.setMsgHtml(remarkHtml);
        }
        return bean;
    }

    //构建搜索用户聊天信息
    public final ChatSearchBean buildMsgBean(UserListBean userListBean, List msgList, String keyword) {
        // Collects the uuids of matched messages; their count later selects the click behaviour in
        // onItemClick.
        List<String> uuids = new ArrayList<>();
        // A single hit shows the message itself with the sender prefixed; more hits collapse into
        // a count.
        if (msgList.size() == 1) {
            UserMsgBean msgBean = (UserMsgBean) msgList.get(0);
            String sendName;
            //群成员id用户信息
            UserGroupBean groupBean = (UserGroupBean) userGroupMap.get(msgBean.getUserId());
            //@id替换成id对应的群成员名字
            String msg = replaceMentions(msgBean.getMsg(), userListBean.getChatType());
            //发送人名字
            if (MsgUtils.isSendMsg(msgBean.getMsgType())) {
                // For sent messages the current user's name is shown; received messages use the
                // member looked up in userGroupMap, falling back to "未知" when the sender is
                // unknown.
                sendName = UserSession.userName;
            } else {
                sendName = groupBean != null ? groupBean.getName() : "未知";
            }

            ChatSearchBean bean = new ChatSearchBean(userListBean.getChatType(), userListBean.getChatId(), userListBean.getName(), userListBean.getAvatar(), msg);
            // The keyword is searched in the text after mention replacement and case-sensitively,
            // so msgHtml stays unset when only a case-insensitive database match exists.
            int msgStart = msg.indexOf(keyword);
            if (msgStart != -1) {
                String beforeMsg = msg.substring(0, msgStart);
                String highlightMsg = msg.substring(msgStart, msgStart + keyword.length());
                String afterMsg = msg.substring(msgStart + keyword.length());
                String finalMsg = beforeMsg + "<font color='#1E93FC'>" + highlightMsg + "</font>" + afterMsg;
                // Produces, for example, "Li：hello <font…>wor</font>ld" for the query "wor".
                String msgHtml = sendName + "：" + finalMsg;
                bean.setMsgHtml(msgHtml);
            }
            uuids.add(msgBean.getUuid());
            bean.setMsgIds(uuids);
            return bean;
        }
        // Three hits give a summary text of "包含3条相关记录" and all three uuids.
        ChatSearchBean bean = new ChatSearchBean(userListBean.getChatType(), userListBean.getChatId(), userListBean.getName(), userListBean.getAvatar(), "包含" + msgList.size() + "条相关记录");
        for (Object msgBean : msgList) {
            uuids.add(((UserMsgBean) msgBean).getUuid());
        }
        bean.setMsgIds(uuids);
        return bean;
    }

    //加载聊天列表
    public final void loadUserList() {
        // Assigned before the worker thread starts, so it is set before any search can pass it to
        // the message queries.
        msgTypes = Arrays.asList(2, 1, 13, 12);
        //聊天列表
        new Thread(() -> {
            List<UserListBean> userListBeans = AppDatabase.getInstance().msgDao().getUserListAll();

            if (userListBeans != null && !userListBeans.isEmpty()) {
                // Chats are appended once; nothing here removes or refreshes them during the
                // screen's lifetime.
                userList.addAll(userListBeans);
            }
        }).start();
    }

    //请求服务器联系人列表，用于搜索时显示
    public final void loadRemoteContacts() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        // The request carries an empty parameter map; UserSearchCallback handles the reply.
        RequestHelper.post(this, holder, new HashMap<>(), ServerUrls.chatFollowEachOtherUrl, "DEV_SearchChat");
        holder.callback = new UserSearchCallback();
    }

    //@id替换成群成员用户名
    public final String replaceMentions(String content, int chatType) {
        // Replacement applies only to group chats (type 1) and only after member data has reached
        // userGroupMap; otherwise the text is returned unchanged.
        if (content.contains("@") && chatType == 1 && userGroupMap != null && !userGroupMap.isEmpty()) {
            // Matches "@" followed by upper-case letters and then digits, such as "@AB12",
            // capturing the id without the "@".
            Pattern pattern = Pattern.compile("@([A-Z]+\\d+)");
            Matcher matcher = pattern.matcher(content);

            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                String userId = matcher.group(1);
                UserGroupBean userGroupBean = (UserGroupBean) userGroupMap.get(userId);
                // Ids missing from the map get no appendReplacement, so the following
                // appendReplacement or appendTail copies the original "@id" text unchanged.
                if (userGroupBean != null) {
                    // quoteReplacement makes "$" or "\" in a member name literal instead of a
                    // group reference. With U7 mapped to "Li", "hi @U7" becomes "hi <font
                    // color='#088CFF'>@Li</font>".
                    matcher.appendReplacement(sb, Matcher.quoteReplacement("<font color='#088CFF'>@" + userGroupBean.getName() + "</font>"));
                }
            }
            // Copies the text after the last match, which completes the rebuilt string.
            matcher.appendTail(sb);
            //替换后的结果
            return sb.toString();
        }
        return content;
    }

    //处理联系人列表请求的回调
    public class UserSearchCallback extends BaseCallback {

        @Override
        public void onSuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.optInt("code");
                // Only a response with code 200 and a non-empty content.data array is processed;
                // other replies are ignored silently.
                if (code == 200) {
                    JSONObject content = jsonObject.optJSONObject("content");
                    if (content != null) {
                        JSONArray array = content.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            // Database writes and list updates run off the callback thread;
                            // contacts become searchable one by one as this loop adds them.
                            new Thread(() -> {
                                for (int i = 0; i < array.length(); i++) {
                                    String chatId = array.optJSONObject(i).optString("imId");
                                    String name = array.optJSONObject(i).optString("username");
                                    String avatar = array.optJSONObject(i).optString("avatar");
                                    String remark = array.optJSONObject(i).optString("remark");

                                    ChatTempBean bean = new ChatTempBean();
                                    bean.setChatId(chatId);
                                    // Every server contact is stored as a one-to-one chat, so
                                    // onItemClick opens it with chat type 0.
                                    bean.setChatType(0);
                                    bean.setName(name);
                                    bean.setAvatar(avatar);
                                    bean.setRemark(remark);
                                    contactList.add(bean);

                                    UserGroupBean groupBean = new UserGroupBean();
                                    groupBean.setUserId(chatId);
                                    groupBean.setName(name);
                                    groupBean.setAvatar(avatar);
                                    groupBean.setRemark(remark);
                                    // Upserts the member record by user id, so a user seen before
                                    // has name, avatar and remark refreshed instead of duplicated.
                                    if (AppDatabase.getInstance().msgDao().getUserGroupByUserId(chatId) == null) {
                                        AppDatabase.getInstance().msgDao().insertUserGroup(groupBean);
                                    } else {
                                        AppDatabase.getInstance().msgDao().updateUserGroupByUserId(chatId, name, avatar, remark);
                                    }

                                    // Existing chat-list rows get the latest name and avatar; no
                                    // chat-list row is created for contacts without one.
                                    if (AppDatabase.getInstance().msgDao().getUserListByUserId(chatId) != null) {
                                        AppDatabase.getInstance().msgDao().updateInfoUserList(chatId, name, avatar);
                                    }

                                    // Makes the contact available for sender names and mention
                                    // replacement in buildMsgBean and replaceMentions.
                                    userGroupMap.put(chatId, groupBean);
                                }
                            }).start();
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is logged and no contacts are added, leaving the contact section
                // of results empty.
                LogUtils.e("DEV_SearchChat", "JSONException: " + e.getMessage());
            }
        }

        @Override
        public void onError(Response error) {
            super.onError(error);
            new Thread(() -> {
                // Without a server reply, cached members from the database still fill
                // userGroupMap, but contactList stays empty, so no contact results appear.
                List<UserGroupBean> userGroupBeans = AppDatabase.getInstance().msgDao().getUserGroup();
                if (userGroupBeans == null || userGroupBeans.isEmpty()) {
                    return;
                }
                // Members are keyed by user id, matching how buildMsgBean and replaceMentions look
                // them up.
                for (UserGroupBean userGroupBean : userGroupBeans) {
                    userGroupMap.put(userGroupBean.getUserId(), userGroupBean);
                }
            }).start();
        }

        @Override
        public void onFinish() {

        }
    }
}
