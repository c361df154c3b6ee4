/*
 * Shows points-mall items in a RecyclerView using the item_points_mall_top row layout.
 * TopMallViewHolder caches the image, text and two button views. bindItem fills the content and
 * formatted points, shows the first or second button depending on whether stock is zero, and loads
 * or clears the image through one Glide RequestManager. Taps on a row or its first button create a
 * TopMallClickListener, which passes the bound position, mall id and type to the
 * OnTopMallClickListener given to setOnItemClickListener. The caller's list is kept as given, so
 * changes to it show after refresh.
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

public class TopMallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<PointsMallBean> malls;
    public final RequestManager glide;
    public OnTopMallClickListener clickListener;

    /**
     * A null list is swapped for an empty ArrayList, so malls is never null and the adapter simply
     * shows no rows. The RequestManager is created once from the given context and used for every
     * image load.
     */
    public TopMallAdapter(Context context, List<PointsMallBean> malls) {
        if (malls != null) {
            this.malls = malls;
        } else {
            this.malls = new ArrayList<>();
        }
        this.glide = Glide.with(context);
    }

    /**
     * Rebinds all visible rows. It is the only change notification this adapter sends, so call it
     * after editing the shared list.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    /**
     * Listeners are attached only while a click listener is set, so rows bound earlier get them on
     * their next bind. Both the row and button1 receive a listener carrying the same position,
     * mall id and type.
     */
    public void bindItem(TopMallViewHolder viewHolder, int position) {
        if (clickListener != null) {
            viewHolder.itemView.setOnClickListener(
                    new TopMallClickListener(position,
                            malls.get(position).getMallId(), malls.get(position).getType()));
            TopMallViewHolder.getButton1(viewHolder).setOnClickListener(
                    new TopMallClickListener(position,
                            malls.get(position).getMallId(), malls.get(position).getType()));
        }

        TopMallViewHolder.getContentView(viewHolder).setText(malls.get(position).getContent());
        // The point value is shown in the form produced by
        // NumberFormatUtils.getTenThousandOfANumber.
        TopMallViewHolder.getNumView(viewHolder).setText(NumberFormatUtils.getTenThousandOfANumber(malls.get(position).getPoints()));
        // Out of stock: swap the action button for the second one
        if (malls.get(position).getStock() == 0) {
            // Both buttons are set in each branch because a reused holder keeps the visibility
            // from its last item. INVISIBLE keeps each button's space, so the row does not change
            // size.
            TopMallViewHolder.getButton1(viewHolder).setVisibility(View.INVISIBLE);
            TopMallViewHolder.getButton2(viewHolder).setVisibility(View.VISIBLE);
        } else {
            TopMallViewHolder.getButton1(viewHolder).setVisibility(View.VISIBLE);
            TopMallViewHolder.getButton2(viewHolder).setVisibility(View.INVISIBLE);
        }

        // No Glide load is made when the image URL is empty or null; the view is cleared instead.
        if (!TextUtils.isEmpty(malls.get(position).getImage())) {
            this.glide
                    .load(malls.get(position).getImage())
                    .fitCenter()
                    .into(TopMallViewHolder.getImageView(viewHolder));
        } else {
            // Clearing the request and drawable stops a reused row from showing, or later
            // receiving, the previous item's image.
            this.glide.clear(TopMallViewHolder.getImageView(viewHolder));
            TopMallViewHolder.getImageView(viewHolder).setImageDrawable(null);
        }
    }

    @Override
    public TopMallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_points_mall_top, parent, false);
        return new TopMallViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return malls != null?malls.size(): 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates TopMallViewHolder.
        bindItem((TopMallViewHolder) holder, position);
    }
    /**
     * Finds the row's views once when the holder is created, so bindItem reuses them on every
     * bind.
     */
    public static class TopMallViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView imageView;
        public final AppCompatTextView contentView;
        public final AppCompatTextView numView;
        public final AppCompatTextView button1;
        public final AppCompatTextView button2;
        public TopMallViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_item_top_mall_points);
            contentView = itemView.findViewById(R.id.content_item_top_mall_points);
            numView = itemView.findViewById(R.id.num_item_top_mall_points);
            button1 = itemView.findViewById(R.id.button1_item_top_mall_points);
            button2 = itemView.findViewById(R.id.button2_item_top_mall_points);
        }

        public static AppCompatTextView getButton1(TopMallViewHolder holder) {
            return holder.button1;
        }

        public static AppCompatTextView getContentView(TopMallViewHolder holder) {
            return holder.contentView;
        }

        public static AppCompatTextView getNumView(TopMallViewHolder holder) {
            return holder.numView;
        }

        public static AppCompatTextView getButton2(TopMallViewHolder holder) {
            return holder.button2;
        }

        public static AppCompatImageView getImageView(TopMallViewHolder holder) {
            return holder.imageView;
        }

    }

    public class TopMallClickListener implements View.OnClickListener {

        public final int position;
        public final int mallId;
        public final int type;
        public TopMallClickListener(int position, int mallId, int type) {
            this.position = position;
            this.mallId = mallId;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // The callback is fetched from the adapter when tapped, so it reaches the most
            // recently set listener. The position is the one recorded at bind time.
            TopMallAdapter.getClickListener(TopMallAdapter.this)
                    .onTopMallClick(v, position, mallId, type);
        }
    }

    public void setOnItemClickListener(OnTopMallClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnTopMallClickListener {
        void onTopMallClick(View view, int position, int mallId, int type);
    }

    public static OnTopMallClickListener getClickListener(TopMallAdapter adapter) {
        return adapter.clickListener;
    }

}
