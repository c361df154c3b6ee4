/*
 * Drives a mixed list of text-body editors and image rows for a post being composed, with each
 * bean's getType choosing the layout. Text rows pass the content, the bean and the user map to
 * RichAtColumnEditText and forward its callback to an optional mark listener. Image rows size the
 * image from the bean's scale, edit its description and write each edit back into the bean through
 * a TextWatcher stored on the holder. That watcher is removed before rebinding and on recycling,
 * so a reused row never writes into a previously bound bean. Delete taps on image rows report the
 * bind-time position.
 */
package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.ColumnBean;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.RichAtColumnEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//发布页面，正文或图片描述 编辑框 适配器，用于统一管理正文和图片描述
public class ReleaseContentAdapter<T extends ColumnBean> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Never null: a null list becomes an empty one. Image descriptions are written into these
     * beans as the user types.
     */
    private final List<T> items;

    public ReleaseContentAdapter(Context context, List<T> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        // Image rows span the screen minus post_margin on both sides; e.g. a 1080 px screen with a
        // post_margin of 40 px gives 1000 px.
        int horizontalMargins = context.getResources().getDimensionPixelSize(R.dimen.post_margin)*2;
        imageWidth = context.getResources().getDisplayMetrics().widthPixels-horizontalMargins;
        requestManager = Glide.with(context);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    //设置用户信息Map
    private Map userMap;
    public void setUserMap(Map userMap) {
        if (userMap!=null) this.userMap = userMap;
        else this.userMap = new HashMap<>();
        notifyDataSetChanged();
    }

    //统一管理布局的图片宽度
    private final int imageWidth;

    //统一管理布局的图片样式、高度
    private final RequestManager requestManager;
    /**
     * s is the height-to-width ratio, clamped to [0.1, 5]. With an imageWidth of 1000, s 0.75
     * gives 750 px, s 8 gives 5000 and s 0.02 gives 100. The size is set before loading, so the
     * row has its final height before the image arrives.
     */
    private void loadImage(AppCompatImageView imageView,Object load,double s){
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = imageWidth;
        double scale = Math.min(Math.max(s,0.1),5);
        params.height = (int) (imageWidth*scale);
        imageView.setLayoutParams(params);
        imageView.setVisibility(View.VISIBLE);
        requestManager.load(load).into(imageView); // 加载图片
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The bean's type is the view type; onCreateViewHolder maps 3 to the image row and every other
     * value to the text row.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final T columnBean = items.get(position);
        if (holder instanceof ContentViewHolder) {
            RichAtColumnEditText contentEdit = ((ContentViewHolder) holder).getContentEdit();
            //刷新数据
            contentEdit.setUserMap(columnBean.getContent(), columnBean, userMap);
            // The placeholder text only appears while the text editor is the sole item.
            contentEdit.setHint(getItemCount() == 1 ? "分享你的心情和观点（正文）" : null);

            ((ContentViewHolder) holder).setListener(() -> {
                if (haveMarkListener != null) haveMarkListener.isHaveMark();
            });
            contentEdit.addAtEditTextListener(((ContentViewHolder) holder).getListener());
        }
        else if (holder instanceof ImageViewHolder) {
            //绑定点击事件
            if (itemClickListener != null)
                ((ImageViewHolder) holder).getDeleteView().setOnClickListener(
                        new ItemClickHandler(position));

            //刷新设置文本监听
            if (((ImageViewHolder) holder).getWatcher() !=null)
                ((ImageViewHolder) holder).getDescribeEdit().removeTextChangedListener(
                        ((ImageViewHolder) holder).getWatcher());
            //设置空格监听
            EditTextUtils.setEditTextInputSpace(((ImageViewHolder) holder).getDescribeEdit(), 15);
            //刷新数据
            ((ImageViewHolder) holder).getDescribeEdit().setText(columnBean.getDesc());
            ((ImageViewHolder) holder).getDescribeEdit().setHint("图片描述（可编辑）");
            //设置图片描述的 EditTextWatch监听
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    columnBean.setDesc(s.toString());
                }
            };
            ((ImageViewHolder) holder).getDescribeEdit().addTextChangedListener(watcher);
            ((ImageViewHolder) holder).setWatcher(watcher);

            //刷新图片信息
            loadImage(((ImageViewHolder) holder).getImageView(),columnBean.getImageUrl(),columnBean.getScale());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 3) {//类型为图片，初始化图片描述布局
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rich_release_image, parent, false);
            holder = new ImageViewHolder(inflate); //加载图片描述布局
        } else {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rich_release_content, parent, false);
            holder = new ContentViewHolder(inflate); //加载正文编辑布局
        }
        return holder;
    }

    //正文编辑框已启用时，重新切换一次启用状态
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof ContentViewHolder) {
            View contentEdit = ((ContentViewHolder) holder).getContentEdit();
            // Only an enabled editor is toggled off and on again; a disabled one stays disabled.
            if (contentEdit.isEnabled()) {
                contentEdit.setEnabled(false);
                contentEdit.setEnabled(true);
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Text editors are reset through their clear method. Image rows drop their watcher, so
        // later edits on the reused view no longer reach the old bean.
        if (holder instanceof ContentViewHolder) {
            ((ContentViewHolder) holder).getContentEdit().clear();
        } else if (holder instanceof ImageViewHolder){
            //解除图片描述的输入监听
            ((ImageViewHolder) holder).getDescribeEdit().removeTextChangedListener(
                    ((ImageViewHolder) holder).getWatcher());
        }
    }

    //static - 图片布局
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        //图片
        private final AppCompatImageView imageView;
        //删除键
        private final AppCompatImageView deleteView;
        //"图片描述"
        private final FixedLineHeightEditText describeEdit;
        /**
         * The watcher currently attached to describeEdit; null until the first bind.
         */
        private TextWatcher watcher;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageUrl_release_rich);
            deleteView = itemView.findViewById(R.id.imageDelete_release_rich);
            describeEdit = itemView.findViewById(R.id.imageDescribe_release_rich);
        }

        public AppCompatImageView getImageView() {
            return imageView;
        }

        public AppCompatImageView getDeleteView() {
            return deleteView;
        }

        public FixedLineHeightEditText getDescribeEdit() {
            return describeEdit;
        }

        public TextWatcher getWatcher() {
            return watcher;
        }

        public TextWatcher setWatcher(TextWatcher watcher) {
            this.watcher = watcher;
            return watcher;
        }
    }

    //static - 文字编辑布局
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        //"正文" 编辑框
        private final RichAtColumnEditText contentEdit;

        /**
         * Replaced on each bind and then registered on contentEdit.
         */
        private RichAtColumnEditText.OnAtEditTextListener listener;

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            contentEdit = itemView.findViewById(R.id.contentEdit_release_rich);
        }

        public RichAtColumnEditText getContentEdit() {
            return contentEdit;
        }

        public RichAtColumnEditText.OnAtEditTextListener getListener() {
            return listener;
        }

        public RichAtColumnEditText.OnAtEditTextListener setListener(RichAtColumnEditText.OnAtEditTextListener listener) {
            this.listener = listener;
            return listener;
        }
    }

    //设置At编辑框是否含有At标记
    private OnHaveMarkListener haveMarkListener;

    public void setOnAtEditHaveMarkListener(OnHaveMarkListener haveMarkListener) {
        this.haveMarkListener = haveMarkListener;
    }

    public interface OnHaveMarkListener{
        void isHaveMark();
    }

    //局部监听器
    private ReleaseContentAdapter.OnItemClickListener itemClickListener;
    public void setOnItemClickListener(ReleaseContentAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
    //点击监听器
    private class ItemClickHandler implements View.OnClickListener{
        /**
         * The position this row had when it was bound, reported with the delete view.
         */
        private final int position;

        private ItemClickHandler(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(v,position);
        }
    }
}
