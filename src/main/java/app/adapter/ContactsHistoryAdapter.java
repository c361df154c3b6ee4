/*
 * Shows a list of strings, one per row, and reports a tap on a row with its position and text
 * through OnHistoryClickListener. The list passed in is kept as is, so the caller edits it and
 * calls refresh to redraw every row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;

import java.util.ArrayList;
import java.util.List;

public class ContactsHistoryAdapter extends RecyclerView.Adapter<ContactsHistoryAdapter.HistoryViewHolder> {
    /**
     * Elements are cast to String for the listener and shown as CharSequence. A null argument
     * becomes a new empty list, so getItemCount can always call size.
     */
    public final List mHistoryList;
    public OnHistoryClickListener mListener;

    public interface OnHistoryClickListener {
        void onHistoryClick(View clickView, int position, String text);
    }

    public ContactsHistoryAdapter(List historyList) {
        mHistoryList = historyList == null ? new ArrayList() : historyList;
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts_history, parent, false);
        return new HistoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        onBindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return mHistoryList.size();
    }

    public void onBindItem(@NonNull HistoryViewHolder holder, int position){
        // The row listener is attached only if one is registered at bind time. The text it carries
        // is the string read during this bind, not at click time.
        if(mListener != null){
            holder.itemView.setOnClickListener(new HistoryClickListener(position, (String) mHistoryList.get(position)));
        }
        holder.content.setText((CharSequence) mHistoryList.get(position));
    }

    /**
     * Rebinds all rows; this is the only way list edits reach the screen, since no per-item notify
     * method is offered.
     */
    public void refresh(){
        notifyDataSetChanged();
    }

    public void setOnHistoryClickListener(OnHistoryClickListener listener) {
        mListener = listener;
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder{
        public final AppCompatTextView content;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content_contacts_history);
        }
    }

    /**
     * Non-static so it reaches the adapter's mListener. It hands back the captured position and
     * text unchanged.
     */
    public class HistoryClickListener implements View.OnClickListener{

        public final int position;
        public final String text;

        public HistoryClickListener(int position, String text) {
            this.position = position;
            this.text = text;
        }

        @Override
        public void onClick(View view) {
            mListener.onHistoryClick(view, position, text);
        }
    }
}
