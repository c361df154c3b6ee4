/*
 * Holds a two-page ViewPager2 of HomePostListFragment lists for the user id in the host activity's
 * intent, with one tappable indicator per page. Page 0 lists postType 0 and page 1 lists postType
 * 2, and both receive whether the id matches the signed-in user. Tapping an indicator changes the
 * page, and the page-change callback then swaps the two indicator backgrounds.
 */
package fragment.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.adapter.FragmentListAdapter;
import app.endpoints.UserSession;
import app.ui.BaseFragment;

import com.eldenor.semiknow.R;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends BaseFragment implements View.OnClickListener {

    private String userId;
    /**
     * Stays true when the activity has no intent. Otherwise it comes from TextUtils.equals, which
     * also returns true when both ids are null.
     */
    private boolean isMinePage = true;// 我的页面

    /**
     * The order sets the page indices that onPageSelected and onClick rely on: index 0 is postType
     * 0 and index 1 is postType 2.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    private View indicatorPost, indicatorColumn;
    private ViewPager2 viewPager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_page_post, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 接收传参
        Intent intent = requireActivity().getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("userId");
            // 是否是我的页面
            isMinePage = TextUtils.equals(userId, UserSession.userId);
        }
        // 初始化-控件
        initViews();
        // 初始化viewPager
        initPager();
    }

    /********************************************初始化方法*****************************************/

    private void initViews() {
        // 指示器-帖子
        indicatorPost = rootView.findViewById(R.id.indicatorPost_post_page_home);
        // 指示器-栏目
        indicatorColumn = rootView.findViewById(R.id.indicatorColumn_post_page_home);
        // ViewPager2
        viewPager = rootView.findViewById(R.id.viewPager2_post_page_home);

        // 设置点击事件
        indicatorPost.setOnClickListener(this);
        indicatorColumn.setOnClickListener(this);
    }

    /**********************************************ViewPager*******************************************/

    private void initPager() {
        // 添加帖子和栏目的Fragment
        fragments.add(HomePostListFragment.newInstance(userId, 0, isMinePage));//帖子
        // The page index and postType differ here: page 1 shows postType 2.
        fragments.add(HomePostListFragment.newInstance(userId, 2, isMinePage));//栏目

        FragmentListAdapter pagerAdapter = new FragmentListAdapter(requireActivity(), fragments);
        // A limit of 2 keeps both pages alive next to the visible one, so switching tabs does not
        // recreate a list or reload its first page.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        // 设置 ViewPager 页面变化监听
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Only positions 0 and 1 exist; each selected page gets the pressed background and
                // the other gets the normal one.
                switch (position) {
                    case 0://帖子
                        // 帖子标签-选中
                        indicatorPost.setBackgroundResource(R.drawable.bg_home_page_indicator_pressed);
                        // 栏目标签-未选中
                        indicatorColumn.setBackgroundResource(R.drawable.bg_home_page_indicator_normal);
                        break;
                    case 1://栏目
                        // 帖子标签-未选中
                        indicatorPost.setBackgroundResource(R.drawable.bg_home_page_indicator_normal);
                        // 栏目标签-选中
                        indicatorColumn.setBackgroundResource(R.drawable.bg_home_page_indicator_pressed);
                        break;
                }
            }
        });
    }

    /********************************************点击事件*******************************************/

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Only the page is changed here; the indicator backgrounds follow through onPageSelected
        // when the page actually changes.
        switch (view.getId()) {
            case R.id.indicatorPost_post_page_home:
                viewPager.setCurrentItem(0);
                break;
            case R.id.indicatorColumn_post_page_home:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }
}
