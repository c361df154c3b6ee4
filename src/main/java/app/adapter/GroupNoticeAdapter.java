/*
 * Shows notice images from a list of URL strings, each loaded center-cropped through Glide into an
 * item_group_notice row. bindItem attaches an optional click listener carrying the row's position
 * and URL. It clears the image view when a URL is empty, so recycled rows show nothing stale.
 */
package app.adapter;

import android.annotation.SuppressLint;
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
import com.eldenor.semiknow.R;

import java.util.ArrayList;
import java.util.List;

public class GroupNoticeAdapter extends RecyclerView.Adapter<GroupNoticeAdapter.GroupNoticeViewHolder> {

    /**
     * Elements are cast to String when bound; a null list from the caller becomes an empty one.
     */
    private final List urls;
    private OnGroupNoticeClickListener itemClickListener;
    private final RequestManager glideManager;

    public GroupNoticeAdapter(Context context, List urls) {
        if (urls != null) {
            this.urls = urls;
        } else {
            this.urls = new ArrayList();
        }
        glideManager = Glide.with(context);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        notifyDataSetChanged();
    }

    public static class GroupNoticeViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView noticeImage;

        public GroupNoticeViewHolder(View v) {
            super(v);
            noticeImage = v.findViewById(R.id.img_notice_group);
        }
    }

    @Override
    @NonNull
    public GroupNoticeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_notice, parent, false);
        return new GroupNoticeViewHolder(item);
    }

    public void bindItem(@NonNull GroupNoticeViewHolder holder, int position) {
        // Attached only when a listener is already set. The URL is captured now, so later list
        // edits reach clicks only after the row rebinds.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new GroupNoticeClickListener(position,
                    (String) urls.get(position)));
        }

        // TextUtils.isEmpty treats null and "" alike, so both take the clearing branch.
        if (!TextUtils.isEmpty((CharSequence) urls.get(position))) {
            glideManager.load((String) urls.get(position)).centerCrop().into(holder.noticeImage);
        } else {
            // clear cancels any in-flight load for this recycled view before the drawable is
            // nulled, so a late result from a previous URL cannot reappear.
            glideManager.clear(holder.noticeImage);
            holder.noticeImage.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    @Override
    public void onBindViewHolder(@NonNull GroupNoticeViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public interface OnGroupNoticeClickListener {

        void onItemClick(View itemView, int position, String url);
    }

    public void setOnItemClickListener(OnGroupNoticeClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Reads the adapter's listener field at click time, so a replaced listener receives clicks
     * from rows that are already bound.
     */
    public class GroupNoticeClickListener implements View.OnClickListener {

        private final int position;
        private final String url;

        public GroupNoticeClickListener(int position, String url) {
            this.position = position;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(v, position, url);
        }
    }
}
