package com.eldenor.semiknow.view;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lxj.xpopup.impl.FullScreenPopupView;

import app.endpoints.UserSession;

/**
 * 自定义全屏弹窗，默认实现底边边距
 */
public class PopupFullScreenPaddingView extends FullScreenPopupView {
    public PopupFullScreenPaddingView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // As in PopupBottomPaddingView: -1 means unset and gives no padding, any other value is
        // the navigation bar's height in pixels, kept clear at the bottom.
        int padding = UserSession.navigationBarHeight == -1 ? 0 : UserSession.navigationBarHeight;
        setPadding(0, 0, 0, padding);
    }
}
