/*
 * Lists ChannelBean entries as icon-plus-title rows and reports row taps through
 * OnTextChannelClickListener. Each bind attaches a TextChannelClickListener that copies the row's
 * position and fields at that moment. When tapped, it calls whatever listener the adapter holds at
 * that time, obtained through getListener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.ChannelBean;
import com.eldenor.semiknow.utils.ResIdUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelTextAdapter extends RecyclerView.Adapter<ChannelTextAdapter.TextChannelViewHolder>{
    /**
     * Kept by reference to the caller's list; a null argument is replaced with an empty ArrayList,
     * so getItemCount never sees null.
     */
    public final List<ChannelBean> items;

    public OnTextChannelClickListener itemClickListener;

    public ChannelTextAdapter(List<ChannelBean> items){
        if (items != null)this.items = items;
        else this.items = new ArrayList<>();
    }

    /**
     * Caches the icon and title views once per inflated row.
     */
    public static class TextChannelViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView icon;
        public final AppCompatTextView title;
        public TextChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon_item_text_channel_manage_circle);
            title = itemView.findViewById(R.id.channel_item_text_channel_manage_circle);
        }

        public static AppCompatImageView getIcon(@NonNull TextChannelViewHolder holder) {
            return holder.icon;
        }

        public static AppCompatTextView getTitle(@NonNull TextChannelViewHolder holder) {
            return holder.title;
        }
    }

    @NonNull
    @Override
    public TextChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_manage_channel_text, parent ,false);
        return new TextChannelViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 绑定列表项数据至视图持有者
     */
    public void bindItem(@NonNull TextChannelViewHolder holder, int position) {
        ChannelBean entity = items.get(position);

        // A handler is attached only when a listener is already set at bind time. A row bound
        // earlier without a listener gets no click handling until it is rebound.
        if(itemClickListener != null) {
            // Position, content, resId and locked are copied now, so a tap reports the values from
            // the last bind, not a fresh read of items.
            holder.itemView.setOnClickListener(new TextChannelClickListener(position,entity.getContent(),entity.getResId(),entity.isLocked()));
        }

        // The bean's resId is resolved through ResIdUtils into the drawable shown here, while the
        // click listener reports the raw resId.
        TextChannelViewHolder.getIcon(holder).setImageResource(ResIdUtils.getImageResource(entity.getResId()));
        TextChannelViewHolder.getTitle(holder).setText(entity.getContent());
    }

    @Override
    public void onBindViewHolder(@NonNull TextChannelViewHolder holder, int position) {
        bindItem(holder,position);
    }

    /**
     * A non-static inner class, so it can reach ChannelTextAdapter.this and read the adapter's
     * listener field at click time.
     */
    public class TextChannelClickListener implements View.OnClickListener{
        public final int position;
        public final String content;
        public final int resId;
        public final boolean isLocked;
        public TextChannelClickListener(int position,String content,int resId,boolean isLocked){
            this.position = position;
            this.content = content;
            this.resId = resId;
            this.isLocked = isLocked;
        }

        @Override
        public void onClick(View v) {
            // Reading the listener at tap time means a listener replaced after binding still
            // receives the call.
            ChannelTextAdapter.getListener(ChannelTextAdapter.this).onTextChannelClick(v,position,content,resId,isLocked);
        }
    }

    public void setOnItemClickListener(OnTextChannelClickListener listener) {
        // Replacing the listener affects taps on rows that already have a handler; attaching
        // handlers to rows still needs a bind.
        itemClickListener = listener;
    }

    /**
     * 文本频道的点击事件回调接口
     */
    public interface OnTextChannelClickListener {
        void onTextChannelClick(View v, int position, String title, int resId, boolean locked);
    }
    public static OnTextChannelClickListener getListener(ChannelTextAdapter adapter) {
        return adapter.itemClickListener;
    }
}
