/*
 * Creates a loading dialog through a builder that collects an optional tip text and two cancel
 * flags, then inflates the loading layout into a new dialog with a fixed style. create() only
 * builds the dialog and leaves showing it to the caller. Each call returns a new instance.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;

/**
 * 加载中对话框
 * 使用 Builder 模式构建
 */
public class LoadingDialog extends Dialog {

    /**
     * 构造方法
     */
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    // ==================== Builder ====================

    public static class Builder {

        // 上下文
        public final Context context;

        // 提示文本
        public String title;

        // 是否可取消
        public boolean cancelable = true;

        // 是否点击外部可关闭
        public boolean canceledOnTouchOutside = false;

        /**
         * 构造方法
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置提示文本
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 设置是否可取消
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 设置点击外部是否可关闭
         */
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * 创建对话框
         */
        public LoadingDialog create() {
            LayoutInflater inflater = LayoutInflater.from(context);
            FrameLayout container = new FrameLayout(context);
            // Inflating against a throwaway FrameLayout without attaching lets the layout's root
            // layout parameters be resolved.
            View view = inflater.inflate(R.layout.dialog_loading, container, false);

            // 创建对话框
            LoadingDialog dialog = new LoadingDialog(context, R.style.dialog_style);

            // 设置提示文本
            AppCompatTextView textView = view.findViewById(R.id.tipTextView);
            // TextUtils.isEmpty is true for both null and an empty string, so a builder without
            // setTitle() hides the tip view entirely instead of showing blank text.
            if (TextUtils.isEmpty(title)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(title);
            }

            // 设置内容视图与取消属性
            dialog.setContentView(view);
            // Unless the setters changed them, the defaults are cancelable true and
            // canceledOnTouchOutside false.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            return dialog;
        }
    }
}
