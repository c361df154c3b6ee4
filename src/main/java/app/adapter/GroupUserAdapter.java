/*
 * Lists group members with an avatar and a name, in one of two display modes fixed at
 * construction. In mode 1 each row shows a role label taken from the member's card value, and a
 * marker on the row whose IM id matches currentImId. In mode 2 the row shows a check image that
 * reflects whether the member is picked. Avatars load through a single Glide RequestManager with
 * circle options. Clicks send bind-time values to UserClickListener, so after toggling a member's
 * check flag the caller should call refreshItem or refresh.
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
import com.eldenor.semiknow.bean.GroupUserBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupUserAdapter extends RecyclerView.Adapter<GroupUserAdapter.UserViewHolder> {
    /**
     * Shared by reference with the caller, and a null argument becomes an empty list.
     */
    public final List<GroupUserBean> items;
    public UserClickListener itemClickListener;

    public final int mode; //mode==1  默认,展开群用户  mode==2,添加群成员
    /**
     * Compared with each member's IM id in mode 1 through TextUtils.equals, which also counts two
     * nulls as equal.
     */
    public final String currentImId;
    /**
     * This Glide RequestManager is created once from the constructor's context and reused for
     * every row's avatar.
     */
    public final RequestManager imageLoader;

    public final BaseRequestOptions avatarOptions;

    public GroupUserAdapter(Context context, List<GroupUserBean> items, int mode, String currentImId) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        this.mode = mode;
        this.currentImId = currentImId;

        this.avatarOptions = GlideOptionsUtils.CircleImageOptions();


        this.imageLoader = Glide.with(context);
    }

    public interface UserClickListener {
        void onUserClick(View view, int position, String imId, String userName, boolean check);
    }

    public interface UserLongClickListener {
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_user, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        bindUserItem(holder, position);
    }

    public void setOnItemClickListener(UserClickListener listener) {
        this.itemClickListener = listener;
    }

    // The long-click listener is not kept.
    public void setOnItemLongClickListener(UserLongClickListener listener) {
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Rebinds one row only, for example after the caller flips that member's check flag in mode 2,
     * so its check image and click snapshot update.
     */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public void bindUserItem(@NonNull UserViewHolder holder, int position) {
        if (itemClickListener != null) {
            // The click handler captures the IM id, name and check flag as they are now. A later
            // change to the bean only reaches clicks after a rebind.
            holder.itemView.setOnClickListener(new UserItemListener(position, items.get(position).getImId(), items.get(position).getUsername(), items.get(position).isCheck()));
        }

        holder.nameView.setText(items.get(position).getUsername());
        // In any mode other than 1 or 2, the check, role and self-marker views keep whatever state
        // the layout or an earlier bind gave them.
        if (mode == 1) {
            holder.checkView.setVisibility(View.GONE);//不显示
            int card = items.get(position).getCard();
            // Card 0 and card 1 each show a fixed role label. Any other value, such as 2, hides
            // the label.
            switch (card) {
                case 0:
                    holder.cardView.setVisibility(View.VISIBLE);
                    holder.cardView.setText("群主");
                    break;
                case 1:
                    holder.cardView.setVisibility(View.VISIBLE);
                    holder.cardView.setText("管理员");
                    break;
                default:
                    holder.cardView.setVisibility(View.GONE);
                    break;
            }
            if (TextUtils.equals(items.get(position).getImId(), currentImId)) {
                holder.mineView.setVisibility(View.VISIBLE);
            } else {
                holder.mineView.setVisibility(View.GONE);
            }

        } else if (mode == 2) {
            holder.checkView.setVisibility(View.VISIBLE); //显示
            if (items.get(position).isCheck()) {
                holder.checkView.setBackgroundResource(R.drawable.png_chat_group_create_pressed);
            } else {
                holder.checkView.setBackgroundResource(R.drawable.png_chat_group_create_normal);
            }
        }
        // Glide's placeholder and error images cover the loading and failure cases. The
        // empty-avatar branch cancels any pending request first, so a recycled row cannot later
        // receive another member's picture.
        if (!TextUtils.isEmpty(items.get(position).getAvatar())) {
            //使用glide加载网络图片
            imageLoader.load(items.get(position).getAvatar())
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(avatarOptions)
                    .into(holder.headView);


        } else {
            imageLoader.clear(holder.headView);
            holder.headView.setImageDrawable(null);
            // The default head is set as the background, beneath the image. Binding a member with
            // an avatar later does not reset this background.
            holder.headView.setBackgroundResource(R.drawable.png_generic_head_defalts);
        }
    }


    /**
     * Holds a snapshot of the bound row. The outer itemClickListener is read only when the click
     * happens.
     */
    public class UserItemListener implements View.OnClickListener, View.OnLongClickListener {
        public final int position;
        public final String userId;
        public final String userName;
        public final boolean check;

        public UserItemListener(int position, String userId, String userName, boolean check) {
            this.position = position;
            this.userId = userId;
            this.userName = userName;
            this.check = check;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onUserClick(v, this.position, this.userId, this.userName, this.check);
        }

        @Override
        public boolean onLongClick(View v) {
            // There is never a long-click listener to call.
            throw new NullPointerException();
        }
    }


    /**
     * Finds all five row views once per inflated layout. Each mode shows or hides some of them
     * during binding.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView headView;
        public final AppCompatTextView nameView;
        public final AppCompatImageView checkView;
        public final AppCompatTextView cardView;
        public final AppCompatTextView mineView;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            checkView = itemView.findViewById(R.id.check_item_user_group);
            headView = itemView.findViewById(R.id.head_item_user_group);
            nameView = itemView.findViewById(R.id.name_item_user_group);
            cardView = itemView.findViewById(R.id.card_item_user_group);
            mineView = itemView.findViewById(R.id.mine_item_user_group);
        }
    }
}
