/*
 * Binds a list of ChannelBean rows into item_release_channel views, each with an optional icon and
 * a text label. The caller's list is kept as is, so edits to it appear after refresh, which
 * rebinds every row. bindItem sets per-position margins so the first and last rows get the larger
 * big_margin at the outer edge. It then looks up the icon through ResIdUtils and, when a listener
 * has been set, attaches a ChannelClickListener holding the row's values as they were at bind
 * time.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.ChannelBean;
import com.eldenor.semiknow.utils.ResIdUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道的RecyclerView的适配器
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    /**
     * Untyped list: every element is cast to ChannelBean when bound, so any other element type
     * throws ClassCastException at bind time. A null list from the caller becomes an empty one.
     */
    private final List channels;
    private OnChannelClickListener itemClickListener;
    /**
     * Pixel sizes read once in the constructor from big_margin and medium_margin.
     */
    private final int firstMargin, middleMargin;

    public ChannelAdapter(Context context, List channels) {
        if (channels != null) {
            this.channels = channels;
        } else {
            this.channels = new ArrayList();
        }
        this.firstMargin = context.getResources().getDimensionPixelSize(R.dimen.big_margin);
        this.middleMargin = context.getResources().getDimensionPixelSize(R.dimen.medium_margin);
    }

    /**
     * Rebinds every visible row; this adapter offers no finer-grained notify calls, so use this
     * after the shared list changes.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        notifyDataSetChanged();
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout itemLayout;
        private final AppCompatImageView iconView;
        private final AppCompatTextView contentView;

        public ChannelViewHolder(View v) {
            super(v);
            itemLayout = v.findViewById(R.id.item_channel_item_release);
            iconView = v.findViewById(R.id.icon_channel_item_release);
            contentView = v.findViewById(R.id.content_channel_item_release);
        }
    }

    @Override
    @NonNull
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_release_channel, parent, false);
        return new ChannelViewHolder(item);
    }

    public void bindItem(@NonNull ChannelViewHolder holder, int position) {
        // A listener set after rows are bound reaches those rows only once they rebind; with no
        // listener, no click handler is attached here.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new ChannelClickListener(position,
                    ((ChannelBean) channels.get(position)).getChannelId(),
                    ((ChannelBean) channels.get(position)).getContent(),
                    ((ChannelBean) channels.get(position)).getResId()));
        }

        // Margins are only adjusted when the parent gave the item layout MarginLayoutParams;
        // otherwise the row keeps its inflated spacing.
        if (holder.itemLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) holder.itemLayout.getLayoutParams();
            // Position 0 is checked first, so a one-item list gets the big left margin and no
            // right margin. For three items: 0 gets big/0, 1 gets medium/0, 2 gets medium/big.
            if (position == 0) {
                p.leftMargin = firstMargin;
                p.rightMargin = 0;
            } else {
                if (position == getItemCount() - 1) {
                    p.leftMargin = middleMargin;
                    p.rightMargin = firstMargin;
                } else {
                    p.leftMargin = middleMargin;
                    p.rightMargin = 0;
                }
            }
            // Setting the params again makes the view request a new layout with the changed
            // margins.
            holder.itemLayout.setLayoutParams(p);
        }

        // A result of -1 means the resource id maps to no image, so the icon is removed from the
        // layout instead of left blank.
        if (ResIdUtils.getImageResource(((ChannelBean) channels.get(position)).getResId()) == -1) {
            holder.iconView.setVisibility(View.GONE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(ResIdUtils.getImageResource(((ChannelBean) channels.get(position)).getResId()));
        }

        holder.contentView.setText(((ChannelBean) channels.get(position)).getContent());
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Receives the position, channel id, text and resource id copied at bind time.
     */
    public interface OnChannelClickListener {
        void onChannelClick(View itemView, int position, int channelId, String content, int resId);
    }

    public void setOnItemClickListener(OnChannelClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Non-static so onClick can read the adapter's listener field at click time; replacing the
     * listener redirects existing rows, but the captured values change only when the row rebinds.
     */
    public class ChannelClickListener implements View.OnClickListener {

        private final int position;
        private final int channelId;
        private final String content;
        private final int resId;

        public ChannelClickListener(int position, int channelId, String content, int resId) {
            this.position = position;
            this.channelId = channelId;
            this.content = content;
            this.resId = resId;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onChannelClick(v, position, channelId, content, resId);
        }
    }
}
