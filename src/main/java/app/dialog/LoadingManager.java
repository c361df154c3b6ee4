/*
 * Keeps at most one non-cancelable loading dialog at a time in a static field, using
 * double-checked locking on the class for both show and dismiss.
 */
package app.dialog;

import android.content.Context;

/**
 * 加载中对话框管理器
 * 通过此类管理对话框的创建与销毁
 */
public abstract class LoadingManager {

    // 对话框实例（volatile 保证可见性）
    public static volatile LoadingDialog instance;

    /**
     * 关闭对话框
     * 先检查是否显示中，若是则加锁再确认
     */
    public static void dismiss() {
        if (instance == null) return;
        synchronized (LoadingManager.class) {
            if (instance == null) return;
            if (instance.isShowing()) instance.dismiss();
            instance = null;
        }
    }

    /**
     * 显示对话框（单例）
     */
    public static void show(Context context, String tip) {
        // While a dialog is held, further calls are ignored, so a new tip is not shown until
        // dismiss() clears the field.
        if (instance != null) return;
        synchronized (LoadingManager.class) {
            if (instance != null) return;
            instance = new LoadingDialog.Builder(context)
                    .setTitle(tip)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .create();
            instance.show();
        }
    }
}
