/*
 * Shows a short toast with a custom layout. showMessage inflates view_toast, picks the container
 * background and icon according to mode, sets the message and shows the toast. Mode 0 uses the
 * success background with the app's round launcher icon, mode 1 the success background and icon,
 * and mode 2 the fail background and icon. Any other mode keeps whatever the layout defines.
 */
package com.eldenor.semiknow.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;

// 自定义Toast样式
public class CustomToast extends Toast {

    public CustomToast(Context context) {super(context);}

    public static void showMessage(Context context, CharSequence cs, int mode) {

        CustomToast toast = new CustomToast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 获取布局
        FrameLayout root = new FrameLayout(context);
        // The throwaway FrameLayout only supplies layout params during inflation; with
        // attachToRoot false the inflated view is not added to it.
        View view = inflater.inflate(R.layout.view_toast, root, false);
        // 获取view
        LinearLayout    container   = view.findViewById(R.id.container_toast_view);
        AppCompatImageView icon        = view.findViewById(R.id.icon_toast_view);
        AppCompatTextView  message     = view.findViewById(R.id.message_toast_view);

        // 设置toast样式
        switch (mode) {
            case 0 -> {
                container.setBackgroundResource(R.drawable.bg_toast_success);
                icon.setBackgroundResource(R.mipmap.indeep_desktop_round);
            }
            case 1 -> {
                container.setBackgroundResource(R.drawable.bg_toast_success);
                icon.setBackgroundResource(R.drawable.png_toast_success);
            }
            case 2 -> {
                container.setBackgroundResource(R.drawable.bg_toast_fail);
                icon.setBackgroundResource(R.drawable.png_toast_fail);

            }
            default -> {
            }
        }

        message.setText(cs);
        toast.setDuration(LENGTH_SHORT);
        // The inflated view replaces the toast's default content before show is called.
        toast.setView(view);
        toast.show();
    }
}
