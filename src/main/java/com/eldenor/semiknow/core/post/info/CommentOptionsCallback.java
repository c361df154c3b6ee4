/*
 * Builds the comment popup for a post page: it restores the draft or sets a reply hint, and wires
 * an emoji grid and a list of followed friends to mention. Most of its state lives on the owner
 * page: commentDraft (kept current by CommentInputWatcher), selectedFriendIds, friendCache and
 * commentParents. So a closed and reopened popup shows the same draft and the same ticked friends.
 * Sending works two ways, the keyboard's send action and the confirm button. Both build the same
 * request, and the result goes to SendCommentCallback or to ConfirmCommentCallback.
 */
package com.eldenor.semiknow.core.post.info;

import app.adapter.EmojiAdapter;
import app.adapter.ReplyRemindAdapter;
import app.endpoints.ServerUrls;
import app.http.RequestHelper;
import app.dialog.LoadingManager;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.utils.ArrayListUtils;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.EmojiUtils;
import com.eldenor.semiknow.utils.KeyboardUtils;
import com.eldenor.semiknow.utils.RichUtils;
import com.eldenor.semiknow.utils.StringUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.PopupBottomPaddingView;

import java.util.HashMap;
import java.util.Map;

/**
 * 评论输入框
 */
class CommentOptionsCallback extends PopupBottomPaddingView {

    /**
     * Comment input popup. mode 1 is a new comment on the post, mode 2 replies to
     * commentParents[parentPosition], mode 3 replies to reply replyPosition inside that comment. The
     * positions are read only in modes 2 and 3.
     */
    public CommentOptionsCallback(PostInfoActivity owner, Context context, int mode, int parentPosition, int replyPosition) {
        super(context);
        this.owner = owner;
        this.mode = mode;
        this.parentPosition = parentPosition;
        this.replyPosition = replyPosition;
    }

    /**
     * Every list and draft this popup reads or changes is a field of this page, not of the popup.
     */
    public final PostInfoActivity owner;

    public final int mode;

    public final int parentPosition;

    public final int replyPosition;


