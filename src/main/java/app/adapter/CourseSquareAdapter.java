/*
 * Binds a list of CourseSquareBean rows into RecyclerView cards with a title, name, count, a
 * collapsible content block and a wrapping row of colored tags. The list passed in is kept by
 * reference, so callers change it in place and then call notifyItemsAppended, refresh or
 * refreshItem to tell RecyclerView what changed. Each bind reads the bean at that position. The
 * expand/collapse state lives on the bean, so flipping it and rebinding the row redraws the
 * content in its new state. Clicks are forwarded to an OnItemClickListener with the position, id
 * and course info captured when the row was bound.
 */
package app.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.CourseSquareBean;
import com.eldenor.semiknow.utils.ExpandableTextHelper;
import com.eldenor.semiknow.utils.NumberFormatUtils;
import com.eldenor.semiknow.view.SpanClickTextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程广场条目适配器
 */
public class CourseSquareAdapter extends RecyclerView.Adapter<CourseSquareAdapter.CourseSquareViewHolder> {
    private final Context context;
    private final List items;
    /**
     * Pixel size of the medium margin resource, read once in the constructor and used as the top
     * and right margin of every tag label.
     */
    private final int margin;
    private OnItemClickListener listener;
    // 标签颜色
    private final int[] tagBackgrounds = {
            R.drawable.shape_circle_course_tag1,
            R.drawable.shape_circle_course_tag2,
            R.drawable.shape_circle_course_tag3,
            R.drawable.shape_circle_course_tag4,
            R.drawable.shape_circle_course_tag5,
            R.drawable.shape_circle_course_tag6,
    };
    /**
     * Text colors paired by index with tagBackgrounds; both arrays hold six entries, so one index
     * picks a matching background and text color.
     */
    private final int[] tagColors = {
            R.color.circle_course_square_tag1,
            R.color.circle_course_square_tag2,
            R.color.circle_course_square_tag3,
            R.color.circle_course_square_tag4,
            R.color.circle_course_square_tag5,
            R.color.circle_course_square_tag6,
    };

    /**
     * A null list is replaced with an empty one, so getItemCount returns 0 instead of failing; a
     * non-null list is stored as given, not copied, so later edits by the caller are what the
     * adapter shows.
     */
    public CourseSquareAdapter(Context context, List items) {
        this.items = items != null ? items : new ArrayList();
        this.context = context;
        this.margin = context.getResources().getDimensionPixelSize(R.dimen.medium_margin);
    }

