/*
 * Shows a chat's stored message history in three pages, switched only by three tab labels, and
 * runs a keyword search over the chat's messages. The search runs on a worker thread and posts its
 * rows as message what 0 to handleMessage. That call swaps the history pages for the result list,
 * or for a no-result layout when nothing matched. Emptying the search box switches back to the
 * history pages. Pages call onVideoPlay to open a player that is inflated from a ViewStub on first
 * use. The player helper is then forwarded pause, resume, configuration, destroy and back-press
 * events.
 */
package com.eldenor.semiknow.core.letter.chat.setting.history;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.adapter.FragmentListAdapter;
import app.adapter.ChatMessageAdapter;
import app.endpoints.UserSession;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.bean.UserMsgBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.KeyboardUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.TopBar;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import app.media.player.VideoPlayerHelper;
import androidx.core.content.ContextCompat;

/**
 * 聊天记录界面.
 */
public class ChatHistoryActivity extends BaseActivity implements View.OnClickListener, ChatHistoryFragment.VideoPlayListener {
    /**
     * Id of the peer user or of the group, depending on chatType; each page receives it as its
     * chatId, and the search queries use it.
     */
    public String toUserImId;
    public String avatarOther;
    public String chatName;
    /**
     * 0 selects the one-to-one adapter and ByUserId queries, 1 selects the group adapter and
     * ByGroupId queries; it is read from the intent before initViews uses it.
     */
    public int chatType = 0;
    /**
     * Last search text after trimming; it is set only when the Enter key is pressed.
     */
    public String searchKeyword;
    public final List<Fragment> fragments = new ArrayList<>();
    /**
     * Backing list of the search adapter, so it is changed only on the main thread: filled in
     * handleMessage and cleared when the search box is emptied.
     */
    public final List<UserMsgBean> searchResults = new ArrayList<>();
    /**
     * Group members keyed by user id, for the group search adapter; it is filled on the first
     * group search and reused by later searches.
     */
    public final Map<String, UserGroupBean> userGroupMap = new HashMap<>();
    public AppCompatTextView allMsgTab, textMsgTab, imageMsgTab;
    public ViewPager2 viewPager;
    public ChatMessageAdapter adapter;
    public RecyclerView searchRecycler;
    public LinearLayout historyLayout, noSearchLayout;
    /**
     * Type codes the search is limited to; both search branches pass the same list.
     */
    public List msgTypes;
    /**
     * The player views and the helper stay null until the first onVideoPlay call; callers
     * null-check them.
     */
    public RelativeLayout detailPlayerLayout;
    public View detailPlayerView;
    public ViewStub detailPlayerViewStub;
    public StandardGSYVideoPlayer detailPlayer;
    public VideoPlayerHelper videoController;

