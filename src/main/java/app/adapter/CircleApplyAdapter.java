/*
 * Renders circle join requests with time, avatar, name, content and a state area, and reports taps
 * to an optional listener. Taps on the whole row and on the state1 view both send the bind-time
 * position, user id and apply id. The list is shared with the caller, who can append items and
 * then call refreshRange or refresh. Avatars load through one Glide RequestManager with circle
 * options. Rows with no avatar cancel any pending load and fall back to a default picture.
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
import com.bumptech.glide.request.BaseRequestOptions;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.CircleApplyBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;

import java.util.ArrayList;
import java.util.List;

//圈子管理 - 申请列表适配器
public class CircleApplyAdapter extends RecyclerView.Adapter<CircleApplyAdapter.ApplyViewHolder> {
    /**
     * Never null: a null list from the caller is replaced by an empty one.
     */
    private final List<CircleApplyBean> items;

    public CircleApplyAdapter(Context context, List<CircleApplyBean> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        this.options = GlideOptionsUtils.CircleImageOptions();
        // Glide requests made through this manager follow the lifecycle of the given context.
        requestManager = Glide.with(context);
    }

    /**
     * Expects the last count items of the list to be newly appended. E.g. the list grew from 10 to
     * 15 items: refreshRange(5) gives start 10 and marks rows 10 to 14 as inserted, then as
     * changed.
     */
    public void refreshRange(int count) {
        int start = getItemCount() - count;
        this.notifyItemRangeInserted(start, count);
        this.notifyItemRangeChanged(start, count);
    }

    public void refresh(){
        this.notifyDataSetChanged();
    }

    //统一管理布局的图片样式
    private final BaseRequestOptions<?> options;
    private final RequestManager requestManager;

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    //局部监听器
    private CircleApplyAdapter.OnApplyActionListener itemClickListener;
    public void setOnItemClickListener(CircleApplyAdapter.OnApplyActionListener listener) {
        this.itemClickListener = listener;
    }

    public static class ApplyViewHolder extends RecyclerView.ViewHolder {
        //整个条目
        private final View clickItemView;
        //时间
        private final AppCompatTextView timeView;
        //头像
        private final AppCompatImageView headView;
        //名称
        private final AppCompatTextView nameView;
        //内容
        private final AppCompatTextView contentView;
        //状态1（可点击）
        private final AppCompatTextView state1View;
        //状态2（处理结果）
        private final AppCompatTextView state2View;

        public ApplyViewHolder(@NonNull View itemView) {
            super(itemView);
            clickItemView = itemView.findViewById(R.id.clickItem_item_apply_manage_circle);
            timeView = itemView.findViewById(R.id.time_item_apply_manage_circle);
            headView = itemView.findViewById(R.id.head_item_apply_manage_circle);
            nameView = itemView.findViewById(R.id.name_item_apply_manage_circle);
            contentView = itemView.findViewById(R.id.content_item_apply_manage_circle);
            state1View = itemView.findViewById(R.id.state1_item_apply_manage_circle);
            state2View = itemView.findViewById(R.id.state2_item_apply_manage_circle);
        }

        public View getClickItemView() {
            return clickItemView;
        }

        public AppCompatTextView getTimeView() {
            return timeView;
        }

        public AppCompatImageView getHeadView() {
            return headView;
        }

        public AppCompatTextView getNameView() {
            return nameView;
        }

        public AppCompatTextView getContentView() {
            return contentView;
        }

        public AppCompatTextView getState1View() {
            return state1View;
        }

        public AppCompatTextView getState2View() {
            return state2View;
        }
    }

    public void bindApplyItem(ApplyViewHolder holder, int position) {
        //绑定点击事件
        if (itemClickListener != null) {
            // Both views send the same snapshot of position, user id and apply id. The receiver
            // tells them apart by the view passed in.
            holder.getClickItemView().setOnClickListener(new CircleApplyAdapter.ApplyClickListener(position, items.get(position).getUserId(), items.get(position).getApplyId()));
            holder.getState1View().setOnClickListener(new CircleApplyAdapter.ApplyClickListener(position, items.get(position).getUserId(), items.get(position).getApplyId()));
        }

        holder.getNameView().setText(items.get(position).getName());
        holder.getContentView().setText(items.get(position).getContent());
        // A null or empty time hides the time view. It is made visible again explicitly because
        // rows are reused.
        if (TextUtils.isEmpty(items.get(position).getTime())) {
            holder.getTimeView().setVisibility(View.GONE);
        } else {
            holder.getTimeView().setVisibility(View.VISIBLE);
            holder.getTimeView().setText(items.get(position).getTime());
        }

        // 申请状态（0已拒绝，1已同意，2显示状态1，3其他管理员已处理）
        int state = items.get(position).getState();
        // State 2 shows the actionable state1 view and hides the result. States 0, 1 and 3 hide
        // state1 and show a fixed result text in state2.
        switch (state) {
            case 0:
                holder.getState1View().setVisibility(View.GONE);
                holder.getState2View().setVisibility(View.VISIBLE);
                holder.getState2View().setText("已拒绝");
                break;
            case 1:
                holder.getState1View().setVisibility(View.GONE);
                holder.getState2View().setVisibility(View.VISIBLE);
                holder.getState2View().setText("已同意");
                break;
            case 2:
                holder.getState1View().setVisibility(View.VISIBLE);
                holder.getState2View().setVisibility(View.GONE);
                break;
            case 3:
                holder.getState1View().setVisibility(View.GONE);
                holder.getState2View().setVisibility(View.VISIBLE);
                holder.getState2View().setText("其他管理员已处理");
                break;
        }

        // A non-empty avatar URL loads with the default picture as placeholder and as error image.
        if (!TextUtils.isEmpty(items.get(position).getHead())) {
            //加载图片
            requestManager.load(items.get(position).getHead())
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(options).into(holder.getHeadView());
        } else {
            // Clearing cancels a load still pending from this view's previous binding, so an old
            // avatar cannot land here later. The default picture is then set as background.
            requestManager.clear(holder.getHeadView());
            holder.getHeadView().setBackgroundResource(R.drawable.png_generic_head_defalts);
        }
    }

    @NonNull
    @Override
    public CircleApplyAdapter.ApplyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_manage_apply, parent, false);
        return new CircleApplyAdapter.ApplyViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull CircleApplyAdapter.ApplyViewHolder holder, int position) {
        bindApplyItem(holder, position);
    }

    /**
     * Row data captured at bind time. It is only created when itemClickListener is non-null, so
     * onClick calls the listener without a check.
     */
    private class ApplyClickListener implements View.OnClickListener {
        private final int position;
        private final String userId;
        private final int applyId;

        private ApplyClickListener(int position, String userId, int applyId) {
            this.position = position;
            this.userId = userId;
            this.applyId = applyId;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onApplyAction(v, position, userId, applyId);
        }
    }

    //点击监听器 - 回传被点击的控件和申请信息
    public interface OnApplyActionListener {
        void onApplyAction(View view, int position, String userId, int applyId);
    }
}
