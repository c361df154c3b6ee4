/*
 * Shows points-mall items in a RecyclerView. onCreateViewHolder inflates a row, and
 * BottomMallViewHolder keeps its image, text and two button views. onBindViewHolder hands each row
 * to bindItem, which fills the text, picks the visible button from the stock count, and loads or
 * clears the image through one Glide RequestManager. Clicks on a row or its first button go
 * through a BottomMallClickListener, which forwards the bound position, mall id and type to the
 * OnBottomMallClickListener given to setOnItemClickListener. The adapter keeps the caller's list,
 * so callers change that list and then call refresh.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.PointsMallBean;
import com.eldenor.semiknow.utils.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class BottomMallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<PointsMallBean> malls;
    public final RequestManager glide;
    public OnBottomMallClickListener clickListener;

    /**
     * A null list is replaced by an empty ArrayList, so malls is never null and an empty adapter
     * reports zero rows instead of failing. The RequestManager is tied to the given context and
     * serves every image load in bindItem.
     */
    public BottomMallAdapter(Context context, List<PointsMallBean> malls) {
        if (malls != null) {
            this.malls = malls;
        } else {
            this.malls = new ArrayList<>();
        }
        this.glide = Glide.with(context);
    }

    /**
     * Rebinds every visible row. It is needed after the shared list has been changed in place,
     * since no finer-grained change notifications are sent.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    /**
     * Listeners are attached only when a click listener is already set, so rows bound before
     * setOnItemClickListener get them on their next bind. The row and button1 get listeners with
     * the same data, so both report the same position, mall id and type.
     */
    public void bindItem(BottomMallViewHolder viewHolder, int position) {
        if (clickListener != null) {
            viewHolder.itemView.setOnClickListener(
                    new BottomMallClickListener(position, malls.get(position).getMallId(), malls.get(position).getType()));
            BottomMallViewHolder.getButton1(viewHolder).setOnClickListener(
                    new BottomMallClickListener(position, malls.get(position).getMallId(), malls.get(position).getType()));
        }
        BottomMallViewHolder.getContentView(viewHolder).setText(malls.get(position).getContent());
        // Points pass through NumberFormatUtils.getTenThousandOfANumber before display.
        BottomMallViewHolder.getNumView(viewHolder).setText(NumberFormatUtils.getTenThousandOfANumber(malls.get(position).getPoints()));
        // Out of stock: swap the action button for the second one
        if (malls.get(position).getStock() == 0) {
            // Each branch sets both buttons because holders are reused and keep the previous
            // item's state. INVISIBLE rather than GONE keeps the hidden button's space, so the row
            // layout does not shift.
            BottomMallViewHolder.getButton1(viewHolder).setVisibility(View.INVISIBLE);
            BottomMallViewHolder.getButton2(viewHolder).setVisibility(View.VISIBLE);
        } else {
            BottomMallViewHolder.getButton1(viewHolder).setVisibility(View.VISIBLE);
            BottomMallViewHolder.getButton2(viewHolder).setVisibility(View.INVISIBLE);
        }

        // An empty or null image URL skips the load. Clearing the pending request and the drawable
        // stops a reused row from showing the previous item's picture or receiving its late
        // result.
        if (!TextUtils.isEmpty(malls.get(position).getImage())) {
            this.glide
                    .load(malls.get(position).getImage())
                    .fitCenter()
                    .into(BottomMallViewHolder.getImageView(viewHolder));
        } else {
            this.glide.clear(BottomMallViewHolder.getImageView(viewHolder));
            BottomMallViewHolder.getImageView(viewHolder).setImageDrawable(null);
        }
    }

    @Override
    public BottomMallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_points_mall_bottom, parent, false);
        return new BottomMallViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return malls != null?malls.size(): 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates BottomMallViewHolder.
        bindItem((BottomMallViewHolder) holder, position);
    }

    /**
     * Looks up the row's views once at creation, so binding does not search the view tree again.
     */
    public static class BottomMallViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView imageView;
        public final AppCompatTextView contentView;
        public final AppCompatTextView numView;
        public final AppCompatTextView button1;
        public final AppCompatTextView button2;
        public BottomMallViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_item_bottom_mall_points);
            contentView = itemView.findViewById(R.id.content_item_bottom_mall_points);
            numView = itemView.findViewById(R.id.num_item_bottom_mall_points);
            button1 = itemView.findViewById(R.id.button1_item_bottom_mall_points);
            button2 = itemView.findViewById(R.id.button2_item_bottom_mall_points);
        }

        public static AppCompatTextView getButton1(BottomMallViewHolder holder) {
            return holder.button1;
        }

        public static AppCompatTextView getContentView(BottomMallViewHolder holder) {
            return holder.contentView;
        }

        public static AppCompatTextView getNumView(BottomMallViewHolder holder) {
            return holder.numView;
        }

        public static AppCompatTextView getButton2(BottomMallViewHolder holder) {
            return holder.button2;
        }

        public static AppCompatImageView getImageView(BottomMallViewHolder holder) {
            return holder.imageView;
        }
    }

    public void setOnItemClickListener(OnBottomMallClickListener listener) {
        this.clickListener = listener;
    }

    public class BottomMallClickListener implements View.OnClickListener {

        public final int position;
        public final int mallId;
        public final int type;

        public BottomMallClickListener(int position, int mallId, int type) {
            this.position = position;
            this.mallId = mallId;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // The listener is read from the adapter at click time, not at bind time, so the
            // callback that runs is the one most recently set. The position is the value captured
            // when the row was bound.
            BottomMallAdapter.getClickListener(BottomMallAdapter.this).onMallClick(v, position, mallId, type);
        }
    }

    public interface OnBottomMallClickListener {
        void onMallClick(View view, int position, int mallId, int type);
    }

    public static OnBottomMallClickListener getClickListener(BottomMallAdapter adapter) {
        return adapter.clickListener;
    }

}
