/*
 * Drives the screen for composing either a post (postType 0) or a column (any other postType),
 * optionally seeded from a draft or a returned review item passed in the intent. onCreate reads
 * the intent, inflates one of two editor layouts, then starts background loads of channels, tag
 * suggestions and followed users; their results fill shared lists and, through the handler, finish
 * setting up the channel bar. Toolbar taps, bottom popups and the emoji panel share one tool-state
 * scheme kept by applyToolState and updateEmojiPanelState. Picked media go into mediaList for
 * posts or become image columns spliced into the column list. Sending or saving a draft builds a
 * parameter map, hands it with the media to an application-scoped UploadViewModel, and closes the
 * screen.
 */
package com.eldenor.semiknow.core.post.release;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.base.BaseApp;
import com.eldenor.semiknow.bean.ChannelBean;
import com.eldenor.semiknow.bean.ColumnBean;
import com.eldenor.semiknow.bean.DraftsBean;
import com.eldenor.semiknow.bean.FriendBean;
import com.eldenor.semiknow.bean.PostTagBean;
import com.eldenor.semiknow.db.bean.AppUserDataBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.event.KeyboardEvent;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.DrawableCacheUtil;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.EmojiUtils;
import com.eldenor.semiknow.utils.KeyboardUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PasswordUtils;
import com.eldenor.semiknow.utils.PermissionUtils;
import com.eldenor.semiknow.utils.PictureSelectorUtils;
import com.eldenor.semiknow.utils.RandomUUID;
import com.eldenor.semiknow.utils.ResIdUtils;
import com.eldenor.semiknow.utils.RichUtils;
import com.eldenor.semiknow.utils.SharedPreferenceUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.CenteredImageSpan;
import com.eldenor.semiknow.view.CustomIdSpan;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NonScrollRecyclerView;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.eldenor.semiknow.view.RichAtColumnEditText;
import com.eldenor.semiknow.view.RichAtPostEditText;
import com.eldenor.semiknow.view.RichTagEditText;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.utils.MediaUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BottomPopupView;

import app.imagesave.UploadViewModel;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.dialog.PermissionDialog;
import app.ui.ClickEventTracker;
import app.adapter.ChannelAdapter;
import app.adapter.ReleaseRemindAdapter;
import app.adapter.ReleaseContentAdapter;
import app.adapter.TagAdapter;
import app.adapter.TagSelectAdapter;
import app.adapter.UpImageAdapter;
import app.adapter.EmojiAdapter;

import storage.AuthManager;
import selector.ImageCompressEngine;
import selector.ImageEngineProvider;
import selector.EditMediaInterceptor;
import selector.VideoThumbnailListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.greenrobot.eventbus.Subscribe;
import com.permissionx.guolindev.PermissionX;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Implements the click callbacks of its own adapters, so the channel strip, tag strip, picture
 * grid, both emoji grids and the column editor all report back to this one object.
 */
