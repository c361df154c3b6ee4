/*
 * Lists sign-in tasks, one item_signin_task row per SigninTaskBean. Each row shows a title, a
 * content line ending in the task's experience reward, an icon and one of three state buttons.
 * Every row uses the same background, chosen by the sign-in day set through setSigninDay, which
 * rebinds all rows. Only the second button receives a click handler, and it is visible only in
 * state 1. So the OnItemClickListener hears about taps only on tasks in that state, with the row
 * position and the task id.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.SigninTaskBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 签到任务页面Adapter
 */
public class SigninTaskAdapter extends RecyclerView.Adapter<SigninTaskAdapter.SigninTaskViewHolder> {

    /**
     * The caller's list is kept, not copied; null becomes an empty list.
     */
    private final List<SigninTaskBean> items;

    /**
     * Zero until setSigninDay is called. Zero and any value outside 1 to 7 match no background.
     */
    private int signinDay;

    private final RequestManager requestManager;

    /**
     * 构造方法
     */
    public SigninTaskAdapter(Context context, List<SigninTaskBean> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }

        // Created with the constructor's Context, so icon loads follow that context's lifecycle.
        this.requestManager = Glide.with(context);
    }

    /**
     * 设置签到日期
     */
    public void setSigninDay(int day) {
        // Rebinds every row, because all rows draw their background from this one value.
        this.signinDay = day;
        notifyDataSetChanged();
    }

    /**
     * item-点击事件
     */
    private class SigninClickListener implements View.OnClickListener {
        private final int position;
        private final int taskId;

        /**
         * Position and task id are fixed when the row is bound.
         */
        SigninClickListener(int position, int taskId) {
            this.position = position;
            this.taskId = taskId;
        }

        @Override
        public void onClick(View view) {
            // Reads the adapter's listener field when the click happens.
            clickListener.onItemClick(view, position, taskId);
        }
    }

    /**
     * item-点击事件-接口
     */
    private OnItemClickListener clickListener;

    public interface OnItemClickListener {
        /**
         * 点击事件-接口
         */
        void onItemClick(View view, int position, int itemId);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 按签到天数设置任务背景
     */
    private void setTaskBackground(View contentView, int day) {
        // Days 1 to 7 each map to their own shape. Any other day leaves the view's current
        // background, so rows bound before setSigninDay keep the layout's own background.
        switch (day) {
            case 1:
                contentView.setBackgroundResource(R.drawable.shape_signin_task_1);
                break;
            case 2:
                contentView.setBackgroundResource(R.drawable.shape_signin_task_2);
                break;
            case 3:
                contentView.setBackgroundResource(R.drawable.shape_signin_task_3);
                break;
            case 4:
                contentView.setBackgroundResource(R.drawable.shape_signin_task_4);
                break;
            case 5:
                contentView.setBackgroundResource(R.drawable.shape_signin_task_5);
                break;
            case 6:
                contentView.setBackgroundResource(R.drawable.shape_signin_task_6);
                break;
            case 7:
                contentView.setBackgroundResource(R.drawable.shape_signin_task_7);
                break;
            default:
                break;
        }
    }

    /**
     * 绑定Item
     */
    private void bindItem(@NonNull SigninTaskViewHolder holder, int position) {

        // Only button 2 gets a handler. The task id, not just the position, identifies the task to
        // the receiver.
        if (clickListener != null) {
            holder.getButton2View().setOnClickListener(new
                    SigninClickListener(position, items.get(position).getTaskId()));
        }

        // Applied to the row's root view, so the whole row takes the day's background.
        setTaskBackground(holder.itemView, this.signinDay);

        holder.getTitleView().setText(items.get(position).getTitle());
        // Locale.getDefault() controls how %d writes the digits. Example: content "Read" with exp
        // 5 gives "Read+5".
        holder.getContentView().setText(String.format(Locale.getDefault(),
                "%s+%d", items.get(position).getContent(), items.get(position).getExp()));

        // States 0, 1 and 2 each show exactly one button. The hidden buttons are INVISIBLE, so
        // they keep their space in the layout. Any other state leaves the visibility from the
        // previous binding.
        switch (items.get(position).getState()) {
            case 0:
                holder.getButton1View().setVisibility(View.VISIBLE);
                holder.getButton2View().setVisibility(View.INVISIBLE);
                holder.getButton3View().setVisibility(View.INVISIBLE);
                break;
            case 1:
                holder.getButton1View().setVisibility(View.INVISIBLE);
                holder.getButton2View().setVisibility(View.VISIBLE);
                holder.getButton3View().setVisibility(View.INVISIBLE);
                break;
            case 2:
                holder.getButton1View().setVisibility(View.INVISIBLE);
                holder.getButton2View().setVisibility(View.INVISIBLE);
                holder.getButton3View().setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // No placeholder is set, and a failed load falls back to the default icon.
        if (!TextUtils.isEmpty(items.get(position).getImage())) {
            requestManager
                    .load(items.get(position).getImage())
                    .error(R.drawable.png_signin_default)
                    .into(holder.getIconView());
        } else {
            // An empty URL shows the default icon directly, without a Glide request.
            holder.getIconView().setImageResource(
                    R.drawable.png_signin_default);
        }
    }

    /**
     * 构造ViewHolder
     */
    @NonNull
    @Override
    public SigninTaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_signin_task, parent, false);

        return new SigninTaskViewHolder(rootView);
    }

    /**
     * 获取Item数量
     */
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * 绑定ViewHolder
     */
    @Override
    public void onBindViewHolder(@NonNull SigninTaskViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * 用于View复用的ViewHolder
     */
    static class SigninTaskViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView iconView;
        private final AppCompatTextView titleView, contentView, button1View, button2View, button3View;

        /**
         * Looks up the icon, the two text views and the three buttons once per inflated row.
         */
        private SigninTaskViewHolder(@NonNull View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.icon_item_task_signin);
            titleView = itemView.findViewById(R.id.title_item_task_signin);
            contentView = itemView.findViewById(R.id.content_item_task_signin);

            button1View = itemView.findViewById(R.id.button1_item_task_signin);
            button2View = itemView.findViewById(R.id.button2_item_task_signin);
            button3View = itemView.findViewById(R.id.button3_item_task_signin);
        }

        private AppCompatTextView getButton2View() {
            return button2View;
        }

        private AppCompatTextView getTitleView() {
            return titleView;
        }

        private AppCompatImageView getIconView() {
            return iconView;
        }

        private AppCompatTextView getContentView() {
            return contentView;
        }

        private AppCompatTextView getButton1View() {
            return button1View;
        }

        private AppCompatTextView getButton3View() {
            return button3View;
        }
    }
}
