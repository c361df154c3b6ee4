/*
 * Renders mixed chat search results, where each ChatSearchBean's item type picks the row layout.
 * Types 1 and 2 show a content row with highlighted HTML name and message text, and type 3 shows
 * either a group title row or a full message row with a formatted time. bindItem drives it all: it
 * attaches a click listener carrying the row's values, toggles the title and content layouts per
 * type, then loads the avatar into both head images. Avatars go through one Glide RequestManager
 * tied to the constructor's context. Two Calendar objects and the circle-crop options are built
 * once and reused for every bind.
 */
package app.adapter;

import android.annotation.SuppressLint;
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
import com.eldenor.semiknow.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChatSearchMultipleAdapter extends RecyclerView.Adapter<ChatSearchMultipleAdapter.ChatViewHolder> {

    /**
     * The caller's list is kept as is, so changes to it show after refresh; a null list becomes an
     * empty one.
     */
    private final List<ChatSearchBean> items;
    private OnChatItemClickListener itemClickListener;
    /**
     * Created once and handed, together with dateCalendar, to the time formatter on each type-3
     * message bind.
     */
    private final Calendar nowCalendar;
    private final Calendar dateCalendar;
    /**
     * Circle-crop options applied to both avatar loads.
     */
    private final BaseRequestOptions circleImageOptions;
    /**
     * Requests made through this manager follow the lifecycle of the context given to the
     * constructor, as Glide.with does.
     */
    private final RequestManager glideManager;

    public ChatSearchMultipleAdapter(Context context, List<ChatSearchBean> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        this.nowCalendar = Calendar.getInstance();
        this.dateCalendar = Calendar.getInstance();
        circleImageOptions = GlideOptionsUtils.CircleImageOptions();
        glideManager = Glide.with(context);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Holds both the title and content layouts; bindItem picks which one is visible from the item
     * type.
     */
    public static class ChatViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout titleLayout;
        private final LinearLayout contentLayout;

        private final AppCompatImageView headTitleImage;
        private final AppCompatTextView nameTitleView;

        private final AppCompatImageView headImage;
        private final AppCompatTextView nameView, timeView, describeView;

        public ChatViewHolder(View v) {
            super(v);
            titleLayout = v.findViewById(R.id.titleItem_item_multiple_search_chat);
            contentLayout = v.findViewById(R.id.contentItem_item_multiple_search_chat);

            headTitleImage = v.findViewById(R.id.headTitle_item_multiple_search_chat);
            nameTitleView = v.findViewById(R.id.nameTitle_item_multiple_search_chat);

            headImage = v.findViewById(R.id.head_item_multiple_search_chat);
            nameView = v.findViewById(R.id.name_item_multiple_search_chat);
            timeView = v.findViewById(R.id.time_item_multiple_search_chat);
            describeView = v.findViewById(R.id.describe_item_multiple_search_chat);
        }
    }

    @Override
    @NonNull
    public ChatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_search_multiple, parent, false);
        return new ChatViewHolder(item);
    }

    @SuppressLint("SetTextI18n")
    public void bindItem(@NonNull ChatViewHolder holder, int position) {
        // The listener receives copies of the values as they were at bind time. Rows bound before
        // a listener is set get no click handler until they rebind.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new ChatItemClickListener(position,
                    items.get(position).getChatId(),
                    items.get(position).getChatType(),
                    items.get(position).getName(),
                    items.get(position).getAvatar(),
                    items.get(position).getItemType(),
                    items.get(position).isSkipGroup(),
                    items.get(position).getMsgIds()));
        }

        // Item types other than 1, 2 or 3 change no visibility, so such a row keeps whatever
        // layout state its recycled holder had.
        switch (items.get(position).getItemType()) {
            default:
                break;
            // Type 1: when message HTML is present, the message goes in the name line and the
            // nickname, prefixed with "昵称：", goes below as the description. With no message HTML,
            // only the name line shows, highlighted when name HTML exists.
            case 1:
                holder.titleLayout.setVisibility(View.GONE);
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.timeView.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(items.get(position).getMsgHtml())) {
                    holder.describeView.setVisibility(View.VISIBLE);
                    // FROM_HTML_MODE_LEGACY parses the markup into styled spans, which is how the
                    // highlighted parts of the text are kept.
                    holder.nameView.setText(Html.fromHtml(items.get(position).getMsgHtml(), Html.FROM_HTML_MODE_LEGACY));
                    if (!TextUtils.isEmpty(items.get(position).getNameHtml())) {
                        holder.describeView.setText(Html.fromHtml("昵称：" + items.get(position).getNameHtml(), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.describeView.setText(items.get(position).getName());
                    }
                } else {
                    holder.describeView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(items.get(position).getNameHtml())) {
                        holder.nameView.setText(Html.fromHtml(items.get(position).getNameHtml(), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.nameView.setText(items.get(position).getName());
                    }
                }
                break;
            // Type 2: the name line uses name HTML or the plain name, and a "包含：" description
            // appears only when message HTML is present.
            case 2:
                holder.titleLayout.setVisibility(View.GONE);
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.timeView.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(items.get(position).getNameHtml())) {
                    holder.nameView.setText(Html.fromHtml(items.get(position).getNameHtml(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    holder.nameView.setText(items.get(position).getName());
                }

                if (TextUtils.isEmpty(items.get(position).getMsgHtml())) {
                    holder.describeView.setVisibility(View.GONE);
                } else {
                    holder.describeView.setVisibility(View.VISIBLE);
                    holder.describeView.setText(Html.fromHtml("包含：" + items.get(position).getMsgHtml(), Html.FROM_HTML_MODE_LEGACY));
                }
                break;
            case 3:
                // A skip-group type-3 item acts as a header: only the title row with the name
                // shows, and the content row, time and description are hidden.
                if (items.get(position).isSkipGroup()) {
                    holder.titleLayout.setVisibility(View.VISIBLE);
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.timeView.setVisibility(View.GONE);
                    holder.describeView.setVisibility(View.GONE);

                    holder.nameTitleView.setText(items.get(position).getName());
                } else {
                    holder.titleLayout.setVisibility(View.GONE);
                    holder.contentLayout.setVisibility(View.VISIBLE);
                    holder.timeView.setVisibility(View.VISIBLE);
                    holder.describeView.setVisibility(View.VISIBLE);

                    holder.nameView.setText(items.get(position).getName());
                    // Message HTML is preferred; without it the plain message text is still parsed
                    // as HTML.
                    if (TextUtils.isEmpty(items.get(position).getMsgHtml())) {
                        holder.describeView.setText(Html.fromHtml(items.get(position).getMsg(), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.describeView.setText(Html.fromHtml(items.get(position).getMsgHtml(), Html.FROM_HTML_MODE_LEGACY));
                    }

                    // An empty or null time hides the time view; otherwise TimeFormatUtils formats
                    // it using the two shared calendars.
                    if (TextUtils.isEmpty(items.get(position).getTime())) {
                        holder.timeView.setVisibility(View.GONE);
                    } else {
                        holder.timeView.setVisibility(View.VISIBLE);
                        holder.timeView.setText(TimeFormatUtils.getInstance().getTimeStateNew2(nowCalendar, dateCalendar, items.get(position).getTime()));
                    }
                }
                break;
        }

        // The avatar is loaded into both head views whatever layout is visible, so a row switching
        // layouts on rebind already has its image.
        if (!TextUtils.isEmpty(items.get(position).getAvatar())) {
            glideManager
                    .load(items.get(position).getAvatar())
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(circleImageOptions)
                    .into(holder.headTitleImage);
            glideManager
                    .load(items.get(position).getAvatar())
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(circleImageOptions)
                    .into(holder.headImage);
        } else {
            // Clearing cancels pending loads on a recycled holder so an earlier row's avatar
            // cannot arrive late; the default head is then set as the background.
            glideManager.clear(holder.headTitleImage);
            glideManager.clear(holder.headImage);
            holder.headTitleImage.setBackgroundResource(R.drawable.png_generic_head_defalts);
            holder.headImage.setBackgroundResource(R.drawable.png_generic_head_defalts);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ChatViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Receives the values copied at bind time.
     */
    public interface OnChatItemClickListener {

        /**
         * skip is the item's isSkipGroup value and msgIds is whatever getMsgIds returned at bind
         * time, handed on unchanged.
         */
        void onItemClick(View itemView, int position, String chatId, int chatType, String name, String avatar, int itemType, boolean skip, List<String> msgIds);
    }

    public void setOnItemClickListener(OnChatItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Non-static so onClick reads the adapter's listener field at click time; setting a new
     * listener redirects clicks on rows that are already bound.
     */
    public class ChatItemClickListener implements View.OnClickListener {

        private final int position;
        private final String chatId, name, avatar;
        private final boolean skipGroup;
        private final int chatType, itemType;
        private final List msgIds;

        public ChatItemClickListener(int position, String chatId,
                              int chatType, String name,
                              String avatar, int itemType, boolean skipGroup, List msgIds) {
            this.position = position;
            this.chatId = chatId;
            this.chatType = chatType;
            this.name = name;
            this.avatar = avatar;
            this.itemType = itemType;
            this.skipGroup = skipGroup;
            this.msgIds = msgIds;
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(v, position, chatId, chatType, name, avatar, itemType, skipGroup, msgIds);
        }
    }
}
