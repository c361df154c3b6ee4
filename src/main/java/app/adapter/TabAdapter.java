/*
 * Draws a list of TabSelectBean entries as selectable tabs, choosing a pressed or normal
 * background and showing or hiding a mark view from each bean's isSelect flag. The adapter never
 * changes selection itself. A tap reports the position, id, content and the selection state seen
 * at bind time to OnTabSelectListener. The caller then has to update the beans and call refreshTab
 * or refresh so the rows redraw.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.TabSelectBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签适配器
 */
public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

    private final List tabs;

    private OnTabSelectListener listener;


    /**
     * A null list becomes an empty one; a non-null list is stored without copying, so the caller's
     * edits to it are what refresh displays.
     */
    public TabAdapter(List tabs) {
        this.tabs = tabs != null ? tabs : new ArrayList();
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_tools_course_weeks, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TabAdapter.TabViewHolder holder, int position) {
        bindTab(holder, position);
    }

    /**
     * A click listener is attached only if one was registered before this bind.
     */
    public void bindTab(TabViewHolder holder, int position) {
        TabSelectBean bean = (TabSelectBean) tabs.get(position);
        if (listener != null) {
            holder.itemView.setOnClickListener(new TabClickListener(position, bean.getId(), bean.getContent(), bean.isSelect()));
        }
        if (bean.isSelect()) {
            holder.getContainer().setBackgroundResource(R.drawable.shape_circle_course_weeks_pressed);
            holder.getMarkView().setVisibility(View.VISIBLE);
        } else {
            holder.getContainer().setBackgroundResource(R.drawable.shape_circle_course_weeks_normal);
            // INVISIBLE rather than GONE keeps the mark's space, so selected and unselected tabs
            // take the same layout size.
            holder.getMarkView().setVisibility(View.INVISIBLE);
        }
        // 内容
        holder.getContentView().setText(bean.getContent());
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void refreshTab(int position) {
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    public void setOnItemClickListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public interface OnTabSelectListener {
        void onTabSelected(View view, int position, int id, String content, boolean isSelect);
    }

    /**
     * isSelect is the state when the row was bound, so the listener sees whether the tab was
     * selected before this tap.
     */
    public class TabClickListener implements View.OnClickListener {
        private final int position;
        private final int id;
        private final String content;
        private final boolean isSelect;

        public TabClickListener(int position, int id, String content, boolean isSelect) {
            this.position = position;
            this.id = id;
            this.content = content;
            this.isSelect = isSelect;
        }

        @Override
        public void onClick(View v) {
            listener.onTabSelected(v,position,id,content,isSelect);
        }
    }

    public static class TabViewHolder extends RecyclerView.ViewHolder {

        private final FrameLayout container;
        private final AppCompatTextView contentView;
        private final View markView;

        public TabViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.layout_item_weeks_course_circle);
            this.contentView = itemView.findViewById(R.id.content_item_weeks_course_circle);
            this.markView = itemView.findViewById(R.id.mark_item_weeks_course_circle);
        }

        public FrameLayout getContainer() {
            return container;
        }

        public View getMarkView() {
            return markView;
        }

        public AppCompatTextView getContentView() {
            return contentView;
        }
    }
}
