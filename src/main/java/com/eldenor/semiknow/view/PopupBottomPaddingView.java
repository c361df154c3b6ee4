package com.eldenor.semiknow.view;

import android.content.Context;

import com.lxj.xpopup.core.BottomPopupView;

import app.endpoints.UserSession;

/**
 * 自定义底部弹窗，默认实现底边边距
 */
public class PopupBottomPaddingView extends BottomPopupView {
    public PopupBottomPaddingView(Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // -1 in UserSession.navigationBarHeight means unset and gives no padding. Any other value
        // becomes the bottom padding in pixels.
        int padding = UserSession.navigationBarHeight == -1 ? 0 : UserSession.navigationBarHeight;
        setPadding(0, 0, 0, padding);
    }
}
