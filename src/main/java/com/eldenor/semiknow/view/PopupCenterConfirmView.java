package com.eldenor.semiknow.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * 居中确认弹窗：标题、内容和最多两个按钮（左/右）
 */
public class PopupCenterConfirmView extends CenterPopupView {
    private final String title;
    private final CharSequence content;
    private String startText;
    private String endText;
    private OnItemStartClickListener onItemStartClickListener;
    private OnItemEndClickListener onItemEndClickListener;

    public PopupCenterConfirmView(@NonNull Context context, String title, CharSequence content) {
        super(context);
        this.title = title;
        this.content = content;
    }

    /**
     * The start (left) button shows text and hands this popup to the listener; the listener
     * decides whether the popup closes.
     */
    public PopupCenterConfirmView addStartItemClickListener(String text, OnItemStartClickListener listener) {
        this.startText = text;
        this.onItemStartClickListener = listener;
        return this;
    }

    /**
     * The end (right) button shows text and hands this popup to the listener.
     */
    public PopupCenterConfirmView addEndItemClickListener(String text, OnItemEndClickListener listener) {
        this.endText = text;
        this.onItemEndClickListener = listener;
        return this;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.view_pop_center_confirm;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatTextView titleView = findViewById(R.id.title_center_confirm_pop_view);
        AppCompatTextView contentView = findViewById(R.id.content_center_confirm_pop_view);
        AppCompatButton startView = findViewById(R.id.start_center_confirm_pop_view);
        AppCompatButton endView = findViewById(R.id.end_center_confirm_pop_view);

        // An empty title hides the title row.
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        titleView.setText(title);
        contentView.setText(content);
        // Content with spans (e.g. the agreement links) must take taps on its clickable parts.
        if (content instanceof Spanned) {
            contentView.setHighlightColor(Color.TRANSPARENT);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // A button without a listener is hidden, so a popup may show one button only.
        if (onItemStartClickListener == null) {
            startView.setVisibility(GONE);
        } else {
            startView.setText(startText);
            startView.setOnClickListener(v -> onItemStartClickListener.onItemStartClick(this));
        }
        if (onItemEndClickListener == null) {
            endView.setVisibility(GONE);
        } else {
            endView.setText(endText);
            endView.setOnClickListener(v -> onItemEndClickListener.onItemEndClick(this));
        }
    }

    public interface OnItemStartClickListener {
        void onItemStartClick(PopupCenterConfirmView view);
    }

    public interface OnItemEndClickListener {
        void onItemEndClick(PopupCenterConfirmView view);
    }
}
