/*
 * Runs the circle course screen, which switches between a preview tab and a settings tab. onCreate
 * reads the circle id, wires the back button and the radio group, then starts a background thread.
 * That thread either seeds the database with a default course, eleven time slots and a config, or
 * loads the saved config's display fields. It then sends message 0 to the handler, and
 * handleMessage gets the fragment manager and shows the preview fragment. Back navigation returns
 * to preview first and only finishes the activity from preview.
 */
package com.eldenor.semiknow.core.circle.tools.course;

import android.os.Bundle;
import android.os.Message;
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
import com.eldenor.semiknow.db.bean.CourseBean;
import com.eldenor.semiknow.db.bean.CourseConfigBean;
import com.eldenor.semiknow.db.bean.CourseTimeBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CircleCourseActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Falls back to 0 when the intent carries no "circleId" extra.
     */
    public int circleId;
    public FragmentManager fragmentManager;
    /**
     * Holds the visible fragment so the next switch can hide it before showing another.
     */
    public Fragment currentFragment;
    public AppCompatRadioButton previewButton;
    /**
     * These four display fields are written into a newly seeded config, or overwritten from the
     * saved config, and are then copied into each new fragment's arguments.
     */
    public String background = "";
    public boolean backgroundIsUrl = false;
    public int dividerStyle = 0;
    public float alpha = 1f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tools_course);
        edgeToEdge();
        circleId = getIntent().getIntExtra("circleId", 0);
        bindViews();
        initCourseDatabase();
    }

    private void bindViews() {
        AppCompatImageView backButton = findViewById(R.id.back_course_circle);
        RadioGroup controller = findViewById(R.id.controller_course_circle);
        previewButton = findViewById(R.id.preview_course_circle);
        backButton.setOnClickListener(this);
        controller.setOnCheckedChangeListener(this);
    }

    private void initCourseDatabase(){
        // The fragment is only created from handleMessage after this thread ends, so its arguments
        // carry the loaded display fields rather than the initial ones.
        new Thread(() -> {
            if (AppDatabase.getInstance().courseDao().getCourseCount() == 0) {
                CourseBean defaultCourse = buildDefaultCourse();

                List<CourseTimeBean> slots = new ArrayList<>();
                // 上午 4节
                slots.add(new CourseTimeBean(480, 530, "am"));
                slots.add(new CourseTimeBean(540, 590, "am"));
                slots.add(new CourseTimeBean(600, 650, "am"));
                slots.add(new CourseTimeBean(660, 710, "am"));
                // 下午 4节
                slots.add(new CourseTimeBean(840, 890, "pm"));
                slots.add(new CourseTimeBean(900, 950, "pm"));
                slots.add(new CourseTimeBean(960, 1010, "pm"));
                slots.add(new CourseTimeBean(1020, 1070, "pm"));
                // 晚上 3节
                slots.add(new CourseTimeBean(1140, 1190, "night"));
                slots.add(new CourseTimeBean(1200, 1250, "night"));
                slots.add(new CourseTimeBean(1260, 1310, "night"));

                AppDatabase.getInstance().courseDao().insertFullCourse(defaultCourse, slots, null);
                CourseConfigBean config = new CourseConfigBean();
                // Links the config through the course id, which is read after insertFullCourse has
                // run.
                config.setCourseId(defaultCourse.getId());
                config.setSection_duration(50);
                config.setSection_gap(10);
                config.setSection_morning(480);
                config.setSection_afternoon(840);
                config.setSection_night(1140);
                config.setBackground(background);
                config.setBackground_isUrl(backgroundIsUrl);
                config.setDivider_style(dividerStyle);
                config.setAlpha(alpha);
                config.setLastUpdated(System.currentTimeMillis());
                AppDatabase.getInstance().courseDao().insertCourseConfig(config);
            } else {
                CourseConfigBean config = AppDatabase.getInstance().courseDao().getCourseConfig();
                // If the database has courses but no config, the fields keep their initial
                // defaults.
                if (config!=null){
                    background = config.getBackground();
                    backgroundIsUrl = config.isBackground_isUrl();
                    dividerStyle = config.getDivider_style();
                    alpha = config.getAlpha();
                }
            }
            handler.sendEmptyMessage(0);
        }).start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case 0:
                // fragmentManager stays null until this point, so switchFragment ignores any radio
                // changes made while the database thread is running.
                fragmentManager = getSupportFragmentManager();
                switchFragment(CircleCoursePreviewFragment.class, "CXC_CircleCoursePreview_Fm");
                break;
        }
        return false;
    }

    /**
     * Moves to this week's Monday, counting Monday as the first day, at 00:00:00.000. It then adds
     * 20*7-1 = 139 days and sets 23:59:59.999, so the range covers 20 full weeks and ends on the
     * Sunday of the 20th week.
     */
    public final CourseBean buildDefaultCourse() {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long start = cal.getTimeInMillis();
        cal.add(Calendar.DAY_OF_YEAR, 20 * 7 - 1);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        long end = cal.getTimeInMillis();
        return new CourseBean(start, end, "默认课表", false);
    }

    /**
     * Fragments are hidden rather than removed, so a tab keeps its instance and its state when the
     * user switches back to it.
     */
    private void switchFragment(Class fragmentClass, String tag) {
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // Reuses a fragment already added under this tag. Its arguments were set only when it was
        // created, so it keeps the display values from that time.
        currentFragment = fragmentManager.findFragmentByTag(tag);
        if (currentFragment != null) {
            transaction.show(currentFragment);
        } else {
            try {
                // Uses reflection and needs a public no-argument constructor on the fragment
                // class.
                Constructor constructor = fragmentClass.getConstructor();
                currentFragment = (Fragment) constructor.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("circleId", circleId);
                bundle.putString("background", background);
                bundle.putBoolean("background_isUrl", backgroundIsUrl);
                bundle.putInt("dividerStyle", dividerStyle);
                bundle.putFloat("alpha", alpha);
                currentFragment.setArguments(bundle);
            } catch (Exception e) {
                LogUtils.e("CXC_CircleCourse", "Exception: "+e.getMessage());
            }
            transaction.add(R.id.container_course_circle, currentFragment, tag);
        }
        transaction.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.preview_course_circle) {
            switchFragment(CircleCoursePreviewFragment.class, "CXC_CircleCoursePreview_Fm");
        } else if (checkedId == R.id.setting_course_circle) {
            switchFragment(CircleCourseSettingFragment.class, "CXC_CircleCourseSetting_Fm");
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        // Checking the preview button fires onCheckedChanged, which switches the fragment back to
        // preview. Returning true consumes the back press; from preview it returns false so the
        // normal back handling runs.
        if (!previewButton.isChecked()) {
            previewButton.setChecked(true);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_course_circle) {
            // Behaves like the system back handling: from the settings tab it returns to preview,
            // and from preview it closes the activity.
            if (!previewButton.isChecked()) {
                previewButton.setChecked(true);
            } else {
                finish();
            }
        }
    }

    public void edgeToEdge() {
        // Passes the root layout id and the top Space to the shared insets helper.
        Space statusBar = findViewById(R.id.space_course_circle);
        applyInsetsToSpace(R.id.edgeToEdge_course_circle, statusBar);
    }
}
