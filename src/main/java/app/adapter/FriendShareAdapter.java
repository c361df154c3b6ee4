/*
 * Shows a list of friends, each with a name, a circular avatar and a marker drawn as selected or
 * unselected from FriendBean.isSelect. A click passes the row's position, id and the isSelect
 * value at bind time to the listener. The adapter never changes the selection itself: the marker
 * changes only after the owner updates the bean and calls refreshItem or refreshData. The list is
 * shared with the caller, not copied.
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
import com.eldenor.semiknow.bean.FriendBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendShareAdapter extends RecyclerView.Adapter<FriendShareAdapter.FriendShareViewHolder> {

    /**
     * Stays null until setOnItemClickListener is called; rows bound before that get no click
     * handler.
     */
    private FriendShareItemListener itemClickListener;
    /**
     * Never null after construction; it is the caller's list, so the caller's changes show on the
     * next rebind.
     */
    private final List<FriendBean> items;

    // 圆形图片选项与请求管理器实例
    private final BaseRequestOptions circleOptions;
    private final RequestManager requestManager;

    public interface FriendShareItemListener{
        void onItemClick(View view, int position, String id, boolean isSelect);
    }

    protected static class FriendShareViewHolder extends RecyclerView.ViewHolder{

        private final AppCompatImageView headImage;
        private final AppCompatTextView nameText;
        private final AppCompatImageView remindImage;

        public FriendShareViewHolder(View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.head_item_share_post_pop);
            nameText = itemView.findViewById(R.id.name_item_share_post_pop);
            remindImage = itemView.findViewById(R.id.remind_item_share_post_pop);
        }
    }

    /**
     * A null list becomes an empty one, so binding and counting work without null checks.
     */
    public FriendShareAdapter(@NonNull Context mContext, List<FriendBean> items){
        if (items != null){
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        this.circleOptions = GlideOptionsUtils.CircleImageOptions();
        this.requestManager = Glide.with(mContext);
    }

    public void refreshData(){
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FriendShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pop_post_share, parent, false);
        return new FriendShareViewHolder(view);
    }

    /**
     * Rebinds one row, which redraws its marker and rebuilds its click listener with the current
     * isSelect value.
     */
    public void refreshItem(int position){
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        if (items != null){
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull FriendShareViewHolder holder, int position) {
        bindItem(holder, position);
    }

    private void bindItem(@NonNull FriendShareViewHolder holder, int position){
        if (itemClickListener != null){
            // The selected flag is captured now, so the row must be rebound after its bean
            // changes, or the next click reports the old value.
            holder.itemView.setOnClickListener(new FriendShareClickListener(
                    position, items.get(position).getId(), items.get(position).isSelect()));
        }
        holder.nameText.setText(items.get(position).getName());
        // The marker is set as a background resource, replacing whichever state a recycled holder
        // showed before.
        if (items.get(position).isSelect()){
            holder.remindImage.setBackgroundResource(R.drawable.png_generic_item_remind_pressed);
        } else {
            holder.remindImage.setBackgroundResource(R.drawable.png_generic_item_remind_normal);
        }
        // With a head URL, Glide shows the default head while loading and on error, then crops the
        // result to a circle.
        if (!TextUtils.isEmpty(items.get(position).getHead())){
            requestManager.load(items.get(position).getHead())
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(circleOptions)
                    .into(holder.headImage);
        } else {
            // Clearing cancels any pending load for this recycled view, and the null drawable
            // removes a previous friend's avatar so the default background beneath it shows.
            requestManager.clear(holder.headImage);
            holder.headImage.setImageDrawable(null);
            holder.headImage.setBackgroundResource(R.drawable.png_generic_head_defalts);
        }
    }

    /**
     * Holds the position, id and selection state of one bound row; it is created only while
     * itemClickListener is non-null.
     */
    private class FriendShareClickListener implements View.OnClickListener{
        private final int position;
        private final String id;
        private final boolean selected;
        public FriendShareClickListener(int position, String id, boolean selected){
            this.position = position;
            this.id = id;
            this.selected = selected;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(v, position, id, selected);
        }
    }

    /**
     * Rows already bound get a handler only when they are rebound, so set the listener before
     * binding.
     */
    public void setOnItemClickListener(FriendShareItemListener listener){
        this.itemClickListener = listener;
    }
}
