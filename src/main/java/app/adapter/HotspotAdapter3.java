/*
 * Shows a list of hotspot titles, each with an optional rank icon, and reports a tapped row's
 * position and title to a callback. onCreateViewHolder inflates the row and HotspotViewHolder
 * caches its two views; bindHotspot fills them and, if a listener is set, attaches a
 * HotspotClickListener holding that row's values. Callers change the shared list and then call
 * refresh to redraw it.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.HotspotBean;

import java.util.ArrayList;
import java.util.List;

public class HotspotAdapter3 extends RecyclerView.Adapter<HotspotAdapter3.HotspotViewHolder> {

    public final List<HotspotBean> hotspots;
    public OnHotspotClickListener listener;

    /**
     * A null list becomes an empty one; otherwise the caller's list is used directly, so edits to
     * it are shown after refresh.
     */
    public HotspotAdapter3(List<HotspotBean> hotspots) {
        if (hotspots == null) {
            this.hotspots = new ArrayList<>();
        } else {
            this.hotspots = hotspots;
        }
    }

    /**
     * Rebinds all rows, which also rebuilds each row's click listener with the current position
     * and title.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return hotspots.size();
    }

    @NonNull
    @Override
    public HotspotAdapter3.HotspotViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_find2, parent, false);
        return new HotspotAdapter3.HotspotViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull HotspotAdapter3.HotspotViewHolder holder, int position) {
        bindHotspot(holder, position);
    }

    public void bindHotspot(@NonNull HotspotAdapter3.HotspotViewHolder holder, int position) {
        // listener
        if (listener != null) {
            // The title is copied now, so a click reports the title the row showed when it was
            // bound.
            holder.itemView.setOnClickListener(new HotspotAdapter3.HotspotClickListener(position, hotspots.get(position).getTitle()));
        }
        // ui
        holder.titleView.setText(hotspots.get(position).getTitle());
        // States 1 to 3 each pick their own icon; any other value, such as 0 or 4, hides the icon.
        // Every case sets the visibility because a recycled row may have been hidden before.
        switch (hotspots.get(position).getState()) {
            case 1:
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setBackgroundResource(R.drawable.png_hotspot_icon1);
                break;
            case 2:
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setBackgroundResource(R.drawable.png_hotspot_icon2);
                break;
            case 3:
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setBackgroundResource(R.drawable.png_hotspot_icon3);
                break;
            default:
                holder.iconView.setVisibility(View.GONE);
                break;
        }
    }

    public void setOnFindClickListener(HotspotAdapter3.OnHotspotClickListener listener) {
        this.listener = listener;
    }

    public interface OnHotspotClickListener {
        void onHotspotClick(int position, String title);
    }

    /**
     * Holds bind-time values, but reads the adapter's listener field only when clicked.
     */
    public class HotspotClickListener implements View.OnClickListener {

        public final int position;
        public final String title;

        public HotspotClickListener(int position, String title) {
            this.position = position;
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            listener.onHotspotClick(position, title);
        }
    }

    public static class HotspotViewHolder extends RecyclerView.ViewHolder {

        public final AppCompatTextView titleView;
        public final View iconView;

        public HotspotViewHolder(View root) {
            super(root);
            titleView = root.findViewById(R.id.content_find2_search);
            iconView = root.findViewById(R.id.icon_find2_search);
        }

    }

}