public class ReleaseActivity extends BaseActivity implements View.OnClickListener,
        ReleaseContentAdapter.OnItemClickListener, UpImageAdapter.OnItemClickListener,
        ChannelAdapter.OnChannelClickListener, TagAdapter.TagClickListener,
        ReleaseContentAdapter.OnHaveMarkListener, EmojiAdapter.OnEmojiClickListener {

    /**
     * unsetState shares -1 with noneToolState; channel states 1 and 2 are named here, while
     * setChannelState also takes the raw values 3 (clear the chosen channel) and 4 (show a chosen
     * channel).
     */
    public final int unsetState = -1;
    public final int channelPressedState = 1;
    public final int channelNormalState = 2;
    /**
     * Tool states choose which bottom tool icon shows its pressed drawable. noneToolState and
     * pictureToolState have no case in applyToolState, so both fall to its default branch and
     * leave all five icons normal.
     */
    public final int noneToolState = -1;
    public final int emojiToolState = 1;
    public final int pictureToolState = 2;
    public final int tagToolState = 3;
    public final int remindToolState = 4;
    public final int lookToolState = 5;
    public final int postToolState = 6;

    /**
     * Set at the end of readIntent from postType == 0. It decides which ViewStub initView inflates
     * and which submit path runs, and every postType other than 0 takes the column path.
     */
    public boolean isPostMode = true;//主要是区分帖子与栏目
    /**
     * Holds the draft's sync flag, where any nonzero value counts as on. It seeds syncCheck and is
     * compared with the checkbox in exitOrConfirm to detect edits; submission reads the checkbox
     * itself.
     */
    public boolean syncEnabled = true;//是否同步其他社区
    /**
     * True once images are in mediaList and false for a video. It chooses the picture grid's max
     * count (21 or 2) and how many more items the picker may return. A draft carrying both image
     * URLs and a video ends up false, because readIntent applies the video last.
     */
    public boolean mediaIsImage = false;//是否是图片
    /**
     * Set by updateEmojiPanelState whenever the keyboard or the emoji panel occupies the bottom
     * area. While it is true, setChannelState(4, ...) stores the channel but does not reveal the
     * chosen-channel chip.
     */
    public boolean emojiPanelOpen = false;

    public int postType = 0;//0、贴子 1、栏目
    /**
     * Starts from the session's current community and is replaced by the draft's community when a
     * draft is passed; it is sent as ydCommunityId and used to load channels.
     */
    public int communityId = UserSession.postCommunityId;
    /**
     * Values of 0 or below mean no channel. Only values above zero are sent as topicId and
     * restored on the channel chip.
     */
    public int topicId = -1;//话题id
    public int privacyType = 0;//贴子权限
    public String title = "";//栏目标题
    /**
     * For posts this is a plain string with inline tokens that buildRichText turns into spans. For
     * columns it is a JSON array of column objects that initView parses.
     */
    public String remark = "";//帖子内容或者栏目内容 json格式字符串
    public String videoCover;//视频封面
    public String draftId;

    public final Gson gson = new Gson();
    public final Map<String, String> atUserMap = new HashMap<>();//温馨提示@用户 key用户ID value名称

    public final List<ColumnBean> columns = new ArrayList<>();//发帖 列表数据
    /**
     * Holds Uri or String items. Local picks are Uris or compressed-path strings, while draft
     * items are URL strings. submitPost sorts the strings by whether they contain "http".
     */
    public final List<Object> mediaList = new ArrayList<>();
    /**
     * Snapshot of the draft's media, used only by exitOrConfirm to tell whether the media changed.
     */
    public final List<Object> originalMediaList = new ArrayList<>();
    /**
     * Per-batch map from each picked image (Uri or compressed path) to its height/width ratio. It
     * is cleared at the start of each column-mode pick, and its insertion order fixes the order of
     * the inserted image columns.
     */
    public final Map<Object, Double> imageRatioMap = new LinkedHashMap<>();//Object key Uri,String
    public final List<String> selectedTags = new ArrayList<>();//已选话题

    public final List<ChannelBean> channelList = new ArrayList<>();//可选频道列表
    public final List<PostTagBean> tagSuggestions = new ArrayList<>();//话题建议列表
    public final List<PostTagBean> searchTags = new ArrayList<>();
    public final List<FriendBean> friendList = new ArrayList<>();//好友列表
    /**
     * What the remind popup's adapter shows. refreshSearchResults rebuilds it in place from
     * friendList.
     */
    public final List<FriendBean> filteredFriendList = new ArrayList<>();

    /**
     * submitPost and submitColumnPost use this to decide whether draftId is sent as draftId (1),
     * as reviewId (2), or not at all (0).
     */
    public int originType;//0:新发；1：草稿；2：审核退回
    public DraftsBean draft;
    public View shadowView;
    public AppCompatTextView channelNormalTool;
    public AppCompatTextView channelPressedTool;
    public ConstraintLayout channelTipItem;
    public CoordinatorLayout emojiPanel;//表情面板
    public AppBarLayout emojiAppBar;//表情应用栏
    public LinearLayout channelShowItem;//频道内容
    public AppCompatCheckBox syncCheck;
    public AppCompatImageView channelShowIcon;
    public AppCompatTextView channelShowContent;
    public AppCompatButton submitButton;
    public View emojiTool, pictureTool, tagTool, remindTool, lookTool, postTool;
    public RecyclerView channelRecycler;
    public ReleaseContentAdapter richAdapter;
    public NonScrollRecyclerView columnRecycler;//栏目列表
    public RichAtPostEditText postEdit;
    public RichTagEditText tagsEdit;
    public UpImageAdapter pictureAdapter;
    public TagAdapter tagAdapter;
    public ChannelAdapter channelAdapter;
    public AppCompatTextView tagEmptyView;
    public AppCompatTextView friendEmptyView;
    /**
     * Registered in initView during onCreate, because the activity result API needs registration
     * before the activity starts. Popups fetch it through getResultLauncher.
     */
    public ActivityResultLauncher resultLauncher;

    public EmojiAdapter emojiHistoryAdapter;
    /**
     * Backs the history grid and is what saveMaterials persists. It only changes when
     * syncEmojiHistory copies pendingEmojiHistory into it, so the visible grid changes only as the
     * panel is hidden.
     */
    public final List<String> emojiHistory = new ArrayList<>();
    /**
     * Collects picks while the emoji panel is open, most recent first, capped at seven by
     * onEmojiSelected.
     */
    public final List<String> pendingEmojiHistory = new ArrayList<>();
    public ReleaseRemindAdapter friendAdapter;
    public TagSelectAdapter tagSearchAdapter;

    /**
     * 1 makes refreshSearchResults filter friends and 2 makes it search tags; any other value does
     * nothing.
     */
    public int searchType = -1;
    public String searchKeyword;
    /**
     * Bound to refreshSearchResults in initView and handed to the popups through getPendingAction.
     */
    public Runnable pendingAction;
    /**
     * Cleared on the first keyboard-open event, so the emoji panel takes its height only from the
     * first reported keyboard height.
     */
    public boolean firstKeyboardEvent = true;

    /**
     * Only events of type 1 are handled. A positive height means the keyboard opened; a zero or
     * negative height takes the closed-keyboard path of updateEmojiPanelState.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboardEvent(KeyboardEvent event) {
        if (event.getType() == 1) {
            int keyboardHeight = event.getKeyboardHeight();
            if (keyboardHeight > 0) {
                // The tool icons reset when the emoji panel is showing, and also when the panel is
                // null.
                if (emojiPanel == null || emojiPanel.getVisibility() == View.VISIBLE) {
                    applyToolState(noneToolState);
                }
                if (emojiPanel != null && firstKeyboardEvent) {
                    firstKeyboardEvent = false;//首次弹出键盘时，表情面板高度与键盘一致
                    ViewGroup.LayoutParams layoutParams = emojiPanel.getLayoutParams();
                    layoutParams.height = keyboardHeight;
                    emojiPanel.setLayoutParams(layoutParams);
                }
                // Passing true schedules hiding the panel 100 ms later and hides the sync checkbox
                // and channel chip, since the keyboard now covers the bottom area.
                updateEmojiPanelState(true);
            } else updateEmojiPanelState(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Receives both the direct listeners set in initView (back and circle) and the
        // ClickEventTracker-wrapped listeners that handleMessage attaches for the toolbar, channel
        // chip and submit button.
        int vId = v.getId();
        if (vId == R.id.back_release) {
            exitOrConfirm(true);
        } else if (vId == R.id.circle_release) {
            showCircleTip();
        } else if (vId == R.id.channelToolNormal_release) {
            setChannelState(channelPressedState, -1, null, -1);
        } else if (vId == R.id.channelToolPressed_release) {
            setChannelState(channelNormalState, -1, null, -1);
        } else if (vId == R.id.channelShowItem_release) {
            // State 3 hides the chosen-channel chip, shows the channel bar again and resets
            // topicId to -1.
            setChannelState(3, -1, null, -1);
        } else if (vId == R.id.emojiTool_release) {
            toggleEmojiPanel();
        } else if (vId == R.id.pictureTool_release) {
            // Post mode allows up to 20 images or one video. With nothing picked, any media type
            // is allowed up to 20 items. With images, only the remaining slots are offered; for
            // example, 5 picked leaves 15. With a video, the picker opens for one item of any
            // type. Column mode caps at 40 minus the text-column count; for example, 3 text
            // columns leaves 37.
            applyToolState(pictureToolState);
            if (isPostMode) {
                if (mediaList.isEmpty()) pickAllMedia(20);
                else if (mediaIsImage) pickImages(20 - mediaList.size());
                else pickAllMedia(1);
            } else pickImages(40 - countTextColumns());
        } else if (vId == R.id.tagTool_release) {
            showTagPopup();
        } else if (vId == R.id.remindTool_release) {
            showRemindPopup(true);
        } else if (vId == R.id.lookTool_release) {
            showLookPopup();
        } else if (vId == R.id.postTool_release) {
            showPostPopup();
        } else if (vId == R.id.upData_release) {
            // showError true makes an empty body block the send with a toast; the draft path
            // passes false.
            if (isPostMode) submitPost(true);
            else submitColumnPost(true);
        }
    }

    @Override
    public void isHaveMark() {
        showRemindPopup(false);
    }

    @Override
    public void onImageClick(View view, int position) {
        if (mediaList.isEmpty()) pickAllMedia(20);
        else if (mediaIsImage) pickImages(20 - mediaList.size());
        else pickAllMedia(1);
    }

    /**
     * Removes the image column at position and merges its text neighbours. [text "a", image, text
     * "b"] becomes [text "a\nb"]. If the previous text is empty it is dropped instead, so ["",
     * image, "b"] becomes ["b"]. Needs at least three columns and an image with text columns on
     * both sides; with fewer than three columns nothing happens.
     */
    @Override
    public void onItemClick(View view, int position) {
        //删除图片栏目，并合并其前后的文本栏目
        if (columns.size() >= 3) {
            ColumnBean previous = columns.get(position - 1);
            ColumnBean current = columns.get(position);
            ColumnBean next = columns.get(position + 1);
            Editable previousContent = previous.getContent();
            Editable nextContent = next.getContent();
            if (!TextUtils.isEmpty(previousContent) && !TextUtils.isEmpty(nextContent)) {
                // Appends a newline and the following text onto the preceding column's Editable,
                // then drops the following column.
                previous.setContent(previousContent.append("\n").append(nextContent), true);
                columns.remove(next);
            } else if (TextUtils.isEmpty(previousContent)) {
                columns.remove(previous);
            } else if (TextUtils.isEmpty(nextContent)) {
                columns.remove(next);
            }
            // Removal by object rather than by index, so removing a neighbour first does not shift
            // which item is removed here.
            columns.remove(current);
            richAdapter.refresh();
        }
    }

    @Override
    public void onTagClick(View view, int position, String content) {
        // Copies the tapped suggestion into the tags editor.
        tagsEdit.setTagText(content);
    }

    @Override
    public void onChannelClick(View v, int position, int channelId, String content, int resId) {
        // State 4 shows the chosen channel's name and icon and stores channelId in topicId.
        setChannelState(4, channelId, content, resId);
    }

    @Override
    public void onEmojiSelected(View view, int position, String emoji) {
        if (pendingEmojiHistory.contains(emoji)) pendingEmojiHistory.remove(emoji);
        else {
            if (pendingEmojiHistory.size() == 7) {
                pendingEmojiHistory.remove(pendingEmojiHistory.size() - 1);
            }
        }
        pendingEmojiHistory.add(0, emoji);
        insertEmoji(emoji);
    }

    /**
     * Must run before initView, which reads the fields set here to fill the editors.
     */
    public final void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            originType = intent.getIntExtra("originType", 0);
            draft = intent.getParcelableExtra("data_post");
            // Without a draft, only postType is taken from the intent and everything else keeps
            // its field default.
            if (draft == null) postType = intent.getIntExtra("postType", 0);
            else {
                draftId = draft.getId();
                postType = draft.getType();
                communityId = draft.getCommunityId();
                topicId = draft.getTopicId();
                title = draft.getTitle();
                remark = draft.getRemark();
                privacyType = draft.getPrivacyType();
                String videoUrl = draft.getVideoUrl();
                videoCover = draft.getVideoCover();
                // Any nonzero sync value restores the checkbox as checked.
                syncEnabled = draft.getSync() != 0;
                List<String> urlList = draft.getUrlList();
                // Draft media go into both mediaList and originalMediaList, so exitOrConfirm can
                // compare the current media against what the draft had.
                if (urlList != null && !urlList.isEmpty()) {
                    mediaList.addAll(urlList);
                    originalMediaList.addAll(urlList);
                    mediaIsImage = true;
                }
                // A video URL is appended after any image URLs and turns mediaIsImage off.
                if (!TextUtils.isEmpty(videoUrl)) {
                    mediaList.add(videoUrl);
                    originalMediaList.add(videoUrl);
                    mediaIsImage = false;
                }
                List<String> tags = draft.getTags();
                if (tags != null && !tags.isEmpty()) {
                    selectedTags.addAll(tags);
                }
                // This local shadows the field; the copy below goes into this.atUserMap.
                Map<String, String> atUserMap = draft.getAtUserMap();
                if (atUserMap != null && !atUserMap.isEmpty()) {
                    this.atUserMap.putAll(atUserMap);
                }

            }
        }

        // Derived only after a draft may have replaced postType.
        isPostMode = postType == 0;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the handler that background work posts to. Message 0 comes from loadChannels and
        // finishes the channel bar; message 1 comes from initMaterials once the stored emoji
        // history has loaded. The method returns false in every case.
        switch (msg.what) {
            case 0:
                syncCheck.setChecked(syncEnabled);
                // The channel bar is hidden when the community has no channels.
                if (channelList.isEmpty()) channelTipItem.setVisibility(View.GONE);
                else channelTipItem.setVisibility(View.VISIBLE);
                // A draft's channel is restored only if its id appears in the loaded list. If it
                // is not found, no state is applied and topicId keeps the draft's value.
                if (topicId > 0) {
                    for (ChannelBean channelBean : channelList) {
                        if (channelBean.getChannelId() == topicId) {
                            setChannelState(4, topicId, channelBean.getContent(), channelBean.getResId());
                            break;
                        }
                    }
                } else setChannelState(channelNormalState, -1, null, -1);
                // The tool buttons, channel chip and submit button get their listeners only here,
                // that is, only after the channel request has returned code 200.
                channelNormalTool.setOnClickListener(new ClickEventTracker(this));
                channelPressedTool.setOnClickListener(new ClickEventTracker(this));
                emojiTool.setOnClickListener(new ClickEventTracker(this));
                pictureTool.setOnClickListener(new ClickEventTracker(this));
                tagTool.setOnClickListener(new ClickEventTracker(this));
                remindTool.setOnClickListener(new ClickEventTracker(this));
                lookTool.setOnClickListener(new ClickEventTracker(this));
                postTool.setOnClickListener(new ClickEventTracker(this));
                channelShowItem.setOnClickListener(new ClickEventTracker(this));
                submitButton.setOnClickListener(new ClickEventTracker(this));
                break;
            case 1:
                // The adapter check guards against the worker thread's message arriving before
                // initView has built the grid. The header bar is hidden while the history is
                // empty.
                if (emojiHistoryAdapter != null) {
                    emojiAppBar.setVisibility(emojiHistory.isEmpty() ? View.GONE : View.VISIBLE);
                    emojiHistoryAdapter.refresh();
                }
                break;
        }
        return false;
    }

    private void initMaterials() {
        // Reads the stored emoji history on a worker thread to keep database access off the main
        // thread. Both history lists are filled there before message 1 asks the handler to refresh
        // the grid.
        new Thread(() -> {
            AppUserDataBean appUserData = AppDatabase.getInstance().msgDao().getAppUserData(AppUserDataBean.EMOJI_HISTORY);
            if (appUserData != null) {
                String material = appUserData.getMaterial();
                if (!TextUtils.isEmpty(material)) {
                    // Splitting on commas mirrors the join in saveMaterials; a stored "x,y" yields
                    // the entries x and y.
                    List<String> list = Arrays.asList(material.split(","));
                    emojiHistory.addAll(list);
                    pendingEmojiHistory.addAll(list);
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * Finds the shared views, builds the channel, tag and two emoji grids, registers the result
     * launcher and back callback, then inflates the post stub or the column stub and fills it from
     * the fields readIntent set. postEdit and pictureAdapter exist only in post mode, and
     * columnRecycler and richAdapter only in column mode, so later code checks isPostMode before
     * touching them.
     */
    private void initView() {
        shadowView = findViewById(R.id.shadow_release);
        View back_release = findViewById(R.id.back_release);
        AppCompatTextView title_release = findViewById(R.id.title_release);
        AppCompatTextView circle_release = findViewById(R.id.circle_release);
        channelTipItem = findViewById(R.id.channelTipItem_release);
        channelNormalTool = findViewById(R.id.channelToolNormal_release);
        channelPressedTool = findViewById(R.id.channelToolPressed_release);
        emojiPanel = findViewById(R.id.emojiItem_release);
        emojiTool = findViewById(R.id.emojiTool_release);
        pictureTool = findViewById(R.id.pictureTool_release);
        tagTool = findViewById(R.id.tagTool_release);
        remindTool = findViewById(R.id.remindTool_release);
        lookTool = findViewById(R.id.lookTool_release);
        postTool = findViewById(R.id.postTool_release);
        syncCheck = findViewById(R.id.sync_release);
        channelShowItem = findViewById(R.id.channelShowItem_release);
        channelShowIcon = findViewById(R.id.channelShowIcon_release);
        channelShowContent = findViewById(R.id.channelShowContent_release);
        submitButton = findViewById(R.id.upData_release);
        channelRecycler = findViewById(R.id.recyclerViewChannel_release);
        channelRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        channelAdapter = new ChannelAdapter(this, channelList);
        channelRecycler.setItemAnimator(new NoItemAnimator());
        channelRecycler.setAdapter(channelAdapter);
        channelAdapter.setOnItemClickListener(this);
        RecyclerView recyclerViewTag = findViewById(R.id.recyclerViewTag_release);
        recyclerViewTag.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        tagAdapter = new TagAdapter(tagSuggestions);
        recyclerViewTag.setItemAnimator(new NoItemAnimator());
        recyclerViewTag.setAdapter(tagAdapter);
        tagAdapter.setOnItemClickListener(this);
        emojiAppBar = findViewById(R.id.appBar_release);
        RecyclerView recyclerViewEmojiHistory = findViewById(R.id.recyclerEmojiHistory_release);
        RecyclerView recyclerViewEmoji = findViewById(R.id.recyclerEmoji_release);
        // Both emoji grids use 7 columns, the same number as the history cap in onEmojiSelected.
        GridLayoutManager emojiHistoryManager = new GridLayoutManager(this, 7, GridLayoutManager.VERTICAL, false);
        emojiHistoryAdapter = new EmojiAdapter(this, emojiHistory);
        recyclerViewEmojiHistory.setAdapter(emojiHistoryAdapter);
        recyclerViewEmojiHistory.setLayoutManager(emojiHistoryManager);
        emojiHistoryAdapter.setOnItemClickListener(this);
        GridLayoutManager emojiManager = new GridLayoutManager(this, 7, GridLayoutManager.VERTICAL, false);
        EmojiAdapter emojiAdapter = new EmojiAdapter(this, null);
        recyclerViewEmoji.setAdapter(emojiAdapter);
        recyclerViewEmoji.setLayoutManager(emojiManager);
        emojiAdapter.setOnItemClickListener(this);
        back_release.setOnClickListener(this);
        circle_release.setOnClickListener(this);
        // refreshSearchResults reads searchType and searchKeyword only when this runnable runs.
        pendingAction = this::refreshSearchResults;
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Result code 1 carrying a postId has that id converted with
                    // PasswordUtils.sendPassword and inserted wrapped in angle brackets, the form
                    // that buildRichText's post pattern looks for.
                    if (result.getResultCode() == 1 && result.getData() != null) {
                        // 获取从第二个Activity返回的数据
                        String postId = result.getData().getStringExtra("postId");
                        if (!TextUtils.isEmpty(postId)) {
                            String text = PasswordUtils.sendPassword(postId);
                            if (!TextUtils.isEmpty(text)) insertPostLink("<" + text + ">");
                        }
                    }
                }
        );
        // System back routes through exitOrConfirm with hideKeyboard false: a visible emoji panel
        // closes first, and unsaved changes prompt to save a draft.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                exitOrConfirm(false);
            }
        };
        // 将回调添加到 OnBackPressedDispatcher
        getOnBackPressedDispatcher().addCallback(this, callback);
        // The target community's name comes from the session, not from the draft.
        circle_release.setText(String.format("发布在「%s」圈子", UserSession.postCommunityName));
        if (isPostMode) {
            title_release.setText("发布动态");
            // The stub is inflated once; a ViewStub cannot be inflated again after it has been
            // replaced.
            View postViewItem = ((ViewStub) findViewById(R.id.postViewStub_release)).inflate();
            postEdit = postViewItem.findViewById(R.id.contentEdit_release);
            tagsEdit = postViewItem.findViewById(R.id.tagsEdit_release);
            RecyclerView recyclerview_release = postViewItem.findViewById(R.id.recyclerview_release);
            GridLayoutManager pictureAdapterManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
            pictureAdapter = new UpImageAdapter(this, mediaList, R.dimen.post_margin);
            recyclerview_release.setAdapter(pictureAdapter);
            recyclerview_release.setLayoutManager(pictureAdapterManager);
            pictureAdapter.setOnItemClickListener(this);
            if (selectedTags != null && !selectedTags.isEmpty()) tagsEdit.setTagText(selectedTags);
            // buildRichText turns the draft's tokens into emoji images, post quotes and @name
            // spans using atUserMap as filled from the draft. Friends loaded later are not yet in
            // the map at this point. Submit is enabled at once because the body is already
            // non-empty.
            if (!TextUtils.isEmpty(remark)) {
                SpannableStringBuilder spannableStringBuilder = buildRichText(this, remark);
                postEdit.setUserMap(atUserMap);
                postEdit.setText(spannableStringBuilder);
                submitButton.setEnabled(true);
            }
            // The max count is one above the picker limits: 21 for 20 images and 2 for one video.
            // These are the same values handleSelectedMedia sets.
            if (mediaIsImage) {
                pictureAdapter.setMaxCount(21);
                pictureAdapter.refresh();
            } else {
                pictureAdapter.setMaxCount(2);
                pictureAdapter.refresh();
            }
            List<String> postTips = Arrays.asList(getResources().getStringArray(R.array.post_tips));
            // The post_tips array must be non-empty, because nextInt rejects a bound of 0.
            int index = ThreadLocalRandom.current().nextInt(postTips.size());
            String tip = postTips.get(index);
            postEdit.setHint(tip);
            postEdit.setOnAtEditTextListener(new RichAtPostEditText.OnAtEditTextListener() {
                @Override
                public void isEmptyContent(boolean empty) {
                    // In post mode the submit button follows the body: it is enabled only when the
                    // editor reports non-empty content.
                    submitButton.setEnabled(!empty);
                }

                @Override
                public void isHaveMark() {
                    showRemindPopup(false);
                }

                @Override
                public void isInputSpan(boolean isInputSpan) {
                    // The remind tool is dimmed to half alpha and made unclickable when the editor
                    // reports it cannot take a span at the cursor.
                    if (isInputSpan) {
                        remindTool.setClickable(true);
                        remindTool.setAlpha(1);
                    } else {
                        remindTool.setClickable(false);
                        remindTool.setAlpha(.5f);
                    }
                }
            });
        } else {
            title_release.setText("发布专栏");
            View richViewItem = ((ViewStub) findViewById(R.id.columnViewStub_release)).inflate();
            TextView titleEdit_release_rich = (FixedLineHeightEditText) richViewItem.findViewById(R.id.titleEdit_release_rich);
            tagsEdit = richViewItem.findViewById(R.id.tagsEdit_release);
            columnRecycler = richViewItem.findViewById(R.id.recyclerViewRich_release);
            columnRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            richAdapter = new ReleaseContentAdapter(this, columns);
            columnRecycler.setItemAnimator(new DefaultItemAnimator());
            columnRecycler.setAdapter(richAdapter);
            richAdapter.setOnItemClickListener(this);
            richAdapter.setOnAtEditHaveMarkListener(this);
            titleEdit_release_rich.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    title = s.toString();
                    submitButton.setEnabled(!TextUtils.isEmpty(title.trim()));
                }
            });
            if (selectedTags != null && !selectedTags.isEmpty()) tagsEdit.setTagText(selectedTags);
            if (!TextUtils.isEmpty(title)) titleEdit_release_rich.setText(title);
            // Each JSON element becomes a ColumnBean. Type 2 is text rebuilt by buildRichText, and
            // type 3 is an image with imageUrl, scale and an optional desc. Any other type still
            // adds a bean with only default fields.
            // [{"type":2,"content":"hi"},{"type":3,"imageUrl":"u","scale":1.5}] gives a text
            // column followed by an image column.
            if (!TextUtils.isEmpty(remark)) {
                richAdapter.setUserMap(atUserMap);
                try {
                    JSONArray jsonArray = new JSONArray(remark);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ColumnBean bean = new ColumnBean();
                            switch (jsonArray.optJSONObject(i).optInt("type")) {
                                case 2:
                                    String content = jsonArray.optJSONObject(i).optString("content");
                                    bean.setType(2);
                                    if (!TextUtils.isEmpty(content)) {
                                        SpannableStringBuilder spannableStringBuilder = buildRichText(this, content);
                                        bean.setContent(spannableStringBuilder, false);
                                    }
                                    break;
                                case 3:
                                    String desc = jsonArray.optJSONObject(i).optString("desc");
                                    bean.setType(3);
                                    bean.setImageUrl(jsonArray.optJSONObject(i).optString("imageUrl"));
                                    bean.setScale(jsonArray.optJSONObject(i).optDouble("scale"));
                                    if (!TextUtils.isEmpty(desc)) bean.setDesc(desc);
                                    break;
                            }
                            columns.add(bean);
                        }
                        richAdapter.refresh();
                    } else {
                        ColumnBean bean = new ColumnBean();
                        bean.setType(2);
                        columns.add(bean);
                        richAdapter.refresh();
                    }
                } catch (JSONException e) {
                    LogUtils.e("DEV_Release", "JSONException: " + e.getMessage());
                }
            } else {
                // A new column post starts with one blank text column.
                ColumnBean bean = new ColumnBean();
                bean.setType(2);
                columns.add(bean);
                richAdapter.refresh();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The order matters: readIntent fills the fields initView renders, and the network loads
        // start only after the adapters they refresh exist.
        setContentView(R.layout.activity_release);
        edgeToEdge();
        readIntent();
        initView();
        initMaterials();
        loadChannels();
        loadTags();
        loadFriends();
        showTipIfNeeded();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here lets onKeyboardEvent receive keyboard height changes while the screen
        // is started.
        registerEventBus();
    }

    public void edgeToEdge() {
        Space space_release = findViewById(R.id.space_release);
        Space spaceKeyboard_release = findViewById(R.id.spaceKeyboard_release);
        // Hands the top spacer and the keyboard spacer to the base class's inset helper for the
        // root view.
        applyInsetsWithKeyboardSpace(R.id.edgeToEdge_release, space_release, spaceKeyboard_release, true, 1);
    }

    public final void loadChannels() {
        // Requests type-1 topics for communityId. The callback is assigned to the holder after
        // post is called, which works only while the holder is read when the response arrives.
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("communityId", communityId);
        params.put("type", 1);
        RequestHelper.post(this, callbackHolder, params, ServerUrls.topicByCommunityUrl, "DEV_Release");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // Message 0 is sent for any code-200 reply, even one with an empty list, so
                    // the channel bar and tool listeners are set up then.
                    if (code == 200) {
                        JSONArray jsonArray = jsonObject.optJSONArray("content");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ChannelBean bean = new ChannelBean();
                                // Maps the server fields id, iconId and name onto channelId, resId
                                // and content.
                                bean.setChannelId(jsonArray.optJSONObject(i).optInt("id"));
                                bean.setResId(jsonArray.optJSONObject(i).optInt("iconId"));
                                bean.setContent(jsonArray.optJSONObject(i).optString("name"));
                                channelList.add(bean);
                            }
                            channelAdapter.refresh();
                        }
                        handler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    LogUtils.e("DEV_Release", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    public final void loadTags() {
        // Sends an empty parameter map. A code-200 reply's content.data string array is appended
        // to tagSuggestions, which feeds the horizontal tag strip.
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        RequestHelper.post(this, callbackHolder, params, ServerUrls.tagPostUrl, "DEV_Release");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject content = jsonObject.optJSONObject("content");
                        if (content != null) {
                            JSONArray dataArray = content.optJSONArray("data");
                            if (dataArray != null && dataArray.length() > 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    PostTagBean bean = new PostTagBean();
                                    bean.setContent(dataArray.optString(i));
                                    tagSuggestions.add(bean);
                                }
                                tagAdapter.refresh();
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("DEV_Release", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    public final void loadFriends() {
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        // Page 1 with pageSize 999 fetches the followed users in a single request.
        params.put("page", 1);
        params.put("pageSize", 999);
        RequestHelper.post(this, callbackHolder, params, ServerUrls.followListUrl, "DEV_Release");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject content = jsonObject.optJSONObject("content");
                        if (content != null) {
                            JSONArray dataArray = content.optJSONArray("data");
                            if (dataArray != null && dataArray.length() > 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    FriendBean bean = new FriendBean();
                                    String ydUserId = dataArray.optJSONObject(i).optString("ydUserId");
                                    String username = dataArray.optJSONObject(i).optString("username");
                                    bean.setId(ydUserId);
                                    bean.setName(username);
                                    bean.setHead(dataArray.optJSONObject(i).optString("photo"));
                                    friendList.add(bean);
                                    // Each followed user is also recorded in atUserMap under
                                    // ydUserId, so mentions of them resolve to their current
                                    // username.
                                    atUserMap.put(ydUserId, username);
                                }
                                // The map is pushed to whichever editor the mode created, since
                                // only one of postEdit and richAdapter exists.
                                if (isPostMode) {
                                    postEdit.setUserMap(atUserMap);
                                } else {
                                    richAdapter.setUserMap(atUserMap);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("DEV_Release", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    public final void showTipIfNeeded() {
        // Shows the circle tip the first time and sets post_release_tip right after showing it, so
        // later visits skip it.
        if (!BaseUtils.isPostReleaseTip(this)) {
            showCircleTip();
            SharedPreferenceUtils.putBoolean(this, "post_release_tip", true);
        }
    }

    public final void setChannelState(int state, int channelId, String content, int resId) {
        // States 1 and 2 toggle between the collapsed and expanded channel picker, 3 clears the
        // chosen channel, and 4 shows a chosen one. Any other value does nothing.
        switch (state) {
            case channelNormalState:
                channelNormalTool.setVisibility(View.VISIBLE);
                channelPressedTool.setVisibility(View.INVISIBLE);
                channelRecycler.setVisibility(View.GONE);
                break;
            case channelPressedState:
                channelNormalTool.setVisibility(View.INVISIBLE);
                channelPressedTool.setVisibility(View.VISIBLE);
                channelRecycler.setVisibility(View.VISIBLE);
                break;
            case 3:
                channelTipItem.setVisibility(View.VISIBLE);
                channelShowItem.setVisibility(View.GONE);
                topicId = -1;
                break;
            case 4:
                channelTipItem.setVisibility(View.GONE);
                // The chip appears only when no bottom panel or keyboard is open and there is a
                // name to show. updateEmojiPanelState reveals it later once the bottom area frees
                // up.
                if (!emojiPanelOpen && !TextUtils.isEmpty(content)) channelShowItem.setVisibility(View.VISIBLE);
                topicId = channelId;
                // A return of -1 means no local icon matches the server's icon id, so the icon
                // view is hidden rather than left showing a previous image.
                if (ResIdUtils.getImageResource(resId) == -1) {
                    channelShowIcon.setVisibility(View.GONE);
                } else {
                    channelShowIcon.setVisibility(View.VISIBLE);
                    channelShowIcon.setImageResource(ResIdUtils.getImageResource(resId));
                }
                channelShowContent.setText(content);
                break;
        }
    }

    public void saveMaterials() {
        // Nothing is written while the history is empty. Otherwise emojiHistory, the list last
        // copied from pendingEmojiHistory, is joined with commas for initMaterials to split.
        if (emojiHistory.isEmpty()) return;
        String materials = String.join(",", emojiHistory);
        // The database work runs on a worker thread; it updates the existing row or inserts one
        // when none exists.
        new Thread(() -> {
            AppUserDataBean appUserData = AppDatabase.getInstance().msgDao().getAppUserData(AppUserDataBean.EMOJI_HISTORY);
            if (appUserData != null) {
                AppDatabase.getInstance().msgDao().updateAppUserData(AppUserDataBean.EMOJI_HISTORY, materials);
            } else {
                AppUserDataBean user = new AppUserDataBean();
                user.setType(AppUserDataBean.EMOJI_HISTORY);
                user.setMaterial(materials);
                AppDatabase.getInstance().msgDao().insertAppUserData(user);
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saving runs after super.onDestroy; the write continues on its own thread after the
        // activity is gone.
        saveMaterials();
    }

    public final void toggleEmojiPanel() {
        // Opening marks the emoji tool pressed and shows the panel. Closing first syncs pending
        // picks into the visible history.
        if (emojiPanel.getVisibility() == View.GONE) {
            applyToolState(emojiToolState);
            emojiPanel.setVisibility(View.VISIBLE);
        } else {
            syncEmojiHistory();
            applyToolState(noneToolState);
            emojiPanel.setVisibility(View.GONE);
        }
        // Either way the keyboard is hidden, and the bottom-bar state is recomputed with
        // keyboardVisible false, which reads the panel's new visibility.
        KeyboardUtils.hideKeyboard(this);
        updateEmojiPanelState(false);
    }

    public final void updateEmojiPanelState(boolean keyboardVisible) {
        // When the keyboard is visible, the panel is hidden after a 100 ms delay, while the flag,
        // sync checkbox and channel chip change at once.
        if (keyboardVisible) {
            emojiPanel.postDelayed(()-> emojiPanel.setVisibility(View.GONE), 100);
            emojiPanelOpen = true;
            syncCheck.setVisibility(View.GONE);
            if (topicId > 0) channelShowItem.setVisibility(View.GONE);
        } else {
            // With the keyboard gone, the panel's visibility decides. A hidden panel frees the
            // bottom area, so the checkbox returns, and the chip returns when a channel is chosen
            // and the chip has text. A showing panel keeps both hidden.
            if (emojiPanel.getVisibility() == View.GONE) {
                emojiPanelOpen = false;
                syncCheck.setVisibility(View.VISIBLE);
                if (topicId > 0 && !TextUtils.isEmpty(channelShowContent.getText())) channelShowItem.setVisibility(View.VISIBLE);
            } else {
                emojiPanelOpen = true;
                syncCheck.setVisibility(View.GONE);
                if (topicId > 0) channelShowItem.setVisibility(View.GONE);
            }
        }
    }

    public final void applyToolState(int state) {
        // One of five icons gets its pressed drawable, for the emoji, tag, remind, look or post
        // state. The picture tool's background is never changed here.
        switch (state) {
            case emojiToolState: {
                emojiTool.setBackgroundResource(R.drawable.png_post_release_tool_emoji_pressed);
                tagTool.setBackgroundResource(R.drawable.png_post_release_tool_tag_normal);
                remindTool.setBackgroundResource(R.drawable.png_post_release_tool_remind_normal);
                lookTool.setBackgroundResource(R.drawable.png_post_release_tool_look_normal);
                postTool.setBackgroundResource(R.drawable.png_post_release_tool_post_normal);
                break;
            }
            case tagToolState: {
                emojiTool.setBackgroundResource(R.drawable.png_post_release_tool_emoji_normal);
                tagTool.setBackgroundResource(R.drawable.png_post_release_tool_tag_pressed);
                remindTool.setBackgroundResource(R.drawable.png_post_release_tool_remind_normal);
                lookTool.setBackgroundResource(R.drawable.png_post_release_tool_look_normal);
                postTool.setBackgroundResource(R.drawable.png_post_release_tool_post_normal);
                // Every state except emojiToolState closes a visible emoji panel, syncing its
                // pending history first so no picks are lost.
                if (emojiPanel.getVisibility() == View.VISIBLE) {
                    syncEmojiHistory();
                    emojiPanel.setVisibility(View.GONE);
                }
                break;
            }
            case remindToolState: {
                emojiTool.setBackgroundResource(R.drawable.png_post_release_tool_emoji_normal);
                tagTool.setBackgroundResource(R.drawable.png_post_release_tool_tag_normal);
                remindTool.setBackgroundResource(R.drawable.png_post_release_tool_remind_pressed);
                lookTool.setBackgroundResource(R.drawable.png_post_release_tool_look_normal);
                postTool.setBackgroundResource(R.drawable.png_post_release_tool_post_normal);
                if (emojiPanel.getVisibility() == View.VISIBLE) {
                    syncEmojiHistory();
                    emojiPanel.setVisibility(View.GONE);
                }
                break;
            }
            case lookToolState: {
                emojiTool.setBackgroundResource(R.drawable.png_post_release_tool_emoji_normal);
                tagTool.setBackgroundResource(R.drawable.png_post_release_tool_tag_normal);
                remindTool.setBackgroundResource(R.drawable.png_post_release_tool_remind_normal);
                lookTool.setBackgroundResource(R.drawable.png_post_release_tool_look_pressed);
                postTool.setBackgroundResource(R.drawable.png_post_release_tool_post_normal);
                if (emojiPanel.getVisibility() == View.VISIBLE) {
                    syncEmojiHistory();
                    emojiPanel.setVisibility(View.GONE);
                }
                break;
            }
            case postToolState: {
                emojiTool.setBackgroundResource(R.drawable.png_post_release_tool_emoji_normal);
                tagTool.setBackgroundResource(R.drawable.png_post_release_tool_tag_normal);
                remindTool.setBackgroundResource(R.drawable.png_post_release_tool_remind_normal);
                lookTool.setBackgroundResource(R.drawable.png_post_release_tool_look_normal);
                postTool.setBackgroundResource(R.drawable.png_post_release_tool_post_pressed);
                if (emojiPanel.getVisibility() == View.VISIBLE) {
                    syncEmojiHistory();
                    emojiPanel.setVisibility(View.GONE);
                }
                break;
            }
            default: {
                emojiTool.setBackgroundResource(R.drawable.png_post_release_tool_emoji_normal);
                tagTool.setBackgroundResource(R.drawable.png_post_release_tool_tag_normal);
                remindTool.setBackgroundResource(R.drawable.png_post_release_tool_remind_normal);
                lookTool.setBackgroundResource(R.drawable.png_post_release_tool_look_normal);
                postTool.setBackgroundResource(R.drawable.png_post_release_tool_post_normal);
                if (emojiPanel.getVisibility() == View.VISIBLE) {
                    syncEmojiHistory();
                    emojiPanel.setVisibility(View.GONE);
                }
            }
        }
        // Runs for every state, so the sync checkbox and channel chip always follow the panel's
        // final visibility.
        updateEmojiPanelState(false);
    }

    public void showShadow() {
        // Alpha is reset to 0 before the 300 ms fade-in, matching the popups' 300 ms animation, so
        // each showing starts from transparent.
        shadowView.setVisibility(View.VISIBLE);
        shadowView.setAlpha(0f);
        shadowView.animate()
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    public void hideShadow() {
        // The view becomes GONE only when the 100 ms fade ends, so it stays visible until then.
        shadowView.animate()
                .alpha(0f)
                .setDuration(100)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(() -> shadowView.setVisibility(View.GONE))
                .start();
    }

    /**
     * 安全地聚焦到指定栏目的编辑框
     *
     * @param position 要聚焦的栏目位置
     */
    public final void focusColumn(int position) {
        // Runs after the RecyclerView's pending layout. If the holder is not bound yet, it scrolls
        // to the position and posts itself again, repeating until the holder appears. It then puts
        // the cursor at the end of the text and shows the keyboard.
        columnRecycler.post(() -> {
            RecyclerView.ViewHolder viewHolder = columnRecycler.findViewHolderForAdapterPosition(position);
            if (viewHolder != null) {
                RichAtColumnEditText editText = viewHolder.itemView.findViewById(R.id.contentEdit_release_rich);
                if (editText != null) {
                    editText.requestFocus();
                    int length = editText.getText() == null ? 0 : editText.getText().length();
                    editText.setSelection(length);
                    KeyboardUtils.showKeyboard(editText);
                }
            } else {
                // ViewHolder 还未创建，再次确保 item 已加载
                columnRecycler.scrollToPosition(position);
                columnRecycler.post(() -> focusColumn(position));
            }
        });
    }

    // 统计文本栏目数量的辅助方法
    public final int countTextColumns() {
        // Counts type-2 text columns; image columns are type 3.
        int count = 0;
        for (ColumnBean column : columns) {
            if (column.getType() == 2) count++;
        }
        return count;
    }

    public final void showTagPopup() {
        // The dim layer is drawn by this activity because the popup's own shadow background is
        // turned off. Focus, soft input and keyboard lift are left to the popup.
        showShadow();
        new XPopup.Builder(this)
                .hasShadowBg(false)
                .popupAnimation(PopupAnimation.ScrollAlphaFromBottom)
                .animationDuration(300)
                .enableDrag(false)
                .autoFocusEditText(false)
                .autoOpenSoftInput(false)
                .moveUpToKeyboard(false)
                .asCustom(new TagSelectPopup(this, this)).show();
    }

    public final void showRemindPopup(boolean add) {
        // Uses the same popup setup as showTagPopup; add is passed straight to RemindSelectPopup.
        showShadow();
        new XPopup.Builder(this)
                .hasShadowBg(false)
                .popupAnimation(PopupAnimation.ScrollAlphaFromBottom)
                .animationDuration(300)
                .enableDrag(false)
                .autoFocusEditText(false)
                .autoOpenSoftInput(false)
                .moveUpToKeyboard(false)
                .asCustom(new RemindSelectPopup(this, this, add)).show();
    }

    /**
     * Wires the tool row repeated inside a bottom popup and highlights toolState.
     */
    public final void bindToolPopup(BottomPopupView popupView, int toolState) {
        View emojiToolPop = popupView.findViewById(R.id.emoji_tools_release_pop);
        View pictureToolPop = popupView.findViewById(R.id.picture_tools_release_pop);
        View tagToolPop = popupView.findViewById(R.id.tag_tools_release_pop);
        View remindToolPop = popupView.findViewById(R.id.remind_tools_release_pop);
        View lookToolPop = popupView.findViewById(R.id.look_tools_release_pop);
        View postToolPop = popupView.findViewById(R.id.post_tools_release_pop);
        applyToolState(toolState);
        // The emoji entry closes the popup and toggles the emoji panel, hiding the keyboard in
        // both directions.
        emojiToolPop.setOnClickListener(new ClickEventTracker(v -> {
            popupView.dismiss();
            if (emojiPanel.getVisibility() == View.VISIBLE) {
                syncEmojiHistory();
                applyToolState(noneToolState);
                emojiPanel.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(this);
            } else {
                applyToolState(emojiToolState);
                emojiPanel.setVisibility(View.VISIBLE);
                KeyboardUtils.hideKeyboard(this);
            }
            updateEmojiPanelState(false);
        }));

        // The picture entry uses the same media limits as the main picture tool.
        pictureToolPop.setOnClickListener(new ClickEventTracker(v -> {
            popupView.dismiss();
            if (isPostMode) {
                if (mediaList.isEmpty()) pickAllMedia(20);
                else if (mediaIsImage) pickImages(20 - mediaList.size());
                else pickAllMedia(1);
            } else pickImages(40 - countTextColumns());
        }));
        // The entry for the popup's own tool gets no listener, so tapping it does nothing. The
        // other entries dismiss this popup before opening theirs, so only one tool popup is open
        // at a time.
        if (toolState != tagToolState) tagToolPop.setOnClickListener(new ClickEventTracker(v -> {
            popupView.dismiss();
            showTagPopup();
        }));
        if (toolState != remindToolState) remindToolPop.setOnClickListener(new ClickEventTracker(v -> {
            popupView.dismiss();
            showRemindPopup(true);
        }));
        if (toolState != lookToolState) lookToolPop.setOnClickListener(new ClickEventTracker(v -> {
            popupView.dismiss();
            showLookPopup();
        }));
        if (toolState != postToolState) postToolPop.setOnClickListener(new ClickEventTracker(v -> {
            popupView.dismiss();
            showPostPopup();
        }));
    }

    public final void showPostPopup() {
        // Unlike the tag and remind popups, the post and look popups keep XPopup's default focus
        // and keyboard handling.
        showShadow();
        new XPopup.Builder(this)
                .hasShadowBg(false)
                .popupAnimation(PopupAnimation.ScrollAlphaFromBottom)
                .animationDuration(300)
                .enableDrag(false)
                .asCustom(new PostSelectPopup(this, this)).show();
    }

    public final void showLookPopup() {
        showShadow();
        new XPopup.Builder(this)
                .hasShadowBg(false)
                .popupAnimation(PopupAnimation.ScrollAlphaFromBottom)
                .animationDuration(300)
                .enableDrag(false)
                .asCustom(new LookSelectPopup(this, this)).show();
    }

    public final void showCircleTip() {
        // A centred confirm popup with a single dismiss button, used by the circle label and by
        // showTipIfNeeded.
        new XPopup.Builder(this)
                .asCustom(new PopupCenterConfirmView(this, "提示", "帖子会发布到当前圈子，要切换发帖的圈子，从圈子首页点击“切换圈子”吧~")
                        .addEndItemClickListener("知道啦", BasePopupView::dismiss)).show();
    }

    /**
     * Handles leaving the screen. hideKeyboard is true for the on-screen back button, which also
     * hides the keyboard, and false for system back.
     */
    public final void exitOrConfirm(boolean hideKeyboard) {
        // A visible emoji panel is closed and nothing else happens, so the next back press moves
        // on to the exit checks.
        if (emojiPanel.getVisibility() == View.VISIBLE) {
            syncEmojiHistory();
            emojiPanel.setVisibility(View.GONE);
        } else if (draft == null) {
            if (isPostMode) {
                // A new post counts as untouched only when the body and media are empty, privacy
                // is 0, no channel is chosen, there are no tags and the sync box is still checked;
                // then the screen closes without asking.
                if (EditTextUtils.isEditEmpty(postEdit) && mediaList.isEmpty() && privacyType == 0 && topicId == -1 && tagsEdit.getTagArray().length <= 0 && syncCheck.isChecked()) {
                    if (hideKeyboard) KeyboardUtils.hideKeyboard(this);
                    finish();
                } else
                    new XPopup.Builder(this)
                            .asCustom(new PopupCenterConfirmView(this, "提示", "是否保存到草稿箱？")
                                    .addStartItemClickListener("取消", popup -> {
                                        popup.dismiss();
                                        finish();
                                    })
                                    .addEndItemClickListener("确定", popup -> {
                                        popup.dismiss();
                                        if (isPostMode) submitPost(false);
                                        else submitColumnPost(false);
                                    })).show();
            } else {
                // A new column counts as untouched when the title is empty and isContentEmpty
                // holds, with the same privacy, channel, tag and sync conditions as a post.
                if (TextUtils.isEmpty(title) && isContentEmpty() && privacyType == 0 && topicId == -1 && tagsEdit.getTagArray().length <= 0 && syncCheck.isChecked()) {
                    if (hideKeyboard) KeyboardUtils.hideKeyboard(this);
                    finish();
                } else
                    new XPopup.Builder(this)
                            .asCustom(new PopupCenterConfirmView(this, "提示", "是否保存到草稿箱？")
                                    .addStartItemClickListener("取消", popup -> {
                                        popup.dismiss();
                                        finish();
                                    })
                                    .addEndItemClickListener("确定", popup -> {
                                        popup.dismiss();
                                        if (isPostMode) submitPost(false);
                                        else submitColumnPost(false);
                                    })).show();
            }
        } else {
            if (isPostMode) {
                // For a post draft, the body string, the media list, privacy, channel, tags and
                // sync state must all equal the values the draft opened with.
                if (TextUtils.equals(draft.getRemark(), postEdit.getContentString())
                        && originalMediaList.equals(mediaList)
                        && draft.getPrivacyType() == privacyType && draft.getTopicId() == topicId
                        && selectedTags.equals(tagsEdit.getTagList()) && syncEnabled == syncCheck.isChecked()) {
                    if (hideKeyboard) KeyboardUtils.hideKeyboard(this);
                    finish();
                } else
                    new XPopup.Builder(this)
                            .asCustom(new PopupCenterConfirmView(this, "提示", "是否保存到草稿箱？")
                                    .addStartItemClickListener("取消", popup -> {
                                        popup.dismiss();
                                        finish();
                                    })
                                    .addEndItemClickListener("确定", popup -> {
                                        popup.dismiss();
                                        if (isPostMode) submitPost(false);
                                        else submitColumnPost(false);
                                    })).show();
            } else {
                // A column draft is compared by serialising the current columns with Gson and
                // matching the draft's remark exactly, so any difference in the serialised text
                // counts as a change.
                String remark = gson.toJson(columns);
                if (TextUtils.equals(draft.getTitle(), title) && TextUtils.equals(draft.getRemark(), remark)
                        && draft.getPrivacyType() == privacyType && draft.getTopicId() == topicId
                        && selectedTags.equals(tagsEdit.getTagList()) && syncEnabled == syncCheck.isChecked()) {
                    if (hideKeyboard) KeyboardUtils.hideKeyboard(this);
                    finish();
                } else
                    new XPopup.Builder(this)
                            .asCustom(new PopupCenterConfirmView(this, "提示", "是否保存到草稿箱？")
                                    .addStartItemClickListener("取消", popup -> {
                                        popup.dismiss();
                                        finish();
                                    })
                                    .addEndItemClickListener("确定", popup -> {
                                        popup.dismiss();
                                        if (isPostMode) submitPost(false);
                                        else submitColumnPost(false);
                                    })).show();
            }
        }
    }

    private void syncEmojiHistory() {
        // Copies only when the lists differ, so closing the panel without new picks does not
        // refresh the grid.
        if (!emojiHistory.equals(pendingEmojiHistory)) {
            emojiHistory.clear();
            emojiHistory.addAll(pendingEmojiHistory);
            emojiHistoryAdapter.refresh();
            emojiAppBar.setVisibility(emojiHistory.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    public final boolean isContentEmpty() {
        // With one column, the content is empty when its text is null or whitespace only. With two
        // or more columns it never counts as empty, even if every column is blank. With zero
        // columns it counts as empty.
        if (columns.size() == 1) {
            Editable content = columns.get(0).getContent();
            return content == null || content.toString().trim().isEmpty();
        } else if (columns.size() > 1) {
            return false;
        }
        return true;
    }

    public void uploadVideoThumbnail(String filePath) {
        // Uploads asynchronously and, on success, sets videoCover to the bucket address plus the
        // object key. submitPost reads videoCover when it runs, so it carries the cover only once
        // this callback has fired.
        if (!TextUtils.isEmpty(filePath)) {
            OSS oss = AuthManager.getInstance().getOss();
            // The object key has the form app/post/img/<userId>/<random id>.png, so each upload
            // gets a new key.
            String objectKey = "app/post/img/" + UserSession.userId + "/" + RandomUUID.randomUUID() + ".png";
            PutObjectRequest put = new PutObjectRequest("media-bucket", objectKey, filePath);
            // 启用 CRC64 校验
            put.setCRC64(OSSRequest.CRC64Config.YES);
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // With -Dsemiknow.server the object is stored on that server, path style.
                    videoCover = ServerUrls.address("/media-bucket/", "https://media-bucket.oss-cn-beijing.example/") + request.getObjectKey();
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // On failure, videoCover is left unchanged; the client and service errors are
                    // only logged, and a service error's text replaces a client error's in the
                    // final log line.
                    String info = "";
                    // 请求异常
                    if (clientException != null) {
                        // 本地异常如网络异常等
                        LogUtils.e("DEV_Release", "clientExcepion：本地异常如网络异常等");
                        info = clientException.toString();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        LogUtils.e("DEV_Release", "ErrorCode" + serviceException.getErrorCode());
                        LogUtils.e("DEV_Release", "RequestId" + serviceException.getRequestId());
                        LogUtils.e("DEV_Release", "HostId" + serviceException.getHostId());
                        LogUtils.e("DEV_Release", "RawMessage" + serviceException.getRawMessage());
                        info = serviceException.toString();
                    }
                    LogUtils.e("DEV_Release", "onFailure" + info);
                }
            });
        }
    }

    //选图片
    private void pickImages(int maxCount) {
        // A limit of 0, such as 20 images already picked, shows the limit toast instead of opening
        // the picker.
        if (maxCount == 0) {
            ToastUtils.shortMessage(this, "图片已达上限", false);
            return;
        }
        PermissionX.init(this).permissions(PermissionUtils.getPermissionsGroup(1)).explainReasonBeforeRequest()
                .onExplainRequestReason((requester, deniedPermissions, doNotAskAgain) -> {
                    // 声明自定义的 Dialog
                    requester.showRequestReasonDialog(new PermissionDialog(this, deniedPermissions, 1));
                })
                .request((allGranted, needDialog, neverAskList) -> {
                    LogUtils.d("DEV_Release", "onNext: " + allGranted);
                    // When not all requested permissions are granted but media permission is still
                    // available, the gallery opens anyway. The toast appears only when there is no
                    // media permission.
                    if (!allGranted) {
                        if (PermissionUtils.hasMediaPermission(this)) {
                            PictureSelector.create(this)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setSelectorUIStyle(PictureSelectorUtils.PictureUIStyle())
                                    .setImageEngine(ImageEngineProvider.getEngine())
                                    .setCompressEngine(new ImageCompressEngine())
                                    .setEditMediaInterceptListener(new EditMediaInterceptor(this))
                                    .setMaxSelectNum(maxCount)
                                    .forResult(new PictureSelectResultListener(this));
                        } else
                            ToastUtils.shortMessage(this, "权限已禁止，可在设置中开启相册权限", false);
                    } else {
                        PictureSelector.create(this)
                                .openGallery(SelectMimeType.ofImage())
                                .setSelectorUIStyle(PictureSelectorUtils.PictureUIStyle())
                                .setImageEngine(ImageEngineProvider.getEngine())
                                .setCompressEngine(new ImageCompressEngine())
                                .setEditMediaInterceptListener(new EditMediaInterceptor(this))
                                .setMaxSelectNum(maxCount)
                                .forResult(new PictureSelectResultListener(this));
                    }
                });
    }

    //选图片和视频
    public final void pickAllMedia(int maxCount) {
        // Unlike pickImages, this does not check for a zero limit. It also sets a video thumbnail
        // listener, so picked videos carry a thumbnail path that handleSelectedMedia can upload.
        PermissionX.init(this).permissions(PermissionUtils.getPermissionsGroup(1)).explainReasonBeforeRequest()
                .onExplainRequestReason((requester, deniedPermissions, doNotAskAgain) -> {
                    // 声明自定义的 Dialog
                    requester.showRequestReasonDialog(new PermissionDialog(this, deniedPermissions, 1));
                })
                .request((allGranted, needDialog, neverAskList) -> {
                    LogUtils.d("DEV_Release", "onNext: " + allGranted);
                    if (!allGranted) {
                        if (PermissionUtils.hasMediaPermission(this)) {
                            PictureSelector.create(this)
                                    .openGallery(SelectMimeType.ofAll())
                                    .setSelectorUIStyle(PictureSelectorUtils.PictureUIStyle())
                                    .setImageEngine(ImageEngineProvider.getEngine())
                                    .setCompressEngine(new ImageCompressEngine())
                                    .setEditMediaInterceptListener(new EditMediaInterceptor(this))
                                    .setVideoThumbnailListener(new VideoThumbnailListener(this)) // 设置视频缩略图
                                    .setMaxSelectNum(maxCount)
                                    .forResult(new PictureSelectResultListener(this));
                        } else
                            ToastUtils.shortMessage(this, "权限已禁止，可在设置中开启相册权限", false);
                    } else {
                        PictureSelector.create(this)
                                .openGallery(SelectMimeType.ofAll())
                                .setSelectorUIStyle(PictureSelectorUtils.PictureUIStyle())
                                .setImageEngine(ImageEngineProvider.getEngine())
                                .setCompressEngine(new ImageCompressEngine())
                                .setEditMediaInterceptListener(new EditMediaInterceptor(this))
                                .setVideoThumbnailListener(new VideoThumbnailListener(this)) // 设置视频缩略图
                                .setMaxSelectNum(maxCount)
                                .forResult(new PictureSelectResultListener(this));
                    }
                });
    }

    private void refreshSearchResults() {
        // Each type returns early until the popup has registered its empty view through the static
        // setters.
        switch (searchType) {
            case 1:
                if (friendEmptyView == null) break;
                if (!TextUtils.isEmpty(searchKeyword)) {
                    friendEmptyView.setVisibility(View.GONE);
                    filteredFriendList.clear();
                    for (FriendBean friend : friendList) {
                        // The name is lowercased with the default locale and then checked against
                        // searchKeyword as given, so a keyword must already be lowercase to match:
                        // "ann" matches "Anna", but "Ann" does not.
                        String name = friend.getName().toLowerCase(Locale.getDefault());
                        if (name.contains(searchKeyword)) filteredFriendList.add(friend);
                    }
                    friendAdapter.refresh();
                } else {
                    // An empty keyword shows the empty view and restores the full friend list.
                    friendEmptyView.setVisibility(View.VISIBLE);
                    filteredFriendList.clear();
                    filteredFriendList.addAll(friendList);
                    friendAdapter.refresh();
                }
                break;
            // Tag searches go to the server. The callback reads searchKeyword when the reply
            // arrives, rather than the keyword the request was sent with.
            case 2:
                if (tagEmptyView == null) break;
                if (!TextUtils.isEmpty(searchKeyword)) {
                    RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
                    Map<String, Object> params = new HashMap<>();
                    params.put("keyword", searchKeyword);
                    RequestHelper.post(this, callbackHolder, params, ServerUrls.tagPostSearchUrl, "DEV_Release");
                    callbackHolder.callback = new BaseCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code");
                                if (code == 200) {
                                    JSONObject content = jsonObject.optJSONObject("content");
                                    if (content != null) {
                                        tagEmptyView.setVisibility(View.GONE);
                                        searchTags.clear();
                                        JSONArray dataArray = content.optJSONArray("data");
                                        boolean isContain = false;
                                        if (dataArray != null && dataArray.length() > 0) {
                                            for (int i = 0; i < dataArray.length(); i++) {
                                                String tag = dataArray.optString(i);
                                                if (TextUtils.equals(searchKeyword, tag)) {
                                                    isContain = true;
                                                }
                                                PostTagBean bean = new PostTagBean();
                                                bean.setContent(tag);
                                                bean.setCreate(false);
                                                searchTags.add(bean);
                                            }
                                        }
                                        // When no result equals the keyword exactly, an entry for
                                        // creating the keyword is put first. For keyword "cat" and
                                        // results ["cats"], the list becomes [create "cat",
                                        // "cats"].
                                        if (!isContain) {
                                            PostTagBean tagBean = new PostTagBean();
                                            tagBean.setContent(searchKeyword);
                                            tagBean.setCreate(true);
                                            searchTags.add(0, tagBean);
                                        }
                                        tagSearchAdapter.updateKeyword(true, searchKeyword);
                                    }
                                }
                            } catch (JSONException e) {
                                LogUtils.e("DEV_Release", "JSONException: " + e.getMessage());
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                } else {
                    // An empty keyword falls back to the preloaded suggestions without a request.
                    tagEmptyView.setVisibility(View.VISIBLE);
                    searchTags.clear();
                    searchTags.addAll(tagSuggestions);
                    tagSearchAdapter.updateKeyword(false, null);
                }
                break;
        }
    }

    public final void submitPost(boolean showError) {
        KeyboardUtils.hideKeyboard(this);
        String remark = postEdit.getContentString();
        // An empty body blocks only an explicit send; a draft save (showError false) goes through.
        if (TextUtils.isEmpty(remark) && showError) {
            ToastUtils.shortMessage(this, "内容不能为空", false);
            return;
        }
        String[] tagArray = tagsEdit.getTagArray();
        // Any tag longer than 30 characters blocks both sending and saving.
        for (String tag : tagArray) {
            if (tag != null && tag.length() > 30) {
                ToastUtils.shortMessage(this, "话题不能超过30个字符", false);
                return;
            }
        }
        Map<String, Object> params = new HashMap<>();
        params.put("type", postType);//发帖类型
        params.put("ydCommunityId", communityId);//圈子id
        params.put("remark", remark);//帖子内容
        params.put("privacyType", privacyType);//帖子权限
        params.put("isNeedSync", syncCheck.isChecked() ? 1 : 0);//是否同步
        if (topicId > 0) params.put("topicId", topicId);//频道id
        if (tagArray.length != 0) params.put("tags", tagArray);//话题
        // Both draftId and reviewId carry the same draftId field; new posts send neither.
        switch (originType) {
            case 0:
                break;
            case 1:
                params.put("draftId", draftId);
                break;
            case 2:
                params.put("reviewId", draftId);
                break;
        }
        // The view model comes from the application's ViewModelStore, so it outlives this
        // activity, which finishes right after handing off.
        UploadViewModel uploadViewModel = new ViewModelProvider(BaseApp.getInstance().getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(BaseApp.getInstance()))
                .get(UploadViewModel.class);
        List<Object> localList = new ArrayList<>();
        List<String> oldList = new ArrayList<>();
        // The boolean argument marks a post with no media at all, and the local and old lists stay
        // empty.
        if (mediaList.isEmpty()) {
            uploadViewModel.startUpload(params, localList, oldList, videoCover, true, mediaIsImage, showError);
        } else {
            // Uris and strings without "http" are local files to upload. Strings containing "http"
            // are already uploaded and are sent as they are.
            for (Object media : mediaList) {
                if (media instanceof Uri) {
                    localList.add(media);
                } else {
                    String s = (String) media;
                    if (s.contains("http")) oldList.add(s);
                    else localList.add(media);
                }
            }
            uploadViewModel.startUpload(params, localList, oldList, videoCover, false, mediaIsImage, showError);
        }
        finish();
    }

    public final void submitColumnPost(boolean showError) {
        KeyboardUtils.hideKeyboard(this);
        if (isContentEmpty() && showError) {
            ToastUtils.shortMessage(this, "内容不能为空", false);
            return;
        }

        String[] tagArray = tagsEdit.getTagArray();
        for (String tag : tagArray) {
            if (tag != null && tag.length() > 30) {
                ToastUtils.shortMessage(this, "话题不能超过30个字符", false);
                return;
            }
        }
        // The body is not put in the map; the columns themselves are handed to the view model,
        // which receives the whole list.
        Map<String, Object> params = new HashMap<>();
        params.put("type", postType);//发帖类型
        params.put("ydCommunityId", communityId);//圈子id
        params.put("title", title);//贴子标题
        params.put("privacyType", privacyType);//帖子权限
        params.put("isNeedSync", syncCheck.isChecked() ? 1 : 0);//是否同步
        if (topicId > 0) params.put("topicId", topicId);//频道id
        if (tagArray.length != 0) params.put("tags", tagArray);//话题
        switch (originType) {
            case 0:
                break;
            case 1:
                params.put("draftId", draftId);
                break;
            case 2:
                params.put("reviewId", draftId);
                break;
        }
        UploadViewModel uploadViewModel = new ViewModelProvider(BaseApp.getInstance().getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(BaseApp.getInstance()))
                .get(UploadViewModel.class);
        Map<Integer, Object> localMap = new HashMap<>();
        boolean doNothing = true;
        // localMap maps each column index to a local image that still needs uploading. doNothing
        // stays true only when there is no image column. [text, image(Uri), text, image(string
        // with http)] gives {1: Uri} and doNothing false.
        for (int i = 0; i < columns.size(); i++) {
            ColumnBean bean = columns.get(i);
            if (bean.getType() == 3) {
                Object imageUrl = bean.getImageUrl();
                if (imageUrl instanceof Uri) {
                    localMap.put(i, imageUrl);
                } else {
                    // Image URLs are expected to be either a Uri or a String; a string containing
                    // "http" is treated as already uploaded.
                    String s = (String) imageUrl;
                    if (!s.contains("http")) {
                        localMap.put(i, imageUrl);
                    }
                }
                doNothing = false;
            }
        }
        uploadViewModel.startImageUpload(params, columns, localMap, doNothing, showError);
        finish();
    }

    private void handleSelectedMedia(ArrayList<LocalMedia> result) {
        // Column mode starts a fresh batch, so each pick inserts only its own images.
        if (!isPostMode) imageRatioMap.clear();
        for (LocalMedia media : result) {
            if (PictureMimeType.isHasImage(media.getMimeType())) {//图片
                if (isPostMode) {
                    // In post mode each image is appended as its compressed path when compressed,
                    // otherwise as a Uri. The max count is set to 21 for image mode.
                    mediaList.add(media.isCompressed() ? media.getCompressPath() : Uri.parse(media.getPath()));
                    pictureAdapter.setMaxCount(21);
                    pictureAdapter.refresh();
                    mediaIsImage = true;
                } else {
                    // When the picker reports no size, the file is measured so the ratio below has
                    // real dimensions.
                    if (media.getWidth() == 0 || media.getHeight() == 0) {
                        MediaExtraInfo mediaExtraInfo = MediaUtils.getImageSize(this, media.getPath());
                        media.setWidth(mediaExtraInfo.getWidth());
                        media.setHeight(mediaExtraInfo.getHeight());
                    }
                    double height;
                    int width;
                    // A cropped image uses its crop size, otherwise its original size. A 1080x1920
                    // image gives 1920 / 1080, about 1.78, as its height-to-width scale.
                    if (media.getCropImageWidth() > 0 && media.getCropImageHeight() > 0) {
                        height = media.getCropImageHeight();
                        width = media.getCropImageWidth();
                    } else {
                        height = media.getHeight();
                        width = media.getWidth();
                    }
                    // Height is a double, so this is a floating-point division rather than an
                    // integer one.
                    double scale = height / width;
                    imageRatioMap.put(media.isCompressed() ? media.getCompressPath() : Uri.parse(media.getPath()), scale);
                }
            } else if (PictureMimeType.isHasVideo(media.getMimeType())) {//视频
                // In post mode a video is appended as a Uri, the max count drops to 2, and its
                // thumbnail upload starts. In column mode videos are skipped.
                if (isPostMode) {
                    mediaList.add(Uri.parse(media.getPath()));
                    pictureAdapter.setMaxCount(2);
                    pictureAdapter.refresh();
                    mediaIsImage = false;
                    if (!TextUtils.isEmpty(media.getVideoThumbnailPath())) {
                        uploadVideoThumbnail(media.getVideoThumbnailPath());
                    }
                }
            }
        }
        // The whole batch is inserted at once after the loop, so the images keep the picker's
        // order.
        if (!isPostMode) insertAtUsers(imageRatioMap);
    }

    public final void insertAtUsers(Map<Object, Double> maps) {
        // Splits the focused text column at the cursor and inserts an image column and a text
        // column per map entry right after it.
        if (maps == null || maps.isEmpty()) return;
        View focusedChild = columnRecycler.getFocusedChild();
        // Without a focused child, the pairs go after the last column and no text is split.
        int focusedColumnPos = focusedChild != null
                ? columnRecycler.getChildAdapterPosition(focusedChild)
                : columns.size() - 1;
        RichAtColumnEditText currentEditText = focusedChild != null
                ? focusedChild.findViewById(R.id.contentEdit_release_rich)
                : null;
        SpannableStringBuilder textToMove = null;
        if (currentEditText != null) {
            int cursorPosition = currentEditText.getSelectionStart();
            if (cursorPosition != -1) {
                ColumnBean currentColumn = columns.get(focusedColumnPos);
                CharSequence currentText = currentColumn.getContent();
                // Text after the cursor is cut from the focused column and later placed in the
                // text column that follows the last image.
                if (!TextUtils.isEmpty(currentText) && cursorPosition <= currentText.length()) {
                    CharSequence textAfterCursor = currentText.subSequence(cursorPosition, currentText.length());
                    textToMove = new SpannableStringBuilder(textAfterCursor);
                    CharSequence textBeforeCursor = currentText.subSequence(0, cursorPosition);
                    SpannableStringBuilder spBeforeCursor = new SpannableStringBuilder(textBeforeCursor);
                    currentColumn.setContent(spBeforeCursor, true);
                }
            }
        }
        int insertPosition = focusedColumnPos + 1;
        int count = maps.size();
        int index = 0;
        // For focused column 0 "helloworld" with the cursor at 5 and two images, the columns
        // become ["hello", img1, "", img2, "world"].
        for (Map.Entry<Object, Double> entry : maps.entrySet()) {
            Object key = entry.getKey();
            Double value = entry.getValue();
            boolean isLastEntry = (index == count - 1);
            columns.add(insertPosition++, createColumn(3, key, value, null));
            columns.add(insertPosition++, createColumn(2, null, null,
                    isLastEntry ? textToMove : null));
            index++;
        }
        // Notifies one insert range covering two items per image: 4 items starting at 1 in the
        // example above.
        richAdapter.notifyItemRangeInserted(focusedColumnPos + 1, maps.size() * 2);
        // Focus moves to the text column after the last image, which is position 4 in the example.
        focusColumn(focusedColumnPos + maps.size() * 2);
    }

    public final void insertEmoji(String key) {
        // Post mode has a single editor. Column mode looks for the edit box in the focused row,
        // then in the last attached row of the RecyclerView.
        if (isPostMode) {
            RichUtils.addEmoJiEdit(this, key, postEdit);
        } else {
            try {
                // 获取当前焦点或最后一个可编辑的 View
                View focusedChild = columnRecycler.getFocusedChild();
                RichAtColumnEditText target = null;

                if (focusedChild != null) {
                    target = focusedChild.findViewById(R.id.contentEdit_release_rich);
                }

                // 如果当前没有焦点或找不到编辑框，查找最后一个可见的 item
                if (target == null) {
                    // getChildCount counts only attached rows, so this is the last visible row. If
                    // that row is an image column without the edit box, the emoji is not inserted.
                    int lastVisibleIndex = columnRecycler.getChildCount() - 1;
                    if (lastVisibleIndex >= 0) {
                        View lastChild = columnRecycler.getChildAt(lastVisibleIndex);
                        if (lastChild != null) {
                            target = lastChild.findViewById(R.id.contentEdit_release_rich);
                        }
                    }
                }

                if (target != null && target.getText() != null) {
                    RichUtils.addEmoJiEdit(this, key, target);
                    if (!target.hasFocus()) {
                        target.requestFocus();
                    }
                }
            } catch (Exception e) {
                LogUtils.e("DEV_Release", "插入表情时出错: " + e.getMessage());
            }
        }
    }

    public final void insertPostLink(String value) {
        if (isPostMode) {
            // Post mode delegates to RichUtils. Column mode picks its target the same way
            // insertEmoji does.
            RichUtils.addPostEdit(this, value, postEdit);
        } else {
            try {
                // 获取当前焦点或最后一个可编辑的 View
                View focusedChild = columnRecycler.getFocusedChild();
                RichAtColumnEditText target = null;
                if (focusedChild != null) target = focusedChild.findViewById(R.id.contentEdit_release_rich);
                // 如果当前没有焦点或找不到编辑框，查找最后一个可见的 item
                if (target == null) {
                    int lastVisibleIndex = columnRecycler.getChildCount() - 1;
                    if (lastVisibleIndex >= 0) {
                        View lastChild = columnRecycler.getChildAt(lastVisibleIndex);
                        if (lastChild != null) target = lastChild.findViewById(R.id.contentEdit_release_rich);
                    }
                }
                if (target != null && target.getText() != null) {
                    RichUtils.addPostEdit(this, value, target);
                    if (!target.hasFocus()) target.requestFocus();
                }
            } catch (Exception e) {
                LogUtils.e("DEV_Release", "插入帖子时出错: " + e.getMessage());
            }
        }
    }

    public final void insertAtMention(boolean isAt, String value) {
        if (isPostMode) {
            // Post mode creates a span through the editor. Column mode inserts plain text instead:
            // "@name " when isAt is set, otherwise "name ".
            postEdit.setAtSpan(value, isAt);
        } else {
            try {
                // 获取当前焦点或最后一个可编辑的 View
                View focusedChild = columnRecycler.getFocusedChild();
                RichAtColumnEditText target = null;
                if (focusedChild != null) target = focusedChild.findViewById(R.id.contentEdit_release_rich);
                // 如果当前没有焦点或找不到编辑框，查找最后一个可见的 item
                if (target == null) {
                    int lastVisibleIndex = columnRecycler.getChildCount() - 1;
                    if (lastVisibleIndex >= 0) {
                        View lastChild = columnRecycler.getChildAt(lastVisibleIndex);
                        if (lastChild != null) target = lastChild.findViewById(R.id.contentEdit_release_rich);
                    }
                }
                if (target != null) {
                    Editable text = target.getText();
                    if (text != null) {
                        String content = isAt ? "@" + value + " " : value + " ";
                        // 获取当前光标位置
                        int cursorPos = target.getSelectionStart();
                        // A selection start of -1 means there is no cursor, so the text is
                        // appended at the end.
                        if (cursorPos == -1) text.append(content);
                        else text.insert(cursorPos, content);
                        if (!target.hasFocus()) target.requestFocus();
                    }
                }
            } catch (Exception e) {
                LogUtils.e("DEV_Release", "插入提醒时出错: " + e.getMessage());
            }
        }
    }

    /**
     * Type 3 gets the image URL and scale. Type 2 gets content only when it is non-empty, so a
     * null or empty content gives a blank text column. Other types are returned bare.
     */
    public final ColumnBean createColumn(int type, Object imageUrl, Double scale, Editable content) {
        ColumnBean newBean = new ColumnBean();
        newBean.setType(type);
        if (type == 3) {
            newBean.setImageUrl(imageUrl);
            newBean.setScale(scale);
        } else if (type == 2 && !TextUtils.isEmpty(content)) {
            newBean.setContent(content, true);
        }
        return newBean;
    }

    private SpannableStringBuilder buildRichText(Context context, String raw) {
        // 适配添加表情和@文字
        Pattern pattern = Pattern.compile(
                "(\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+])" +  // 表情
                        "|" +
                        "(@(\\d+)\\s)" +                      // @用户
                        "|" +
                        "(<([FAgRleYWoU]+)>)"                // 帖子
        );

        Matcher matcher = pattern.matcher(raw);
        List<TokenSpan> tokens = new ArrayList<>();

        // The groups are tried left to right: a bracketed key of letters, digits or CJK
        // characters; an @ followed by digits and exactly one whitespace character; or a run of
        // the listed letters in angle brackets. "@42" at the very end of the string has no
        // trailing whitespace and stays plain text.
        while (matcher.find()) {
            TokenSpan token = new TokenSpan();
            token.start = matcher.start();
            token.end = matcher.end();

            if (matcher.group(1) != null) {
                token.type = LinkType.EMOJI;
                token.text = matcher.group(1);
            } else if (matcher.group(2) != null) {
                token.type = LinkType.AT;
                token.text = matcher.group(2);     // 完整文本
                token.extra = matcher.group(3);    // 用户ID
            } else if (matcher.group(4) != null) {
                token.type = LinkType.POST;
                token.text = matcher.group(4);     // 原始文本
                token.extra = matcher.group(5);    // 帖子编码
            }
            tokens.add(token);
        }

        // 构建结果
        SpannableStringBuilder result = new SpannableStringBuilder();
        int cursor = 0;

        // cursor marks the end of the last token copied from raw. Result offsets can drift from
        // raw offsets because @ tokens change length, so span positions come from result.length()
        // instead.
        for (TokenSpan token : tokens) {
            if (cursor < token.start) {
                // 普通文本
                result.append(raw, cursor, token.start);
            }
            int index = result.length();

            switch (token.type) {
                case EMOJI:
                    // 表情
                    Integer resId = EmojiUtils.getEmojiMap().get(token.text);
                    result.append(token.text);
                    if (resId != null) {
                        // Emoji whose key is not in the map, or whose drawable fails to load, stay
                        // as plain bracketed text.
                        Drawable drawable = DrawableCacheUtil.get(context, resId);
                        if (drawable != null)
                            result.setSpan(new CenteredImageSpan(drawable), index, index + token.text.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    break;
                case POST:
                    // 帖子
                    Drawable drawable = DrawableCacheUtil.get(context, R.drawable.png_post_info_post_quote);
                    result.append(token.text);
                    if (drawable != null)
                        result.setSpan(new CenteredImageSpan(drawable, 0.83f), index, index + token.text.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                    break;
                case AT:
                    if (atUserMap != null && !atUserMap.isEmpty()) {
                        String userId = token.extra;
                        String name = atUserMap.get(userId);
                        if (!TextUtils.isEmpty(name)) {
                            String atText = "@" + name + " ";
                            result.append(atText);
                            int end = result.length();
                            // The span covers the whole "@name " text, including the trailing
                            // space.
                            result.setSpan(new CustomIdSpan(this, userId, atText, atText.length()), index, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else result.append(token.text);
                    } else result.append(token.text);
                    break;

            }
            cursor = token.end;
        }

        // 添加剩余文本
        if (cursor < raw.length()) {
            result.append(raw, cursor, raw.length());
        }
        return result;
    }

    /**
     * Which of the three pattern groups produced a token.
     */
    enum LinkType {
        EMOJI,
        AT,
        POST
    }

    /**
     * start and end are offsets in the raw string. text is the matched text, and extra holds the
     * user id for AT tokens or the bracketed code for POST tokens.
     */
    class TokenSpan {
        int start;
        int end;
        String text;
        String extra;
        LinkType type;
    }

    /*
     * Access for the release popups, text watchers and picker listeners of this package. The six
     * handler getters all hand out this screen's one handler.
     */
    static void showToolPopup(ReleaseActivity a, BottomPopupView popup, int toolState) { a.bindToolPopup(popup, toolState); }
    static void selectTool(ReleaseActivity a, int toolState) { a.applyToolState(toolState); }
    static ActivityResultLauncher getResultLauncher(ReleaseActivity a) { return a.resultLauncher; }
    static void insertPostLinkFor(ReleaseActivity a, String value) { a.insertPostLink(value); }
    static void insertAtMentionFor(ReleaseActivity a, boolean isAt, String value) { a.insertAtMention(isAt, value); }
    /**
     * Exposes handleSelectedMedia, which expects the picker's result list of LocalMedia.
     */
    static void dispatchSelectedMedia(ReleaseActivity a, ArrayList<LocalMedia> result) { a.handleSelectedMedia(result); }
    static int getPrivacyType(ReleaseActivity a) { return a.privacyType; }
    static void setPrivacyType(ReleaseActivity a, int privacyType) { a.privacyType = privacyType; }
    static void setSearchType(ReleaseActivity a, int searchType) { a.searchType = searchType; }
    static String getSearchKeyword(ReleaseActivity a) { return a.searchKeyword; }
    static void setSearchKeyword(ReleaseActivity a, String keyword) { a.searchKeyword = keyword; }
    /**
     * refreshSearchResults reads searchType and searchKeyword when it runs, so set both before
     * running this runnable.
     */
    static Runnable getPendingAction(ReleaseActivity a) { return a.pendingAction; }
    /**
     * refreshSearchResults does nothing for tags or friends until the matching empty view has been
     * set here.
     */
    static void setTagEmptyView(ReleaseActivity a, AppCompatTextView view) { a.tagEmptyView = view; }
    static void setFriendEmptyView(ReleaseActivity a, AppCompatTextView view) { a.friendEmptyView = view; }
    /**
     * Must be set before a tag search runs, because both branches of refreshSearchResults call
     * this adapter.
     */
    static void setTagSearchAdapter(ReleaseActivity a, TagSelectAdapter adapter) { a.tagSearchAdapter = adapter; }
    static TagSelectAdapter getTagSearchAdapter(ReleaseActivity a) { return a.tagSearchAdapter; }
    static void setFriendAdapter(ReleaseActivity a, ReleaseRemindAdapter adapter) { a.friendAdapter = adapter; }
    static ReleaseRemindAdapter getFriendAdapter(ReleaseActivity a) { return a.friendAdapter; }
    /**
     * Returns the live lists that refreshSearchResults rebuilds in place, so an adapter built on
     * them sees each refresh.
     */
    static List<PostTagBean> getSearchTags(ReleaseActivity a) { return a.searchTags; }
    static List<PostTagBean> getTagSuggestions(ReleaseActivity a) { return a.tagSuggestions; }
    static List<FriendBean> getFriendList(ReleaseActivity a) { return a.friendList; }
    static List<FriendBean> getFilteredFriends(ReleaseActivity a) { return a.filteredFriendList; }
    static RichTagEditText getTagsEdit(ReleaseActivity a) { return a.tagsEdit; }
    static android.os.Handler getHandlerForSync(ReleaseActivity a) { return a.handler; }
    static android.os.Handler getHandlerForTags(ReleaseActivity a) { return a.handler; }
    static android.os.Handler getHandlerForChannels(ReleaseActivity a) { return a.handler; }
    static android.os.Handler getHandlerForRemind(ReleaseActivity a) { return a.handler; }
    static android.os.Handler getHandlerForTagSearch(ReleaseActivity a) { return a.handler; }
    static android.os.Handler getHandlerForFriendLoad(ReleaseActivity a) { return a.handler; }
}
