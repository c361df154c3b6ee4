package com.eldenor.semiknow.core.post.info;

import android.content.Context;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * Shows the post password in the same "@#zhiban./[...]" wrapper used for the copied clipboard
 * text. Both buttons only close the popup.
 */
class PostInfoActivity$3$1 extends CenterPopupView {
    public PostInfoActivity$3$1(PostInfoActivity$3 outer, Context context, String password) {
        super(context);
        this.outer = outer;
        this.password = password;
    }

    public final PostInfoActivity$3 outer;

    public final String password;

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_password_send;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatImageView exit_popup = findViewById(R.id.exit_password_send_pop);
        AppCompatTextView content_popup = findViewById(R.id.content_password_send_pop);
        AppCompatButton confirm_popup = findViewById(R.id.confirm_password_send_pop);
        content_popup.setText("@#zhiban./[" + password + "]");
        exit_popup.setOnClickListener(view -> dismiss());
        confirm_popup.setOnClickListener(view -> dismiss());
    }
}
