/*
 * Shows four mutually exclusive visibility choices for the post being released, as a bottom popup.
 * On creation it hands itself and the look tool state to ReleaseActivity. It then marks the icon
 * beside the privacy type the activity already holds, and wires each row to write its own index
 * back to the activity and close. Closing hides the activity's shadow and selects noneToolState,
 * so the stored privacy type is the only lasting effect of a choice.
 */
package com.eldenor.semiknow.core.post.release;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.view.PopupBottomPaddingView;

class LookSelectPopup extends PopupBottomPaddingView {

    /**
     * The activity whose privacy type, shadow and tool state this popup reads and changes. Apart
     * from hideShadow and its tool-state fields, it is only used as the argument to
     * ReleaseActivity's static helpers.
     */
    private final ReleaseActivity activity;

    public LookSelectPopup(ReleaseActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_release_select_look;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Called right after the base setup, before any view lookups or listeners, so the activity
        // has this popup and its look tool state from the start.
        ReleaseActivity.showToolPopup(activity, this, activity.lookToolState);

        AppCompatImageView exitButton = findViewById(R.id.exit_look_select_release_pop);
        AppCompatTextView lookOne = findViewById(R.id.lookOne_look_select_release_pop);
        AppCompatTextView lookTwo = findViewById(R.id.lookTwo_look_select_release_pop);
        AppCompatTextView lookThree = findViewById(R.id.lookThree_look_select_release_pop);
        AppCompatTextView lookFour = findViewById(R.id.lookFour_look_select_release_pop);
        AppCompatImageView lookOneIcon = findViewById(R.id.lookOneIcon_look_select_release_pop);
        AppCompatImageView lookTwoIcon = findViewById(R.id.lookTwoIcon_look_select_release_pop);
        AppCompatImageView lookThreeIcon = findViewById(R.id.lookThreeIcon_look_select_release_pop);
        AppCompatImageView lookFourIcon = findViewById(R.id.lookFourIcon_look_select_release_pop);

        // Privacy types 0 to 3 map in order to the four rows, and exactly one icon becomes
        // visible. INVISIBLE rather than GONE keeps each row's space. For example, type 2 shows
        // only lookThreeIcon. A value outside 0 to 3 matches no case, so every icon keeps the
        // visibility the layout gives it.
        switch (ReleaseActivity.getPrivacyType(activity)) {
            case 0:
                lookOneIcon.setVisibility(View.VISIBLE);
                lookTwoIcon.setVisibility(View.INVISIBLE);
                lookThreeIcon.setVisibility(View.INVISIBLE);
                lookFourIcon.setVisibility(View.INVISIBLE);
                break;
            case 1:
                lookOneIcon.setVisibility(View.INVISIBLE);
                lookTwoIcon.setVisibility(View.VISIBLE);
                lookThreeIcon.setVisibility(View.INVISIBLE);
                lookFourIcon.setVisibility(View.INVISIBLE);
                break;
            case 2:
                lookOneIcon.setVisibility(View.INVISIBLE);
                lookTwoIcon.setVisibility(View.INVISIBLE);
                lookThreeIcon.setVisibility(View.VISIBLE);
                lookFourIcon.setVisibility(View.INVISIBLE);
                break;
            case 3:
                lookOneIcon.setVisibility(View.INVISIBLE);
                lookTwoIcon.setVisibility(View.INVISIBLE);
                lookThreeIcon.setVisibility(View.INVISIBLE);
                lookFourIcon.setVisibility(View.VISIBLE);
                break;
        }

        lookOne.setOnClickListener(v -> {

            // Each row stores its index first, then sets the icons to match it, then closes. The
            // four listeners differ only in that index and in which icon they show.
            ReleaseActivity.setPrivacyType(activity, 0);
            lookOneIcon.setVisibility(View.VISIBLE);
            lookTwoIcon.setVisibility(View.INVISIBLE);
            lookThreeIcon.setVisibility(View.INVISIBLE);
            lookFourIcon.setVisibility(View.INVISIBLE);
            this.dismiss();
        });

        lookTwo.setOnClickListener(v -> {

            ReleaseActivity.setPrivacyType(activity, 1);
            lookOneIcon.setVisibility(View.INVISIBLE);
            lookTwoIcon.setVisibility(View.VISIBLE);
            lookThreeIcon.setVisibility(View.INVISIBLE);
            lookFourIcon.setVisibility(View.INVISIBLE);
            this.dismiss();
        });

        lookThree.setOnClickListener(v -> {

            ReleaseActivity.setPrivacyType(activity, 2);
            lookOneIcon.setVisibility(View.INVISIBLE);
            lookTwoIcon.setVisibility(View.INVISIBLE);
            lookThreeIcon.setVisibility(View.VISIBLE);
            lookFourIcon.setVisibility(View.INVISIBLE);
            this.dismiss();
        });

        lookFour.setOnClickListener(v -> {

            ReleaseActivity.setPrivacyType(activity, 3);
            lookOneIcon.setVisibility(View.INVISIBLE);
            lookTwoIcon.setVisibility(View.INVISIBLE);
            lookThreeIcon.setVisibility(View.INVISIBLE);
            lookFourIcon.setVisibility(View.VISIBLE);
            this.dismiss();
        });

        // Closing this way leaves the stored privacy type as it was.
        exitButton.setOnClickListener(v -> this.dismiss());
    }

    @Override
    public void beforeDismiss() {
        // After the base teardown, the popup hides the activity's shadow and returns the tool
        // selection to noneToolState. Every tool popup in this package does the same when it
        // closes.
        super.beforeDismiss();

        activity.hideShadow();
        ReleaseActivity.selectTool(activity, activity.noneToolState);
    }
}
