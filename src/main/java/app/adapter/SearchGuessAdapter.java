/*
 * Shows a list of strings as tappable labels, each trimmed for display. Taps are reported through
 * OnGuessClickListener with the row's position and the full, untrimmed string. The list is kept
 * rather than copied, so the caller edits it and calls refresh to rebind every row.
 */
package app.adapter;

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

public class SearchGuessAdapter extends RecyclerView.Adapter<SearchGuessAdapter.GuessViewHolder> {
    /**
     * A null argument in the constructor becomes an empty ArrayList, so getItemCount can always
     * call size.
     */
    public final List mGuessList;
    public OnGuessClickListener mListener;

    public interface OnGuessClickListener {
        void onGuessClick(View clickView, int position, String text);
    }

    public SearchGuessAdapter(List guessList) {
        mGuessList = guessList == null ? new ArrayList() : guessList;
    }

    @NonNull
    @Override
    public GuessViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_guess, parent, false);
        return new GuessViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull GuessViewHolder holder, int position) {
        onBindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return mGuessList.size();
    }

    public void onBindItem(@NonNull GuessViewHolder holder, int position){
        // The string is cast once and used by both the listener and the label; the listener keeps
        // it whole while the label trims it. For example, "abcdefgh" shows as "abcdef...", a
        // string of six characters or fewer shows unchanged, and a null or empty string shows
        // nothing.
        final String guess = (String) mGuessList.get(position);
        // The click is wired to the text view rather than the whole row, and only when a listener
        // is already registered at bind time.
        if(mListener != null){
            holder.content.setOnClickListener(new GuessClickListener(position, guess));
        }
        // Show at most 6 characters, followed by an ellipsis when longer
        holder.content.setText(TextUtils.isEmpty(guess) ? "" : guess.length() > 6 ? guess.substring(0, 6) + "..." : guess);
    }

    public void refresh(){
        notifyDataSetChanged();
    }

    public void setOnGuessClickListener(OnGuessClickListener listener) {
        mListener = listener;
    }

    public static class GuessViewHolder extends RecyclerView.ViewHolder{
        public final AppCompatTextView content;

        public GuessViewHolder(@NonNull View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content_guess_search);
        }
    }

    public class GuessClickListener implements View.OnClickListener{

        public final int position;
        /**
         * The full guess as passed in, before the display trimming, so the handler gets the
         * complete text.
         */
        public final String key;

        public GuessClickListener(int position, String guess) {
            this.position = position;
            key = guess;
        }

        @Override
        public void onClick(View view) {
            mListener.onGuessClick(view, position, key);
        }
    }
}
