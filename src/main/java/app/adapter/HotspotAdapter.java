/*
 * Shows ranked hotspot titles as rows of item_hotspot, each with a rank number and a badge icon.
 * onBindViewHolder hands each row to bindHotspot, which reads the HotspotBean at that index,
 * writes title and rank, and lets the rank choose the icon and number colour. Taps go through a
 * HotspotItemClickListener built at bind time, which passes position and title to the adapter's
 * OnHotspotClickListener. It is attached only if that listener is set when the row binds.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.HotspotBean;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

/**
 * 热点列表适配器
 */
public class HotspotAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference, so edits to the caller's list show after refresh; elements are cast to
     * HotspotBean.
     */
    public final List hotspots;
    /**
     * Used only to resolve colour resources through ContextCompat.
     */
    public final Context context;

    public HotspotAdapter(Context context, List hotspots) {
        // A null list becomes an empty one, giving zero rows.
        if (hotspots != null) this.hotspots = hotspots;
        else this.hotspots = new ArrayList<HotspotBean>();
        this.context = context;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHotspot((HotspotViewHolder) holder, position);
    }

    /**
     * The title is captured at bind time, so a click reports the title the row showed when it was
     * last bound.
     */
    public void bindHotspot(HotspotViewHolder holder, int position) {
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new HotspotItemClickListener(position, ((HotspotBean) hotspots.get(position)).getTitle()));
        }

        HotspotViewHolder.getTitleView(holder).setText(((HotspotBean) hotspots.get(position)).getTitle());

        int rank = ((HotspotBean) hotspots.get(position)).getRank();
        // String.valueOf is needed because setText with a bare int would treat the rank as a
        // string resource id.
        HotspotViewHolder.getRankView(holder).setText(String.valueOf(rank));
        // 前三名使用单独的图标和高亮颜色
        switch (rank) {
            // Ranks 1 to 3 differ only in their icon and share the same highlight colour. Rank 2,
            // for example, shows "2" with png_hotspot_sort_two.
            case 1:
                HotspotViewHolder.getIconView(holder).setBackgroundResource(R.drawable.png_hotspot_sort_one);
                HotspotViewHolder.getRankView(holder).setTextColor(ContextCompat.getColor(context, R.color.search_find_one));
                break;
            case 2:
                HotspotViewHolder.getIconView(holder).setBackgroundResource(R.drawable.png_hotspot_sort_two);
                HotspotViewHolder.getRankView(holder).setTextColor(ContextCompat.getColor(context, R.color.search_find_one));
                break;
            case 3:
                HotspotViewHolder.getIconView(holder).setBackgroundResource(R.drawable.png_hotspot_sort_three);
                HotspotViewHolder.getRankView(holder).setTextColor(ContextCompat.getColor(context, R.color.search_find_one));
                break;
            // Any other rank, including 0 or a negative value, gets the fourth icon and the plain
            // colour. Both are written on each bind so a recycled top-three row loses its
            // highlight; rank 7 shows "7" in fontColor_black1.
            default:
                HotspotViewHolder.getIconView(holder).setBackgroundResource(R.drawable.png_hotspot_sort_four);
                HotspotViewHolder.getRankView(holder).setTextColor(ContextCompat.getColor(context, R.color.fontColor_black1));
                break;
        }
    }

    @NonNull
    @Override
    public HotspotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hotspot, parent, false);
        return new HotspotViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return hotspots.size();
    }

    /**
     * Caches the three child views once per inflated row.
     */
    public static class HotspotViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView rankView;
        public final AppCompatImageView iconView;
        public final AppCompatTextView titleView;

        public HotspotViewHolder(View itemView) {
            super(itemView);
            rankView = itemView.findViewById(R.id.number_hotspot);
            iconView = itemView.findViewById(R.id.icon_hotspot);
            titleView = itemView.findViewById(R.id.content_hotspot);
        }

        public static AppCompatTextView getRankView(HotspotViewHolder holder) {
            return holder.rankView;
        }

        public static AppCompatImageView getIconView(HotspotViewHolder holder) {
            return holder.iconView;
        }

        public static AppCompatTextView getTitleView(HotspotViewHolder holder) {
            return holder.titleView;
        }
    }

    /**
     * Checked when rows bind and read again by HotspotItemClickListener when a row is tapped.
     */
    public HotspotAdapter.OnHotspotClickListener clickListener;

    public static OnHotspotClickListener getClickListener(HotspotAdapter adapter) {
        return adapter.clickListener;
    }

    public interface OnHotspotClickListener {
        void onItemClick(View view, int position, String title);
    }

    public void setOnItemClickListener(HotspotAdapter.OnHotspotClickListener listener) {
        clickListener = listener;
    }

    /**
     * As an inner class it reads the adapter's current listener at click time.
     */
    public class HotspotItemClickListener implements View.OnClickListener {
        public final int position;
        public final String title;

        public HotspotItemClickListener(int position, String title) {
            this.position = position;
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            HotspotAdapter.getClickListener(HotspotAdapter.this).onItemClick(v, position, title);
        }
    }
}
