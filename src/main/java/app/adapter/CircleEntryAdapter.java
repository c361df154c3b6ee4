/*
 * Lists managed circles with image, circle name, optional school name and a count badge, and
 * reports row taps to an optional listener. Each tap sends the bind-time position plus the
 * circle's id, image and name. Images load through one Glide RequestManager with circle options. A
 * row with no image cancels any pending load and shows a white background instead. refresh redraws
 * all rows after the caller changes the shared list.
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
import com.eldenor.semiknow.bean.CircleBaseBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;

import java.util.ArrayList;
import java.util.List;

//圈子管理 - 入口列表适配器
public class CircleEntryAdapter extends RecyclerView.Adapter<CircleEntryAdapter.EntryViewHolder> {
    /**
     * Never null: a null list from the caller becomes an empty one. Otherwise it is the caller's
     * own list, not a copy.
     */
    private final List<CircleBaseBean> items;

    public CircleEntryAdapter(Context context, List<CircleBaseBean> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        this.options = GlideOptionsUtils.CircleImageOptions();
        // Glide requests made through this manager follow the lifecycle of the given context.
        requestManager = Glide.with(context);
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    //统一管理布局的图片样式
    private final BaseRequestOptions<?> options;
    private final RequestManager requestManager;

    @Override
    public int getItemCount() {
        return items.size();
    }

    //局部监听器
    private CircleEntryAdapter.OnEntryClickListener itemClickListener;

    public void setOnItemClickListener(CircleEntryAdapter.OnEntryClickListener listener) {
        this.itemClickListener = listener;
    }

    public static class EntryViewHolder extends RecyclerView.ViewHolder {
        //图片
        private final AppCompatImageView imageView;
        //圈子名称
        private final AppCompatTextView circleNameView;
        //学校名称
        private final AppCompatTextView schoolNameView;
        //提醒数量
        private final AppCompatTextView remindView;

        public EntryViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_item_entry_manage_circle);
            circleNameView = itemView.findViewById(R.id.circleName_item_entry_manage_circle);
            schoolNameView = itemView.findViewById(R.id.schoolName_item_entry_manage_circle);
            remindView = itemView.findViewById(R.id.remind_item_entry_manage_circle);
        }

        public AppCompatTextView getCircleNameView() {
            return circleNameView;
        }

        public AppCompatTextView getSchoolNameView() {
            return schoolNameView;
        }

        public AppCompatTextView getRemindView() {
            return remindView;
        }

        public AppCompatImageView getImageView() {
            return imageView;
        }
    }

    public void bindItem(CircleEntryAdapter.EntryViewHolder holder, int position) {
        //绑定点击事件
        if (itemClickListener != null) {
            // The row tap carries the circle's id, image and name, so the receiver needs no lookup
            // into the list.
            holder.itemView.setOnClickListener(new CircleEntryAdapter.EntryClickListener(position, items.get(position).getId(), items.get(position).getImage(), items.get(position).getCircleName()));
        }

        holder.getCircleNameView().setText(items.get(position).getCircleName());
        // An empty school name hides the view. Both branches set visibility because views are
        // reused.
        if (TextUtils.isEmpty(items.get(position).getSchoolName())) {
            holder.getSchoolNameView().setVisibility(View.GONE);
        } else {
            holder.getSchoolNameView().setVisibility(View.VISIBLE);
            holder.getSchoolNameView().setText(items.get(position).getSchoolName());
        }
        // Only positive counts show the badge. E.g. a count of 3 shows "3", while 0 or a negative
        // count hides it.
        if (items.get(position).getCount() > 0) {
            holder.getRemindView().setVisibility(View.VISIBLE);
            holder.getRemindView().setText(String.valueOf(items.get(position).getCount()));
        } else {
            holder.getRemindView().setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(items.get(position).getImage())) {
            //加载图片
            requestManager.load(items.get(position).getImage())
                    .apply(options).into(holder.getImageView());
        } else {
            // Cancels any pending load, drops the drawable and paints white, so a reused row keeps
            // nothing of the previous circle's image.
            requestManager.clear(holder.getImageView());
            holder.getImageView().setImageDrawable(null);
            holder.getImageView().setBackgroundResource(R.color.white);
        }
    }

    @NonNull
    @Override
    public CircleEntryAdapter.EntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_manage_entry, parent, false);
        return new CircleEntryAdapter.EntryViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull CircleEntryAdapter.EntryViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Snapshot of one row's data. It is only built when itemClickListener is non-null.
     */
    private class EntryClickListener implements View.OnClickListener {
        private final int position;
        private final int id;
        private final String image;
        private final String circleName;

        private EntryClickListener(int position, int id, String image, String circleName) {
            this.position = position;
            this.id = id;
            this.image = image;
            this.circleName = circleName;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onEntryClick(v, position, id, image, circleName);
        }
    }

    //点击监听器 - 回传被点击的控件和圈子信息
    public interface OnEntryClickListener {
        void onEntryClick(View view, int position, int id, String image, String circleName);
    }
}
