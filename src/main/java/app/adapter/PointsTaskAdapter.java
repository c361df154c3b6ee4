/*
 * Shows a points task list in which each PointsTaskBean picks its own row type: type 1 inflates a
 * sign-in row with seven day slots, and any other value inflates a normal task row. A normal row
 * gets a title, content, an optional points badge, a state button whose label and opacity follow
 * the bean state, a divider and an icon loaded through Glide. A sign-in row fills its seven day
 * slots from the bean's sign-in list. Button taps go through PointsClickListener to the
 * PointsItemClickListener set with setOnItemClickListener, carrying values copied when the row was
 * bound.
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
import com.eldenor.semiknow.bean.PointsTaskBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PointsTaskAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, so callers edit it and then call refreshAll.
     */
    public final List items;
    public final RequestManager glide;
    /**
     * Read only at bind time, so a listener set after rows are bound reaches them only once they
     * are bound again.
     */
    public PointsItemClickListener listener;

    // 初始化构造方法
    public PointsTaskAdapter(Context context, List items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList();
        }
        glide = Glide.with(context);
    }

    // 更新全部items
    public void refreshAll() {
        // Redraws every row, which is needed after items changes because the adapter keeps no copy
        // of it.
        notifyDataSetChanged();
    }

    // 必须复写的方法
    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean decides the row type, and onCreateViewHolder maps 1 to the sign-in layout and
        // every other value to the normal layout, so this value and that check must agree.
        return ((PointsTaskBean) items.get(position)).getItemViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ParentViewHolder) { // 绑定普通单项
            ParentViewHolder viewHolder = (ParentViewHolder) holder;

            // Each bind makes a new click listener holding this row's position, task id, state and
            // route description as they are now, so later changes to the bean are not seen until
            // the row is rebound.
            if (listener != null) {
                viewHolder.buttonText.setOnClickListener(new PointsClickListener(position,
                        ((PointsTaskBean) items.get(position)).getTaskId(),
                        ((PointsTaskBean) items.get(position)).getState(),
                        ((PointsTaskBean) items.get(position)).getRouteDescription()));
            }

            viewHolder.titleText.setText(((PointsTaskBean) items.get(position)).getTitle());
            viewHolder.contentText.setText(((PointsTaskBean) items.get(position)).getContent());

            // A positive value shows the badge: 20 formats as +20积分 with the default locale. Zero
            // or less hides it with GONE, so it takes no space.
            int points = ((PointsTaskBean) items.get(position)).getPoints();
            if (points > 0) {
                viewHolder.numText.setVisibility(View.VISIBLE);
                viewHolder.numText.setText(String.format(Locale.getDefault(), "+%d积分", points));
            } else {
                viewHolder.numText.setVisibility(View.GONE);
            }

            // States 1 and 2 show the button at full opacity and states 0 and 3 at half opacity;
            // other state values set neither the text nor the opacity.
            switch (((PointsTaskBean) items.get(position)).getState()) {
                case 1: { // 去完成
                    viewHolder.buttonText.setAlpha(1f);
                    viewHolder.buttonText.setText("去完成");
                    break;
                }
                case 2: { // 可领取
                    viewHolder.buttonText.setAlpha(1f);
                    viewHolder.buttonText.setText("可领取");
                    break;
                }
                case 3: { // 已完成
                    viewHolder.buttonText.setAlpha(0.5f);
                    viewHolder.buttonText.setText("已完成");
                    break;
                }
                case 0: { // 未完成
                    viewHolder.buttonText.setAlpha(0.5f);
                    viewHolder.buttonText.setText("未完成");
                    break;
                }
            }

            // The divider is hidden under the last row and under any bean flagged isMore.
            // INVISIBLE keeps its height, so the row size stays the same.
            if (position == getItemCount() - 1) {
                viewHolder.divider.setVisibility(View.INVISIBLE);
            } else if (((PointsTaskBean) items.get(position)).isMore()){
                viewHolder.divider.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
            // An empty image address clears any pending Glide load on this view before the default
            // icon is set, so a late result cannot replace it.
            if (!TextUtils.isEmpty(((PointsTaskBean) items.get(position)).getImage())) {
                glide.load(((PointsTaskBean) items.get(position)).getImage())
                        .error(R.drawable.png_points_task_icon_default)
                        .into(viewHolder.iconImage);
            } else {
                glide.clear(viewHolder.iconImage);
                viewHolder.iconImage.setImageResource(R.drawable.png_points_task_icon_default);
            }

        } else if (holder instanceof SigninViewHolder) { // 绑定签到单项
            SigninViewHolder viewHolder = (SigninViewHolder) holder;
            // The slots are filled only when the list has exactly seven entries, matching the
            // seven-view arrays in SigninViewHolder; any other size leaves the slots untouched.
            // Slot i gets the label 第(i+1)天, a marked or points icon chosen by isSigned, and its
            // points below it. For example, i = 2 with 10 points shows 第3天 and 10.
            List<PointsTaskBean> signinlist = ((PointsTaskBean) items.get(position)).getSigninList();
            if (signinlist != null && signinlist.size() == 7) {
                for (int i = 0; i < signinlist.size(); i++) {
                    viewHolder.topTips[i].setText(String.format(Locale.getDefault(), "第%d天", i + 1));
                    viewHolder.signinIcons[i].setBackgroundResource(signinlist.get(i).isSigned()? R.drawable.png_points_task_mark : R.drawable.png_points_task_points);
                    viewHolder.bottomTips[i].setText(String.valueOf(signinlist.get(i).getPoints()));
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) { // 专属签到item
            View signinView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_points_task_child, parent, false);
            return new SigninViewHolder(signinView);
        } else {
            View normalView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_points_task_parent, parent, false);
            return new ParentViewHolder(normalView);
        }
    }

    // 创建监听接口
    public interface PointsItemClickListener {
        /**
         * Receives the tapped view plus the row's position, task id, state and route description
         * as they were when the row was bound.
         */
        void onPointsItemClick(View view, int position, int id, int state, String routeDescription);
    }

    // 普通单项ViewHolder
    public static class ParentViewHolder extends RecyclerView.ViewHolder{

        public final AppCompatImageView iconImage;
        public final AppCompatTextView titleText, contentText, numText;
        public final AppCompatTextView buttonText;
        public final View divider;

        public ParentViewHolder(@NonNull View itemView) {
            super(itemView);

            iconImage = itemView.findViewById(R.id.icon_item_parent_task_points);
            titleText = itemView.findViewById(R.id.title_item_parent_task_points);
            contentText = itemView.findViewById(R.id.content_item_parent_task_points);
            numText = itemView.findViewById(R.id.num_item_parent_task_points);
            buttonText = itemView.findViewById(R.id.button_item_parent_task_points);
            divider = itemView.findViewById(R.id.divider_item_parent_task_points);
        }
    }

    // 签到单项ViewHolder
    public static class SigninViewHolder extends RecyclerView.ViewHolder {

        /**
         * Index i of each array is day i + 1, so all three arrays hold seven views in the same
         * order.
         */
        public final AppCompatTextView[] topTips;
        public final View[] signinIcons;
        public final AppCompatTextView[] bottomTips;

        public SigninViewHolder(@NonNull View itemView) {
            super(itemView);
            topTips = new AppCompatTextView[]{
                    itemView.findViewById(R.id.signinTopTip1_item_child_task_points),
                    itemView.findViewById(R.id.signinTopTip2_item_child_task_points),
                    itemView.findViewById(R.id.signinTopTip3_item_child_task_points),
                    itemView.findViewById(R.id.signinTopTip4_item_child_task_points),
                    itemView.findViewById(R.id.signinTopTip5_item_child_task_points),
                    itemView.findViewById(R.id.signinTopTip6_item_child_task_points),
                    itemView.findViewById(R.id.signinTopTip7_item_child_task_points)
            };
            signinIcons = new View[]{
                    itemView.findViewById(R.id.signinIcon1_item_child_task_points),
                    itemView.findViewById(R.id.signinIcon2_item_child_task_points),
                    itemView.findViewById(R.id.signinIcon3_item_child_task_points),
                    itemView.findViewById(R.id.signinIcon4_item_child_task_points),
                    itemView.findViewById(R.id.signinIcon5_item_child_task_points),
                    itemView.findViewById(R.id.signinIcon6_item_child_task_points),
                    itemView.findViewById(R.id.signinIcon7_item_child_task_points)
            };
            bottomTips = new AppCompatTextView[]{
                    itemView.findViewById(R.id.signinBottomTip1_item_child_task_points),
                    itemView.findViewById(R.id.signinBottomTip2_item_child_task_points),
                    itemView.findViewById(R.id.signinBottomTip3_item_child_task_points),
                    itemView.findViewById(R.id.signinBottomTip4_item_child_task_points),
                    itemView.findViewById(R.id.signinBottomTip5_item_child_task_points),
                    itemView.findViewById(R.id.signinBottomTip6_item_child_task_points),
                    itemView.findViewById(R.id.signinBottomTip7_item_child_task_points)
            };
        }

    }

    // 监听事件
    public class PointsClickListener implements View.OnClickListener {

        /**
         * Values copied from the bean when the row was bound, with position being the row's
         * position at that moment.
         */
        public final int position, id, state;
        public final String routeDescription;

        public PointsClickListener(int position, int id, int state, String routeDescription){
            this.position = position;
            this.id = id;
            this.state = state;
            this.routeDescription = routeDescription;
        }

        @Override
        public void onClick(View v) {
            // Created only when listener was non-null at bind time; this call reads the adapter's
            // listener field at click time.
            listener.onPointsItemClick(v, position, id, state, routeDescription);
        }
    }
    /**
     * Takes effect only on rows bound after this call.
     */
    public void setOnItemClickListener(PointsItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }
}
