/*
 * Lets a TextView's whole text be selected by long press. The long-click listener set in the
 * constructor calls selectAll, which covers the text with one BackgroundColorSpan and shows a
 * popup with copy and select-all items above the view. The span and the popup are kept in fields,
 * so a repeat selection replaces the old span and reuses the popup. dismiss removes both, and
 * destroy also detaches the long-click listener. The handle colour and size from the Builder only
 * style the popup: its text colour, padding, corner radius and the gap above the text.
 */
package com.eldenor.semiknow.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 长按文本选中全文：选中部分以 selectedColor 标出，上方弹出“复制”“全选”菜单；点击文本或调用 dismiss 取消选中。
 * 选择手柄的颜色和尺寸由 Builder 给出，用于菜单中操作按钮的强调色和圆角。
 */
public class SelectableTextHelper {

    public interface OnSelectListener {
        void onTextSelected(CharSequence content);
    }

    private final TextView textView;
    private final int selectedColor;
    private final int cursorHandleColor;
    /**
     * Held in pixels. The Builder's dp value is cast to int before conversion, so 20.7dp is
     * treated as 20dp.
     */
    private final int cursorHandleSize;
    private OnSelectListener selectListener;
    /**
     * The span currently applied, kept so the same object can be removed later; at most one is on
     * the text at a time.
     */
    private BackgroundColorSpan selectionSpan;
    private PopupWindow operateWindow;
    /**
     * True from selectAll until dismiss.
     */
    private boolean show;

    private SelectableTextHelper(Builder builder) {
        textView = builder.textView;
        selectedColor = builder.selectedColor;
        cursorHandleColor = builder.cursorHandleColor;
        cursorHandleSize = BaseUtils.dip2px(textView.getContext(), (int) builder.cursorHandleSizeInDp);
        // Returning true consumes the long press, so no further long-click handling happens.
        textView.setOnLongClickListener(v -> {
            selectAll();
            return true;
        });
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public boolean isShow() {
        return show;
    }

    private void selectAll() {
        CharSequence text = textView.getText();
        if (text == null || text.length() == 0) return;
        // A plain CharSequence cannot hold spans, so the text is set again as a SPANNABLE buffer
        // and read back, because getText then returns that spannable copy.
        if (!(text instanceof Spannable)) {
            textView.setText(new SpannableString(text), TextView.BufferType.SPANNABLE);
            text = textView.getText();
        }
        Spannable spannable = (Spannable) text;
        // Removing the previous span first keeps a single highlight when select-all is tapped
        // again.
        if (selectionSpan != null) spannable.removeSpan(selectionSpan);
        selectionSpan = new BackgroundColorSpan(selectedColor);
        // Covers the full length; with INCLUSIVE_EXCLUSIVE, text inserted at the start would be
        // highlighted but text appended at the end would not.
        spannable.setSpan(selectionSpan, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        show = true;
        showOperateWindow();
        // The listener receives a plain String copy, without the span.
        if (selectListener != null) selectListener.onTextSelected(text.toString());
    }

    private void showOperateWindow() {
        Context context = textView.getContext();
        // The popup and its two items are built only on the first selection and reused afterwards.
        if (operateWindow == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#E6333333"));
            background.setCornerRadius(cursorHandleSize / 2f);
            layout.setBackground(background);
            layout.addView(buildItem(context, "复制", v -> {
                ClipboardUtils.copyToClipboard(context, textView.getText().toString());
                ToastUtils.shortMessage(context, "已复制", true);
                dismiss();
            }));
            layout.addView(buildItem(context, "全选", v -> selectAll()));
            operateWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Clipping is disabled so that a centred x can place the popup partly past the screen
            // edge.
            operateWindow.setClippingEnabled(false);
        }
        // Measured before placement so the popup's natural width and height are known for
        // centring.
        operateWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        textView.getLocationInWindow(location);
        int width = operateWindow.getContentView().getMeasuredWidth();
        int height = operateWindow.getContentView().getMeasuredHeight();
        // Centres the popup over the text: a text view at x 100 and 300 px wide, with a popup 120
        // px wide, gives x = 100 + 90 = 190.
        int x = location[0] + (textView.getWidth() - width) / 2;
        // Places the popup half a handle above the text's top, clamped at 0. With top 40, popup
        // height 60 and handle 60 px, y = max(40 - 60 - 30, 0) = 0.
        int y = Math.max(location[1] - height - cursorHandleSize / 2, 0);
        // A popup already showing is moved instead of shown again; -1, -1 keeps its current size.
        if (operateWindow.isShowing()) {
            operateWindow.update(x, y, -1, -1);
        } else {
            operateWindow.showAtLocation(textView, Gravity.NO_GRAVITY, x, y);
        }
    }

    private TextView buildItem(Context context, String text, View.OnClickListener listener) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(cursorHandleColor);
        item.setTextSize(14);
        // Derives padding from the handle size: a 60 px handle gives 30 px vertical and 60 px
        // horizontal padding.
        int padding = cursorHandleSize / 2;
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setOnClickListener(listener);
        return item;
    }

    /**
     * Can be called with nothing selected, because each step checks for a span or a showing popup
     * first.
     */
    public void dismiss() {
        show = false;
        CharSequence text = textView.getText();
        if (selectionSpan != null && text instanceof Spannable) {
            ((Spannable) text).removeSpan(selectionSpan);
        }
        selectionSpan = null;
        if (operateWindow != null && operateWindow.isShowing()) {
            operateWindow.dismiss();
        }
    }

    /**
     * Clears the selection and stops long presses from selecting; the popup reference is dropped,
     * so it is garbage once dismissed.
     */
    public void destroy() {
        dismiss();
        textView.setOnLongClickListener(null);
        operateWindow = null;
    }

    /**
     * Defaults are a translucent highlight, an opaque accent and a 20dp handle. build installs the
     * long-press listener on the given view.
     */
    public static class Builder {
        private final TextView textView;
        private int selectedColor = Color.parseColor("#553D7BF7");
        private int cursorHandleColor = Color.parseColor("#FF3D7BF7");
        private float cursorHandleSizeInDp = 20;

        public Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder setSelectedColor(int selectedColor) {
            this.selectedColor = selectedColor;
            return this;
        }

        public Builder setCursorHandleColor(int cursorHandleColor) {
            this.cursorHandleColor = cursorHandleColor;
            return this;
        }

        public Builder setCursorHandleSizeInDp(float cursorHandleSizeInDp) {
            this.cursorHandleSizeInDp = cursorHandleSizeInDp;
            return this;
        }

        public SelectableTextHelper build() {
            return new SelectableTextHelper(this);
        }
    }
}
