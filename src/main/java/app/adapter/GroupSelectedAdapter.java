/*
 * Binds a list of group-member beans to RecyclerView rows that each show only a circular head
 * image. The caller's list is held by reference, so the caller edits it and then calls refreshData
 * to redraw. Each bind reads the avatar URL from the bean at that position. It then either starts
 * a Glide load with the shared circle options or falls back to the default head drawable.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.GroupCreateBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one head image per group member and nothing else.
 */
public class GroupSelectedAdapter extends RecyclerView.Adapter<GroupSelectedAdapter.GroupCreateViewHolder> {

    /**
     * Never null after the constructor. When the caller passed a list, this is that same list
     * object.
     */
    private final List<GroupCreateBean> items;

    /**
     * Built once and applied to every avatar load, so all heads are cropped to circles the same
     * way.
     */
    private final BaseRequestOptions circleOptions;
    /**
     * Obtained from the constructor's context, so image loads follow that context's lifecycle.
     */
    private final RequestManager requestManager;

    /**
     * A null list becomes an empty list. A non-null list is kept by reference, so callers change
     * it and then call refreshData.
     */
    public GroupSelectedAdapter(@NonNull Context context, List<GroupCreateBean> items) {
        if (items != null){
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        this.circleOptions = GlideOptionsUtils.CircleImageOptions();
        this.requestManager = Glide.with(context);
    }

    protected static class GroupCreateViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView headImage;

        GroupCreateViewHolder(View view) {
            super(view);
            headImage = view.findViewById(R.id.head_item_custom_group);
        }
    }

    /**
     * Rebinds every row. This is needed after the caller changes the shared list, because the
     * adapter keeps no copy to compare against.
     */
    public void refreshData() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public GroupCreateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_group_custom, parent, false);
        return new GroupCreateViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // items is never null after the constructor, so this returns items.size(), which is zero
        // for an empty list.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull GroupCreateViewHolder holder, int position) {
        bindItem(holder, position);
    }

    private void bindItem(@NonNull GroupCreateViewHolder holder, int position) {
        // An empty avatar falls back to the default head drawable. Glide also uses that drawable
        // while loading and when loading fails.
        if (!TextUtils.isEmpty(items.get(position).getAvatar())) {
            requestManager.load(items.get(position).getAvatar())
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(circleOptions)
                    .into(holder.headImage);
        } else {
            // Cancels any load still attached to this recycled view, so a late result from an
            // earlier row cannot replace the default head.
            requestManager.clear(holder.headImage);
            holder.headImage.setBackgroundResource(R.drawable.png_generic_head_defalts);
        }
    }
}
