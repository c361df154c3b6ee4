/*
 * Shows a course timetable as one swipeable page per teaching week, with a background image and a
 * menu for switching between timetables. Once the view exists, the view model's course data and
 * the course config table are observed. Each data emission rebuilds every weekly page on a worker
 * thread, measuring each course cell to pick a row height, then hands the result to the main
 * thread through the handler: message 1 refreshes the pager and message 0 reloads the background.
 * Config changes update the divider style, the selected course id, the background and the list of
 * switchable timetables. Column widths and spacing must be read in initViewsAndSizes before any
 * rebuild, because measurement depends on them.
 */
package com.eldenor.semiknow.core.circle.tools.course;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.bean.CoursePreviewBean;
import com.eldenor.semiknow.bean.PopBottomBean;
import com.eldenor.semiknow.db.bean.CourseBean;
import com.eldenor.semiknow.db.bean.CourseDetailsBean;
import com.eldenor.semiknow.db.bean.CourseTimeBean;
import com.eldenor.semiknow.db.dao.CourseDao;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.CustomLineSpacingSpan;
import com.eldenor.semiknow.view.PopupBottomGenericView;

import viewmodel.CourseViewModel;
import viewmodel.CourseViewModelFactory;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.adapter.CoursePreviewAdapter;
import app.dialog.LoadingManager;
import app.ui.BaseFragment;

import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import androidx.core.graphics.Insets;

/**
 * 课程表预览 Fragment
 * 继承于 {@link BaseFragment}
 * 实现接口 {@link View.OnClickListener} 点击事件
 */
public class CircleCoursePreviewFragment extends BaseFragment implements View.OnClickListener {

    public ViewPager2 viewPager;  // VP2
    public CoursePreviewAdapter pagerAdapter;  // VP2适配器
    /**
     * Shared with the adapter built in initPager. buildTimetable swaps its contents on the main
     * thread through the handler, not from the worker thread that builds the pages.
     */
    public final List<CoursePreviewBean> pages = new ArrayList<>();  // 每周数据列表

    public CourseViewModel viewModel;  // ViewModel
    /**
     * Rebuilt by buildCourseOptions on every config emission; onClick passes a copy of it to the
     * popup.
     */
    public final List<PopBottomBean> popOptions = new ArrayList<>();  // 课程表切换弹出菜单选项列表

    public AppCompatImageView backgroundView;  // 背景图
    /**
     * Set from the fragment arguments, then replaced whenever the config table's background
     * differs. handleMessage case 0 treats null or empty as no image, and backgroundIsUrl tells it
     * whether to parse the value as a Uri.
     */
    public String background = "";  // 背景数据
    public boolean backgroundIsUrl = false;  // 背景类型 默认本地

    /**
     * Copied into every page that buildTimetable creates, so a change takes effect on the next
     * rebuild.
     */
    public int dividerStyle = 0;  // 分割线样式
    /**
     * Cleared on the first message 1, so only the first build jumps to the current week.
     */
    public boolean firstLoad = true;  // 首次加载
    /**
     * Both widths are set in initViewsAndSizes. buildTimetable measures cells at the seven-column
     * width when weekends are shown and at the five-column width otherwise.
     */
    public int weekdayColumnWidth;  // 周一至周五 列宽
    public int weekendColumnWidth;  // 周六日 列宽
    public int lineSpacing1,lineSpacing2;  // 行间距 课程主体 课程细节
    public int smallMargin;  // 小边距
    /**
     * 1-based. Written by calcWeekCount on the worker thread and read by handleMessage case 1
     * after the pages are built.
     */
    public int currentWeek;  // 计算当前开学第n周（第几周）
    public AppCompatTextView titleView;  // 课程表标题

    // 滚动到周的开始
    private void moveToWeekStart(Calendar calendar) {
        // Calendar numbers Sunday as 1 and Monday as 2, so Sunday goes back 6 days and any other
        // day goes back dayOfWeek - 2. A Wednesday (4) goes back 2 days to Monday. The time of day
        // is kept.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int daysToSubtract = dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - Calendar.MONDAY;
        calendar.add(Calendar.DAY_OF_MONTH, -daysToSubtract);
    }

    // 滚动到周的末尾
    private void moveToWeekEnd(Calendar calendar) {
        // Moves forward to the Sunday that ends a Monday-first week. Sunday stays put; other days
        // add 8 - dayOfWeek, so a Wednesday (4) adds 4 and a Monday (2) adds 6.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int daysToAdd = dayOfWeek == Calendar.SUNDAY ? 0 : Calendar.SATURDAY - dayOfWeek + 1;
        calendar.add(Calendar.DAY_OF_MONTH, daysToAdd);
    }

