/*
 * Lists history entries with an avatar, a name, rich-text content and a time label that appears
 * only where the time changes from the previous row. The caller owns the list of HistoryBean
 * objects: it appends to it and then calls appendItems, or calls refresh for a full redraw. One
 * Glide request manager bound to the constructor's context and one corner transformation are built
 * once and reused for every avatar load. Taps report the position, post id, play id and card value
 * to the OnHistoryClickListener.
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
import com.bumptech.glide.load.MultiTransformation;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.HistoryBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.RichUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    private final Context context;

    private final List items;

    private final RequestManager glide;

    /**
     * Built once in the constructor rather than on every bind, and applied to each avatar request.
     */
    private final MultiTransformation cornerTransform;

    private OnHistoryClickListener listener;



    public HistoryAdapter(Context context, List items) {
        this.items = (items != null) ? items : new ArrayList();
        this.context = context;
        this.cornerTransform = GlideOptionsUtils.CornerImageOptions(context);
        this.glide = Glide.with(context);
    }

    /**
     * Call after newSize entries have been appended. The range starts at the new count minus
     * newSize, for example 10 minus 4 gives rows 6 to 9.
     */
    public void appendItems(int newSize) {
        notifyItemRangeInserted(getItemCount() -newSize,newSize);
        notifyItemRangeChanged(getItemCount() -newSize,newSize);
    }

    /**
     * Needed when entries change anywhere other than the end, since each time label depends on the
     * row before it.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    private void bindItem(HistoryViewHolder holder,int position){

        HistoryBean historyBean = (HistoryBean) items.get(position);

        if(listener!=null){
            // The handler stores the position and the bean's ids and card value as read at bind
            // time.
            holder.itemView.setOnClickListener(new HistoryClickListener(position,historyBean.getPostId(),historyBean.getPlayId(),historyBean.getPostCard()));
        }

        Map<String, String> atUserMap = historyBean.getAtUserMap();
        // Content is turned into styled text by RichUtils using the entry's map of mentioned
        // users.
        HistoryViewHolder.getContent(holder).setText(RichUtils.parseRichText(context, historyBean.getContent(),atUserMap, null));
        HistoryViewHolder.getName(holder).setText(historyBean.getName());

        showTimeLabel(HistoryViewHolder.getTime(holder), position);

        String headUrl = historyBean.getHeadUrl();
        // An empty URL clears the image view, so a recycled row does not keep the previous entry's
        // avatar or a pending load.
        if(!TextUtils.isEmpty(headUrl)){
            glide.load(headUrl).transform(cornerTransform).into(HistoryViewHolder.getHead(holder));
        } else {
            glide.clear(HistoryViewHolder.getHead(holder));
        }
    }

    @Override
    public int getItemCount() {
        return items!=null?items.size():0;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
        return new HistoryViewHolder(view);
    }

    /**
     * Shows the time label only at the start of a run of equal times. Times Today, Today,
     * Yesterday show labels on rows 0 and 2.
     */
    private void showTimeLabel(final AppCompatTextView tvTime, int position) {
        String thisTime = ((HistoryBean) items.get(position)).getTime();
        if (position == 0) {
            tvTime.setVisibility(View.VISIBLE);
            tvTime.setText(thisTime);
        } else {
            //和上一条time相同的话就不显示标签了
            String lastTime = ((HistoryBean) items.get(position - 1)).getTime();
            if (!TextUtils.equals(thisTime, lastTime)) {
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText(thisTime);
            } else {
                tvTime.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        bindItem(holder,position);
    }

    public void setOnItemClickListener(HistoryAdapter.OnHistoryClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(HistoryAdapter.OnItemLongClickListener listener) {
    }

    public interface OnItemLongClickListener {
    }

    public interface OnHistoryClickListener {
        void onHistoryClick(int position, String postId, String playId, int postCard);
    }

    private class HistoryClickListener implements View.OnClickListener,View.OnLongClickListener {

        private final int position;

        private final String postId;

        private final String playId;

        private final int postCard;

        public HistoryClickListener(int position, String postId, String playId, int postCard) {
            this.position = position;
            this.postId = postId;
            this.playId = playId;
            this.postCard = postCard;
        }

        @Override
        public void onClick(View view) {
            listener.onHistoryClick(position,postId,playId,postCard);
        }

        @Override
        public boolean onLongClick(View view) {
            // no long-click listener is ever stored
            throw new NullPointerException();
        }
    }

    /**
     * Caches the avatar, name, content and time views found once at creation. The static accessors
     * let the adapter reach the private fields.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView time ;

        private final AppCompatTextView name ;

        private final AppCompatTextView content ;

        private final AppCompatImageView head;

        public HistoryViewHolder(View view) {
            super(view);
            head = view.findViewById(R.id.head_item_history);
            name = view.findViewById(R.id.name_item_history);
            content = view.findViewById(R.id.content_item_history);
            time = view.findViewById(R.id.time_item_history);
        }

        private static AppCompatTextView getContent(HistoryViewHolder holder) {
            return holder.content;
        }

        private static AppCompatTextView getName(HistoryViewHolder holder) {
            return holder.name;
        }

        private static AppCompatTextView getTime(HistoryViewHolder holder) {
            return holder.time;
        }

        private static AppCompatImageView getHead(HistoryViewHolder holder) {
            return holder.head;
        }
    }
}
