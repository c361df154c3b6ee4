package com.eldenor.semiknow.core.post.info;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the comment popup's text in the page's comment draft, so it is what gets sent and what the
 * popup shows again when reopened before sending.
 */
public class CommentInputWatcher implements TextWatcher {

    private final PostInfoActivity owner;

    public CommentInputWatcher(PostInfoActivity owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        owner.commentDraft = s.toString();
    }
}
