/*
 * Lists users with a name, a circular avatar and a check icon; each row's checked state lives on
 * its GroupCreateBean, and this adapter only displays it. A tap reports the position and the check
 * state the row had when it was bound, and nothing here changes that state. Redrawing a changed
 * row takes updateItem for one row or refresh for all of them. Avatars load through one shared
 * Glide request manager, with circle options built once in the constructor.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.GroupCreateBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class GroupCreateAdapter extends RecyclerView.Adapter<GroupCreateAdapter.GroupViewHolder> {

    public final List items;
    public final RequestManager glide;
    /**
     * Created once and applied to every avatar request.
     */
    public final BaseRequestOptions circleOptions;
    public OnGroupItemClickListener listener;

    /**
     * A null list becomes an empty ArrayList; a non-null list is kept by reference.
     */
    public GroupCreateAdapter(Context context, List items) {
        if (null != items) {
            this.items = items;
        } else {
            this.items = new ArrayList();
        }
        circleOptions = GlideOptionsUtils.CircleImageOptions();
        glide = Glide.with(context);
    }

    public void refresh() {
        notifyDataSetChanged();
    }


    @NotNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_default, parent, false);
        return new GroupViewHolder(itemView);
    }

    /**
     * Rebinds one row, so both its icon and its click listener pick up the bean's current state;
     * without this, the row keeps its old icon and keeps reporting the old checked value.
     */
    public void updateItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        if (null != listener) {
            // The checked flag is captured at bind, so a row bound unchecked reports false on
            // every tap until it is bound again, even after its bean is flipped.
            holder.itemView.setOnClickListener(new CheckClickListener(position, ((GroupCreateBean) items.get(position)).isCheck()));
        }
        holder.nameView.setText(((GroupCreateBean) items.get(position)).getUsername());
        // The check icon is drawn as a background, switching between the pressed and normal
        // drawables on every bind so recycled rows never keep a stale icon.
        if (((GroupCreateBean) items.get(position)).isCheck()) {
            holder.checkIcon.setBackgroundResource(R.drawable.png_chat_group_create_pressed);

        } else {
            holder.checkIcon.setBackgroundResource(R.drawable.png_chat_group_create_normal);

        }
        // A non-empty avatar loads with the default head as placeholder and error image, cropped
        // to a circle.
        if (!TextUtils.isEmpty(((GroupCreateBean) items.get(position)).getAvatar())) {
            glide.load(((GroupCreateBean) items.get(position)).getAvatar()).placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(circleOptions)
                    .into(holder.avatar);
        } else {
            // Cancels any pending load on a recycled view before the default head is set as the
            // background.
            glide.clear(holder.avatar);
            holder.avatar.setImageDrawable(null);
            holder.avatar.setBackgroundResource(R.drawable.png_generic_head_defalts);
        }

    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView checkIcon;
        public final AppCompatImageView avatar;
        public final AppCompatTextView nameView;

        /**
         * Looks up the three views once for each inflated row.
         */
        public GroupViewHolder(@NotNull View itemView) {
            super(itemView);
            checkIcon = itemView.findViewById(R.id.check_item_default_group);
            avatar = itemView.findViewById(R.id.head_item_default_group);
            nameView = itemView.findViewById(R.id.name_item_default_group);
        }

    }


    public void setOnItemClickListener(OnGroupItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnGroupItemClickListener {
        void onItemClick(View v, int position, boolean isCheck);
    }

    /**
     * Inner class, so the listener is read when the tap happens.
     */
    public class CheckClickListener implements View.OnClickListener {

        public final int position;
        public final boolean checked;

        public CheckClickListener(int position, boolean checked) {
            this.position = position;
            this.checked = checked;
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, position, checked);
        }
    }

}
