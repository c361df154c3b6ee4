/*
 * Shows a grid of emote images with a fixed "add" cell at adapter position 0, so the emote at list
 * index i sits at adapter position i+1. Each bind wires a click listener that snapshots the
 * position, URL and selection flag. refreshItem takes adapter positions, so a change to list index
 * 2 is refreshed with 3. URLs containing ".webp" load through the ImageLoader from GlideHelper
 * with a centre-crop transformation, and all other URLs load through the plain Glide manager with
 * a loading placeholder.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.EmoteManageBean;

import java.util.ArrayList;
import java.util.List;

import app.ui.GlideHelper;
import app.ui.ImageLoader;

public class EmoteManageAdapter extends RecyclerView.Adapter<EmoteManageAdapter.EmoteViewHolder> {

    public interface OnEmoteClickListener {
        void onEmoteClicked(View view, int position, String emoteUrl, boolean isSelect);
    }

    public static class EmoteViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView emoteImage;
        private final AppCompatImageView changeImage;

        public EmoteViewHolder(View view) {
            super(view);
            emoteImage = view.findViewById(R.id.emote_item_emote_manage);
            changeImage = view.findViewById(R.id.change_item_emote_manage);
        }
    }

    /**
     * Shared with the caller; a null argument becomes an empty list, leaving only the add cell.
     */
    private final List<EmoteManageBean> emotes;

    /**
     * Created once in the constructor and reused for every WebP load instead of being built per
     * bind.
     */
    private final Transformation<Bitmap> transformation;

    private final RequestManager glide;

    private final ImageLoader webpManager;

    private OnEmoteClickListener listener;

    public EmoteManageAdapter(Context context, List<EmoteManageBean> emotes) {
        if (emotes != null) {
            this.emotes = emotes;
        } else {
            this.emotes = new ArrayList<>();
        }
        this.transformation = new CenterCrop();
        this.glide = Glide.with(context);
        this.webpManager = GlideHelper.getRequestManager(context);
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    private void bindEmote(EmoteViewHolder holder, int position) {
        // 第0项为添加按钮，其余项对应 emotes[position - 1]
        if (position == 0) {
            if (listener != null) {
                // The add cell reports an empty URL and an unselected state, so listeners
                // recognise it by position 0.
                holder.itemView.setOnClickListener(new EmoteClickListener(position, "", false));
            }
            holder.emoteImage.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.changeImage.setVisibility(View.INVISIBLE);
            glide.load(R.drawable.png_chat_emote_add).into(holder.emoteImage);
        } else {
            String emote = emotes.get(position - 1).getUrl();

            if (listener != null) {
                // The URL and selection flag are copied at bind time. After a bean's selection
                // changes, the row must be rebound through refreshItem before a click reports the
                // new flag.
                holder.itemView.setOnClickListener(new EmoteClickListener(position, emote, emotes.get(position - 1).isSelect()));
            }
            // Scale type, check-mark visibility and the check-mark drawable are set in every
            // branch. This keeps a holder recycled between the add cell and an emote cell from
            // keeping a stale look.
            holder.emoteImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.changeImage.setVisibility(View.VISIBLE);
            if (emotes.get(position - 1).isSelect()) {
                holder.changeImage.setBackgroundResource(R.drawable.png_chat_group_create_pressed);
            } else {
                holder.changeImage.setBackgroundResource(R.drawable.png_chat_group_create_normal);
            }

            // The choice is a substring test on the whole URL, so ".webp" anywhere in it,
            // including a query string, selects the WebP loader.
            if (!emote.contains(".webp")) {
                // 使用 Glide 加载普通图片
                glide.load(emote).placeholder(R.drawable.png_pic_loading).centerCrop().into(holder.emoteImage);
            } else {
                // 使用 webpManager 加载 WebP 图片
                webpManager.load(emote).optionalTransform(transformation).into(holder.emoteImage);
            }
        }
    }

    @NonNull
    @Override
    public EmoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_emote_manage, parent, false);
        return new EmoteViewHolder(view);
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // One more than the list size, for the add cell; an empty list still shows that one cell.
        return emotes.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull EmoteViewHolder holder, int position) {
        bindEmote(holder, position);
    }

    public void setOnItemClickListener(OnEmoteClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holds values captured at bind time instead of reading the list on click, and forwards them
     * unchanged to the adapter's current listener.
     */
    private class EmoteClickListener implements View.OnClickListener {

        private final int position;

        private final String url;

        private final boolean select;

        public EmoteClickListener(int position, String url, boolean isSelect) {
            this.position = position;
            this.url = url;
            select = isSelect;
        }

        @Override
        public void onClick(View v) {
            listener.onEmoteClicked(v, position, url, select);
        }
    }
}
