/*
 * Displays a list of blocked-user entries in a RecyclerView, each row showing a name, a
 * Glide-loaded avatar and a cancel view. onCreateViewHolder inflates the row layout and
 * onBindViewHolder casts the holder and hands it to bindBlackItem, which reads the
 * BlackPrivacyBean at that position. Click handling goes through BlackItemListener, which forwards
 * to the listener registered with setOnItemClickListener. The list is kept by reference, so the
 * caller changes it and then calls refresh or removeItem to redraw.
 */
package app.adapter;

import android.annotation.SuppressLint;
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
import com.eldenor.semiknow.bean.BlackPrivacyBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;

import java.util.ArrayList;
import java.util.List;

public class BlackPrivacyAdapter extends RecyclerView.Adapter {

    /**
     * Same reference the constructor received, or a new empty list when it got null; each element
     * is cast to BlackPrivacyBean during binding.
     */
    public final List blackList;
    public final RequestManager glideManager;
    /**
     * Applied to every avatar load so all rows share one set of request options.
     */
    public final BaseRequestOptions circleOptions;

    //设置监听事件
    public OnBlackPrivacyClickListener itemClickListener;

    public interface OnBlackPrivacyClickListener {

        /**
         * Receives the clicked view, the position captured when the row was bound, and that row's
         * user id.
         */
        void onItemClick(View view, int position, String userId);
    }

    public interface OnBlackPrivacyLongClickListener {

    }

    public BlackPrivacyAdapter(Context context, List blackList) {
        if (blackList != null) {
            this.blackList = blackList;
        } else {
            this.blackList = new ArrayList<>();
        }
        circleOptions= GlideOptionsUtils.CircleImageOptions();
        glideManager= Glide.with(context);
    }

    //刷新
    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        notifyDataSetChanged();
    }

    //绑定
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    public void bindBlackItem(@NonNull BlackPrivacyViewHolder holder, final int position) {
        // Listeners are attached only if a click listener was registered before this bind; both
        // the row and the cancel view report the same position and user id.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new BlackItemListener(position,((BlackPrivacyBean) blackList.get(position)).getUserId()));
            BlackPrivacyViewHolder.getCancelView(holder).setOnClickListener(new BlackItemListener(position,((BlackPrivacyBean) blackList.get(position)).getUserId()));
        }
        BlackPrivacyViewHolder.getNameView(holder).setText(((BlackPrivacyBean) blackList.get(position)).getName());
        // A null or empty URL clears any pending Glide request first, so a recycled view cannot
        // later receive an earlier row's image, then shows the default head drawable.
        if(!TextUtils.isEmpty(((BlackPrivacyBean) blackList.get(position)).getHeadUrl())){
            glideManager.load(((BlackPrivacyBean) blackList.get(position)).getHeadUrl())
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(circleOptions)
                    .into(BlackPrivacyViewHolder.getAvatarView(holder));
        }else {
            glideManager.clear(BlackPrivacyViewHolder.getAvatarView(holder));
            BlackPrivacyViewHolder.getAvatarView(holder).setBackgroundResource(R.drawable.png_generic_head_defalts);
        }
    }

    @Override
    public BlackPrivacyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_balck_privacy, parent, false);
        return new BlackPrivacyViewHolder(view);
    }


    @Override
    public int getItemCount() {
        if (blackList != null) {
            return blackList.size();
        }
        return 0;
    }

    /**
     * Only notifies the view; the element at position must already have been removed from
     * blackList. Rebinding the tail refreshes captured positions: with 5 items left after removing
     * position 2, the range covers 3 rows, positions 2 to 4.
     */
    public void removeItem(int position) {
        // 通知Adapter从指定位置移除数据
        notifyItemRemoved(position);
        // 通知Adapter重新绑定从position之后的数据项
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindBlackItem((BlackPrivacyViewHolder) holder, position);
    }

    public static class BlackPrivacyViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView avatarView;
        public  final AppCompatTextView nameView,cancelView;

        /**
         * Looks up the three child views once per holder so later binds reuse them.
         */
        public BlackPrivacyViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.head_item_blackPrivacy);
            nameView=itemView.findViewById(R.id.name_item_blackPrivacy);
            cancelView=itemView.findViewById(R.id.cancel_item_blackPrivacy);
        }

        public static AppCompatTextView getCancelView(BlackPrivacyViewHolder blackPrivacyViewHolder) {
            return blackPrivacyViewHolder.cancelView;
        }

        public static AppCompatTextView getNameView(BlackPrivacyViewHolder blackPrivacyViewHolder) {
            return  blackPrivacyViewHolder.nameView;
        }
        public static AppCompatImageView getAvatarView(BlackPrivacyViewHolder blackPrivacyViewHolder) {
            return blackPrivacyViewHolder.avatarView;
        }

    }

    /**
     * Each bind creates new instances, so position and userId reflect the row as it was at that
     * bind.
     */
    public class BlackItemListener implements View.OnClickListener,View.OnLongClickListener {
        public final int position;
        public final String userId;

        public  BlackItemListener(int position,String userId) {
            this.position = position;
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            // itemClickListener is non-null here because instances are only attached when it was
            // set.
            itemClickListener.onItemClick(v, position, userId);
        }

        @Override
        public boolean onLongClick(View v) {
            // 长按回调未实现
            throw new NullPointerException();
        }
    }

    /**
     * Affects only rows bound afterwards; call refresh to apply it to rows already on screen.
     */
    public void setOnItemClickListener(OnBlackPrivacyClickListener itemListener) {
        this.itemClickListener = itemListener;
    }

    public void setOnItemLongClickListener(OnBlackPrivacyLongClickListener itemLongClickListener) {
    }
}
