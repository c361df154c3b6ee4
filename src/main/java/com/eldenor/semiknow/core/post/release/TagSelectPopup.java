/*
 * Tag picker for the post being released. On creation it sets the search type to 2 and binds a
 * TagSelectAdapter over the activity's search-tag list, refilled from getTagSuggestions. It also
 * attaches TagSearchTextWatcher so typing updates the activity's keyword. Picking a tag closes the
 * popup and writes the tag into the activity's tags editor with setTagText. Dismissal cancels the
 * pending search, empties the keyword and sets the search type back to -1.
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

import app.adapter.TagSelectAdapter;

class TagSelectPopup extends PopupBottomPaddingView {

    /**
     * Package-private so TagSearchTextWatcher can reach the activity through the popup.
     */
    final ReleaseActivity activity;

    public TagSelectPopup(ReleaseActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_release_select_tag;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 2 marks this popup's search, in contrast to 1 in RemindSelectPopup, and is reset to -1
        // on dismissal.
        ReleaseActivity.setSearchType(activity, 2);

        ReleaseActivity.showToolPopup(activity, this, activity.tagToolState);

        AppCompatImageView exitButton = findViewById(R.id.exit_tag_select_release_pop);
        FixedLineHeightEditText searchEditText = findViewById(R.id.search_tag_select_release_pop);
        AppCompatImageView clearButton = findViewById(R.id.clear_tag_select_release_pop);
        RecyclerView recyclerView = findViewById(R.id.recyclerView_tag_select_release_pop);

        ReleaseActivity.setTagEmptyView(activity, (AppCompatTextView) findViewById(R.id.tip_tag_select_release_pop));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        ReleaseActivity.setTagSearchAdapter(activity, new TagSelectAdapter(activity,
                ReleaseActivity.getSearchTags(activity), false));
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(ReleaseActivity.getTagSearchAdapter(activity));

        // The adapter was given getSearchTags, and that list is now cleared and refilled with the
        // suggestions. updateKeyword is then called with false and a null keyword.
        ReleaseActivity.getSearchTags(activity).clear();
        ReleaseActivity.getSearchTags(activity).addAll(ReleaseActivity.getTagSuggestions(activity));
        ReleaseActivity.getTagSearchAdapter(activity).updateKeyword(false, null);

        EditTextUtils.setEditTextInputSpace(searchEditText, 0);
        searchEditText.addTextChangedListener(new TagSearchTextWatcher(this, clearButton));

        // The popup closes before the tag is written, so its search state is already reset when
        // setTagText runs.
        ReleaseActivity.getTagSearchAdapter(activity).setOnItemClickListener((view, position, tag) -> {
            this.dismiss();
            ReleaseActivity.getTagsEdit(activity).setTagText(tag);
        });

        clearButton.setOnClickListener(v -> searchEditText.setText(""));
        exitButton.setOnClickListener(v -> this.dismiss());
    }

    @Override
    public void beforeDismiss() {
        super.beforeDismiss();

        activity.hideShadow();
        ReleaseActivity.selectTool(activity, activity.noneToolState);
        // Cancels any queued search on the handler from getHandlerForSync, then clears the keyword
        // and sets the search type to -1.
        ReleaseActivity.getHandlerForSync(activity).removeCallbacks(ReleaseActivity.getPendingAction(activity));
        ReleaseActivity.setSearchKeyword(activity, "");
        ReleaseActivity.setSearchType(activity, -1);
    }
}
