/*
 * Binds friend beans to rows with a name and a circular avatar, taking the caller's list by
 * reference. If a click listener is registered before binding, each row wraps it in a
 * FriendItemListener. That listener carries the row's position and friend id as they were at bind
 * time. Avatars load through one Glide request manager with shared circle options, falling back to
 * the default head drawable when the URL is empty.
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
import com.eldenor.semiknow.bean.FriendBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists friends with a name and an avatar. A click reports the row's position and the friend's id.
 */
public class ReleaseRemindAdapter extends RecyclerView.Adapter<ReleaseRemindAdapter.FriendViewHolder> {
    public final List<FriendBean> friends;

    /**
     * Read in bindFriendItem. Rows bound while this is null get no click handler, so a listener
     * set afterwards only reaches rows after refresh or a rebind.
     */
    public FriendClickListener itemClickListener;
    public final RequestManager imageLoader;

    public final BaseRequestOptions avatarOptions;

    /**
     * The caller's list is kept, not copied, and a null list becomes an empty one. One set of
     * circle options is built here and applied to every avatar load.
     */
    public ReleaseRemindAdapter(Context context, List<FriendBean> friends) {
        if (friends != null) {
            this.friends = friends;
        } else {
            this.friends = new ArrayList<>();
        }
        this.avatarOptions = GlideOptionsUtils.CircleImageOptions();
        this.imageLoader = Glide.with(context);
    }

    public interface FriendClickListener {
        void onFriendClick(View view, int position, String friendId);
    }

    @NonNull
    @Override
    public FriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_pop_release_remind, parent, false);
        return new FriendViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // friends is never null after the constructor, so this always returns friends.size().
        return friends != null ? friends.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull FriendViewHolder holder, int position) {
        bindFriendItem(holder, position);
    }

    public void setOnItemClickListener(FriendClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Rebinds all rows. This is needed after editing friends, or after setting the listener, so
     * that new click handlers are attached.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void bindFriendItem(@NonNull FriendViewHolder holder, int position) {
        // The position and id are captured here. After the list changes, a click still reports the
        // old values until the row is bound again.
        if (itemClickListener != null) {
            //在adapter中注册listener,监听到click事件后，调用itemClickListener,由使用adapter的地方获得listener
            holder.itemView.setOnClickListener(new FriendItemListener(position, friends.get(position).getId()));
        }

        // The name is set on every bind, so a recycled row never keeps the previous friend's name.
        holder.nameView.setText(friends.get(position).getName());
        // An empty or null head URL skips Glide and sets the default head as the background
        // instead.
        if (!TextUtils.isEmpty(friends.get(position).getHead())) {
            //使用glide加载网络图片
            imageLoader.load(friends.get(position).getHead())
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(avatarOptions)
                    .into(holder.avatarView);


        } else {
            // Cancels any pending load on this recycled view, then drops its image drawable, which
            // would otherwise be drawn over the default head background.
            imageLoader.clear(holder.avatarView);
            holder.avatarView.setImageDrawable(null);
            holder.avatarView.setBackgroundResource(R.drawable.png_generic_head_defalts);
        }


    }


    /**
     * Reads itemClickListener at click time instead of holding its own copy, so it calls whichever
     * listener is set at that moment.
     */
    public class FriendItemListener implements View.OnClickListener {
        public final int position;
        public final String friendId;


        /**
         * 构造方法
         *
         * @param position 点击的位置
         * @param friendId 好友id
         */
        public FriendItemListener(int position, String friendId) {
            this.position = position;
            this.friendId = friendId;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onFriendClick(v, this.position, this.friendId);
        }
    }


    /**
     * Looks up the avatar and name views once per inflated row, so each bind reuses them.
     */
    public static class FriendViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView avatarView;
        public final AppCompatTextView nameView;

        public FriendViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.head_item_remind_release_pop);
            nameView = itemView.findViewById(R.id.name_item_remind_release_pop);
        }
    }


}
