/*
 * Shows a bottom popup listing group members who can be mentioned, and inserts the chosen member
 * into the chat input. onCreate builds a GroupUserAdapter over the activity's mention users,
 * stores it in the activity and listens for item clicks. A click closes the popup, appends the
 * nick to the current input and covers it with a CustomIdSpan that carries the user id.
 */
package com.eldenor.semiknow.core.letter.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.view.CustomIdSpan;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.PopupBottomPaddingView;

import app.adapter.GroupUserAdapter;

import app.endpoints.UserSession;

/**
 * 选择要提醒的群成员
 */
class RemindPopup extends PopupBottomPaddingView {

    private final ChatActivity activity;

    public RemindPopup(ChatActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_chat_remind;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        RecyclerView list = findViewById(R.id.recyclerView_chat_remind_pop);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(linearLayoutManager);

        // The adapter receives mode 1 and the current user's id with the "APP" prefix.
        ChatActivity.setMentionAdapter(activity, new GroupUserAdapter(activity, ChatActivity.getMentionUsers(activity), 1,
                "APP" + UserSession.userId));
        list.setItemAnimator(new NoItemAnimator());
        list.setAdapter(ChatActivity.getMentionAdapter(activity));

        ChatActivity.getMentionAdapter(activity).setOnItemClickListener((view, position, userId, nick, checked) -> {
            dismiss();

            //在输入框中显示
            CharSequence message = ChatActivity.getInputEdit(activity).getText();

            // When the input is empty, nothing is inserted.
            if (message != null && message.length() > 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder(message);
                builder.append(nick);
                // The span starts one character before the old end, so it also covers the last
                // character already typed. For example, input "hi @" plus nick "Ann" gives "hi
                // @Ann" with the span over 3..7, and the length passed is 3 + 1 = 4.
                builder.setSpan(new CustomIdSpan(activity, userId, nick, nick.length() + 1),
                        message.length() - 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ChatActivity.getInputEdit(activity).setText(builder);
                ChatActivity.getInputEdit(activity).setSelection(builder.length());
            }
        });
    }

}
