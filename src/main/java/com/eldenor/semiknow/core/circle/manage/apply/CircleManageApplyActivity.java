/*
 * Shows the join applications for one circle as two swipeable pages, each a CircleApplyFragment
 * built from the circleId extra and a page index of 0 or 1. The header has a pair of text views on
 * each side (a "have" and a "none" variant) and an underline under each side. The page-change
 * callback swaps which variant of each pair is visible and moves the underline to the selected
 * side. Clicks on the "have" variants switch pages. onCreate reads circleId before initPager
 * because both fragments take the value they are created with.
 */
package com.eldenor.semiknow.core.circle.manage.apply;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.adapter.FragmentListAdapter;
import app.circle.apply.CircleApplyFragment;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.view.TopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * CIRCLE入圈申请管理页面
 */
public class CircleManageApplyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each header side stacks two text views, and onPageSelected keeps exactly one of each pair
     * visible.
     */
    public AppCompatTextView leftNoneText, leftHaveText;
    public View lineLeft;
    public AppCompatTextView rightNoneText, rightHaveText;
    public View lineRight;

    public ViewPager2 viewPager;

    /**
     * Read from the "circleId" extra, defaulting to 0 when it is absent, and handed unchanged to
     * both fragments.
     */
    public int circleId;

    private void bindViews() {
        leftNoneText = findViewById(R.id.leftNone_apply_manage_circle);
        leftHaveText = findViewById(R.id.leftHave_apply_manage_circle);
        lineLeft = findViewById(R.id.lineLeft_apply_manage_circle);

        rightNoneText = findViewById(R.id.rightNone_apply_manage_circle);
        rightHaveText = findViewById(R.id.rightHave_apply_manage_circle);
        lineRight = findViewById(R.id.lineRight_apply_manage_circle);

        viewPager = findViewById(R.id.viewPager2_apply_manage_circle);

        // Only the "have" variants get listeners, because those are the ones left visible on the
        // side that is not selected.
        rightHaveText.setOnClickListener(this);
        leftHaveText.setOnClickListener(this);
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_apply_manage_circle);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_apply_manage_circle, topBar, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_manage_apply);
        edgeToEdge();

        // Must come before initPager, since the fragments copy circleId at creation and would
        // otherwise get 0.
        circleId = getIntent().getIntExtra("circleId", 0);

        // Views are bound before the pager is set up, so the header fields are non-null when the
        // page callback runs.
        bindViews();
        initPager();
    }

    public final void initPager() {
        List<Fragment> fragments = new ArrayList<>();

        fragments.add(CircleApplyFragment.newInstance(circleId, 0));
        fragments.add(CircleApplyFragment.newInstance(circleId, 1));

        FragmentListAdapter adapter = new FragmentListAdapter(this, fragments);
        // A limit equal to the page count (2) keeps both fragments alive instead of recreating
        // them on each swipe.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                switch (position) {
                    case 0:
                        // Page 0: the left side shows its "none" text with the underline, and the
                        // right side shows its clickable "have" text with no underline.
                        leftHaveText.setVisibility(View.INVISIBLE);
                        leftNoneText.setVisibility(View.VISIBLE);
                        lineLeft.setVisibility(View.VISIBLE);
                        rightHaveText.setVisibility(View.VISIBLE);
                        rightNoneText.setVisibility(View.INVISIBLE);
                        lineRight.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        // Page 1 mirrors page 0: the left side becomes the clickable "have" text,
                        // and the right side takes the "none" text and the underline.
                        leftHaveText.setVisibility(View.VISIBLE);
                        leftNoneText.setVisibility(View.INVISIBLE);
                        lineLeft.setVisibility(View.INVISIBLE);
                        rightHaveText.setVisibility(View.INVISIBLE);
                        rightNoneText.setVisibility(View.VISIBLE);
                        lineRight.setVisibility(View.VISIBLE);
                        break;
                    // Only two pages exist, so any other position leaves the header as it is.
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The click only changes the page, and the header then updates through onPageSelected.
        int id = v.getId();
        if (id == R.id.leftHave_apply_manage_circle) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.rightHave_apply_manage_circle) {
            viewPager.setCurrentItem(1);
        }
    }
}
