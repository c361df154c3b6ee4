/*
 * Shows and edits the settings of the active course timetable inside a circle's tools. An observer
 * on the course config reloads the active course on a worker thread. It derives the week count,
 * the current week and the semester state, then sends message 0 so handleMessage fills the views.
 * User actions write to the Room database on short-lived threads, and the rename, export-and-share
 * and delete flows report back through messages 1, 2 and 3. The popup classes call back into
 * public members such as createCourse, exportCourse, setWeekIndex, weekCount and currentWeek.
 */
package com.eldenor.semiknow.core.circle.tools.course;

import androidx.core.graphics.Insets;

import app.dialog.ActionSheet;
import app.dialog.PermissionDialog;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import selector.EditMediaInterceptor;
import selector.ImageCompressEngine;
import selector.ImageEngineProvider;
import app.ui.BaseFragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Space;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import androidx.activity.result.contract.ActivityResultContracts;

import com.google.gson.Gson;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.CourseExportJsonBean;
import com.eldenor.semiknow.bean.PopBottomBean;
import com.eldenor.semiknow.db.bean.CourseBean;
import com.eldenor.semiknow.db.bean.CourseConfigBean;
import com.eldenor.semiknow.db.bean.CourseTimeBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.db.livedata.CourseWithDetailsAndTimes;
import com.eldenor.semiknow.utils.ClipboardUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PermissionUtils;
import com.eldenor.semiknow.utils.PictureSelectorUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.PopupBottomGenericView;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.eldenor.semiknow.view.SwitchCompatMinWidth;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.XPopup;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.permissionx.guolindev.PermissionX;

/**
 * 圈子课程设置
 */