    // 边对边
    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_history_chat);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_history_chat, topBar, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history);
        edgeToEdge();
        toUserImId = getIntent().getStringExtra("toUserImId");
        chatType = getIntent().getIntExtra("chatType", 0);
        avatarOther = getIntent().getStringExtra("avatar_other");
        chatName = getIntent().getStringExtra("chatName");
        // initViews must run after chatType is read, because it picks the search adapter
        // constructor from that value.
        initViews();
        initViewPager();
    }

    private void initViews() {
        FixedLineHeightEditText search = findViewById(R.id.search_history_chat);
        historyLayout = findViewById(R.id.history_history_chat);
        noSearchLayout = findViewById(R.id.noSearch_history_chat);
        allMsgTab = findViewById(R.id.allMsg_history_chat);
        textMsgTab = findViewById(R.id.textMsg_history_chat);
        imageMsgTab = findViewById(R.id.imageMsg_history_chat);
        viewPager = findViewById(R.id.viewPager2_history_chat);
        detailPlayerViewStub = findViewById(R.id.videoViewStub_history_chat);
        searchRecycler = findViewById(R.id.recyclerSearch_history_chat);
        searchRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        searchRecycler.setItemAnimator(new NoItemAnimator());
        // Both adapters share searchResults, so the rows handleMessage copies in show after
        // refreshAll. The group variant resolves senders through userGroupMap; the one-to-one
        // variant gets the peer's avatar and name.
        switch (chatType) {
            case 1:
                adapter = new ChatMessageAdapter(this, searchResults, UserSession.userAvatar, userGroupMap, UserSession.userId, true);
                break;
            case 0:
                adapter = new ChatMessageAdapter(this, searchResults, UserSession.userAvatar, avatarOther, chatName, UserSession.userId, true);
                break;
        }
        searchRecycler.setAdapter(adapter);

        msgTypes = Arrays.asList(2, 1, 13, 12);
        allMsgTab.setOnClickListener(this);
        textMsgTab.setOnClickListener(this);
        imageMsgTab.setOnClickListener(this);

        // 去掉EditText的空格
        EditTextUtils.setEditTextInputSpace(search, 0);

        // Reacts only to the ACTION_DOWN of Enter, so the matching key-up does not search a second
        // time. For example, "  hi " becomes "hi" and is searched, while text that is blank after
        // trimming only shows a toast. The listener always returns false, so the key still gets
        // its default handling.
        search.setOnKeyListener((v, keyCode, event) -> {
            // 判断是否为回车按键
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (search.getText() != null) {
                    searchKeyword = search.getText().toString().trim();
                    KeyboardUtils.hideKeyboard(this);
                    if (TextUtils.isEmpty(searchKeyword)) {
                        ToastUtils.shortMessage(this, "搜索内容不能为空", false);
                        return false;
                    }
                    searchMessages(searchKeyword);
                }
            }
            return false;
        });

        // 监听输入框的清空情况
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs when the box becomes empty, for example when the user clears it. The result
                // list is hidden in the same step, so clearing searchResults needs no adapter
                // refresh.
                if (TextUtils.isEmpty(s.toString())) {
                    searchResults.clear();
                    historyLayout.setVisibility(View.VISIBLE);
                    searchRecycler.setVisibility(View.GONE);
                    noSearchLayout.setVisibility(View.GONE);
                }
            }
        });

        // 是否启用
        boolean enabled = true;
        // Order matters. The player is told first, then GSYVideoManager may consume the press, then
        // a visible video overlay is hidden. Only when none of these apply does the screen close.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(enabled) {
            @Override
            public void handleOnBackPressed() {
                if (videoController != null) {
                    videoController.onBackPressed();
                }
                if (GSYVideoManager.backFromWindowFull(ChatHistoryActivity.this)) {
                    return;
                }
                if (detailPlayerLayout != null && detailPlayerLayout.getVisibility() == View.VISIBLE) {
                    detailPlayerLayout.setVisibility(View.GONE);
                    return;
                }
                finish();
            }
        };
        // Passing this as the lifecycle owner ties the callback to the activity's lifecycle.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    /**
     * Pages get msgType 0, 1 and 2. An offscreen limit of 2 covers all three pages, so each page
     * keeps the rows it loaded. Swiping is off, so only the tabs in onClick change the page.
     */
    private void initViewPager() {
        fragments.add(ChatHistoryFragment.newInstance(toUserImId, avatarOther, chatName, 0, chatType));
        fragments.add(ChatHistoryFragment.newInstance(toUserImId, avatarOther, chatName, 1, chatType));
        fragments.add(ChatHistoryFragment.newInstance(toUserImId, avatarOther, chatName, 2, chatType));

        FragmentListAdapter pagerAdapter = new FragmentListAdapter(this, fragments);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setUserInputEnabled(false);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // what 0 is sent by searchMessages once its query finishes, with the rows it found. The
        // history view is hidden in both branches. An empty result shows the no-result layout
        // instead of the list.
        switch (msg.what) {
            case 0:
                searchResults.clear();
                // The cast matches searchMessages, which always sends a List<UserMsgBean> as obj.
                searchResults.addAll((List<UserMsgBean>) msg.obj);
                if (!searchResults.isEmpty()) {
                    adapter.refreshAll();
                    historyLayout.setVisibility(View.GONE);
                    searchRecycler.setVisibility(View.VISIBLE);
                    noSearchLayout.setVisibility(View.GONE);
                } else {
                    historyLayout.setVisibility(View.GONE);
                    searchRecycler.setVisibility(View.GONE);
                    noSearchLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
        return false;
    }

    // 搜索消息 （用户&群聊）
    public final void searchMessages(final String keyWord) {
        // The keyword is wrapped in % on both sides before it is queried; for example, "cat" is
        // queried as "%cat%".
        new Thread(() -> {
            // Rows are gathered here and handed to the list the adapter reads on the main thread.
            final List<UserMsgBean> found = new ArrayList<>();
            switch (chatType) {
                case 0:
                    found.addAll(AppDatabase.getInstance().msgDao().getUserMsgSearchByUserId(toUserImId, 0, msgTypes, "%" + keyWord + "%"));
                    break;
                case 1:
                    // The member lookup runs only while the map is empty, so group data is read
                    // from the database once for this screen.
                    if (userGroupMap != null && userGroupMap.isEmpty()) {
                        final List<UserGroupBean> userGroupBeans = AppDatabase.getInstance().msgDao().getUserGroup();
                        if (userGroupBeans != null && !userGroupBeans.isEmpty()) {
                            for (UserGroupBean item : userGroupBeans) {
                                userGroupMap.put(item.getUserId(), item);
                            }
                        }
                    }
                    found.addAll(AppDatabase.getInstance().msgDao().getUserMsgSearchByGroupId(toUserImId, 1, msgTypes, "%" + keyWord + "%"));
                    break;
            }
            // found is a new list on each search, so the worker thread never touches
            // searchResults; handleMessage copies the rows across on the main thread.
            handler.obtainMessage(0, found).sendToTarget();
        }).start();
    }

    @Override
    public void onVideoPlay(String url) {
        // A ViewStub can be inflated only once, so the first call inflates it and keeps its views;
        // later calls only show the layout again.
        if (detailPlayerView == null) {
            detailPlayerView = detailPlayerViewStub.inflate();
            AppCompatImageView detailPlayerClose = detailPlayerView.findViewById(R.id.detailPlayerClose_view_stub_chat);
            detailPlayerLayout = detailPlayerView.findViewById(R.id.detailPlayerItem_view_stub_chat);
            detailPlayer = detailPlayerView.findViewById(R.id.detailPlayer_view_stub_chat);
            detailPlayerClose.setOnClickListener(this);
        } else {
            detailPlayerLayout.setVisibility(View.VISIBLE);
        }
        // A new helper is built for each URL, and it replaces the one kept in videoController.
        videoController = new VideoPlayerHelper(this, detailPlayer, url, "", "");
        videoController.play(-1.0, -1);
    }

    /**
     * A tab does nothing while its page is already shown; otherwise it gets the highlight colour,
     * the other two tabs get the plain colour, and the pager moves. The close button hides the
     * player and releases the helper, but keeps the inflated views for the next onVideoPlay.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.allMsg_history_chat) {
            if (viewPager.getCurrentItem() != 0) {
                allMsgTab.setTextColor(ContextCompat.getColor(this, R.color.chat_history_tab));
                textMsgTab.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black2));
                imageMsgTab.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black2));
                viewPager.setCurrentItem(0, true);
            }
        } else if (id == R.id.textMsg_history_chat) {
            if (viewPager.getCurrentItem() != 1) {
                allMsgTab.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black2));
                textMsgTab.setTextColor(ContextCompat.getColor(this, R.color.chat_history_tab));
                imageMsgTab.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black2));
                viewPager.setCurrentItem(1, true);
            }
        } else if (id == R.id.imageMsg_history_chat) {
            if (viewPager.getCurrentItem() != 2) {
                allMsgTab.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black2));
                textMsgTab.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black2));
                imageMsgTab.setTextColor(ContextCompat.getColor(this, R.color.chat_history_tab));
                viewPager.setCurrentItem(2, true);
            }
        } else if (id == R.id.detailPlayerClose_view_stub_chat) {
            detailPlayerLayout.setVisibility(View.GONE);
            if (videoController != null) {
                videoController.release();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoController != null) {
            videoController.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoController != null) {
            videoController.release();
        }
    }

    @Override
    public void onPause() {
        // The player is paused before the activity pauses, and resumed only after super.onResume
        // has run.
        if (videoController != null) {
            videoController.onPause(true);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoController != null) {
            videoController.onResume(false);
        }
    }
}
