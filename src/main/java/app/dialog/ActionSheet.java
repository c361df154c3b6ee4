/*
 * Builds a bottom-anchored dialog that lists tappable text options above a cancel button and spans
 * the full screen width. Callers must call build() before show(), because show() uses the dialog
 * and the containers that build() creates. addItem() only queues data, so items can be added
 * before or after build(). show() turns the queued items into text views, caps the list height
 * once there are seven or more, and then shows the dialog. Tapping an option calls its listener
 * with the option's 1-based position and then dismisses the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;

import com.eldenor.semiknow.R;

import java.util.ArrayList;
import java.util.List;
import androidx.core.content.ContextCompat;

/**
 * 底部动作面板
 * 从屏幕底部弹出选项列表
 */
public class ActionSheet {

    // 上下文
    public final Context context;

    // 对话框实例
    public Dialog dialog;

    // 屏幕尺寸信息
    public final DisplayMetrics displayMetrics;

    // 滚动容器
    public NestedScrollView scrollContainer;

    // 选项容器
    public LinearLayout contentLayout;

    // 选项列表
    public List<ActionSheetItem> items;

    // ==================== 构造方法 ====================

    public ActionSheet(Context context) {
        // Screen metrics are read once here. build() uses the width so the sheet spans the screen,
        // and addItemViews() uses the height to cap long lists.
        this.context = context;
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    }

    // ==================== 公开方法 ====================

    /**
     * 添加选项
     */
    public ActionSheet addItem(
            String text, ItemColor color, OnItemClickListener listener) {
        // The list is created on first use, so items stays null for a sheet with no options, and
        // addItemViews() then adds nothing.
        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(new ActionSheetItem(text, color, listener));
        return this;
    }

    /**
     * 构建对话框
     */
    public ActionSheet build() {
        FrameLayout container = new FrameLayout(context);
        View rootView = LayoutInflater.from(context)
                .inflate(R.layout.view_actionsheet, container, false);
        // Setting the minimum width to the screen width makes the sheet fill the width, even
        // though it was inflated without being attached to the container.
        rootView.setMinimumWidth(displayMetrics.widthPixels);

        dialog = new Dialog(context, R.style.actionSheetDialog_style);
        dialog.setContentView(rootView);

        // 设置对话框位置（底部）
        Window window = dialog.getWindow();
        if (window != null) {
            // START and END gravity together with zero offsets keep the window flush against the
            // bottom edge.
            window.setGravity(Gravity.BOTTOM | Gravity.START | Gravity.END);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.x = 0;
            attrs.y = 0;
            window.setAttributes(attrs);
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // 初始化控件
        AppCompatTextView cancelButton =
                rootView.findViewById(R.id.cancel_actionsheet);
        scrollContainer =
                rootView.findViewById(R.id.container_actionsheet);
        contentLayout =
                rootView.findViewById(R.id.contentItem_actionsheet);

        // The cancel button only dismisses the dialog; it calls no item listener.
        cancelButton.setOnClickListener(v -> dialog.dismiss());

        return this;
    }

    /**
     * 显示对话框
     */
    public void show() {
        // Item views are created at show time, which is why items added after build() still
        // appear.
        addItemViews();
        dialog.show();
    }

    /**
     * 添加选项视图
     */
    public final void addItemViews() {
        if (items == null || items.isEmpty()) return;

        int itemCount = items.size();

        // 超过6项时限制高度
        if (itemCount >= 7) {
            // With seven or more items the scroll container is fixed at half the screen height,
            // e.g. 960 px on a screen 1920 px tall. Six or fewer items keep the layout's own
            // height. The cast requires the container's parent to be a LinearLayout.
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) scrollContainer.getLayoutParams();
            params.height = displayMetrics.heightPixels / 2;
            scrollContainer.setLayoutParams(params);
        }

        // The counter starts at 1, so i is the 1-based position that picks the background and is
        // passed to the listener; items.get(i - 1) converts it back to a list index.
        for (int i = 1; i <= itemCount; i++) {
            ActionSheetItem item = items.get(i - 1);
            String text = ActionSheetItem.getText(item);
            ItemColor color = ActionSheetItem.getColor(item);
            OnItemClickListener listener = ActionSheetItem.getListener(item);

            AppCompatTextView textView = new AppCompatTextView(context);
            textView.setText(text);
            textView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.getResources()
                            .getDimension(R.dimen.fixedSize_medium));
            textView.setGravity(Gravity.CENTER);

            // 设置背景
            if (itemCount == 1) {
                textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
            } else if (i == 1) {
                textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
            } else if (i < itemCount) {
                textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
            } else {
                textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
            }

            // The text color comes from the item's enum constant, so a null color fails here.
            textView.setTextColor(ContextCompat.getColor(context, color.getColorRes()));
            int height = context.getResources()
                    .getDimensionPixelSize(R.dimen.generic_item_select);
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height));

            int finalI = i;
            textView.setOnClickListener(v -> {
                // The listener receives the 1-based position, so the first option reports 1, and
                // it runs before dismiss().
                listener.onItemClick(finalI);
                dialog.dismiss();
            });

            contentLayout.addView(textView);
        }
    }

    // ==================== 内部类 ====================

    /**
     * 选项数据
     */
    public static class ActionSheetItem {
        public final String text;
        public final ItemColor color;
        public final OnItemClickListener listener;

        public ActionSheetItem(String text, ItemColor color, OnItemClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }

        public static String getText(ActionSheetItem it) {
            return it.text;
        }

        public static OnItemClickListener getListener(ActionSheetItem it) {
            return it.listener;
        }

        public static ItemColor getColor(ActionSheetItem it) {
            return it.color;
        }
    }

    /**
     * 选项颜色
     */
    public enum ItemColor {

        black(R.color.fontColor_black1),
        warn(R.color.warn);

        public int colorRes;

        ItemColor(int colorRes) {
            this.colorRes = colorRes;
        }

        public static ItemColor[] getAllColors() {
            return new ItemColor[]{black, warn};
        }

        public int getColorRes() {
            return colorRes;
        }
    }

    /**
     * 选项点击回调
     */
    public interface OnItemClickListener {
        void onItemClick(int itemIndex);
    }
}
