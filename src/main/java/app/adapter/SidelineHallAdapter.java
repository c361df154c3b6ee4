/*
 * Shows sideline entries in a RecyclerView, each as a card with a tagged title, author name and
 * avatar, publish time and an amount. The constructor prepares one CenteredImageSpan per type and
 * a circle-crop Glide option once. bindItem then picks the mask background and tag span from the
 * entry's type and formats the time. It also splits the amount into an integer part and an
 * optional fractional part, and loads the avatar or falls back to a default. A
 * SidelineClickListener carrying the position and id is attached only when a listener is
 * registered. refreshInserted expects new entries to be appended to the list first.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.SidelineBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.TimeFormatUtils;
import com.eldenor.semiknow.view.CenteredImageSpan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import androidx.core.content.ContextCompat;

/**
 * 圈子侧线大厅适配器
 */

@SuppressLint("ResourceType")
@SuppressWarnings("deprecation")
public class SidelineHallAdapter extends RecyclerView.Adapter<SidelineHallAdapter.SidelineViewHolder> {
    private SidelineItemClickListener clickListener;
    private final List<SidelineBean> items;
    private final Calendar calendarNow, calendarTime;
    private final CenteredImageSpan tagSpan1, tagSpan2, tagSpan3, tagSpan4, tagSpan5;
    private final BaseRequestOptions glideOptions;
    /**
     * Glide manager tied to the constructor's context, reused for every avatar load.
     */
    private final RequestManager glideManager;
    /**
     * The context is used only here, to load the tag drawables and create the Glide manager; it is
     * not stored.
     */
    @SuppressLint("ResourceType")
    public SidelineHallAdapter(Context context, List<SidelineBean> list) {
        if (null == list) {
            // A null list becomes an empty one, so getItemCount returns 0.
            items = new ArrayList<>();
        }
        else {
            this.items = list;
        }
        //初始化
        this.calendarNow = Calendar.getInstance();
        // Scratch calendars handed to TimeFormatUtils on each bind and shared by all rows.
        this.calendarTime = Calendar.getInstance();
        // 获取标签Drawable
        Drawable tag1Drawable = ContextCompat.getDrawable(context, R.drawable.png_circle_sideline_hall_tag1);
        Drawable tag2Drawable = ContextCompat.getDrawable(context, R.drawable.png_circle_sideline_hall_tag2);
        Drawable tag3Drawable = ContextCompat.getDrawable(context, R.drawable.png_circle_sideline_hall_tag3);
        // Types 4 and 5 load the same tag3 resource as type 3, each as its own Drawable, so their
        // titles carry the same tag image.
        Drawable tag4Drawable = ContextCompat.getDrawable(context, R.drawable.png_circle_sideline_hall_tag3);
        Drawable tag5Drawable = ContextCompat.getDrawable(context, R.drawable.png_circle_sideline_hall_tag3);
        //设置Span
        this.tagSpan1 = new CenteredImageSpan(tag1Drawable);
        this.tagSpan2 = new CenteredImageSpan(tag2Drawable);
        this.tagSpan3 = new CenteredImageSpan(tag3Drawable);
        this.tagSpan4 = new CenteredImageSpan(tag4Drawable);
        this.tagSpan5 = new CenteredImageSpan(tag5Drawable);
        //加载图片配置
        this.glideOptions = GlideOptionsUtils.CircleImageOptions();
        //创建Glide管理器
        this.glideManager = Glide.with(context);
    }

    //刷新新增的Item
    @SuppressLint("NotifyDataSetChanged")
    public void refreshInserted(int size) {
        //刷新指定数目的item
        notifyItemRangeInserted(getItemCount() - size, size);
        //通知该区间的item内容变化
        notifyItemRangeChanged(getItemCount() - size, size);
    }

