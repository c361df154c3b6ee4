/*
 * Shows two fragment pages in a swipeable pager under a two-label tab header, and keeps the header
 * in step with the page. onCreate inflates the layout, wires the top bar and looks up the views
 * before it builds the pager, so viewPager is set by the time it is configured. The page-change
 * callback swaps which label and underline each side shows. Taps on the clickable labels call
 * setCurrentItem, which in turn fires that callback.
 */
package com.eldenor.semiknow.core.home.post;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.view.TopBar;

import java.util.ArrayList;
import java.util.List;

import app.adapter.FragmentListAdapter;

import app.postlikes.LikesFragment;
import app.postlikes.CollectPostFragment;

public class HomePostActivity extends BaseActivity implements
        View.OnClickListener{
    /**
     * Each side has two labels. The None label and its line mark the selected page, while the Have
     * label shows on the unselected side and is the only label given a click listener.
     */
    private AppCompatTextView leftNoneText,leftHaveText,rightNoneText,rightHaveText;
    private View lineLeft,lineRight;
    private ViewPager2 viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_post);
        //边到边
        edgeToEdge();
        initViews();
        initViewPager();
    }

    private void initViews(){
        leftNoneText = findViewById(R.id.leftNone_post_home);
        leftHaveText = findViewById(R.id.leftHave_post_home);
        lineLeft = findViewById(R.id.lineLeft_post_home);
        rightNoneText = findViewById(R.id.rightNone_post_home);
        rightHaveText = findViewById(R.id.rightHave_post_home);
        lineRight = findViewById(R.id.lineRight_post_home);
        viewPager = findViewById(R.id.viewPager2_post_home);

        rightHaveText.setOnClickListener(this);
        leftHaveText.setOnClickListener(this);
    }

    private void initViewPager(){
        // The order of this list fixes the indexes that onPageSelected and onClick use: 0 is
        // LikesFragment and 1 is CollectPostFragment.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new LikesFragment());
        fragmentList.add(new CollectPostFragment());
        FragmentListAdapter adapter = new FragmentListAdapter(this,fragmentList);

        // With only two pages, a limit of 2 keeps the other page created whichever one is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // For example, selecting page 1 shows the right None label and line and reveals
                // the left Have label for tapping back to page 0. Any other position falls to
                // default and leaves the header unchanged.
                switch (position) {
                    case 0:
                        leftHaveText.setVisibility(View.INVISIBLE);
                        leftNoneText.setVisibility(View.VISIBLE);
                        lineLeft.setVisibility(View.VISIBLE);
                        rightHaveText.setVisibility(View.VISIBLE);
                        rightNoneText.setVisibility(View.INVISIBLE);
                        lineRight.setVisibility(View.INVISIBLE);

                        break;
                    case 1:
                        leftHaveText.setVisibility(View.VISIBLE);
                        leftNoneText.setVisibility(View.INVISIBLE);
                        lineLeft.setVisibility(View.INVISIBLE);
                        rightHaveText.setVisibility(View.INVISIBLE);
                        rightNoneText.setVisibility(View.VISIBLE);
                        lineRight.setVisibility(View.VISIBLE);

                        break;
                    default:
                        break;
                }
            }
        });
    }


    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_post_home);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_post_home,topBar,false);
    }

    @Override
    public void onClick(View view) {
        // Only the page is switched here; the resulting onPageSelected call updates the labels.
        int id = view.getId();
        if(id == R.id.leftHave_post_home){
            viewPager.setCurrentItem(0);
        }else if(id == R.id.rightHave_post_home){
            viewPager.setCurrentItem(1);
        }
    }
}