    // 计算开始结束之间的周的数量
    private int calcWeekCount(long startSelection, long endSelection) {
        // 创建日历对象
        Calendar startCalendar = Calendar.getInstance();
        // Counts the whole Monday-to-Sunday weeks that cover the range. As a side effect it sets
        // currentWeek for today, clamped into 1..count.
        Calendar endCalendar = Calendar.getInstance();
        Calendar nowCalendar = Calendar.getInstance();

        // 设置时间
        startCalendar.setTimeInMillis(startSelection);
        endCalendar.setTimeInMillis(endSelection);
        nowCalendar.setTimeInMillis(System.currentTimeMillis());

        // 设置每周的第一天是周一
        startCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        endCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        nowCalendar.setFirstDayOfWeek(Calendar.MONDAY);

        // 移动至本周的起始日期
        moveToWeekStart(startCalendar);

        // 移动至本周的结束日期
        moveToWeekEnd(endCalendar);

        // 移动至本周的起始日期
        moveToWeekStart(nowCalendar);

        // 计算星期
        long differenceInMillis = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
        // Start is now a Monday and end a Sunday, so the gap truncates to 7n - 1 or 7n - 2 days,
        // and adding 7 before dividing by 7 gives n. Example: Monday to the Sunday of the same
        // week gives (6 + 7) / 7 = 1; Monday to the Sunday thirteen days later gives (13 + 7) / 7
        // = 2.
        long differenceInDays = (differenceInMillis / (24 * 60 * 60 * 1000)) + 7;
        int count = (int) differenceInDays / 7;

        // 计算当前周
        if(nowCalendar.before(startCalendar)){
            // Before the first week the pager opens on week 1, and after the last week it opens on
            // the final one.
            currentWeek = 1;
        }else if(nowCalendar.after(endCalendar)){
            currentWeek = count;
        }else{
            long differenceInNowTimeMillis = nowCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();
            // Both calendars are Mondays, so the gap is a whole number of weeks, and rounding
            // absorbs stray hours from differing times of day. The multiply and divide by 7
            // cancel, so a Monday 14 days after the start gives 14 / 7 + 1 = week 3.
            long differenceInNowTimeDays = Math.round(differenceInNowTimeMillis / (7.0 * 24 * 60 * 60 * 1000)) * 7;
            currentWeek = (int) differenceInNowTimeDays / 7 + 1;
        }

        return count;
    }

    // 初始化有关布局控件
    private void initViewsAndSizes(){
        // The loading dialog stays up until message 1 after the first build. The message 0 sent at
        // the end of this method shows the background taken from the fragment arguments.
        LoadingManager.show(requireContext(),null);  // 加载动画

        // 初始化控件
        backgroundView = rootView.findViewById(R.id.background_preview_course_circle);
        titleView = rootView.findViewById(R.id.title_preview_course_circle);
        AppCompatImageView changeView = rootView.findViewById(R.id.change_preview_course_circle);

        // 控件尺寸
        int screenWidth = getResources().getDisplayMetrics().widthPixels;  // 屏幕宽
        int bigMagin = getResources().getDimensionPixelSize(R.dimen.big_margin);  // 大边距
        int lineWidth = getResources().getDimensionPixelSize(R.dimen.line);  // 线宽

        // 间距参数
        lineSpacing1 = getResources().getDimensionPixelSize(R.dimen.view_course_lineSpacing1);
        lineSpacing2 = getResources().getDimensionPixelSize(R.dimen.view_course_lineSpacing2);
        smallMargin = getResources().getDimensionPixelSize(R.dimen.small_margin);

        // 计算宽度
        int width = screenWidth - bigMagin * 2;  // 独占宽
        int widthFillAll = (width - lineWidth * 7) / 7;  // 完全填充列宽度
        weekendColumnWidth = widthFillAll - lineWidth * 2;  // 周六日

        // The same rule for five columns when weekends are hidden: with the same numbers, (984 -
        // 10) / 5 = 194, then 190.
        int widthFillAllWeek = (width - lineWidth * 5) / 5;  // 完全填充列宽度
        weekdayColumnWidth = widthFillAllWeek - lineWidth * 2;  // 周一至周五

        // 添加监听器
        changeView.setOnClickListener(this);

        // 处理数据
        handler.sendEmptyMessage(0);
    }

