/*
 * Shows a tabbed pager of task-order lists, with one page per order-status channel. onCreate reads
 * the requested status and the help-user flag from the launching intent. initChannels fills the
 * fixed channel list and picks the starting tab, then loadTabs wires the pager adapter, the tab
 * mediator and the listeners. Each page is a CircleSidelineTaskFragment built from its channel id
 * and the help-user flag. Tab styling is set once when the tabs are created and kept in step by
 * the selection listener. pageScrolling and lastTab are shared between the pager callback and the
 * tab listener, and together they decide whether a tab change animates the pager.
 */
package com.eldenor.semiknow.core.circle.tools.sideline;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.ChannelBean;
import com.eldenor.semiknow.view.TopBar;

import app.adapter.ChannelPagerAdapter;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public class CircleSidelineTaskActivity extends BaseActivity {

    public TabLayout tabLayout;
    public ViewPager2 viewPager;

    public int orderStatus;

    /**
     * Raw list of ChannelBean. Its order is the tab order and the page order. Each channel id
     * becomes the status filter of its page's fragment.
     */
    public final List channels = new ArrayList<ChannelBean>();
    public boolean helpUser = false;

    /**
     * Set true when a drag starts and false when the pager is idle again. onTabSelected reads it
     * so that tab changes caused by a swipe animate.
     */
    public final AtomicBoolean pageScrolling = new AtomicBoolean(false);
    /**
     * Position given to the most recent onTabUnselected call, which onTabSelected compares
     * against. It starts at 0, matching the first tab.
     */
    public final AtomicInteger lastTab = new AtomicInteger(0);

    /**
     * Hooks the top bar's back arrow to this activity and applies window insets to the top bar
     * through the given container. It looks up views, so it must run after setContentView.
     */
    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_task_sideline_circle);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_task_sideline_circle, topBar, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tools_sideline_task);
        edgeToEdge();

        // The default of -1 equals the first channel's id, so a missing extra selects the first
        // tab.
        orderStatus = getIntent().getIntExtra("orderStatus", -1);
        helpUser = getIntent().getBooleanExtra("isHelpUser", false);

        initViews();
        initChannels();
    }

    private void initViews() {
        tabLayout = findViewById(R.id.tabLayout_task_sideline_circle);
        viewPager = findViewById(R.id.viewPager2_task_sideline_circle);
    }

    private void initChannels() {
        channels.add(new ChannelBean("全部", -1));
        channels.add(new ChannelBean("已接单", 2));
        channels.add(new ChannelBean("进行中", 3));
        channels.add(new ChannelBean("待确认", 4));
        channels.add(new ChannelBean("待评价", 6));
        channels.add(new ChannelBean("退款/取消", 7));

        // The first channel whose id equals orderStatus wins. For example, orderStatus 4 matches
        // index 3. A status that no channel has, such as 5, leaves currentTab at 0.
        int currentTab = 0;
        for (int i = 0; i < channels.size(); i++) {
            ChannelBean channelBean = (ChannelBean) channels.get(i);
            if (channelBean.getChannelId() == orderStatus) {
                currentTab = i;
                break;
            }
        }
        loadTabs(currentTab);
    }

    /**
     * index is both the tab styled as selected when the tabs are built and the page shown first.
     * The adapter creates one fragment per channel through the factory lambda.
     */
    public final void loadTabs(int index) {
        ChannelPagerAdapter channelPagerAdapter =
                new ChannelPagerAdapter(this, channels, (Function<ChannelBean, Fragment>) channel -> {
                    return CircleSidelineTaskFragment.newInstance(channel.getChannelId(), helpUser);
                });
        viewPager.setAdapter(channelPagerAdapter);

        // Runs once per tab during attach. It inflates a custom tab view holding a label and an
        // indicator icon.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            View tabView = LayoutInflater.from(tabLayout.getContext())
                    .inflate(R.layout.view_tab_layout2, tabLayout, false);
            TextView textView = tabView.findViewById(R.id.content_layout_tab_view2);
            ImageView imageView = tabView.findViewById(R.id.icon_layout_tab_view2);

            ChannelBean channelBean = (ChannelBean) channels.get(position);
            textView.setText(channelBean.getContent());

            // Only the tab at index starts out styled as selected. After that, onTabSelected and
            // onTabUnselected restyle the tabs.
            if (position == index) {
                textView.setTypeface(null, Typeface.BOLD);
                textView.setTextColor(ContextCompat.getColor(CircleSidelineTaskActivity.this, R.color.fontColor_black1));
                imageView.setVisibility(View.VISIBLE);
            } else {
                textView.setTypeface(Typeface.DEFAULT);
                textView.setTextColor(ContextCompat.getColor(CircleSidelineTaskActivity.this, R.color.fontColor_black3));
                imageView.setVisibility(View.INVISIBLE);
            }
            tab.setCustomView(tabView);
        });
        tabLayoutMediator.attach();

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // SCROLL_STATE_SETTLING is not handled, so a swipe stays flagged until the pager
                // reaches idle.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    pageScrolling.set(true);
                } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    pageScrolling.set(false);
                }
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView textView = customView.findViewById(R.id.content_layout_tab_view2);
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setTextColor(ContextCompat.getColor(CircleSidelineTaskActivity.this, R.color.fontColor_black1));
                    customView.findViewById(R.id.icon_layout_tab_view2).setVisibility(View.VISIBLE);
                }

                // Animate only while swiping or when moving to a neighbouring tab
                int last = lastTab.get();
                // For example, moving from tab 1 to tab 2 animates. Jumping from tab 0 to tab 4
                // moves without animation unless a drag is in progress.
                boolean isAdjacent = Math.abs(tab.getPosition() - last) == 1;
                viewPager.setCurrentItem(tab.getPosition(), pageScrolling.get() || isAdjacent);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView textView = customView.findViewById(R.id.content_layout_tab_view2);
                    textView.setTypeface(Typeface.DEFAULT);
                    textView.setTextColor(ContextCompat.getColor(CircleSidelineTaskActivity.this, R.color.fontColor_black3));
                    customView.findViewById(R.id.icon_layout_tab_view2).setVisibility(View.INVISIBLE);
                }
                // Recorded here so the next onTabSelected can measure how far the selection moved.
                lastTab.set(tab.getPosition());
            }
        });

        // Jumps to the starting page without animation. initChannels always passes an index of 0
        // or more.
        if (index >= 0) {
            viewPager.setCurrentItem(index, false);
        }
    }
}
