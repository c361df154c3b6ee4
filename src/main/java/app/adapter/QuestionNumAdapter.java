/*
 * Shows a strip of question number buttons, one per NumBean. A complete bean is drawn in the
 * pressed style with white text and any other in the normal style with the tip color. Tapping a
 * number reports only its row position to OnNumClickListener; the caller updates its beans and
 * calls refresh to redraw.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.NumBean;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子验证问题标号适配器
 */
public class QuestionNumAdapter extends RecyclerView.Adapter {
    /**
     * Holds NumBean elements by the caller's reference; a null list becomes an empty ArrayList.
     */
    public final List items;
    /**
     * Needed to resolve the two text colors through ContextCompat in bindItem.
     */
    public final Context context;
    public OnNumClickListener itemClickListener;

    public QuestionNumAdapter(Context context, List items) {
        // 初始化数据源
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }

        this.context = context;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public NumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 创建 View，并确定作用的容器
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_circle_verify_question_num, parent, false);
        return new NumViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NumViewHolder tabViewHolder = (NumViewHolder) holder;
        // 数据绑定
        bindItem(tabViewHolder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 绑定数据源
    public void bindItem(NumViewHolder holder, int position) {
        NumBean bean = (NumBean) items.get(position);

        // The handler captures only the position, not the bean, so the receiver looks the data up
        // in its own list.
        if (itemClickListener != null) {
            holder.getNumView().setOnClickListener(new NumClickListener(position));
        }

        // The label is NumBean.getNum rather than position + 1, so the list's order and the
        // numbers shown need not match.
        holder.getNumView().setText(String.valueOf(bean.getNum()));

        // Both branches set the background and the text color, so a recycled button never keeps
        // the other state's look.
        if (bean.isComplete()) {
            holder.getNumView().setBackgroundResource(R.drawable.png_circle_verify_question_num_pressed);
            holder.getNumView().setTextColor(ContextCompat.getColor(context, R.color.white_final));
        } else {
            holder.getNumView().setBackgroundResource(R.drawable.png_circle_verify_question_num_normal);
            holder.getNumView().setTextColor(ContextCompat.getColor(context, R.color.circle_verify_question_tip));
        }
    }

    public void setOnItemClickListener(OnNumClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnNumClickListener {
        void onItemClick(View v, int position);  // 点击事件接口函数
    }

    /* 点击事件处理类*/
    public class NumClickListener implements View.OnClickListener {
        public final int position;

        public NumClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Reads the adapter's current listener at tap time; the handler exists only on buttons
            // bound while one was set.
            itemClickListener.onItemClick(view, position);
        }
    }

    public static class NumViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView numView;  // 题号

        public NumViewHolder(View view) {
            super(view);

            // 题号
            numView = view.findViewById(R.id.num_item_num_question_verify_circle);
        }

        public AppCompatTextView getNumView() {
            return numView;
        }
    }
}
