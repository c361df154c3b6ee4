/*
 * Shows picked images as a grid, each with a delete button, plus an optional trailing add tile.
 * Items are Uri or String sources loaded by Glide. Tapping an image opens the local image browser
 * with that source, and tapping delete removes the item from the shared list and rebinds. Tapping
 * the add tile reports its position to the listener. The value given to setLimit decides whether
 * the add tile appears.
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.image.ImageBrowseLocalActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class IdentityImageGridAdapter extends RecyclerView.Adapter{

    private final Context context;

    /**
     * Raw list of Uri or String entries, shared with the caller. Any other type fails the cast in
     * the image click handler.
     */
    private final List items;

    /**
     * Upper bound on cells. It starts at 0, and while it is 0 getItemCount never includes the add
     * tile.
     */
    private int limit;

    private final RequestManager glide;

    private OnImageClickListener listener;

    public IdentityImageGridAdapter(Context context, List images) {
        this.items = (images != null) ?images : new ArrayList();
        this.context = context;
        this.glide = Glide.with(context);
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    private void bindImage(ImageViewHolder holder,int position){
        // A position equal to items.size() can only be the add tile, because getItemCount adds at
        // most one cell past the images.
        if(position==items.size()){
            if(listener!=null){
                // The tile reports position items.size(), for example 3 when three images are
                // shown.
                holder.image.setOnClickListener(new ImageClickListener(position));
            }
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.delete.setVisibility(View.INVISIBLE);
            glide.load(R.drawable.png_post_release_image2).into(holder.image);
        }
        else{
            Object item = items.get(position);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.delete.setVisibility(View.VISIBLE);
            glide.load(item).centerCrop().into(holder.image);
            holder.image.setOnClickListener(v -> {
                Intent intent = new Intent(context, ImageBrowseLocalActivity.class);
                if (item instanceof Uri) {
                    intent.putExtra("url", (Uri) item);
                    intent.putExtra("isUri", true);
                } else {
                    intent.putExtra("url", (String) item);
                    intent.putExtra("isUri", false);
                }
                context.startActivity(intent);
            });
            holder.delete.setOnClickListener(v -> {
                // Removes by the index captured at this bind. The full rebind from refresh then
                // gives every remaining row its new index.
                items.remove(position);
                refresh();
            });
        }
    }

    @Override
    public int getItemCount() {
        if(items==null){
            return 1;
        }
        int size = items.size()+ 1;
        // Worked example with limit 9: three images give size 4, which is below 9, so there are 4
        // cells including the add tile. Eight images give size 9, which reaches the limit, so only
        // the 8 images show and there is no tile.
        return (size >= limit)?items.size():size;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_up_image_grid3, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageViewHolder) holder,position);
    }

    public void setOnItemClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    public interface OnImageClickListener {
        void onImageClick(View view,int position);
    }

    private class ImageClickListener implements View.OnClickListener {

        private final int position;

        public ImageClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            listener.onImageClick(view,position);
        }
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        private final RoundedImageView image ;


        private final FrameLayout delete ;

        public ImageViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image_item_image_up_grid3);
            delete = view.findViewById(R.id.delete_item_image_up_grid3);
        }
    }
}
