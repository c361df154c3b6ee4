/*
 * Shows a list of AddressCityBean names as a path of tappable rows, one of which is marked as
 * selected by a visible underline view and a different text color. The caller replaces the list
 * and the selected index together through updateItems, which rebinds every row. Taps are reported
 * through OnPathClickListener with the tapped row's position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.AddressCityBean;

import java.util.List;

import androidx.core.content.ContextCompat;

public class AddressPathAdapter extends RecyclerView.Adapter<AddressPathAdapter.PathViewHolder> {
    /**
     * Raw list whose elements are cast to AddressCityBean when bound. It may be null, which
     * getItemCount reports as zero rows, so onBindItem never reads it then.
     */
    public List items;
    public final Context context;
    /**
     * Index of the highlighted row, compared by equality in onBindItem. It stays 0 until
     * updateItems sets it, and a value outside the list highlights no row.
     */
    public int selectedPosition;
    public OnPathClickListener listener;

    public interface OnPathClickListener{
        void onPathClick(int position);
    }

    public AddressPathAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public PathViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_path, parent, false);
        return new PathViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PathViewHolder holder, int position) {
        onBindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        if(items == null){
            return 0;
        } else {
            return items.size();
        }
    }

    /**
     * The list and the selection are swapped in one step before notifyDataSetChanged, so no row is
     * bound with a new list but an old index.
     */
    public void updateItems(List pathItems, int position){
        items = pathItems;
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void onBindItem(@NonNull PathViewHolder holder, int position){
        final AddressCityBean bean = (AddressCityBean) items.get(position);
        final String name = bean.getName();
        holder.title.setText(name);
        // The underline uses GONE rather than INVISIBLE, so unselected rows do not keep space for
        // it.
        holder.line.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        holder.title.setTextColor(position == selectedPosition ? ContextCompat.getColor(context, R.color.accout_bound) : ContextCompat.getColor(context, R.color.fontColor_black1));
        // The lambda reads the listener field at click time, so a listener set after binding still
        // receives taps. The position passed is the one captured at this bind.
        holder.itemView.setOnClickListener(view -> {
            if(listener != null){
                listener.onPathClick(position);
            }
        });
    }

    public void setOnPathClickListener(OnPathClickListener listener) {
        this.listener = listener;
    }

    public static class PathViewHolder extends RecyclerView.ViewHolder{

        public AppCompatTextView title;
        public View line;

        public PathViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_item_path_city_address);
            line = itemView.findViewById(R.id.line_item_path_city_address);
        }
    }
}
