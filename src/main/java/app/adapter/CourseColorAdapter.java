/*
 * Shows course colour swatches from a list of TabSelectBean items, where each item's content is a
 * base colour code. The constructor fills two lookup tables that map each base colour to a light
 * shade and a dark shade, and reads the stroke and corner sizes from resources. bindColorItem then
 * builds two shape drawables per row from those tables and shows the mark only for a selected
 * item. Clicks go out through ColorClickListener, which must be set before rows are bound, because
 * click handlers are attached only during binding.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.TabSelectBean;
import com.eldenor.semiknow.utils.ShapeDrawableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseColorAdapter extends RecyclerView.Adapter<CourseColorAdapter.ColorViewHolder> {


    /**
     * The list is kept by reference, so callers can change it and then call refresh. A null
     * argument becomes an empty list, so getItemCount never has to handle null.
     */
    public final List<TabSelectBean> items;
    public ColorClickListener itemClickListener;


    /**
     * Both maps are keyed by the base colour code held in an item's content. A code missing from
     * either map falls back to the code itself in bindColorItem.
     */
    public final Map<String, String> lightColors = new HashMap<>();
    public final Map<String, String> darkColors = new HashMap<>();

    public CourseColorAdapter(Context context, List<TabSelectBean> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }

        //key == > value
        //light
        lightColors.put("#FCF5E9", "#F4DDB6");
        lightColors.put("#ECF7FF", "#BEE2FF");
        lightColors.put("#F0F2FF", "#CDD3FF");
        lightColors.put("#E9F7F5", "#B5E3DE");
        lightColors.put("#FBEFFF", "#F1C9FD");
        lightColors.put("#FDF1E9", "#F6CFB5");
        lightColors.put("#EBF7E6", "#BEE5AE");
        lightColors.put("#F9F7DE", "#ECE592");
        lightColors.put("#F0F6E5", "#CDE0A9");
        lightColors.put("#E3F5FA", "#A1DCED");

        //dark
        darkColors.put("#FCF5E9", "#E1B872");
        darkColors.put("#ECF7FF", "#85BFEE");
        darkColors.put("#F0F2FF", "#9BA4E8");
        darkColors.put("#E9F7F5", "#7EC9C1");
        darkColors.put("#FBEFFF", "#DEA9EE");
        darkColors.put("#FDF1E9", "#E3A77F");
        darkColors.put("#EBF7E6", "#8FC27A");
        darkColors.put("#F9F7DE", "#C4BD6C");
        darkColors.put("#F0F6E5", "#A7C273");
        darkColors.put("#E3F5FA", "#8AC3D4");


        // These three finals are declared lower in the class. They are assigned here, after the
        // colour maps are filled, and every row reuses them.
        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.circle_course_stroke);
        cornerRadius = context.getResources().getDimension(R.dimen.circle_course_radius2);
        // With radii at indices 0-1 and 4-5 only, the mark gets rounded top-left and bottom-right
        // corners, and its other two corners stay square.
        float[] corner = new float[]{cornerRadius, cornerRadius, 0, 0, cornerRadius, cornerRadius, 0, 0};
        cornerRadii = corner;//圆角半径  //前后2个代表一个点，依次是 左上 右上 右下 左下
    }

    /**
     * It receives the position, id, colour code and select flag captured when the row was last
     * bound, not the values at click time.
     */
    public interface ColorClickListener {
        void onColorSelected(View view, int position, int colorId, String colorCode, boolean select);
    }


    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_circle_tools_course_colors, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        bindColorItem(holder, position);
    }

    public void setOnItemClickListener(ColorClickListener listener) {
        this.itemClickListener = listener;
    }


    /**
     * Rebinds every row. Call it after the shared list, or an item's select flag, changes outside
     * the adapter.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public final int strokeWidth;
    public final float cornerRadius;
    public final float[] cornerRadii;


    /**
     * Example: content "#FCF5E9" has an entry in both maps. The frame gets that code plus its
     * light value with the uniform corner radius. The mark gets the dark value for both colours,
     * with -1f and the per-corner array instead.
     */
    public void bindColorItem(@NonNull ColorViewHolder holder, int position) {
        TabSelectBean color = items.get(position);

        // If no listener is set at bind time, a recycled row keeps whatever click handler an
        // earlier bind gave it.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new ColorItemListener(position, color.getId(), color.getContent(), color.isSelect()));
        }

        String colorKey = color.getContent();
        // TextUtils.isEmpty covers both a missing key, which returns null, and an empty mapped
        // value. Either way the base colour is reused.
        String colorLightValue = TextUtils.isEmpty(lightColors.get(colorKey)) ? colorKey : lightColors.get(colorKey);
        String colorDarkValue = TextUtils.isEmpty(darkColors.get(colorKey)) ? colorKey : darkColors.get(colorKey);
        holder.layoutView.setBackground(ShapeDrawableUtils.
                buildShapeDrawable(colorKey, colorLightValue, cornerRadius, null, strokeWidth, 1f));
        holder.markView.setBackground(ShapeDrawableUtils.
                buildShapeDrawable(colorDarkValue, colorDarkValue, -1f, cornerRadii, strokeWidth, 1f));

        // INVISIBLE, unlike GONE, keeps the mark's space in the layout while the item is
        // unselected.
        if (color.isSelect()) {
            holder.markView.setVisibility(View.VISIBLE);
        } else {
            holder.markView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * It holds a snapshot of the bound row, so a click reports these values without reading the
     * list again. itemClickListener itself is read at click time.
     */
    public class ColorItemListener implements View.OnClickListener {
        public final int position;
        public final int colorId;
        public final String colorCode;
        public final boolean select;

        public ColorItemListener(int position, int colorId, String colorCode, boolean select) {
            this.position = position;
            this.colorId = colorId;
            this.colorCode = colorCode;
            this.select = select;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onColorSelected(v, position, colorId, colorCode, select);
        }
    }


    /**
     * Finds the swatch frame and the selection mark once per inflated view, so binding never
     * searches the view tree again.
     */
    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout layoutView;
        public final View markView;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutView = itemView.findViewById(R.id.layout_item_colors_course_circle);
            markView = itemView.findViewById(R.id.mark_item_colors_course_circle);
        }
    }


}
