/*
 * Shows one incoming group voice call as an overlay window on top of other apps, then removes it
 * again. A single shared instance holds the canShow flag. showFloatingWidget builds and adds the
 * window, then clears the flag. Either button calls closeFloatingWidget, which removes that window
 * and sets the flag again. While a window is up, any further show request is ignored. Answering
 * also starts the answer screen with the group id and participant list.
 */
package com.eldenor.semiknow.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseApp;
import com.eldenor.semiknow.bean.AnswerUserBean;
import com.eldenor.semiknow.core.letter.chat.voice.VoiceGroupAnswerActivity;
import com.eldenor.semiknow.utils.GlideOptionsUtils;

import java.util.ArrayList;

import app.adapter.FloatingWindowAdapter;

/**
 * 语音应答浮窗管理
 */
public class FloatingWidgetManager {
    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance from any
     * thread.
     */
    private volatile static FloatingWidgetManager instance;


    /**
     * True while no overlay is on screen. showFloatingWidget clears it and closeFloatingWidget
     * sets it again.
     */
    private boolean canShow = true;

    private FloatingWidgetManager() {
    }

    /**
     * The unlocked check skips synchronization once the instance exists. The check inside the lock
     * stops two threads that both saw null from creating two instances.
     */
    public static FloatingWidgetManager getInstance() {
        if (instance == null) {
            synchronized (FloatingWidgetManager.class) {
                if (instance == null) {
                    instance = new FloatingWidgetManager();
                }
            }
        }
        return instance;
    }

    /**
     * answerUsers must not be null, because its isEmpty is called. An empty name leaves the
     * layout's default text, and an empty header shows the default avatar.
     */
    public void showFloatingWidget(Context context, String groupId, ArrayList<AnswerUserBean> answerUsers, String name, String header) {
        if (canShow) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams floatingWindowsParams = new WindowManager.LayoutParams();
            // TYPE_APPLICATION_OVERLAY is required for overlays from Android 8.0, and TYPE_PHONE
            // is used before that. Both need the draw-over-other-apps permission for addView to
            // succeed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                floatingWindowsParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                floatingWindowsParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            floatingWindowsParams.alpha = 1;
            // With CENTER_HORIZONTAL gravity, x shifts the window from the center and y is
            // measured down from the top edge.
            floatingWindowsParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            floatingWindowsParams.x = 20;
            floatingWindowsParams.y = 20;
            floatingWindowsParams.format = PixelFormat.RGBA_8888;
            floatingWindowsParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            floatingWindowsParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The window never takes key focus, and touches outside it go to the windows behind,
            // so the app underneath stays usable.
            floatingWindowsParams.flags =
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            View rootView = View.inflate(context, R.layout.window_floating, null);
            AppCompatImageView rejectFloatingWindow = rootView.findViewById(R.id.reject_floating_window);
            AppCompatImageView answerFloatingWindow = rootView.findViewById(R.id.answer_floating_window);
            AppCompatTextView numberFloatingWindow = rootView.findViewById(R.id.number_floating_window);
            TextView nameFloatingWindow = rootView.findViewById(R.id.name_floating_window);
            AppCompatImageView headFloatingWindow = rootView.findViewById(R.id.head_floating_window);
            RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView_floating_window);
            if (!TextUtils.isEmpty(header)) {
                // Glide is given the application context, so the load is not tied to the lifecycle
                // of whatever context was passed in. A failed load falls back to the default
                // avatar.
                Glide.with(BaseApp.getInstance()).load(header)
                        .error(R.drawable.png_generic_head_defalts)
                        .transform(GlideOptionsUtils.CornerImageOptions(BaseApp.getInstance())).into(headFloatingWindow);
            } else {
                headFloatingWindow.setBackgroundResource(R.drawable.png_generic_head_defalts);
            }
            if (!TextUtils.isEmpty(name)) {
                nameFloatingWindow.setText(name);
            }
            if (!answerUsers.isEmpty()) {
                numberFloatingWindow.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                // With three participants, for example, the label reads "还有3人参与通话：" and a
                // horizontal row lists them.
                numberFloatingWindow.setText(String.format("还有%s人参与通话：", answerUsers.size()));
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                FloatingWindowAdapter adapter = new FloatingWindowAdapter(context, answerUsers);
                recyclerView.setItemAnimator(new NoItemAnimator());
                recyclerView.setAdapter(adapter);
            } else {
                numberFloatingWindow.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }

            // Reject only removes the overlay.
            rejectFloatingWindow.setOnClickListener(v -> {
                closeFloatingWidget(context,rootView);
            });

            answerFloatingWindow.setOnClickListener(v -> {
                Intent intent = new Intent(context, VoiceGroupAnswerActivity.class);
                // NEW_TASK is needed because the context may be a service or the application
                // rather than an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isAnswer", true);
                intent.putExtra("groupId", groupId);
                intent.putParcelableArrayListExtra("dataUser", answerUsers);
                context.startActivity(intent);
                closeFloatingWidget(context,rootView);
            });

            // The flag is cleared only after addView returns, so an exception there leaves it
            // true.
            windowManager.addView(rootView, floatingWindowsParams);
            canShow = false;
        }

    }

    /**
     * canShow returns to true only when the view is actually removed through a non-null
     * WindowManager.
     */
    private void closeFloatingWidget(Context context, View rootView) {
        if (rootView != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.removeView(rootView);
                canShow = true;
            }
        }
    }
}
