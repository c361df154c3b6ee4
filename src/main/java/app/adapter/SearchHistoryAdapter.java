/*
 * Shows search-history keywords in a RecyclerView, one text view per row with long keywords
 * shortened. Binding reads the string at the position, attaches a click listener to the text view
 * and a long-click listener to the whole row, each only when the matching callback has been
 * registered. HistoryItemListener serves both gestures and forwards the captured position and
 * keyword. The list is kept by reference, so callers change it and then call refresh.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Never null: the constructor substitutes an empty list, so getItemCount needs no check.
     */
    public final List historyList;
    //设置监听事件
    public OnHistoryClickListener itemClickListener;
    public OnHistoryLongClickListener itemLongClickListener;
    public interface OnHistoryClickListener{
        /**
         * bean is the full keyword, not the shortened text shown in the row.
         */
        void onHistoryClick(View view, int position, String bean);
    }
    public interface OnHistoryLongClickListener{
        void onHistoryLongClick(View view, int position, String bean);
    }
    public SearchHistoryAdapter(List historyList){
        if(historyList!=null){
            this.historyList =historyList;
        }else {
            this.historyList =new ArrayList<>();
        }
    }
    //刷新
    public void refresh() {
        notifyDataSetChanged();
    }
    //绑定
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    public void bindHistoryItem(@NonNull SearchHistoryViewHolder holder, final int position){
        // Every element must be a String, or this cast throws during binding.
        final String bean=(String) historyList.get(position);
        // Listeners registered after this bind only reach rows that are bound again.
        if(itemClickListener!=null){
            SearchHistoryViewHolder.getContentView(holder).setOnClickListener(new HistoryItemListener(position,bean));
        }
        if(itemLongClickListener!=null){
            holder.itemView.setOnLongClickListener(new HistoryItemListener(position,bean));
        }
        // Null or empty shows an empty string; longer than six characters keeps the first six plus
        // "...", so "keyboards" becomes "keyboa..."; six or fewer are shown unchanged.
        SearchHistoryViewHolder.getContentView(holder).setText(TextUtils.isEmpty(bean)? "" :(bean.length()>6?(bean.substring(0,6)+"..."):bean));
    }
    @Override
    public SearchHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, parent, false);
        return new SearchHistoryViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return historyList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHistoryItem((SearchHistoryViewHolder) holder,position) ;
    }

    public static class SearchHistoryViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView contentView;
        public SearchHistoryViewHolder(View itemView) {
            super(itemView);
            contentView =itemView.findViewById(R.id.content_history_search);
        }

        public static AppCompatTextView getContentView(SearchHistoryViewHolder searchHistoryViewHolder) {
            return searchHistoryViewHolder.contentView;
        }
    }
    /**
     * One class serves both gestures; each bind builds new instances holding that bind's position
     * and keyword.
     */
    public class HistoryItemListener implements  View.OnClickListener,View.OnLongClickListener {
        public final int position;
        public final String keyword;

        public  HistoryItemListener(int position,String keyword) {
            this.position = position;
            this.keyword = keyword;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onHistoryClick(v, position,keyword);
        }

        @Override
        public boolean onLongClick(View v) {
            itemLongClickListener.onHistoryLongClick(v,position,keyword);
            // Returning true consumes the long press, so no click is also delivered for it.
            return true;
        }
    }
    public void setOnHistoryClickListener(OnHistoryClickListener itemListener){
        this.itemClickListener= itemListener;
    }
    public void setOnHistoryLongClickListener(OnHistoryLongClickListener itemLongClickListener){
        this.itemLongClickListener= itemLongClickListener;
    }
}
