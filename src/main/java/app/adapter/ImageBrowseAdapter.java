/*
 * Shows a list of image URL strings as zoomable PhotoView items, loading each through a Glide
 * request manager created from the constructor's context. A null list is allowed and yields no
 * items. Taps and long presses are forwarded to optional listeners, and the long-press callback
 * also receives the URL of the pressed image.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.github.chrisbanes.photoview.PhotoView;
import com.eldenor.semiknow.R;

import java.util.List;

/**
 * 图片浏览器适配器
 */
public class ImageBrowseAdapter extends RecyclerView.Adapter<ImageBrowseAdapter.ImageViewHolder> {

    private final RequestManager glide;
    private final List images;
    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;

    /**
     * The list is kept as given, not copied, so changes the caller makes to it appear after the
     * adapter is notified.
     */
    public ImageBrowseAdapter(Context context, List images) {
        this.images = images;
        glide = Glide.with(context);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_browse, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageBrowseAdapter.ImageViewHolder holder, int position) {
        bindImage(holder, position);
    }

    /**
     * Listeners are set only when they are already registered at bind time. Empty or null URLs are
     * not passed to Glide, so nothing is loaded for them.
     */
    public void bindImage(ImageViewHolder holder, int position) {
        if (listener != null) {
            holder.getPhotoView().setOnClickListener(new ImageClickListener());
        }
        if (longClickListener != null) {
            holder.getPhotoView().setOnLongClickListener(new ImageClickListener((String) images.get(position)));
        }
        if (!TextUtils.isEmpty((String) images.get(position))) {
            glide.load((String) images.get(position)).into(holder.getPhotoView());
        }
    }

    @Override
    public int getItemCount() {
        return images != null ? images.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, String url);
    }

    /**
     * One class serves both roles: the no-argument form is used for taps, which need no URL, and
     * the URL form is used for long presses.
     */
    public class ImageClickListener implements View.OnClickListener, View.OnLongClickListener {
        private String url;

        public ImageClickListener(String url) {
            this.url = url;
        }

        public ImageClickListener() {

        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v);
        }

        /**
         * Returning true marks the long press as handled, so no tap is delivered when the finger
         * lifts.
         */
        @Override
        public boolean onLongClick(View v) {
            longClickListener.onItemLongClick(v, url);
            return true;
        }
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        private final PhotoView photoView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.photoView = itemView.findViewById(R.id.photoView_item_browse_image);
        }

        public PhotoView getPhotoView() {
            return photoView;
        }

    }
}
