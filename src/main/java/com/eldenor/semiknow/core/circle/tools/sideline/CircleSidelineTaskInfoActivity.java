/*
 * Shows the detail screen for one side-job task. onCreate reads the sidelineId and isHelpUser
 * extras, binds the views, prepares a countdown timer and posts a request. A successful response
 * fills the task fields and two ButtonBean lists, then sends message 0 to the handler.
 * handleMessage renders in a fixed order: status header and reminder block, task info card, safety
 * tips, then action buttons. Action-button taps and action-sheet rows both go through
 * onActionClicked, which maps a ButtonBean's function code to a toast or a comment screen, while
 * timer ticks fill the hours, minutes and seconds views.
 */
package com.eldenor.semiknow.core.circle.tools.sideline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.eldenor.semiknow.utils.HighlightUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PermissionUtils;
import com.eldenor.semiknow.utils.SafeCallbackCountDownTimer2;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.CenteredImageSpan;
import com.eldenor.semiknow.view.CustomTypefaceSpan;
import com.eldenor.semiknow.view.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import androidx.core.content.ContextCompat;
import app.dialog.ActionSheet;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.nav.NavUtils;
import androidx.core.content.res.ResourcesCompat;
import app.ui.ClickEventTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the click listener for the top bar, task card, action buttons and "more" view,
 * and it receives both timer callbacks. It therefore has to stay alive for as long as the timer is
 * running; onDestroy ends the timer.
 */
