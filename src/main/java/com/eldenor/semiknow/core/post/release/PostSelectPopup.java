/*
 * Bottom popup that offers two ways to reference another post in the draft. One is a typed
 * password (口令): PasswordUtils.quotePassword turns it into a value, which goes to
 * ReleaseActivity.insertPostLinkFor. The other launches PostQuoteActivity through the activity's
 * result launcher. The password button swaps the tool row for the text field and confirm button.
 * Closing by any route hides the shadow and resets the tool state to none.
 */
package com.eldenor.semiknow.core.post.release;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.post.quote.PostQuoteActivity;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.PasswordUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.PopupBottomPaddingView;

class PostSelectPopup extends PopupBottomPaddingView {

    private final ReleaseActivity activity;

    public PostSelectPopup(ReleaseActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_release_select_post;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ReleaseActivity.showToolPopup(activity, this, activity.postToolState);

        AppCompatImageView exitButton = findViewById(R.id.exit_post_select_release_pop);
        AppCompatTextView confirmButton = findViewById(R.id.confirm_post_select_release_pop);
        LinearLayout toolsItem = findViewById(R.id.toolsItem_post_select_release_pop);
        AppCompatTextView passwordButton = findViewById(R.id.password_post_select_release_pop);
        AppCompatTextView searchButton = findViewById(R.id.search_post_select_release_pop);
        FixedLineHeightEditText editText = findViewById(R.id.edit_post_select_release_pop);

        // Nothing in this popup makes the tool row visible again, so after this swap the remaining
        // ways out are confirming or closing.
        passwordButton.setOnClickListener(v -> {

            toolsItem.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            editText.setVisibility(View.VISIBLE);
        });

        searchButton.setOnClickListener(v -> {
            // The popup is dismissed before launching, so its dismissal teardown runs before
            // PostQuoteActivity opens. The result is delivered to the activity's launcher
            // callback, not to this popup.
            this.dismiss();

            Intent intent = new Intent(activity, PostQuoteActivity.class);
            ReleaseActivity.getResultLauncher(activity).launch(intent);
        });

        confirmButton.setOnClickListener(v -> {
            // Two checks run in order. Empty input shows 口令不能为空 and keeps the popup open.
            // Otherwise quotePassword must return a non-empty value, or 口令不存在 is shown. Only a
            // non-empty result closes the popup and inserts the link.
            String text = EditTextUtils.getEditString(editText);
            if (TextUtils.isEmpty(text)) {
                ToastUtils.shortMessage(activity, "口令不能为空", false);
            } else {
                String password = PasswordUtils.quotePassword(text);
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.shortMessage(activity, "口令不存在", false);
                } else {
                    this.dismiss();
                    ReleaseActivity.insertPostLinkFor(activity, password);
                }
            }
        });

        exitButton.setOnClickListener(v -> this.dismiss());
    }

    @Override
    public void beforeDismiss() {
        super.beforeDismiss();

        activity.hideShadow();
        ReleaseActivity.selectTool(activity, activity.noneToolState);
    }
}
