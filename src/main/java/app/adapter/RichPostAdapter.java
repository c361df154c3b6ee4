/*
 * Renders a post as a sequence of ColumnBean blocks, each shown as a title, a text paragraph or an
 * image with an optional caption, depending on the bean's type. getItemViewType returns the raw
 * type, onCreateViewHolder maps 2 and 3 to the content and image layouts and any other value to
 * the title layout, and onBindViewHolder picks what to fill by the holder's class. Images are
 * stretched to a fixed width computed from the screen in the constructor and given a height from
 * the bean's scale. Image taps go to an optional listener along with the position, type and URL.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.ColumnBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文帖子数据适配器
 */
public class RichPostAdapter extends RecyclerView.Adapter {

    private final List items;
    private final RequestManager glide;
    private final int imageWidth;
    private OnRichItemClickListener listener;

    /**
     * imageWidth is the display width minus the post margin on both sides; for example, a 1080 px
     * screen with a 24 px margin gives 1032 px. It is computed once, so a later change in screen
     * width is not picked up.
     */
    public RichPostAdapter(Context context, List items) {
        this.items = items != null ? items : new ArrayList();
        int paddingSize = context.getResources().getDimensionPixelSize(R.dimen.post_margin);
        this.imageWidth = context.getResources().getDisplayMetrics().widthPixels - paddingSize * 2;
        glide = Glide.with(context);
    }

    /**
     * The bean's type is used directly as the view type, so RecyclerView only reuses holders
     * between beans of the same type.
     */
    @Override
    public int getItemViewType(int position) {
        ColumnBean bean = (ColumnBean) items.get(position);
        return bean.getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 2 or 3, including unexpected values, falls back to the title layout.
        switch (viewType) {
            case 2:
                View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rich_post_info_content, parent, false);
                return new ContentViewHolder(contentView);
            case 3:
                View imageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rich_post_info_image, parent, false);
                return new RichImageViewHolder(imageView);
            default:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rich_post_info_title, parent, false);
                return new TitleViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ColumnBean bean = (ColumnBean) items.get(position);
        // Dispatch is by holder class rather than by view type, which matches the mapping made in
        // onCreateViewHolder.
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).getTitleView().setText(bean.getTitle());
        } else if (holder instanceof ContentViewHolder) {
            ((ContentViewHolder) holder).getContentView().setText(bean.getContent());
            //使能txt可以点击
            ((ContentViewHolder) holder).getContentView().setMovementMethod(LinkMovementMethod.getInstance());
        } else if (holder instanceof RichImageViewHolder) {
            RichImageViewHolder richHolder = (RichImageViewHolder) holder;
            if (listener != null) {
                richHolder.getImageView().setOnClickListener(new RichItemClickListener(position, bean.getType(), (String) bean.getImageUrl()));
            }
            // The caption is set to GONE when there is no description, so it takes no space. It is
            // made visible again otherwise, because the holder may be recycled from a row where it
            // was hidden.
            if (TextUtils.isEmpty(bean.getDesc())) {
                richHolder.getDescribeView().setVisibility(View.GONE);
            } else {
                richHolder.getDescribeView().setVisibility(View.VISIBLE);
                richHolder.getDescribeView().setText(bean.getDesc());
            }
            loadScaledImage(richHolder.getImageView(), (String) bean.getImageUrl(), bean.getScale());
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnRichItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 依据比例，设置图片大小
     */
    public final void loadScaledImage(AppCompatImageView imageView, String url, double scale) {
        // The view's existing layout params are changed in place, so the item layout must give the
        // image view params. Width is always imageWidth and height is width times scale, so scale
        // is the height-to-width ratio.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = imageWidth;
        // 缩放比例至少0.1, 至多5
        scale = Math.max(scale, 0.1);
        scale = Math.min(5, scale);
        // Examples with imageWidth 1000: scale 0.5 gives 500 px; 8 is cut to 5 and gives 5000 px;
        // 0 or a negative value is raised to 0.1 and gives 100 px.
        layoutParams.height = (int) (imageWidth * scale);
        imageView.setLayoutParams(layoutParams);
        imageView.setVisibility(View.VISIBLE);
        glide.load(url).into(imageView);
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_info_post_rich);
        }

        public AppCompatTextView getTitleView() {
            return titleView;
        }
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView contentView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content_info_post_rich);
        }

        public AppCompatTextView getContentView() {
            return contentView;
        }
    }

    public static class RichImageViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView imageView;
        private final AppCompatTextView describeView;

        public RichImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_info_post_rich);
            describeView = itemView.findViewById(R.id.describe_info_post_rich);
        }

        public AppCompatImageView getImageView() {
            return imageView;
        }

        public AppCompatTextView getDescribeView() {
            return describeView;
        }
    }

    public interface OnRichItemClickListener {
        void onItemClick(View view, int position, int type, String url);
    }

    /**
     * Holds the values from bind time and forwards them to the adapter's listener on tap.
     */
    public class RichItemClickListener implements View.OnClickListener {

        private final int position;
        private final int type;
        private final String imageUrl;

        public RichItemClickListener(int position, int type, String imageUrl) {
            this.position = position;
            this.type = type;
            this.imageUrl = imageUrl;
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, position, type, imageUrl);
        }
    }
}
