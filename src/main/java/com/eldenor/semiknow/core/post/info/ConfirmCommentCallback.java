package com.eldenor.semiknow.core.post.info;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Result of sending a comment with the popup's send button. It is handled exactly like the
 * keyboard send action (see SendCommentCallback).
 */
public class ConfirmCommentCallback extends SendCommentCallback {

    public ConfirmCommentCallback(PostInfoActivity owner, BasePopupView popup, int mode, int parentPosition) {
        super(owner, popup, mode, parentPosition);
    }
}
