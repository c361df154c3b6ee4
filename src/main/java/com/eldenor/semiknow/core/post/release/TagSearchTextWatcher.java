/*
 * Does the same job as the remind watcher for the tag popup. Each edit copies the field text into
 * the activity's search keyword and shows the clear button only for a non-empty keyword. It then
 * removes the shared pending action from the handler returned by getHandlerForTags and posts it on
 * the one from getHandlerForChannels with a 300 ms delay.
 */
package com.eldenor.semiknow.core.post.release;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class TagSearchTextWatcher implements TextWatcher {

    /**
     * Used only to reach its package-private activity field.
     */
    private final TagSelectPopup popup;
    private final AppCompatImageView clearButton;

    public TagSearchTextWatcher(TagSelectPopup popup, AppCompatImageView clearButton) {
        this.popup = popup;
        this.clearButton = clearButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        ReleaseActivity.setSearchKeyword(popup.activity, s.toString());

        if (TextUtils.isEmpty(ReleaseActivity.getSearchKeyword(popup.activity))) {
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }

        ReleaseActivity.getHandlerForTags(popup.activity).removeCallbacks(ReleaseActivity.getPendingAction(popup.activity));
        ReleaseActivity.getHandlerForChannels(popup.activity).postDelayed(ReleaseActivity.getPendingAction(popup.activity), 300);
    }
}
