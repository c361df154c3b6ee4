/*
 * Lists post tags, either as a ranked list or as search results with the typed keyword
 * highlighted. Each bind reads the PostTagBean at that position. A create bean shows its create
 * label and check-coloured text. Any other bean shows black text, and when highlighting is on,
 * every case-insensitive keyword match is wrapped in HTML font markup. updateKeyword switches
 * between the two modes and rebinds all rows. Clicks report the row's position and tag text to the
 * registered listener.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.PostTagBean;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TagSelectAdapter extends RecyclerView.Adapter{

    private final Context context;

    /**
     * Raw list that must hold PostTagBean entries, because bindTag casts each one.
     */
    private final List items;

    /**
     * True in keyword mode, where text can be highlighted and every row gets the fourth sort icon.
     * False gives the first three rows their ranked icons.
     */
    private boolean highlight;

    /**
     * Stays null until updateKeyword runs. The isEmpty check in bindTag covers both null and
     * empty.
     */
    private String keyword;

    private OnTagClickListener listener;

    public TagSelectAdapter(Context context, List items,boolean highlight) {
        this.items = (items != null) ? items : new ArrayList();
        this.context = context;
        this.highlight = highlight;
    }

    public void updateKeyword(boolean highlight,String keyword){
        this.highlight = highlight;
        this.keyword = keyword;
        notifyDataSetChanged();
    }


    private void bindTag(TagViewHolder holder, int position) {
        // Position and content are fixed when the row binds.
        if(listener!=null){
            holder.itemView.setOnClickListener(new TagClickListener(position, ((PostTagBean) items.get(position)).getContent()));
        }

        String tag = ((PostTagBean) items.get(position)).getContent();
        if(((PostTagBean) items.get(position)).isCreate()) {
            TagViewHolder.getCreate(holder).setVisibility(View.VISIBLE);
            TagViewHolder.getContent(holder).setTextColor(ContextCompat.getColor(context,R.color.poop_release_tag_check));
            TagViewHolder.getContent(holder).setText(tag);
        }
        else{

            TagViewHolder.getCreate(holder).setVisibility(View.GONE);
            TagViewHolder.getContent(holder).setTextColor(ContextCompat.getColor(context,R.color.fontColor_black1));
            // This check keeps an empty keyword out of appendHighlighted, where it would match at
            // every index without advancing and the loop would never end.
            if(highlight&&!TextUtils.isEmpty(keyword)){
                StringBuilder sb = new StringBuilder();
                int lastPosition = appendHighlighted(tag, sb);
                // lastPosition is the end of the last match, or 0 when nothing matched. So this
                // appends either the rest of the tag or the whole tag.
                if (lastPosition < tag.length()) {
                    sb.append(tag.substring(lastPosition));
                }
                TagViewHolder.getContent(holder).setText(Html.fromHtml(sb.toString(), Html.FROM_HTML_MODE_LEGACY));
            }
            else{
                TagViewHolder.getContent(holder).setText(tag);
            }
        }
        if(highlight) {
            TagViewHolder.getImage(holder).setBackgroundResource(R.drawable.png_hotspot_sort_four);
             }
        else {
            // Ranked icons depend only on adapter position. For example, positions 0, 1 and 2 get
            // icons one to three, and position 5 gets icon four.
            switch (position) {
                case 0:
                    TagViewHolder.getImage(holder).setBackgroundResource(R.drawable.png_hotspot_sort_one);
                    break;
                case 1:
                    TagViewHolder.getImage(holder).setBackgroundResource(R.drawable.png_hotspot_sort_two);
                    break;
                case 2:
                    TagViewHolder.getImage(holder).setBackgroundResource(R.drawable.png_hotspot_sort_three);
                    break;
                default:
                    TagViewHolder.getImage(holder).setBackgroundResource(R.drawable.png_hotspot_sort_four);
            }
        }
    }

    /**
     * Finds matches on lower-cased copies but copies slices from the original text, so the
     * original case is kept. Example with text 'Java java' and keyword 'ja': the match at 0
     * appends the post_tag_color string, 'Ja' and '</font>', setting lastPosition to 2. The next
     * match, at 5, appends 'va ', then the markup around 'ja', setting lastPosition to 7. No
     * further match follows, so it returns 7 and bindTag appends 'va'.
     */
    private int appendHighlighted(String text, StringBuilder sb) {
        int lastPosition = 0;
        int matchIndex;

        while ((matchIndex=text.toLowerCase(Locale.getDefault()).indexOf(keyword.toLowerCase(Locale.getDefault()), lastPosition))!=-1){
            sb.append(text, lastPosition, matchIndex);
            sb.append(context.getString(R.string.post_tag_color));
            sb.append(text, matchIndex, keyword.length()+ matchIndex);
            sb.append("</font>");
            lastPosition = keyword.length()+ matchIndex;
        }
        return lastPosition;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pop_release_tag, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTag((TagViewHolder) holder,position);
    }

    public void setOnItemClickListener(TagSelectAdapter.OnTagClickListener listener) {
        this.listener = listener;
    }

    public interface OnTagClickListener {
        void onTagClick( View view,int position, String keyword);
    }

    /**
     * Carries the tag text captured at bind, which onTagClick receives as its keyword argument.
     */
    private class TagClickListener implements View.OnClickListener {

        private final int position;

        private final String content;

        public TagClickListener(int position, String content) {
            this.position = position;
            this.content = content;
        }

        @Override
        public void onClick(View view) {
            listener.onTagClick( view,position,content);
        }
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView image ;

        private final AppCompatTextView content ;

        private final AppCompatTextView create;

        public TagViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image_item_tag_release_pop);
            content = view.findViewById(R.id.content_item_tag_release_pop);
            create = view.findViewById(R.id.create_item_tag_release_pop);
        }

        private static AppCompatTextView getCreate(TagViewHolder holder) {
            return holder.create;
        }

        private static AppCompatTextView getContent(TagViewHolder holder) {
            return holder.content;
        }

        private static AppCompatImageView getImage(TagViewHolder holder) {
            return holder.image;
        }
    }
}
