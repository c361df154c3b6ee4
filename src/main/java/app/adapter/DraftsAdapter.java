/*
 * Lists saved drafts in a RecyclerView, with an edit mode for selecting drafts. bindItem fills
 * each row from its DraftsBean: a type label with a formatted edit time, a title for type 2 only,
 * and a summary rendered as rich text with @-user mentions. It also adds an optional Glide-loaded
 * image, and shows either the more button or a selection check depending on the bean's edit flag.
 * Clicks on the row and on its more button go through DraftsClickListener to the registered
 * listener, with the id and flags captured at bind time. refreshInserted expects the new drafts to
 * be appended to the end of the list first: with 15 items after adding 5, refreshInserted(5)
 * notifies positions 10 to 14.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.DraftsBean;
import com.eldenor.semiknow.utils.RichUtils;
import com.eldenor.semiknow.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 草稿箱适配器
 */

@SuppressLint({"ResourceType", "DefaultLocale"})
@SuppressWarnings("deprecation")
public class DraftsAdapter extends RecyclerView.Adapter<DraftsAdapter.DraftsViewHolder> {
    private final Context context;
    private DraftsItemClickListener clickListener;
    private final List<DraftsBean> items;
    // Scratch calendars passed to TimeFormatUtils on every bind; they are created once and shared
    // by all rows instead of being allocated per bind.
    private final Calendar calendarNow, calendarTime;
    private final RequestManager glideManager;
    public DraftsAdapter(Context cxt, List<DraftsBean> list) {
        if (null == list) {
            items = new ArrayList<>();
        }
        else {
            this.items = list;
        }
        //上下文
        this.context = cxt;
        //初始化
        this.calendarNow = Calendar.getInstance();
        this.calendarTime = Calendar.getInstance();
        //创建Glide管理器
        this.glideManager = Glide.with(cxt);
    }

    //刷新新增的Item
    @SuppressLint("NotifyDataSetChanged")
    public void refreshInserted(int size) {
        //刷新指定数目的item
        notifyItemRangeInserted(getItemCount() - size, size);
        //通知该区间的item内容变化
        notifyItemRangeChanged(getItemCount() - size, size);
    }

