/*
 * Builds a weekly timetable grid inside the inflated view_course_circle layout: a header row of
 * month and weekday labels goes into weekContainer, and each time block of timeDate becomes a row
 * in dayContainer, holding a column of section numbers and times plus one column per day.
 * setCourseDataRes is the public entry point; it clears both containers and rebuilds everything
 * from its arguments, so it can be called again whenever the data or the week changes. Each day
 * column walks the block's sections and places a course card where a course of the requested week
 * starts, otherwise a one-section empty cell. Outside personal mode, cards and empty cells lead to
 * CircleCourseCreateActivity, and the empty cells share currentVisibleImageAdd so that at most one
 * add icon is visible at a time.
 */
package com.eldenor.semiknow.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.core.circle.tools.course.CircleCourseCreateActivity;
import com.eldenor.semiknow.db.bean.CourseDetailsBean;
import com.eldenor.semiknow.db.bean.CourseTimeBean;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ShapeDrawableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import androidx.core.content.ContextCompat;

public class CourseView extends LinearLayout {
    private static final String TAG = "CXC_CourseView";
    private LinearLayout weekContainer;
    private LinearLayout dayContainer;
    /**
     * setCourseDataRes reassigns this to 7 or 5, and it bounds both the header loop and the
     * day-column loop, so weekRes must hold at least this many entries.
     */
    private int DAYS_IN_WEEK = 5;
    /**
     * Background colour of the section-number column in each block row.
     */
    private int bg_alpha;
    private int divider;
    private int lineSpacing1;
    private int lineSpacing2;
    private int lineSpacing3;
    private int girdTimeItem; // 节次栏宽度
    /**
     * setCourseDataRes sets this to the larger of genericItem and the caller's courseTimeHeight,
     * e.g. 40 and 56 give 56, so every section cell and card height is built from this value.
     */
    private int girdDayItem; // 节次单元格高度（动态计算）
    private int genericItem; // 节次单元格基准高度
    private int imagePadding; // 图片内边距
    private int padding_3;
    private int padding_5;
    private int generic_theme;
    private Drawable divider_horizontal;
    private Drawable divider_vertical;
    private float radiusPx;
    private int strokePx;
    private int fontColor_black1; // 标题字体颜色（黑色 1）
    private int fontColor_black2; // 正文字体颜色（黑色 2）
    private float textSize_10;
    /**
     * Keys are matched as exact strings against a course's background value; a colour missing from
     * the map falls back to itself in setCourseDetailsText.
     */
    private final Map<String, String> mapBg = new HashMap<>(); // 课程表背景颜色映射

    /**
     * Both constructors run init, so the containers and cached resources exist before
     * setCourseDataRes can be called.
     */
    public CourseView(Context context) {
        super(context);
        init(context);
    }

