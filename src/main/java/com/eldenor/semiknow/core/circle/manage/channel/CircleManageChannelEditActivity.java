/*
 * Provides a screen for creating a new channel topic in a circle, or renaming and re-iconing an
 * existing one, chosen by the "isAddChannel" extra. The activity reads its starting values from
 * the launching intent, fills a fixed grid of icon choices, and then posts message 0 so the title,
 * button labels and click listeners are set up on a later handler pass. Typing in the name field,
 * tapping a grid icon, or picking a suggested name from the bottom popup all update the shared
 * `content` and `iconResId` fields. `refreshView` then redraws the character counter and a preview
 * row from those fields. Confirming sends one POST, and a response code of 200 closes the screen
 * with a refresh result.
 */
package com.eldenor.semiknow.core.circle.manage.channel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.ChannelBean;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.KeyboardUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ResIdUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.GridItemDecoration;
import com.eldenor.semiknow.view.PopupBottomPaddingView;
import com.eldenor.semiknow.view.TopBar;

import app.http.BaseCallback;
import app.http.RequestHelper;
import app.adapter.ChannelManageAdapter;
import app.adapter.ChannelTextAdapter;
import app.endpoints.ServerUrls;
import app.dialog.LoadingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.lxj.xpopup.XPopup;

public class CircleManageChannelEditActivity extends BaseActivity implements ChannelManageAdapter.ChannelItemClickListener, View.OnClickListener {

