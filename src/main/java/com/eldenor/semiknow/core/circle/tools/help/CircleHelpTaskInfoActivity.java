/*
 * Shows one help task's details. onCreate reads sidelineId and isHelpUser from the intent, hooks
 * up the top bar and a countdown timer, and looks up the views. loadTaskInfo then posts a request
 * whose success callback fills the task fields and two ButtonBean lists and sends message 0.
 * handleMessage answers that message by running updateStatus, updateViews, showTaskTips and
 * updateButtons over the stored fields, so initViews must have run first. Task-card clicks open
 * the sideline detail as a snapshot, while the primary buttons and the more sheet resolve a list
 * position through handleButtonClick.
 */
package com.eldenor.semiknow.core.circle.tools.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.ButtonBean;
import com.eldenor.semiknow.core.circle.tools.sideline.CircleSidelineInfoActivity;
import com.eldenor.semiknow.utils.HighlightUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.SafeCallbackCountDownTimer2;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.CenteredImageSpan;
import com.eldenor.semiknow.view.TopBar;

import androidx.core.content.ContextCompat;
import app.dialog.ActionSheet;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import app.ui.ClickEventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the top bar, the task card and the buttons, and as the tick
 * and finish listener of its own countdown timer.
 */
public class CircleHelpTaskInfoActivity extends BaseActivity implements View.OnClickListener, SafeCallbackCountDownTimer2.OnTickListener, SafeCallbackCountDownTimer2.OnFinishListener {
    private static final String TAG = "CXC_CircleHelpTaskInfo";
    /**
     * Created in onCreate before the request starts, and released in onDestroy.
     */
    public SafeCallbackCountDownTimer2 countDownTimer;
    public LinearLayout rootLayout;
    public AppCompatTextView titleText;
    public LinearLayout taskInfoLayout;
    public AppCompatTextView taskInfoTitle;
    public AppCompatTextView taskInfoContent;
    public LinearLayout money1Layout;
    public LinearLayout money2Layout;
    public LinearLayout money3Layout;
    public LinearLayout money4Layout;
    public AppCompatTextView money1Text1;
    public AppCompatTextView money1Text2;
    public AppCompatTextView money2Text1;
    public AppCompatTextView money2Text2;
    public AppCompatTextView money3Text1;
    public AppCompatTextView money3Text2;
    public AppCompatTextView money4Text1;
    public AppCompatTextView money4Text2;
    public LinearLayout time1Layout;
    public LinearLayout time2Layout;
    public LinearLayout time3Layout;
    public LinearLayout time4Layout;
    public AppCompatTextView idText;
    public AppCompatTextView timeText1;
    public AppCompatTextView timeText2;
    public AppCompatTextView timeText3;
    public AppCompatTextView timeText4;
    public LinearLayout tipLayout;
    /**
     * Holds exactly three primary button views; the view at index i shows buttonList entry i.
     */
    public AppCompatTextView[] buttons;
    public AppCompatTextView moreButton;
    // 服务端数据
    public String taskTitle;
    public String taskRemark;
    public String taskId;
    /**
     * Each of the four time strings has its own row, and a null or empty string hides that row.
     */
    public String taskTime1;
    public String taskTime2;
    public String taskTime3;
    public String taskTime4;
    /**
     * An amount at or below zero hides its row; a positive amount is split into integer and
     * decimal text by bindMoneyItem.
     */
    public double money1;
    public double money2;
    public double money3;
    public double money4;
    /**
     * Selects the tag icon drawn before the title: 1 and 2 each have their own icon, 3 to 5 share
     * one, and any other value draws none.
     */
    public int type;
    /**
     * Status code 0 to 8, read by updateStatus to choose the header text and background; other
     * values change neither.
     */
    public int state;
    /**
     * Filled by the success callback and read by updateButtons and handleButtonClick; the field is
     * final, so entries are added to this same list object.
     */
    public final List<ButtonBean> buttonList = new ArrayList<>();
    /**
     * Its entries appear in list order as items of the action sheet opened from the more button.
     */
    public final List<ButtonBean> moreButtonList = new ArrayList<>();
    /**
     * Read from the intent with 0 when absent, and passed on to the sideline detail, comment
     * release and comment list screens.
     */
    public int sidelineId;//项目的id
    /**
     * Defaults to false when the extra is missing; it is forwarded only to the two comment
     * navigations in handleButtonClick.
     */
    public boolean isHelpUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before edgeToEdge and initViews, because both look views up by id
        // in it.
        setContentView(R.layout.activity_circle_tools_help_task_info);

