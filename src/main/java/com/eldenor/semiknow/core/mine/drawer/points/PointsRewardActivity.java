/*
 * Hosts three RewardsFragment pages, created with indexes 0, 1 and 2, in a ViewPager2 under a
 * hand-built tab strip. Each tab has a pressed label, a normal label and an underline. The
 * page-change callback shows the pressed label and underline for the selected page and the normal
 * labels for the other pages. Tapping a normal label sets the pager's current item, which fires
 * the same callback, so swipes and taps keep the strip in step.
 */
package com.eldenor.semiknow.core.mine.drawer.points;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager2.widget.ViewPager2;

import app.adapter.FragmentListAdapter;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.WindowUtils;
import com.eldenor.semiknow.view.TopBar;

import java.util.ArrayList;
import java.util.List;

public class PointsRewardActivity extends BaseActivity implements View.OnClickListener {
    public AppCompatTextView tabPressed1View;
    public AppCompatTextView tabPressed2View;
    public AppCompatTextView tabPressed3View;
    public AppCompatTextView tabNormal1View;
    public AppCompatTextView tabNormal2View;
    public AppCompatTextView tabNormal3View;
    public View tabLine1View;
    public View tabLine2View;
    public View tabLine3View;

    public ViewPager2 viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_reward);
        WindowUtils.setLightStatusBars(this, false);
        edgeToEdge();
        bindViews();
        setupViewPager();
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_reward_points);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_reward_points, topBar, false);
    }

    private void bindViews() {
        tabPressed1View = findViewById(R.id.tabItemPressed1_reward_points);
        tabPressed2View = findViewById(R.id.tabItemPressed2_reward_points);
        tabPressed3View = findViewById(R.id.tabItemPressed3_reward_points);
        tabNormal1View = findViewById(R.id.tabItemNormal1_reward_points);
        tabNormal2View = findViewById(R.id.tabItemNormal2_reward_points);
        tabNormal3View = findViewById(R.id.tabItemNormal3_reward_points);
        tabLine1View = findViewById(R.id.tabLine1_reward_points);
        tabLine2View = findViewById(R.id.tabLine2_reward_points);
        tabLine3View = findViewById(R.id.tabLine3_reward_points);
        viewPager = findViewById(R.id.viewPager2_reward_points);

        // Only the normal labels take clicks. The selected tab's normal label is INVISIBLE and
        // gets no taps, so tapping the current tab does nothing.
        tabNormal1View.setOnClickListener(this);
        tabNormal2View.setOnClickListener(this);
        tabNormal3View.setOnClickListener(this);
    }

    private void setupViewPager() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(RewardsFragment.newInstance(0));
        fragments.add(RewardsFragment.newInstance(1));
        fragments.add(RewardsFragment.newInstance(2));
        FragmentListAdapter adapter = new FragmentListAdapter(this, fragments);
        // A limit of 2 on each side keeps all three fragments attached whichever page is selected,
        // so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Each case sets all nine views, so the strip never depends on its previous state.
                // A position outside 0 to 2 would leave the strip unchanged.
                switch (position) {
                    case 0:
                        tabPressed1View.setVisibility(View.VISIBLE);
                        tabPressed2View.setVisibility(View.INVISIBLE);
                        tabPressed3View.setVisibility(View.INVISIBLE);
                        tabNormal1View.setVisibility(View.INVISIBLE);
                        tabNormal2View.setVisibility(View.VISIBLE);
                        tabNormal3View.setVisibility(View.VISIBLE);
                        tabLine1View.setVisibility(View.VISIBLE);
                        tabLine2View.setVisibility(View.INVISIBLE);
                        tabLine3View.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        tabPressed1View.setVisibility(View.INVISIBLE);
                        tabPressed2View.setVisibility(View.VISIBLE);
                        tabPressed3View.setVisibility(View.INVISIBLE);
                        tabNormal1View.setVisibility(View.VISIBLE);
                        tabNormal2View.setVisibility(View.INVISIBLE);
                        tabNormal3View.setVisibility(View.VISIBLE);
                        tabLine1View.setVisibility(View.INVISIBLE);
                        tabLine2View.setVisibility(View.VISIBLE);
                        tabLine3View.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        tabPressed1View.setVisibility(View.INVISIBLE);
                        tabPressed2View.setVisibility(View.INVISIBLE);
                        tabPressed3View.setVisibility(View.VISIBLE);
                        tabNormal1View.setVisibility(View.VISIBLE);
                        tabNormal2View.setVisibility(View.VISIBLE);
                        tabNormal3View.setVisibility(View.INVISIBLE);
                        tabLine1View.setVisibility(View.INVISIBLE);
                        tabLine2View.setVisibility(View.INVISIBLE);
                        tabLine3View.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    /**
     * Maps each normal label to its page index. setCurrentItem then fires onPageSelected, which
     * redraws the tab strip.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tabItemNormal1_reward_points) {
            viewPager.setCurrentItem(0);
        } else if (v.getId() == R.id.tabItemNormal2_reward_points) {
            viewPager.setCurrentItem(1);
        } else if (v.getId() == R.id.tabItemNormal3_reward_points) {
            viewPager.setCurrentItem(2);
        }
    }
}
