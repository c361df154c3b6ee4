/*
 * Hosts a two-tab screen for one circle, where a radio group switches between a hall fragment and
 * a mine fragment inside one container. The circle id from the intent is passed to each fragment
 * as an argument. switchFragment hides the fragment on screen, then shows one found by its tag or
 * creates and adds a new one, so each tab keeps its state after the first visit. Back, whether
 * from the button or from system back through shouldInterceptBack, first returns to the hall tab
 * and leaves the screen only when hall is already checked.
 */
package com.eldenor.semiknow.core.circle.tools.sideline;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.LogUtils;

public class CircleSidelineActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Read from the launching intent's "circleId" extra, defaulting to 0 when absent, and copied
     * into the arguments of every fragment that switchFragment creates.
     */
    public int circleId;

    public FragmentManager fragmentManager;

    /**
     * The fragment now in the container; switchFragment hides it before pointing this field at the
     * next one.
     */
    public Fragment currentFragment;

    public AppCompatRadioButton hallRadioButton;

    public AppCompatImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tools_sideline);

        edgeToEdge();

        circleId = getIntent().getIntExtra("circleId", 0);

        initViews();
    }

    private void initViews() {
        backButton = findViewById(R.id.back_sideline_circle);
        RadioGroup menuRadioGroup = findViewById(R.id.controller_sideline_circle);
        hallRadioButton = findViewById(R.id.hall_sideline_circle);

        fragmentManager = getSupportFragmentManager();
        // The hall fragment is added directly here because the checked-change listener is only
        // attached below, so no radio event brings up the first tab.
        switchFragment(CircleSidelineHallFragment.class, "CXC_CircleSidelineHall_Fm");

        backButton.setOnClickListener(this);
        menuRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * The class needs a public no-argument constructor because it is built by reflection. The tag
     * is the key that lets later calls find the same instance instead of adding another.
     */
    private void switchFragment(Class fragmentClass, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        //隐藏当前Fragment
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        //查找是否已存在该Fragment
        currentFragment = fragmentManager.findFragmentByTag(tag);

        // A fragment found by tag is only shown again, keeping its state and arguments; for
        // example, going hall, then mine, then hall shows the first hall instance rather than a
        // new one.
        if (currentFragment != null) {
            //存在则显示
            transaction.show(currentFragment);
        } else {
            //不存在则创建新的实例
            try {
                currentFragment = (Fragment) fragmentClass.getConstructor().newInstance();
                Bundle args = new Bundle();
                args.putInt("circleId", circleId);
                currentFragment.setArguments(args);
            } catch (Exception e) {
                LogUtils.e("CXC_CircleSideline", "Exception" + ": " + e.getMessage());
            }
            //添加到容器
            transaction.add(R.id.container_sideline_circle, currentFragment, tag);
        }
        // Hide, show and add are committed together, so the old and new fragments swap in one
        // step.
        transaction.commit();
    }

    @Override
    public boolean shouldInterceptBack() {
        // Returning true tells the base class the back press was handled. Checking the hall button
        // fires onCheckedChanged, which switches the container back to the hall fragment.
        if (!hallRadioButton.isChecked()) {
            hallRadioButton.setChecked(true);
            return true;
        }
        return false;
    }

    public void edgeToEdge() {
        Space spaceRefine = findViewById(R.id.space_sideline_circle);
        applyInsetsToSpace(R.id.edgeToEdge_sideline_circle, spaceRefine);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.hall_sideline_circle) {
            // The back button is visible on the hall tab and hidden while the mine tab is shown.
            backButton.setVisibility(View.VISIBLE);
            switchFragment(CircleSidelineHallFragment.class, "CXC_CircleSidelineHall_Fm");
        } else if (checkedId == R.id.mine_sideline_circle) {
            backButton.setVisibility(View.INVISIBLE);
            switchFragment(CircleSidelineMineFragment.class, "CXC_CircleSidelineMine_Fm");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_sideline_circle) {
            // Same rule as shouldInterceptBack: return to hall first, and finish only when hall is
            // already checked.
            if (!hallRadioButton.isChecked()) {
                hallRadioButton.setChecked(true);
            } else {
                finish();
            }
        }
    }
}
