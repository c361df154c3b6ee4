/*
 * Shows a grid of image URLs as fixed-size rounded tiles built in code rather than inflated.
 * Tapping a tile opens ImageBrowseActivity with the full URL list and the tapped index. The Glide
 * manager, tile size, margin and corner radius all come from the caller, so sizing is decided
 * outside this adapter.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.image.ImageBrowseActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class RefundImageGridAdapter extends RecyclerView.Adapter<RefundImageGridAdapter.ImageViewHolder> {
    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        private final RoundedImageView image;

        public ImageViewHolder(View view) {
            super(view);
            // Relies on onCreateViewHolder having built a FrameLayout whose first child is the
            // RoundedImageView; any other view shape would fail these casts.
            FrameLayout frameLayout = (FrameLayout) view;
            image = (RoundedImageView) frameLayout.getChildAt(0);
        }
    }

    private final Context context;

    private final List<String> images;

    private final RequestManager glide;

    private final int itemSize;

    private final int margin;

    private final int cornerRadius;

    /**
     * The list is stored as given, with no null fallback. getItemCount needs it to be non-null,
     * and the click handler casts it to ArrayList.
     */
    public RefundImageGridAdapter(Context context, List<String> images, RequestManager glide, int itemSize, int margin, int cornerRadius) {
        this.images = images;
        this.context = context;
        this.glide = glide;
        this.itemSize = itemSize;
        this.margin = margin;
        this.cornerRadius = cornerRadius;
    }

    private void bindImage(ImageViewHolder holder, int position) {
        String imageUrl = images.get(position);
        glide.load(imageUrl).placeholder(R.drawable.png_pic_loading).into(holder.image);

        // The index is read at click time, so the browser opens on the image the user sees even
        // after notified list changes.
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getBindingAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION && images.size() > adapterPosition) {
                Intent intent = new Intent(context, ImageBrowseActivity.class);
                // The whole list is sent so the browser can page through every image starting at
                // the tapped index, with the watermark extras sent as an empty text and
                // isWatermark false.
                intent.putStringArrayListExtra("imagePath", (ArrayList<String>) images);
                intent.putExtra("position", adapterPosition);
                intent.putExtra("watermark", "");
                intent.putExtra("isWatermark", false);
                context.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 创建容器FrameLayout
        FrameLayout container = new FrameLayout(parent.getContext());
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                itemSize, itemSize
        );
        // Only the top and right margins are set, in pixels. For example, a margin of 8 puts 8 px
        // above each tile and 8 px to its right, spacing both rows and columns.
        layoutParams.setMargins(0, margin, margin, 0);
        container.setLayoutParams(layoutParams);

        RoundedImageView imageView = new RoundedImageView(parent.getContext());
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        imageView.setLayoutParams(imageParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Rounds the image view itself, so the tile's corners follow the caller's radius without a
        // drawable background.
        imageView.setCornerRadius(cornerRadius);
        container.addView(imageView);
        return new ImageViewHolder(container);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        bindImage(holder, position);
    }
}