    public CourseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Caches colours, dimensions and divider drawables once, then inflates the layout and looks up
     * the two containers that every later build method writes into.
     */
    private void init(Context context) {

        // 映射背景颜色
        mapBg.put("#FCF5E9", "#F4DDB6");
        mapBg.put("#ECF7FF", "#BEE2FF");
        mapBg.put("#F0F2FF", "#CDD3FF");
        mapBg.put("#E9F7F5", "#B5E3DE");
        mapBg.put("#FBEFFF", "#F1C9FD");
        mapBg.put("#FDF1E9", "#F6CFB5");
        mapBg.put("#EBF7E6", "#BEE5AE");
        mapBg.put("#F9F7DE", "#ECE592");
        mapBg.put("#F0F6E5", "#CDE0A9");
        mapBg.put("#E3F5FA", "#A1DCED");

        bg_alpha = ContextCompat.getColor(context, R.color.circle_course_alpha_bg);
        generic_theme = ContextCompat.getColor(context, R.color.generic_theme);
        fontColor_black1 = ContextCompat.getColor(context, R.color.fontColor_black1); // 黑色1
        fontColor_black2 = ContextCompat.getColor(context, R.color.fontColor_black2); // 黑色2

        // Kept as a raw pixel float because addHorizontalDivider applies it with COMPLEX_UNIT_PX.
        textSize_10 = context.getResources().getDimension(R.dimen.fixedSize_minimum);

        // 获取 dimens 尺寸
        girdTimeItem = context.getResources().getDimensionPixelSize(R.dimen.view_course_girdTimeItem); // 节次栏宽度
        genericItem = context.getResources().getDimensionPixelSize(R.dimen.view_course_girdDayItem);
        divider = context.getResources().getDimensionPixelSize(R.dimen.line); // 分割线
        lineSpacing1 = context.getResources().getDimensionPixelSize(R.dimen.view_course_lineSpacing1);
        lineSpacing2 = context.getResources().getDimensionPixelSize(R.dimen.view_course_lineSpacing2);
        lineSpacing3 = context.getResources().getDimensionPixelSize(R.dimen.view_course_lineSpacing3);
        imagePadding = context.getResources().getDimensionPixelSize(R.dimen.icon_margin);
        padding_3 = context.getResources().getDimensionPixelSize(R.dimen.least_margin);
        padding_5 = context.getResources().getDimensionPixelSize(R.dimen.small_margin);

        // 获取分割线
        divider_horizontal = ContextCompat.getDrawable(getContext(), R.drawable.shape_view_course_divider_horizontal);
        divider_vertical = ContextCompat.getDrawable(getContext(), R.drawable.shape_view_course_divider_vertical);

        // The radius stays a float for the shape drawable, while the stroke is rounded to whole
        // pixels.
        radiusPx = context.getResources().getDimension(R.dimen.circle_course_radius1);
        strokePx = context.getResources().getDimensionPixelSize(R.dimen.circle_course_stroke);

        // Passing this as the root attaches the layout's children directly to this view, which is
        // what lets the findViewById calls below succeed.
        inflate(context, R.layout.view_course_circle, this);
        // 获取 ID
        weekContainer = findViewById(R.id.weekContainer_view_course);
        dayContainer = findViewById(R.id.dayContainer_view_course);

    }

