/*
 * Shows a list of channel beans as editable tiles on a channel-management screen. A locked bean
 * renders as a fixed "add topic" tile, and an unlocked bean shows its own title, an optional icon
 * and a delete control. The adapter keeps the caller's list rather than a copy, so later edits to
 * that list reach the screen through refreshData, moveChannel or removeChannel. Click handlers are
 * attached during each bind only if setOnItemClickListener was called before that bind.
 * moveChannel reorders the backing list itself before notifying, which suits step-by-step drag
 * reordering.
 */
package app.adapter;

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

import androidx.core.content.ContextCompat;

public class ChannelMoveAdapter2 extends RecyclerView.Adapter<ChannelMoveAdapter2.ChannelViewHolder> {

    /**
     * Receives every tap on a tile's icon, title or delete view. All three pass the same bean
     * fields, so the callee tells them apart only by the View argument, for example by its id.
     */
    public interface OnChannelClickListener {
        void onChannelClicked(View v, int position, int channelId, String channelName, int resourceId, boolean isLocked);
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView icon;
        private final AppCompatTextView channelTitle;
        private final View deleteView;
        private final LinearLayout container;

        public ChannelViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container_item_move_channel_manage_circle);
            icon = view.findViewById(R.id.icon_item_move_channel_manage_circle);
            channelTitle = view.findViewById(R.id.channel_item_move_channel_manage_circle);
            deleteView = view.findViewById(R.id.delete_item_move_channel_manage_circle);
        }
    }

    /**
     * Shared with the caller, not copied. A null argument is replaced by an empty list so that
     * getItemCount and the click size checks never dereference null.
     */
    private final List<ChannelBean> channels;

    private final Context context;

    private OnChannelClickListener listener;

    public ChannelMoveAdapter2(Context context, List<ChannelBean> channels) {
        if (channels != null) {
            this.channels = channels;
        } else {
            this.channels = new ArrayList<>();
        }
        this.context = context;
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    /**
     * Both branches below rewrite background, text colour, text, icon visibility and delete
     * visibility. This keeps a recycled holder from showing the previous bean's locked or unlocked
     * look.
     */
    private void bindChannel(ChannelViewHolder holder, int position) {
        ChannelBean channel = channels.get(position);

        // 设置了listener才绑定点击事件
        if (listener != null) {
            holder.icon.setOnClickListener(v -> {
                // The position is read at click time, not captured at bind time. A tile moved by
                // moveChannel therefore reports its current index and bean, and the size check
                // covers a list that shrank before the row was rebound.
                int adapterPosition = holder.getBindingAdapterPosition();
                // 双重安全检查
                if (adapterPosition != RecyclerView.NO_POSITION &&
                        adapterPosition < channels.size()) {
                    ChannelBean bean = channels.get(adapterPosition);
                    listener.onChannelClicked(
                            v,
                            adapterPosition,
                            bean.getChannelId(),
                            bean.getContent(),
                            bean.getResId(),
                            bean.isLocked()
                    );
                }
            });

            holder.channelTitle.setOnClickListener(v -> {
                int adapterPosition = holder.getBindingAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION &&
                        adapterPosition < channels.size()) {
                    ChannelBean bean = channels.get(adapterPosition);
                    listener.onChannelClicked(
                            v,
                            adapterPosition,
                            bean.getChannelId(),
                            bean.getContent(),
                            bean.getResId(),
                            bean.isLocked()
                    );
                }
            });

            // The delete view reports through the same callback as the icon and title; what
            // deletion means is left to the listener.
            holder.deleteView.setOnClickListener(v -> {
                int adapterPosition = holder.getBindingAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION &&
                        adapterPosition < channels.size()) {
                    ChannelBean bean = channels.get(adapterPosition);
                    listener.onChannelClicked(
                            v,
                            adapterPosition,
                            bean.getChannelId(),
                            bean.getContent(),
                            bean.getResId(),
                            bean.isLocked()
                    );
                }
            });
        }

        // Locked beans ignore their content and resource id. They always get the locked
        // background, the fixed add label and the add icon, and the delete view is hidden.
        if (channel.isLocked()) {
            holder.container.setBackgroundResource(R.drawable.shape_circle_manage_channel_locked);
            holder.channelTitle.setTextColor(ContextCompat.getColor(context, R.color.circle_channel_manage_locked));
            holder.channelTitle.setText("添加专题");
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.png_circle_manage_channel_add);
            holder.deleteView.setVisibility(View.GONE);
        } else {
            holder.container.setBackgroundResource(R.drawable.shape_circle_manage_channel_move);
            holder.channelTitle.setTextColor(ContextCompat.getColor(context, R.color.fontColor_black1));
            holder.channelTitle.setText(channel.getContent());
            // A result of -1 from ResIdUtils.getImageResource hides the icon; any other value is
            // used directly as the drawable id.
            if (ResIdUtils.getImageResource(channel.getResId()) == -1) {
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(ResIdUtils.getImageResource(channel.getResId()));
            }
            holder.deleteView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_manage_channel_move, parent, false);
        return new ChannelViewHolder(view);
    }

    /**
     * Called once per drag step. For example, moving from 2 to 0 in [A,B,C] removes C and
     * reinserts it at 0, giving [C,A,B], and then animates only that row. The list changes before
     * the notification so that rebinds read the new order, and an out-of-range index throws from
     * the list.
     */
    public void moveChannel(int fromPosition, int toPosition) {
        ChannelBean fromChannel = channels.remove(fromPosition);
        channels.add(toPosition, fromChannel);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Only notifies; the bean must already be gone from the shared list so the counts match. The
     * range rebinds every row from position to the end. For example, after removing index 1 from
     * five beans, getItemCount() is 4, so rows 1 to 3 are rebound.
     */
    public void removeChannel(int position) {
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        bindChannel(holder, position);
    }

    /**
     * Must be set before rows bind for them to get click handlers, because bindChannel attaches
     * them only when a listener exists.
     */
    public void setOnItemClickListener(OnChannelClickListener listener) {
        this.listener = listener;
    }
}
