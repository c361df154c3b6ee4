/*
 * Shows a circle's course square: a collapsing header with totals, a search box, and two pages of
 * CircleCourseSquareFragment under two indicator tabs. Search input is not handled here. It is
 * broadcast on EventBus as CircleCourseEvent: type 0 with the trimmed query when Enter is pressed,
 * and type 1 with an empty string when the box is cleared. The totals are fetched once from the
 * server, stored in fields and shown through handleMessage on message 0. The tabs only change the
 * pager's page, and the page-change callback restyles both tabs, so taps and swipes end up with
 * the same look.
 */
package com.eldenor.semiknow.core.circle.tools.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.event.CircleCourseEvent;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.KeyboardUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.NumberFormatUtils;
import com.eldenor.semiknow.utils.WindowUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.FragmentListAdapter;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;
import org.greenrobot.eventbus.EventBus;

public class CircleCourseSquareActivity extends BaseActivity implements View.OnClickListener {
    private int circleId;
    private final List<Fragment> fragments = new ArrayList<>();
    private ViewPager2 viewPager;
    private AppCompatTextView numCourseView;
    private AppCompatTextView numLoadView;
    private AppCompatTextView hotIndicator;
    private AppCompatTextView newIndicator;

    /**
     * Both totals are 0 until the base-info reply arrives. They are written in the request
     * callback and read only in handleMessage.
     */
    private int totalCourseSchedule = 0;
    private int totalDownloads = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tools_course_square);
        WindowUtils.setLightStatusBars(this, false);
        edgeToEdge();

        Intent intent = getIntent();
        circleId = intent.getIntExtra("circleId", 0);

        initAppBar();
        initSearchAndIndicators();
        initPager();
        loadCounts();
    }

    public void edgeToEdge() {
        Space space = findViewById(R.id.space_square_course_circle);
        applyInsetsWithAssist(R.id.edgeToEdge_square_course_circle, space, false);
    }

    private void initAppBar() {
        AppBarLayout appBarLayout = findViewById(R.id.appBar_square_course_circle);
        LinearLayout topBarLayout = findViewById(R.id.topBar_square_course_circle);

        // Fades in the compact top bar during the second half of the collapse. progress is
        // |offset| / range. Up to 0.5 the bar is hidden. Above that, alpha = (progress - 0.5) /
        // 0.5: with a range of 400 and an offset of -300, progress is 0.75 and alpha is 0.5, and
        // at full collapse alpha is 1.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            int totalScrollRange = appBarLayout1.getTotalScrollRange();
            float currentOffset = (float) Math.abs(verticalOffset);
            float progress = currentOffset * 1.0f / (float) totalScrollRange;

            if (progress <= 0.5f) {
                // Visibility changes only when the 0.5 threshold is crossed. Alpha is reset to 0
                // on hiding so the bar does not flash at its old opacity when it shows again.
                if (topBarLayout.getVisibility() != View.INVISIBLE) {
                    topBarLayout.setVisibility(View.INVISIBLE);
                    topBarLayout.setAlpha(0f);
                }
            } else {
                if (topBarLayout.getVisibility() != View.VISIBLE) {
                    topBarLayout.setVisibility(View.VISIBLE);
                }
                float alpha = (progress - 0.5f) / 0.5f;
                topBarLayout.setAlpha(alpha);
            }
        });
    }

    private void loadCounts() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> jsonMap = new HashMap<>();
        // This request sends the circle id under the key "id".
        jsonMap.put("id", circleId);

        RequestHelper.post(
                CircleCourseSquareActivity.this,
                holder, jsonMap,
                ServerUrls.courseSquareBaseInfoUrl,
                "CXC_CircleCourseSquare"
        );
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // The totals update only on code 200 with a non-null "content" object. A
                    // missing field reads as 0 through optInt, and other codes change nothing.
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject contentObject = jsonObject.optJSONObject("content");
                        if (contentObject != null) {
                            totalCourseSchedule = contentObject.optInt("totalCourseSchedule");
                            totalDownloads = contentObject.optInt("totalDownloads");
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleCourseSquare", "JSONException: " + e.getMessage());
                }
            }

            // There is nothing to clear here because this request shows no loading dialog.
            @Override
            public void onFinish() {
            }
        };
    }

    private void initSearchAndIndicators() {
        View backButton = findViewById(R.id.back_square_course_circle);
        FixedLineHeightEditText searchEdit = findViewById(R.id.search_square_course_circle);
        numCourseView = findViewById(R.id.numCourse_square_course_circle);
        numLoadView = findViewById(R.id.numLoad_square_course_circle);
        hotIndicator = findViewById(R.id.indicatorHot_square_course_circle);
        newIndicator = findViewById(R.id.indicatorNew_square_course_circle);
        viewPager = findViewById(R.id.viewpager2_square_course_circle);

        // Passes a limit of 30 for the search box.
        EditTextUtils.setEditTextInputSpace(searchEdit, 30);

        searchEdit.setOnKeyListener((view, keyCode, keyEvent) -> {
            // Reacts only to the ACTION_DOWN of Enter, so one press posts one search. Returning
            // false lets the key event go on to normal handling.
            if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (searchEdit.getText() != null) {
                    final String searchName = searchEdit.getText().toString().trim();
                    // Type 0 carries the trimmed query. A query of only spaces is sent as an empty
                    // string.
                    EventBus.getDefault().post(new CircleCourseEvent(0, searchName));
                    KeyboardUtils.hideKeyboard(CircleCourseSquareActivity.this);
                }
            }
            return false;
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs whenever an edit leaves the box empty, whether by deleting or by setting
                // empty text, and posts type 1 with "".
                if (TextUtils.isEmpty(s.toString()))
                    EventBus.getDefault().post(new CircleCourseEvent(1, ""));
            }
        });

        backButton.setOnClickListener(this);
        hotIndicator.setOnClickListener(this);
        newIndicator.setOnClickListener(this);
    }

    private void initPager() {
        // Page 0 is created with 1 as its second argument and page 1 with 0. The indicator code
        // below treats page 0 as the hot tab and page 1 as the new tab.
        fragments.add(CircleCourseSquareFragment.newInstance(circleId, 1));
        fragments.add(CircleCourseSquareFragment.newInstance(circleId, 0));

        FragmentListAdapter fragmentListAdapter = new FragmentListAdapter(this, fragments);
        // A limit of 2 keeps both pages alive, so switching tabs does not recreate a fragment.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(fragmentListAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // The selected tab gets the pressed background and fontColor_black1, and the other
                // tab gets the normal background and fontColor_black3.
                switch (position) {
                    case 0://热度
                        hotIndicator.setBackgroundResource(R.drawable.bg_circle_course_square_indicator_pressed);
                        hotIndicator.setTextColor(ContextCompat.getColor(CircleCourseSquareActivity.this, R.color.fontColor_black1));
                        newIndicator.setBackgroundResource(R.drawable.bg_circle_course_square_indicator_normal);
                        newIndicator.setTextColor(ContextCompat.getColor(CircleCourseSquareActivity.this, R.color.fontColor_black3));
                        break;
                    case 1://最新
                        hotIndicator.setBackgroundResource(R.drawable.bg_circle_course_square_indicator_normal);
                        hotIndicator.setTextColor(ContextCompat.getColor(CircleCourseSquareActivity.this, R.color.fontColor_black3));
                        newIndicator.setBackgroundResource(R.drawable.bg_circle_course_square_indicator_pressed);
                        newIndicator.setTextColor(ContextCompat.getColor(CircleCourseSquareActivity.this, R.color.fontColor_black1));
                        break;
                }
            }
        });
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == 0) {
            // Both totals go through NumberFormatUtils.getTenThousandOfANumber before display.
            // Message 0 comes only from loadCounts.
            numCourseView.setText(NumberFormatUtils.getTenThousandOfANumber(totalCourseSchedule));
            numLoadView.setText(NumberFormatUtils.getTenThousandOfANumber(totalDownloads));
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tab taps only move the pager, and the page-change callback in initPager does the
        // restyling.
        if (id == R.id.back_square_course_circle) {
            finish();
        } else if (id == R.id.indicatorHot_square_course_circle) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.indicatorNew_square_course_circle) {
            viewPager.setCurrentItem(1);
        }
    }
}
