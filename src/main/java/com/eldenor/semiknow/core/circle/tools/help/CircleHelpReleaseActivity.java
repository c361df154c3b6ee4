/*
 * Collects a help request (reward, title, description, date, location, start time and an optional
 * end time), checks it, and posts it to the server. onCreate reads the type from the intent, binds
 * the views and starts device location. Each location fix fetches nearby locations into
 * locationList, which the location popup copies. Every text watcher and picker writes its value
 * into a field and then calls updateConfirmButton. Confirm opens a notice popup that has to be
 * scrolled to its end before it can submit. A successful submit opens the pay screen, and a
 * PayEvent of type 0 on the main thread later finishes this activity.
 */
package com.eldenor.semiknow.core.circle.tools.help;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LocationAdapter;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.ui.ClickEventTracker;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.LocationBean;
import com.eldenor.semiknow.event.PayEvent;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.LocationHelper;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.StringUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.NoItemAnimator;
import com.eldenor.semiknow.view.PopupBottomPaddingView;
import com.eldenor.semiknow.view.TimePickerPopup;
import com.eldenor.semiknow.view.TopBar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.Subscribe;

import com.lxj.xpopup.XPopup;

import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable item is wrapped in a ClickEventTracker built around this activity, and its
 * clicks are routed into onClick by view id.
 */