    // Rebinds every row; suited to changes that touch all rows, such as toggling edit mode, which
    // refreshInserted and refreshItem cannot express.
    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        notifyDataSetChanged();
    }

    ///初始化View
    public void bindItem(DraftsViewHolder holder, int position) {
        //添加事件
        DraftsBean bean = items.get(position);
        // Handlers are rebuilt on each bind and capture the bean's id and its selection and edit
        // flags as they are now. After a flag changes, refreshItem must run before the next click
        // reports the new value.
        if (null != clickListener) {
            holder.itemView.setOnClickListener(new DraftsClickListener(position, bean.getId(), bean.isSelect(), bean.isEdit()));
            // The more button gets a handler with the same data, so the listener can tell it from
            // a row click only by the view argument.
            DraftsViewHolder.getMore(holder).setOnClickListener(new DraftsClickListener(position, bean.getId(), bean.isSelect(), bean.isEdit()));
        }
        //获取@用户信息映射关系
        Map atUserMap = bean.getAtUserMap();
        String title = bean.getTitle();
        // Shown later truncated to 40 characters plus an ellipsis, before rich-text parsing. For
        // example, a 55-character summary shows its first 40 characters and three dots, while an
        // empty or null one shows a placeholder.
        String summary = bean.getSummary();
        // Only types 0 and 2 are handled; for any other type, the title visibility and time text
        // stay as the recycled view last had them.
        switch (bean.getType()) {
            case 0:
                //设置标题
                DraftsViewHolder.getTitle(holder).setVisibility(View.GONE);
                //设置时间
                String postTime = TimeFormatUtils.getInstance().getTimeStateNew2(calendarNow, calendarTime, bean.getTime());
                // Type 0 drafts have no title, so the title view is GONE and the time line carries
                // the type label.
                DraftsViewHolder.getTime(holder).setText(String.format("编辑于 %s  动态", postTime));
                break;
            case 2:
                //设置标题
                DraftsViewHolder.getTitle(holder).setVisibility(View.VISIBLE);
                // An empty or null title shows a placeholder rather than a blank line.
                DraftsViewHolder.getTitle(holder).setText(TextUtils.isEmpty(title) ? "无标题" : title);
                //设置时间
                String columnTime = TimeFormatUtils.getInstance().getTimeStateNew2(calendarNow, calendarTime, bean.getTime());
                DraftsViewHolder.getTime(holder).setText(String.format("编辑于 %s  专栏", columnTime));
                break;
        }
        //设置摘要
        DraftsViewHolder.getContent(holder).setText(TextUtils.isEmpty(summary) ? "无正文" : RichUtils.parseRichText(context, summary.length() > 40 ? summary.substring(0, 40) + "..." : summary, atUserMap, null));
        //设置编辑状态
        if (bean.isEdit()) {
            //不显示更多选项按钮
            DraftsViewHolder.getMore(holder).setVisibility(View.INVISIBLE);
            DraftsViewHolder.getCheck(holder).setVisibility(View.VISIBLE);
            //设置选中状态
            if (bean.isSelect()) {
                DraftsViewHolder.getCheck(holder).setBackgroundResource(R.drawable.png_generic_item_remind_pressed);
            }
            else {
                DraftsViewHolder.getCheck(holder).setBackgroundResource(R.drawable.png_generic_item_remind_normal);
            }
        }
        else {
            //显示更多选项按钮
            DraftsViewHolder.getMore(holder).setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the check's space in the layout, as the more button
            // does when edit mode is on.
            DraftsViewHolder.getCheck(holder).setVisibility(View.INVISIBLE);
        }
        //设置图片
        if (!TextUtils.isEmpty(bean.getImageUrl())) {
            //使用Glide加载图片
            DraftsViewHolder.getImage(holder).setVisibility(View.VISIBLE);
            // Glide shows the loading drawable until the image arrives and the failure drawable on
            // error. Loading into the view replaces any request left over from the recycled row.
            glideManager.load(bean.getImageUrl())
                    .placeholder(R.drawable.png_pic_loading)
                    .error(R.drawable.png_pic_failed)
                    .into(DraftsViewHolder.getImage(holder));
        }
        else {
            DraftsViewHolder.getImage(holder).setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    ///刷新当前Item
    public void refreshItem(int position) {notifyItemChanged(position);}

    @Override
    public void onBindViewHolder(@NonNull DraftsViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public DraftsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //加载布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drafts, parent, false);
        //创建ViewHolder
        return new DraftsViewHolder(view);
    }

    ///自定义ViewHolder
    public static class DraftsViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView title, content, time;
        private final AppCompatImageView image;
        private final View more, check;

        public DraftsViewHolder(@NonNull View itemView) {
            super(itemView);
            //控件初始化
            this.title = itemView.findViewById(R.id.title_item_drafts);
            this.content = itemView.findViewById(R.id.content_item_drafts);
            this.time = itemView.findViewById(R.id.time_item_drafts);
            this.image = itemView.findViewById(R.id.image_item_drafts);
            this.more = itemView.findViewById(R.id.more_item_drafts);
            this.check = itemView.findViewById(R.id.check_item_drafts);
        }

        public static View getMore(DraftsViewHolder holder) {return holder.more; }

        public static AppCompatTextView getTitle(DraftsViewHolder holder) {return holder.title; }

        public static AppCompatTextView getTime(DraftsViewHolder holder) {return holder.time; }

        public static AppCompatTextView getContent(DraftsViewHolder holder) {return holder.content; }

        public static View getCheck(DraftsViewHolder holder) {return holder.check; }

        public static AppCompatImageView getImage(DraftsViewHolder holder) {return holder.image; }
    }

    ///设置ItemClickListener
    public void setOnItemClickListener(DraftsItemClickListener listener) {
        // Only rows bound after this call get handlers; call refresh to reach rows already shown.
        this.clickListener = listener;
    }

    ///ItemClickListener
    public interface DraftsItemClickListener {
        //当Item点击时触发
        void onItemClick(View view, int position, String id, boolean isSelected, boolean isEdit);
    }

    ///自定义ViewClickListener
    public class DraftsClickListener implements View.OnClickListener {
        private final int position;
        private final String id;
        private final boolean selected;
        private final boolean edit;

        //构造器
        public DraftsClickListener(int position, String id, boolean selected, boolean edit) {
            this.position = position;
            this.id = id;
            this.selected = selected;
            this.edit = edit;
        }

        @Override
        public void onClick(View v) {
            //调用自定义点击接口函数
            clickListener.onItemClick(v, position, id, selected, edit);
        }
    }
}
