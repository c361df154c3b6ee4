/*
 * Feeds a RecyclerView with one head image per AnswerUserBean item, each row inflated from
 * item_floating_window. onBindViewHolder passes every row to bindHead. bindHead loads the bean's
 * head address through one shared Glide RequestManager with a shared corner transformation, or
 * shows the default head drawable when the address is empty. The list passed in is held by
 * reference, so callers change it and then call refreshAll to redraw.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.AnswerUserBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;

import java.util.ArrayList;
import java.util.List;

public class FloatingWindowAdapter extends RecyclerView.Adapter {

    public final List items;
    public final RequestManager glide;
    public final MultiTransformation cornerTransform;

    /**
     * A null list becomes an empty ArrayList, so getItemCount and bindHead never work on a null
     * list.
     */
    public FloatingWindowAdapter(Context context, List items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList();
        }
        // Built once here and reused by every load in bindHead.
        cornerTransform = GlideOptionsUtils.CornerImageOptions(context);
        glide = Glide.with(context);
    }
    public void refreshAll() {
        notifyDataSetChanged();
    }

    public void bindHead(@NonNull FloatingViewHolder holder, int position) {
        if (!TextUtils.isEmpty(((AnswerUserBean) items.get(position)).getHead())) {
            glide.load(((AnswerUserBean) items.get(position)).getHead())
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .transform(cornerTransform)
                    .into(holder.headImage);
        } else {
            // Clearing cancels any load still tied to this recycled view, so an older image cannot
            // land after the default is shown.
            glide.clear(holder.headImage);
            holder.headImage.setBackgroundResource(R.drawable.png_generic_head_defalts);
        }
    }

    @NonNull
    @Override
    public FloatingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_floating_window, parent, false);
        return new FloatingViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHead((FloatingViewHolder) holder, position);
    }

    public static class FloatingViewHolder extends RecyclerView.ViewHolder {

        public final AppCompatImageView headImage;

        public FloatingViewHolder(@NonNull View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.head_item_floating_window);
        }
    }
}
