/*
 * Shows course time slots as list rows, each with an optional period heading, a 1-based slot
 * number and a start–end time. The caller owns the list of CourseTimeBean objects, changes it,
 * then calls refresh to redraw every row. Each row's look depends on the time-of-day values of its
 * neighbours, which decide whether a heading shows and which rounded background joins consecutive
 * rows into one block, so rows with the same value should sit next to each other. Click handlers
 * are attached only on binds that happen after setOnItemClickListener has been called.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.db.bean.CourseTimeBean;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CourseSectionAdapter extends RecyclerView.Adapter{

    private final Context context;

    /**
     * Raw list of CourseTimeBean. The constructor keeps the caller's reference and replaces null
     * with an empty list, so later edits by the caller show up after refresh.
     */
    private final List items;

    private OnSectionClickListener listener;

    public CourseSectionAdapter(Context context, List items) {
        this.items = (items != null) ? items : new ArrayList();
        this.context = context;
    }

    /**
     * Redraws everything because a change to one item can alter the heading and background of the
     * rows next to it.
     */
    public void refresh(){
        notifyDataSetChanged();
    }

    /**
     * Builds one row from the item at position and from the items just before and after it, so its
     * output depends on the current order of the whole list.
     */
    private void bindSection(SectionViewHolder holder,int position){

        CourseTimeBean courseTimeBean = (CourseTimeBean) items.get(position);
        // The handler stores the position, id and times read at bind time, and these are what a
        // later tap reports.
        if(listener!=null){
            SectionViewHolder.getLayout(holder).setOnClickListener(new SectionClickListener(
                    position, courseTimeBean.getId(), courseTimeBean.getStartTime(), courseTimeBean.getEndTime()));
        }

        String timeOfDay = courseTimeBean.getTimeOfDay();
        // A heading is shown on the first row and wherever the time-of-day differs from the
        // previous row. For example, am, am, pm gives headings on rows 0 and 2 only.
        if(position==0||!TextUtils.equals(timeOfDay,((CourseTimeBean) items.get(position-1)).getTimeOfDay())){
            SectionViewHolder.getTitle(holder).setVisibility(View.VISIBLE);
            switch (timeOfDay) {
                case "am":
                    SectionViewHolder.getTitle(holder).setText("");
                    break;
                case "pm":
                    SectionViewHolder.getTitle(holder).setText("");
                    break;
                case "night":
                    SectionViewHolder.getTitle(holder).setText("");
                    break;
                default:
                    SectionViewHolder.getTitle(holder).setText("");
            }
        }
        else{
            SectionViewHolder.getTitle(holder).setVisibility(View.GONE);
        }
        String current = ((CourseTimeBean) items.get(position)).getTimeOfDay();
        String pre;
        String post = null;
        if(position>0){
            pre = (((CourseTimeBean) items.get(position - 1)).getTimeOfDay());
        }
        else{
            pre = null;
        }   
        // pre stays null on the first row and post stays null on the last, so the list edges
        // compare as unequal to any non-null time-of-day.
        if(position<getItemCount()-1){
            post = (((CourseTimeBean) items.get(position +1)).getTimeOfDay());
        }
        // Picks the background from whether the row matches its neighbours. For am, am, am, pm the
        // rows get top, center, bottom and single, because row 3 matches neither neighbour.
        if(TextUtils.equals(current,pre)||TextUtils.equals(current,post)){
            if(!TextUtils.equals(current,pre)){
                SectionViewHolder.getLayout(holder).setBackgroundResource(R.drawable.bg_generic_item_top);
            }
            else if(!TextUtils.equals(current,post)){
                SectionViewHolder.getLayout(holder).setBackgroundResource(R.drawable.bg_generic_item_bottom);
            }
            else{
                SectionViewHolder.getLayout(holder).setBackgroundResource(R.drawable.bg_generic_item_center);
            }
        }
        else{
            SectionViewHolder.getLayout(holder).setBackgroundResource(R.drawable.bg_generic_item_single);
        }

        // The slot number comes from the 1-based position, not from the bean, so it follows list
        // order.
        SectionViewHolder.getSection(holder).setText(String.format("",position+1));
        // Special slots use the warn colour. Every other slot resets to the normal colour, which
        // recycled views need.
        if(courseTimeBean.isSpecial()) {
            SectionViewHolder.getTime(holder).setTextColor(ContextCompat.getColor(context,R.color.warn));
        } else {
            SectionViewHolder.getTime(holder).setTextColor(ContextCompat.getColor(context,R.color.fontColor_black3));
        }
        // Start and end are stored as minutes and split into hours and minutes with /60 and %60.
        // For example, 495 gives 8 and 15.
        SectionViewHolder.getTime(holder).setText(String.format(Locale.getDefault(),"",
                courseTimeBean.getStartTime()/60,courseTimeBean.getStartTime()%60,
                courseTimeBean.getEndTime()/60,courseTimeBean.getEndTime()%60));

    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_circle_tools_course_section, parent, false);
        return new SectionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSection((SectionViewHolder) holder,position);
    }

    public void setOnItemClickListener(OnSectionClickListener listener) {
        this.listener = listener;
    }

    public interface OnSectionClickListener {
        /**
         * startTime and endTime are passed unchanged from the bean, in the same minute units the
         * row splits for display.
         */
        void onSectionClick(View view, int position, int id,int startTime,int endTime);
    }

    private class SectionClickListener implements View.OnClickListener {

        private final int position;

        private final int id;

        private final int startTime;

        private final int endTime;

        public SectionClickListener(int position, int id,int startTime,int endTime) {
            this.position = position;
            this.id = id;
            this.startTime =startTime;
            this.endTime = endTime;
        }

        @Override
        public void onClick(View view) {
            listener.onSectionClick(view,position,id,startTime,endTime);
        }
    }

    /**
     * Caches the four row views found once at creation. The static accessors let the adapter reach
     * the private fields.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout layout;

        private final AppCompatTextView title;

        private final AppCompatTextView section;

        private final AppCompatTextView time;

        public SectionViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout_item_section_course_circle);
            title = view.findViewById(R.id.title_item_section_course_circle);
            section = view.findViewById(R.id.section_item_section_course_circle);
            time = view.findViewById(R.id.time_item_section_course_circle);
        }

        private static LinearLayout getLayout(SectionViewHolder holder) {
            return holder.layout;
        }

        private static AppCompatTextView getTitle(SectionViewHolder holder) {
            return holder.title;
        }

        private static AppCompatTextView getSection(SectionViewHolder holder) {
            return holder.section;
        }

        private static AppCompatTextView getTime(SectionViewHolder holder) {
            return holder.time;
        }
    }
}
