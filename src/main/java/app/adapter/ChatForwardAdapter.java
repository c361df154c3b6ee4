/*
 * Shows a horizontal RecyclerView list of chat targets, each row an avatar and a name taken from a
 * UserListBean. onCreateViewHolder inflates the row layout into a ChatForwardViewHolder, and
 * bindItem fills it. Glide loads the avatar with the corner transformation built once in the
 * constructor, and a ChatForwardClickListener is attached that carries the row's chat id, name,
 * avatar and chat type. The host should call setOnHorItemClickListener before rows are bound: rows
 * bound while no listener is set get no click handler until they are rebound, for example through
 * refresh.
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
import com.eldenor.semiknow.db.bean.UserListBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatForwardAdapter extends RecyclerView.Adapter {
    /**
     * Holds UserListBean elements, which bindItem reads by cast. A null list from the caller
     * becomes an empty ArrayList, so getItemCount can call size without a check. The caller's list
     * reference is stored as is, so changes made to it show after refresh.
     */
    public final List items;
    public final RequestManager glideManager;
    public final MultiTransformation cornerTransform;
    public OnChatForwardClickListener itemClickListener;

    public ChatForwardAdapter(Context context, List items) {
        // 初始化数据源
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }

        // Built once here and reused for every row's avatar request, rather than once per bind.
        cornerTransform = GlideOptionsUtils.CornerImageOptions(context);

        // Glide requests started through this manager follow the lifecycle of the given context.
        glideManager = Glide.with(context);   // 绑定Glide
    }

    /**
     * Rebinds every row, which is also how click handlers get attached to rows bound before a
     * listener was set.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ChatForwardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 创建 View，并确定作用的容器
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_forward_hor, parent, false);
        return new ChatForwardViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // 数据绑定
        bindItem((ChatForwardViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(ChatForwardViewHolder holder, int position) {
        // With no listener set, the row gets no handler in this bind. A handler attached earlier
        // stays on a recycled view and reports the values it captured.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(
                    new ChatForwardClickListener(position,
                            ((UserListBean) items.get(position)).getChatId(),
                            ((UserListBean) items.get(position)).getName(),
                            ((UserListBean) items.get(position)).getAvatar(),
                            ((UserListBean) items.get(position)).getChatType()));
        }
        // 头像
        if (!TextUtils.isEmpty(((UserListBean) items.get(position)).getAvatar())) {
            glideManager.load(((UserListBean) items.get(position)).getAvatar())
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .transform(cornerTransform).into(holder.getHeadView());
        } else {
            // With no avatar URL, clear cancels any Glide load still pending for this recycled
            // view, so a previous row's image cannot land here; the default head is then set as
            // the background.
            glideManager.clear(holder.getHeadView());
            holder.getHeadView().setBackgroundResource(R.drawable.png_generic_head_defalts);
        }
        // 聊天对象的名称
        holder.getNameView().setText(((UserListBean) items.get(position)).getName());
    }

    public void setOnHorItemClickListener(OnChatForwardClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnChatForwardClickListener {
        void onHorItemClick(View v, int position, String targetId, String targetName, String avatar, int chatType);  // 点击事件接口函数
    }

    /* 点击事件处理类*/
    public class ChatForwardClickListener implements View.OnClickListener {
        public final int position;
        public final String chatId;
        public final String name;
        public final String avatar;
        public final int chatType;

        /**
         * Snapshots the row's values at bind time, and onClick passes them on unchanged.
         */
        public ChatForwardClickListener(int position, String targetId, String name, String avatar, int chatType) {
            this.position = position;
            this.chatId = targetId;
            this.name = name;
            this.avatar = avatar;
            this.chatType = chatType;
        }

        @Override
        public void onClick(View view) {
            // Reads the adapter's current itemClickListener at tap time; this handler only exists
            // on rows bound while that field was non-null.
            itemClickListener.onHorItemClick(view, position, chatId, name, avatar, chatType);
        }
    }

    /**
     * Looks up the avatar and name views once when the holder is created, so binding does no
     * repeated findViewById.
     */
    public static class ChatForwardViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView headView;
        public final AppCompatTextView nameView;

        public ChatForwardViewHolder(View view) {
            super(view);

            headView = view.findViewById(R.id.head_item_chat_forward_hor);  // 头像
            nameView = view.findViewById(R.id.name_item_chat_forward_hor);  // 聊天对象的名称
        }

        public AppCompatImageView getHeadView() {
            return headView;
        }

        public AppCompatTextView getNameView() {
            return nameView;
        }
    }
}
