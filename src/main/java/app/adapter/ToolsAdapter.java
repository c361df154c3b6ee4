/*
 * Shows tool entries, each an Integer code that bindItem turns into a fixed background, title,
 * subtitle and icon. Taps on a row go through a ToolClickListener, which copies the row's position
 * and code at bind time. When tapped, it calls the adapter's current OnToolClickListener with
 * those values. The adapter keeps the caller's list by reference and has no methods that notify
 * RecyclerView of changes, so the caller must send those notifications after editing the list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具列表适配器，负责展示系统内的各项功能入口（如课表、资料库等）
 * 通过回调接口将点击事件交给外部处理
 */
public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ToolViewHolder>{
    /**
     * Each entry is a tool code; codes 1 through 10 each have a case in bindItem.
     */
    public final List<Integer> items;

    public OnToolClickListener itemClickListener;

    public ToolsAdapter(List<Integer> items){
        // A null list becomes an empty ArrayList, so getItemCount returns 0 instead of throwing.
        if (items != null)this.items = items;
        else this.items = new ArrayList<>();
    }

    /**
     * Looks up the container, title, subtitle and icon once per inflated row.
     */
    public static class ToolViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout container;
        public final AppCompatTextView title;
        public final AppCompatTextView content;
        public final AppCompatImageView icon;
        public ToolViewHolder(@NonNull View view) {
            super(view);
            container = view.findViewById(R.id.layout_item_tools_circle);
            title = view.findViewById(R.id.title_item_tools_circle);
            content = view.findViewById(R.id.content_item_tools_circle);
            icon = view.findViewById(R.id.icon_item_tools_circle);

        }

        public static LinearLayout getContainer(@NonNull ToolViewHolder holder) {
            return holder.container;
        }

        public static AppCompatTextView getTitle(@NonNull ToolViewHolder holder) {
            return holder.title;
        }

        public static AppCompatTextView getContent(@NonNull ToolViewHolder holder) {
            return holder.content;
        }

        public static AppCompatImageView getIcon(@NonNull ToolViewHolder holder) {
            return holder.icon;
        }
    }

    @NonNull
    @Override
    public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent's context supplies the inflater, so the row picks up the hosting screen's
        // theme.
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_circle_tools, parent, false);
        return new ToolViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ToolViewHolder holder, int position) {
        // All binding goes through bindItem, so rows can also be bound directly with a holder and
        // position.
        bindItem(holder,position);
    }

    /**
     * 绑定列表项数据至视图持有者
     */
    public void bindItem(@NonNull ToolViewHolder holder, int position) {
        // A handler is attached only when a listener is set at bind time. Rows bound while it was
        // null get no click handling until they are rebound.
        if (itemClickListener != null){
            // The code is read here and copied into the handler. For example, code 3 at row 0
            // makes a tap report position 0 and toolType 3.
            holder.itemView.setOnClickListener( new ToolClickListener(position,items.get(position)));
        }

        // Switching on an Integer unboxes it, so a null entry throws NullPointerException. A code
        // outside 1 to 10 matches no case and sets none of the four views. A recycled holder then
        // keeps the look it was last bound with.
        switch (items.get(position)){
            // Every case sets all four views, so rebinding a recycled holder to another code
            // replaces the whole previous look.
            case 1 ->{
                ToolViewHolder.getContainer(holder).setBackgroundResource(R.drawable.bg_circle_tools1);
                ToolViewHolder.getTitle(holder).setText("课程表");
                ToolViewHolder.getContent(holder).setText("课表查看，清晰高效");
                ToolViewHolder.getIcon(holder).setImageResource(R.drawable.png_circle_info_tool_course);
            }
            case 2 ->{
                ToolViewHolder.getContainer(holder).setBackgroundResource(R.drawable.bg_circle_tools2);
                ToolViewHolder.getTitle(holder).setText("学习资料库");
                ToolViewHolder.getContent(holder).setText("资料齐全，随查随用");
                ToolViewHolder.getIcon(holder).setImageResource(R.drawable.png_circle_info_tool_library);
            }
            case 3 ->{
                ToolViewHolder.getContainer(holder).setBackgroundResource(R.drawable.bg_circle_tools3);
                ToolViewHolder.getTitle(holder).setText("校园地图");
                ToolViewHolder.getContent(holder).setText("找教室，看路线");
                ToolViewHolder.getIcon(holder).setImageResource(R.drawable.png_circle_info_tool_map);
            }
            case 4 ->{
                ToolViewHolder.getContainer(holder).setBackgroundResource(R.drawable.bg_circle_tools4);
                ToolViewHolder.getTitle(holder).setText("小账本");
                ToolViewHolder.getContent(holder).setText("记录花销，轻松理财");
                ToolViewHolder.getIcon(holder).setImageResource(R.drawable.png_circle_info_tool_cashbook);
            }
            case 5 ->{
                ToolViewHolder.getContainer(holder).setBackgroundResource(R.drawable.bg_circle_tools5);
                ToolViewHolder.getTitle(holder).setText("日程");
                ToolViewHolder.getContent(holder).setText("安排清晰，不忘重要事");
                ToolViewHolder.getIcon(holder).setImageResource(R.drawable.png_circle_info_tool_schedule);
            }
            case 6 ->{
                ToolViewHolder.getContainer(holder).setBackgroundResource(R.drawable.bg_circle_tools6);
                ToolViewHolder.getTitle(holder).setText("职业规划");
                ToolViewHolder.getContent(holder).setText("规划方向，迈好每步");
                ToolViewHolder.getIcon(holder).setImageResource(R.drawable.png_circle_info_tool_plan);
            }
            case 7 ->{
                ToolViewHolder.getContainer(holder).setBackgroundResource(R.drawable.bg_circle_tools7);
                ToolViewHolder.getTitle(holder).setText("毕设参考");
                ToolViewHolder.getContent(holder).setText("参考范例，启发灵感");
                ToolViewHolder.getIcon(holder).setImageResource(R.drawable.png_circle_info_tool_design);
            }
            case 8 ->{
                ToolViewHolder.getContainer(holder).setBackgroundResource(R.drawable.bg_circle_tools8);
                ToolViewHolder.getTitle(holder).setText("小纸条");
                ToolViewHolder.getContent(holder).setText("匿名说话，自由表达");
                ToolViewHolder.getIcon(holder).setImageResource(R.drawable.png_circle_info_tool_talk);
            }
            case 9 ->{
                ToolViewHolder.getContainer(holder).setBackgroundResource(R.drawable.bg_circle_tools8);
                ToolViewHolder.getTitle(holder).setText("求助");
                ToolViewHolder.getContent(holder).setText("匿名说话，自由表达");
                ToolViewHolder.getIcon(holder).setImageResource(R.drawable.png_circle_info_tool_talk);
            }
            case 10 ->{
                ToolViewHolder.getContainer(holder).setBackgroundResource(R.drawable.bg_circle_tools8);
                ToolViewHolder.getTitle(holder).setText("社会实践");
                ToolViewHolder.getContent(holder).setText("匿名说话，自由表达");
                ToolViewHolder.getIcon(holder).setImageResource(R.drawable.png_circle_info_tool_talk);
            }
        }
    }

    /**
     * A non-static inner class, so onClick can reach ToolsAdapter.this and read its listener field
     * when tapped.
     */
    public class ToolClickListener implements View.OnClickListener{
        public final int position;
        public final int toolType;
        public ToolClickListener(int position,int toolType){
            this.position = position;
            this.toolType = toolType;
        }

        @Override
        public void onClick(View v) {
            // The listener is fetched at tap time, so a listener replaced after binding receives
            // the call.
            ToolsAdapter.getListener(ToolsAdapter.this).onToolClick(v,position,toolType);
        }
    }

    public void setOnItemClickListener(OnToolClickListener listener) {
        // Replacing the listener reaches rows that already have a handler; rows that were bound
        // without one need a rebind.
        itemClickListener = listener;
    }

    public interface OnToolClickListener {
        /**
         * toolType is the code from items, and position is the row index as of the last bind.
         */
        void onToolClick(View v, int position ,int toolType);
    }
    /**
     * Static accessor that ToolClickListener uses to read the listener field of its enclosing
     * adapter.
     */
    public static OnToolClickListener getListener(ToolsAdapter adapter) {
        return adapter.itemClickListener;
    }
}
