/*
 * Shows images picked for upload as square cells sized so that three cells and two margins fill
 * the screen width minus the side padding, with a trailing add cell while the count allows it.
 * Items are Uri or String values; tapping one opens ImageBrowseLocalActivity with that value, and
 * its delete button removes it from the caller's list and rebinds everything. The add cell sits at
 * position items.size() and forwards taps to OnItemClickListener. getItemCount decides whether the
 * add cell exists by comparing against maxCount.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.image.ImageBrowseLocalActivity;

import java.util.ArrayList;
import java.util.List;

public class UpImageAdapter extends RecyclerView.Adapter<UpImageAdapter.ImageViewHolder> {

    public final Context context;
    /**
     * Holds Uri or String items; deletes remove from this list in place, which is the caller's own
     * list when one was given.
     */
    public final List items;
    public final RequestManager glide;
    public OnItemClickListener listener;
    public final int imageSize;
    public final int margin;
    /**
     * Defaults to 0, which hides the add cell until setMaxCount is called.
     */
    public int maxCount;

    public UpImageAdapter(Context context, List items, int dimenId) {
        if (null != items) {
            this.items = items;
        } else {
            this.items = new ArrayList();
        }
        this.context = context;
        glide = Glide.with(context);
        // dimenId gives the side space for one edge, so it is doubled to cover both edges.
        int sideSpaceHor = context.getResources().getDimensionPixelSize(dimenId) * 2;
        int windowWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.margin = context.getResources().getDimensionPixelSize(R.dimen.release_image_margin);
        // With a width of 1080, a side space of 30 and a margin of 15, imageSize is (1080 - 60 -
        // 30) / 3 = 330 px; integer division drops any remainder.
        this.imageSize = (windowWidth - sideSpaceHor - margin * 2) / 3;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_up_image_grid, parent, false);
        // RecyclerView.LayoutParams extends MarginLayoutParams, so this cast holds for a view
        // inflated against this parent.
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        param.height = param.width = imageSize;
        // Only a bottom margin is set; the horizontal gaps come from the width left over by the
        // imageSize calculation.
        param.setMargins(0, 0, 0, margin);
        itemView.setLayoutParams(param);
        return new ImageViewHolder(itemView);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // This position exists only when getItemCount added the extra cell, so it marks the add
        // cell.
        if (position == items.size()) {
            if (null != listener) {
                holder.image.setOnClickListener(new PositionClickListener(position));
            }
            // The scale type and delete button visibility are set on each bind because holders
            // move between add cells and photo cells.
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.deleteButton.setVisibility(View.INVISIBLE);
            glide.load(R.drawable.png_post_release_image).into(holder.image);
        } else {
            // Items must be Uri or String, since anything that is not a Uri is cast to String when
            // tapped.
            Object item = items.get(position);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.deleteButton.setVisibility(View.VISIBLE);
            glide.load(item).centerCrop().into(holder.image);
            //点击放大图片
            holder.image.setOnClickListener(view -> {
                        // The "isUri" extra tells the browser which type the "url" extra holds.
                        Intent intent = new Intent(context, ImageBrowseLocalActivity.class);
                        if (item instanceof Uri) {
                            intent.putExtra("url", (Uri) item);
                            intent.putExtra("isUri", true);
                        } else {
                            intent.putExtra("url", (String) item);
                            intent.putExtra("isUri", false);
                        }
                        context.startActivity(intent);
                    }
            );
            //删除图片
            holder.deleteButton.setOnClickListener(v -> {
                // The position is captured at bind; refresh rebinds every row so each delete
                // button gets its new index, and without it later rows would remove the wrong
                // item.
                items.remove(position);
                refresh();
            });
        }

    }

    @Override
    public int getItemCount() {
        //+1是要显示添加图片按钮，有的页面不用
        if (null == items) {
            return 1;
        }
        // With maxCount 9: 7 items give 8 cells including the add cell, while 8 items give 9 >= 9,
        // so only the 8 items are shown.
        int itemCount = items.size() + 1;
        if (itemCount >= maxCount) {
            itemCount = items.size();
        }
        return itemCount;
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout layout;
        public final AppCompatImageView image;
        public final FrameLayout deleteButton;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout_item_image_up_grid);
            image = itemView.findViewById(R.id.image_item_image_up_grid);
            deleteButton = itemView.findViewById(R.id.delete_item_image_up_grid);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Inner class, so onClick reads the listener field when the tap happens.
     */
    public class PositionClickListener implements View.OnClickListener {

        public final int position;

        public PositionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            listener.onImageClick(v, position);
        }
    }

    public interface OnItemClickListener {
        void onImageClick(View v, int position);
    }

}
