/*
 * Lists locations as rows with a title, an optional content line and a divider, and reports taps
 * with the row's position, location id, title and content. onBindViewHolder delegates to
 * bindLocation, which attaches a LocationClickListener holding those values only when an
 * OnItemClickListener has already been set. The adapter keeps the list given to its constructor,
 * or a new empty one for null, so callers change rows through that list and notify the adapter
 * themselves.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.LocationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 地址列表的适配器
 */

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {

    //数据
    public final List<LocationBean> locations;
    //接口
    public OnItemClickListener onItemClickListener;

    //构造
    public LocationAdapter(List<LocationBean> locations){
        // A null list becomes an empty one, so getItemCount and bindLocation never need a null
        // check.
        if(locations != null){
            this.locations = locations;
        }
        else{
            this.locations = new ArrayList<>();
        }
    }

    //设置点击监听
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    /*********************************************************************************************
     * 接口
     ********************************************************************************************/
    public interface OnItemClickListener{
        //参数(点击对象, 位置, 地址ID, 标题, 内容)
        void onItemClick(View view, int position, int locationId, String title, String content);
    }

    /*********************************************************************************************
     * 点击事件监听
     ********************************************************************************************/
    public class LocationClickListener implements View.OnClickListener{

        //参数
        public final int position;
        /**
         * These values are read from the bean when the row is bound, so a tap reports them as they
         * were at that bind until the row is bound again.
         */
        public final int locationId;
        public final String title;
        public final String content;

        //构造函数
        public LocationClickListener(int position, int locationId, String title, String content){
            this.position = position;
            this.locationId = locationId;
            this.title = title;
            this.content = content;
        }

        //点击事件
        @Override
        public void onClick(View view) {
            LocationAdapter.this.onItemClickListener.onItemClick(view, this.position, this.locationId, this.title, this.content);
        }
    }

    /*********************************************************************************************
     * ViewHolder
     ********************************************************************************************/
    public static class LocationViewHolder extends RecyclerView.ViewHolder{

        //视图
        public final AppCompatTextView titleText;
        public final AppCompatTextView contentText;
        public final View dividerView;

        public LocationViewHolder(View view){
            super(view);
            this.titleText = view.findViewById(R.id.title_item_address_release_help_circle);
            this.contentText = view.findViewById(R.id.content_item_address_release_help_circle);
            this.dividerView = view.findViewById(R.id.divider_item_address_release_help_circle);
        }

    }

    /*********************************************************************************************
     * 方法
     ********************************************************************************************/
    public void bindLocation(LocationViewHolder holder, int position){
        //点击事件
        if(onItemClickListener != null){
            // Each bind creates a new listener with this row's values, because holders are reused
            // for other positions.
            holder.itemView.setOnClickListener(new LocationClickListener(position, locations.get(position).getLocationId(),
                    locations.get(position).getTitle(), locations.get(position).getContent()));
        }
        //标题
        holder.titleText.setText(locations.get(position).getTitle());
        //内容
        if(TextUtils.isEmpty(locations.get(position).getContent())){
            // Empty or null content hides the line with GONE, so the row shrinks to the title
            // alone.
            holder.contentText.setVisibility(View.GONE);
        }
        else{
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(locations.get(position).getContent());
        }
        //间隔线可见性
        final int count = this.getItemCount();
        // The divider is hidden on the last row and whenever there is at most one row: with 3
        // locations, rows 0 and 1 show it and row 2 hides it. INVISIBLE keeps the row height
        // unchanged.
        if(count <= 1 || position == count - 1){
            holder.dividerView.setVisibility(View.INVISIBLE);
        }
        else{
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public LocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_tools_help_release_address, parent, false);
        return new LocationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.locations.size();
    }

    @Override
    public void onBindViewHolder(@NonNull LocationViewHolder holder, int position) {
        bindLocation(holder, position);
    }
}