        // 接收参数
        sidelineId = getIntent().getIntExtra("sidelineId", 0);
        isHelpUser = getIntent().getBooleanExtra("isHelpUser", false);

        // 处理边到边逻辑
        edgeToEdge();

        // 初始化倒计时器
        initCountDownTimer();

        // 初始化视图
        initViews();

        // 加载详情信息
        loadTaskInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 停止倒计时器
        if (countDownTimer != null) {
            // The null check covers the case where countDownTimer was never assigned.
            countDownTimer.destroy();
        }
    }

    /**
     * Registers this activity for the top bar's left arrow, then hands the root view id and the
     * top bar to the base inset helper with false as its last flag.
     */
    public void edgeToEdge() {
        // 获取顶部栏
        TopBar topBar = findViewById(R.id.topBar_info_task_help_circle);
        topBar.setLeftArrowListener(this);

        // 顶部栏适应虚拟按键避免遮挡
        applyInsetsToTopBarAssist(R.id.edgeToEdge_info_task_help_circle, topBar, false);
    }

    @Override
    public void onTick(long millisUntilFinished, int hour, int min, int sec) {
    }

    @Override
    public void onFinish() {
    }

    /**
     * Both listeners point at this activity, so the timer's callbacks arrive in onTick and
     * onFinish.
     */
    private void initCountDownTimer() {
        // 初始化倒计时器
        countDownTimer = new SafeCallbackCountDownTimer2();
        countDownTimer.setOnTickListener(this);
        countDownTimer.setOnFinishListener(this);
    }

    /**
     * Must finish before message 0 is handled, because every update method writes through these
     * fields.
     */
    private void initViews() {
        // 获取布局
        rootLayout = findViewById(R.id.edgeToEdge_info_task_help_circle);
        titleText = findViewById(R.id.title_info_task_help_circle);
        taskInfoLayout = findViewById(R.id.taskInfoItem_info_task_help_circle);
        taskInfoTitle = findViewById(R.id.titleTaskInfo_info_task_help_circle);
        taskInfoContent = findViewById(R.id.contentTaskInfo_info_task_help_circle);
        money1Layout = findViewById(R.id.money1TaskInfoItem_info_task_help_circle);
        money2Layout = findViewById(R.id.money2TaskInfoItem_info_task_help_circle);
        money3Layout = findViewById(R.id.money3TaskInfoItem_info_task_help_circle);
        money4Layout = findViewById(R.id.money4TaskInfoItem_info_task_help_circle);
        money1Text1 = findViewById(R.id.money1TaskInfo1_info_task_help_circle);
        money1Text2 = findViewById(R.id.money1TaskInfo2_info_task_help_circle);
        money2Text1 = findViewById(R.id.money2TaskInfo1_info_task_help_circle);
        money2Text2 = findViewById(R.id.money2TaskInfo2_info_task_help_circle);
        money3Text1 = findViewById(R.id.money3TaskInfo1_info_task_help_circle);
        money3Text2 = findViewById(R.id.money3TaskInfo2_info_task_help_circle);
        money4Text1 = findViewById(R.id.money4TaskInfo1_info_task_help_circle);
        money4Text2 = findViewById(R.id.money4TaskInfo2_info_task_help_circle);
        time1Layout = findViewById(R.id.time1TaskInfoItem_info_task_help_circle);
        time2Layout = findViewById(R.id.time2TaskInfoItem_info_task_help_circle);
        time3Layout = findViewById(R.id.time3TaskInfoItem_info_task_help_circle);
        time4Layout = findViewById(R.id.time4TaskInfoItem_info_task_help_circle);
        idText = findViewById(R.id.idTaskInfo_info_task_help_circle);
        timeText1 = findViewById(R.id.timeTaskInfo1_info_task_help_circle);
        timeText2 = findViewById(R.id.timeTaskInfo2_info_task_help_circle);
        timeText3 = findViewById(R.id.timeTaskInfo3_info_task_help_circle);
        timeText4 = findViewById(R.id.timeTaskInfo4_info_task_help_circle);
        tipLayout = findViewById(R.id.taskTipItem_info_task_help_circle);
        // Array order sets the positions used by updateButtons and onClick: button1 is 0, button2
        // is 1 and button3 is 2.
        buttons = new AppCompatTextView[]{findViewById(R.id.button1_info_task_help_circle), findViewById(R.id.button2_info_task_help_circle), findViewById(R.id.button3_info_task_help_circle)};
        moreButton = findViewById(R.id.more_info_task_help_circle);
    }

    /**
     * Shows the loading dialog, posts the current user's id under the key "id", and lets the
     * callback store the reply.
     */
    private void loadTaskInfo() {
        // 显示加载框
        LoadingManager.show(this, null);

        // 准备请求的数据
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("id", UserSession.userId);

        // 请求接口
        RequestHelper.post(this, callbackHolder, map, ServerUrls.communityGetTypesClearUrl, TAG);
        // The callback is set on the holder that was handed to post; onFinish closes the loading
        // dialog opened above.
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                // 关闭加载框
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String data) {
                try {
                    // 转换数据
                    JSONObject jsonObject = new JSONObject(data);
                    // Only code 200 goes further. Any other code leaves fields, lists and views
                    // untouched, and a missing content or data object returns early in the same
                    // way.
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        // 获取数据
                        JSONObject content = jsonObject.optJSONObject("content");
                        if (content == null) {
                            return;
                        }
                        JSONObject infoObject = content.optJSONObject("data");
                        if (infoObject == null) {
                            return;
                        }

                        // 追加数据
                        setTaskTitle(infoObject.optString("taskTitle"));// 任务标题
                        setTaskRemark(infoObject.optString("taskRemark"));// 任务描述
                        setTaskId(infoObject.optString("taskId"));// 任务id
                        // optString yields an empty string for a missing key, so a missing time
                        // later hides its row.
                        setTaskTime1(infoObject.optString("taskTime1"));
                        setTaskTime2(infoObject.optString("taskTime2"));
                        setTaskTime3(infoObject.optString("taskTime3"));
                        setTaskTime4(infoObject.optString("taskTime4"));
                        setMoney1(infoObject.optDouble("money1"));// 金额
                        setMoney2(infoObject.optDouble("money2"));// 金额
                        setMoney3(infoObject.optDouble("money3"));// 金额
                        setMoney4(infoObject.optDouble("money4"));// 金额
                        // optInt gives 0 for a missing type or state, which means no tag icon and
                        // the accepted-waiting header.
                        setType(infoObject.optInt("type"));
                        setState(infoObject.optInt("state"));

                        // 主要操作按钮
                        JSONArray commons = infoObject.optJSONArray("commons");
                        if (commons != null) {
                            for (int count = 0; count < commons.length(); count++) {
                            }
                        }
                        // 更多操作按钮
                        JSONArray mores = infoObject.optJSONArray("mores");
                        if (mores != null) {
                            for (int count = 0; count < mores.length(); count++) {
                            }
                        }

                        //TODO 测试数据
                        setTaskTitle("家里搬家需要两人或者四人帮忙，没有大件，行李箱居多，速来！！");
                        // These assignments run after the parsed values and replace them before
                        // the update message is sent. State 0 and type 1 select the
                        // accepted-waiting header and the first tag icon.
                        setTaskRemark("我们必须委身于艰难，这是我们不该丢弃的信念，要从狭窄的小径中，找到通往整个世界的道路中");
                        setTaskId("164678253419650");
                        setTaskTime1("2025-09-16 15:01:05");
                        setTaskTime2("2025-09-17 14:27:54");
                        setTaskTime3("2025-09-16 15:01:05");
                        setTaskTime4("2025-09-17 14:27:54");
                        setMoney1(300.12);// 金额
                        setMoney2(300.12);// 金额
                        setMoney3(0);// 金额
                        setMoney4(0);// 金额
                        setType(1);
                        setState(0);
                        // Builds primary entries with ids 0 to 2, styles 1 to 3 and functions 1 to
                        // 3, so the three buttons show three looks and trigger the contact, start
                        // and emergency-contact toasts.
                        for (int count = 0; count < 3; count++) {
                            ButtonBean buttonBean = new ButtonBean();
                            buttonBean.setId(count);
                            buttonBean.setContent("功能按钮");
                            buttonBean.setStyle(count + 1);
                            buttonBean.setFunction(count + 1);
                            buttonList.add(buttonBean);
                        }
                        // The more entries use styles 0 to 2 and functions 1 to 3; style is never
                        // applied to sheet items, which are all drawn black.
                        for (int count = 0; count < 3; count++) {
                            ButtonBean buttonBean = new ButtonBean();
                            buttonBean.setId(count);
                            buttonBean.setContent("功能按钮");
                            buttonBean.setStyle(count);
                            buttonBean.setFunction(count + 1);
                            moreButtonList.add(buttonBean);
                        }

                        // 发送更新视图的消息
                        handler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged, and no update message is sent, so the views
                    // keep their layout defaults.
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }
        };
    }

    /**
     * Draws the title with a leading icon, fills the remark, amounts and id, toggles the four time
     * rows, and makes the task card clickable.
     */
    private void updateViews() {
        // 订单区域
        // 创建带有图标的SpannableString
        SpannableString spannableString = new SpannableString("  " + taskTitle);

        // 添加图片到第一个字符位置
        Drawable drawable;
        // The two leading spaces in the string give the image span index 0 to replace and leave a
        // gap before the title. Types 3, 4 and 5 fall through to the same icon, and default leaves
        // both spaces as plain text.
        switch (type) {
            case 1:
                drawable = ContextCompat.getDrawable(this, R.drawable.png_circle_sideline_hall_tag1);
                spannableString.setSpan(new CenteredImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 2:
                drawable = ContextCompat.getDrawable(this, R.drawable.png_circle_sideline_hall_tag2);
                spannableString.setSpan(new CenteredImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 3:
            case 4:
            case 5:
                drawable = ContextCompat.getDrawable(this, R.drawable.png_circle_sideline_hall_tag3);
                spannableString.setSpan(new CenteredImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            default:
                break;
        }
        taskInfoTitle.setText(spannableString);

        taskInfoContent.setText(taskRemark);
        // Every amount row goes through the same helper. With the values set in the callback, rows
        // 1 and 2 show 300.12 and rows 3 and 4 disappear.
        bindMoneyItem(money1Layout, money1Text1, money1Text2, money1);
        bindMoneyItem(money2Layout, money2Text1, money2Text2, money2);
        bindMoneyItem(money3Layout, money3Text1, money3Text2, money3);
        bindMoneyItem(money4Layout, money4Text1, money4Text2, money4);
        idText.setText(taskId);
        // 时间栏隐藏
        if (TextUtils.isEmpty(taskTime1)) {
            // isEmpty treats null and "" alike. Each branch sets visibility both ways, so a later
            // refresh can show a row again after hiding it.
            time1Layout.setVisibility(View.GONE);
        } else {
            time1Layout.setVisibility(View.VISIBLE);
            timeText1.setText(taskTime1);
        }
        if (TextUtils.isEmpty(taskTime2)) {
            time2Layout.setVisibility(View.GONE);
        } else {
            time2Layout.setVisibility(View.VISIBLE);
            timeText2.setText(taskTime2);
        }
        if (TextUtils.isEmpty(taskTime3)) {
            time3Layout.setVisibility(View.GONE);
        } else {
            time3Layout.setVisibility(View.VISIBLE);
            timeText3.setText(taskTime3);
        }
        if (TextUtils.isEmpty(taskTime4)) {
            time4Layout.setVisibility(View.GONE);
        } else {
            time4Layout.setVisibility(View.VISIBLE);
            timeText4.setText(taskTime4);
        }

        // 点击项目信息
        taskInfoLayout.setOnClickListener(this);
    }

    /**
     * Splits the decimal string of amount at the dot. Example: 300.12 becomes "300.12", so the
     * integer view shows "300" and the decimal view ".12". 300.0 becomes "300.0" with decimal part
     * "0", so the decimal view is hidden. Zero or a negative amount hides the whole row.
     */
    public final void bindMoneyItem(LinearLayout layoutView, AppCompatTextView integerTextView, AppCompatTextView decimalTextView, double amount) {
        // 金额隐藏
        if (amount <= 0) {
            layoutView.setVisibility(View.GONE);
        } else {
            layoutView.setVisibility(View.VISIBLE);

            String text = String.valueOf(amount);
            // split takes a regular expression, so the dot must be escaped; an unescaped dot would
            // match every character and leave no parts.
            String[] parts = text.split("\\.");

            String integerPart = parts[0];
            // Defaults to "0" so that a string with no dot counts as having no fraction.
            String decimalPart = "0";
            if (parts.length > 1) {
                decimalPart = parts[1];
            }

            integerTextView.setText(integerPart);

            // 检查小数部分是否全为0
            boolean isAllZeros = decimalPart.equals("0") || decimalPart.matches("0+");

            // matches("0+") also catches runs such as "00", so any all-zero fraction hides the
            // decimal view.
            if (isAllZeros) {
                decimalTextView.setVisibility(View.GONE);
            } else {
                decimalTextView.setVisibility(View.VISIBLE);
                // The dot is added back here because split removed it.
                decimalTextView.setText(String.format(".%s", decimalPart));
            }
        }
    }

    /**
     * Makes the tip area visible and appends four rows built by addTipView with shared sizes.
     */
    public final void showTaskTips() {
        // 添加小贴士
        tipLayout.setVisibility(View.VISIBLE);
        // All are pixel sizes: margin1 is each row's top margin, margin2 the gap between dot and
        // text, size1 the dot's width and height, and size2 the text size, applied with
        // COMPLEX_UNIT_PX.
        int margin1 = getResources().getDimensionPixelSize(R.dimen.medium_margin);
        int margin2 = getResources().getDimensionPixelSize(R.dimen.margin_4dp);
        int size1 = getResources().getDimensionPixelSize(R.dimen.generic_icon1);
        int size2 = getResources().getDimensionPixelSize(R.dimen.fixedSize_small);
        addTipView(tipLayout, "请提前规划出行，避免迟到", margin1, margin2, size1, size2);
        addTipView(tipLayout, "请先通过平台消息联系客户，确认任务细节", margin1, margin2, size1, size2);
        addTipView(tipLayout, "到达现场后注意自身安全，建议全程开启定位与录音，青禾平台保护你的人身安全。", margin1, margin2, size1, size2);
        addTipView(tipLayout, "如遇突发情况或临时有事无法继续任务，请及时通过平台申请取消。", margin1, margin2, size1, size2);
    }

    /**
     * Appends one tip row to container: a dot followed by text that may wrap. rowTopMargin is
     * used as the row's top margin. textStartMargin is used as the horizontal gap between the dot
     * and the text, not as a top margin. Both sizes are in pixels.
     */
    public final void addTipView(LinearLayout container, String fullText, int rowTopMargin, int textStartMargin, int iconSize, int textSize) {
        // Builds a ConstraintLayout row holding the dot, an invisible one-line placeholder and the
        // real text, wires their constraints, then appends the row to container.
        Context context = container.getContext();

        // 创建ConstraintLayout根布局
        ConstraintLayout constraintLayout = new ConstraintLayout(context);
        ViewGroup.MarginLayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.topMargin = rowTopMargin;
        constraintLayout.setLayoutParams(layoutParams);

        // 创建圆点视图
        View box = new View(context);
        // Generated ids let ConstraintSet refer to these code-built views, which have no ids from
        // a layout.
        box.setId(View.generateViewId());
        ConstraintLayout.LayoutParams boxParams = new ConstraintLayout.LayoutParams(iconSize, iconSize);
        box.setLayoutParams(boxParams);
        box.setBackgroundResource(R.drawable.icon_pop_channel_dot);

        // 创建第一个隐藏的AppCompatTextView（作为占位符）
        AppCompatTextView placeholderText = new AppCompatTextView(context);
        // The placeholder has the tip's size and colour but only one short line of text. Because
        // it is INVISIBLE it still takes space, giving the dot a single-line box to centre on.
        placeholderText.setId(View.generateViewId());
        ConstraintLayout.LayoutParams placeholderParams = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        placeholderText.setLayoutParams(placeholderParams);
        placeholderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);  // 与实际文本相同大小
        placeholderText.setTextColor(ContextCompat.getColor(context, R.color.fontColor_black1));  // 与实际文本相同颜色
        placeholderText.setText("占位");  // 任意文本，用于占位
        placeholderText.setVisibility(View.INVISIBLE);  // 隐藏但保留空间

        // 创建第二个可见的AppCompatTextView并设置富文本
        AppCompatTextView tipText = new AppCompatTextView(context);
        // Width 0 is MATCH_CONSTRAINT, set again in the constraint set below, so the text fills
        // the space between the dot and the parent end and wraps inside it.
        tipText.setId(View.generateViewId());
        ConstraintLayout.LayoutParams textParams = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipText.setLayoutParams(textParams);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The base colour is set before highlightText. The phrase passed to it appears only in the
        // third tip text from showTaskTips.
        tipText.setTextColor(ContextCompat.getColor(context, R.color.fontColor_black1));  // 设置默认颜色

        // 拆分文本并应用的富文本样式
        HighlightUtils.highlightText(tipText, fullText, "建议全程开启定位与录音", R.color.circle_sideline_task_info_tip2);

        // 将圆点和两个TextView添加到ConstraintLayout
        constraintLayout.addView(box);
        constraintLayout.addView(placeholderText);  // 先添加占位符
        constraintLayout.addView(tipText);  // 再添加实际文本

        // 设置约束
        ConstraintSet constraintSet = new ConstraintSet();
        // All three children must be added before clone, because clone copies constraints from the
        // layout's current children.
        constraintSet.clone(constraintLayout);

        // 圆点约束
        constraintSet.connect(box.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        // Tying the dot's top and bottom to the placeholder centres it on that one line, so it
        // stays beside the tip's first line even when the tip wraps.
        constraintSet.connect(box.getId(), ConstraintSet.TOP, placeholderText.getId(), ConstraintSet.TOP);
        constraintSet.connect(box.getId(), ConstraintSet.BOTTOM, placeholderText.getId(), ConstraintSet.BOTTOM);

        // 占位符文本约束（相对于box）
        constraintSet.connect(placeholderText.getId(), ConstraintSet.START, box.getId(), ConstraintSet.END, textStartMargin);
        // Placeholder and tip share the same start and top anchors, so the placeholder sits
        // exactly over the tip's first line.
        constraintSet.connect(placeholderText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

        // 实际文本约束（与占位符相同的对齐方式）
        constraintSet.connect(tipText.getId(), ConstraintSet.START, box.getId(), ConstraintSet.END, textStartMargin);
        constraintSet.connect(tipText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        // Only the tip reaches the parent bottom, so the row's height follows the tip's wrapped
        // text.
        constraintSet.connect(tipText.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(tipText.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        // 设置文本宽度为0dp，允许它填充剩余空间
        constraintSet.constrainWidth(tipText.getId(), ConstraintSet.MATCH_CONSTRAINT);

        // 应用约束
        constraintSet.applyTo(constraintLayout);

        // 将ConstraintLayout添加到容器
        container.addView(constraintLayout);
    }

    /**
     * Maps a style code to a background and text colour. Styles 1 and 4 share the task1
     * background, with 4 using the warn colour; 2 and 3 use white text. Any other code, such as 0,
     * leaves the button unchanged.
     */
    public final void applyButtonStyle(AppCompatTextView button, int style) {
        switch (style) {
            case 1:
                button.setBackgroundResource(R.drawable.button_circle_sideline_task1);
                button.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black1));
                break;
            case 2:
                button.setBackgroundResource(R.drawable.button_circle_sideline_task2);
                button.setTextColor(ContextCompat.getColor(this, R.color.white_final));
                break;
            case 3:
                button.setBackgroundResource(R.drawable.button_circle_sideline_task3);
                button.setTextColor(ContextCompat.getColor(this, R.color.white_final));
                break;
            case 4:
                // 警告色文字
                button.setBackgroundResource(R.drawable.button_circle_sideline_task1);
                button.setTextColor(ContextCompat.getColor(this, R.color.warn));
                break;
            default:
                break;
        }
    }

    /**
     * Picks the header text by state and highlights part of it. States 1 and 2 use the second
     * header background, states 0 and 3 to 8 the first, and unknown states change neither.
     */
    public final void updateStatus() {
        switch (state) {
            case 0:
                HighlightUtils.highlightText(titleText, "已接单，等待开始", "已接单", R.color.generic_theme);
                setHeaderBackground(true);// 设置头部图片
                break;
            case 1:
                HighlightUtils.highlightText(titleText, "任务进行中", "进行中", R.color.circle_sideline_task_info_tip3);
                setHeaderBackground(false);// 设置头部图片
                break;
            case 2:
                // In state 2 the highlighted part is the whole text.
                HighlightUtils.highlightText(titleText, "任务待需求方确认完成", "任务待需求方确认完成", R.color.circle_sideline_task_info_tip3);
                setHeaderBackground(false);// 设置头部图片
                break;
            case 3:
                HighlightUtils.highlightText(titleText, "任务已完成，可提现", "可提现", R.color.generic_theme);
                setHeaderBackground(true);// 设置头部图片
                break;
            case 4:
                HighlightUtils.highlightText(titleText, "任务已完成，可发布评价", "可发布评价", R.color.generic_theme);
                setHeaderBackground(true);// 设置头部图片
                break;
            case 5:
                titleText.setText("任务已完成");
                setHeaderBackground(true);// 设置头部图片
                break;
            case 6:
                titleText.setText("任务已完成，有部分退款");
                setHeaderBackground(true);// 设置头部图片
                break;
            case 7:
                titleText.setText("任务已取消");
                setHeaderBackground(true);// 设置头部图片
                break;
            case 8:
                titleText.setText("任务已取消，有部分退款");
                setHeaderBackground(true);// 设置头部图片
                break;
            default:
                break;
        }
    }

    /**
     * Callers pass false only for states 1 and 2, and true for every other handled state.
     */
    public final void setHeaderBackground(boolean finish) {
        if (finish) {
            rootLayout.setBackgroundResource(R.drawable.png_bg_circle_sideline_task_info1);
        } else {
            rootLayout.setBackgroundResource(R.drawable.png_bg_circle_sideline_task_info2);
        }
    }

    /**
     * Resets all three primary buttons, then shows the first min(size, 3) entries in order. The
     * more button shows only when moreButtonList has entries.
     */
    public final void updateButtons() {
        if (buttonList == null || buttonList.isEmpty()) {
            // 隐藏主要操作按钮
            for (AppCompatTextView button : buttons) {
                // INVISIBLE rather than GONE keeps each slot's space, so visible buttons keep
                // their positions.
                button.setVisibility(View.INVISIBLE);
                button.setText("");
            }
        } else {
            // 隐藏主要操作按钮
            for (AppCompatTextView button : buttons) {
                button.setVisibility(View.INVISIBLE);
                button.setText("");
            }

            // 设置主要操作按钮
            int maxButtons = Math.min(buttonList.size(), buttons.length);
            for (int count = 0; count < maxButtons; count++) {
                ButtonBean buttonBean = buttonList.get(count);
                AppCompatTextView button = buttons[count];
                button.setVisibility(View.VISIBLE);
                button.setText(buttonBean.getContent());
                applyButtonStyle(button, buttonBean.getStyle());
                // Each shown button gets a ClickEventTracker built on this activity; onClick maps
                // the three button ids to positions 0, 1 and 2.
                button.setOnClickListener(new ClickEventTracker(this));
            }
        }
        if (moreButtonList == null || moreButtonList.isEmpty()) {
            // 隐藏更多操作按钮
            moreButton.setVisibility(View.INVISIBLE);
        } else {
            // 显示更多操作按钮
            moreButton.setVisibility(View.VISIBLE);
            // The sheet is built on each click from moreButtonList, so its items match the list at
            // that moment.
            moreButton.setOnClickListener(new ClickEventTracker(this));
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Message 0 is the refresh sent by loadTaskInfo. The status runs first, then views, tips
        // and buttons, and false is returned in both branches.
        if (message.what == 0) {
            // 更新状态
            updateStatus();
            // 更新视图
            updateViews();
            // 显示小贴士
            showTaskTips();
            // 更新操作按钮
            updateButtons();
            return false;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id: the task card, the more button, and the three primary buttons.
        int id = view.getId();
        if (id == R.id.taskInfoItem_info_task_help_circle) {
            // 查看项目详情
            Intent intent = new Intent(this, CircleSidelineInfoActivity.class);
            // 携带参数
            intent.putExtra("sidelineId", sidelineId);
            // Passes the same sidelineId with isSnapshot set to true to the sideline detail
            // screen.
            intent.putExtra("isSnapshot", true);
            // 跳转界面
            startActivity(intent);
        } else if (id == R.id.more_info_task_help_circle) {
            // 打开操作列表显示更多按钮
            ActionSheet actionSheet = new ActionSheet(this).build();
            // Adds one sheet item per more entry, each drawn black, in list order.
            for (int count = 0; count < moreButtonList.size(); count++) {
                final int index = count; // 创建常量，供lambda访问
                // A tap on item i calls handleButtonClick with moreButtonList and i.
                actionSheet.addItem(moreButtonList.get(count).getContent(), ActionSheet.ItemColor.black, v -> {
                    // 处理按钮点击逻辑
                    handleButtonClick(moreButtonList, index);
                });
            }
            actionSheet.show();
        } else if (id == R.id.button1_info_task_help_circle) {
            // 处理按钮点击逻辑
            handleButtonClick(buttonList, 0);
        } else if (id == R.id.button2_info_task_help_circle) {
            // 处理按钮点击逻辑
            handleButtonClick(buttonList, 1);
        } else if (id == R.id.button3_info_task_help_circle) {
            // 处理按钮点击逻辑
            handleButtonClick(buttonList, 2);
        }
    }

    /**
     * Acts on the function code of the entry at position. Code 13 opens comment release and 14
     * opens the comment list, both with isHelpUser and sidelineId. Codes 1 to 12 and 15 to 18 show
     * a toast naming the action, and other codes do nothing.
     */
    public final void handleButtonClick(List<ButtonBean> list, int position) {
        // 获取选择的项
        if (list.size() > position) {
            int function = list.get(position).getFunction();
            switch (function) {
                case 1:
                    // 联系对方
                    ToastUtils.shortMessage(this, "联系对方");
                    break;
                case 2:
                    // 确认开始
                    ToastUtils.shortMessage(this, "确认开始");
                    break;
                case 3:
                    // 紧急联系人
                    ToastUtils.shortMessage(this, "紧急联系人");
                    break;
                case 4:
                    // 提醒确认
                    ToastUtils.shortMessage(this, "提醒确认");
                    break;
                case 5:
                    // 取消任务
                    ToastUtils.shortMessage(this, "取消任务");
                    break;
                case 6:
                    // 完成任务
                    ToastUtils.shortMessage(this, "完成任务");
                    break;
                case 7:
                    // 退款详情
                    ToastUtils.shortMessage(this, "退款详情");
                    break;
                case 8:
                    // 看进度
                    ToastUtils.shortMessage(this, "查看进度");
                    break;
                case 9:
                    // 删除任务
                    ToastUtils.shortMessage(this, "删除任务");
                    break;
                case 10:
                    // 用户申诉
                    ToastUtils.shortMessage(this, "用户申诉");
                    break;
                case 11:
                    // 同意退款
                    ToastUtils.shortMessage(this, "同意退款");
                    break;
                case 12:
                    // 拒绝退款
                    ToastUtils.shortMessage(this, "拒绝退款");
                    break;
                case 13:
                    // 评论
                    NavUtils.openSidelineCommentRelease(this, null, isHelpUser, sidelineId);
                    break;
                case 14:
                    // 看评论
                    NavUtils.openSidelineComment(this, isHelpUser, sidelineId);
                    break;
                case 15:
                    // 接单
                    ToastUtils.shortMessage(this, "接单");
                    break;
                case 16:
                    // 处理退款
                    ToastUtils.shortMessage(this, "处理退款");
                    break;
                case 17:
                    // 同意取消任务
                    ToastUtils.shortMessage(this, "同意取消任务");
                    break;
                case 18:
                    // 提现
                    ToastUtils.shortMessage(this, "提现");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Private setters used by the success callback in loadTaskInfo. They only store values; the
     * views change when message 0 is handled.
     */
    private void setType(int type) {
        this.type = type;
    }

    private void setState(int state) {
        this.state = state;
    }

    private void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }

    private void setTaskRemark(String taskRemark) {
        this.taskRemark = taskRemark;
    }

    private void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    private void setTaskTime1(String taskTime1) {
        this.taskTime1 = taskTime1;
    }

    private void setTaskTime2(String taskTime2) {
        this.taskTime2 = taskTime2;
    }

    private void setTaskTime3(String taskTime3) {
        this.taskTime3 = taskTime3;
    }

    private void setTaskTime4(String taskTime4) {
        this.taskTime4 = taskTime4;
    }

    private void setMoney1(double money1) {
        this.money1 = money1;
    }

    private void setMoney2(double money2) {
        this.money2 = money2;
    }

    private void setMoney3(double money3) {
        this.money3 = money3;
    }

    private void setMoney4(double money4) {
        this.money4 = money4;
    }
}
