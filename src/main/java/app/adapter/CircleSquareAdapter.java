/*
 * Binds a list of circles into rows showing a pinyin header, the circle name, an optional school
 * name, a state marker and an image loaded with Glide. A row whose pinyin matches the row above
 * hides its header, so each run of equal pinyins shows its header once. findPositionByPinyin
 * returns the first row of such a run so a caller can jump to it. Clicks reach OnItemClickListener
 * with the row's id, name and state as they were at bind time.
 */
package app.adapter;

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
import com.bumptech.glide.request.BaseRequestOptions;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.CircleBaseBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;

import java.util.ArrayList;
import java.util.List;

// 圈子广场 - RecyclerView适配器
public class CircleSquareAdapter extends RecyclerView.Adapter<CircleSquareAdapter.CircleViewHolder> {

    /**
     * Kept by reference when non-null, so the caller's later edits appear after refresh or
     * refreshItem.
     */
    private final List<CircleBaseBean> items;
    private final RequestManager requestManager;
    /**
     * Built once and applied to every image request.
     */
    private final BaseRequestOptions options;
    private OnItemClickListener listener;

    // 构造函数
    public CircleSquareAdapter(Context context, List<CircleBaseBean> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        options = GlideOptionsUtils.CircleImageOptions();
        // Tied to the given context, which bounds the lifetime of its image loads.
        requestManager = Glide.with(context);
    }

    // 查找拼音第一个字的位置
    public int findPositionByPinyin(String pinyin) {
        // Linear scan that ignores case, so "a" finds a run headed "A". Returns the first match,
        // or -1 when nothing matches or the list is empty. Each row's pinyin must be non-null.
        for (int i = 0; i < getItemCount(); i++) {
            if (items.get(i).getPinyin().equalsIgnoreCase(pinyin)) {
                return i;
            }
        }
        return -1;
    }

    // 刷新视图
    public void refresh() {
        notifyDataSetChanged();
    }

    // 视图绑定
    private void bindItem(CircleViewHolder holder, int position) {

        // 设置点击事件
        if (listener != null) {
            holder.itemView.setOnClickListener(new ItemClickListener(
                    position,
                    items.get(position).getId(),
                    items.get(position).getCircleName(),
                    items.get(position).isState()));
        }

        // 查看上一个Item拼音是否相同
        // 第一或不同，拼音显示
        // 相同，拼音隐藏
        String pinyin = items.get(position).getPinyin();
        // This comparison is case-sensitive, unlike findPositionByPinyin. Pinyins A, A, B show
        // headers at rows 0 and 2 only; a letter gets a single header only if its rows are
        // adjacent.
        if (position == 0 || !pinyin.equals(items.get(position - 1).getPinyin())) {
            holder.getPinyinView().setVisibility(View.VISIBLE);
            // 设置拼音显示
            holder.getPinyinView().setText(pinyin);
        } else {
            // GONE rather than INVISIBLE, so a recycled holder gives up the header space it may
            // have shown for another row.
            holder.getPinyinView().setVisibility(View.GONE);
        }

        // 设置圈名
        holder.getCircleNameView().setText(items.get(position).getCircleName());

        // 设置校名
        if (TextUtils.isEmpty(items.get(position).getSchoolName())) {
            holder.getSchoolNameView().setVisibility(View.GONE);
        } else {
            holder.getSchoolNameView().setVisibility(View.VISIBLE);
            holder.getSchoolNameView().setText(items.get(position).getSchoolName());
        }

        // 设置状态显示
        if (items.get(position).isState()) {
            holder.getStateView().setVisibility(View.VISIBLE);
        } else {
            holder.getStateView().setVisibility(View.GONE);
        }

        // 设置圈子图片
        if (!TextUtils.isEmpty(items.get(position).getImage())) {
            requestManager.load(items.get(position).getImage())
                    .apply(options)
                    .into(holder.getImageView());
        } else {
            // Clearing cancels any Glide request still pending on the recycled view, so an older
            // image cannot land on this row after it is blanked.
            requestManager.clear(holder.getImageView());
            holder.getImageView().setImageDrawable(null);
            holder.getImageView().setBackgroundResource(R.color.white);
        }

    }

    @NonNull
    @Override
    public CircleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_circle_square,
                parent,
                false
        );
        return new CircleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CircleViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 局部刷新item
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    // item点击事件
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    // ItemClickListener
    private class ItemClickListener implements View.OnClickListener {

        final private int position;
        final private int id;
        final private String circleName;
        final private boolean state;

        ItemClickListener(int position, int id, String circleName, boolean state) {
            this.position = position;
            this.id = id;
            this.circleName = circleName;
            this.state = state;
        }

        @Override
        public void onClick(View v) {
            // Reads the adapter's listener field at click time, so the tap goes to whichever
            // listener is currently set.
            listener.onItemClick(v, position, id, circleName, state);
        }

    }

    // OnItemClickListener
    public interface OnItemClickListener {

        void onItemClick(View view, int position, int id, String circleName, boolean state);

    }

    // 存储item控件
    public static class CircleViewHolder extends RecyclerView.ViewHolder {

        final private AppCompatTextView pinyinView;
        final private AppCompatImageView imageView;
        final private AppCompatTextView circleNameView;
        final private AppCompatTextView schoolNameView;
        final private AppCompatTextView stateView;

        public  CircleViewHolder(@NonNull View itemView) {
            super(itemView);

            pinyinView = itemView.findViewById(R.id.pinyin_circle_square);
            imageView = itemView.findViewById(R.id.image_circle_square);
            circleNameView = itemView.findViewById(R.id.circleName_circle_square);
            schoolNameView = itemView.findViewById(R.id.schoolName_circle_square);
            stateView = itemView.findViewById(R.id.state_circle_square);

        }

        public AppCompatTextView getPinyinView() {
            return pinyinView;
        }

        public AppCompatTextView getCircleNameView() {
            return circleNameView;
        }

        public AppCompatTextView getSchoolNameView() {
            return schoolNameView;
        }

        public AppCompatTextView getStateView() {
            return stateView;
        }

        public AppCompatImageView getImageView() {
            return imageView;
        }

    }
}
