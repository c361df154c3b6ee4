/*
 * Shows a list of strings as coloured tag chips, each with a delete control, cycling through six
 * background and text colour pairs by position. The caller owns the list: it changes the list
 * first, then calls insertItems, refreshItem or removeItem so only the affected rows are redrawn.
 * Tapping either the text or the delete view calls the same OnShareClickListener with the row's
 * position and string, and the view argument tells the two apart.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CourseShareAdapter extends RecyclerView.Adapter{

    private final Context context;

    private final List items;

    /**
     * Runs parallel to tagColors: one index picks a matching background and text colour. Both
     * arrays must keep the same length, because the index is taken modulo tagBackgrounds.length.
     */
    private final int[] tagBackgrounds;

    private final int[] tagColors;

    private OnShareClickListener listener;

    public CourseShareAdapter(Context context, List items) {
        this.items = (items != null) ? items : new ArrayList();
        this.context = context;

        tagBackgrounds = new int[]{
            R.drawable.shape_circle_course_tag1,
            R.drawable.shape_circle_course_tag2,
            R.drawable.shape_circle_course_tag3,
            R.drawable.shape_circle_course_tag4,
            R.drawable.shape_circle_course_tag5,
            R.drawable.shape_circle_course_tag6
        };

        tagColors = new int[]{
            R.color.circle_course_square_tag1,
            R.color.circle_course_square_tag2,
            R.color.circle_course_square_tag3,
            R.color.circle_course_square_tag4,
            R.color.circle_course_square_tag5,
            R.color.circle_course_square_tag6
        };
    }

    /**
     * Call after newSize strings have been appended to the end of the list. For a list that grew
     * from 5 to 8 with newSize 3, rows 5 to 7 are announced as inserted.
     */
    public void insertItems(int newSize) {
        notifyItemRangeInserted(getItemCount() -newSize,newSize);
        notifyItemRangeChanged(getItemCount() -newSize,newSize);
    }

    public void refreshItem(int position){
        notifyItemChanged(position);
    }

    /**
     * Call after the string has been removed from the list. Rebinding every later row refreshes
     * their stored positions and their position-based colours. For example, removing position 2
     * from 6 items rebinds rows 2 to 4.
     */
    public void removeItem(int position){
        notifyItemRemoved(position);
        notifyItemRangeChanged(position,getItemCount()-position);
    }

    private void bindItem(ShareViewHolder holder,int position){

        String item = (String) items.get(position);

        // Each view gets its own handler holding the position and string read at bind time.
        if(listener!=null){
            ShareViewHolder.getContent(holder).setOnClickListener(new ShareClickListener(position, item));
            ShareViewHolder.getDelete(holder).setOnClickListener(new ShareClickListener(position, item));
        }

        // Colours repeat every six rows. For example, position 7 gives index 1, the second pair.
        int index = position % tagBackgrounds.length;

        ShareViewHolder.getLayout(holder).setBackgroundResource(tagBackgrounds[index]);
        ShareViewHolder.getContent(holder).setTextColor(ContextCompat.getColor(context, tagColors[index]));
        ShareViewHolder.getContent(holder).setText(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_tools_course_share, parent, false);
        return new ShareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ShareViewHolder) holder,position);
    }

    public void setOnItemClickListener(OnShareClickListener listener) {
        this.listener = listener;
    }

    public interface OnShareClickListener {
        void onShareClick( View view,int position, String item);
    }

    /**
     * Stores the bind-time position and text so that a tap reports the row as it was last bound.
     */
    private class ShareClickListener implements View.OnClickListener {

        private final int position;

        private final String content;

        public ShareClickListener(int position, String content) {
            this.position = position;
            this.content = content;
        }

        @Override
        public void onClick(View view) {
            listener.onShareClick( view,position,content);
        }
    }

    public static class ShareViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout layout ;

        private final AppCompatTextView content ;

        private final View delete;

        public ShareViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout_item_share_course_circle);
            content = view.findViewById(R.id.content_item_share_course_circle);
            delete = view.findViewById(R.id.delete_item_share_course_circle);
        }

        private static AppCompatTextView getContent(ShareViewHolder holder) {
            return holder.content;
        }

        private static View getDelete(ShareViewHolder holder) {
            return holder.delete;
        }

        private static LinearLayout getLayout(ShareViewHolder holder) {
            return holder.layout;
        }
    }
}
