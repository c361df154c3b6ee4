/*
 * Displays one CourseView per CoursePreviewBean. On bind it hands every field of the bean, plus
 * the adapter-wide special flag, straight to the view, and the view does all the drawing. The list
 * is shared by reference, so callers update it and then call refresh to redraw all rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.CoursePreviewBean;
import com.eldenor.semiknow.view.CourseView;

import java.util.ArrayList;
import java.util.List;

public class CoursePreviewAdapter extends RecyclerView.Adapter<CoursePreviewAdapter.CoursePreviewViewHolder> {
    public final List<CoursePreviewBean> previews;
    /**
     * Fixed at construction, and passed unchanged to every row as the last argument of
     * setCourseDataRes.
     */
    public final boolean special;


    public CoursePreviewAdapter(List<CoursePreviewBean> previews, boolean special) {
        if (previews != null) {
            this.previews = previews;
        } else {
            this.previews = new ArrayList<>();
        }
        this.special = special;
    }


    public void refresh() {
        notifyDataSetChanged();
    }


    /**
     * Forwards the bean's id, time and detail data, month, day, current week, weekend flag,
     * divider style and grid item in that order. The adapter adds no click handling of its own.
     */
    public void bindPreviewItem(@NonNull CoursePreviewAdapter.CoursePreviewViewHolder holder, int position) {
        CoursePreviewBean data = previews.get(position);
        holder.courseView.setCourseDataRes(data.getCourseId(), data.getDataCourseTime(), data.getDataCourseDetails(),
                data.getMonth(), data.getDay(),
                data.getCurrentWeek(), data.isWeekEnd(), data.getDividerStyle(), data.getGirdItem(), special);
    }


    @NonNull
    @Override
    public CoursePreviewAdapter.CoursePreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_circle_tools_course_preview, parent, false);
        return new CoursePreviewAdapter.CoursePreviewViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return previews.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CoursePreviewAdapter.CoursePreviewViewHolder holder, int position) {
        bindPreviewItem(holder, position);
    }


    /**
     * Looks up the row's CourseView once per inflated view, so each bind only pushes data into it.
     */
    public static class CoursePreviewViewHolder extends RecyclerView.ViewHolder {
        public final CourseView courseView;

        public CoursePreviewViewHolder(@NonNull View itemView) {
            super(itemView);
            courseView = itemView.findViewById(R.id.courseView_item_preview_course_circle);
        }
    }
}