public class CircleCourseSettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Applies results that worker threads hand over through the handler: 0 refreshes every view
     * after the config observer reloads, 1 refreshes only the name after a rename, 2 starts the
     * share request once exportJson is filled, and 3 reports a finished delete.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 0: {
                if (!TextUtils.isEmpty(courseName)) nameText.setText(courseName);
                // Any weekState other than -1, 0 or 1 leaves weekText unchanged.
                switch (weekState) {
                    case 0: {
                        weekText.setText(String.format("第%s周", currentWeek));
                        break;
                    }
                    case -1: {
                        weekText.setText("学期未开始");
                        break;
                    }
                    case 1: {
                        weekText.setText("学期已结束");
                        break;
                    }
                }
                gridStyleText.setText(dividerStyle == 0 ? "全部网格" : "仅横线");
                // The flag is raised around setChecked so onCheckedChanged ignores this
                // programmatic change and does not write the loaded value back to the database.
                suppressListener = true;
                weekendSwitch.setChecked(weekendVisible);
                suppressListener = false;
                break;
            }
            case 1: {
                if (!TextUtils.isEmpty(courseName)) nameText.setText(courseName);
                break;
            }
            case 2: {
                shareCourse();
                break;
            }
            case 3: {
                ToastUtils.shortMessage(requireContext(), "删除成功", false);
                break;
            }
        }
        return false;
    }

    /**
     * Registered in bindViews and launched only by the name item, whose result carries the edited
     * name.
     */
    public ActivityResultLauncher<Intent> activityLauncher; // 页面跳转
    public AppCompatTextView nameText, weekText, gridStyleText; // 课程名称、周、网格样式
    public SwitchCompatMinWidth weekendSwitch; // 周末显示
    public final List<PopBottomBean> gridStyleOptions = new ArrayList<>(); // 网格样式
    public String courseId; // 课程id
    /**
     * The course's first and last instants, passed to the section and data pages and shifted
     * together by setWeekIndex.
     */
    public long startMillis, endMillis; // 时间
    public String courseName = "默认课表";
    /**
     * Set by computeWeeks and used by WeekPickerPopup as the number of choices.
     */
    public int weekCount = 20;
    /**
     * 1-based and derived by computeWeeks, so it can be 0 or negative before the semester starts
     * or past weekCount after it ends.
     */
    public int currentWeek = 1;
    public int weekState = 0; // -1 学期未开始 0 正常进行 1 学期结束
    public int circleId;
    /**
     * Mirrors the config divider style: 0 shows all grid lines and 1 only horizontal ones,
     * matching the gridStyleOptions values.
     */
    public int dividerStyle = 0; // 网格样式
    public boolean weekendVisible = false; // 周末可见性
    /**
     * True only while handleMessage sets the switch from loaded data.
     */
    public boolean suppressListener = false;
    /**
     * Filled by exportCourse on a worker thread and read by shareCourse, which refuses to send
     * while it is empty.
     */
    public String exportJson; // 导出的json

    // JSON 转换
    public final Gson gson = new Gson();

    // 应用内边距
    public void applyWindowInsets() {
        // The root view only gets horizontal padding from bars.left and bars.right. The top value
        // bars.top sizes this spacer instead.
        Space space = rootView.findViewById(R.id.space_setting_course_circle);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            // System bars and display cutouts are combined, so a notch taller than the status bar
            // still pushes the content down.
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(bars.left, 0, bars.right, 0);
            ViewGroup.LayoutParams params = space.getLayoutParams();
            params.height = bars.top;
            space.setLayoutParams(params);
            return insets;
        });
    }

    /**
     * Moves back to the Monday of the same week and keeps the time of day. Wednesday (4) moves by
     * 2 - 4 = -2 days, and Sunday (1) moves back 6 days, since Sunday ends the Monday-first week.
     */
    private void moveToWeekStart(Calendar c) {
        int day = c.get(Calendar.DAY_OF_WEEK);
        c.add(Calendar.DATE, day == Calendar.SUNDAY ? -6 : 2 - day); // 星期日为 1，周一为 2
    }

    /**
     * Moves forward to the Sunday that closes the Monday-first week. Wednesday (4) moves by 8 - 4
     * = 4 days, and Sunday stays put.
     */
    private void moveToWeekEnd(Calendar c) {
        int day = c.get(Calendar.DAY_OF_WEEK);
        c.add(Calendar.DATE, day == Calendar.SUNDAY ? 0 : 8 - day); // 星期日本身，周一到周六补齐到下一个星期日
    }

    /**
     * Each picked item gets its own thread, and the picker allows one item, so at most one write
     * happens. The write is skipped when no config row exists.
     */
    void updateBackgroundImages(ArrayList<LocalMedia> localMediaList) {
        for (LocalMedia localMedia : localMediaList) {
            new Thread(() -> {
                CourseConfigBean configBean = AppDatabase.getInstance().courseDao().getCourseConfig();
                if (configBean != null) {
                    String path = localMedia.isCompressed() ? localMedia.getCompressPath() : localMedia.getPath();
                    AppDatabase.getInstance().courseDao().updateCourseConfigBackground(path, !localMedia.isCompressed());
                }
            }).start();
        }
    }

    /**
     * Returns the number of whole Monday-to-Sunday weeks the course spans. As a side effect it
     * sets currentWeek and weekState from the current time, which is why observeCourseConfig calls
     * it before posting message 0.
     */
    private int computeWeeks(long start, long end) {
        Calendar calStart = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();
        Calendar calNow = Calendar.getInstance();
        calStart.setTimeInMillis(start);
        calEnd.setTimeInMillis(end);
        calNow.setTimeInMillis(System.currentTimeMillis());
        calStart.setFirstDayOfWeek(Calendar.MONDAY);
        calEnd.setFirstDayOfWeek(Calendar.MONDAY);
        calNow.setFirstDayOfWeek(Calendar.MONDAY);
        moveToWeekStart(calStart); // 移动到周开始日期
        moveToWeekEnd(calEnd); // 移动到周结束日期
        moveToWeekStart(calNow); // 移动到周开始日期
        // The times of day are kept by the week moves, so integer division drops a partial day.
        // For a course built by buildCourseBean, Monday 00:00 to the 20th Sunday 23:59:59.999
        // gives 139 days.
        int days = (int) ((calEnd.getTimeInMillis() - calStart.getTimeInMillis()) / DateUtils.DAY_IN_MILLIS); // 计算天数
        // Counts the start week itself: 139 days gives (139 + 7) / 7 = 20, and a course that
        // starts and ends in one week gives 6 days and 1 week.
        int weeks = (days + 7) / 7; // 向上取周数
        // ✅ 计算当前周数（距离开始日期的第几周）
        currentWeek = (int) Math.round((calNow.getTimeInMillis() - calStart.getTimeInMillis()) / (7.0 * DateUtils.DAY_IN_MILLIS)) + 1;
        // ✅ 判断状态
        if (calNow.before(calStart)) weekState = -1; // 学期未开始
        else if (calNow.after(calEnd)) weekState = 1; // 学期结束
        else weekState = 0; // 正常进行
        return weeks;
    }

    /**
     * Must run before observeCourseConfig, because handleMessage writes into the text and switch
     * fields found here.
     */
    private void bindViews() {
        // 子项目按钮
        View nameItem = rootView.findViewById(R.id.nameItem_setting_course_circle);
        View sectionItem = rootView.findViewById(R.id.sectionItem_setting_course_circle);
        View dataItem = rootView.findViewById(R.id.dataItem_setting_course_circle);
        View weekItem = rootView.findViewById(R.id.weekItem_setting_course_circle);
        View backgroundItem = rootView.findViewById(R.id.backgroundItem_setting_course_circle);
        View alphaItem = rootView.findViewById(R.id.alphaItem_setting_course_circle);
        View gridStyleItem = rootView.findViewById(R.id.gridStyleItem_setting_course_circle);
        View squareItem = rootView.findViewById(R.id.squareItem_setting_course_circle);
        View importItem = rootView.findViewById(R.id.importItem_setting_course_circle);
        View shareItem = rootView.findViewById(R.id.shareItem_setting_course_circle);
        View createCourseItem = rootView.findViewById(R.id.createCourseItem_setting_course_circle);
        View deleteCourseItem = rootView.findViewById(R.id.deleteCourseItem_setting_course_circle);

        // 数据
        nameText = rootView.findViewById(R.id.name_setting_course_circle);
        weekText = rootView.findViewById(R.id.week_setting_course_circle);
        weekendSwitch = rootView.findViewById(R.id.weekendSwitch_setting_course_circle);
        gridStyleText = rootView.findViewById(R.id.gridStyle_setting_course_circle);

        // 点击事件
        nameItem.setOnClickListener(this);
        sectionItem.setOnClickListener(this);
        dataItem.setOnClickListener(this);
        weekItem.setOnClickListener(this);
        backgroundItem.setOnClickListener(this);
        alphaItem.setOnClickListener(this);
        gridStyleItem.setOnClickListener(this);
        squareItem.setOnClickListener(this);
        importItem.setOnClickListener(this);
        shareItem.setOnClickListener(this);
        createCourseItem.setOnClickListener(this);
        deleteCourseItem.setOnClickListener(this);
        weekendSwitch.setOnCheckedChangeListener(this);

        // 其他
        gridStyleOptions.clear();
        gridStyleOptions.add(new PopBottomBean("全部网格", 0));
        gridStyleOptions.add(new PopBottomBean("仅横线", 1));

        // The callback runs on the main thread, and the database write is moved to a worker that
        // posts message 1 when saved.
        activityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The name is taken only when the result code is 1 and the data is there. A cancelled edit
                    // changes nothing.
                    if (result.getResultCode() == 1) {
                        if (result.getData() != null) {
                            String content = result.getData().getStringExtra("content");
                            // 一样直接拦截
                            if (TextUtils.equals(courseName, content)) return;
                            courseName = content;
                            // 在线程中保存
                            new Thread(() -> {
                                AppDatabase.getInstance().courseDao().updateCourseBeanNameByCourseId(courseId, courseName);
                                handler.sendEmptyMessage(1);
                            }).start();
                        }
                    }
                }
        );
    }

    /**
     * 导出课表
     */
    public final void exportCourse() {
        // Exports the course named by the stored config rather than the courseId field. If either
        // lookup returns null, nothing is posted and no share request is sent.
        new Thread(() -> {
            // 获取数据配置
            CourseConfigBean configBean = AppDatabase.getInstance().courseDao().getCourseConfig();
            if (configBean != null) {
                CourseWithDetailsAndTimes courseWithDetailsAndTimes = AppDatabase.getInstance().courseDao()
                        .getDataFullCourse(configBean.getCourseId());
                if (courseWithDetailsAndTimes != null) {
                    // 填充json bean
                    CourseExportJsonBean jsonBean = new CourseExportJsonBean();
                    jsonBean.setName(courseWithDetailsAndTimes.courseBean.getName());
                    jsonBean.setStartDate(courseWithDetailsAndTimes.courseBean.getStartDate());
                    jsonBean.setEndDate(courseWithDetailsAndTimes.courseBean.getEndDate());
                    jsonBean.setWeekendVisibility(courseWithDetailsAndTimes.courseBean.isWeekendVisibility());
                    jsonBean.setCourses(courseWithDetailsAndTimes.courseDetailsBeans);
                    jsonBean.setCourseTimes(courseWithDetailsAndTimes.courseTimeBeans);
                    // Serialises the name, date range, weekend flag, course entries and time
                    // slots, then message 2 lets shareCourse send this text.
                    exportJson = gson.toJson(jsonBean);
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * 创建课程表
     */
    public final void createCourse(@Nullable String courseName) {
        // Runs entirely on its own thread, so callers such as the delete flow carry on before the
        // new course exists.
        new Thread(() -> {
            // 创建课程表，课程名称默认“默认课表”
            CourseBean courseBean = buildCourseBean(TextUtils.isEmpty(courseName) ? "默认课表" : courseName);
            // 配置课程时间数据，默认配置
            List<CourseTimeBean> courseTimeBeans = new ArrayList<>();
            // Eleven default periods, each spanning 50 units with a 10-unit gap inside a block:
            // four labelled am, four pm and three night.
            courseTimeBeans.add(new CourseTimeBean(480, 530, "am"));
            courseTimeBeans.add(new CourseTimeBean(540, 590, "am"));
            courseTimeBeans.add(new CourseTimeBean(600, 650, "am"));
            courseTimeBeans.add(new CourseTimeBean(660, 710, "am"));
            courseTimeBeans.add(new CourseTimeBean(840, 890, "pm"));
            courseTimeBeans.add(new CourseTimeBean(900, 950, "pm"));
            courseTimeBeans.add(new CourseTimeBean(960, 1010, "pm"));
            courseTimeBeans.add(new CourseTimeBean(1020, 1070, "pm"));
            courseTimeBeans.add(new CourseTimeBean(1140, 1190, "night"));
            courseTimeBeans.add(new CourseTimeBean(1200, 1250, "night"));
            courseTimeBeans.add(new CourseTimeBean(1260, 1310, "night"));
            // 设置默认配制
            AppDatabase.getInstance().courseDao().insertFullCourse(courseBean, courseTimeBeans, null);
            // 切换到新建的课程表
            AppDatabase.getInstance().courseDao().updateCourseConfigCourseId(courseBean.getId());
        }).start();
    }

    /**
     * Builds a 20-week course that starts on this week's Monday at midnight. It is not stored
     * here.
     */
    public final CourseBean buildCourseBean(@NonNull String courseName) {
        // 获取本年本周的日期
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // 设置为本周周一的开始时间 00:00:00
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startDate = calendar.getTimeInMillis(); // 第一周周一
        // 第20周周日 23:59:59.999
        calendar.add(Calendar.DAY_OF_YEAR, 20 * 7 - 1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        long endDate = calendar.getTimeInMillis(); // 第20周周日

        return new CourseBean(startDate, endDate, courseName, false);
    }

    // 分享课程
    public final void shareCourse() {
        // exportJson stays empty until an export has finished, and message 2 is only sent after it
        // is filled.
        if (TextUtils.isEmpty(exportJson)) {
            ToastUtils.shortMessage(requireContext(), "网络异常，请稍后再试~");
            return;
        }
        // 请求分享口令
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        // 设置参数
        params.put("communityId", circleId);
        params.put("courseInfo", exportJson);
        // 发送
        RequestHelper.post(this, callbackHolder, params, ServerUrls.courseScheduleImportCodeUrl,
                "CXC_CircleCourseSetting_Fm");
        // 拦截返回
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // Only a 200 code copies the returned share code; any other code is ignored
                    // without a message.
                    if (jsonObject.optInt("code") == 200) {
                        // 拷贝到剪贴板
                        String content = jsonObject.optString("content");
                        // copyToClipboard's result chooses between the copied toast and the toast
                        // asking the user to allow clipboard access.
                        if (ClipboardUtils.copyToClipboard(requireContext(), content)) {
                            ToastUtils.shortMessage(requireContext(), "口令已复制，快去分享吧", true);
                        } else {
                            ToastUtils.shortMessage(requireContext(), "权限已禁止，可在设置中开启剪切板权限", false);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, and the user sees nothing.
                    LogUtils.e("CXC_CircleCourseSetting_Fm", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    // 根据配置显示当前的课程数据
    public final void observeCourseConfig() {
        // 监听课程配置
        AppDatabase.getInstance().courseDao()
                .liveDataCourseConfig()
                .observe(getViewLifecycleOwner(), courseConfig -> new Thread(() -> {
                    // Each config change spawns a new thread that reloads the course named by the
                    // config. A null config or a missing course leaves the fields and views as
                    // they were.
                    if (courseConfig == null) return;
                    courseId = courseConfig.getCourseId();
                    // 配置获取课程数据
                    CourseBean courseBean = AppDatabase.getInstance().courseDao().getCourse(courseId);
                    if (courseBean != null) {
                        LogUtils.d("CXC_CircleCourseSetting_Fm", "********** 刷新课程表（设置） **********");
                        courseName = courseBean.getName();
                        startMillis = courseBean.getStartDate();
                        endMillis = courseBean.getEndDate();
                        // computeWeeks also updates currentWeek and weekState, and message 0 then
                        // shows all of these values together.
                        weekCount = computeWeeks(startMillis, endMillis);
                        dividerStyle = courseConfig.getDivider_style();
                        weekendVisible = courseBean.isWeekendVisibility();
                        handler.sendEmptyMessage(0);
                    }
                }).start());
    }

    // 选择并更新背景图片
    public final void pickBackgroundImage() {
        // Asks for permission group 1 and shows PermissionDialog to explain the request first.
        PermissionX.init(requireActivity())
                .permissions(PermissionUtils.getPermissionsGroup(1))
                .explainReasonBeforeRequest()
                .onExplainRequestReason((request, permissions, beforeRequest) -> request.showRequestReasonDialog(new PermissionDialog(requireActivity(), permissions, 1)))
                .request((granted, permissions, deniedPermissions) -> {
                    LogUtils.d("CXC_CircleCourseSetting_Fm", "onNext: " + granted);
                    // The gallery also opens when the request is not fully granted but media
                    // access is already held.
                    if (granted || PermissionUtils.hasMediaPermission(requireContext())) {
                        // A single image is picked, and it may be compressed or edited.
                        // ImagePickCallback passes the result to updateBackgroundImages.
                        PictureSelector.create(requireActivity())
                                .openGallery(SelectMimeType.ofImage())
                                .setSelectorUIStyle(PictureSelectorUtils.PictureUIStyle())
                                .setImageEngine(ImageEngineProvider.getEngine())
                                .setCompressEngine(new ImageCompressEngine())
                                .setEditMediaInterceptListener(new EditMediaInterceptor(requireActivity()))
                                .setMaxSelectNum(1)
                                .forResult(new ImagePickCallback(this));
                    } else {
                        ToastUtils.shortMessage(requireActivity(), "权限已禁止，可在设置中开启相册权限", false);
                    }
                });
    }

    // 创建课程弹窗
    public final void showCreateCourseDialog() {
        // The popup's edit text is focused and the keyboard opened as soon as it shows.
        new XPopup.Builder(requireContext())
                .autoFocusEditText(true).autoOpenSoftInput(true)
                .asCustom(new CreateCoursePopup(this, requireContext()))
                .show();
    }

    // 周末可见性切换
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips changes made by handleMessage. Only a user toggle updates weekendVisible and
        // persists it for the current courseId.
        if (suppressListener) return;
        weekendVisible = isChecked;
        new Thread(() -> AppDatabase.getInstance().courseDao().updateCourseBeanWeekEndByCourseId(courseId, isChecked)).start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Routes each settings row by view id. Rows not matched here do nothing.
        if (id == R.id.nameItem_setting_course_circle) {
            Intent intent = new Intent(requireContext(), CircleCourseTitleActivity.class);
            intent.putExtra("content", courseName);
            // The current name goes out as "content", and the launcher's callback reads the edited
            // name back under the same key.
            activityLauncher.launch(intent);
        } else if (id == R.id.sectionItem_setting_course_circle) {
            Intent intent = new Intent(requireContext(), CircleCourseSectionActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putExtra("startMillis", startMillis);
            intent.putExtra("endMillis", endMillis);
            startActivity(intent);
        } else if (id == R.id.dataItem_setting_course_circle) {
            Intent intent = new Intent(requireContext(), CircleCourseDataActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putExtra("startMillis", startMillis);
            intent.putExtra("endMillis", endMillis);
            startActivity(intent);
        } else if (id == R.id.weekItem_setting_course_circle) {
            showWeekDialog();
        } else if (id == R.id.backgroundItem_setting_course_circle) {
            new ActionSheet(requireContext()).build()
                    .addItem("选择图片", ActionSheet.ItemColor.black, index -> pickBackgroundImage())
                    .addItem("恢复默认", ActionSheet.ItemColor.black, index -> new Thread(() -> {
                        CourseConfigBean configBean = AppDatabase.getInstance().courseDao().getCourseConfig();
                        if (configBean != null && !TextUtils.isEmpty(configBean.getBackground())) {
                            // 背景恢复默认
                            AppDatabase.getInstance().courseDao().updateCourseConfigBackground("", false);
                        }
                    }).start()).show();
        } else if (id == R.id.alphaItem_setting_course_circle) {
            ToastUtils.shortMessage(requireContext(), "透明度设置");
        } else if (id == R.id.gridStyleItem_setting_course_circle) {
            showGridStyleDialog();
        } else if (id == R.id.squareItem_setting_course_circle) {
            Intent intent = new Intent(requireContext(), CircleCourseSquareActivity.class);
            intent.putExtra("circleId", circleId);
            startActivity(intent);
        } else if (id == R.id.importItem_setting_course_circle) {
            NavUtils.openActivity(requireContext(), CircleCoursePasswordActivity.class);
        } else if (id == R.id.shareItem_setting_course_circle) {
            showShareDialog();
        } else if (id == R.id.createCourseItem_setting_course_circle) {
            showCreateCourseDialog();
        } else if (id == R.id.deleteCourseItem_setting_course_circle) {
            showDeleteCourseDialog();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // circleId stays 0 when no arguments are given or the key is absent.
        rootView = inflater.inflate(R.layout.fragment_circle_tools_course_setting, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            circleId = bundle.getInt("circleId");
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Insets, then views and listeners, then the observer: the observer's message 0 needs the
        // fields that bindViews fills.
        applyWindowInsets();
        bindViews();
        observeCourseConfig();
    }

    /**
     * 展示删除弹窗
     */
    public final void showDeleteCourseDialog() {
        // Confirming dismisses the popup and then works on a worker thread, so a timetable always
        // remains afterwards.
        new XPopup.Builder(requireContext())
                .asCustom(new PopupCenterConfirmView(requireContext(), "提示", "确认要删除课表吗？")
                        .addStartItemClickListener("确定", popupView -> {
                            popupView.dismiss();
                            // 设置默认课程
                            new Thread(() -> {
                                List<CourseBean> list = AppDatabase.getInstance().courseDao().getAllCourses();
                                if (list != null) {
                                    // Deleting the last timetable is followed by createCourse, so
                                    // a fresh default replaces it.
                                    if (list.size() == 1) {
                                        // 删除当前课程
                                        AppDatabase.getInstance().courseDao().deleteCourseByCourseId(courseId);
                                        // 创建新的默认课程
                                        createCourse(null);
                                        handler.sendEmptyMessage(3);
                                    } else if (list.size() > 1) {
                                        // 删除当前课程
                                        AppDatabase.getInstance().courseDao().deleteCourseByCourseId(courseId);
                                        // After deleting one of several timetables, the config
                                        // moves to the first one left so it does not point at the
                                        // deleted id.
                                        List<CourseBean> ls = AppDatabase.getInstance().courseDao().getAllCourses();
                                        if (ls != null && !ls.isEmpty()) {
                                            // 切换到第一个课程
                                            AppDatabase.getInstance().courseDao().updateCourseConfigCourseId(ls.get(0).getId());
                                        }
                                        handler.sendEmptyMessage(3);
                                    }

                                }
                            }).start();
                        }).addEndItemClickListener("取消", BasePopupView::dismiss))
                .show();
    }

    // 网格样式弹窗
    public final void showGridStyleDialog() {
        // Each choice writes the divider style only when it differs from the stored one. This
        // handler sets no text; the config observer refreshes gridStyleText.
        new XPopup.Builder(requireContext())
                .asCustom(new PopupBottomGenericView(requireContext(), "网格样式", gridStyleOptions, (index, item) -> {
                    switch (index) {
                        case 0: { // 全部网格
                            new Thread(() -> {
                                CourseConfigBean configBean = AppDatabase.getInstance().courseDao().getCourseConfig();
                                if (configBean != null) {
                                    if (configBean.getDivider_style() == 0) return;
                                    AppDatabase.getInstance().courseDao().updateCourseConfigDividerStyle(0);
                                }
                            }).start();
                            break;
                        }
                        case 1: { // 仅横线
                            new Thread(() -> {
                                CourseConfigBean configBean = AppDatabase.getInstance().courseDao().getCourseConfig();
                                if (configBean != null) {
                                    if (configBean.getDivider_style() == 1) return;
                                    AppDatabase.getInstance().courseDao().updateCourseConfigDividerStyle(1);
                                }
                            }).start();
                            break;
                        }
                    }
                }))
                .show();
    }

    // 分享弹窗（导出和启动广场上传）
    public final void showShareDialog() {
        new XPopup.Builder(requireContext())
                .asCustom(new SharePopup(this, requireContext()))
                .show();
    }

    // 周数选择弹窗
    public final void showWeekDialog() {
        // Dragging is off, likely so swipes on the number picker are not taken as closing the
        // popup.
        new XPopup.Builder(requireContext())
                .enableDrag(false)
                .asCustom(new WeekPickerPopup(this, requireContext()))
                .show();
    }

    // 设置指定周并更新数据
    public final void setWeekIndex(int weekIndex) {
        // The label is set at once, and the database write happens afterwards on a worker thread.
        weekText.setText(String.format("第%s周", weekIndex));
        long weeksOffset = DateUtils.WEEK_IN_MILLIS * (currentWeek - weekIndex);
        startMillis += weeksOffset;
        endMillis += weeksOffset;
        currentWeek = weekIndex;
        new Thread(() -> AppDatabase.getInstance().courseDao()
                .updateCourseBeanTimeDataByCourseId(courseId, startMillis, endMillis)).start();
    }
}