public class CircleHelpReleaseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Row that holds the end-time picker. onClick always gives it the opposite visibility to
     * timeEndShowLayout, and INVISIBLE keeps its space in the layout.
     */
    private LinearLayout timeEndItemLayout;
    private LinearLayout timeEndShowLayout;
    /**
     * Coordinates from the latest location fix. They stay 0 until a fix arrives and are sent with
     * both the nearby-location query and the release.
     */
    private double longitude;
    private double latitude;
    private AppCompatTextView locationText;
    private AppCompatTextView dateText;
    private AppCompatTextView timeStartText;
    private AppCompatTextView timeEndText;
    private AppCompatButton confirmButton;

    /**
     * Created in bindViews with the current time. It holds the last confirmed date and is the
     * picker's default, so the picker reopens on the previous choice.
     */
    private Calendar calendar;
    /**
     * Cleared and refilled on each successful nearby-location response. The location popup works
     * on a copy taken when it opens.
     */
    private final List<LocationBean> locationList = new ArrayList<>();

    /**
     * Read from the intent before bindViews. It picks the tag drawable and is sent with the
     * release and with the pay intent.
     */
    private int type;

    /**
     * Raw reward text. It is parsed as a double both in updateConfirmButton and in submitRelease.
     */
    private String reward = "";
    private String title = "";
    private String content = "";
    /**
     * Set only when a date is confirmed, as year-month-day. While it is empty the confirm button
     * stays disabled.
     */
    private String taskTime = "";
    /**
     * -1 means no location has been picked yet. The button needs a value above 0.
     */
    private int locationId = -1;
    /**
     * Minutes since midnight: 360 is 6:00 and 1080 is 18:00. The picker opens on these values.
     */
    private int startTime = 360; //[0~1440]
    private int endTime = 1080; //[0~1440]
    /**
     * Decides whether the end time is checked in updateConfirmButton and whether endTime is sent
     * in submitRelease.
     */
    private boolean endTimeEnabled = false; //用户是否填写终止时间
    /**
     * Gates confirm clicks in onClick. The notice popup sets it to false once its text is scrolled
     * to the end, and sets it back to true when the popup is dismissed.
     */
    private boolean canSubmit = true;

    private LocationHelper locationHelper;

    private void bindViews() {
        LinearLayout locationItem = findViewById(R.id.locationItem_release_help_circle);
        LinearLayout dateItem = findViewById(R.id.dateItem_release_help_circle);
        LinearLayout timeStartItem = findViewById(R.id.timeStartItem_release_help_circle);
        locationText = findViewById(R.id.location_release_help_circle);
        dateText = findViewById(R.id.date_release_help_circle);
        timeStartText = findViewById(R.id.timeStart_release_help_circle);
        timeEndText = findViewById(R.id.timeEnd_release_help_circle);
        timeEndItemLayout = findViewById(R.id.timeEndItem_release_help_circle);
        timeEndShowLayout = findViewById(R.id.timeEndShow_release_help_circle);
        View timeEndHide = findViewById(R.id.timeEndHide_release_help_circle);
        confirmButton = findViewById(R.id.confirm_release_help_circle);

        //类型标签
        View tag = findViewById(R.id.tag_release_help_circle);
        // Types 1 and 2 have their own tag drawable, while 3, 4 and 5 share tag3. Any other value
        // leaves the background from the layout.
        switch(type) {
            case 1: {
                tag.setBackgroundResource(R.drawable.png_circle_sideline_hall_tag1);
                break;
            }
            case 2: {
                tag.setBackgroundResource(R.drawable.png_circle_sideline_hall_tag2);
                break;
            }
            case 3: {
                tag.setBackgroundResource(R.drawable.png_circle_sideline_hall_tag3);
                break;
            }
            case 4: {
                tag.setBackgroundResource(R.drawable.png_circle_sideline_hall_tag3);
                break;
            }
            case 5: {
                tag.setBackgroundResource(R.drawable.png_circle_sideline_hall_tag3);
                break;
            }
        }

        //酬劳输入框
        FixedLineHeightEditText rewardEdit = findViewById(R.id.moneyEdit_release_help_circle);
        rewardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The whole text is stored on each edit and the button is re-evaluated, so its
                // enabled state follows typing.
                reward = editable.toString();
                updateConfirmButton();
            }
        });

        //标题输入框
        FixedLineHeightEditText titleEdit = findViewById(R.id.titleEdit_release_help_circle);
        EditTextUtils.setEditTextInputSpace(titleEdit, 30);
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                title = editable.toString();
                updateConfirmButton();
            }
        });

        //描述输入框
        FixedLineHeightEditText contentEdit = findViewById(R.id.contentEdit_release_help_circle);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                content = editable.toString();
                updateConfirmButton();
            }
        });

        // Starts at the current moment, so the first date picker opens on today.
        calendar = Calendar.getInstance();

        locationItem.setOnClickListener(new ClickEventTracker(this));
        dateItem.setOnClickListener(new ClickEventTracker(this));
        timeStartItem.setOnClickListener(new ClickEventTracker(this));
        timeEndItemLayout.setOnClickListener(new ClickEventTracker(this));
        timeEndShowLayout.setOnClickListener(new ClickEventTracker(this));
        timeEndHide.setOnClickListener(new ClickEventTracker(this));
        confirmButton.setOnClickListener(new ClickEventTracker(this));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.locationItem_release_help_circle) {
            showLocationPicker();
        }
        else if(id == R.id.dateItem_release_help_circle) {
            showDatePicker();
        }
        else if(id == R.id.timeStartItem_release_help_circle) {
            showTimePicker(1);
        }
        else if(id == R.id.timeEndItem_release_help_circle) {
            showTimePicker(2);
        }
        else if(id == R.id.timeEndShow_release_help_circle) {
            // Showing the end row requires an end time, and the label still holds its placeholder.
            // The recheck therefore disables the button until an end time is picked.
            endTimeEnabled = true;
            timeEndShowLayout.setVisibility(View.INVISIBLE);
            timeEndItemLayout.setVisibility(View.VISIBLE);
            updateConfirmButton();
        }
        else if(id == R.id.timeEndHide_release_help_circle) {
            // Hiding the row drops the end-time requirement, but the value already in endTime is
            // kept for the next time the row is shown.
            endTimeEnabled = false;
            timeEndShowLayout.setVisibility(View.VISIBLE);
            timeEndItemLayout.setVisibility(View.INVISIBLE);
            updateConfirmButton();
        }
        else if(id == R.id.confirm_release_help_circle && canSubmit) {
            showNoticePopup();
        }
    }

    /**
     * 选择时间
     * @param type 1: 开始时间, 2: 结束时间
     */
    private void showTimePicker(int type) {
        // Back press and outside touches are turned off, so this popup closes only through its
        // exit or confirm button.
        new XPopup.Builder(this)
                .dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .asCustom(new PopupBottomPaddingView(this) {
                    @Override
                    public int getImplLayoutId() {
                        return R.layout.pop_circle_tools_help_release_time;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();
                        List<String> hour = new ArrayList<>();
                        List<String> minute = new ArrayList<>();

                        int defaultHour = 0;
                        int defaultMinute = 0;
                        // The stored minutes are split into the picker's defaults. For example,
                        // endTime 1080 gives hour 18 and minute 0.
                        switch(type) {
                            case 1: {
                                defaultHour = startTime/60;
                                defaultMinute = startTime%60;
                                break;
                            }
                            case 2: {
                                defaultHour = endTime/60;
                                defaultMinute = endTime%60;
                                break;
                            }
                            default: {
                                break;
                            }
                        }

                        for(int i=0; i<24; i++) {
                            hour.add(String.valueOf(i));
                        }
                        for(int i=0; i<60; i++) {
                            minute.add(String.format(Locale.getDefault(),"%02d", i));
                        }

                        // The hour is clamped to the picker range 0..23. The minute comes from %60
                        // of a non-negative value, so only its lower bound is clamped.
                        defaultHour = Math.max(0, Math.min(defaultHour, 23));
                        defaultMinute = Math.max(0, defaultMinute);

                        AppCompatImageView exit = findViewById(R.id.exit_time_release_help_course_pop);
                        AppCompatTextView confirm = findViewById(R.id.confirm_time_release_help_course_pop);
                        NumberPickerView pickerView1 = findViewById(R.id.numberPicker1_time_release_help_course_pop);
                        NumberPickerView pickerView2 = findViewById(R.id.numberPicker2_time_release_help_course_pop);

                        // The displayed arrays line up with picker values 0..23 and 0..59, so
                        // value 7 shows "7" and minute value 5 shows "05".
                        pickerView1.setDisplayedValues(hour.toArray(new String[]{}));
                        pickerView1.setMinValue(0);
                        pickerView1.setMaxValue(23);
                        pickerView1.setValue(defaultHour);

                        pickerView2.setDisplayedValues(minute.toArray(new String[]{}));
                        pickerView2.setMinValue(0);
                        pickerView2.setMaxValue(59);
                        pickerView2.setValue(defaultMinute);


                        confirm.setOnClickListener(view -> {
                            int timeHour = pickerView1.getValue();
                            int timeMinute = pickerView2.getValue();
                            switch(type) {
                                case 1: {
                                    // Stored back as minutes, so 9:05 becomes 545. The label
                                    // becomes "9:05", which no longer matches the placeholder that
                                    // updateConfirmButton checks for.
                                    startTime = timeHour*60+timeMinute;
                                    timeStartText.setText(String.format(Locale.getDefault(),"%d:%02d", timeHour, timeMinute));
                                    timeStartText.setTextColor(ContextCompat.getColor(CircleHelpReleaseActivity.this, R.color.fontColor_black2));
                                    break;
                                }
                                case 2: {
                                    endTime = timeHour*60+timeMinute;
                                    timeEndText.setText(String.format(Locale.getDefault(),"%d:%02d", timeHour, timeMinute));
                                    timeEndText.setTextColor(ContextCompat.getColor(CircleHelpReleaseActivity.this, R.color.fontColor_black2));
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            // The label has just changed, so the button is re-evaluated before the
                            // popup closes.
                            updateConfirmButton();
                            dismiss();
                        });
                        exit.setOnClickListener(view -> dismiss());
                    }
                })
                .show();
    }

    @SuppressWarnings({"all"})
    private void showLocationPicker() {
        new XPopup.Builder(this)
                .dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .asCustom(new PopupBottomPaddingView(this) {
                    @Override
                    public int getImplLayoutId() {
                        return R.layout.pop_circle_tools_help_release_address;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();
                        // The copy keeps the open list stable if a later nearby-location response
                        // refills locationList.
                        ArrayList<LocationBean> locations = new ArrayList<>(locationList);

                        //获取界面组件
                        AppCompatImageView exit = findViewById(R.id.exit_address_release_help_circle_pop);
                        RecyclerView recyclerView = findViewById(R.id.recyclerView_address_release_help_circle_pop);

                        //配置列表
                        recyclerView.setLayoutManager(new LinearLayoutManager(CircleHelpReleaseActivity.this, LinearLayoutManager.VERTICAL, false));
                        LocationAdapter adapter = new LocationAdapter(locations);
                        recyclerView.setItemAnimator(new NoItemAnimator());
                        recyclerView.setAdapter(adapter);
                        // Picking a row closes the popup, stores the row's id and shows its title.
                        // A valid id clears one of the conditions that keep the button disabled.
                        adapter.setOnItemClickListener((itemView, position, selectedLocationId, title, content) -> {
                            dismiss();

                            //更新界面UI
                            locationId = selectedLocationId;
                            locationText.setText(title);
                            locationText.setTextColor(ContextCompat.getColor(CircleHelpReleaseActivity.this,R.color.fontColor_black2));
                            updateConfirmButton();
                        });

                        //监听退出
                        exit.setOnClickListener(view -> dismiss());
                    }
                })
                .show();
    }

    @SuppressWarnings({"all"})
    private void showNoticePopup() {
        new XPopup.Builder(this)
                .dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .asCustom(new PopupBottomPaddingView(this) {
                    @Override
                    public int getImplLayoutId() {
                        return R.layout.pop_circle_tools_notice;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();
                        AppCompatImageView exit = findViewById(R.id.exit_notice_tools_circle_pop);
                        AppCompatTextView title = findViewById(R.id.title_notice_tools_circle_pop);
                        NestedScrollView scrollView = findViewById(R.id.scrollView_notice_tools_circle_pop);
                        AppCompatTextView content = findViewById(R.id.content_notice_tools_circle_pop);
                        AppCompatButton confirm = findViewById(R.id.confirm_notice_tools_circle_pop);

                        // The notice body is read from a raw resource as UTF-8, with lines joined
                        // by "\n". If reading fails, the error is logged and the content view
                        // keeps its layout text.
                        title.setText("求助发布须知");
                        try(InputStream inputStream = getResources().openRawResource(R.raw.help_notice);
                            BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {

                            String text = reader.lines().collect(Collectors.joining("\n"));
                            content.setText(text);
                        } catch (Exception e) {
                            LogUtils.e("CXC_CircleHelpRelease", "Exception: " + e.getMessage());
                        }

                        // distance is the child height minus the viewport bottom. With content
                        // 2000, view 800 and scrollY 1200 it is 0, which counts as reaching the
                        // end. The confirm button is then enabled and relabelled, and the listener
                        // is removed so this runs only once.
                        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                            int distance = view.getChildAt(0).getMeasuredHeight() - (view.getHeight() + scrollY);
                            if (distance <= 0) {
                                canSubmit = false;
                                confirm.setEnabled(true);
                                confirm.setText("同意并发布");
                                scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
                            }
                        });

                        exit.setOnClickListener(view -> dismiss());
                        confirm.setOnClickListener(view -> {
                            // Submission starts right away while the popup closes after 500 ms.
                            // onDismiss then sets canSubmit back to true.
                            delayDismiss(500);
                            submitRelease();
                        });
                    }

                    @Override
                    protected void onDismiss() {
                        super.onDismiss();
                        canSubmit = true;
                    }
                })
                .show();
    }

    @SuppressWarnings({"all"})
    private void showDatePicker() {
        // Confirming a date copies it into calendar, so the next picker opens on that date.
        new XPopup.Builder(this)
                .asCustom(new TimePickerPopup(this)
                        .setDefaultDate(calendar)
                        .setDefaultDateRange(false)
                        .setCyclic(true)
                        .setTimePickerListener(new TimePickerPopup.TimePickerListener() {
                            @Override
                            public void onTimeChanged(Date date) {
                            }

                            @Override
                            public void onTimeConfirm(Date date, View view) {
                                calendar.setTime(date);
                                // Calendar.MONTH is zero-based, hence the +1. The parts are not
                                // zero-padded, so month 3, day 7 yields "...-3-7".
                                taskTime = String.format("%s-%s-%s",calendar.get(Calendar.YEAR),
                                        calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));

                                dateText.setText(taskTime);
                                dateText.setTextColor(ContextCompat.getColor(CircleHelpReleaseActivity.this,R.color.fontColor_black2));
                                updateConfirmButton();
                            }

                            @Override
                            public void onCancel() {
                            }
                        }))
                .show();
    }

    private void submitRelease() {
        // The loading dialog stays up until the request's onFinish dismisses it.
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        // The params map to server keys. description carries content, location carries locationId,
        // endTime is added only when enabled, and the coordinates come from the last fix.
        params.put("type", type);
        params.put("title", title);
        params.put("description", content);
        params.put("taskTime", taskTime);
        params.put("location", locationId);
        params.put("startTime", startTime);
        if(endTimeEnabled) {
            params.put("endTime", endTime);
        }
        params.put("reward", Double.parseDouble(reward));
        params.put("releaseLatitude", latitude);
        params.put("releaseLongitude", longitude);
        RequestHelper.post(this, callbackHolder, params, ServerUrls.helpReleaseTaskUrl, "CXC_CircleHelpRelease");
        // On code 200, the integer in "content" becomes payId for the pay activity, together with
        // type. Any other code toasts the server message. This activity stays open until a
        // PayEvent arrives.
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");

                    if (code == 200) {
                        int payId = jsonObject.optInt("content");
                        Intent intent = new Intent(CircleHelpReleaseActivity.this, CircleHelpReleasePayActivity.class);
                        intent.putExtra("payId", payId);
                        intent.putExtra("type", type);
                        startActivity(intent);
                    } else {
                        ToastUtils.shortMessage(CircleHelpReleaseActivity.this, message, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleHelpRelease", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * The reward is parsed first. Empty or non-numeric text throws NumberFormatException, which
     * disables the button. Otherwise every condition below must pass. !(value > 0) rejects 0,
     * negative values and NaN, so "0" or "-3" disable the button while "5.5" passes.
     */
    private void updateConfirmButton() {
        String rewardStr = reward == null ? "" : reward.trim();
        boolean enable = true;
        try{
            double value = Double.parseDouble(rewardStr);
            // The start and end times are checked by their label text rather than by their
            // minutes. startTime already holds 360 before any pick, so only the changed label
            // shows that the user chose a time.
            if(StringUtils.isNullOrTrimEmpty(title)
                    || StringUtils.isNullOrTrimEmpty(content)
                    || StringUtils.isNullOrTrimEmpty(rewardStr)
                    || !(value > 0)
                    || locationId <= 0
                    || TextUtils.isEmpty(taskTime)
                    || TextUtils.equals(timeStartText.getText().toString(), getString(R.string.select_time_start))
                    || (endTimeEnabled && TextUtils.equals(timeEndText.getText().toString(), getString(R.string.select_time_end)))) {
                enable = false;
            }
        }
        catch(NumberFormatException e) {
            enable = false;
        }
        confirmButton.setEnabled(enable);
    }

    private void startLocating() {
        // Every fix overwrites the coordinates and sends a new nearby-location request, so
        // locationList follows the latest position.
        locationHelper = new LocationHelper(this, (latitude, longitude, accuracy, address, wifiInfo) -> {
            this.longitude = longitude;
            this.latitude = latitude;
            loadNearbyLocations();
        });
        locationHelper.startLocation();
    }

    /**
     * On code 200 the list is cleared and rebuilt from "content" using id, name and detail. An
     * empty or missing array leaves it empty. A non-200 code or a JSON error keeps the previous
     * list.
     */
    private void loadNearbyLocations() {
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        RequestHelper.post(this, callbackHolder, params, ServerUrls.helpGetReleaseTasksLocationUrl, "CXC_CircleHelpRelease");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code");

                    if (code == 200) {
                        JSONArray jsonArray = jsonObject.optJSONArray("content");
                        locationList.clear();

                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                LocationBean locationBean = new LocationBean();
                                locationBean.setLocationId(jsonArray.optJSONObject(i).optInt("id"));
                                locationBean.setTitle(jsonArray.optJSONObject(i).optString("name"));
                                locationBean.setContent(jsonArray.optJSONObject(i).optString("detail"));
                                locationList.add(locationBean);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleHelpRelease", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
            }
        };
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_release_help_circle);
        topBar.setLeftArrowListener(this);
        // Applies window insets for the edge-to-edge layout to the top bar. Its back-arrow clicks
        // go to this activity.
        applyInsetsToTopBarAssist(R.id.edgeToEdge_release_help_circle, topBar, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart lets onPayEvent receive PayEvent once the pay screen has been
        // reached.
        registerEventBus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tools_help_release);
        edgeToEdge();

        // Read before bindViews, because bindViews chooses the tag drawable from type. A missing
        // extra gives 5.
        type = getIntent().getIntExtra("type", 5);
        bindViews();
        startLocating();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location updates. locationHelper is null only if onCreate stopped before
        // startLocating.
        if(locationHelper != null) {
            locationHelper.stopLocation();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(PayEvent event) {
        // Only a type 0 event closes this screen. Other types are ignored.
        if(event.getType() == 0) {
            LogUtils.d("CXC_CircleHelpRelease", "收到支付消息");
            finish();
        }
    }
}
