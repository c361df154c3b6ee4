/*
 * Shows trending search entries as a rank number beside a title, and reports a tapped row's
 * position and title to an optional listener. Ranks 1 to 3 get their own number colors, and every
 * other rank gets a common color. The list is the caller's own and is redrawn through refresh.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.HotspotBean;

import java.util.ArrayList;
import java.util.List;

//热搜适配器
public class HotspotAdapter2 extends RecyclerView.Adapter<HotspotAdapter2.FindViewHolder> {

    /**
     * Never null: a null list from the caller becomes an empty one.
     */
    private final List<HotspotBean> items;
    /**
     * Kept only to resolve the rank colors in bindItem.
     */
    private final Context context;

    public HotspotAdapter2(Context context, List<HotspotBean> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        this.context = context;
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    //点击监听器 - 回传位置和热搜标题
    private OnFindClickListener itemClickListener;

    public void setOnFindClickListener(OnFindClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnFindClickListener {
        void onFindClick(int position, String name);
    }

    public static class FindViewHolder extends RecyclerView.ViewHolder {
        //顺序
        private final AppCompatTextView numberView;
        //热搜的文本内容
        private final AppCompatTextView contentView;

        public FindViewHolder(@NonNull View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.number_find1_search);
            contentView = itemView.findViewById(R.id.content_find1_search);
        }

        public AppCompatTextView getContentView() {
            return contentView;
        }

        public AppCompatTextView getNumberView() {
            return numberView;
        }
    }

    public void bindItem(FindViewHolder holder, int position) {
        //绑定点击事件
        if (itemClickListener != null) {
            // Attached only when a listener exists at bind time. The title and position are
            // captured now, not read at click time.
            holder.itemView.setOnClickListener(new HotspotAdapter2.FindClickListener(position, items.get(position).getTitle()));
        }

        holder.getContentView().setText(items.get(position).getTitle());

        // The number shown comes from the bean's rank, not from the position, so list order and
        // displayed rank can differ.
        int rank = items.get(position).getRank();
        holder.getNumberView().setText(String.valueOf(rank));
        // Ranks 1, 2 and 3 get dedicated colors, while any other value, e.g. 4 or 0, gets
        // fontColor_black3. Every branch sets a color, so a reused view never keeps the previous
        // row's color.
        switch (rank) {
            case 1:
                holder.getNumberView().setTextColor(ContextCompat.getColor(context, R.color.search_find_one));
                break;
            case 2:
                holder.getNumberView().setTextColor(ContextCompat.getColor(context, R.color.search_find_two));
                break;
            case 3:
                holder.getNumberView().setTextColor(ContextCompat.getColor(context, R.color.search_find_three));
                break;
            default:
                holder.getNumberView().setTextColor(ContextCompat.getColor(context, R.color.fontColor_black3));
                break;
        }
    }

    @NonNull
    @Override
    public HotspotAdapter2.FindViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_find1, parent, false);
        return new HotspotAdapter2.FindViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull HotspotAdapter2.FindViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Holds the bind-time position and title. It is only created when itemClickListener is
     * non-null.
     */
    private class FindClickListener implements View.OnClickListener {
        private final int position;
        private final String title;

        private FindClickListener(int position, String title) {
            this.position = position;
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onFindClick(position, title);
        }
    }
}
