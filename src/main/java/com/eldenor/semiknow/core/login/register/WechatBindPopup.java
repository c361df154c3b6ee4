/*
 * Asks whether to move the account's WeChat binding: onCreate fills one sentence with the old and
 * new names and loads both avatars with rounded-corner options. The start button dismisses the
 * popup and finishes the owning LoginCodeActivity. The end button dismisses it and calls that
 * activity's resendLoginCode.
 */
package com.eldenor.semiknow.core.login.register;

import android.content.Context;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.lxj.xpopup.core.CenterPopupView;
import com.makeramen.roundedimageview.RoundedImageView;

class WechatBindPopup extends CenterPopupView {

    private final LoginCodeActivity loginActivity;
    private final String oldName;
    private final String newName;
    private final String oldAvatar;
    private final String newAvatar;

    /**
     * LoginCodeActivity passes itself as both loginActivity and context.
     */
    WechatBindPopup(LoginCodeActivity loginActivity, Context context, String oldName, String newName, String oldAvatar, String newAvatar) {
        super(context);
        this.loginActivity = loginActivity;
        this.oldName = oldName;
        this.newName = newName;
        this.oldAvatar = oldAvatar;
        this.newAvatar = newAvatar;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_wechat_bind;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatTextView content = findViewById(R.id.content_bind_wechat_pop);
        RoundedImageView headOld = findViewById(R.id.headOld_bind_wechat_pop);
        RoundedImageView headNew = findViewById(R.id.headNew_bind_wechat_pop);
        AppCompatButton start = findViewById(R.id.start_bind_wechat_pop);
        AppCompatButton end = findViewById(R.id.end_bind_wechat_pop);
        // The old name fills the first placeholder and the new name fills the second.
        content.setText(String.format("你的账号已绑定微信「%s」，是否要更改绑定为「%s」？", oldName, newName));
        // Images load through the application context taken from loginActivity rather than through
        // the popup's context.
        Glide.with(loginActivity.getApplicationContext()).load(oldAvatar).transform(GlideOptionsUtils.CornerImageOptions(loginActivity.getApplicationContext())).into(headOld);
        Glide.with(loginActivity.getApplicationContext()).load(newAvatar).transform(GlideOptionsUtils.CornerImageOptions(loginActivity.getApplicationContext())).into(headNew);
        start.setOnClickListener(v -> {
            WechatBindPopup.this.dismiss();
            loginActivity.finish();
        });
        end.setOnClickListener(v -> {
            WechatBindPopup.this.dismiss();
            // No new code is collected here; the request sends only the phone.
            loginActivity.resendLoginCode();
        });
    }
}
