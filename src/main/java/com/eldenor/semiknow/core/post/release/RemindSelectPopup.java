/*
 * Friend picker for inserting a mention. On creation it sets the activity's search type to 1 and
 * binds a ReleaseRemindAdapter over the activity's filtered friends, filled from the full friend
 * list. It then attaches RemindSearchTextWatcher so typing updates the activity's keyword. Picking
 * a row closes the popup and passes the mention flag and the name to
 * ReleaseActivity.insertAtMentionFor. Dismissal cancels the pending search, empties the keyword
 * and sets the search type back to -1.
 */
package com.eldenor.semiknow.core.post.release;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.PopupBottomPaddingView;

import app.adapter.ReleaseRemindAdapter;

class RemindSelectPopup extends PopupBottomPaddingView {

    /**
     * Package-private so RemindSearchTextWatcher can reach the activity through the popup.
     */
    final ReleaseActivity activity;
    /**
     * Handed unchanged to insertAtMentionFor along with the chosen name. The popup does not read
     * it otherwise.
     */
    private final boolean mention;

    public RemindSelectPopup(ReleaseActivity activity, Context context, boolean mention) {
        super(context);
        this.activity = activity;
        this.mention = mention;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_release_select_remind;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Search type is 1 here and 2 in TagSelectPopup, and both popups reset it to -1 when they
        // close.
        ReleaseActivity.setSearchType(activity, 1);

        ReleaseActivity.showToolPopup(activity, this, activity.remindToolState);

        AppCompatImageView exitButton = findViewById(R.id.exit_remind_select_release_pop);
        FixedLineHeightEditText searchEditText = findViewById(R.id.search_remind_select_release_pop);
        AppCompatImageView clearButton = findViewById(R.id.clear_remind_select_release_pop);
        RecyclerView recyclerView = findViewById(R.id.recyclerView_remind_select_release_pop);

        ReleaseActivity.setFriendEmptyView(activity, (AppCompatTextView) findViewById(R.id.tip_remind_select_release_pop));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // The adapter is built over getFilteredFriends. That list is cleared and refilled from
        // getFriendList below, and refresh() is called after the refill.
        ReleaseActivity.setFriendAdapter(activity, new ReleaseRemindAdapter(activity, ReleaseActivity.getFilteredFriends(activity)));
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(ReleaseActivity.getFriendAdapter(activity));

        ReleaseActivity.getFilteredFriends(activity).clear();
        ReleaseActivity.getFilteredFriends(activity).addAll(ReleaseActivity.getFriendList(activity));
        ReleaseActivity.getFriendAdapter(activity).refresh();

        EditTextUtils.setEditTextInputSpace(searchEditText, 0);
        searchEditText.addTextChangedListener(new RemindSearchTextWatcher(this, clearButton));

        // The popup closes first, then the chosen name is inserted, so the dismissal reset has
        // already run when insertAtMentionFor is called.
        ReleaseActivity.getFriendAdapter(activity).setOnItemClickListener((view, position, name) -> {
            this.dismiss();
            ReleaseActivity.insertAtMentionFor(activity, mention, name);
        });

        // Setting empty text fires the watcher, which stores an empty keyword, hides this button
        // and reposts the pending action.
        clearButton.setOnClickListener(v -> searchEditText.setText(""));
        exitButton.setOnClickListener(v -> this.dismiss());
    }

    @Override
    public void beforeDismiss() {
        super.beforeDismiss();

        activity.hideShadow();
        ReleaseActivity.selectTool(activity, activity.noneToolState);
        // Cancels any queued search on the remind handler, then clears the keyword and sets the
        // search type to -1, so the next tool popup starts without leftover search state.
        ReleaseActivity.getHandlerForRemind(activity).removeCallbacks(ReleaseActivity.getPendingAction(activity));
        ReleaseActivity.setSearchKeyword(activity, "");
        ReleaseActivity.setSearchType(activity, -1);
    }
}
