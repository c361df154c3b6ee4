/*
 * Shows chat emotes given as image URLs. bindItem attaches a click listener and loads each URL
 * into the row's image. URLs containing ".webp" go through the ImageLoader from GlideHelper, and
 * all others go through a plain Glide RequestManager with a loading placeholder. Clicks report the
 * bound position and URL to the OnEmoteClickListener set with setOnItemClickListener. refresh
 * rebinds the rows after the caller changes the list it passed in.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.eldenor.semiknow.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.GlideHelper;
import app.ui.ImageLoader;

public class EmoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final List<String> items;
    public OnEmoteClickListener clickListener;
    public final RequestManager glide;
    public final ImageLoader webpLoader;
    public final Transformation transformation;

    /**
     * A null list becomes an empty ArrayList, which is why getItemCount can call items.size()
     * without a null check. One CenterCrop instance is created here and reused for every WebP
     * load.
     */
    public EmoteAdapter(Context context, List<String> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        this.transformation = new CenterCrop();
        this.glide = Glide.with(context);
        this.webpLoader = GlideHelper.getRequestManager(context);
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    public void bindItem(EmoteViewHolder viewHolder, int position) {
        String url = items.get(position);
        // A null or empty URL takes the else branch. It removes the listener and clears the image,
        // so a reused row shows nothing and reports no click.
        if (!TextUtils.isEmpty(url)) {
            if (clickListener != null) {
                viewHolder.itemView.setOnClickListener(new EmoteClickListener(position, url));
            }

            // WebP images are loaded through the separate loader
            if (!url.contains(".webp")) {
                glide.load(url).placeholder(R.drawable.png_pic_loading)
                        .centerCrop()
                        .into(EmoteViewHolder.getEmoteImage(viewHolder));
            } else {
                // The shared CenterCrop is passed as an optional transform, so WebP emotes are
                // cropped the same way as the centerCrop used on the plain path.
                webpLoader.load(url)
                        .optionalTransform(transformation)
                        .into(EmoteViewHolder.getEmoteImage(viewHolder));
            }
        } else {
            viewHolder.itemView.setOnClickListener(null);
            // Only the plain RequestManager is asked to clear the view here, and then the drawable
            // is set to null.
            glide.clear(EmoteViewHolder.getEmoteImage(viewHolder));
            EmoteViewHolder.getEmoteImage(viewHolder).setImageDrawable(null);
        }
    }

    @Override
    public EmoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_emote, parent, false);
        return new EmoteViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((EmoteViewHolder) holder, position);
    }

    public static class EmoteViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView emoteImage;
        public EmoteViewHolder(View itemView) {
            super(itemView);
            emoteImage = itemView.findViewById(R.id.emote_item_emote);
        }

        public static AppCompatImageView getEmoteImage(EmoteViewHolder holder) {
            return holder.emoteImage;
        }

    }

    public class EmoteClickListener implements View.OnClickListener {
        public final int position;
        public final String emote;

        public EmoteClickListener(int position, String emote) {
            this.position = position;
            this.emote = emote;
        }

        @Override
        public void onClick(View v) {
            // The callback is looked up when clicked, so it reaches whichever listener is current
            // at that moment.
            EmoteAdapter.getClickListener(EmoteAdapter.this).onEmoteSelected(v, position, emote);
        }
    }

    public void setOnItemClickListener(OnEmoteClickListener listener) {
        this.clickListener = listener;
    }
    public interface OnEmoteClickListener {
        void onEmoteSelected(View view, int position, String emote);
    }

    public static OnEmoteClickListener getClickListener(EmoteAdapter adapter) {
        return adapter.clickListener;
    }

}