    /**
     * Rebinds every row, for changes other than appending entries.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        notifyDataSetChanged();
    }

    ///初始化View
    public void bindItem(SidelineViewHolder holder, int position) {
        //添加事件
        if (null != clickListener) {holder.itemView.setOnClickListener(new SidelineClickListener(position, items.get(position).getId())); }
        //设置标题
        String title = items.get(position).getTitle(); SpannableString titleSpannable = new SpannableString("  " + title);
        //判断侧线类型
        switch (items.get(position).getType()) {
            // The title text starts with two spaces. The span covers only the first space,
            // replacing it with the tag image, while the second space leaves a gap before the
            // title. Types 3 to 5 share the item3 background.
            case 1:
                //设置背景
                SidelineViewHolder.getMask(holder).setBackgroundResource(R.drawable.bg_circle_sideline_hall_item1);
                //设置标签
                titleSpannable.setSpan(tagSpan1, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 2:
                //设置背景
                SidelineViewHolder.getMask(holder).setBackgroundResource(R.drawable.bg_circle_sideline_hall_item2);
                //设置标签
                titleSpannable.setSpan(tagSpan2, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 3:
                //设置背景
                SidelineViewHolder.getMask(holder).setBackgroundResource(R.drawable.bg_circle_sideline_hall_item3);
                //设置标签
                titleSpannable.setSpan(tagSpan3, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 4:
                //设置背景
                SidelineViewHolder.getMask(holder).setBackgroundResource(R.drawable.bg_circle_sideline_hall_item3);
                //设置标签
                titleSpannable.setSpan(tagSpan4, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 5:
                //设置背景
                SidelineViewHolder.getMask(holder).setBackgroundResource(R.drawable.bg_circle_sideline_hall_item3);
                //设置标签
                titleSpannable.setSpan(tagSpan5, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }
        // Set after the switch, so a type outside 1 to 5 still shows its title, with a blank first
        // space instead of a tag; its mask background stays as the recycled view had it.
        SidelineViewHolder.getTitle(holder).setText(titleSpannable);
        //设置作者昵称
        SidelineViewHolder.getName(holder).setText(items.get(position).getName());
        // A null or empty time clears the time text.
        if (!TextUtils.isEmpty(items.get(position).getTime())) {
            //设置时间
            String timeText = TimeFormatUtils.getInstance().getTimeStateNew(calendarNow, calendarTime, items.get(position).getTime());
            SidelineViewHolder.getTime(holder).setText(String.format("%s发布", timeText));
        }
        else {
            // Cleared explicitly so a recycled row does not keep the previous entry's time.
            SidelineViewHolder.getTime(holder).setText("");
        }
        //设置侧线金额
        String money = String.valueOf(items.get(position).getMoney());
        // The dot is escaped because split takes a regex. The string form 12.5 splits into 12 and
        // 5, while a form with no dot, such as 12, yields one part, and the fraction keeps its 0
        // default.
        String[] moneyParts = money.split("\\.");
        String integerPart = moneyParts[0];
        String fractionPart = "0";
        //判断是否带小数
        if (moneyParts.length > 1) {
            fractionPart = moneyParts[1];
        }
        //小数部分不为0则显示小数部分
        SidelineViewHolder.getMoney2(holder).setText(integerPart);
        // The fraction is hidden when it is only zeros: 12.0 shows just 12, while 12.5 shows 12
        // plus a separate .5 view.
        if (!fractionPart.equals("0") && !fractionPart.matches("0+")) {
            SidelineViewHolder.getMoney3(holder).setVisibility(View.VISIBLE);
            SidelineViewHolder.getMoney3(holder).setText(String.format(".%s", fractionPart));
        }
        else {
            SidelineViewHolder.getMoney3(holder).setVisibility(View.GONE);
        }
        // With a URL, the avatar is loaded through Glide with circle options, using the default
        // head as placeholder and error image.
        if (!TextUtils.isEmpty(items.get(position).getHead())) {
            //使用Glide加载圆形图片
            glideManager.load(items.get(position).getHead())
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(glideOptions)
                    .into(SidelineViewHolder.getHead(holder));
        }
        else {
            // Clearing cancels any Glide load still pending for the recycled view so it cannot
            // overwrite the default. The drawable is then removed and the default is shown as the
            // background.
            glideManager.clear(SidelineViewHolder.getHead(holder));
            SidelineViewHolder.getHead(holder).setImageDrawable(null);
            SidelineViewHolder.getHead(holder).setBackgroundResource(R.drawable.png_generic_head_defalts);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SidelineViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Inflated with attachToRoot false so the RecyclerView attaches the card itself while the
     * parent's layout params apply.
     */
    @NonNull
    @Override
    public SidelineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //加载布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_tools_sideline_hall, parent, false);
        //创建ViewHolder
        return new SidelineViewHolder(view);
    }

    ///自定义ViewHolder
    public static class SidelineViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView title; //侧线标题
        private final AppCompatTextView name;     //侧线作者昵称
        private final AppCompatTextView time;        //侧线发布时间
        private final AppCompatTextView money2;        //侧线金额
        private final AppCompatTextView money3;        //侧线金额(小数部分)
        private final AppCompatImageView head;           //侧线作者头像
        /**
         * Background layer whose drawable is chosen by the entry type.
         */
        private final View mask;      //遮罩

        public SidelineViewHolder(@NonNull View itemView) {
            super(itemView);
            //控件初始化
            this.title = itemView.findViewById(R.id.title_item_hall_sideline_circle);
            this.name = itemView.findViewById(R.id.name_item_hall_sideline_circle);
            this.time = itemView.findViewById(R.id.time_item_hall_sideline_circle);
            this.money2 = itemView.findViewById(R.id.money2_item_hall_sideline_circle);
            this.money3 = itemView.findViewById(R.id.money3_item_hall_sideline_circle);
            this.head = itemView.findViewById(R.id.head_item_hall_sideline_circle);
            this.mask = itemView.findViewById(R.id.mask_item_hall_sideline_circle);
        }

        public static View getMask(SidelineViewHolder holder) {return holder.mask; }

        public static AppCompatTextView getTitle(SidelineViewHolder holder) {return holder.title; }

        public static AppCompatTextView getName(SidelineViewHolder holder) {return holder.name; }

        public static AppCompatTextView getTime(SidelineViewHolder holder) {return holder.time; }

        public static AppCompatTextView getMoney2(SidelineViewHolder holder) {return holder.money2; }

        public static AppCompatTextView getMoney3(SidelineViewHolder holder) {return holder.money3; }

        public static AppCompatImageView getHead(SidelineViewHolder holder) {return holder.head; }
    }

    ///设置ItemClickListener
    public void setOnItemClickListener(SidelineItemClickListener listener) {
        // Affects only rows bound after this call; refresh reaches rows already shown.
        this.clickListener = listener;
    }

    ///ItemClickListener
    public interface SidelineItemClickListener {
        //当Item点击时触发
        void onItemClick(View view, int position, int id);
    }

    ///自定义ViewClickListener
    public class SidelineClickListener implements View.OnClickListener {
        /**
         * Captured at bind time, so these values go stale if entries move without a rebind.
         */
        private final int position;
        private final int id;

        //构造器
        public SidelineClickListener(int position, int id) {
            this.position = position;
            this.id = id;
        }

        /**
         * clickListener is read at click time, so the listener registered at that moment receives
         * the click.
         */
        @Override
        public void onClick(View v) {
            //调用自定义点击接口函数
            clickListener.onItemClick(v, position, id);
        }
    }
}
