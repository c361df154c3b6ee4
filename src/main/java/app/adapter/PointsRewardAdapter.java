/*
 * Renders points-shop reward orders. Each row shows the goods image, title, description, quantity,
 * time, points and payment, plus a status line and button states chosen by the bean's numeric
 * state. Each bind attaches a separate snapshot listener to both the delete and confirm buttons,
 * and each listener carries the bean's balance, reward id, state and type. The list is the
 * caller's own, so edits to it appear after refreshData.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.PointsRewardBean;
import com.eldenor.semiknow.utils.NumberFormatUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.core.content.ContextCompat;

public class PointsRewardAdapter extends RecyclerView.Adapter<PointsRewardAdapter.RewardViewHolder> {

    /**
     * Both action buttons report here with identical data; the callee compares the View's id to
     * know which one was tapped.
     */
    public interface OnRewardClickListener {
        void onRewardClicked(View v, int position, String balance, int id, int state, int type);
    }

    public static class RewardViewHolder extends RecyclerView.ViewHolder {

        private final RoundedImageView goodsImage;
        private final AppCompatTextView goodsTitle;
        private final AppCompatTextView goodsContent;
        private final AppCompatTextView goodsCount;
        private final AppCompatTextView timeText;
        private final AppCompatTextView goodsPoints;
        private final AppCompatTextView paymentText;
        private final AppCompatTextView stateTip;
        private final AppCompatTextView deleteButton;
        private final AppCompatTextView confirmButton;

        public RewardViewHolder(View view) {
            super(view);
            stateTip = view.findViewById(R.id.stateTip_item_reward_points);
            goodsImage = view.findViewById(R.id.goodsImage_confirm_order_points);
            goodsTitle = view.findViewById(R.id.goodsTitle_confirm_order_points);
            goodsContent = view.findViewById(R.id.goodsContent_confirm_order_points);
            goodsPoints = view.findViewById(R.id.goodsPoints_confirm_order_points);
            goodsCount = view.findViewById(R.id.goodsCount_confirm_order_points);
            timeText = view.findViewById(R.id.time_item_reward_points);
            paymentText = view.findViewById(R.id.paymentNum_item_reward_points);
            deleteButton = view.findViewById(R.id.delete_item_reward_points);
            confirmButton = view.findViewById(R.id.confirm_item_reward_points);
        }
    }

    private final List<PointsRewardBean> rewards;

    private final RequestManager glide;

    private final Context context;

    private OnRewardClickListener listener;

    public PointsRewardAdapter(Context context, List<PointsRewardBean> rewards) {
        if (rewards != null) {
            this.rewards = rewards;
        } else {
            this.rewards = new ArrayList<>();
        }
        this.context = context;
        this.glide = Glide.with(context);
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    /**
     * Reads the bean at the bind position. The click listeners store that same position and
     * values, so a row not rebound after an insert or removal reports its old index and data.
     */
    private void bindReward(RewardViewHolder holder, int position) {
        if (listener != null) {
            // Built only when a listener is set at bind time. Values are copied, so a bean whose
            // state changes must be rebound before its clicks report the new state.
            holder.deleteButton.setOnClickListener(new RewardClickListener(position, rewards.get(position).getBalance(), rewards.get(position).getRewardId(), rewards.get(position).getState(), rewards.get(position).getType()));
            holder.confirmButton.setOnClickListener(new RewardClickListener(position, rewards.get(position).getBalance(), rewards.get(position).getRewardId(), rewards.get(position).getState(), rewards.get(position).getType()));
        }

        holder.goodsTitle.setText(rewards.get(position).getTitle());
        holder.goodsContent.setText(rewards.get(position).getContent());
        // Uses the default locale; for example, a num of 3 shows as "x3".
        holder.goodsCount.setText(String.format(Locale.getDefault(), "x%d", rewards.get(position).getNum()));
        holder.timeText.setText(rewards.get(position).getTime());
        holder.goodsPoints.setText(NumberFormatUtils.getTenThousandOfANumber(rewards.get(position).getPoints()));
        holder.paymentText.setText(NumberFormatUtils.getTenThousandOfANumber(rewards.get(position).getPayment()));

        // State 0 hides delete and keeps confirm fully opaque. State 1 also hides delete but dims
        // confirm to half alpha. States 2 and 3 show delete, dim confirm and use the lighter
        // status colour, and each state sets its own label text.
        switch (rewards.get(position).getState()) {
            case 0:
                holder.deleteButton.setVisibility(View.INVISIBLE);
                holder.confirmButton.setAlpha(1.0f);
                holder.stateTip.setTextColor(ContextCompat.getColor(context, R.color.fontColor_black2));
                holder.stateTip.setText("待兑换");
                break;
            case 1:
                holder.deleteButton.setVisibility(View.INVISIBLE);
                holder.confirmButton.setAlpha(0.5f);
                holder.stateTip.setTextColor(ContextCompat.getColor(context, R.color.fontColor_black2));
                holder.stateTip.setText("待发货");
                break;
            case 2:
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.confirmButton.setAlpha(0.5f);
                holder.stateTip.setTextColor(ContextCompat.getColor(context, R.color.fontColor_black3));
                holder.stateTip.setText("已失效");
                break;
            case 3:
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.confirmButton.setAlpha(0.5f);
                holder.stateTip.setTextColor(ContextCompat.getColor(context, R.color.fontColor_black3));
                holder.stateTip.setText("已完成");
                break;
            // Any other state leaves delete visibility, confirm alpha and the status text as the
            // recycled holder last had them.
            default:
                break;
        }
        // For a null or empty URL, the view's pending Glide request is cleared before the view is
        // blanked, so a late load from the holder's previous row cannot fill it.
        if (!TextUtils.isEmpty(rewards.get(position).getImage())) {
            glide.load(rewards.get(position).getImage()).centerCrop().into(holder.goodsImage);
        } else {
            glide.clear(holder.goodsImage);
            holder.goodsImage.setImageDrawable(null);
        }
    }

    @NonNull
    @Override
    public RewardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_points_reward, parent, false);
        return new RewardViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return rewards != null ? rewards.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RewardViewHolder holder, int position) {
        bindReward(holder, position);
    }

    public void setOnItemClickListener(OnRewardClickListener listener) {
        this.listener = listener;
    }

    /**
     * A fixed snapshot of one row's data, passed unchanged to the listener on each tap.
     */
    private class RewardClickListener implements View.OnClickListener {

        private final int position;

        private final String balance;

        private final int rewardId;

        private final int state;

        private final int type;

        public RewardClickListener(int position, String balance, int id, int state, int type) {
            this.position = position;
            this.balance = balance;
            this.rewardId = id;
            this.state = state;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            listener.onRewardClicked(v, position, balance, rewardId, state, type);
        }
    }
}
