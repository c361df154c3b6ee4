/*
 * Shows a list of city beans as name labels, each at least a quarter of the usable screen width,
 * and hands a tapped row's bean to an optional listener. The width is computed once in the
 * constructor from the screen metrics. setData swaps the list and redraws every row.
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

//常用城市适配器，每行四个
public class AddressCommonCityAdapter extends RecyclerView.Adapter<AddressCommonCityAdapter.CityViewHolder> {
    /**
     * Held by reference, not copied; setData replaces it.
     */
    private List<AddressCityBean> cities;
    /**
     * Minimum label width in pixels, computed once at construction and applied to every bound row.
     */
    private final int itemWidth;

    public AddressCommonCityAdapter(Context context, List<AddressCityBean> cities) {
        this.cities = cities;
        // 8 dp converted to pixels with +0.5 rounding; at density 2.0 this is 16.5, which
        // truncates to 16.
        int margin = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f) ;
        // Screen width minus big_margin on both sides and four 8 dp gaps, split four ways; e.g. a
        // 1080 px screen, a big_margin of 30 px and a margin of 16: (1080 - 60 - 64) / 4 = 239.
        this.itemWidth = (context.getResources().getDisplayMetrics().widthPixels -
                (context.getResources().getDimensionPixelSize(R.dimen.big_margin))*2 - margin*4)/4;
    }

    private OnCityClickListener itemClickListener;

    public void setOnCityClickListener(OnCityClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnCityClickListener {
        void onCityClick(AddressCityBean city);
    }

    public static class CityViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameView;

        public CityViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.content_item_common_city_address);
        }
    }

    public void bindCity(CityViewHolder holder, int position) {
        AddressCityBean cityBean = cities.get(position);
        holder.nameView.setText(cityBean.getName());
        holder.nameView.setMinWidth(itemWidth);
        // The listener is read when the click happens, so one set after binding still gets called.
        // The bean captured here is reported, not the position.
        holder.itemView.setOnClickListener(view -> {
            if (itemClickListener != null) itemClickListener.onCityClick(cityBean);
        });
    }

    @NonNull
    @Override
    public CityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_city_common_item, parent, false);
        return new CityViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CityViewHolder holder, int position) {
        bindCity(holder, position);
    }

    public void setData(List<AddressCityBean> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }
}
