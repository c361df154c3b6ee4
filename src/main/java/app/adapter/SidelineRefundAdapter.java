/*
 * Shows the records of a refund process as a vertical timeline. Each row gets a name, time and
 * content, plus a title, colour and background chosen from the record's identity. It also gets a
 * round avatar loaded by Glide, connector lines hidden at the list ends, and a three-column grid
 * of attached images. bindImages builds a new GridLayoutManager and RefundImageGridAdapter for
 * every bound row, sized from pixel values computed once in the constructor. The adapter keeps the
 * caller's list, and refresh rebinds all rows after that list changes.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.SidelineRefundBean;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.GlideOptionsUtils;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

public class SidelineRefundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final List<SidelineRefundBean> items;

    /**
     * These pixel sizes are computed once in the constructor and shared by every row's image grid
     * and its adapter.
     */
    public final int smallGap;
    public final int gap;
    public final int imageSize;
    public final Context context;
    public final RequestManager glide;
    /**
     * Circle-crop request options applied to every avatar load.
     */
    public final BaseRequestOptions circleOptions;
    /**
     * A null list becomes an empty ArrayList, so items is never null. The context is kept for
     * colour lookups and for building each row's grid layout manager and image adapter.
     */
    public SidelineRefundAdapter(Context context, List<SidelineRefundBean> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        this.context = context;
        this.circleOptions = GlideOptionsUtils.CircleImageOptions();
        this.glide = Glide.with(context);

        // The values 80, 10 and 6 go through BaseUtils.dip2px and are passed to RefundImageGridAdapter
        // unchanged.
        this.imageSize = BaseUtils.dip2px(context, 80);
        this.gap = BaseUtils.dip2px(context, 10);
        this.smallGap = BaseUtils.dip2px(context, 6);
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    public void bindItem(SidelineRefundViewHolder viewHolder, int position) {
        SidelineRefundBean bean = items.get(position);
        // Connector lines are hidden at the start and end of the list
        SidelineRefundViewHolder.getLine1(viewHolder).setVisibility(View.VISIBLE);
        SidelineRefundViewHolder.getLine2(viewHolder).setVisibility(View.VISIBLE);
        final int size = getItemCount();
        if (size == 1) {
            SidelineRefundViewHolder.getLine1(viewHolder).setVisibility(View.GONE);
            SidelineRefundViewHolder.getLine2(viewHolder).setVisibility(View.GONE);
        } else if (position == 0) {
            SidelineRefundViewHolder.getLine1(viewHolder).setVisibility(View.GONE);
        } else if (position == size - 1) {
            SidelineRefundViewHolder.getLine2(viewHolder).setVisibility(View.GONE);
        }

        SidelineRefundViewHolder.getNameView(viewHolder).setText(bean.getName());
        SidelineRefundViewHolder.getTimeView(viewHolder).setText(bean.getTime());
        SidelineRefundViewHolder.getContentView(viewHolder).setText(bean.getContent());
        // Identity 1 uses background item1, while identities 2 and 3 use item2. Identity 3 alone
        // uses the theme colour for its title. Any other value matches no case, so the title text,
        // colour and background from the holder's previous bind stay as they were.
        switch (bean.getIdentity()) {
            case 1:
                SidelineRefundViewHolder.getTitleView(viewHolder).setText("我上传了凭证");
                SidelineRefundViewHolder.getContentLayout(viewHolder).setBackgroundResource(R.drawable.bg_circle_sideline_refund_item1);
                SidelineRefundViewHolder.getTitleView(viewHolder).setTextColor(ContextCompat.getColor(context, R.color.fontColor_black2));
                break;
            case 2:
                SidelineRefundViewHolder.getTitleView(viewHolder).setText("对方上传了凭证");
                SidelineRefundViewHolder.getContentLayout(viewHolder).setBackgroundResource(R.drawable.bg_circle_sideline_refund_item2);
                SidelineRefundViewHolder.getTitleView(viewHolder).setTextColor(ContextCompat.getColor(context, R.color.fontColor_black2));
                break;
            case 3:
                SidelineRefundViewHolder.getTitleView(viewHolder).setText("客服留言");
                SidelineRefundViewHolder.getContentLayout(viewHolder).setBackgroundResource(R.drawable.bg_circle_sideline_refund_item2);
                SidelineRefundViewHolder.getTitleView(viewHolder).setTextColor(ContextCompat.getColor(context, R.color.generic_theme));
                break;
        }

        // Runs on every bind, so the row's image grid gets a fresh layout manager and adapter each
        // time it is shown.
        bindImages(bean.getImageUrls(), SidelineRefundViewHolder.getImageGrid(viewHolder));

        // With a URL, the default avatar shows while loading and on error. An empty or null URL
        // skips the load: the pending request is cleared and the default avatar is set as the
        // background.
        if (!TextUtils.isEmpty(items.get(position).getHead())) {
            this.glide.load(items.get(position).getHead())
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(circleOptions)
                    .into(SidelineRefundViewHolder.getHeadView(viewHolder));
        } else {
            this.glide.clear(SidelineRefundViewHolder.getHeadView(viewHolder));
            SidelineRefundViewHolder.getHeadView(viewHolder).setBackgroundResource(R.drawable.png_generic_head_defalts);
        }
    }

    @Override
    public SidelineRefundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_circle_tools_sideline_refund, parent, false);
        return new SidelineRefundViewHolder(view);
    }

    /**
     * Shows the given images in a three-column grid sized to hold all of them. A null or empty
     * list hides the grid.
     */
    public final void bindImages(List<String> imgList, RecyclerView imageGrid) {
        if (imgList != null && !imgList.isEmpty()) {

            ViewGroup.LayoutParams lp = imageGrid.getLayoutParams();
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
            RefundImageGridAdapter imageAdapter = new RefundImageGridAdapter(context, imgList, glide, imageSize, gap, smallGap);

            // Three columns; the grid is sized to fit all rows
            int rowCount = (imgList.size() + 3 - 1) / 3;

            // Width fits three columns with two gaps between them, while height adds one gap per
            // row. With the constructor's 80 dp images and 10 dp gap, two rows give 260 dp by 180
            // dp, converted to pixels.
            lp.width = 3 * imageSize + 2 * gap;
            lp.height = rowCount * imageSize + rowCount * gap;
            // The changed size takes effect only when it is set back through setLayoutParams,
            // which triggers a new layout.
            imageGrid.setLayoutParams(lp);
            imageGrid.setVisibility(View.VISIBLE);
            imageGrid.setLayoutManager(layoutManager);
            imageGrid.setAdapter(imageAdapter);

        } else {
            imageGrid.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only SidelineRefundViewHolder.
        bindItem((SidelineRefundViewHolder) holder, position);
    }

    /**
     * Holds the row's views, looked up once at creation. line1 and line2 are the connector
     * segments that bindItem hides at the list ends.
     */
    public static class SidelineRefundViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout contentLayout;
        public final AppCompatTextView titleView;
        public final AppCompatImageView headView;
        public final AppCompatTextView nameView;
        public final AppCompatTextView timeView;
        public final AppCompatTextView contentView;
        public final RecyclerView imageGrid;
        public final View line1;
        public final View line2;
        public SidelineRefundViewHolder(View itemView) {
            super(itemView);

            contentLayout= itemView.findViewById(R.id.contentItem_item_refund_sideline_circle);
            titleView = itemView.findViewById(R.id.title_item_refund_sideline_circle);
            headView = itemView.findViewById(R.id.head_item_refund_sideline_circle);

            nameView = itemView.findViewById(R.id.name_item_refund_sideline_circle);
            timeView = itemView.findViewById(R.id.time_item_refund_sideline_circle);
            contentView = itemView.findViewById(R.id.content_item_refund_sideline_circle);
            imageGrid = itemView.findViewById(R.id.recyclerGrid_item_refund_sideline_circle);

            line1 = itemView.findViewById(R.id.line1_item_refund_sideline_circle);
            line2 = itemView.findViewById(R.id.line2_item_refund_sideline_circle);
        }

        public static View getLine1(SidelineRefundViewHolder holder) {
            return holder.line1;
        }

        public static View getLine2(SidelineRefundViewHolder holder) {
            return holder.line2;
        }

        public static AppCompatTextView getNameView(SidelineRefundViewHolder holder) {
            return holder.nameView;
        }

        public static AppCompatTextView getTimeView(SidelineRefundViewHolder holder) {
            return holder.timeView;
        }

        public static AppCompatTextView getContentView(SidelineRefundViewHolder holder) {
            return holder.contentView;
        }

        public static AppCompatTextView getTitleView(SidelineRefundViewHolder holder) {
            return holder.titleView;
        }

        public static LinearLayout getContentLayout(SidelineRefundViewHolder holder) {
            return holder.contentLayout;
        }

        public static RecyclerView getImageGrid(SidelineRefundViewHolder holder) {
            return holder.imageGrid;
        }

        public static AppCompatImageView getHeadView(SidelineRefundViewHolder holder) {
            return holder.headView;
        }
    }

    public void setOnItemClickListener(SidelineRefundClickListener listener) {

    }
    public interface SidelineRefundClickListener {

    }
}
