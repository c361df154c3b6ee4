/*
 * Builds the live tab: a header with "now" and "attention" labels over a two-page ViewPager2, plus
 * a search button that opens SearchActivity. onViewCreated installs the insets listener, binds
 * views and then builds the pager. Tapping a plain label moves the pager, and the page-change
 * callback swaps the pressed and plain labels and indicators. Each selection of the attention page
 * posts an AttentionEvent(1) on the default EventBus.
 */
package com.eldenor.semiknow.core.controller;


import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.adapter.FragmentListAdapter;
import app.nav.NavUtils;
import app.ui.BaseFragment;

import org.greenrobot.eventbus.EventBus;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.live.AttentionLiveFragment;
import com.eldenor.semiknow.core.live.RecommendFragment;
import com.eldenor.semiknow.core.search.SearchActivity;
import com.eldenor.semiknow.event.AttentionEvent;


import java.util.ArrayList;
import java.util.List;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.graphics.Insets;

public class LivePage extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "CXC_" + LivePage.class.getSimpleName();

    public AppCompatTextView nowPressed;
    public AppCompatTextView nowNormal;
    public View nowIndicator;
    public AppCompatTextView attentionPressed;
    public AppCompatTextView attentionNormal;
    public View attentionIndicator;
    public ViewPager2 viewPager;

    /**
     * Order sets the positions: 0 is the recommend page and 1 is the attention page, and both
     * onClick and the page callback rely on this.
     */
    public final List<Fragment> fragments = new ArrayList<>();

    private void bindViews() {
        View search = rootView.findViewById(R.id.search_live);
        nowPressed = rootView.findViewById(R.id.nowPressed_live);
        nowNormal = rootView.findViewById(R.id.nowNormal_live);
        nowIndicator = rootView.findViewById(R.id.nowIndicator_live);
        attentionPressed = rootView.findViewById(R.id.attentionPressed_live);
        attentionNormal = rootView.findViewById(R.id.attentionNormal_live);
        attentionIndicator = rootView.findViewById(R.id.attentionIndicator_live);
        viewPager = rootView.findViewById(R.id.viewPager2_live);

        search.setOnClickListener(this);
        nowNormal.setOnClickListener(this);
        attentionNormal.setOnClickListener(this);
    }

    private void initPager() {
        RecommendFragment recommendFragment = RecommendFragment.newInstance(true);

        fragments.add(recommendFragment);
        fragments.add(new AttentionLiveFragment());

        FragmentListAdapter pagerAdapter = new FragmentListAdapter(requireActivity(), fragments);

        // With two pages, a limit of 2 keeps both fragments' views alive while switching between
        // them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Each case sets all six header views, so the header matches the page whether it
                // was reached by swipe or by label tap.
                switch (position) {
                    case 0:
                        nowPressed.setVisibility(View.VISIBLE);
                        nowNormal.setVisibility(View.INVISIBLE);
                        nowIndicator.setVisibility(View.VISIBLE);
                        attentionPressed.setVisibility(View.INVISIBLE);
                        attentionNormal.setVisibility(View.VISIBLE);
                        attentionIndicator.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        nowPressed.setVisibility(View.INVISIBLE);
                        nowNormal.setVisibility(View.VISIBLE);
                        nowIndicator.setVisibility(View.INVISIBLE);
                        attentionPressed.setVisibility(View.VISIBLE);
                        attentionNormal.setVisibility(View.INVISIBLE);
                        attentionIndicator.setVisibility(View.VISIBLE);

                        // Posted on every selection of page 1, including each swipe back to it,
                        // not only the first.
                        EventBus.getDefault().post(new AttentionEvent(1));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The top inset becomes the spacer height and the side insets become horizontal padding. For
     * example, a left cutout of 80 with a 63 px status bar gives 80 px left padding and a 63 px
     * spacer. The insets are returned unconsumed, so child views still receive them.
     */
    public void applyWindowInsets() {
        View rootView=this.rootView;
        Space space = rootView.findViewById(R.id.space_live);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets sys = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(sys.left, 0, sys.right, 0);
            final ViewGroup.LayoutParams layoutParams = space.getLayoutParams();
            layoutParams.height = sys.top;
            space.setLayoutParams(layoutParams);
            return insets;
        });
    }

    @Override
    public void onClick(View v) {
        // The plain labels pick pager positions 0 and 1; search opens SearchActivity.
        int id = v.getId();

        if (id == R.id.nowNormal_live) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.attentionNormal_live) {
            viewPager.setCurrentItem(1);
        } else if (id == R.id.search_live) {
            NavUtils.openActivity(requireContext(), SearchActivity.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the inherited rootView field, which bindViews and applyWindowInsets read.
        rootView = inflater.inflate(R.layout.page_live, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must come before initPager, since the page callback uses the label and
        // indicator fields it assigns.
        applyWindowInsets();
        bindViews();

        initPager();
    }
}
