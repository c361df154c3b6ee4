/*
 * Binds messages to rows that show an avatar, a title, the content, a formatted time, an unread
 * dot and a type badge. bindMessage fills each row from the MessageBean at its position; it picks
 * the padding by position and the badge by message type, and for type 9 it uses a fixed title and
 * icon instead of the sender's name and head. The list given to the constructor is kept, so
 * callers change it directly and then call appendItems, refresh or refreshItem to update the list
 * view. Taps on the avatar or the content area reach OnItemClickListener with the message's ids
 * and skip type, which are copied when the row is bound.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.MessageBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @描述: 消息列表适配器
 */

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {

    //list
    public final List<MessageBean> messages;
    //当前时间
    public final Calendar currentCalendar;
    //比较
    public final Calendar compareCalendar;
    //Glide配置
    public final BaseRequestOptions circleOptions;
    //Glide管理
    public final RequestManager requestManager;
    //中等间距
    public final int mediumMargin;
    //大间距
    public final int bigMargin;

    //接口
    public OnItemClickListener onItemClickListener;

    /*********************************************************************************************
     * 方法
     ********************************************************************************************/

    //构造方法
    public MessageAdapter(Context context, List<MessageBean> messages){
        // A null list becomes an empty one, so getItemCount and bindMessage never need a null
        // check.
        if(messages != null){
            this.messages = messages;
        }
        else{
            this.messages = new ArrayList<>();
        }
        // The two Calendar objects are created once and reused for every row's time formatting
        // instead of being allocated on each bind.
        this.currentCalendar = Calendar.getInstance();
        this.compareCalendar = Calendar.getInstance();
        this.circleOptions = GlideOptionsUtils.CircleImageOptions();
        // Glide is bound to the given context, so image requests follow that context's lifecycle.
        this.requestManager = Glide.with(context);
        // Both paddings are read once as pixel sizes and reused by every bind.
        this.mediumMargin = context.getResources().getDimensionPixelSize(R.dimen.medium_margin);
        this.bigMargin = context.getResources().getDimensionPixelSize(R.dimen.big_margin);
    }

    //增加
    public void appendItems(int size){
        // Expects the caller to have already appended size items to messages: with 10 messages
        // after appending 4, rows 6 to 9 are reported as inserted, and that same range is then
        // also marked as changed.
        notifyItemRangeInserted(getItemCount()-size, size);
        notifyItemRangeChanged(getItemCount()-size, size);
    }

    /*********************************************************************************************
     * ViewHolder
     ********************************************************************************************/
    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        //视图
        public final LinearLayout layout;
        public final LinearLayout contentItem;
        public final AppCompatImageView headImage;
        public final AppCompatTextView titleText;
        public final AppCompatTextView contentText;
        public final AppCompatTextView timeText;
        public final View markView;
        public final View remindView;

        //构造方法
        public MessageViewHolder(View view){
            super(view);
            this.layout = view.findViewById(R.id.layout_item_message);
            this.contentItem = view.findViewById(R.id.contentItem_item_message);
            this.headImage = view.findViewById(R.id.head_item_message);
            this.titleText = view.findViewById(R.id.title_item_message);
            this.contentText = view.findViewById(R.id.content_item_message);
            this.timeText = view.findViewById(R.id.time_item_message);
            this.markView = view.findViewById(R.id.mark_item_message);
            this.remindView = view.findViewById(R.id.remind_item_message);
        }
    }

    /*********************************************************************************************
     * OnItemClickListener
     ********************************************************************************************/
    public interface OnItemClickListener{
        /**
         * Receives the tapped view (avatar or content area) together with the position, ids and
         * skip type of the bound message.
         */
        void onItemClick(View view, int position, String messageId, String skipId, String userId, int skipType);
    }

    //设置点击事件
    public void setOnItemClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }

    /*********************************************************************************************
     * OnItemLongClickListener
     ********************************************************************************************/
    public interface OnItemLongClickListener{

    }

    //设置长按事件(监听不会被保存)
    public void setOnItemLongClickListener(OnItemLongClickListener listener){
    }

    /*********************************************************************************************
     * ClickListener
     ********************************************************************************************/
    public class MessageClickListener implements View.OnClickListener, View.OnLongClickListener{

        //参数
        public final int position;
        /**
         * These values are copied from the bean at bind time, so a tap reports them as they were
         * at that bind.
         */
        public final String messageId;
        public final String skipId;
        public final String userId;
        public final int skipType;

        //构造函数
        public MessageClickListener(int position, String messageId, String skipId, String userId, int skipType){
            this.position = position;
            this.messageId = messageId;
            this.skipId = skipId;
            this.userId = userId;
            this.skipType = skipType;
        }

        //点击事件
        @Override
        public void onClick(View view) {
            MessageAdapter.this.onItemClickListener.onItemClick(view, position, messageId, skipId, userId, skipType);
        }

        //长按事件(没有可用的长按监听)
        @Override
        public boolean onLongClick(View view) {
            throw new NullPointerException();
        }
    }

    //绑定的内容
    public void bindMessage(MessageViewHolder holder, int position){
        // The avatar and the content area each get their own listener with the same values, so
        // tapping either one reports the same message; the view argument tells them apart.
        if(onItemClickListener != null){
            holder.headImage.setOnClickListener(new MessageClickListener(position,
                    messages.get(position).getMessageId(), messages.get(position).getSkipId(), messages.get(position).getUserId(),
                    messages.get(position).getSkipType()));
            holder.contentItem.setOnClickListener(new MessageClickListener(position,
                    messages.get(position).getMessageId(), messages.get(position).getSkipId(), messages.get(position).getUserId(),
                    messages.get(position).getSkipType()));
        }
        //更改间距
        if(position == 0){
            // The first row gets bigMargin on top so the list starts with a larger gap; every
            // other row uses mediumMargin above and below. Both cases are set explicitly because
            // holders are reused.
            holder.layout.setPadding(bigMargin, bigMargin, bigMargin, mediumMargin);
        }
        else{
            holder.layout.setPadding(bigMargin, mediumMargin, bigMargin, mediumMargin);
        }
        //绑定内容
        holder.contentText.setText(messages.get(position).getContent());
        //绑定时间
        if(!TextUtils.isEmpty(messages.get(position).getTime())){
            // An empty or null time clears the text, so a reused row does not keep the previous
            // message's time.
            holder.timeText.setText(TimeFormatUtils.getInstance().
                    getTimeStateNew2(currentCalendar, compareCalendar, messages.get(position).getTime()));
        }
        else{
            holder.timeText.setText("");
        }
        //更改是否已读的标记
        if(messages.get(position).getRead() == 1){
            // A read value of 1 hides the unread dot with INVISIBLE, which keeps its space; any
            // other value shows it.
            holder.remindView.setVisibility(View.INVISIBLE);
        }
        else{
            holder.remindView.setVisibility(View.VISIBLE);
        }
        //更改标志
        switch (messages.get(position).getMessageType()){
            // Types map to badges as follows: 1 and 2 share one drawable, 4 and 5 share another, 6
            // and 7 share a third, while 3 and 10 each have their own. Type 9, 8 and every other
            // value hide the badge.
            case 1:
            case 2:
                holder.markView.setVisibility(View.VISIBLE);
                holder.markView.setBackgroundResource(R.drawable.png_message_mark_like);
                break;
            case 3:
                holder.markView.setVisibility(View.VISIBLE);
                holder.markView.setBackgroundResource(R.drawable.png_message_mark_collect);
                break;
            case 4:
            case 5:
                holder.markView.setVisibility(View.VISIBLE);
                holder.markView.setBackgroundResource(R.drawable.png_message_mark_comment);
                break;
            case 6:
            case 7:
                holder.markView.setVisibility(View.VISIBLE);
                holder.markView.setBackgroundResource(R.drawable.png_message_mark_remind);
                break;
            case 9:
                holder.markView.setVisibility(View.INVISIBLE);
                break;
            case 10:
                holder.markView.setVisibility(View.VISIBLE);
                holder.markView.setBackgroundResource(R.drawable.png_message_mark_follow);
                break;
            default:
                holder.markView.setVisibility(View.INVISIBLE);
                break;
        }
        //更改无头像或标题
        if(messages.get(position).getMessageType() == 9){
            // Type 9 ignores the bean's name and head and always shows a fixed title and a fixed
            // image.
            holder.titleText.setText("系统通知");
            requestManager.load("https://static.example/assets/app/system_icon.png")
                    .apply(circleOptions)
                    .into(holder.headImage);
        }
        else{
            holder.titleText.setText(messages.get(position).getName());
            // A non-empty head is loaded with the default head drawable as both placeholder and
            // error image.
            if(!TextUtils.isEmpty(messages.get(position).getHead())){
                requestManager.load(messages.get(position).getHead())
                        .placeholder(R.drawable.png_generic_head_defalts)
                        .error(R.drawable.png_generic_head_defalts)
                        .apply(circleOptions)
                        .into(holder.headImage);
            }
            else{
                // Without a head, clear cancels any pending load into this reused view before the
                // default drawable is set as its background.
                requestManager.clear(holder.headImage);
                holder.headImage.setBackgroundResource(R.drawable.png_generic_head_defalts);
            }
        }
    }

    //刷新
    public void refresh(){
        // Rebinds every row, for changes that are not a plain append at the end.
        notifyDataSetChanged();
    }

    //刷新
    public void refreshItem(int location){
        // Rebinds only the row at that adapter position, for example after one message's read flag
        // changes.
        notifyItemChanged(location);
    }

    /*********************************************************************************************
     * Override
     ********************************************************************************************/
    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        bindMessage(holder, position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
