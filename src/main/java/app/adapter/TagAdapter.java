/*
 * Shows post tags as text rows and reports taps with the row's position and tag text. The list is
 * kept by reference, so callers edit it and then call refresh. The click listener must be set
 * before binding, because handlers are attached only in bindTagItem.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.PostTagBean;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
    /**
     * A null argument becomes an empty list, so getItemCount and binding never see null.
     */
    public final List<PostTagBean> tags;
    public TagClickListener itemClickListener;

    public TagAdapter(List<PostTagBean> tags) {
        if (tags != null) {
            this.tags = tags;
        } else {
            this.tags = new ArrayList<>();
        }
    }


    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * The content is read from the same bean for both the handler and the label, so the reported
     * text matches what the row shows at bind time.
     */
    public void bindTagItem(TagViewHolder holder, int position) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new TagAdapter.TagItemListener(position, tags.get(position).getContent()));
        }

        holder.contentView.setText(tags.get(position).getContent());
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_release_tag, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        bindTagItem(holder, position);

    }

    public void setOnItemClickListener(TagClickListener listener) {
        this.itemClickListener = listener;
    }


    public interface TagClickListener {
        void onTagClick(View view, int position, String content);
    }

    /**
     * Captures the position and text at bind time. itemClickListener is read when the click
     * happens, so a listener set later still receives clicks from rows bound earlier.
     */
    public class TagItemListener implements View.OnClickListener {
        public final int position;
        public final String content;

        public TagItemListener(int position, String content) {
            this.position = position;
            this.content = content;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onTagClick(v, position, content);
        }
    }

    /**
     * Finds the tag's text view once per inflated row, so binding only sets its text.
     */
    public static class TagViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatTextView contentView;

        public TagViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.content_tag_item_release);
        }
    }
}
