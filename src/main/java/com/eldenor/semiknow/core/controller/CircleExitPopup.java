/*
 * Bottom popup showing the circle held by a CirclePage: avatar, name, school, post and member
 * counts and description, with either an exit or a join button. Every value is read once from the
 * page's public fields in onCreate, so the popup reflects whatever the page had loaded when it was
 * built. Either button closes the popup and then passes the matching action code back to
 * CirclePage.performAction.
 */
package com.eldenor.semiknow.core.controller;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.NumberFormatUtils;
import com.eldenor.semiknow.view.PopupBottomPaddingView;

//圈子信息弹窗，可退出或加入圈子
class CircleExitPopup extends PopupBottomPaddingView {
    public final CirclePage page;

    public CircleExitPopup(CirclePage page, @NonNull Context context) {
        super(context);
        this.page = page;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_circle_exit;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatImageView headView = findViewById(R.id.head_exit_circle_pop);
        TextView circleNameView = findViewById(R.id.circleName_exit_circle_pop);
        AppCompatTextView schoolNameView = findViewById(R.id.schoolName_exit_circle_pop);
        AppCompatTextView unverifiedView = findViewById(R.id.circleUnverified_exit_circle_pop);
        TextView postNumView = findViewById(R.id.postNum_exit_circle_pop);
        TextView userNumView = findViewById(R.id.userNum_exit_circle_pop);
        LinearLayout exitView = findViewById(R.id.exit_exit_circle_pop);
        LinearLayout joinView = findViewById(R.id.join_exit_circle_pop);
        TextView describe = findViewById(R.id.describe_exit_circle_pop);

        // INVISIBLE rather than GONE keeps the hidden button's space, so the visible one stays in
        // the same place in both states; the unverified tag appears only when the circle is not
        // joined.
        if (page.joined) {
            exitView.setVisibility(VISIBLE);
            joinView.setVisibility(INVISIBLE);
            unverifiedView.setVisibility(GONE);
        } else {
            exitView.setVisibility(INVISIBLE);
            joinView.setVisibility(VISIBLE);

            unverifiedView.setVisibility(VISIBLE);
        }
        Glide.with(page.requireActivity())
                .load(page.imageUrl)
                .apply(GlideOptionsUtils.CircleImageOptions())
                .into(headView);
        circleNameView.setText(page.circleName);
        if (TextUtils.isEmpty(page.schoolName)) {
            schoolNameView.setVisibility(GONE);
        } else {
            schoolNameView.setVisibility(VISIBLE);
            schoolNameView.setText(page.schoolName);
        }
        postNumView.setText(NumberFormatUtils.getTenThousandOfANumber(page.postNum));
        userNumView.setText(NumberFormatUtils.getTenThousandOfANumber(page.followUsers));
        // TextUtils.isEmpty covers both null and an empty remark, and either one shows the fixed
        // placeholder text.
        describe.setText(TextUtils.isEmpty(page.remark) ? "暂无介绍" : page.remark);

        //各按钮点击事件
        exitView.setOnClickListener(v -> dismissWith(() -> page.performAction(page.exitAction)));
        // dismissWith runs the action once the popup has closed, so exit's confirmation dialog and
        // join's request both start after this popup is gone.
        joinView.setOnClickListener(v -> dismissWith(() -> page.performAction(page.joinAction)));
    }
}
