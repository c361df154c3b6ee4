/*
 * Shows suggested contacts in a RecyclerView, one item_contacts_maybe row per ContactsBean.
 * onCreateViewHolder inflates a row and caches its child views in a ContactViewHolder.
 * onBindViewHolder passes each row to bindItem, which fills in the name, the mutual-friend count,
 * the follow label, the delete and divider visibility, and a circular avatar loaded through one
 * Glide RequestManager. Taps on the avatar, the row container, the delete icon and the follow
 * button all go to the one OnContactActionListener set through setOnItemClickListener. The adapter
 * keeps the caller's list rather than a copy, so callers change that list and then call refresh.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.ContactsBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台好友Adapter
 */
public class ContactsMaybeAdapter extends RecyclerView.Adapter<ContactsMaybeAdapter.ContactViewHolder> {

    /**
     * Holds the caller's list when one is given, or an empty list for null, so items is never null
     * after construction.
     */
    private final List<ContactsBean> items;

    /**
     * Circle-crop options built once and applied to every avatar load.
     */
    private final BaseRequestOptions circleOptions;
    /**
     * Created with the constructor's Context, so avatar loads follow that context's lifecycle.
     */
    private final RequestManager requestManager;

    /**
     * 构造方法
     */
    public ContactsMaybeAdapter(Context context, List<ContactsBean> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }

        this.circleOptions = GlideOptionsUtils.CircleImageOptions();
        this.requestManager = Glide.with(context);
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        // Rebinds every row. Call it after the shared list has been changed in place, because the
        // adapter has no other way to learn of the change.
        this.notifyDataSetChanged();
    }

    /**
     * item-点击事件
     */
    private class ContactClickListener implements View.OnClickListener {
        private final int position;
        private final String id;
        private final boolean follow;

        /**
         * The values are captured when the row is bound, so a click reports the position and
         * follow state as they were at bind time.
         */
        ContactClickListener(int position, String id, boolean follow) {
            this.position = position;
            this.id = id;
            this.follow = follow;
        }

        @Override
        public void onClick(View view) {
            // Reads the adapter's listener field when the click happens, not the value it had at
            // bind time.
            clickListener.onContactAction(view, position, id, follow);
        }
    }
    /**
     * item-点击事件-接口
     */
    private OnContactActionListener clickListener;

    public interface OnContactActionListener {
        void onContactAction(View view, int position, String id, boolean follow);
    }

    /**
     * Rows bound while no listener was set get no click handlers until they are bound again.
     */
    public void setOnItemClickListener(OnContactActionListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 绑定Item
     */
    private void bindItem(@NonNull ContactViewHolder holder, int position) {

        // Each of the four views gets its own handler with the same arguments, so the receiver
        // tells the tapped target apart only by the View argument.
        if (clickListener != null) {
            holder.getHeadView().setOnClickListener
                    (new ContactClickListener(position, items.get(position).getImId(), items.get(position).isFollow()));
            holder.getContainerView().setOnClickListener
                    (new ContactClickListener(position, items.get(position).getImId(), items.get(position).isFollow()));
            holder.getDeleteView().setOnClickListener
                    (new ContactClickListener(position, items.get(position).getImId(), items.get(position).isFollow()));
            holder.getFollowView().setOnClickListener
                    (new ContactClickListener(position, items.get(position).getImId(), items.get(position).isFollow()));
        }

        holder.getNameView().setText(items.get(position).getName());
        // The count is inserted with %s, so for example a count of 3 gives "3位共同好友".
        holder.getDescribeView().setText(String.format("%s位共同好友", items.get(position).getNumber()));

        // Type 1 shows the delete icon and hides the divider while keeping its space. Type 2
        // removes the delete icon from the layout and shows the divider. Any other type leaves
        // both views as the recycled row last had them.
        switch (items.get(position).getType()) {
            case 1:
                holder.getDeleteView().setVisibility(View.VISIBLE);
                holder.getDividerView().setVisibility(View.INVISIBLE);
                break;
            case 2:
                holder.getDeleteView().setVisibility(View.GONE);
                holder.getDividerView().setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // The label follows the bean's follow flag, the same flag passed to the click handlers.
        if (items.get(position).isFollow()) {
            holder.getFollowView().setText("已关注");
        } else {
            holder.getFollowView().setText("关注");
        }

        // For a non-empty URL, the default head image shows while loading and again on failure,
        // and the loaded image is circle-cropped.
        if (!TextUtils.isEmpty(items.get(position).getAvatar())) {
            requestManager
                    .load(items.get(position).getAvatar())
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(circleOptions)
                    .into(holder.getHeadView());
        } else {
            // Cancels any load still pending from the row's previous item so it cannot land in
            // this row. It then drops the old image so only the default background shows.
            requestManager.clear(holder.getHeadView());
            holder.getHeadView().setImageDrawable(null);
            holder.getHeadView().setBackgroundResource(
                    R.drawable.png_generic_head_defalts);
        }
    }

    /**
     * 构造ViewHolder
     */
    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_contacts_maybe, parent, false);
        return new ContactViewHolder(rootView);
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
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * 用于View复用的ViewHolder
     */
    static class ContactViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout containerView;
        private final AppCompatImageView headView, deleteView;
        private final AppCompatTextView nameView, describeView, followView;
        private final View dividerView;

        /**
         * Looks up each child once per inflated row, so binding needs no findViewById calls.
         */
        private ContactViewHolder(@NonNull View itemView) {
            super(itemView);

            containerView = itemView.findViewById(R.id.contactsItem_item_maybe_contacts);
            headView = itemView.findViewById(R.id.head_item_maybe_contacts);
            nameView = itemView.findViewById(R.id.name_item_maybe_contacts);
            describeView = itemView.findViewById(R.id.describe_item_maybe_contacts);
            followView = itemView.findViewById(R.id.follow_item_maybe_contacts);
            deleteView = itemView.findViewById(R.id.delete_item_maybe_contacts);
            dividerView = itemView.findViewById(R.id.divider_item_maybe_contacts);
        }

        private AppCompatImageView getHeadView() {
            return headView;
        }

        private LinearLayout getContainerView() {
            return containerView;
        }

        private AppCompatImageView getDeleteView() {
            return deleteView;
        }

        private AppCompatTextView getNameView() {
            return nameView;
        }

        private AppCompatTextView getFollowView() {
            return followView;
        }

        private AppCompatTextView getDescribeView() {
            return describeView;
        }

        private View getDividerView() {
            return dividerView;
        }
    }
}
