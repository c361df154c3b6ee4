/*
 * Shows the order notice in a popup for CircleSidelineInfoActivity, reading its text from a raw
 * resource into a scrollable view. Once the user scrolls to the end, it sets the activity's
 * noticeConfirmed flag to false and enables the confirm button, so later taps on the activity's
 * left button call acceptOrder directly. Confirm closes the popup and calls acceptOrder; exit only
 * closes it.
 */
package com.eldenor.semiknow.core.circle.tools.sideline;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.NestedScrollView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.PopupBottomPaddingView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

class NoticePopup extends PopupBottomPaddingView {
    /**
     * The activity whose noticeConfirmed flag is changed and whose acceptOrder the confirm button
     * calls.
     */
    private final CircleSidelineInfoActivity activity;

    NoticePopup(CircleSidelineInfoActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_circle_tools_notice;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatImageView exit = findViewById(R.id.exit_notice_tools_circle_pop);
        TextView title = findViewById(R.id.title_notice_tools_circle_pop);
        NestedScrollView scrollView = findViewById(R.id.scrollView_notice_tools_circle_pop);
        TextView content = findViewById(R.id.content_notice_tools_circle_pop);
        AppCompatButton confirm = findViewById(R.id.confirm_notice_tools_circle_pop);
        title.setText("接单须知");

        // Reads the whole raw text as UTF-8, with lines joined by newlines; on any failure the
        // error is logged and the content text is not set.
        try (InputStream inputStream = getResources().openRawResource(R.raw.sideline_notice);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));){
            content.setText(reader.lines().collect(Collectors.joining("\n")));
        } catch (Exception e) {
            LogUtils.e("CXC_CircleSidelineInfo", "Exception: " + e.getMessage());
        }

        // The confirm button is enabled once the notice has been scrolled to the bottom
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // diff is the content height minus the bottom of the visible window; for example,
            // content 2000, view 800 and scrollY 1200 give 0, which counts as reaching the end.
            View contentView = v.getChildAt(0);
            int diff = contentView.getMeasuredHeight() - (v.getHeight() + scrollY);
            if (diff <= 0) {
                activity.noticeConfirmed = false;
                confirm.setEnabled(true);
                confirm.setText("同意并接单");
                // Removing the listener makes this block run once; it fires only when the scroll
                // position changes.
                v.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
            }
        });

        exit.setOnClickListener(v -> dismiss());
        // Closes the popup first, then starts the take-order request.
        confirm.setOnClickListener(v -> {
            dismiss();
            activity.acceptOrder();
        });
    }
}
