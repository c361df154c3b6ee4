/*
 * Shows one level of a region picker as a single list: an optional first row holding a nested,
 * wrapping list of common cities, then a title row, then one row per city. updateCities sets the
 * level's title, the selected code and the city list. setCommonCities fills both commonCities,
 * which decides whether the first row exists, and the nested AddressCommonCityAdapter that draws
 * it. getItemCount, getItemViewType and onBindViewHolder all shift positions by one or two
 * depending on whether commonCities is empty, so they must agree on that offset. Taps on city rows
 * go to OnCityClickListener, and taps inside the nested list are forwarded to
 * OnCityCommonClickListener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.AddressCityBean;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

/**
 * @描述: 省/直辖市, 地级市, 区/县
 */

public class AddressCityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**********************************************************************************************
     * 参数
     *********************************************************************************************/
    //接口
    public OnCityClickListener cityClickListener;
    /**
     * Both listeners are public and may be null; each place that calls one checks for null first,
     * so an unset listener simply drops the tap.
     */
    public OnCityCommonClickListener commonClickListener;
    //list
    public final List<AddressCityBean> cities;
    /**
     * Only the emptiness of this list is read here, for the row count, the view types and the
     * position offset; the chips themselves are drawn by cityAdapter, which setCommonCities fills
     * from the same input.
     */
    public final List<AddressCityBean> commonCities;
    //标题
    public String title;
    //选择
    public int selectedCode;
    //数据(常用地址)
    public final AddressCommonCityAdapter cityAdapter;

    /**********************************************************************************************
     * 常用地址的 ViewHolder
     *********************************************************************************************/
    public static class CommonCityViewHolder extends RecyclerView.ViewHolder {

        //视图
        public RecyclerView recyclerView;

        /**
         * Sets up the nested list once per holder: a flex layout that places chips left to right
         * and wraps them onto new lines, plus a decoration that gives every chip a right and
         * bottom gap.
         */
        public CommonCityViewHolder(@NonNull View view){
            super(view);

            this.recyclerView = view.findViewById(R.id.recyclerview_item_common_city_address);

            //布局方式
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(view.getContext());
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setFlexWrap(FlexWrap.WRAP);
            layoutManager.setJustifyContent(JustifyContent.FLEX_START);
            this.recyclerView.setLayoutManager(layoutManager);

            //设置间隔
            final int rightOffset = (int)(view.getResources().getDisplayMetrics().density*8 + 0.5F);
            final int bottomOffset = (int)(view.getResources().getDisplayMetrics().density*6 + 0.5F);
            // The decoration is added in the constructor rather than in onBindViewHolder, so
            // rebinding the same holder does not stack further offsets.
            this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                           @NonNull RecyclerView.State state) {
                    outRect.right = rightOffset;
                    outRect.bottom = bottomOffset;
                }
            });
        }
    }

    /**********************************************************************************************
     * 标题的 ViewHolder
     *********************************************************************************************/
    public static class TitleViewHolder extends RecyclerView.ViewHolder{
        //标题
        public AppCompatTextView titleText;

        //构造函数
        public TitleViewHolder(View view){
            super(view);
            this.titleText = view.findViewById(R.id.title_item_title_city_address);
        }
    }

    /**********************************************************************************************
     * 内容的 ViewHolder
     *********************************************************************************************/
    public static class CityViewHolder extends RecyclerView.ViewHolder{
        //内容
        public AppCompatTextView letterText;
        public AppCompatTextView nameText;
        //图标
        public View iconView;

        //构造函数
        public CityViewHolder(View view){
            super(view);
            this.letterText = view.findViewById(R.id.letter_item_content_city_address);
            this.nameText = view.findViewById(R.id.content_item_content_city_address);
            this.iconView = view.findViewById(R.id.icon_item_content_city_address);
        }

        //绑定内容
        public void bind(AddressCityBean addressCityBean, boolean isSelected){
            //名称
            if(TextUtils.isEmpty(addressCityBean.getFirstLetter())){
                // An empty or null first letter uses INVISIBLE rather than GONE, so the letter
                // view still takes its space and names stay aligned with rows that show a letter.
                letterText.setVisibility(View.INVISIBLE);
            }
            else{
                letterText.setVisibility(View.VISIBLE);
                letterText.setText(addressCityBean.getFirstLetter());
            }
            // Selection is shown in two ways below: the icon is GONE when the row is not selected,
            // and the name switches between two color resources. Both are set on every bind
            // because holders are reused for other rows.
            nameText.setText(addressCityBean.getName());
            //图标
            iconView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            //颜色
            nameText.setTextColor(isSelected ? ContextCompat.getColor(itemView.getContext(),
                    R.color.accout_bound): ContextCompat.getColor(itemView.getContext(),
                    R.color.fontColor_black1));
        }
    }

    /**********************************************************************************************
     * Click的接口
     *********************************************************************************************/
    public interface OnCityCommonClickListener{
        void onCityCommonClick(AddressCityBean addressCityBean);
    }

    /**
     * 设置点击事件
     */
    public void setOnCityCommonClickListener(OnCityCommonClickListener onCityCommonClickListener){
        this.commonClickListener = onCityCommonClickListener;
    }


    /**
     * Fired with the bean of a tapped city row; the common-city variant above is fired by taps
     * inside the nested list.
     */
    public interface OnCityClickListener{
        void onCityClick(AddressCityBean addressCityBean);
    }

    /**
     * 设置点击事件
     * */
    public void setOnCityClickListener(OnCityClickListener onCityClickListener){
        this.cityClickListener = onCityClickListener;
    }

    /**********************************************************************************************
     * 方法
     *********************************************************************************************/
    //构造函数
    public AddressCityAdapter(Context context){
        // The nested adapter is created once and shared by every CommonCityViewHolder. Its
        // callback reads commonClickListener at tap time, so a listener set after construction
        // still receives the taps.
        this.cities = new ArrayList<>();
        this.commonCities = new ArrayList<>();
        this.cityAdapter = new AddressCommonCityAdapter(context, new ArrayList<AddressCityBean>());
        this.cityAdapter.setOnCityClickListener(addressCityBean -> {
            if(this.commonClickListener != null){
                this.commonClickListener.onCityCommonClick(addressCityBean);
            }
        });
    }

    /**
     * 设置常用地址
     */
    public void setCommonCities(List<AddressCityBean> addressCityBeans){
        // The input is copied into the adapter's own list, so later changes to the caller's list
        // do not alter the row count; null leaves the list empty.
        this.commonCities.clear();
        if(addressCityBeans != null){
            this.commonCities.addAll(addressCityBeans);
        }
        // A full refresh is sent here. If commonCities changes between empty and non-empty, the row
        // count and every content position shift, so a full refresh is needed.
        if(this.cityAdapter != null){
            this.cityAdapter.setData(addressCityBeans);
        }
        notifyDataSetChanged();
    }

    /**
     * 更改内容
     */
    public void updateCities(List<AddressCityBean> addressCityBeans, int selectedCode, int cityType){
        //选择
        this.selectedCode = selectedCode;
        //标题
        switch(cityType){
            // cityType picks the title: 0, 1 and 2 each select a fixed title, and any other value,
            // including negatives, falls to the default title.
            case 0:
                this.title = "选择省份/地区";
                break;
            case 1:
                this.title = "选择城市";
                break;
            case 2:
                this.title = "选择区/县";
                break;
            default:
                this.title = "选择街道/镇";
                break;
        }
        //内容
        this.cities.clear();
        if(addressCityBeans != null){
            this.cities.addAll(addressCityBeans);
        }
        //刷新
        notifyDataSetChanged();
    }

    /**
     * 数量
     */
    @Override
    public int getItemCount() {
        // The extra rows are the title, which is always present, and the common-cities row,
        // present only when commonCities is non-empty: 3 cities give 4 rows without common cities
        // and 5 with them.
        if(commonCities.isEmpty()){
            return cities.size() + 1;
        }
        else{
            return cities.size() + 2;
        }
    }

    /**
     * 类型(0: 常用地址, 1: 标题, 2: 内容)
     */
    @Override
    public int getItemViewType(int position) {
        // A negative position is reported as a content row instead of being checked against the
        // header positions.
        if (position<0){
            return 2;
        }
        if (commonCities.isEmpty()){
            return position==0 ? 1: 2;
        } else {
            // With common cities present, position 0 is the common row, 1 is the title, and 2 and
            // up are cities.
            return position==0 ? 0:
                    position==1 ? 1:2;
        }
    }

    /**
     * ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types map to layouts as 0 for the common row, 1 for the title and any other value
        // for a city row, matching getItemViewType.
        switch(viewType){
            case 0:
                View common = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_city_common, parent, false);
                return new CommonCityViewHolder(common);
            case 1:
                View title = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_city_title, parent, false);
                return new TitleViewHolder(title);
            default:
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_city_content, parent, false);
                return new CityViewHolder(item);
        }
    }

    /**
     * 绑定内容
     * */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The common row only attaches the shared cityAdapter; its chips are refreshed through
        // setCommonCities, not here.
        if(holder instanceof AddressCityAdapter.CommonCityViewHolder){
            ((AddressCityAdapter.CommonCityViewHolder) holder).recyclerView.setAdapter(cityAdapter);
        }
        else if(holder instanceof AddressCityAdapter.TitleViewHolder){
            ((AddressCityAdapter.TitleViewHolder) holder).titleText.setText(title);
        }
        else if(holder instanceof AddressCityAdapter.CityViewHolder){
            // Removes the leading rows to get the index into cities: with common cities, position
            // 3 maps to cities.get(1); without them, position 3 maps to cities.get(2).
            final int cityPosition = commonCities.isEmpty() ? position - 1 : position - 2 ;
            ((AddressCityAdapter.CityViewHolder) holder).bind(cities.get(cityPosition),
                    selectedCode == cities.get(cityPosition).getCode());
            // The listener is replaced on every bind and looks up cities when tapped, so it hands
            // over whatever bean is at cityPosition at that moment.
            holder.itemView.setOnClickListener(view -> {
                if(this.cityClickListener != null){
                    this.cityClickListener.onCityClick(this.cities.get(cityPosition));
                }
            });
        }
    }

}