    private final static String TAG = "CXC_CircleManageChannelEdit";
    private TopBar topBar;
    private FixedLineHeightEditText editText;
    private AppCompatTextView numberText, channelText, tipText;
    private LinearLayout channelItemLayout;
    private AppCompatImageView iconView;
    private AppCompatButton confirmButton;
    /**
     * `iconResId` uses -1 to mean that no icon is chosen, while `circleId` and `channelId` default
     * to 0 when the intent does not supply them.
     */
    private int circleId, channelId, iconResId;
    /**
     * The same list backs both the icon grid adapter and the popup's text adapter, so a lock flag
     * set from either place shows up in both.
     */
    private final List<ChannelBean> channelList = new ArrayList<>();
    private String content = "";
    private boolean isAddChannel;
    private ChannelManageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_manage_channel_edit);
        edgeToEdge();
        circleId = getIntent().getIntExtra("circleId", 0);
        channelId = getIntent().getIntExtra("channelId", 0);
        // `getStringExtra` returns null when the key is absent, so `content` can start as null;
        // every later emptiness check uses `TextUtils.isEmpty`, which treats null as empty.
        content = getIntent().getStringExtra("content");
        iconResId = getIntent().getIntExtra("resId", -1);
        isAddChannel = getIntent().getBooleanExtra("isAddChannel", false);
        initViews();
        // `initViews` must run before `initChannels`, because `initChannels` calls `refresh` on
        // the adapter that `initViews` creates.
        initChannels();
    }

    public void edgeToEdge() {
        topBar = findViewById(R.id.topBar_edit_channel_manage_circle);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_edit_channel_manage_circle, topBar, false);
    }

    private void initViews() {
        editText = findViewById(R.id.editText_edit_channel_manage_circle);
        numberText = findViewById(R.id.number_edit_channel_manage_circle);
        channelItemLayout = findViewById(R.id.channelItem_edit_channel_manage_circle);
        channelText = findViewById(R.id.channel_edit_channel_manage_circle);
        iconView = findViewById(R.id.icon_edit_channel_manage_circle);
        tipText = findViewById(R.id.tip_edit_channel_manage_circle);
        confirmButton = findViewById(R.id.confirm_edit_channel_manage_circle);
        RecyclerView recyclerView = findViewById(R.id.recyclerView_edit_channel_manage_circle);
        // The grid uses 8 columns, and the item decoration is given the same count so its spacing
        // matches the layout.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 8, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridItemDecoration(this, 8, getResources().getDimensionPixelSize(R.dimen.circle_channel_item), getResources().getDimensionPixelSize(R.dimen.big_margin)));
        adapter = new ChannelManageAdapter(channelList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // The limit of 5 passed here is the same 5 that `refreshView` prints as the counter's
        // denominator.
        EditTextUtils.setEditTextInputSpace(editText, 5);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                content = s.toString();
                refreshView();
            }
        });
    }

    private void initChannels() {
        // Each entry is created already locked when its id equals the icon id from the intent, so
        // in edit mode the current icon appears selected; the list order decides grid position and
        // does not follow id order.
        channelList.add(new ChannelBean("日常", 101, iconResId == 101));
        channelList.add(new ChannelBean("水帖", 102, iconResId == 102));
        channelList.add(new ChannelBean("求购", 103, iconResId == 103));
        channelList.add(new ChannelBean("资源", 105, iconResId == 105));
        channelList.add(new ChannelBean("表白", 106, iconResId == 106));
        channelList.add(new ChannelBean("交友", 107, iconResId == 107));
        channelList.add(new ChannelBean("活动", 108, iconResId == 108));
        channelList.add(new ChannelBean("分享", 110, iconResId == 110));
        channelList.add(new ChannelBean("吐槽", 111, iconResId == 111));
        channelList.add(new ChannelBean("动态", 113, iconResId == 113));
        channelList.add(new ChannelBean("图文", 114, iconResId == 114));
        channelList.add(new ChannelBean("笔记", 115, iconResId == 115));
        channelList.add(new ChannelBean("失物招领", 104, iconResId == 104));
        channelList.add(new ChannelBean("二手交易", 109, iconResId == 109));
        channelList.add(new ChannelBean("求助/提问", 112, iconResId == 112));
        adapter.refresh();
        // The title and listener setup is deferred to message 0 on the handler rather than done
        // inline.
        handler.sendEmptyMessage(0);
    }

    /**
     * Keeps at most one icon selected. All locks are cleared first, then the tapped item is either
     * locked or left unlocked. For example, tapping the unselected 103 sets `iconResId` to 103 and
     * locks only that item, and tapping it again resets `iconResId` to -1 and leaves nothing
     * locked.
     */
    @Override
    public void onItemClick(View view, int adapterPosition, int resId, boolean isSelected) {
        for (ChannelBean channelBean : channelList) channelBean.setLocked(false);
        if (isSelected) {
            iconResId = -1;
            channelList.get(adapterPosition).setLocked(false);
        } else {
            iconResId = resId;
            channelList.get(adapterPosition).setLocked(true);
        }
        adapter.refresh();
        refreshView();
    }

    // 0: set up title and buttons for add or edit mode; 1: request succeeded
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                if (isAddChannel) {
                    topBar.setTitleContent("添加专题");
                    confirmButton.setText("确认添加");
                    // In add mode the preview row starts hidden; it only appears once
                    // `refreshView` sees non-empty text.
                    channelItemLayout.setVisibility(View.INVISIBLE);
                } else {
                    topBar.setTitleContent("编辑专题");
                    confirmButton.setText("保存更改");
                    channelItemLayout.setVisibility(View.VISIBLE);
                    // This `setText` fires the text watcher, so the counter and preview are drawn
                    // from the intent's name without a separate `refreshView` call.
                    editText.setText(content);
                }
                tipText.setOnClickListener(this);
                confirmButton.setOnClickListener(this);
                break;
            case 1:
                if (isAddChannel) ToastUtils.shortMessage(this, "添加成功", true);
                else ToastUtils.shortMessage(this, "编辑成功", true);
                finishWithResult();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tip_edit_channel_manage_circle) {
            // The keyboard is hidden before the popup is shown.
            KeyboardUtils.hideKeyboard(this);
            new XPopup.Builder(this).asCustom(new PopupBottomPaddingView(this) {
                @Override
                public int getImplLayoutId() {
                    return R.layout.pop_circle_manage_channel;
                }

                @Override
                public void onCreate() {
                    super.onCreate();
                    RecyclerView recyclerView = findViewById(R.id.recyclerView_channel_manage_circle_pop);
                    FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(CircleManageChannelEditActivity.this);
                    flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
                    flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
                    flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
                    recyclerView.setLayoutManager(flexboxLayoutManager);
                    ChannelTextAdapter channelTextAdapter = new ChannelTextAdapter(channelList);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(channelTextAdapter);
                    // Choosing a suggestion replaces both the icon and the name. `iconResId`
                    // becomes the entry's id, only entries with that id stay locked, and the field
                    // text becomes the entry's label, which in turn updates `content` through the
                    // watcher.
                    channelTextAdapter.setOnItemClickListener((view1, adapterPosition, channel, resId, isSelected) -> {
                        iconResId = resId;
                        for (ChannelBean channelBean : channelList) {
                            channelBean.setLocked(channelBean.getResId() == resId);
                        }
                        adapter.refresh();
                        editText.setText(channel);
                        // The cursor is moved to the end of the inserted label only when the field
                        // can take focus.
                        if (editText.isFocusable()) editText.setSelection(channel.length());
                        dismiss();
                    });
                }
            }).show();
        } else if (view.getId() == R.id.confirm_edit_channel_manage_circle) {
            // The check reads `content`, which the watcher keeps equal to the field text, so a
            // blank field is rejected before any loading dialog or request starts.
            if (TextUtils.isEmpty(content)) {
                ToastUtils.shortMessage(this, "专题名称不能为空", false);
                return;
            }
            if (isAddChannel) addChannel();
            else editChannel();
        }
    }

    public final void addChannel() {
        // The loading dialog shown here is dismissed only in the callback's `onFinish`.
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("communityId", circleId);
        // The icon key is left out of the body entirely when no icon is chosen, rather than being
        // sent as -1.
        if (iconResId != -1) map.put("iconId", iconResId);
        map.put("topicName", content);
        map.put("isSystemTopic", 0);
        // `post` receives the holder rather than the callback itself, and the callback is placed
        // into the holder's field after this call.
        RequestHelper.post(this, callbackHolder, map, ServerUrls.topicAddedUrl, TAG);
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    String msg = json.optString("message");
                    // Only code 200 counts as success and triggers message 1. Any other code shows
                    // the server's message text, and a body that is not valid JSON is logged
                    // without showing the user anything.
                    if (code == 200) handler.sendEmptyMessage(1);
                    else ToastUtils.shortMessage(CircleManageChannelEditActivity.this, msg, false);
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
     * Differs from `addChannel` in that it identifies the topic by `channelId` under "id", sends
     * no circle id or system-topic flag, and posts to the alter endpoint.
     */
    public final void editChannel() {
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("id", channelId);
        if (iconResId != -1) map.put("iconId", iconResId);
        map.put("topicName", content);
        RequestHelper.post(this, callbackHolder, map, ServerUrls.topicAlterUrl, TAG);
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    String msg = json.optString("message");
                    if (code == 200) handler.sendEmptyMessage(1);
                    else ToastUtils.shortMessage(CircleManageChannelEditActivity.this, msg, false);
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
     * Redraws the counter and preview from `content` and `iconResId`. For example, with "abc" and
     * icon -1 the counter reads "3/5", the row shows "abc", and the icon view is hidden if
     * `ResIdUtils` maps -1 to -1. An empty or null `content` shows "0/5", hides the row and leaves
     * the icon view unchanged.
     */
    public final void refreshView() {
        if (TextUtils.isEmpty(content)) {
            numberText.setText(String.format("0/%s", 5));
            channelItemLayout.setVisibility(View.INVISIBLE);
        } else {
            numberText.setText(String.format("%s/%s", content.length(), 5));
            channelItemLayout.setVisibility(View.VISIBLE);
            channelText.setText(content);
            // `getImageResource` returning -1 is the signal that there is no drawable to show, and
            // in that case the view is removed from layout with GONE.
            if (ResIdUtils.getImageResource(iconResId) == -1) iconView.setVisibility(View.GONE);
            else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(ResIdUtils.getImageResource(iconResId));
            }
        }
    }

    /**
     * Returns result code 1 with "isRefresh" set to true, so the caller can tell that the topic
     * list changed.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("isRefresh", true);
        setResult(1, intent);
        finish();
    }
}
