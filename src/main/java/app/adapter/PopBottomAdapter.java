/*
 * Binds the options of a bottom pop-up list: text, a divider on every row except the first, and an
 * icon whose visibility depends on each item's type and selected flag. A tap reports the item's id
 * and uuid, captured when the row is bound, through OnItemClickListener. The list is kept by
 * reference, so the caller's edits show once rows are rebound.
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
import com.eldenor.semiknow.bean.PopBottomBean;

import java.util.ArrayList;
import java.util.List;

// 底部弹出框 - RecyclerView适配器
public class PopBottomAdapter extends RecyclerView.Adapter<PopBottomAdapter.PopBottomViewHolder> {

    private final List<PopBottomBean> items;
    private OnItemClickListener listener;

    // 构造函数
    public PopBottomAdapter(List<PopBottomBean> items) {
        // A null list becomes an empty one, so the adapter shows no rows instead of failing on
        // size or get.
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
    }

    // 视图绑定
    private void bindItem(PopBottomViewHolder holder, int position) {

        // 设置点击事件
        if (listener != null) {
            // Attached only if a listener is set when the row binds; rows bound before
            // setOnItemClickListener get no handler until they are rebound.
            holder.itemView.setOnClickListener(new ItemClickListener(
                    items.get(position).getItemId(),
                    items.get(position).getUuid()));
        }

        // 若为第一项，则设置不显示间隔线
        if (position == 0) {
            // INVISIBLE rather than GONE, so the first row keeps the divider's space and every row
            // stays the same height.
            holder.getLineView().setVisibility(View.INVISIBLE);
        } else {
            holder.getLineView().setVisibility(View.VISIBLE);
        }

        // 设置文本显示
        holder.getContentView().setText(items.get(position).getContent());
        
        // 是否为选择模式
        switch (items.get(position).getType()) {
            
            // Type 1 never shows the icon; type 2 shows it only for a selected item. A change to
            // isSelect appears only once the row is rebound.
            case 1:
                // 普通模式
                // 隐藏图片
                holder.getIconView().setVisibility(View.INVISIBLE);
                break;
            case 2:
                // 选择模式
                if (items.get(position).isSelect()) {
                    // 显示图片
                    holder.getIconView().setVisibility(View.VISIBLE);
                } else {
                    // 隐藏图片
                    holder.getIconView().setVisibility(View.INVISIBLE);
                }
                break;
            // Any other type leaves the icon as a previous bind left it on the recycled holder.
            default:
                break;
        }

    }

    @NonNull
    @Override
    public PopBottomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_pop_view_bottom,
                parent,
                false
        );
        return new PopBottomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull PopBottomViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // item点击事件
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    // ItemClickListener
    private class ItemClickListener implements View.OnClickListener {

        /**
         * Both values are copied at bind time and are not read from the list again when tapped.
         */
        final private int itemId;
        final private String uuid;

        ItemClickListener(int itemId, String uuid) {
            this.itemId = itemId;
            this.uuid = uuid;
        }

        @Override
        public void onClick(View v) {
            // Uses the adapter's listener as set at click time.
            listener.onItemClick(itemId, uuid);
        }

    }

    // OnItemClickListener
    public interface OnItemClickListener {

        void onItemClick(int itemId, String uuid);

    }

    // 存储item控件
    public static class PopBottomViewHolder extends RecyclerView.ViewHolder {

        /**
         * Divider, text and icon are looked up once per holder, in the constructor.
         */
        final private View lineView;
        final private AppCompatTextView contentView;
        final private AppCompatImageView iconView;

        public  PopBottomViewHolder(@NonNull View itemView) {
            super(itemView);

            lineView = itemView.findViewById(R.id.line_item_bottom_pop_view);
            contentView = itemView.findViewById(R.id.content_item_bottom_pop_view);
            iconView = itemView.findViewById(R.id.icon_item_bottom_pop_view);

        }

        public View getLineView() {
            return lineView;
        }

        public AppCompatTextView getContentView() {
            return contentView;
        }

        public AppCompatImageView getIconView() {
            return iconView;
        }

    }
}
