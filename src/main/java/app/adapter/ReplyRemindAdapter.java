/*
 * Shows friend beans as rows of item_remind_replay, each with an avatar, a name and a two-image
 * selection mark. bindFriend reads the FriendBean at each index and loads its head value through
 * Glide into the avatar, or falls back to a default drawable. It then writes the name and shows
 * either normalView or pressedView from the select flag. The RequestManager is created once from
 * the constructor's context, so image loads follow that context's lifecycle. Taps go through
 * FriendItemClickListener, which passes position, string id and select flag to
 * OnFriendClickListener.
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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.FriendBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表适配器，该适配器用于提醒回复列表
 */
public class ReplyRemindAdapter extends RecyclerView.Adapter {
    /**
     * Created in the constructor with Glide.with and shared by every row's load and clear.
     */
    public final RequestManager requestManager;

    /**
     * Kept by reference; elements are cast to FriendBean when bound.
     */
    public final List friends;

    /**
     * Built once per adapter and applied to every avatar load.
     */
    public final BaseRequestOptions imageOptions = GlideOptionsUtils.CircleImageOptions();

    public ReplyRemindAdapter(Context context, List friends) {
        // A null list becomes an empty one, giving zero rows.
        if (friends != null) this.friends = friends;
        else this.friends = new ArrayList<FriendBean>();

        requestManager = Glide.with(context);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Rebinds one row, for example after flipping a friend's select flag so its mark changes.
     */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * 为Item项的各个子项，设置值
     *
     * @param holder   通过holder，方便操作子项
     * @param position Item的下标，通过下标，可以获取相应的实体数据
     */
    public void bindFriend(ReplyRemindAdapter.FriendViewHolder holder, int position) {
        // id and select are captured at bind time, so the callback sees the values from the row's
        // last bind.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new ReplyRemindAdapter.FriendItemClickListener(position, ((FriendBean) friends.get(position)).getId(), ((FriendBean) friends.get(position)).isSelect()));
        }

        // TextUtils.isEmpty treats null and an empty string alike; both take the default-avatar
        // branch.
        if (!TextUtils.isEmpty(((FriendBean) friends.get(position)).getHead())) {
            // The same default head drawable is the placeholder while loading and the image on
            // error. The casts are needed because rb is a raw RequestBuilder, so placeholder and
            // error return the erased base options type.
            RequestBuilder rb = requestManager.load(((FriendBean) friends.get(position)).getHead());
            ((RequestBuilder) ((RequestBuilder) rb.placeholder(R.drawable.png_generic_head_defalts)).error(R.drawable.png_generic_head_defalts)).apply(imageOptions).into(FriendViewHolder.getHeadView(holder));
        } else {
            // Clearing cancels any Glide load still pending for this recycled view, so an earlier
            // row's image cannot arrive later. The drawable is then nulled so the default
            // background shows.
            requestManager.clear(FriendViewHolder.getHeadView(holder));
            FriendViewHolder.getHeadView(holder).setImageDrawable(null);
            FriendViewHolder.getHeadView(holder).setBackgroundResource(R.drawable.png_generic_head_defalts);
        }

        FriendViewHolder.getNameView(holder).setText(((FriendBean) friends.get(position)).getName());

        // Exactly one of the two marks is visible, and both are set on each bind so recycled rows
        // match their bean.
        if (((FriendBean) friends.get(position)).isSelect()) {
            FriendViewHolder.getNormalView(holder).setVisibility(View.INVISIBLE);
            FriendViewHolder.getPressedView(holder).setVisibility(View.VISIBLE);
        } else {
            FriendViewHolder.getNormalView(holder).setVisibility(View.VISIBLE);
            FriendViewHolder.getPressedView(holder).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 必须重写的方法，创建条目的ViewHolder
     *
     * @param parent   父容器
     * @param viewType 视图类型
     * @return ViewHolder
     */
    @NonNull
    @Override
    public ReplyRemindAdapter.FriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remind_replay, parent, false);
        return new ReplyRemindAdapter.FriendViewHolder(view);
    }

    /**
     * 必须重写的方法，该方法用作绑定数据
     *
     * @param holder   通过holder，方便操作子项
     * @param position Item的下标，通过下标，可以获取相应的实体数据
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates FriendViewHolder instances.
        bindFriend((ReplyRemindAdapter.FriendViewHolder) holder, position);
    }

    /**
     * 必须重写的方法，获取总Item的条数
     *
     * @return 返回长度
     */
    @Override
    public int getItemCount() {
        // Returns 0 for a null list.
        if (friends != null) {
            return friends.size();
        }
        return 0;
    }

    /**
     * ViewHolder的作用主要是为了缓存findViewById()之后的View。
     * 作用主要为了提高效率
     */
    public static class FriendViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView headView;
        public final AppCompatTextView nameView;
        public final AppCompatImageView normalView;
        public final AppCompatImageView pressedView;

        public FriendViewHolder(View itemView) {
            super(itemView);
            headView = itemView.findViewById(R.id.head_remind_replay);
            nameView = itemView.findViewById(R.id.name_remind_replay);
            normalView = itemView.findViewById(R.id.normal_remind_replay);
            pressedView = itemView.findViewById(R.id.pressed_remind_replay);
        }

        public static AppCompatImageView getHeadView(FriendViewHolder holder) {
            return holder.headView;
        }

        public static AppCompatTextView getNameView(FriendViewHolder holder) {
            return holder.nameView;
        }

        public static AppCompatImageView getNormalView(FriendViewHolder holder) {
            return holder.normalView;
        }

        public static AppCompatImageView getPressedView(FriendViewHolder holder) {
            return holder.pressedView;
        }
    }

    /**
     * Checked when rows bind and read again by FriendItemClickListener on each tap.
     */
    public OnFriendClickListener clickListener;

    public static OnFriendClickListener getClickListener(ReplyRemindAdapter adapter) {
        return adapter.clickListener;
    }

    /**
     * Item的点击回调接口，该接口是用来传递Item的点击事件的。
     */
    public interface OnFriendClickListener {
        void onItemClick(View view, int position, String id, boolean isSelect);
    }

    /**
     * 设置Item的点击回调接口。
     *
     * @param listener 点击接口
     */
    public void setOnItemClickListener(OnFriendClickListener listener) {
        clickListener = listener;
    }

    /**
     * Item项的监听器，该类的作用为处理Item的点击事件。
     * 每次绑定Item时都会新建一个FriendItemClickListener对象，记录绑定时的position。
     */
    public class FriendItemClickListener implements View.OnClickListener {
        public final int position;
        public final String id;
        public final boolean isSelect;

        public FriendItemClickListener(int position, String id, boolean isSelect) {
            this.position = position;
            this.id = id;
            this.isSelect = isSelect;
        }

        @Override
        public void onClick(View v) {
            // Reads the adapter's listener at click time rather than the one present at bind.
            ReplyRemindAdapter.getClickListener(ReplyRemindAdapter.this).onItemClick(v, position, id, isSelect);
        }
    }
}
