/*
 * Manages a grid of chosen images, each a Uri or a String, plus a trailing add tile when
 * getItemCount allows one. Cells are made square: their size is computed from the screen width in
 * the constructor and applied in onCreateViewHolder. Tapping an image opens
 * ImageBrowseLocalActivity, and tapping its delete badge removes it from the list and refreshes
 * the grid. Tapping the add tile goes to the registered listener.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.image.ImageBrowseLocalActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传图像的适配器
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageGridViewHolder> {

    private final Context context;
    private final List images;
    private int maxCount;
    private OnImageGridClickListener itemClickListener;
    private final RequestManager glideManager;
    private final int itemSize;

    public ImageGridAdapter(Context context, List images, int imgSpaceDimens, int rowCount) {
        if (images != null) {
            this.images = images;
        } else {
            this.images = new ArrayList();
        }
        this.context = context;
        glideManager = Glide.with(context);

        // 实际的间距是两倍的定义间距
        int space = context.getResources().getDimensionPixelSize(imgSpaceDimens) * 2;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080px-wide screen, an 8px dimension and rowCount 4 give (1080 - 16) / 4 =
        // 266px per cell; integer division drops any remainder.
        itemSize = (screenWidth - space) / rowCount;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        notifyDataSetChanged();
    }

    public static class ImageGridViewHolder extends RecyclerView.ViewHolder {

        public final RoundedImageView imageView;
        public final FrameLayout deleteView;

        public ImageGridViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.image_item_image_up_grid2);
            deleteView = v.findViewById(R.id.delete_item_image_up_grid2);
        }
    }

    @Override
    @NonNull
    public ImageGridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_up_image_grid2, parent, false);
        // Relies on the inflated root having MarginLayoutParams from the parent; setting width and
        // height both to itemSize makes each cell square.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        params.width = params.height = itemSize;
        v.setLayoutParams(params);

        return new ImageGridViewHolder(v);
    }

    public void bindItem(@NonNull ImageGridViewHolder holder, int position) {
        // A position equal to images.size() is one past the last image, which is the add tile
        // counted by getItemCount.
        if (position == images.size()) {
            if (itemClickListener != null) {
                holder.imageView.setOnClickListener(new ImageGridItemClickListener(position));
            }

            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // INVISIBLE keeps the delete badge's space, so the add tile lays out like the image
            // tiles.
            holder.deleteView.setVisibility(View.INVISIBLE);
            glideManager
                    .load(R.drawable.png_post_release_image2)
                    .into(holder.imageView);
        } else {
            // Uri and String elements are both passed straight to Glide; for the preview intent,
            // any element that is not a Uri is cast to String.
            Object obj = images.get(position);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.deleteView.setVisibility(View.VISIBLE);
            glideManager
                    .load(obj)
                    .centerCrop()
                    .into(holder.imageView);

            holder.imageView.setOnClickListener(v -> {
                Intent intent = new Intent(context, ImageBrowseLocalActivity.class);
                if (obj instanceof Uri) {
                    // "isUri" tells the browse activity which type the "url" extra holds.
                    intent.putExtra("url", (Uri) obj);
                    intent.putExtra("isUri", true);
                } else {
                    intent.putExtra("url", (String) obj);
                    intent.putExtra("isUri", false);
                }
                context.startActivity(intent);
            });

            // Removes from the shared list (the caller's own when one was given), then rebinds
            // every row.
            holder.deleteView.setOnClickListener(v -> {
                images.remove(position);
                refresh();
            });
        }
    }

    /**
     * 根据数量，判断RecyclerView显示的item的数量
     */
    @Override
    public int getItemCount() {
        if (images == null) return 1;

        // Counts an add tile on top of the images, and drops it once that total reaches maxCount.
        // With maxCount 9, 3 images give 4 items and 8 images give 8. Until setMaxCount is called,
        // maxCount is 0, so no add tile appears.
        int size = images.size() + 1;
        if (size >= maxCount) {
            return images.size();
        } else {
            return size;
        }
    }

    /**
     * The new limit takes effect when the RecyclerView next asks for the item count, such as after
     * refresh.
     */
    public void setMaxCount(int count) {
        maxCount = count;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageGridViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Only the add tile reports clicks here; image tiles handle their own taps.
     */
    public interface OnImageGridClickListener {
        void onItemClick(View itemView, int position);
    }

    public void setOnItemClickListener(OnImageGridClickListener listener) {
        itemClickListener = listener;
    }

    public class ImageGridItemClickListener implements View.OnClickListener {

        private final int position;

        public ImageGridItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(v, position);
        }
    }
}