public class CircleSidelineTaskInfoActivity extends BaseActivity implements View.OnClickListener,
        SafeCallbackCountDownTimer2.OnTickListener, SafeCallbackCountDownTimer2.OnFinishListener {
    public AppCompatTextView recordingText;
    public AppCompatTextView locationText;
    public AppCompatTextView timeTaskReminder;
    public AppCompatTextView addressTaskReminder;
    public AppCompatTextView tipTaskReminder2;
    public AppCompatTextView numberTipTaskReminder1;
    public AppCompatTextView numberTipTaskReminder2;
    public AppCompatTextView numberTipTaskReminder3;
    public LinearLayout taskReminderItem;
    /**
     * Buttons shown in the three fixed slots. Entry i drives actionButtons[i] and the button(i+1)
     * click branch, and any entry past the third is never shown.
     */
    public final List<ButtonBean> primaryActions = new ArrayList<>();
    /**
     * Actions listed in the bottom action sheet. The "more" view is only made visible when this
     * list is non-empty.
     */
    public final List<ButtonBean> moreActions = new ArrayList<>();
    /**
     * Value handed to countDownTimer.reset whenever the reminder block is shown. It stays 0 until
     * a response sets it, and optInt also yields 0 when the key is missing.
     */
    public int availableTime = 0;
    /**
     * Created in initCountDownTimer before any request is sent, because updateReminderState calls
     * reset on it without a null check.
     */
    public SafeCallbackCountDownTimer2 countDownTimer;
    public LinearLayout rootView;
    public AppCompatTextView titleView;
    public View iconTaskReminder;
    public AppCompatTextView tipTaskReminder1;
    public AppCompatTextView timeNumberTaskReminder1;
    public AppCompatTextView timeNumberTaskReminder2;
    public AppCompatTextView timeNumberTaskReminder3;
    public LinearLayout toolsReminderItem;
    public View recordingIconTaskReminder;
    public View locationIconTaskReminder;
    public LinearLayout taskInfoItem;
    public AppCompatTextView titleTaskInfoView;
    public AppCompatTextView contentTaskInfoView;
    public LinearLayout money1TaskInfoItem;
    public LinearLayout money2TaskInfoItem;
    public LinearLayout money3TaskInfoItem;
    public LinearLayout money4TaskInfoItem;
    public AppCompatTextView money1TaskInfo1View;
    public AppCompatTextView money1TaskInfo2View;
    public AppCompatTextView money2TaskInfo1View;
    public AppCompatTextView money2TaskInfo2View;
    public AppCompatTextView money3TaskInfo1View;
    public AppCompatTextView money3TaskInfo2View;
    public AppCompatTextView money4TaskInfo1View;
    public AppCompatTextView money4TaskInfo2View;
    public AppCompatTextView idTaskInfoView;
    public LinearLayout time1TaskInfoItem;
    public LinearLayout time2TaskInfoItem;
    public LinearLayout time3TaskInfoItem;
    public LinearLayout time4TaskInfoItem;
    public AppCompatTextView time1InfoView;
    public AppCompatTextView time2InfoView;
    public AppCompatTextView time3InfoView;
    public AppCompatTextView time4InfoView;
    public LinearLayout taskTipItem;
    /**
     * Holds three slots in layout order (button1, button2, button3), so that refreshButtons can
     * pair them with primaryActions by index.
     */
    public AppCompatTextView[] actionButtons;
    public AppCompatTextView moreTextView;
    /**
     * Read from the "sidelineId" extra, with 0 when the extra is absent. It is passed on to the
     * snapshot screen and both comment screens.
     */
    public int sidelineId;
    /**
     * Passed to both comment screens, so they know which side of the task the current user is on.
     */
    public boolean isHelpUser;
    public String remindTime;
    public String remindAddress;
    public String taskTitle;
    public String taskRemark;
    public String taskId;
    public String taskTime1;
    public String taskTime2;
    public String taskTime3;
    public String taskTime4;
    /**
     * Prices for the four money rows. Any value at or below zero hides its row in bindMoneyRow.
     */
    public double money1;
    public double money2;
    public double money3;
    public double money4;
    /**
     * Category code that selects the tag image placed before the title. Codes 1 and 2 have their
     * own images, 3 to 5 share one, and any other code shows no image.
     */
    public int type;
    /**
     * Status code 0 to 8 that drives updateStatus. A code outside that range leaves the header,
     * colours and reminder block untouched.
     */
    public int state;

    /**
     * Attaches this activity as the top bar's back-arrow listener, then hands the root layout id
     * and the top bar to the base class helper that applies the insets.
     */
    public void edgeToEdge() {
        //顶部标题栏
        TopBar topBar = this.findViewById(R.id.topBar_info_task_sideline_circle);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_info_task_sideline_circle, topBar,
                false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 0 triggers a render; the response handler sends it once the fields and
        // lists are filled. The order matters: updateStatus applies the colours and reminder block
        // before the info card, tips and buttons are built.
        if (msg.what == 0) {
            updateStatus();
            bindTaskInfo();
            showTips();
            refreshButtons();
        }
        // Returns false for every message, including ones it has rendered.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the tapped view. The three buttons map to fixed indexes 0, 1 and
        // 2 of primaryActions, and onActionClicked ignores any index the list does not have.
        final int viewId = view.getId();
        // Tapping the info card opens the sideline detail screen with the same sidelineId and
        // isSnapshot set to true.
        if (viewId == R.id.taskInfoItem_info_task_sideline_circle) {
            Intent intent = new Intent(this, CircleSidelineInfoActivity.class);
            //侧线Id
            intent.putExtra("sidelineId", sidelineId);
            //任务快照信息
            intent.putExtra("isSnapshot", true);
            startActivity(intent);
        } else if (viewId == R.id.more_info_task_sideline_circle) {
            //更多
            ActionSheet actionSheet = new ActionSheet(this).build();
            // Builds one sheet row per entry of moreActions, in list order. The sheet is rebuilt
            // on each tap, so it always shows the current list.
            for (int i = 0; i < moreActions.size(); i++) {
                // The lambda needs an effectively final copy of the loop counter; each row then
                // reports its own position back to onActionClicked.
                final int index = i;
                actionSheet.addItem(this.moreActions.get(index).getContent(), ActionSheet.ItemColor.black,
                        item -> onActionClicked(this.moreActions, index));
            }
            // The sheet is shown even when moreActions is empty. In practice refreshButtons keeps
            // the "more" view hidden in that case, so it cannot be tapped.
            actionSheet.show();
        } else if (viewId == R.id.button1_info_task_sideline_circle) {
            //功能按钮1
            onActionClicked(this.primaryActions, 0);
        } else if (viewId == R.id.button2_info_task_sideline_circle) {
            //功能按钮2
            onActionClicked(this.primaryActions, 1);
        } else if (viewId == R.id.button3_info_task_sideline_circle) {
            //功能按钮3
            onActionClicked(this.primaryActions, 2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before edgeToEdge and initViews look up views. The timer must
        // exist before loadTaskInfo, because the render path calls reset on it.
        setContentView(R.layout.activity_circle_tools_sideline_task_info);
        //获取侧线Id
        sidelineId = getIntent().getIntExtra("sidelineId", 0);
        //获取用户身份，是否是帮助者
        isHelpUser = getIntent().getBooleanExtra("isHelpUser", false);
        //处理edgeToEdge
        edgeToEdge();
        //初始化自定义计时器
        initCountDownTimer();
        //初始化界面
        initViews();
        //加载任务信息
        loadTaskInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is only null if onCreate failed before initCountDownTimer. Destroying it stops
        // further onTick calls into views that are going away.
        if (countDownTimer != null) {
            countDownTimer.destroy();
        }
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onTick(long millisUntilFinished, int hours, int minutes, int seconds) {
        // Each part is shown as a plain decimal with no zero padding, so 1 hour 5 minutes 9
        // seconds shows as "1", "5" and "9".
        timeNumberTaskReminder1.setText(String.valueOf(hours));
        timeNumberTaskReminder2.setText(String.valueOf(minutes));
        timeNumberTaskReminder3.setText(String.valueOf(seconds));
    }


    /**
     * Registers this activity for both tick and finish callbacks on a fresh timer. The timer
     * starts only when updateReminderState calls reset.
     */
    private void initCountDownTimer() {
        countDownTimer = new SafeCallbackCountDownTimer2();
        countDownTimer.setOnTickListener(this);
        countDownTimer.setOnFinishListener(this);
    }

    /**
     * Shows the loading overlay, posts the current user's id as "id", and on success fills the
     * task fields and both action lists before asking the handler to render.
     */
    private void loadTaskInfo() {
        //加载loading...
        LoadingManager.show(this, null);
        //请求代号
        final String tag = "CXC_CircleSidelineTaskInfo";
        //Callback
        final RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        //请求参数
        Map<String, String> map = new HashMap<>();
        // The request identifies the task by the logged-in user's id, read from UserSession at
        // call time. sidelineId is not sent.
        map.put("id", UserSession.userId);
        //发送请求
        RequestHelper.post(this, holder, map, ServerUrls.communityGetTypesClearUrl, tag);
        //回调
        holder.callback = new BaseCallback() {
            // Runs after the request ends and hides the overlay shown at the top of loadTaskInfo.
            @Override
            public void onFinish() {
                //隐藏loading...
                LoadingManager.dismiss();
            }

            // Parses the body as JSON. Rendering is reached only when code is 200 and both
            // "content" and "content.data" are objects. If any level is missing, the screen stays
            // unfilled and no message is sent.
            @Override
            public void onSuccess(String responseInfo) {
                try {
                    //解析JSON格式
                    JSONObject jsonObject = new JSONObject(responseInfo);
                    //获取状态码
                    int code = jsonObject.optInt("code");
                    // optInt returns 0 when "code" is absent or not a number, and that also fails
                    // this check.
                    if (code == 200) {
                        JSONObject contentObject = jsonObject.optJSONObject("content");
                        if (contentObject != null) {
                            JSONObject dataObject = contentObject.optJSONObject("data");
                            if (dataObject != null) {
                                // optString returns an empty string for a missing key. The
                                // TextUtils.isEmpty checks later treat that as "hide this row".
                                remindTime = dataObject.optString("remindTime");
                                remindAddress = dataObject.optString("remindAddress");
                                taskTitle = dataObject.optString("taskTitle");
                                taskRemark = dataObject.optString("taskRemark");
                                taskId = dataObject.optString("taskId");
                                taskTime1 = dataObject.optString("taskTime1");
                                taskTime2 = dataObject.optString("taskTime2");
                                taskTime3 = dataObject.optString("taskTime3");
                                taskTime4 = dataObject.optString("taskTime4");
                                // optInt yields 0 and optDouble yields NaN when a key is missing.
                                availableTime = dataObject.optInt("availableTime");
                                money1 = dataObject.optDouble("money1");
                                money2 = dataObject.optDouble("money2");
                                money3 = dataObject.optDouble("money3");
                                money4 = dataObject.optDouble("money4");
                                type = dataObject.optInt("type");
                                state = dataObject.optInt("state");
                                //按钮功能
                                JSONArray commonsArray = dataObject.optJSONArray("commons");
                                if (commonsArray != null) {
                                    commonsArray.length();
                                }
                                //更多
                                JSONArray moresArray = dataObject.optJSONArray("mores");
                                if (moresArray != null) {
                                    moresArray.length();
                                }

                                //测试数据
                                remindTime = "9月20日";
                                remindAddress = "示例市示例区和平路8号星光大厦B座302";
                                taskTitle = "家里搬家需要两人或者四人帮忙，没有大件，行李箱居多，速来！！";
                                taskRemark = "我们必须委身于艰难，这是我们不该丢弃的信念，要从狭窄的小径中，找到通往整个世界的道路中";
                                taskId = "164678253419650";
                                taskTime1 = "2025-09-16 15:01:05";
                                taskTime2 = "2025-09-17 14:27:54";
                                taskTime3 = "2025-09-16 15:01:05";
                                taskTime4 = "2025-09-17 14:27:54";
                                availableTime = 267;
                                money1 = 300.12;
                                money2 = 300.12;
                                money3 = 0.00;
                                money4 = 0.00;
                                type = 1;
                                state = 0;
                                for (int i = 0; i < 3; i++) {
                                    ButtonBean buttonBean = new ButtonBean();
                                    buttonBean.setId(i);
                                    buttonBean.setContent("功能按钮");
                                    buttonBean.setStyle(i + 1);
                                    buttonBean.setFunction(i + 1);
                                    primaryActions.add(buttonBean);
                                }
                                for (int i = 0; i < 3; i++) {
                                    ButtonBean buttonBean = new ButtonBean();
                                    buttonBean.setId(i);
                                    buttonBean.setContent("功能按钮");
                                    buttonBean.setStyle(i);
                                    buttonBean.setFunction(i + 1);
                                    moreActions.add(buttonBean);
                                }
                                // Hands rendering to the handler as message 0, so the view updates
                                // happen in handleMessage rather than inside this callback.
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged under the request tag. The overlay is still
                    // hidden by onFinish, and nothing is rendered.
                    LogUtils.e(tag, "JSONException: " + e.getMessage());
                }
            }
        };
    }

    private void initViews() {
        // Root layout whose background applyThemeColors swaps between the two theme images.
        rootView = this.findViewById(R.id.edgeToEdge_info_task_sideline_circle);
        //当前状态
        titleView = this.findViewById(R.id.title_info_task_sideline_circle);
        //计时提示模块
        taskReminderItem = this.findViewById(R.id.taskReminderItem_info_task_sideline_circle);
        iconTaskReminder = this.findViewById(R.id.iconTaskReminder_info_task_sideline_circle);
        tipTaskReminder1 = this.findViewById(R.id.tipTaskReminder1_info_task_sideline_circle);
        timeNumberTaskReminder1 = this.findViewById(R.id.numberTimeTaskReminder1_info_task_sideline_circle);
        timeNumberTaskReminder2 = this.findViewById(R.id.numberTimeTaskReminder2_info_task_sideline_circle);
        timeNumberTaskReminder3 = this.findViewById(R.id.numberTimeTaskReminder3_info_task_sideline_circle);
        numberTipTaskReminder1 = this.findViewById(R.id.numberTipTaskReminder1_info_task_sideline_circle);
        numberTipTaskReminder2 = this.findViewById(R.id.numberTipTaskReminder2_info_task_sideline_circle);
        numberTipTaskReminder3 = this.findViewById(R.id.numberTipTaskReminder3_info_task_sideline_circle);
        timeTaskReminder = this.findViewById(R.id.timeTaskReminder_info_task_sideline_circle);
        addressTaskReminder = this.findViewById(R.id.addressTaskReminder_info_task_sideline_circle);
        toolsReminderItem = this.findViewById(R.id.toolsReminderItem_info_task_sideline_circle);
        recordingIconTaskReminder = this.findViewById(R.id.recordingIconTaskReminder_info_task_sideline_circle);
        locationIconTaskReminder = this.findViewById(R.id.locationIconTaskReminder_info_task_sideline_circle);
        recordingText = this.findViewById(R.id.recordingTextTaskReminder_info_task_sideline_circle);
        locationText = this.findViewById(R.id.locationTextTaskReminder_info_task_sideline_circle);
        tipTaskReminder2 = this.findViewById(R.id.tipTaskReminder2_info_task_sideline_circle);
        //任务信息模块
        taskInfoItem = this.findViewById(R.id.taskInfoItem_info_task_sideline_circle);
        titleTaskInfoView = this.findViewById(R.id.titleTaskInfo_info_task_sideline_circle);
        contentTaskInfoView = this.findViewById(R.id.contentTaskInfo_info_task_sideline_circle);
        money1TaskInfoItem = this.findViewById(R.id.money1TaskInfoItem_info_task_sideline_circle);
        money2TaskInfoItem = this.findViewById(R.id.money2TaskInfoItem_info_task_sideline_circle);
        money3TaskInfoItem = this.findViewById(R.id.money3TaskInfoItem_info_task_sideline_circle);
        money4TaskInfoItem = this.findViewById(R.id.money4TaskInfoItem_info_task_sideline_circle);
        money1TaskInfo1View = this.findViewById(R.id.money1TaskInfo1_info_task_sideline_circle);
        money1TaskInfo2View = this.findViewById(R.id.money1TaskInfo2_info_task_sideline_circle);
        money2TaskInfo1View = this.findViewById(R.id.money2TaskInfo1_info_task_sideline_circle);
        money2TaskInfo2View = this.findViewById(R.id.money2TaskInfo2_info_task_sideline_circle);
        money3TaskInfo1View = this.findViewById(R.id.money3TaskInfo1_info_task_sideline_circle);
        money3TaskInfo2View = this.findViewById(R.id.money3TaskInfo2_info_task_sideline_circle);
        money4TaskInfo1View = this.findViewById(R.id.money4TaskInfo1_info_task_sideline_circle);
        money4TaskInfo2View = this.findViewById(R.id.money4TaskInfo2_info_task_sideline_circle);
        idTaskInfoView = this.findViewById(R.id.idTaskInfo_info_task_sideline_circle);
        time1TaskInfoItem = this.findViewById(R.id.time1TaskInfoItem_info_task_sideline_circle);
        time2TaskInfoItem = this.findViewById(R.id.time2TaskInfoItem_info_task_sideline_circle);
        time3TaskInfoItem = this.findViewById(R.id.time3TaskInfoItem_info_task_sideline_circle);
        time4TaskInfoItem = this.findViewById(R.id.time4TaskInfoItem_info_task_sideline_circle);
        time1InfoView = this.findViewById(R.id.timeTaskInfo1_info_task_sideline_circle);
        time2InfoView = this.findViewById(R.id.timeTaskInfo2_info_task_sideline_circle);
        time3InfoView = this.findViewById(R.id.timeTaskInfo3_info_task_sideline_circle);
        time4InfoView = this.findViewById(R.id.timeTaskInfo4_info_task_sideline_circle);
        //任务提示模块
        taskTipItem = this.findViewById(R.id.taskTipItem_info_task_sideline_circle);
        // The array order must match the button1, button2 and button3 click branches in onClick,
        // because both use the same index into primaryActions.
        actionButtons = new AppCompatTextView[]{
                this.findViewById(R.id.button1_info_task_sideline_circle),
                this.findViewById(R.id.button2_info_task_sideline_circle),
                this.findViewById(R.id.button3_info_task_sideline_circle)};
        moreTextView = this.findViewById(R.id.more_info_task_sideline_circle);
    }

    /**
     * Picks the header text and highlight, the colour theme and the reminder mode from state. For
     * example, state 1 sets the "auto-complete" countdown label, the tip3 colour set, and the
     * reminder block with the safety tools.
     */
    private void updateStatus() {
        // States 0 to 2 show the countdown block and states 3 to 8 hide it. Only states 1 and 2
        // use the alternate (non-theme) colours.
        switch (state) {
            case 0: {
                tipTaskReminder1.setText("距离约定时间还有");
                HighlightUtils.highlightText(titleView, "已接单，等待开始",
                        "已接单", R.color.generic_theme);
                applyThemeColors(true);
                updateReminderState(true, state);
                break;
            }
            case 1: {
                tipTaskReminder1.setText("距离任务自动完成还有");
                //任务状态
                HighlightUtils.highlightText(titleView, "任务进行中",
                        "进行中", R.color.circle_sideline_task_info_tip3);
                applyThemeColors(false);
                updateReminderState(true, state);
                break;
            }
            case 2: {
                tipTaskReminder1.setText("距离任务自动确认完成还有");
                //任务状态
                HighlightUtils.highlightText(titleView, "任务待需求方确认完成",
                        "任务待需求方确认完成", R.color.circle_sideline_task_info_tip3);
                applyThemeColors(false);
                updateReminderState(true, state);
                break;
            }
            // From here on the reminder block is hidden. The -1 is never read, because
            // updateReminderState checks the state only when the block is visible.
            case 3: {
                //任务状态
                HighlightUtils.highlightText(titleView, "任务已完成，可提现",
                        "可提现", R.color.generic_theme);
                applyThemeColors(true);
                updateReminderState(false, -1);
                break;
            }
            case 4: {
                //任务状态
                HighlightUtils.highlightText(titleView, "任务已完成，可发布评价",
                        "可发布评价", R.color.generic_theme);
                applyThemeColors(true);
                updateReminderState(false, -1);
                break;
            }
            case 5: {
                //任务状态
                titleView.setText("任务已完成");
                applyThemeColors(true);
                updateReminderState(false, -1);
                break;
            }
            case 6: {
                //任务状态
                titleView.setText("任务已完成，有部分退款");
                applyThemeColors(true);
                updateReminderState(false, -1);
                break;
            }
            case 7: {
                //任务状态
                titleView.setText("任务已取消");
                applyThemeColors(true);
                updateReminderState(false, -1);
                break;
            }
            case 8: {
                //任务状态
                titleView.setText("任务已取消，有部分退款");
                applyThemeColors(true);
                updateReminderState(false, -1);
                break;
            }
        }
    }

    /**
     * Shows or hides the countdown block. When it is shown, the timer restarts from availableTime,
     * and the state parameter (not the field) chooses which sub-rows appear. The timer is reset on
     * each call, so re-rendering restarts the countdown from availableTime.
     */
    public final void updateReminderState(boolean isVisibility, int state) {
        if (isVisibility) {
            taskReminderItem.setVisibility(View.VISIBLE);
            //设置自定义计时器
            countDownTimer.reset(availableTime);
            switch (state) {
                case 0: {
                    // A missing remindTime hides the whole time line rather than showing the
                    // sentence with a gap.
                    if (TextUtils.isEmpty(remindTime)) {
                        timeTaskReminder.setVisibility(View.GONE);
                    } else {
                        timeTaskReminder.setVisibility(View.VISIBLE);
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                        //设置文字1
                        stringBuilder.append("请在 ");
                        //获取文字2的起始位置
                        int start = stringBuilder.length();
                        // The span covers only remindTime. The three-character prefix puts start
                        // at 3, so a five-character remindTime gives the range 3 to 8.
                        // EXCLUSIVE_EXCLUSIVE keeps the colour and font from spreading into the
                        // text appended after it.
                        stringBuilder.append(remindTime);
                        //获取文字2的结束位置
                        int end = stringBuilder.length();
                        stringBuilder.append(" 准时到达约定地点：");
                        //设置字体颜色
                        stringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                                R.color.generic_theme)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        //设置字体
                        Typeface typeface = ResourcesCompat.getFont(this, R.font.dingtalk_jinbuti);
                        // Adds the custom typeface over the same range as the colour span, so the
                        // date is both coloured and set in that font.
                        stringBuilder.setSpan(new CustomTypefaceSpan("", typeface), start, end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        timeTaskReminder.setText(stringBuilder);
                    }
                    if (TextUtils.isEmpty(remindAddress)) {
                        addressTaskReminder.setVisibility(View.GONE);
                    } else {
                        addressTaskReminder.setVisibility(View.VISIBLE);
                        addressTaskReminder.setText(remindAddress);
                    }
                    //隐藏实用工具模块
                    toolsReminderItem.setVisibility(View.GONE);
                    tipTaskReminder2.setVisibility(View.GONE);
                    break;
                }
                case 1: {
                    timeTaskReminder.setVisibility(View.GONE);
                    addressTaskReminder.setVisibility(View.GONE);
                    toolsReminderItem.setVisibility(View.VISIBLE);
                    tipTaskReminder2.setVisibility(View.VISIBLE);
                    // The "on" look needs both the location and the audio permission. If either
                    // one is missing, the grey icons and the advisory text are shown instead.
                    if (PermissionUtils.hasLocationPermission(this) &&
                            PermissionUtils.hasAudioPermission(this)) {
                        recordingIconTaskReminder.setBackgroundResource(
                                R.drawable.png_circle_sideline_task_info_icon_recording1);
                        locationIconTaskReminder.setBackgroundResource(
                                R.drawable.png_circle_sideline_task_info_icon_location1);
                        recordingText.setTextColor(ContextCompat.getColor(this,
                                R.color.generic_theme));
                        locationText.setTextColor(ContextCompat.getColor(this,
                                R.color.generic_theme));
                        recordingText.setText("实时录音已开启");
                        locationText.setText("实时定位已开启");
                        // The %d is filled with 10 using the default locale, giving a ten-minute
                        // figure inside the sentence.
                        tipTaskReminder2.setText(String.format(Locale.getDefault(),
                                "知半时刻保护你的安全。请保持电话随时畅通。" +
                                        "如遇危险，可以随时点击呼叫紧急联系人。定位和录音掉线" +
                                        "%d分钟后，如果呼叫你没有应答，平台将会联系你预留的紧急联系人并报警。",
                                10));
                    } else {
                        recordingIconTaskReminder.setBackgroundResource(
                                R.drawable.png_circle_sideline_task_info_icon_recording2);
                        locationIconTaskReminder.setBackgroundResource(
                                R.drawable.png_circle_sideline_task_info_icon_location2);
                        recordingText.setTextColor(ContextCompat.getColor(this,
                                R.color.fontColor_black1));
                        locationText.setTextColor(ContextCompat.getColor(this,
                                R.color.fontColor_black1));
                        recordingText.setText("实时录音未开启");
                        locationText.setText("实时定位未开启");
                        tipTaskReminder2.setText("建议打开实时录音和定位，这是保障你安全的重要方式。请保持电话随时畅通。如有危险，可以随时点击呼叫紧急联系人。");
                    }
                    break;
                }
                case 2: {
                    timeTaskReminder.setVisibility(View.GONE);
                    addressTaskReminder.setVisibility(View.GONE);
                    //隐藏实用工具模块
                    toolsReminderItem.setVisibility(View.GONE);
                    tipTaskReminder2.setVisibility(View.VISIBLE);
                    // Fixed at 24 and inserted into %d, so the sentence states a 24-hour
                    // confirmation window.
                    int confirmTime = 24;
                    tipTaskReminder2.setText(String.format(Locale.getDefault(),
                            "任务已完成，等待需求方确认中。如果需求方在完成任务%d小时内未确认，任务将自动确认完成。",
                            confirmTime));
                    break;
                }
                // Used for any other state value passed in, and hides every optional sub-row while
                // the countdown itself stays visible.
                default: {
                    timeTaskReminder.setVisibility(View.GONE);
                    addressTaskReminder.setVisibility(View.GONE);
                    toolsReminderItem.setVisibility(View.GONE);
                    tipTaskReminder2.setVisibility(View.GONE);
                    break;
                }
            }
        } else {
            // Hiding the block does not stop the timer, so ticks keep updating the hidden number
            // views.
            taskReminderItem.setVisibility(View.GONE);
        }
    }

    private void applyThemeColors(boolean isTheme) {
        if (isTheme) {
            rootView.setBackgroundResource(R.drawable.png_bg_circle_sideline_task_info1);
            iconTaskReminder.setBackgroundResource(R.drawable.shape_circle_sideline_task_info_line1);
            timeNumberTaskReminder1.setTextColor(ContextCompat.getColor(this,
                    R.color.generic_theme));
            timeNumberTaskReminder2.setTextColor(ContextCompat.getColor(this,
                    R.color.generic_theme));
            timeNumberTaskReminder3.setTextColor(ContextCompat.getColor(this,
                    R.color.generic_theme));
            numberTipTaskReminder1.setTextColor(ContextCompat.getColor(this,
                    R.color.generic_theme));
            numberTipTaskReminder2.setTextColor(ContextCompat.getColor(this,
                    R.color.generic_theme));
            numberTipTaskReminder3.setTextColor(ContextCompat.getColor(this,
                    R.color.generic_theme));
        } else {
            rootView.setBackgroundResource(R.drawable.png_bg_circle_sideline_task_info2);
            iconTaskReminder.setBackgroundResource(R.drawable.shape_circle_sideline_task_info_line2);
            timeNumberTaskReminder1.setTextColor(ContextCompat.getColor(this,
                    R.color.circle_sideline_task_info_tip3));
            timeNumberTaskReminder2.setTextColor(ContextCompat.getColor(this,
                    R.color.circle_sideline_task_info_tip3));
            timeNumberTaskReminder3.setTextColor(ContextCompat.getColor(this,
                    R.color.circle_sideline_task_info_tip3));
            numberTipTaskReminder1.setTextColor(ContextCompat.getColor(this,
                    R.color.circle_sideline_task_info_tip3));
            numberTipTaskReminder2.setTextColor(ContextCompat.getColor(this,
                    R.color.circle_sideline_task_info_tip3));
            numberTipTaskReminder3.setTextColor(ContextCompat.getColor(this,
                    R.color.circle_sideline_task_info_tip3));
        }
    }

    /**
     * Fills the task card from the fields: tagged title, remark, four money rows, id and four time
     * rows. It then makes the card clickable so it opens the snapshot screen.
     */
    private void bindTaskInfo() {
        // The two leading spaces are needed: the first character is replaced by the tag image
        // through the 0 to 1 span, and the second keeps a gap before the title. With no matching
        // type, both stay as plain spaces.
        SpannableString spannableString = new SpannableString("  " + taskTitle);
        //设置任务类别标签
        switch (type) {
            case 1: {
                Drawable drawable = ContextCompat.getDrawable(
                        this, R.drawable.png_circle_sideline_hall_tag1);
                spannableString.setSpan(new CenteredImageSpan(drawable), 0,
                        1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                break;
            }
            case 2: {
                Drawable drawable = ContextCompat.getDrawable(
                        this, R.drawable.png_circle_sideline_hall_tag2);
                spannableString.setSpan(new CenteredImageSpan(drawable), 0,
                        1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                break;
            }
            case 3: {
                Drawable drawable = ContextCompat.getDrawable(
                        this, R.drawable.png_circle_sideline_hall_tag3);
                spannableString.setSpan(new CenteredImageSpan(drawable), 0,
                        1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                break;
            }
            // Types 3, 4 and 5 all use the tag3 image.
            case 4: {
                Drawable drawable = ContextCompat.getDrawable(
                        this, R.drawable.png_circle_sideline_hall_tag3);
                spannableString.setSpan(new CenteredImageSpan(drawable), 0,
                        1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                break;
            }
            case 5: {
                Drawable drawable = ContextCompat.getDrawable(
                        this, R.drawable.png_circle_sideline_hall_tag3);
                spannableString.setSpan(new CenteredImageSpan(drawable), 0,
                        1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                break;
            }
        }
        titleTaskInfoView.setText(spannableString);
        //设置任务内容信息
        contentTaskInfoView.setText(taskRemark);
        //设置价金
        bindMoneyRow(money1TaskInfoItem, money1TaskInfo1View, money1TaskInfo2View, money1);
        bindMoneyRow(money2TaskInfoItem, money2TaskInfo1View, money2TaskInfo2View, money2);
        bindMoneyRow(money3TaskInfoItem, money3TaskInfo1View, money3TaskInfo2View, money3);
        bindMoneyRow(money4TaskInfoItem, money4TaskInfo1View, money4TaskInfo2View, money4);
        //设置任务Id
        idTaskInfoView.setText(taskId);
        //设置任务时间，为空则隐藏
        if (TextUtils.isEmpty(taskTime1)) {
            // An empty or null time hides the whole row, label included. The same rule applies to
            // the three time rows below.
            time1TaskInfoItem.setVisibility(View.GONE);
        } else {
            time1TaskInfoItem.setVisibility(View.VISIBLE);
            time1InfoView.setText(taskTime1);
        }
        if (TextUtils.isEmpty(taskTime2)) {
            time2TaskInfoItem.setVisibility(View.GONE);
        } else {
            time2TaskInfoItem.setVisibility(View.VISIBLE);
            time2InfoView.setText(taskTime2);
        }
        if (TextUtils.isEmpty(taskTime3)) {
            time3TaskInfoItem.setVisibility(View.GONE);
        } else {
            time3TaskInfoItem.setVisibility(View.VISIBLE);
            time3InfoView.setText(taskTime3);
        }
        if (TextUtils.isEmpty(taskTime4)) {
            time4TaskInfoItem.setVisibility(View.GONE);
        } else {
            time4TaskInfoItem.setVisibility(View.VISIBLE);
            time4InfoView.setText(taskTime4);
        }
        //设置点击事件
        taskInfoItem.setOnClickListener(this);
    }

    /**
     * Splits the price at the decimal point into the integer view and the decimal view. A value at
     * or below zero hides the row. For example, 300.12 becomes "300" and ".12", while 300.0
     * becomes "300" with the decimal view hidden.
     */
    private void bindMoneyRow(LinearLayout layout, AppCompatTextView integerView,
                              AppCompatTextView decimalView, double money) {
        // Zero and negative prices are treated as "no amount", so the row disappears rather than
        // showing 0.
        if (money <= 0) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        // Uses Double's string form, which always includes a fractional part for ordinary values.
        // That is why 300.0 gives "0" after the split.
        String totalStr = String.valueOf(money);
        //分割字符串
        String[] parts = totalStr.split("\\.");
        //提取整数部分
        String integerPart = parts[0];
        //提取小数部分
        String decimalPart = parts.length > 1 ? parts[1] : "0";
        //填充到TextView
        integerView.setText(integerPart);
        // Any run of zeros counts as no fraction, so ".0" and ".00" are hidden while ".50" would
        // be shown.
        if (decimalPart.equals("0") || decimalPart.matches("0+")) {
            decimalView.setVisibility(View.GONE);
        } else {
            decimalView.setVisibility(View.VISIBLE);
            decimalView.setText(String.format(".%s", decimalPart));
        }
    }

    /**
     * Appends four fixed tip rows to taskTipItem, using spacing, dot size and text size read from
     * dimension resources. Each call adds four more rows and nothing removes earlier ones, so it
     * relies on being called once per render.
     */
    private void showTips() {
        taskTipItem.setVisibility(View.VISIBLE);
        //上间距
        int tip_top_margin = getResources().getDimensionPixelSize(R.dimen.medium_margin);
        //圆点与文字的间距
        int progress_left_margin = getResources().getDimensionPixelSize(R.dimen.margin_4dp);
        //点的大小
        int icon_size = getResources().getDimensionPixelSize(R.dimen.generic_icon1);
        //文字大小
        int text_size = getResources().getDimensionPixelSize(R.dimen.fixedSize_small);
        //内容
        addTipRow(taskTipItem, "请提前规划出行，避免迟到", tip_top_margin,
                progress_left_margin, icon_size, text_size);
        addTipRow(taskTipItem, "请先通过平台消息联系客户，确认任务细节",
                tip_top_margin, progress_left_margin, icon_size, text_size);
        addTipRow(taskTipItem, "到达现场后注意自身安全，建议全程开启定位与录音，" +
                        "知半平台保护你的人身安全。", tip_top_margin,
                progress_left_margin, icon_size, text_size);
        addTipRow(taskTipItem, "如遇突发情况或临时有事无法继续任务，请及时通过平台申请取消。",
                tip_top_margin, progress_left_margin, icon_size, text_size);
    }

    /**
     * Builds one bullet row (dot, invisible placeholder and wrapping text) inside a
     * ConstraintLayout and appends it to container. The placeholder lines the dot up with the
     * first text line only.
     */
    private void addTipRow(LinearLayout container, String text, int tip_top_margin,
                           int progress_left_margin, int icon_size, int text_size) {
        //创建一个新的容器用来放置圆点和文字
        Context context = container.getContext();
        // Uses the container's context, so the row's views and colours resolve against the same
        // theme as the list they join.
        ConstraintLayout tipRow = new ConstraintLayout(context);

        //设置外层 ConstraintLayout 的布局参数 (Tip Row)
        ViewGroup.MarginLayoutParams tipRowParams = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        //设置上边距
        tipRowParams.topMargin = tip_top_margin;

        // The MATCH_PARENT width lets the text view's end constraint reach the container's full
        // width before the text wraps.
        tipRow.setLayoutParams(tipRowParams);

        View dotView = new View(context);
        // Generated ids are required, because ConstraintSet can only connect views that have ids.
        dotView.setId(View.generateViewId());
        ConstraintLayout.LayoutParams dotParams = new ConstraintLayout.LayoutParams(
                icon_size,
                icon_size
        );
        dotView.setLayoutParams(dotParams);
        dotView.setBackgroundResource(R.drawable.icon_pop_channel_dot);

        // A single invisible line with the same size and colour as the real text. The dot is
        // centred against this line instead of the whole text, so it stays beside the first line
        // when the tip wraps.
        AppCompatTextView placeholderTextView = new AppCompatTextView(context);
        placeholderTextView.setId(View.generateViewId());
        //宽度为0，通过约束拉伸
        ConstraintLayout.LayoutParams placeholderParams = new ConstraintLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        placeholderTextView.setLayoutParams(placeholderParams);
        // The size is given in raw pixels, because text_size comes from getDimensionPixelSize and
        // would be scaled twice if it were passed as sp.
        placeholderTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
        placeholderTextView.setTextColor(ContextCompat.getColor(context, R.color.fontColor_black1));
        //隐藏占位文字
        placeholderTextView.setText("占位");
        // INVISIBLE still takes up layout space, which is needed so the placeholder has a height
        // for the dot to centre on.
        placeholderTextView.setVisibility(View.INVISIBLE);

        //实际文字内容
        AppCompatTextView textView = new AppCompatTextView(context);
        //赋予ID
        textView.setId(View.generateViewId());
        ConstraintLayout.LayoutParams textParams = new ConstraintLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textView.setLayoutParams(textParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
        textView.setTextColor(ContextCompat.getColor(context, R.color.fontColor_black1));
        //高亮关键文字
        HighlightUtils.highlightText(textView, text, "建议全程开启定位与录音",
                R.color.circle_sideline_task_info_tip2);

        //将圆点和文字放入新容器
        tipRow.addView(dotView);
        // All three children must be added before set.clone, because clone copies only the views
        // already in the row.
        tipRow.addView(placeholderTextView);
        tipRow.addView(textView);

        //使用 ConstraintSet 约束布局
        ConstraintSet set = new ConstraintSet();
        //clone 当前布局
        set.clone(tipRow);

        //约束圆点 (dotView)
        //与父容器起始侧对齐
        set.connect(dotView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID,
                ConstraintSet.START, 0);
        //顶部对齐占位文字的顶部
        set.connect(dotView.getId(), ConstraintSet.TOP, placeholderTextView.getId(), ConstraintSet.TOP);
        //底部对齐占位文字的底部
        set.connect(dotView.getId(), ConstraintSet.BOTTOM, placeholderTextView.getId(), ConstraintSet.BOTTOM);

        //约束占位文字 (placeholderTextView)
        //放在圆点右侧
        set.connect(placeholderTextView.getId(), ConstraintSet.START, dotView.getId(),
                ConstraintSet.END, progress_left_margin);
        //顶部对齐父容器
        set.connect(placeholderTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                ConstraintSet.TOP);

        //约束实际文字 (textView)
        //放在圆点右侧
        set.connect(textView.getId(), ConstraintSet.START, dotView.getId(), ConstraintSet.END,
                progress_left_margin);
        //顶部对齐父容器
        set.connect(textView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                ConstraintSet.TOP);
        //底部也对齐父容器
        set.connect(textView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM);
        // Start and end constraints together with MATCH_CONSTRAINT width make the text fill the
        // space right of the dot and wrap there. Without the end constraint, a long tip would run
        // past the row.
        set.connect(textView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID,
                ConstraintSet.END);
        //宽度由约束决定，填充圆点右侧的可用空间
        set.constrainWidth(textView.getId(), ConstraintSet.MATCH_CONSTRAINT);

        //应用约束到容器
        set.applyTo(tipRow);

        //将 Tip Row 添加到 LinearLayout
        container.addView(tipRow);
    }

    /**
     * Hides and clears all three slots, then fills the first min(size, 3) from primaryActions in
     * order. For example, two actions show the first two buttons and leave the third invisible,
     * while five actions show three. The "more" view is visible only when moreActions has entries.
     */
    private void refreshButtons() {
        //如果 primaryActions 列表没有数据，则隐藏所有按钮
        if (primaryActions == null || primaryActions.isEmpty()) {
            for (AppCompatTextView tv : actionButtons) {
                tv.setVisibility(View.INVISIBLE);
                tv.setText("");
            }
        } else {
            // Caps the count at the three slots, so entries past the third are ignored instead of
            // causing an index out of bounds.
            int count = Math.min(primaryActions.size(), actionButtons.length);
            // 先隐藏所有按钮，再逐个显示并配置
            for (AppCompatTextView tv : actionButtons) {
                tv.setVisibility(View.INVISIBLE);
                tv.setText("");
            }
            for (int i = 0; i < count; i++) {
                ButtonBean bean = primaryActions.get(i);
                AppCompatTextView tv = actionButtons[i];
                tv.setVisibility(View.VISIBLE);
                tv.setText(bean.getContent());
                applyButtonStyle(tv, bean.getStyle());
                // Click listeners are set only on the slots that are shown; the ClickEventTracker
                // built on this activity leads to onClick.
                tv.setOnClickListener(new ClickEventTracker(this));
            }
        }
        //更多
        if (moreActions == null || moreActions.isEmpty()) {
            // INVISIBLE rather than GONE keeps the button row's layout fixed when there are no
            // extra actions.
            moreTextView.setVisibility(View.INVISIBLE);
        } else {
            moreTextView.setVisibility(View.VISIBLE);
            moreTextView.setOnClickListener(new ClickEventTracker(this));
        }
    }

    /**
     * Maps a style code to a background and text colour. Codes 1 and 4 share the same background
     * with black and warn text, codes 2 and 3 use white text, and any other code leaves the view's
     * current look unchanged.
     */
    private void applyButtonStyle(AppCompatTextView textView, int style) {
        switch (style) {
            case 1: {
                textView.setBackgroundResource(
                        R.drawable.button_circle_sideline_task1);
                textView.setTextColor(ContextCompat.getColor(this,
                        R.color.fontColor_black1));
                break;
            }
            case 2: {
                textView.setBackgroundResource(
                        R.drawable.button_circle_sideline_task2);
                textView.setTextColor(ContextCompat.getColor(this,
                        R.color.white_final));
                break;
            }
            case 3: {
                textView.setBackgroundResource(
                        R.drawable.button_circle_sideline_task3);
                textView.setTextColor(ContextCompat.getColor(this,
                        R.color.white_final));
                break;
            }
            case 4: {
                textView.setBackgroundResource(
                        R.drawable.button_circle_sideline_task1);
                textView.setTextColor(ContextCompat.getColor(this,
                        R.color.warn));
                break;
            }
        }
    }

    /**
     * Looks up the action at index and acts on its function code. Codes 13 and 14 open the comment
     * release or comment view screens with isHelpUser and sidelineId, unknown codes do nothing,
     * and every other code from 1 to 18 shows a toast with its label.
     */
    private void onActionClicked(List<ButtonBean> actions, int index) {
        // An index past the end of the list, for example a tap on slot 3 with two actions, returns
        // quietly.
        if (actions.size() <= index) {
            return;
        }
        ButtonBean buttonBean = actions.get(index);
        switch (buttonBean.getFunction()) {
            case 1: {
                //联系对方
                ToastUtils.shortMessage(this, "联系对方");
                break;
            }
            case 2: {
                //确认开始
                ToastUtils.shortMessage(this, "确认开始");
                break;
            }
            case 3: {
                //紧急联系人
                ToastUtils.shortMessage(this, "紧急联系人");
                break;
            }
            case 4: {
                //提醒确认
                ToastUtils.shortMessage(this, "提醒确认");
                break;
            }
            case 5: {
                //取消任务
                ToastUtils.shortMessage(this, "取消任务");
                break;
            }
            case 6: {
                //完成任务
                ToastUtils.shortMessage(this, "完成任务");
                break;
            }
            case 7: {
                //退款详情
                ToastUtils.shortMessage(this, "退款详情");
                break;
            }
            case 8: {
                //查看进度
                ToastUtils.shortMessage(this, "查看进度");
                break;
            }
            case 9: {
                //删除任务
                ToastUtils.shortMessage(this, "删除任务");
                break;
            }
            case 10: {
                //用户申诉
                ToastUtils.shortMessage(this, "用户申诉");
                break;
            }
            case 11: {
                //同意退款
                ToastUtils.shortMessage(this, "同意退款");
                break;
            }
            case 12: {
                //拒绝退款
                ToastUtils.shortMessage(this, "拒绝退款");
                break;
            }
            // Passes null as the second argument, together with the user role and sidelineId, to
            // open the comment release screen.
            case 13: {
                //发布评价
                NavUtils.openSidelineCommentRelease(
                        this, null,
                        isHelpUser, sidelineId
                );
                break;
            }
            // Opens the comment view for the same sideline, using the same role flag as the
            // release screen.
            case 14: {
                //查看评价
                NavUtils.openSidelineComment(
                        this, isHelpUser, sidelineId
                );
                break;
            }
            case 15: {
                //接单
                ToastUtils.shortMessage(this, "接单");
                break;
            }
            case 16: {
                //处理退款
                ToastUtils.shortMessage(this, "处理退款");
                break;
            }
            case 17: {
                //同意取消任务
                ToastUtils.shortMessage(this, "同意取消任务");
                break;
            }
            case 18: {
                //提现
                ToastUtils.shortMessage(this, "提现");
                break;
            }
        }
    }
}
