/*
 * Shows a list of chats as rows with a name and an avatar, and reports taps to a listener set by
 * the caller. The constructor keeps the caller's list, or an empty one for null, and builds one
 * Glide request manager and one corner transformation that every bind reuses. onBindViewHolder
 * reads each row's UserListBean, loads its avatar or falls back to a default head drawable, and
 * attaches a ChatClickListener holding that row's data only when a listener is already set. Rows
 * bound before setOnVerItemClickListener get no click handler until they are bound again, for
 * example after refresh.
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
import com.bumptech.glide.load.MultiTransformation;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.db.bean.UserListBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ChatForwardListAdapter extends RecyclerView.Adapter<ChatForwardListAdapter.ChatViewHolder> {

    /**
     * Raw list whose elements are cast to UserListBean on every access; the caller's list is kept
     * by reference, so its later changes appear once refresh runs.
     */
    public final List items;
    public final RequestManager glide;
    /**
     * Built once from the context and applied to every avatar request.
     */
    public final MultiTransformation cornerTransform;
    public OnVerItemClickListener listener;

    /**
     * A null list is replaced by an empty ArrayList so that getItemCount and get never meet null.
     */
    public ChatForwardListAdapter(@NotNull Context context, List items) {
        if (null != items) {
            this.items = items;
        } else {
            this.items = new ArrayList();
        }
        cornerTransform = GlideOptionsUtils.CornerImageOptions(context);
        glide = Glide.with(context);
    }

    /**
     * Rebinds every row, which is needed after the caller changes the shared list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    @NotNull
    @Override
    public ChatViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_forward_ver, parent, false);
        return new ChatViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {
        if (null != listener) {
            // The position and row fields are copied at bind time, so a tap reports the values the
            // row had when it was last bound.
            holder.itemView.setOnClickListener(new ChatClickListener(position, ((UserListBean) items.get(position)).getChatId(),
                            ((UserListBean) items.get(position)).getName(), ((UserListBean) items.get(position)).getAvatar()
                            , ((UserListBean) items.get(position)).getChatType()
                    )
            );
        }
        holder.name.setText(((UserListBean) items.get(position)).getName());
        // For a non-empty avatar the default head shows while loading and again on error, and the
        // corner transform rounds the result.
        if (!TextUtils.isEmpty(((UserListBean) items.get(position)).getAvatar())) {
            glide.load(((UserListBean) items.get(position)).getAvatar()).placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .transform(cornerTransform)
                    .into(holder.avatar);
        } else {
            // Clearing cancels a pending load on a recycled view, so an earlier row's avatar
            // cannot arrive here later; the default head is then shown as the background.
            glide.clear(holder.avatar);
            holder.avatar.setImageDrawable(null);
            holder.avatar.setBackgroundResource(R.drawable.png_generic_head_defalts);
        }

    }


    /**
     * Takes effect only for rows bound after this call.
     */
    public void setOnVerItemClickListener(OnVerItemClickListener listener) {
        this.listener = listener;
    }

    public static class ChatViewHolder extends RecyclerView.ViewHolder {

        public final AppCompatImageView avatar;
        public final AppCompatTextView name;


        public ChatViewHolder(@NotNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.head_item_chat_forward_ver);
            name = itemView.findViewById(R.id.name_item_chat_forward_ver);

        }

    }

    /**
     * Inner class, so onClick reads the adapter's listener field when tapped, while the row data
     * stays fixed from construction.
     */
    public class ChatClickListener implements View.OnClickListener {

        public final int position;
        public final String chatId;
        public final String name;
        public final String avatar;
        public final int chatType;

        public ChatClickListener(int position, String chatId, String name, String avatar, int chatType) {
            this.position = position;
            this.chatId = chatId;
            this.name = name;
            this.avatar = avatar;
            this.chatType = chatType;
        }


        @Override
        public void onClick(View v) {
            listener.onItemClick(v, position, chatId, name, avatar, chatType);
        }
    }

    public interface OnVerItemClickListener {
        void onItemClick(View v, int position, String chatId, String name, String avatar, int chatType);
    }


}