    @Override
    public int getImplLayoutId() {
        return R.layout.pop_comment_post_dialog;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FixedLineHeightEditText mInput = findViewById(R.id.input_dialog_comment_post_pop);
        AppCompatButton mConfirm = findViewById(R.id.confirm_dialog_comment_post_pop);
        AppCompatCheckBox emoteCheckBox = findViewById(R.id.emote_dialog_comment_post_pop);
        AppCompatCheckBox remindCheckBox = findViewById(R.id.remind_dialog_comment_post_pop);
        RecyclerView remindRecyclerView = findViewById(R.id.recyclerRemind_dialog_comment_post_pop);
        RecyclerView emoteRecyclerView = findViewById(R.id.recyclerEmote_dialog_comment_post_pop);
        EditTextUtils.setEditTextInputSpace(mInput, 273);
        // 表情图
        GridLayoutManager emoteGridLayoutManager = new GridLayoutManager(owner, 7, GridLayoutManager.VERTICAL, false);
        EmojiAdapter emojiAdapter = new EmojiAdapter(owner, null);
        emoteRecyclerView.setAdapter(emojiAdapter);
        emoteRecyclerView.setLayoutManager(emoteGridLayoutManager);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(owner, LinearLayoutManager.HORIZONTAL, false);
        remindRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is given owner.friendCache, the same list that the click listener below
        // reads and changes by position.
        ReplyRemindAdapter replyRemindAdapter = new ReplyRemindAdapter(owner, owner.friendCache);
        remindRecyclerView.setItemAnimator(new NoItemAnimator());
        remindRecyclerView.setAdapter(replyRemindAdapter);

        // The remind toggle below checks owner.friendCache when it is clicked, so it sees whatever
        // this load has filled in by then.
        owner.loadFriends(null, replyRemindAdapter, 2);

        // A non-empty owner.commentDraft is restored as a draft, with emoji spans and the caret
        // at the end. In that case no reply hint is set, and owner.postAuthorName keeps its earlier
        // value.
        if (!TextUtils.isEmpty(owner.commentDraft)) {
            SpannableStringBuilder spannableStringBuilder = EmojiUtils.parseEmoJiText(false, owner, owner.commentDraft);
            mInput.setText(spannableStringBuilder);
            mInput.requestFocus();
            mInput.setSelection(spannableStringBuilder.length());
        } else {
            if (mode == 1) {
                mInput.setHint("请输入评论内容...");
            } else if (mode == 2) {
                // parentPosition must be a valid index into commentParents, or get() throws while the
                // popup is being built.
                owner.postAuthorName = owner.commentParents.get(parentPosition).getUsername();
                mInput.setHint("回复 " + owner.postAuthorName + " 的评论:");
            } else if (mode == 3) {
                // Both indices must be valid here. For example, parentPosition 0 with
                // replyPosition 2 names the third reply under the first comment.
                owner.postAuthorName = owner.commentParents.get(parentPosition).getReplyList().get(replyPosition).getUsername();
                mInput.setHint("回复 " + owner.postAuthorName + " 的评论:");
            }
        }

        // isChecked is the state before this click: a checked row is removed from selectedFriendIds and an
        // unchecked row is added. The select flag is flipped to match, so the ids and the ticks
        // stay in step.
        replyRemindAdapter.setOnItemClickListener((view, position, friendName, isChecked) -> {
            if (isChecked) {
                // A row changes only when BaseUtils.isNotifyItem accepts the position for
                // friendCache. Otherwise the click does nothing.
                if (BaseUtils.isNotifyItem(owner.friendCache, position)) {
                    owner.selectedFriendIds.remove(owner.friendCache.get(position).getId());
                    owner.friendCache.get(position).setSelect(false);
                    replyRemindAdapter.refreshItem(position);
                }
            } else {
                if (BaseUtils.isNotifyItem(owner.friendCache, position)) {
                    owner.selectedFriendIds.add(owner.friendCache.get(position).getId());
                    owner.friendCache.get(position).setSelect(true);
                    replyRemindAdapter.refreshItem(position);
                }
            }
        });

        emojiAdapter.setOnItemClickListener((view, position, emoJi) -> RichUtils.addEmoJiEdit(owner, emoJi, mInput));

        emoteCheckBox.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                // The keyboard is hidden first, so the emoji grid shows in its place.
                KeyboardUtils.hideKeyboard(owner);
                emoteRecyclerView.setVisibility(View.VISIBLE);
            } else {
                emoteRecyclerView.setVisibility(View.GONE);
            }
        });

        remindCheckBox.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                // With no friends loaded, a toast is shown and the box stays checked with the list
                // hidden. Unchecking it then hides the list.
                if (owner.friendCache.isEmpty()) {
                    ToastUtils.shortMessage(owner, "暂无关注的人");
                } else {
                    remindRecyclerView.setVisibility(View.VISIBLE);
                }
            } else {
                remindRecyclerView.setVisibility(View.GONE);
            }
        });

        mInput.setOnTouchListener((v, event) -> {
            if (v.getId() == R.id.input_dialog_comment_post_pop &&
                    event.getAction() == MotionEvent.ACTION_DOWN) {
                // 点击输入触发键盘，设置不可见
                emoteRecyclerView.setVisibility(View.GONE);
            }
            // Returning false leaves the touch to the EditText itself, so the caret still moves
            // and the keyboard still opens.
            return false; // 继续传递事件
        });

        // The watcher is added after the draft is put back with setText. Restoring the draft
        // therefore does not run the watcher and rewrite commentDraft.
        mInput.addTextChangedListener(new CommentInputWatcher(owner));

        mInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // The send is refused only when the draft is blank and no friend is selected. For
                // example, a draft of "   " with one friend ticked still goes through, and "   "
                // is sent as the content.
                if (StringUtils.isNullOrTrimEmpty(owner.commentDraft) && owner.selectedFriendIds.isEmpty()) {
                    ToastUtils.shortMessage(owner, "评论内容不能为空", false);
                } else {
                    LoadingManager.show(owner, null);
                    RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                    Map<String, Object> params = new HashMap<>();
                    params.put("postContentId", owner.postId);
                    params.put("content", owner.commentDraft);
                    // Mode 1 sends only postContentId and content. Mode 2 adds the comment's id as
                    // parentId and that comment's author as toUserId. Mode 3 keeps the top
                    // comment's id as parentId but addresses the reply's author, so the new reply
                    // is listed under the same top comment.
                    if (mode == 2) {
                        params.put("parentId", owner.commentParents.get(parentPosition).getId());
                        params.put("toUserId", owner.commentParents.get(parentPosition).getFromUserId());
                    } else if (mode == 3) {
                        params.put("parentId", owner.commentParents.get(parentPosition).getId());
                        params.put("toUserId", owner.commentParents.get(parentPosition).getReplyList().get(replyPosition).getFromUserId());
                    }
                    if (!owner.selectedFriendIds.isEmpty()){
                        // selectedFriendIds holds strings, and they are sent as ints.
                        params.put("atUserList", ArrayListUtils.stringToInt(owner.selectedFriendIds));
                    }
                    RequestHelper.post(this, holder, params, ServerUrls.insertCommentUrl, "CXC_PostInfo");
                    holder.callback = new SendCommentCallback(owner, this, mode, parentPosition);
                }
                // Returning true marks the send action as handled. Any other editor action returns
                // false and keeps its default handling.
                return true;
            }
            return false;
        });

        // This builds the same request as the keyboard's send action, but ConfirmCommentCallback
        // handles the result. Any change to the checks or parameters has to be made in both
        // places.
        mConfirm.setOnClickListener(view -> {
            if (StringUtils.isNullOrTrimEmpty(owner.commentDraft) && owner.selectedFriendIds.isEmpty()) {
                ToastUtils.shortMessage(owner, "评论内容不能为空", false);
            } else {
                LoadingManager.show(owner, null);
                RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                Map<String, Object> params = new HashMap<>();
                params.put("postContentId", owner.postId);
                params.put("content", owner.commentDraft);
                if (mode == 2) {
                    params.put("parentId", owner.commentParents.get(parentPosition).getId());
                    params.put("toUserId", owner.commentParents.get(parentPosition).getFromUserId());
                } else if (mode == 3) {
                    params.put("parentId", owner.commentParents.get(parentPosition).getId());
                    params.put("toUserId", owner.commentParents.get(parentPosition).getReplyList().get(replyPosition).getFromUserId());
                }
                if (!owner.selectedFriendIds.isEmpty()){
                    params.put("atUserList", ArrayListUtils.stringToInt(owner.selectedFriendIds));
                }
                RequestHelper.post(this, holder, params, ServerUrls.insertCommentUrl, "CXC_PostInfo");
                holder.callback = new ConfirmCommentCallback(owner, this, mode, parentPosition);
            }
        });
    }
}