    /**
     * 设置课程表资源
     */
    public void setCourseDataRes(final String courseId, final Map<String, List<CourseTimeBean>> timeDate, Map<Integer, List<CourseDetailsBean>> detailsData,
                                 final String monthRes, final List<String> weekRes, final int week, boolean isSevenDaysWeek, int course_style, int courseTimeHeight, boolean isPerson) {

        // Clearing both containers first makes a repeated call replace the grid rather than append
        // a second copy of it.
        weekContainer.removeAllViews();
        dayContainer.removeAllViews();

        DAYS_IN_WEEK = isSevenDaysWeek ? 7 : 5;

        // 设置节次单元格的高度
        girdDayItem = Math.max(genericItem, courseTimeHeight);

        // 添加月份头
        TextView monthHeader = new TextView(getContext());
        monthHeader.setGravity(Gravity.CENTER);
        monthHeader.setTextColor(fontColor_black1);
        setMonthHeaderText(monthHeader, monthRes);
        // The fixed girdTimeItem width matches the section-number column of every row below, so
        // the weekday headers line up over the day columns.
        monthHeader.setLayoutParams(new LinearLayout.LayoutParams(girdTimeItem, LayoutParams.MATCH_PARENT));
        weekContainer.addView(monthHeader);

        // 添加 周头
        for (int i = 1; i <= DAYS_IN_WEEK; i++) {
            TextView weekHeader = new TextView(getContext());
            setWeekHeaderText(weekHeader, i, weekRes.get(i - 1));
            // Zero width with weight 1 splits the remaining width equally, the same way the day
            // columns of each row are sized.
            weekHeader.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    LayoutParams.MATCH_PARENT,
                    1
            ));
            weekContainer.addView(weekHeader);
        }

        // 添加上下午信息
        int currentPosition = 0;
        // dataSize lets the loop recognise the last block, after which no break label is added.
        int dataSize = timeDate.size();
        int position = 1;
        // The map's iteration order sets the row order. currentPosition carries the section count
        // forward so numbering continues across blocks, e.g. an am block of 4 sections followed by
        // a pm block makes the pm block start at section 5.
        for (Map.Entry<String, List<CourseTimeBean>> data : timeDate.entrySet()) {
            List<CourseTimeBean> beans = data.getValue();
            addCourseSectionFooter(beans, detailsData, currentPosition, courseId, week, course_style, isPerson);
            currentPosition += beans.size();
            String noon = data.getKey();

            // A break label goes only between blocks, and only after a block keyed "am" or "pm";
            // any other key gets no label.
            if (position < dataSize) {
                if (TextUtils.equals("am", noon)) {
                    addHorizontalDivider("午休");
                } else if (TextUtils.equals("pm", noon)) {
                    addHorizontalDivider("晚休");
                }
            }
            position++;
        }
    }

    /**
     * 添加上下午
     */
    private void addCourseSectionFooter(List<CourseTimeBean> courseTimeBean, Map<Integer, List<CourseDetailsBean>> courseDetailsBeanMap, int position, final String courseId, final int week, int course_style, boolean isPerson) {

        // One row per time block: the section column first, then one weighted column per day.
        LinearLayout linearLayout = new LinearLayout(getContext());

        // 添加上部分线条
        if (course_style == 0) {
            // With course_style 0 the divider drawable is placed between the row's columns; other
            // styles leave the columns without separators.
            linearLayout.setDividerDrawable(divider_horizontal);
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        }

        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));

        // 添加上下午节次
        LinearLayout child = new LinearLayout(getContext());
        child.setBackgroundColor(bg_alpha);
        // Middle dividers sit between stacked cells, which is why a multi-section card adds
        // divider * (duration - 1) to its height to cover the dividers it replaces.
        child.setDividerDrawable(divider_vertical);
        child.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        child.setOrientation(LinearLayout.VERTICAL);
        child.setLayoutParams(new LinearLayout.LayoutParams(
                girdTimeItem,
                LayoutParams.WRAP_CONTENT
        ));

        // 添加节次
        int sectionNum = position + 1;
        // sectionNum starts at position + 1, so the labels are global 1-based section numbers
        // rather than indexes within the block.
        for (CourseTimeBean bean : courseTimeBean) {
            int currentSection = sectionNum++;
            TextView childTextView = new TextView(getContext());

            // 设置内容
            setCourseTimeText(childTextView, currentSection, bean.getStartTime(), bean.getEndTime());
            childTextView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    // 设置节次单元格的高度
                    girdDayItem
            ));
            child.addView(childTextView);
        }

        linearLayout.addView(child);

        // 添加每周每节次课程
        for (int i = 1; i <= DAYS_IN_WEEK; i++) {

            // detailsData is keyed by day number 1 to 7; a day with no entry gets an empty list,
            // so its column is made up entirely of empty cells.
            List<CourseDetailsBean> details = courseDetailsBeanMap.get(i);

            if (details == null) {
                details = new ArrayList<>();
            }

            LinearLayout child2 = new LinearLayout(getContext());
            child2.setDividerDrawable(divider_vertical);
            child2.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            child2.setOrientation(LinearLayout.VERTICAL);
            child2.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    LayoutParams.WRAP_CONTENT,
                    1
            ));

            // 设置课程
            Map<Integer, CourseDetailsBean> beanMap = new HashMap<>();
            // Only courses whose weekdays list contains the requested week are kept, indexed by
            // start section. Two such courses on the same day with the same start section collide,
            // and the later one in list order wins.
            for (CourseDetailsBean bean : details) {
                // 判断是否是该周的课程
                if (isInCurrentWeek(bean.getWeekdays(), week)) {
                    beanMap.put(bean.getStartSection(), bean);
                }
            }

            // j counts sections within this block from 1, and section = j + position turns that
            // into the global number that getStartSection is compared against.
            int j = 1;
            while (j <= courseTimeBean.size()) {
                int section = j + position;
                final CourseDetailsBean bean = beanMap.get(section);
                if (bean != null) {
                    int duration = bean.getDuration();
                    // Jumping by the duration keeps the sections a card covers from producing
                    // cells of their own, e.g. a course at section 3 with duration 2 fills
                    // sections 3 and 4, and the loop resumes at 5.
                    j += duration;

                    FrameLayout frameLayout = new FrameLayout(getContext());
                    // Insetting the card by the divider width leaves a visible gap around it.
                    frameLayout.setPadding(divider, divider, divider, divider);
                    // Example height: with girdDayItem 56, divider 1 and duration 2, the card is
                    // 56 * 2 + 1 * 1 = 113 pixels, the same as two cells plus the divider between
                    // them.
                    frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            girdDayItem * duration + divider * (duration - 1)
                    ));

                    // 课程详细信息文本
                    TextView details_text = new TextView(getContext());
                    String name = bean.getName(), room = bean.getRoom(), teacher = bean.getTeacher(), background = bean.getBackground();
                    setCourseDetailsText(details_text, name, room, teacher, background);
                    details_text.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                    // 设置点击事件
                    if (!isPerson) {
                        // Only when isPerson is false does a card respond to taps, opening the
                        // editor prefilled with every field of the course, including its id.
                        details_text.setOnClickListener(v -> {
                            Intent intent = new Intent(getContext(), CircleCourseCreateActivity.class);
                            intent.putExtra("courseId", courseId);
                            intent.putExtra("weekday", bean.getWeekday());
                            intent.putExtra("name", bean.getName());
                            intent.putExtra("room", bean.getRoom());
                            intent.putExtra("teacher", bean.getTeacher());
                            intent.putExtra("startSection", bean.getStartSection());
                            intent.putExtra("duration", bean.getDuration());
                            intent.putExtra("weekdays", bean.getWeekdays());
                            intent.putExtra("background", bean.getBackground());
                            intent.putExtra("id", bean.getId());
                            getContext().startActivity(intent);
                        });
                    }

                    frameLayout.addView(details_text);
                    child2.addView(frameLayout);
                } else {
                    // 添加空节次课程
                    addEmptySection(child2, courseId, i, section, isPerson);
                    // An empty cell always covers exactly one section.
                    j++;
                }
            }

            linearLayout.addView(child2);
        }

        dayContainer.addView(linearLayout);

    }

    /**
     * Shared by every empty cell of this view, so showing one add icon can hide the one shown
     * before.
     */
    private ImageView currentVisibleImageAdd = null; // 用于存储当前可见的图片

    /**
     * 插入空节次课程
     */
    private void addEmptySection(LinearLayout parent, final String courseId, final int day, final int section, boolean isPerson) {
        // An empty cell is one section high, and its add icon starts hidden.
        FrameLayout empty = new FrameLayout(getContext());
        empty.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        empty.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                girdDayItem
        ));

        ImageView image = new ImageView(getContext());
        image.setVisibility(INVISIBLE);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image.setImageResource(R.drawable.png_circle_course_view_add);
        image.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // In personal mode the cell gets no listeners, so its icon never becomes visible.
        if (!isPerson) {
            // 图片点击事件
            image.setOnClickListener(v -> {
                // The extras carry the day, the global section and duration 1 but no id, unlike
                // the card listener in addCourseSectionFooter.
                Intent intent = new Intent(getContext(), CircleCourseCreateActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("weekday", day);
                intent.putExtra("startSection", section);
                intent.putExtra("duration", 1);
                getContext().startActivity(intent);
            });

            // 计算单元格内图片是否可见
            empty.setOnClickListener(v -> {
                // The first tap on a cell shows its icon and a second tap hides it; tapping a
                // different cell first hides the previously shown icon. An invisible icon receives
                // no touches, so taps reach the cell until the icon is shown.
                if (currentVisibleImageAdd != null && currentVisibleImageAdd != image) {
                    currentVisibleImageAdd.setVisibility(INVISIBLE);  // 隐藏上一个可见的图片
                }
                if (image.getVisibility() == VISIBLE) {
                    image.setVisibility(INVISIBLE);  // 隐藏当前图片
                    currentVisibleImageAdd = null;   // 没有图片可见
                } else {
                    image.setVisibility(VISIBLE);    // 显示当前图片
                    currentVisibleImageAdd = image;  // 更新可见图片
                }
            });

        }

        empty.addView(image);
        parent.addView(empty);
    }

    /**
     * 判断课程是否在当前周
     */
    private boolean isInCurrentWeek(String weeks, int currentWeek) {
        // A null or empty weeks string matches no week.
        if (weeks == null || weeks.isEmpty()) {
            return false;
        }

        // weeks is a comma-separated list; parts are trimmed before parsing, so "1, 3,5" matches
        // week 3. A part that is not a plain integer is logged and skipped, so the remaining parts
        // can still match.
        String[] weekArray = weeks.split(",");
        for (String week : weekArray) {
            try {
                int w = Integer.parseInt(week.trim());
                if (w == currentWeek) {
                    return true;
                }
            } catch (NumberFormatException e) {
                LogUtils.e(TAG, "NumberFormatException: " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * 添加水平分隔线
     */
    private void addHorizontalDivider(String text) {
        // Adds a full-width labelled band to dayContainer between two block rows, using the same
        // pixel text size as textSize_10.
        TextView lunchBreak = new TextView(getContext());
        lunchBreak.setText(text);
        lunchBreak.setGravity(Gravity.CENTER);
        lunchBreak.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_10);
        lunchBreak.setTextColor(fontColor_black1);
        lunchBreak.setTypeface(null, Typeface.BOLD);
        lunchBreak.setBackgroundResource(R.drawable.png_circle_course_view_divider);
        lunchBreak.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        lunchBreak.setPadding(0, padding_3, 0, padding_3);
        dayContainer.addView(lunchBreak);
    }

    /*
     * ********************存放一些文本信息******************* *
     * */

    /**
     * 设置月份头文本
     */
    private void setMonthHeaderText(TextView monthHeader, String month) {

        // Lays out two lines: the month text, then "月" underneath, both at the medium size, with
        // only the first line bold, e.g. "9" over "月".
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        int start = stringBuilder.length();
        stringBuilder.append(month).append("\n");
        int end = stringBuilder.length();

        stringBuilder.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.fixedSize_medium),
                        false), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ForegroundColorSpan(fontColor_black1), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int start2 = stringBuilder.length();
        stringBuilder.append("月");
        int end2 = stringBuilder.length();

        stringBuilder.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.fixedSize_medium),
                        false), start2, end2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ForegroundColorSpan(fontColor_black1), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        monthHeader.setText(stringBuilder);
        monthHeader.setGravity(Gravity.CENTER);  // 水平居中

        monthHeader.setLineSpacing(lineSpacing2, 1);

    }

    /**
     * 设置周头文本
     */
    private void setWeekHeaderText(TextView weekHeader, int week, String date) {

        // The first line is the weekday character and the second is the caller's date string.
        String weekText = toChineseDay(week);

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        int start = stringBuilder.length();
        stringBuilder.append(weekText).append("\n");
        int end = stringBuilder.length();

        stringBuilder.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.fixedSize_small),
                        false), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Days 6 and 7 colour their weekday line with the theme colour; only that line is
        // affected, since the date line always uses fontColor_black2.
        if (week == 6 || week == 7) {
            stringBuilder.setSpan(new ForegroundColorSpan(generic_theme), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            stringBuilder.setSpan(new ForegroundColorSpan(fontColor_black2), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int start2 = stringBuilder.length();
        // String.valueOf turns a null date into the text "null" instead of throwing.
        stringBuilder.append(String.valueOf(date));
        int end2 = stringBuilder.length();

        stringBuilder.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.fixedSize_minimum),
                        false), start2, end2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ForegroundColorSpan(fontColor_black2), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        weekHeader.setText(stringBuilder);
        weekHeader.setGravity(Gravity.CENTER);  // 水平居中

        weekHeader.setLineSpacing(lineSpacing3, 1);

    }

    /**
     * 设置课程节次文本
     */
    private void setCourseTimeText(TextView textView, int section, int startTime, int endTime) {
        // Builds four lines: the bold section number, a blank spacer line, the start time and the
        // end time.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        String sectionText = String.valueOf(section);
        int startSection = builder.length();
        builder.append(sectionText).append("\n");
        int endSection = builder.length();
        builder.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.fixedSize_least),
                        false), startSection, endSection,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(fontColor_black1), startSection, endSection, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), startSection, endSection, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The blank line's height is forced to lineSpacing3 by CustomLineSpacingSpan, so the gap
        // stays the same size whatever the font.
        int startSection2 = builder.length();
        builder.append("\n");
        int endSection2 = builder.length();
        builder.setSpan(new CustomLineSpacingSpan(lineSpacing3), startSection2, endSection2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // startTime and endTime are minute counts, shown as hours and two-digit minutes, e.g. 500
        // becomes "8:20" and 605 becomes "10:05".
        String startTimeText = String.format(Locale.getDefault(), "%d:%02d", startTime / 60, startTime % 60);
        int startStartTime = builder.length();
        builder.append(startTimeText).append("\n");
        int endStartTime = builder.length();
        builder.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.fixedSize_minimum),
                        false), startStartTime, endStartTime,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(fontColor_black2), startStartTime, endStartTime, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String endTimeText = String.format(Locale.getDefault(), "%d:%02d", endTime / 60, endTime % 60);
        int startEndTime = builder.length();
        builder.append(endTimeText);
        int endEndTime = builder.length();
        builder.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.fixedSize_minimum),
                        false), startEndTime, endEndTime,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(fontColor_black2), startEndTime, endEndTime, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(builder);
        textView.setGravity(Gravity.CENTER);  // 水平居中

        textView.setLineSpacing(lineSpacing2, 1);

    }

    /**
     * 设置课程详细信息文本
     */
    private void setCourseDetailsText(TextView textView, String courseName, String roomName, String teacherName, String background_color) {

        // Builds the card text: the course name, a fixed-height spacer, then the room and another
        // spacer only if a room is given, then the teacher only if one is given.
        SpannableStringBuilder builder = new SpannableStringBuilder();

        int startCourseName = builder.length();
        builder.append(courseName).append("\n");
        int endCourseName = builder.length();

        builder.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.fixedSize_least),
                        false), startCourseName, endCourseName,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(fontColor_black1), startCourseName, endCourseName, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int startLine = builder.length();
        // 设置空白内容和样式
        builder.append("\n");
        int endLine = builder.length();
        builder.setSpan(new CustomLineSpacingSpan(lineSpacing2), startLine, endLine,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // An empty or null room drops both its line and the spacer after it, so the teacher line
        // moves up directly under the first spacer.
        if (!TextUtils.isEmpty(roomName)) {
            int startRoomName = builder.length();
            builder.append(roomName).append("\n");
            int endRoomName = builder.length();
            builder.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.fixedSize_minimum),
                            false), startRoomName, endRoomName,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(fontColor_black2), startRoomName, endRoomName, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int startLine2 = builder.length();
            // 设置空白内容和样式
            builder.append("\n");
            int endLine2 = builder.length();
            builder.setSpan(new CustomLineSpacingSpan(lineSpacing2), startLine2, endLine2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }


        if (!TextUtils.isEmpty(teacherName)) {
            int startTeacherName = builder.length();
            builder.append(teacherName);
            int endTeacherName = builder.length();
            builder.setSpan(new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.fixedSize_minimum),
                            false), startTeacherName, endTeacherName,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(fontColor_black2), startTeacherName, endTeacherName, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        textView.setText(builder);
        textView.setGravity(Gravity.START);

        textView.setLineSpacing(lineSpacing1, 1);
        textView.setPadding(padding_5, padding_5, padding_5, padding_5);

        // mapBg.get returns null for an unmapped colour and TextUtils.isEmpty treats null as
        // empty, so the colour falls back to background_color itself; "#ECF7FF" pairs with
        // "#BEE2FF".
        String color = TextUtils.isEmpty(mapBg.get(background_color)) ? background_color : mapBg.get(background_color);
        // The original colour and its paired colour, or the same colour twice when unmapped, are
        // both passed to the shape builder together with the cached radius and stroke width.
        Drawable bg = ShapeDrawableUtils.buildShapeDrawable(background_color, color, radiusPx, null, strokePx, 1f);
        textView.setBackground(bg);

    }

    /**
     * 将数字转换为中文数字
     */
    private String toChineseDay(int day) {
        // Values 1 to 6 map to the numerals one to six and 7 maps to the Sunday character;
        // anything else shows "?".
        return switch (day) {
            case 1 -> "一";
            case 2 -> "二";
            case 3 -> "三";
            case 4 -> "四";
            case 5 -> "五";
            case 6 -> "六";
            case 7 -> "日";
            default -> "?";
        };
    }
}