    // 初始化ViewPager2控件
    private void initPager(){
        viewPager = rootView.findViewById(R.id.viewPager2_preview_course_circle);  // VP2
        // Keeps two pages built on each side, so neighbouring weeks are laid out before the user
        // swipes to them.
        viewPager.setOffscreenPageLimit(2);  // 离屏页数 2
        // The adapter gets the shared pages list, which buildTimetable fills later before message
        // 1 asks for a refresh.
        pagerAdapter = new CoursePreviewAdapter(pages,false);
        viewPager.setAdapter(pagerAdapter);

        // 注册 进入监听
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // 页面滑动时
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Positions are 0-based and pages are built in week order, so position 2 shows
                // week 3.
                titleView.setText(String.format("第%s周",(position + 1)));  // 刷新标题
            }
        });
    }

    // 辅助方法：判断星期字符串中是否包含指定的周数
    private boolean containsWeek(String weekdays, int weekNumber) {
        // weekdays holds comma-separated week numbers such as "1, 3,5"; each piece is trimmed and
        // compared, so week 3 matches. Null or empty means the course runs in no week. Non-numeric
        // pieces are logged and skipped instead of failing the whole check.
        if (weekdays == null || weekdays.isEmpty()) {
            return false;
        }
        String[] weekList = weekdays.split(",");
        for (String week : weekList) {
            try {
                if (Integer.parseInt(week.trim()) == weekNumber) {
                    return true;
                }
            } catch (NumberFormatException e) {
                LogUtils.e("CXC_CircleCoursePreview_Fm","NumberFormatException: "+e.getMessage());
            }
        }
        return false;
    }

    // 辅助方法：计算cell高度
    private int measureCellHeight(String name, String roomNumber, String teacher,int width) {
        // Lays out the text the way a cell does: name, a spacing line, then the optional room with
        // its own spacing line, then the teacher. It measures the result at the exact given width
        // with unbounded height, and the padding on all four sides is included in the returned
        // height.
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        // A throwaway TextView gets the same spans and padding as a cell, so its measured height
        // matches what the cell needs at the given width. It runs on a worker thread that may
        // outlive the fragment's attachment, so it takes the page view's context.
        TextView textView = new TextView(rootView.getContext());

        // 添加课程名称
        int start = spannableBuilder.length();
        spannableBuilder.append(name).append("\n");  // 课程名称
        int exerciseNameEnd = spannableBuilder.length();
        spannableBuilder.setSpan(new AbsoluteSizeSpan(rootView.getContext().getResources().getDimensionPixelSize(R.dimen.fixedSize_least)),
                start, exerciseNameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = spannableBuilder.length();
        // This blank line carries the lineSpacing2 span, separating the name from the details
        // below it.
        spannableBuilder.append("\n");

        int spacingEnd = spannableBuilder.length();
        spannableBuilder.setSpan(new CustomLineSpacingSpan(lineSpacing2), start, spacingEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 添加教室
        if(!TextUtils.isEmpty(roomNumber)){
            start = spannableBuilder.length();
            spannableBuilder.append(roomNumber).append("\n");
            int roomNumberEnd = spannableBuilder.length();
            spannableBuilder.setSpan(new AbsoluteSizeSpan(rootView.getContext().getResources().getDimensionPixelSize(R.dimen.fixedSize_minimum)),
                    start, roomNumberEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = spannableBuilder.length();
            spannableBuilder.append("\n");
            spacingEnd = spannableBuilder.length();
            spannableBuilder.setSpan(new CustomLineSpacingSpan(lineSpacing2), start, spacingEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 添加教师
        if(!TextUtils.isEmpty(teacher)){
            start = spannableBuilder.length();
            // The teacher gets no trailing newline, so no empty line is added at the bottom of the
            // cell.
            spannableBuilder.append(teacher);
            int teacherEnd = spannableBuilder.length();
            spannableBuilder.setSpan(new AbsoluteSizeSpan(rootView.getContext().getResources().getDimensionPixelSize(R.dimen.fixedSize_minimum)),
                    start, teacherEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 添加和应用 SpannableStringBuilder 到 TextView
        textView.setText(spannableBuilder);
        textView.setPadding(smallMargin,smallMargin,smallMargin,smallMargin);
        // lineSpacing1 is added between all lines, on top of the per-segment spacing spans.
        textView.setLineSpacing(lineSpacing1,1.0f);
        textView.setWidth(width);

        // 测量 TextView
        textView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // 获取测量的高度
        return textView.getMeasuredHeight();

    }

    // 填充日期信息（月，日）
    private void fillDates(CoursePreviewBean bean,long startSelection, int week) {
        // 创建日历对象
        Calendar calendar = Calendar.getInstance();

        // 设置时间
        calendar.setTimeInMillis(startSelection);

        // 设置每周的第一天是周一
        calendar.setFirstDayOfWeek(Calendar.MONDAY);

        // 移动至本周的起始日期
        moveToWeekStart(calendar);

        // 复制开始日期，并移动至第 week 周
        Calendar nextWeekCalendar = (Calendar) calendar.clone();
        // Week 1 starts on the Monday of the start date's week, and each later week adds 7 days,
        // so week 3 starts 14 days after that Monday.
        nextWeekCalendar.add(Calendar.DAY_OF_MONTH, 7 * (week -1));

        // 月
        int month = nextWeekCalendar.get(Calendar.MONTH) + 1;

        // 日
        List<String> days = new ArrayList<>();

        // 使用循环填充日期
        for (int i = 0; i < 7 ; i++) {
            // Day numbers run Monday to Sunday and may wrap past the end of a month, e.g. 29, 30,
            // 31, 1, 2, 3, 4, while the month stays that of the Monday.
            Calendar dayCalendar = (Calendar) nextWeekCalendar.clone();

            dayCalendar.add(Calendar.DAY_OF_MONTH,i);

            days.add(String.valueOf(dayCalendar.get(Calendar.DAY_OF_MONTH)));
        }

        // Calendar.MONTH is 0-based, hence the + 1 when month was computed.
        bean.setMonth(String.valueOf(month));
        bean.setDay(days);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 加载视图
        rootView = inflater.inflate(R.layout.fragment_circle_tools_course_preview,container,false);

        // 传递数据接收
        Bundle bundle = getArguments();
        // Without arguments the field defaults stay. A missing background key gives null, which
        // handleMessage treats as no image.
        if(bundle != null){
            background = bundle.getString("background");  // 背景值
            backgroundIsUrl = bundle.getBoolean("background_isUrl");  // 背景类型
            dividerStyle = bundle.getInt("dividerStyle");  // 分割线样式
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: initViewsAndSizes reads the views and column widths that a rebuild uses,
        // and initPager creates the adapter that message 1 refreshes, both before observeData can
        // start a rebuild.
        applyInsets();  // 底部导航栏适应
        initViewsAndSizes();  // 初始化有关控件
        initPager();  // 初始化ViewPager2控件
        observeData();  // 观察数据
    }

    public void applyInsets() {
        // 初始化受到 padding 影响的子控件

        Space spaceView = rootView.findViewById(R.id.space_preview_course_circle);

        // Left and right padding follow the system bars and display cutout. The top inset becomes
        // the height of the spacer view instead of padding, and the bottom inset is not applied
        // here. The insets are returned as they came in, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

            v.setPadding(insets.left, 0, insets.right, 0);  // 左侧，右侧 padding

            // 动态设置状态栏高度
            ViewGroup.LayoutParams layoutParams = spaceView.getLayoutParams();
            layoutParams.height = insets.top;
            spaceView.setLayoutParams(layoutParams);
            return windowInsets;
        });
    }

    // 观察数据
    public final void observeData() {
        CourseDao dao = AppDatabase.getInstance().courseDao();
        // The view model is scoped to this fragment and built by the factory around the course
        // DAO.
        viewModel = new ViewModelProvider(this,new CourseViewModelFactory(dao)).get(CourseViewModel.class);

        // 在主课程表已建立的情况下获取数据
        viewModel.getCourseData().observe(getViewLifecycleOwner(), data -> {
            // Emissions with no course or no time list are ignored. Course details may be null;
            // buildTimetable handles that.
            if(data == null || data.courseBean == null || data.courseTimeBeans == null){
                return;
            }
            // Every emission starts its own thread, so measuring every week's cells stays off the
            // main thread.
            new Thread(() -> {
                LogUtils.d("CXC_CircleCoursePreview_Fm","********** 刷新课程表（预览） **********");
                buildTimetable(data.courseBean,data.courseTimeBeans,data.courseDetailsBeans);
            }).start();
        });

        // 观察配置变化
        AppDatabase.getInstance().courseDao().liveDataCourseConfig().observe(getViewLifecycleOwner(), courseConfigBean -> {  //观察配置表数据
            if(courseConfigBean == null) return;
            // A new course id and a new divider style both lead here. dividerStyle is set first,
            // so the next buildTimetable copies the new style into each page.
            if(!TextUtils.equals(courseConfigBean.getCourseId(), viewModel.getCourseId())
                    || courseConfigBean.getDivider_style() != dividerStyle){
                dividerStyle = courseConfigBean.getDivider_style();
                viewModel.setCourseId(courseConfigBean.getCourseId());
            }

            // 检测背景图是否更换
            if(!TextUtils.equals(courseConfigBean.getBackground(),background)){
                // Message 0 then reloads or hides the background using the new value.
                background = courseConfigBean.getBackground();
                backgroundIsUrl = courseConfigBean.isBackground_isUrl();

                handler.sendEmptyMessage(0);  // 更新背景图
            }

            // 配置表变化 刷新课程名字
            new Thread(() -> {
                // Runs on every config emission, even an unchanged one, reading all courses off
                // the main thread and rebuilding the switch menu with the configured course
                // marked.
                List<CourseBean> courseBeans = AppDatabase.getInstance().courseDao().getAllCourses();

                if(courseBeans == null || courseBeans.isEmpty()){
                    return;  // 没有可切换的课程表则不进行操作
                }

                buildCourseOptions(courseBeans,courseConfigBean.getCourseId());
            }).start();
        });
    }

    // 生成课程表
    public final void buildTimetable(CourseBean courseBean, List<CourseTimeBean> courseTimeBeans, List<CourseDetailsBean> courseDetailsBeans) {

        // 将时间信息映射，key 节号， value 原数据
        Map<String, List<CourseTimeBean>> dataCourseTime = new LinkedHashMap<>();
        // Times are grouped by time of day in insertion order, and the same map is shared by every
        // page.
        if(courseTimeBeans != null && !courseTimeBeans.isEmpty()){
            for (CourseTimeBean courseTimeBean : courseTimeBeans) {
                dataCourseTime.computeIfAbsent(courseTimeBean.getTimeOfDay(),k -> new ArrayList<>())
                        .add(courseTimeBean);
            }
        }

        // 获取日期，计算开学第几周



        long startDate = courseBean.getStartDate();  // 开始日期
        // Also sets currentWeek, which the pager uses when it first opens.
        int count = calcWeekCount(startDate,courseBean.getEndDate());  // 计算有多上周课表（总周数）

        // 清空 pages 新建 page
        final List<CoursePreviewBean> newPages = new ArrayList<>();

        // 根据上周数遍历
        for (int i = 0; i < count; i++) {
            // maxRowHeight ends as the tallest per-row height any course needs in this week, and it sets
            // the row height for the whole page.
            int maxRowHeight = 0;  // 单行所需的最大高度，初始化为 0

            // 将课程细节映射，key 星期， value 原数据
            Map<Integer, List<CourseDetailsBean>> dataCourseDetails = new HashMap<>();
            if(courseDetailsBeans != null && !courseDetailsBeans.isEmpty()){

                // 筛选包含当前周的课程细节
                for (CourseDetailsBean courseDetailsBean : courseDetailsBeans) {
                    // Week numbers are 1-based while i is 0-based, hence i + 1. A course goes on a
                    // page only when its week list names that week, and it is grouped under its
                    // weekday.
                    if(containsWeek(courseDetailsBean.getWeekdays(), i +1)){
                        dataCourseDetails.computeIfAbsent(courseDetailsBean.getWeekday(),k -> new ArrayList<>())
                                .add(courseDetailsBean);  // 更新数据

                        int rowHeight;
                        if(courseBean.isWeekendVisibility()){  // 周六日显示
                            // Height is spread over the rows the course spans using integer
                            // division, so a course measured at 181 px over 2 rows asks for 90 px
                            // per row.
                            rowHeight = measureCellHeight(courseDetailsBean.getName(),courseDetailsBean.getRoom(),courseDetailsBean.getTeacher(),weekendColumnWidth)/ courseDetailsBean.getDuration();   // 计算当前列宽下一个 item 最高是多少，由于一个 item 占多行所以平均分摊高度获得占单行时所需要的高度
                        }else{  // 周六日隐藏
                            rowHeight = measureCellHeight(courseDetailsBean.getName(),courseDetailsBean.getRoom(),courseDetailsBean.getTeacher(),weekdayColumnWidth)/ courseDetailsBean.getDuration();  // 计算当前列宽下一个 item 最高是多少，由于一个 item 占多行所以平均分摊高度获得占单行时所需要的高度
                        }
                        if(rowHeight > maxRowHeight){
                            maxRowHeight = rowHeight;
                        }
                    }
                }

            }

            CoursePreviewBean dataBean = new CoursePreviewBean();  // 创建当前周数据
            dataBean.setCurrentWeek(i + 1);  // 设置当前周
            dataBean.setCourseId(courseBean.getId());  // 设置课程表ID
            // Dates are counted from the start date's Monday plus i weeks.
            fillDates(dataBean,startDate,i + 1);  // 填充日期信息
            dataBean.setDataCourseTime(dataCourseTime);  // 设置 时间 数据
            dataBean.setDataCourseDetails(dataCourseDetails);  // 设置 细节 数据
            dataBean.setWeekEnd(courseBean.isWeekendVisibility());  // 设置 周六周日 显示
            dataBean.setDividerStyle(dividerStyle);  // 设置 分割线样式
            // A page has one row height, so one tall course makes every row of that week taller.
            dataBean.setGirdItem(maxRowHeight);  // 设置 单行所需的最大高度
            newPages.add(dataBean);  // 当周数据加入到所有页
        }

        // 处理耗时操作完后发送刷新消息到主线程刷新UI (the page may have been closed meanwhile: no handler then)
        if (handler != null) {
            // The new list is swapped in on the main thread, and message 1 is queued on the same
            // handler after this swap, so the adapter refresh sees the finished pages.
            handler.post(() -> {
                pages.clear();
                pages.addAll(newPages);
            });
            handler.sendEmptyMessage(1);
        }

    }

    // 生成课程表名称选项数据
    public final void buildCourseOptions(List<CourseBean> courseBeans, String currentId) {
        final List<PopBottomBean> options = new ArrayList<>();

        // 遍历课程表数据 创建 POP数据
        for (CourseBean bean : courseBeans) {
            // One option per course, marked selected when its id equals the configured id. The
            // menu list is swapped on the main thread, as pages are.
            options.add(new PopBottomBean(bean.getName(), bean.getId(), TextUtils.equals(bean.getId(), currentId)));
        }
        if (handler != null) {
            handler.post(() -> {
                popOptions.clear();
                popOptions.addAll(options);
            });
        }
    }

    // 消息处理
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what){
            // 刷新背景图
            case 0 :

                // Made invisible rather than gone, so the layout does not shift.
                if(TextUtils.isEmpty(background)){  // 背景为空
                    backgroundView.setVisibility(View.INVISIBLE);
                    break;
                }

                // 显示背景图
                backgroundView.setVisibility(View.VISIBLE);

                // 使用Glide加载背景图片
                RequestBuilder<Drawable> builder = Glide.with(requireContext())
                        .load(backgroundIsUrl ? Uri.parse(background) : background)  // 区分是本地还是网络资源
                        .centerCrop();  // 大图显示缩放
                // A URL is parsed into a Uri; otherwise the raw string goes to Glide. Center crop
                // fills the view.
                builder.into(backgroundView);
                break;
            case 1 :
                // 更新适配器
                pagerAdapter.refresh();  // 更新每周ViewPager2
                // Only the first build jumps to the current week, without animation; later
                // rebuilds do not move the pager.
                if(firstLoad){
                    firstLoad = false;
                    viewPager.setCurrentItem(currentWeek -1,false);  // 滚动至当前周
                }
                // Closes the dialog opened in initViewsAndSizes or by a course switch in onClick.
                LoadingManager.dismiss();  // 关闭加载弹窗
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The popup shows a copy of popOptions, so a rebuild while it is open does not change its
        // list.
        if(id == R.id.change_preview_course_circle){  // 弹出切换课程弹窗
            // 弹出泡泡弹窗
            new XPopup.Builder(requireContext()).enableDrag(false).
                    asCustom(new PopupBottomGenericView(requireContext(),"切换课程表",new ArrayList<>(popOptions), (position, courseId) -> {
                        // Picking the course already shown does nothing. Otherwise the id is
                        // written through the DAO on a worker thread after a 100 ms pause. The
                        // view model gets the new id only through the config observer in
                        // observeData, and the loading dialog stays up until a later message 1
                        // closes it.
                        if(!TextUtils.equals(courseId,viewModel.getCourseId())){
                            LoadingManager.show( requireContext(),null);  // 更新数据时加载
                            new Thread(() -> {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    LogUtils.e("CXC_CircleCoursePreview_Fm","InterruptedException: "+e.getMessage());
                                }
                                AppDatabase.getInstance().courseDao().updateCourseConfigCourseId(courseId);
                            }).start();
                        }
                    })).show();
        }
    }
}
