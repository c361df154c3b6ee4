/*
 * Shows emoji images. Each position holds an emoji name, and bindItem looks that name up in the
 * map from EmojiUtils.getEmojiMap to get a drawable resource id, which Glide loads into the row. A
 * click reports the position and name to the OnEmojiClickListener set with setOnItemClickListener.
 * When no list is given, the list from EmojiUtils.getEmojiList is shown.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.utils.EmojiUtils;

import java.util.List;
import java.util.Map;

public class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<String> emojis;
    public final Map<String, Integer> emojiMap;
    public final RequestManager glide;
    public OnEmojiClickListener clickListener;

    /**
     * A null list falls back to EmojiUtils.getEmojiList(), so emojis is null only if that call
     * returns null. getItemCount still guards that case. The name-to-resource map is fetched once
     * here and reused for every bind.
     */
    public EmojiAdapter(Context context, List<String> emojis) {
        if (emojis != null) {
            this.emojis = emojis;
        } else {
            this.emojis = EmojiUtils.getEmojiList();
        }
        this.emojiMap = EmojiUtils.getEmojiMap();
        this.glide = Glide.with(context);
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    public void bindItem(EmojiViewHolder viewHolder, int position) {
        String name = emojis.get(position);
        Integer res = emojiMap.get(name);
        // A row is shown and made clickable only when the name maps to a resource and a listener
        // is set. For example, a name missing from the map gives res null and the row is blanked,
        // as is every row while no listener is set.
        if (res != null && clickListener != null) {
            viewHolder.itemView.setOnClickListener(new EmojiClickListener(position, name));
            // Memory and disk caching are both turned off for these resource loads, so each bind
            // decodes the drawable again.
            glide.load(res).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerInside()
            .into(EmojiViewHolder.getEmojiImage(viewHolder));
        } else {
            // Removing the listener and clearing the request and drawable keeps a reused row from
            // showing or reporting an earlier emoji. The white background fills the empty cell.
            viewHolder.itemView.setOnClickListener(null);
            glide.clear(EmojiViewHolder.getEmojiImage(viewHolder));
            EmojiViewHolder.getEmojiImage(viewHolder).setImageDrawable(null);
            EmojiViewHolder.getEmojiImage(viewHolder).setBackgroundResource(R.color.white);
        }
    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_emoji, parent, false);
        return new EmojiViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return emojis != null?emojis.size(): 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((EmojiViewHolder) holder, position);
    }

    public static class EmojiViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView emojiImage;
        public EmojiViewHolder(View itemView) {
            super(itemView);
            emojiImage = itemView.findViewById(R.id.emoji_item_emoji);
        }

        public static AppCompatImageView getEmojiImage(EmojiViewHolder holder) {
            return holder.emojiImage;
        }
    }

    public class EmojiClickListener implements View.OnClickListener {
        public final int position;
        public final String emoji;

        public EmojiClickListener(int position, String emoji) {
            this.position = position;
            this.emoji = emoji;
        }

        @Override
        public void onClick(View v) {
            // The listener is read from the adapter when clicked, so the latest one set receives
            // the position and name captured at bind.
            EmojiAdapter.getClickListener(EmojiAdapter.this).onEmojiSelected(v, position, emoji);
        }
    }

    public void setOnItemClickListener(OnEmojiClickListener chatEmojiClickListener) {
        this.clickListener = chatEmojiClickListener;
    }
    public interface OnEmojiClickListener {
        void onEmojiSelected(View view, int position, String emoji);
    }

    public static OnEmojiClickListener getClickListener(EmojiAdapter chatEmojiAdapter) {
        return chatEmojiAdapter.clickListener;
    }

}
