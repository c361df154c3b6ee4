/*
 * Renders chat search results in a RecyclerView, where each ChatSearchBean row is either a "more"
 * entry or a content row with an optional section title, a divider, name and description text and
 * a circular avatar. The constructor keeps the caller's list itself, so the owner changes that
 * list and calls refreshData to rebind every row. onBindViewHolder hands each row to bindChatItem,
 * which attaches click handlers, picks visibility from isShowMore and isShowTitle, decides the
 * divider by looking at the next row, and fills the text by itemType 1, 2 or 3. Set the click
 * listener before rows are bound, because handlers are attached only while one is set.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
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
import com.eldenor.semiknow.bean.ChatSearchBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatSearchAdapter extends RecyclerView.Adapter<ChatSearchAdapter.ChatSearchViewHolder> {

    /**
     * Never null, because the constructor substitutes an empty list; the caller's list is shared,
     * not copied.
     */
    private final List<ChatSearchBean> items;

    //head image
    private final BaseRequestOptions circleOptions;
    /**
     * Bound to the constructor's context and reused for every avatar load.
     */
    private final RequestManager requestManager;

    /**
     * Stays null until setOnItemClickListener is called; rows bound while it is null get no click
     * handlers.
     */
    private ChatSearchItemListener itemClickListener;


    /**
     * Receives the clicked view plus the row's chat id, chat type, name, avatar, item type and
     * message ids as they were when the row was bound.
     */
    public interface ChatSearchItemListener{
        void onItemClick(View view, int position, String id,
                         int type, String name, String head, int itemType, List<String> msgIds);
    }

    /**
     * Looks up the views of item_chat_search once per holder, so rebinding a recycled row does not
     * repeat findViewById.
     */
    protected static class ChatSearchViewHolder extends RecyclerView.ViewHolder{

        private final LinearLayout contentLayout;
        private final LinearLayout infoLayout;

        private final AppCompatTextView moreText;
        private final AppCompatTextView titleText;
        private final View divider;
        private final AppCompatImageView headImage;
        private final AppCompatTextView nameText;
        private final AppCompatTextView describeText;

        public ChatSearchViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.contentItem_item_search_chat);
            infoLayout = itemView.findViewById(R.id.infoItem_item_search_chat);
            moreText = itemView.findViewById(R.id.moreItem_item_search_chat);
            titleText = itemView.findViewById(R.id.title_item_search_chat);
            headImage = itemView.findViewById(R.id.head_item_search_chat);
            nameText = itemView.findViewById(R.id.name_item_search_chat);
            describeText = itemView.findViewById(R.id.describe_item_search_chat);
            divider = itemView.findViewById(R.id.divider_item_search_chat);
        }
    }

    /**
     * A null list becomes an empty one, so getItemCount returns 0 instead of throwing.
     */
    public ChatSearchAdapter(@NonNull Context context, List<ChatSearchBean> items){
        if (items != null){
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        this.circleOptions = GlideOptionsUtils.CircleImageOptions();
        this.requestManager = Glide.with(context);
    }

    /**
     * Rebinds all rows, since the adapter keeps no copy and cannot tell which entries of the
     * shared list changed.
     */
    public void refreshData(){
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChatSearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_search, parent, false);
        return new ChatSearchViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ChatSearchViewHolder holder, int position) {
        bindChatItem(holder, position);
    }

    private void bindChatItem(@NonNull ChatSearchViewHolder holder, int position){
        //set item click to the view
        if (itemClickListener != null){
            // The info area and the more entry get identical data, so the receiver can tell them
            // apart only by the view passed in. The values are copied now, so a click reports
            // stale data if the list changes without a rebind.
            holder.infoLayout.setOnClickListener(new ChatSearchClickListener(position,
                    items.get(position).getChatId(), items.get(position).getChatType(),
                    items.get(position).getName(), items.get(position).getAvatar(),
                    items.get(position).getItemType(), items.get(position).getMsgIds()));
            //more
            holder.moreText.setOnClickListener(new ChatSearchClickListener(position,
                    items.get(position).getChatId(), items.get(position).getChatType(),
                    items.get(position).getName(), items.get(position).getAvatar(),
                    items.get(position).getItemType(), items.get(position).getMsgIds()));
        }

        // Read once and reused for the divider check against the next row and for the switch
        // below.
        int itemType = items.get(position).getItemType();
        // Every branch sets contentLayout and moreText visibility, so a recycled holder never
        // keeps the layout of the row it showed before.
        if (items.get(position).isShowMore()){
            //show the more entry
            holder.contentLayout.setVisibility(View.GONE);
            holder.moreText.setVisibility(View.VISIBLE);
        } else {
            if (items.get(position).isShowTitle()){
                //show title
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.moreText.setVisibility(View.GONE);
                holder.titleText.setVisibility(View.VISIBLE);
            } else {
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.moreText.setVisibility(View.GONE);
                holder.titleText.setVisibility(View.GONE);
            }
        }
        //set divider line
        if (position < getItemCount() - 1){
            if (itemType == items.get(position + 1).getItemType()
                    && !items.get(position + 1).isShowMore()){
                //show line
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.INVISIBLE);
            }
        } else if (position == getItemCount() - 1){
            //not divider line
            holder.divider.setVisibility(View.INVISIBLE);
        }
        // Only types 1, 2 and 3 set the title and text; any other value leaves these views as an
        // earlier bind left them.
        switch (itemType){
            case 1: {
                // For type 1, a non-empty msgHtml becomes the main line and the name moves to the
                // description, with a prefix if nameHtml exists and plain otherwise. With no
                // msgHtml, only the name shows.
                holder.titleText.setText("用户");
                //contain data
                if (!TextUtils.isEmpty(items.get(position).getMsgHtml())){
                    holder.describeText.setVisibility(View.VISIBLE);
                    holder.nameText.setText(Html.fromHtml(items.get(position).getMsgHtml(),
                            Html.FROM_HTML_MODE_LEGACY));
                    if (!TextUtils.isEmpty(items.get(position).getNameHtml())){
                        holder.describeText.setText(Html.fromHtml("昵称：" + items.get(position).getNameHtml(),
                                Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.describeText.setText(items.get(position).getName());
                    }
                } else {
                    holder.describeText.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(items.get(position).getNameHtml())){
                        holder.nameText.setText(Html.fromHtml(items.get(position).getNameHtml(),
                                Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.nameText.setText(items.get(position).getName());
                    }
                }
                break;
            }
            case 2: {
                // For type 2, the name is always the main line; the description appears only when
                // msgHtml is non-empty, with a prefix in front of it.
                holder.titleText.setText("群聊");
                //contain data
                if (!TextUtils.isEmpty(items.get(position).getNameHtml())){
                    holder.nameText.setText(Html.fromHtml(items.get(position).getNameHtml(),
                            Html.FROM_HTML_MODE_LEGACY));
                } else {
                    holder.nameText.setText(items.get(position).getName());
                }
                if (TextUtils.isEmpty(items.get(position).getMsgHtml())){
                    holder.describeText.setVisibility(View.GONE);
                } else {
                    holder.describeText.setVisibility(View.VISIBLE);
                    holder.describeText.setText(Html.fromHtml("包含：" + items.get(position).getMsgHtml(),
                            Html.FROM_HTML_MODE_LEGACY));
                }
                break;
            }
            case 3: {
                // For type 3, the plain name is the main line and the description is always
                // visible, taken from msgHtml when it is non-empty and from msg otherwise, both
                // parsed as HTML.
                holder.titleText.setText("聊天记录");
                //show describe
                holder.describeText.setVisibility(View.VISIBLE);
                holder.nameText.setText(items.get(position).getName());
                if (TextUtils.isEmpty(items.get(position).getMsgHtml())){
                    holder.describeText.setText(Html.fromHtml(items.get(position).getMsg(),
                            Html.FROM_HTML_MODE_LEGACY));
                } else {
                    holder.describeText.setText(Html.fromHtml(items.get(position).getMsgHtml(),
                            Html.FROM_HTML_MODE_LEGACY));
                }

                break;
            }
        }
        //glide set view
        if (!TextUtils.isEmpty(items.get(position).getAvatar())){
            requestManager.load(items.get(position).getAvatar())
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(circleOptions)
                    .into(holder.headImage);
        } else {
            // Cancels any pending load on this recycled view, so an earlier row's avatar cannot
            // arrive later; the default head is then set as the background.
            requestManager.clear(holder.headImage);
            holder.headImage.setBackgroundResource(R.drawable.png_generic_head_defalts);
        }
    }

    /**
     * Captures the row's values at bind time and forwards them when clicked; it is built only
     * while itemClickListener is non-null.
     */
    private class ChatSearchClickListener implements View.OnClickListener{
        private final int position;
        private final String chatId;
        private final int chatType;
        private final String name;
        private final String avatar;
        private final int itemType;
        private final List<String> msgIds;

        private ChatSearchClickListener(int position, String chatId, int chatType,
                                        String name, String avatar, int itemType, List<String> msgIds){
            this.position = position;
            this.chatId = chatId;
            this.chatType = chatType;
            this.name = name;
            this.avatar = avatar;
            this.itemType = itemType;
            this.msgIds = msgIds;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(v, position, chatId,
                    chatType, name, avatar, itemType, msgIds);
        }
    }

    /**
     * Rows already on screen get handlers only on their next bind, so set the listener before
     * binding or call refreshData afterwards.
     */
    public void setOnItemClickListener(ChatSearchItemListener listener){
        this.itemClickListener = listener;
    }
}
