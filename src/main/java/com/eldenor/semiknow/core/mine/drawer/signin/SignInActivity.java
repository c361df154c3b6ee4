/*
 * Shows a sign-in page: a seven-day sign-in strip, an experience bar, a spare-card count and a
 * task list, all filled from one page-info request. onCreate finds the views, applies a level
 * theme from the intent's level, then calls loadSignInData, which parses the response into the
 * shared fields and the days and tasks lists and posts message 0. handleMessage then re-themes and
 * calls updateViews on the main thread. A tap on a day tile or the sign-in button calls signIn,
 * and a task row tap calls claimTask; each posts its own request and on code 200 reloads the whole
 * page, so every screen refresh goes through the same parse path.
 */
package com.eldenor.semiknow.core.mine.drawer.signin;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.SigninDaysBean;
import com.eldenor.semiknow.bean.SigninTaskBean;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.HalfRadiusLinearLayout;
import com.eldenor.semiknow.view.HalfRadiusTextView;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.NonTouchSeekBar;
import com.eldenor.semiknow.view.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.adapter.SigninTaskAdapter;

import app.ui.ClickEventTracker;

import app.http.BaseCallback;
import app.http.RequestHelper;

import app.endpoints.ServerUrls;

import app.dialog.LoadingManager;

import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the day tiles and the button, and as the adapter's row
 * listener, so every user action lands in onClick or onItemClick below.
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener, SigninTaskAdapter.OnItemClickListener {

    /**
     * Views recoloured by applyLevelTheme; the four dividers always get the same drawable for a
     * given level.
     */
    public View background, levelBackground, divider1, divider2, divider3, divider4, levelTip, levelIcon;
    public AppCompatTextView signInTip, patchNumText, expText;
    public NonTouchSeekBar expProgressBar;
    public AppCompatTextView signInButton;

    /**
     * Six parallel arrays, one entry per day tile; index i in each matches days.get(i), which is
     * why updateViews only draws when exactly seven days arrived.
     */
    public HalfRadiusLinearLayout[] dayItems;
    public AppCompatTextView[] dayContents;
    public View[] dayIcons;
    public AppCompatTextView[] dayTips;
    public LinearLayout[] dayTops;
    public HalfRadiusTextView[] dayBottoms;

    /**
     * Both lists are kept final and cleared and refilled in place; the adapter is built on tasks,
     * so it sees new rows without being handed a new list.
     */
    public final List<SigninDaysBean> days = new ArrayList<>();
    public final List<SigninTaskBean> tasks = new ArrayList<>();
    public SigninTaskAdapter adapter;

    /**
     * appliedLevel records the level whose theme is on screen, so applyLevelTheme can skip work
     * when userLevel has not changed.
     */
    public int userLevel = 1, appliedLevel = 1;
    /**
     * nextLevelExp of -1 is treated by updateViews as no next level; before the first response the
     * bar reads 0/1000.
     */
    public int currentExp = 0, nextLevelExp = 1000;
    public int consecutiveDays = 0, reSignCards = 0;
    /**
     * Id of the day whose status is 1; empty means nothing can be signed today, which disables the
     * button in onClick and changes its look in updateViews.
     */
    public String pendingDayId = "";
    /**
     * Forces the first applyLevelTheme call to draw even though userLevel and appliedLevel both
     * start at 1.
     */
    public boolean needsThemeUpdate = true;

    /**
     * Sets the top bar's back arrow to this activity and pads the bar for edge-to-edge layout via
     * the base class helper.
     */
    public void edgeToEdge() {
        TopBar titleBar = findViewById(R.id.topBar_signin);
        titleBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_signin, titleBar, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout must be set before edgeToEdge and initViews look up
        // views, and initViews must run before applyLevelTheme and the request touch them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        edgeToEdge();

        // The level passed in by the caller, default 1, lets the page show the right theme before
        // the server answers; the response later overwrites it.
        userLevel = getIntent().getIntExtra("userLevel", 1);

        initViews();
        applyLevelTheme();
        // true shows the loading dialog; later reloads pass false because the dialog from signIn
        // or claimTask is still showing.
        loadSignInData(true);
    }

    /**
     * Looks up every view once and wires the task list and the click listeners; the fields it
     * fills are used by all the drawing methods.
     */
    private void initViews() {
        background = findViewById(R.id.edgeToEdge_signin);
        levelBackground = findViewById(R.id.levelBg_signin);
        divider1 = findViewById(R.id.line1_signin);
        divider2 = findViewById(R.id.line2_signin);
        divider3 = findViewById(R.id.line3_signin);
        divider4 = findViewById(R.id.line4_signin);
        levelTip = findViewById(R.id.levelTip_signin);
        signInTip = findViewById(R.id.signinTip_signin);
        patchNumText = findViewById(R.id.signinPatchNum_signin);
        levelIcon = findViewById(R.id.levelIcon_signin);
        expText = findViewById(R.id.exp_signin);
        expProgressBar = findViewById(R.id.progressBar_signin);
        signInButton = findViewById(R.id.signin_signin);

        // Array order follows the tile ids 1 to 7, giving index 0 for the first tile; onClick uses
        // the same 0-based mapping.
        dayItems = new HalfRadiusLinearLayout[]{
                findViewById(R.id.dayItem1_signin),
                findViewById(R.id.dayItem2_signin),
                findViewById(R.id.dayItem3_signin),
                findViewById(R.id.dayItem4_signin),
                findViewById(R.id.dayItem5_signin),
                findViewById(R.id.dayItem6_signin),
                findViewById(R.id.dayItem7_signin)
        };
        dayContents = new AppCompatTextView[]{
                findViewById(R.id.dayContent1_signin),
                findViewById(R.id.dayContent2_signin),
                findViewById(R.id.dayContent3_signin),
                findViewById(R.id.dayContent4_signin),
                findViewById(R.id.dayContent5_signin),
                findViewById(R.id.dayContent6_signin),
                findViewById(R.id.dayContent7_signin)
        };
        dayIcons = new View[]{
                findViewById(R.id.dayIcon1_signin),
                findViewById(R.id.dayIcon2_signin),
                findViewById(R.id.dayIcon3_signin),
                findViewById(R.id.dayIcon4_signin),
                findViewById(R.id.dayIcon5_signin),
                findViewById(R.id.dayIcon6_signin),
                findViewById(R.id.dayIcon7_signin)
        };
        dayTips = new AppCompatTextView[]{
                findViewById(R.id.dayTip1_signin),
                findViewById(R.id.dayTip2_signin),
                findViewById(R.id.dayTip3_signin),
                findViewById(R.id.dayTip4_signin),
                findViewById(R.id.dayTip5_signin),
                findViewById(R.id.dayTip6_signin),
                findViewById(R.id.dayTip7_signin)
        };
        dayTops = new LinearLayout[]{
                findViewById(R.id.dayTop1_signin),
                findViewById(R.id.dayTop2_signin),
                findViewById(R.id.dayTop3_signin),
                findViewById(R.id.dayTop4_signin),
                findViewById(R.id.dayTop5_signin),
                findViewById(R.id.dayTop6_signin),
                findViewById(R.id.dayTop7_signin)
        };
        dayBottoms = new HalfRadiusTextView[]{
                findViewById(R.id.dayBottom1_signin),
                findViewById(R.id.dayBottom2_signin),
                findViewById(R.id.dayBottom3_signin),
                findViewById(R.id.dayBottom4_signin),
                findViewById(R.id.dayBottom5_signin),
                findViewById(R.id.dayBottom6_signin),
                findViewById(R.id.dayBottom7_signin)
        };

        // Task list is a plain vertical list; the no-op item animator keeps rows from animating
        // when the list is refreshed after each reload.
        RecyclerView recyclerView = findViewById(R.id.recyclerview_signin);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter shares the tasks list by reference, so loadSignInData's clear and add calls
        // change what it shows.
        adapter = new SigninTaskAdapter(this, tasks);
        recyclerView.setItemAnimator(new NoItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        // Each listener is wrapped in ClickEventTracker around this activity, so the click still
        // reaches onClick below.
        signInButton.setOnClickListener(new ClickEventTracker(this));
        for (HalfRadiusLinearLayout item : dayItems) {
            item.setOnClickListener(new ClickEventTracker(this));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dayItem1_signin) signIn(0);
        else if (id == R.id.dayItem2_signin) signIn(1);
        else if (id == R.id.dayItem3_signin) signIn(2);
        else if (id == R.id.dayItem4_signin) signIn(3);
        else if (id == R.id.dayItem5_signin) signIn(4);
        else if (id == R.id.dayItem6_signin) signIn(5);
        else if (id == R.id.dayItem7_signin) signIn(6);
        else if (id == R.id.signin_signin && !TextUtils.isEmpty(pendingDayId)) signIn(-1);
    }

    @Override
    public void onItemClick(View v, int viewId, int position) {
        claimTask(position);
    }

    /**
     * Fetches the whole page state and fills the fields and lists; it does not touch views itself
     * but posts message 0 so handleMessage redraws.
     */
    private void loadSignInData(boolean isShowDialog) {
        // Cleared before the request so a response with no status-1 day, or a failed one, leaves
        // the button in its signed state.
        pendingDayId = "";
        if (isShowDialog) LoadingManager.show(this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        // The page request has no parameters, hence the empty map; the holder's callback is
        // attached just after post is called.
        RequestHelper.post(this, holder, new HashMap<>(), ServerUrls.getUserSignPageInfoUrl, "CXC_SignIn");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String str) {
                try {
                    JSONObject parent = new JSONObject(str);
                    // Any code other than 200, or a missing content object, ends with no redraw;
                    // the dialog still closes in onFinish.
                    int code = parent.optInt("code");
                    if (code == 200) {
                        JSONObject content = parent.optJSONObject("content");
                        if (content != null) {
                            // optInt yields 0 when a key is absent, so missing counters show as 0
                            // rather than failing the parse.
                            consecutiveDays = content.optInt("consecutiveSignInDays");
                            JSONObject userSignPage = content.optJSONObject("userSignPageInfoVO");
                            if (userSignPage != null) reSignCards = userSignPage.optInt("reSignCard");
                            JSONObject userLevelInfo = content.optJSONObject("userLevelInfoVO");
                            // Without this object the previous level and experience values stay,
                            // including the intent's level on first load.
                            if (userLevelInfo != null) {
                                userLevel = userLevelInfo.optInt("level");
                                currentExp = userLevelInfo.optInt("currentExperience");
                                nextLevelExp = userLevelInfo.optInt("nextLevelExperience");
                            }
                            JSONArray weekSignStatusArr = content.optJSONArray("weekSignStatusVOS");
                            // An empty or absent array leaves the old days list untouched rather
                            // than clearing it.
                            if (weekSignStatusArr != null && weekSignStatusArr.length() > 0) {
                                days.clear();
                                for (int i = 0; i < weekSignStatusArr.length(); i++) {
                                    SigninDaysBean bean = new SigninDaysBean();
                                    // Status 1 marks today, 3 and other values are drawn
                                    // differently in updateViews; exp and date feed the tile's
                                    // number and tip text.
                                    String dayId = weekSignStatusArr.optJSONObject(i).optString("id");
                                    int state = weekSignStatusArr.optJSONObject(i).optInt("status");
                                    bean.setDayId(dayId);
                                    bean.setState(state);
                                    bean.setNumber(weekSignStatusArr.optJSONObject(i).optInt("exp"));
                                    bean.setContent(weekSignStatusArr.optJSONObject(i).optString("date"));
                                    // If more than one day has status 1, the last one in the array
                                    // becomes pendingDayId.
                                    if (state == 1) pendingDayId = dayId;
                                    days.add(bean);
                                }
                            }
                            JSONArray taskInfoArr = content.optJSONArray("taskInfoVOS");
                            // As with days, an empty task array keeps the previous rows.
                            if (taskInfoArr != null && taskInfoArr.length() > 0) {
                                tasks.clear();
                                for (int i = 0; i < taskInfoArr.length(); i++) {
                                    SigninTaskBean bean = new SigninTaskBean();
                                    // The server's "num" field becomes the task id, and "status"
                                    // becomes the row state drawn by the adapter.
                                    bean.setTaskId(taskInfoArr.optJSONObject(i).optInt("num"));
                                    bean.setImage(taskInfoArr.optJSONObject(i).optString("icon"));
                                    bean.setTitle(taskInfoArr.optJSONObject(i).optString("taskName"));
                                    bean.setContent(taskInfoArr.optJSONObject(i).optString("description"));
                                    bean.setExp(taskInfoArr.optJSONObject(i).optInt("exp"));
                                    bean.setState(taskInfoArr.optJSONObject(i).optInt("status"));
                                    tasks.add(bean);
                                }
                            }
                            // Drawing is handed to handleMessage through the base class handler,
                            // since this callback is not used to touch views directly.
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (JSONException e) {
                    // A parse error skips the redraw; earlier fields may already be updated, and
                    // the dialog closes in onFinish.
                    LogUtils.e("CXC_SignIn", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                applyLevelTheme();
                updateViews();
                break;
        }
        // Returning false reports the message as not consumed to whatever dispatches it.
        return false;
    }

    /**
     * Pushes the current fields into the views; safe to call repeatedly since every branch sets
     * each view fully.
     */
    public final void updateViews() {
        // The adapter gets the user level and is not told to refresh here.
        adapter.setSigninDay(userLevel);

        signInTip.setText(String.format(Locale.getDefault(), "已连续签到%d天", consecutiveDays));
        // Count of re-sign cards shown as "x" followed by the number, for example "x2".
        patchNumText.setText(String.format(Locale.getDefault(), "x%d", reSignCards));
        // -1 means there is no next level, so the bar is shown full
        if (nextLevelExp == -1) {
            // With currentExp 2500 the text reads "2500" and max equals progress, so the bar is
            // full.
            expText.setText(String.valueOf(currentExp));
            expProgressBar.setMax(currentExp);
            expProgressBar.setProgress(currentExp, true);
        } else {
            // For example 350 of 1000 shows "350/1000" with the bar at 35 percent.
            expText.setText(String.format(Locale.getDefault(), "%d/%d", currentExp, nextLevelExp));
            expProgressBar.setMax(nextLevelExp);
            expProgressBar.setProgress(currentExp, true);
        }

        // Empty pendingDayId selects the pressed background and the signed label; otherwise the
        // normal background and the sign-now label.
        signInButton.setBackgroundResource(TextUtils.isEmpty(pendingDayId) ? R.drawable.button_signin_signin_pressed : R.drawable.button_signin_signin_normal);
        signInButton.setText(TextUtils.isEmpty(pendingDayId) ? "已签到" : "立即签到");

        // Any other day count, including zero before the first response, leaves the tiles as they
        // were.
        if (days.size() == 7) {
            for (int i = 0; i < days.size(); i++) {
                SigninDaysBean bean = days.get(i);
                // Status 0 shows a signed tile with a mark icon and the date; 1 shows today with
                // the top badge; 3 shows the bottom badge with the exp number; any other status is
                // a plain white tile with the exp number.
                switch (bean.getState()) {
                    case 0:
                        dayItems[i].setGradient(R.color.signin_day_item_start1, R.color.signin_day_item_end1);
                        dayContents[i].setTextColor(ContextCompat.getColor(this, R.color.white_final));
                        dayContents[i].setText("已签");
                        dayIcons[i].setBackgroundResource(R.drawable.png_signin_mark);
                        dayTips[i].setText(bean.getContent());
                        dayTops[i].setVisibility(View.INVISIBLE);
                        dayBottoms[i].setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        dayItems[i].setGradient(R.color.signin_day_item_start3, R.color.signin_day_item_end3);
                        dayContents[i].setText(String.format(Locale.getDefault(), "+%d", bean.getNumber()));
                        dayContents[i].setTextColor(ContextCompat.getColor(this, R.color.signin_day_content));
                        dayIcons[i].setBackgroundResource(R.drawable.png_signin_exp);
                        dayTips[i].setText("今天");
                        dayTops[i].setVisibility(View.VISIBLE);
                        dayBottoms[i].setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        dayItems[i].setGradient(R.color.signin_day_item_start2, R.color.signin_day_item_end2);
                        dayContents[i].setText(String.format(Locale.getDefault(), "+%d", bean.getNumber()));
                        dayContents[i].setTextColor(ContextCompat.getColor(this, R.color.signin_day_content));
                        dayIcons[i].setBackgroundResource(R.drawable.png_signin_exp);
                        dayTips[i].setText(bean.getContent());
                        dayTops[i].setVisibility(View.INVISIBLE);
                        dayBottoms[i].setVisibility(View.VISIBLE);
                        break;
                    default:
                        dayItems[i].setGradient(R.color.white_final, R.color.white_final);
                        dayContents[i].setText(String.format(Locale.getDefault(), "+%d", bean.getNumber()));
                        dayContents[i].setTextColor(ContextCompat.getColor(this, R.color.signin_day_content));
                        dayIcons[i].setBackgroundResource(R.drawable.png_signin_exp);
                        dayTips[i].setText(bean.getContent());
                        dayTops[i].setVisibility(View.INVISIBLE);
                        dayBottoms[i].setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }
    }

    // position -1 signs in the pending day of today
    public final void signIn(int position) {
        // Requires the seven-day list so that a tile index maps to a day; with any other size the
        // tap does nothing.
        if (days.size() == 7) {
            String id;
            // -1 comes only from the button, which onClick lets through only when pendingDayId is
            // not empty.
            if (position == -1) {
                id = pendingDayId;
            } else {
                SigninDaysBean bean = days.get(position);
                // Only today's day (1) and status-3 days can be submitted; a tap on any other tile
                // returns without a request.
                if (bean.getState() == 1 || bean.getState() == 3) {
                    id = bean.getDayId();
                } else {
                    return;
                }
            }
            // Shown here and not closed on success, because the reload that follows closes it in
            // its own onFinish.
            LoadingManager.show(this, null);
            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
            Map<String, Object> map = new HashMap<>();
            // The server's day id from the page response is sent back as "id".
            map.put("id", id);
            RequestHelper.post(this, holder, map, ServerUrls.userSignInUrl, "CXC_SignIn");
            holder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String str) {
                    try {
                        JSONObject parent = new JSONObject(str);
                        int code = parent.optInt("code");
                        String message = parent.optString("message");
                        // Success reloads the page without a second dialog; failure shows the
                        // server message and closes the dialog here.
                        if (code == 200) {
                            loadSignInData(false);
                        } else {
                            ToastUtils.shortMessage(SignInActivity.this, message, false);
                            LoadingManager.dismiss();
                        }
                    } catch (JSONException e) {
                        LogUtils.e("CXC_SignIn", "JSONException: " + e.getMessage());
                        LoadingManager.dismiss();
                    }
                }
                @Override
                public void onFinish() {
                }
            };
        }
    }

    /**
     * Sends the row position, not the bean's task id, as "taskNum", then reloads on success like
     * signIn.
     */
    private void claimTask(int position) {
        // Stays open across the reload on success and is closed by that reload's onFinish.
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("taskNum", position);
        RequestHelper.post(this, holder, map, ServerUrls.receiveMissionRewardsUrl, "CXC_SignIn");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String str) {
                try {
                    JSONObject parent = new JSONObject(str);
                    int code = parent.optInt("code");
                    String message = parent.optString("message");
                    if (code == 200) {
                        loadSignInData(false);
                    } else {
                        // On a non-200 code the server message is shown and the dialog closes; the
                        // list keeps its current states.
                        ToastUtils.shortMessage(SignInActivity.this, message, false);
                        LoadingManager.dismiss();
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_SignIn", "JSONException: " + e.getMessage());
                    LoadingManager.dismiss();
                }
            }
            @Override
            public void onFinish() {
            }
        };
    }

    // Re-applies the level-specific backgrounds only on first call or when the level changed
    public final void applyLevelTheme() {
        // With needsThemeUpdate cleared and appliedLevel set first, later calls with the same
        // level return at once; a level outside 1 to 7 is still recorded as applied but changes no
        // view.
        if (needsThemeUpdate || userLevel != appliedLevel) {
            needsThemeUpdate = false;
            appliedLevel = userLevel;
            // Each case sets the same ten views from the resources numbered after the level, so
            // level 3 uses the bg3, item3, tip3, icon3, line3 and progress3 set.
            switch (appliedLevel) {
                case 1:
                    background.setBackgroundResource(R.drawable.ic_signin_bg1);
                    levelBackground.setBackgroundResource(R.drawable.ic_signin_item1);
                    levelTip.setBackgroundResource(R.drawable.png_signin_level_tip1);
                    levelIcon.setBackgroundResource(R.drawable.png_signin_level_icon1);
                    divider1.setBackgroundResource(R.drawable.png_signin_line1);
                    divider2.setBackgroundResource(R.drawable.png_signin_line1);
                    divider3.setBackgroundResource(R.drawable.png_signin_line1);
                    divider4.setBackgroundResource(R.drawable.png_signin_line1);
                    expProgressBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.seek_bar_signin_exp_progress1));
                    expText.setTextColor(ContextCompat.getColor(this, R.color.signin_level_tip1));
                    break;
                case 2:
                    background.setBackgroundResource(R.drawable.ic_signin_bg2);
                    levelBackground.setBackgroundResource(R.drawable.ic_signin_item2);
                    levelTip.setBackgroundResource(R.drawable.png_signin_level_tip2);
                    levelIcon.setBackgroundResource(R.drawable.png_signin_level_icon2);
                    divider1.setBackgroundResource(R.drawable.png_signin_line2);
                    divider2.setBackgroundResource(R.drawable.png_signin_line2);
                    divider3.setBackgroundResource(R.drawable.png_signin_line2);
                    divider4.setBackgroundResource(R.drawable.png_signin_line2);
                    expProgressBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.seek_bar_signin_exp_progress2));
                    expText.setTextColor(ContextCompat.getColor(this, R.color.signin_level_tip2));
                    break;
                case 3:
                    background.setBackgroundResource(R.drawable.ic_signin_bg3);
                    levelBackground.setBackgroundResource(R.drawable.ic_signin_item3);
                    levelTip.setBackgroundResource(R.drawable.png_signin_level_tip3);
                    levelIcon.setBackgroundResource(R.drawable.png_signin_level_icon3);
                    divider1.setBackgroundResource(R.drawable.png_signin_line3);
                    divider2.setBackgroundResource(R.drawable.png_signin_line3);
                    divider3.setBackgroundResource(R.drawable.png_signin_line3);
                    divider4.setBackgroundResource(R.drawable.png_signin_line3);
                    expProgressBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.seek_bar_signin_exp_progress3));
                    expText.setTextColor(ContextCompat.getColor(this, R.color.signin_level_tip3));
                    break;
                case 4:
                    background.setBackgroundResource(R.drawable.ic_signin_bg4);
                    levelBackground.setBackgroundResource(R.drawable.ic_signin_item4);
                    levelTip.setBackgroundResource(R.drawable.png_signin_level_tip4);
                    levelIcon.setBackgroundResource(R.drawable.png_signin_level_icon4);
                    divider1.setBackgroundResource(R.drawable.png_signin_line4);
                    divider2.setBackgroundResource(R.drawable.png_signin_line4);
                    divider3.setBackgroundResource(R.drawable.png_signin_line4);
                    divider4.setBackgroundResource(R.drawable.png_signin_line4);
                    expProgressBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.seek_bar_signin_exp_progress4));
                    expText.setTextColor(ContextCompat.getColor(this, R.color.signin_level_tip4));
                    break;
                case 5:
                    background.setBackgroundResource(R.drawable.ic_signin_bg5);
                    levelBackground.setBackgroundResource(R.drawable.ic_signin_item5);
                    levelTip.setBackgroundResource(R.drawable.png_signin_level_tip5);
                    levelIcon.setBackgroundResource(R.drawable.png_signin_level_icon5);
                    divider1.setBackgroundResource(R.drawable.png_signin_line5);
                    divider2.setBackgroundResource(R.drawable.png_signin_line5);
                    divider3.setBackgroundResource(R.drawable.png_signin_line5);
                    divider4.setBackgroundResource(R.drawable.png_signin_line5);
                    expProgressBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.seek_bar_signin_exp_progress5));
                    expText.setTextColor(ContextCompat.getColor(this, R.color.signin_level_tip5));
                    break;
                case 6:
                    background.setBackgroundResource(R.drawable.ic_signin_bg6);
                    levelBackground.setBackgroundResource(R.drawable.ic_signin_item6);
                    levelTip.setBackgroundResource(R.drawable.png_signin_level_tip6);
                    levelIcon.setBackgroundResource(R.drawable.png_signin_level_icon6);
                    divider1.setBackgroundResource(R.drawable.png_signin_line6);
                    divider2.setBackgroundResource(R.drawable.png_signin_line6);
                    divider3.setBackgroundResource(R.drawable.png_signin_line6);
                    divider4.setBackgroundResource(R.drawable.png_signin_line6);
                    expProgressBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.seek_bar_signin_exp_progress6));
                    expText.setTextColor(ContextCompat.getColor(this, R.color.signin_level_tip6));
                    break;
                case 7:
                    background.setBackgroundResource(R.drawable.ic_signin_bg7);
                    levelBackground.setBackgroundResource(R.drawable.ic_signin_item7);
                    levelTip.setBackgroundResource(R.drawable.png_signin_level_tip7);
                    levelIcon.setBackgroundResource(R.drawable.png_signin_level_icon7);
                    divider1.setBackgroundResource(R.drawable.png_signin_line7);
                    divider2.setBackgroundResource(R.drawable.png_signin_line7);
                    divider3.setBackgroundResource(R.drawable.png_signin_line7);
                    divider4.setBackgroundResource(R.drawable.png_signin_line7);
                    expProgressBar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.seek_bar_signin_exp_progress7));
                    expText.setTextColor(ContextCompat.getColor(this, R.color.signin_level_tip7));
                    break;
            }
        }
    }

}
