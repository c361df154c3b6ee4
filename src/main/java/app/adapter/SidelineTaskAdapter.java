/*
 * Shows side job task cards from SidelineBean items, all using one layout. bindSideline fills in
 * the name, a money value split into whole and fraction text, a title led by a type icon span, the
 * content, a state label colored by state, up to three action buttons styled per ButtonBean, a
 * more button and a round head image loaded through Glide. The whole card, the action buttons and
 * the more button all report taps through ButtonClickListener to the SidelineClickListener set
 * with setOnItemClickListener. Rows appended to the end of items are announced with
 * notifyItemsAdded, and any other change with refreshAll.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.eldenor.semiknow.bean.ButtonBean;
import com.eldenor.semiknow.bean.SidelineBean;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.view.CenteredImageSpan;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

public class SidelineTaskAdapter extends RecyclerView.Adapter {

    public final List items;
    public final Context context;
    /**
     * One span per title type from 1 to 5, built once in the constructor and shared by every row's
     * title.
     */
    public final CenteredImageSpan tag1Span, tag2Span, tag3Span, tag4Span, tag5Span;
    /**
     * Built once and applied to every head image load.
     */
    public final BaseRequestOptions circleOptions;
    public final RequestManager glide;
    public SidelineClickListener listener;

    /**
     * A null list becomes an empty ArrayList. A list that is given is held by reference, so edits
     * to it need refreshAll or notifyItemsAdded afterwards.
     */
    public SidelineTaskAdapter(Context context, List items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
        this.context = context;
        Drawable tag1Drawable = ContextCompat.getDrawable(context, R.drawable.png_circle_sideline_hall_tag1);
        Drawable tag2Drawable = ContextCompat.getDrawable(context, R.drawable.png_circle_sideline_hall_tag2);
        Drawable tag3Drawable = ContextCompat.getDrawable(context, R.drawable.png_circle_sideline_hall_tag3);
        Drawable tag4Drawable = ContextCompat.getDrawable(context, R.drawable.png_circle_sideline_hall_tag3);
        Drawable tag5Drawable = ContextCompat.getDrawable(context, R.drawable.png_circle_sideline_hall_tag3);
        tag1Span = new CenteredImageSpan(tag1Drawable);
        tag2Span = new CenteredImageSpan(tag2Drawable);
        tag3Span = new CenteredImageSpan(tag3Drawable);
        tag4Span = new CenteredImageSpan(tag4Drawable);
        tag5Span = new CenteredImageSpan(tag5Drawable);
        this.circleOptions = GlideOptionsUtils.CircleImageOptions();
        glide = Glide.with(context);
    }

    // 加入多条数据，更新局部Item
    // 此处是更新回收视图，新添加的项都是处于末尾
    public void notifyItemsAdded(int total) {
        // Call this only after the new items are already in the list, because the start index
        // comes from the new size. With 10 items of which 3 are new, rows 7 to 9 are announced as
        // inserted and then as changed.
        notifyItemRangeInserted(getItemCount() - total, total);
        notifyItemRangeChanged(getItemCount() - total, total);
    }

    /**
     * Sets the background and text color for a button style. Styles 1 and 4 share the first
     * background, with black text and warn text respectively. Styles 2 and 3 use their own
     * backgrounds with white text. Other values change nothing.
     */
    public final void applyButtonStyle(@NonNull AppCompatTextView button, int style, Context context) {
        switch (style) {
            case 1: {
                button.setBackgroundResource(R.drawable.button_circle_sideline_task1);
                button.setTextColor(ContextCompat.getColor(context,R.color.fontColor_black1));
                break;
            }
            case 2: {
                button.setBackgroundResource(R.drawable.button_circle_sideline_task2);
                button.setTextColor(ContextCompat.getColor(context,R.color.white_final));
                break;
            }
            case 3: {
                button.setBackgroundResource(R.drawable.button_circle_sideline_task3);
                button.setTextColor(ContextCompat.getColor(context,R.color.white_final));
                break;
            }
            case 4: {
                button.setBackgroundResource(R.drawable.button_circle_sideline_task1);
                button.setTextColor(ContextCompat.getColor(context,R.color.warn));
                break;
            }
        }
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    public void bindSideline(@NonNull SidelineViewHolder holder, int position) {
        SidelineBean data = (SidelineBean) items.get(position);
        // Listeners are attached only when one is set at bind time. Each is a new
        // ButtonClickListener holding this row's position, id and both button lists, so the card,
        // the action buttons and the more button all report the same data, and the tapped view
        // tells them apart.
        if (listener != null) {
            holder.itemView.setOnClickListener(new ButtonClickListener(position, data.getId(), data.getButtonCommons(), data.getButtonMores()));
            holder.buttons[0].setOnClickListener(new ButtonClickListener(position, data.getId(), data.getButtonCommons(), data.getButtonMores()));
            holder.buttons[1].setOnClickListener(new ButtonClickListener(position, data.getId(), data.getButtonCommons(), data.getButtonMores()));
            holder.buttons[2].setOnClickListener(new ButtonClickListener(position, data.getId(), data.getButtonCommons(), data.getButtonMores()));
            holder.moreButton.setOnClickListener(new ButtonClickListener(position, data.getId(), data.getButtonCommons(), data.getButtonMores()));
        }
        // 名字 金额 标签 标题 内容 标签 状态 按钮和头像
        holder.nameText.setText(data.getName());
        // Cuts the string form of the money at dots: piece 0 becomes the whole part, and piece 1,
        // if present, becomes the fraction, otherwise 0 is used. A value printing as 12.5 gives 12
        // and .5, while 12.0 gives 12 with fraction 0.
        String[] strings = String.valueOf(data.getMoney()).split("\\.");
        String pre = strings[0];
        String post = "0";
        if (strings.length > 1) {
            post = strings[1];
        }
        holder.money2Text.setText(pre);
        // A fraction made only of zeros, such as 0 or 00, is hidden with GONE, so the whole part
        // stands alone.
        if (post.equals("0") || post.matches("0+")) {
            holder.money3Text.setVisibility(View.GONE);
        } else {
            holder.money3Text.setVisibility(View.VISIBLE);
            holder.money3Text.setText(String.format(".%s", post));
        }
        String preTitle = data.getTitle();
        // The title gets two leading spaces. The first character is covered by the type icon span
        // over range 0 to 1, and the second leaves a gap before the text. Types outside 1 to 5 get
        // no span, so only the spaces show.
        String postTitle = "  " + preTitle;
        SpannableString spannable = new SpannableString(postTitle);
        switch (data.getType()) {
            case 1: {
                spannable.setSpan(tag1Span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            case 2: {
                spannable.setSpan(tag2Span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            case 3: {
                spannable.setSpan(tag3Span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            case 4: {
                spannable.setSpan(tag4Span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
            case 5: {
                spannable.setSpan(tag5Span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
        }
        holder.titleText.setText(spannable);
        holder.contentText.setText(data.getContent());
        // States 3 to 6 get their own colors. Every other state falls to the default color, so
        // each bind sets a color on the recycled view.
        switch (data.getState()) {
            case 3: {
                holder.stateText.setTextColor(ContextCompat.getColor(context, R.color.circle_sideline_task_state2));
                break;
            }
            case 4: {
                holder.stateText.setTextColor(ContextCompat.getColor(context, R.color.circle_sideline_task_state3));
                break;
            }
            case 5: {
                holder.stateText.setTextColor(ContextCompat.getColor(context, R.color.warn));
                break;
            }
            case 6: {
                holder.stateText.setTextColor(ContextCompat.getColor(context, R.color.circle_sideline_task_state4));
                break;
            }
            default: {
                holder.stateText.setTextColor(ContextCompat.getColor(context, R.color.circle_sideline_task_state1));
                break;
            }
        }
        holder.stateText.setText(data.getStatusDesc());
        List<ButtonBean> buttons = data.getButtonCommons();
        // All three buttons are first hidden and emptied, so a recycled row shows no button left
        // from an earlier item. Then the first min(size, 3) are shown: five ButtonBeans show
        // three, and one shows only the first.
        if (buttons != null && !buttons.isEmpty()){
            for (AppCompatTextView button : holder.buttons) {
                button.setVisibility(View.INVISIBLE);
                button.setText("");
            }
            int count = Math.min(buttons.size(), holder.buttons.length);
            for (int i = 0; i < count; ++i) {
                ButtonBean buttonBean = buttons.get(i);
                AppCompatTextView button = holder.buttons[i];
                button.setVisibility(View.VISIBLE);
                button.setText(buttonBean.getContent());
                applyButtonStyle(button, buttonBean.getStyle(), context);
            }
        } else {
            for (AppCompatTextView button : holder.buttons) {
                button.setVisibility(View.INVISIBLE);
                button.setText("");
            }
        }
        List<ButtonBean> more = data.getButtonMores();
        // INVISIBLE rather than GONE keeps the layout space of the more button.
        if (more != null && !more.isEmpty() ) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.INVISIBLE);
        }
        // An empty head address clears any pending Glide load on this view before the default
        // background is set, so a late image cannot overwrite it.
        if (!TextUtils.isEmpty(((SidelineBean) items.get(position)).getHead())) {
            glide.load(((SidelineBean) items.get(position)).getHead())
                    .placeholder(R.drawable.png_generic_head_defalts)
                    .error(R.drawable.png_generic_head_defalts)
                    .apply(circleOptions)
                    .into(holder.headImage);
        } else {
            glide.clear(holder.headImage);
            holder.headImage.setBackgroundResource(R.drawable.png_generic_head_defalts);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public SidelineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_circle_tools_sideline_task, parent, false);
        return new SidelineViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindSideline((SidelineViewHolder) holder, position);
    }

    public static class SidelineViewHolder extends RecyclerView.ViewHolder {

        public final AppCompatTextView nameText, titleText, contentText, stateText, money2Text, money3Text;
        public final AppCompatImageView headImage;
        /**
         * Fixed at three views, so bindSideline shows no more than three action buttons.
         */
        public final AppCompatTextView[] buttons;
        public final AppCompatTextView moreButton;

        public SidelineViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name_item_task_sideline_circle);
            titleText = itemView.findViewById(R.id.title_item_task_sideline_circle);
            contentText = itemView.findViewById(R.id.content_item_task_sideline_circle);
            stateText = itemView.findViewById(R.id.state_item_task_sideline_circle);
            money2Text = itemView.findViewById(R.id.money2_item_task_sideline_circle);
            money3Text = itemView.findViewById(R.id.money3_item_task_sideline_circle);
            headImage = itemView.findViewById(R.id.head_item_task_sideline_circle);
            buttons = new AppCompatTextView[] {
                    itemView.findViewById(R.id.button1_item_task_sideline_circle),
                    itemView.findViewById(R.id.button2_item_task_sideline_circle),
                    itemView.findViewById(R.id.button3_item_task_sideline_circle)
            };
            moreButton = itemView.findViewById(R.id.more_item_task_sideline_circle);
        }
    }


    public interface SidelineClickListener {
        /**
         * button1 receives the bean's common buttons and button2 its more buttons, as they were at
         * bind time; either may be null or empty.
         */
        void onButtonClick(View v, int position, int id, List<ButtonBean> button1, List<ButtonBean> button2);
    }

    // 监听
    public class ButtonClickListener implements View.OnClickListener {

        public final int position, id;
        /**
         * References taken at bind time, not copies of the bean's lists.
         */
        public final List buttonCommons, buttonMores;

        public ButtonClickListener(int position, int id, List buttonCommons, List buttonMores) {
            this.position = position;
            this.id = id;
            this.buttonCommons = buttonCommons;
            this.buttonMores = buttonMores;
        }

        @Override
        public void onClick(View v) {
            // Reads the adapter's current listener field at click time.
            listener.onButtonClick(v, position, id, buttonCommons, buttonMores);
        }
    }

    /**
     * Affects only rows bound after this call, since bindSideline is where listeners are attached.
     */
    public void setOnItemClickListener(SidelineClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }
}