    @Override
    public CourseSquareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_circle_tools_course_square, parent, false);
        return new CourseSquareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CourseSquareViewHolder holder, int position) {
        bindCourse(holder, position);
    }

    /**
     * Listeners are attached only if one is already set at bind time, so setOnItemClickListener
     * must be called before rows are bound, or refresh called afterwards, for clicks to be
     * delivered. Both the whole card and the content view get their own listener, so a tap on the
     * content text also reports the item.
     */
    public void bindCourse(CourseSquareViewHolder holder, int position) {
        CourseSquareBean bean = (CourseSquareBean) items.get(position);
        if (listener != null) {
            holder.itemView.setOnClickListener(new CourseClickListener(position, bean.getId(), bean.getCourseInfo()));
            holder.getContentView().setOnClickListener(new CourseClickListener(position, bean.getId(), bean.getCourseInfo()));
        }
        // 标题
        holder.getTitleView().setText(bean.getTitle());
        holder.getNameView().setText(String.format("", bean.getName()));
        holder.getCountView().setText(String.format("", NumberFormatUtils.getTenThousandOfANumber(bean.getCount())));
        // 内容展开
        if (!TextUtils.isEmpty(bean.getContent())) {
            holder.getContentView().setVisibility(View.VISIBLE);
            // ExpandableTextHelper builds the collapsed or expanded text from bean.isExpanded();
            // its callback flips that flag and asks for the row to be rebound, which runs this
            // method again and rebuilds the text in the new state.
            SpannableString spannableString = ExpandableTextHelper.build(
                    holder.getContentView(),
                    bean.getContent(),
                    bean.isExpanded(),
                    "",
                    "",
                    2,
                    ContextCompat.getColor(context, R.color.generic_theme),
                    R.drawable.png_circle_course_square_open,
                    R.drawable.png_circle_course_square_close,
                    () -> {
                        bean.setExpanded(!bean.isExpanded());
                        // The position is read when the toggle fires, not taken from the bind-time
                        // position, so the right row is refreshed even if items moved after
                        // binding.
                        refreshItem(holder.getBindingAdapterPosition());
                    });
            holder.getContentView().setText(spannableString);
        } else {
            holder.getContentView().setVisibility(View.GONE);
        }
        // 标签
        List<String> tags = bean.getTags();
        // Holders are recycled, so labels left from a previously bound bean are cleared first;
        // without this, tags would pile up across binds.
        holder.getTagLayout().removeAllViews();
        // 填充标签
        if (tags != null && !tags.isEmpty()) {
            int size = tags.size();
            // Styles cycle by i modulo the array length: the seventh tag (i = 6) reuses the first
            // background and color, and the eighth reuses the second.
            for (int i = 0; i < size; i++) {
                String tag = tags.get(i);
                AppCompatTextView label = new AppCompatTextView(context);
                label.setText(tag);
                // 设置文字大小
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.fixedSize_least));
                // 设置标签背景
                label.setBackgroundResource(tagBackgrounds[i % tagBackgrounds.length]);
                // 设置标签文字色
                label.setTextColor(ContextCompat.getColor(context, tagColors[i % tagBackgrounds.length]));
                // 设置大小和边距
                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                        FlexboxLayout.LayoutParams.WRAP_CONTENT,
                        FlexboxLayout.LayoutParams.WRAP_CONTENT);
                // Margin goes on the top and right only, so labels are spaced from the row above
                // and from their right neighbor while the first label sits flush left.
                params.setMargins(0, margin, margin, 0);
                label.setLayoutParams(params);

                holder.getTagLayout().addView(label);
            }
        }
    }

    /**
     * Expects the new entries to be added to the end of the list already: with 10 items after
     * appending 3, positions 7 to 9 are reported as inserted and then as changed.
     */
    public void notifyItemsAppended(int size) {
        notifyItemRangeInserted(getItemCount() - size, size);
        notifyItemRangeChanged(getItemCount() - size, size);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position, int id, String content);
    }

    /**
     * Captures position, id and course info at bind time and passes them to the adapter's listener
     * on click.
     */
    public class CourseClickListener implements View.OnClickListener {
        private final int position;
        private final int id;
        private final String content;

        public CourseClickListener(int position, int id, String content) {
            this.position = position;
            this.id = id;
            this.content = content;
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, position, id, content);
        }
    }

    /**
     * Looks up the five child views once when the holder is created, so each bind only sets their
     * content.
     */
    public static class CourseSquareViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView titleView;
        private final SpanClickTextView contentView;
        private final FlexboxLayout tagLayout;
        private final AppCompatTextView nameView;
        private final AppCompatTextView countView;

        public CourseSquareViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.title_item_square_course_circle);
            this.contentView = itemView.findViewById(R.id.content_item_square_course_circle);
            this.tagLayout = itemView.findViewById(R.id.flexboxLayout_item_square_course_circle);
            this.nameView = itemView.findViewById(R.id.name_item_square_course_circle);
            this.countView = itemView.findViewById(R.id.count_item_square_course_circle);
        }

        public SpanClickTextView getContentView() {
            return contentView;
        }

        public AppCompatTextView getTitleView() {
            return titleView;
        }

        public AppCompatTextView getNameView() {
            return nameView;
        }

        public AppCompatTextView getCountView() {
            return countView;
        }

        public FlexboxLayout getTagLayout() {
            return tagLayout;
        }
    }
}
