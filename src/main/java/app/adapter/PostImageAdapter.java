/*
 * Shows a post's images as fixed-size square cells, with extraCount drawn as "+N" over the last
 * cell when it is positive. All sizing comes from the caller: itemSize sets width and height,
 * spacing sets the right and bottom margins, and the Glide RequestManager is passed in. Each cell
 * is built in code as a FrameLayout holding an image view and a text overlay. PostImageViewHolder
 * finds these again by child index, so the order in which onCreateViewHolder adds them must match
 * the holder's indexes.
 */
package app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.PostListBaseBean;

import java.util.List;

public class PostImageAdapter extends RecyclerView.Adapter<PostImageAdapter.PostImageViewHolder> {

    /**
     * Must not be null, since getItemCount reads its size directly.
     */
    public final List<PostListBaseBean.ImageParams> images;
    public final RequestManager glide;
    public final int spacing;
    public final int itemSize;
    public final int extraCount;
    public final Context context;


    public PostImageAdapter(Context context, List<PostListBaseBean.ImageParams> images, RequestManager glide, int spacing, int itemSize, int extraCount) {
        this.context = context;
        this.images = images;
        this.glide = glide;
        this.spacing = spacing;
        this.itemSize = itemSize;
        this.extraCount = extraCount;
    }

    @NonNull
    @Override
    public PostImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout imageFrame = new FrameLayout(parent.getContext());
        RecyclerView.LayoutParams loutLp =
                new RecyclerView.LayoutParams(itemSize, itemSize);
        // Only the right and bottom margins are set, so each cell is followed by a gap of spacing
        // on those two sides.
        loutLp.setMargins(0, 0, spacing, spacing);
        imageFrame.setLayoutParams(loutLp);
        AppCompatImageView image = new AppCompatImageView(parent.getContext());
        image.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        AppCompatTextView countText = new AppCompatTextView(parent.getContext());
        // The overlay fills the frame and draws above the image because it is added second.
        countText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        countText.setBackgroundResource(R.color.post_item_grid_more);
        countText.setGravity(Gravity.CENTER);
        // The size is given in raw pixels because getDimensionPixelSize has already converted the
        // dimension; the default unit would scale it a second time.
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.fixedSize_big));
        countText.setTextColor(ContextCompat.getColor(context, R.color.white_final));
        // The image goes in at index 0 and the text at index 1, which is the order the holder
        // reads them back.
        imageFrame.addView(image);
        imageFrame.addView(countText);
        return new PostImageViewHolder(imageFrame);
    }

    @Override
    public void onBindViewHolder(@NonNull PostImageViewHolder holder, int position) {
        String url = images.get(position).getUrl();
        // The placeholder shows until the image loads; a new request on a recycled view replaces
        // the earlier one.
        glide.load(url).placeholder(R.drawable.png_pic_loading).into(holder.image);
        // With 3 images and extraCount 5, only position 2 shows "+5". Every other cell is set
        // INVISIBLE, because a recycled holder may still have its overlay visible.
        if (position == getItemCount() - 1 && extraCount > 0) {
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText(String.format("+%s", extraCount));
        } else {
            holder.countText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }


    public static class PostImageViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView image;
        public final AppCompatTextView countText;

        public PostImageViewHolder(@NonNull View itemView) {
            super(itemView);
            // These casts depend on the view built by onCreateViewHolder.
            FrameLayout imageFrame = (FrameLayout) itemView;
            image = (AppCompatImageView) imageFrame.getChildAt(0);
            countText = (AppCompatTextView) imageFrame.getChildAt(1);
        }
    }


}
