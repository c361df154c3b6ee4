/*
 * Lets the user publish the schedule that is currently configured on the device to a circle, with
 * a name, an optional introduction and up to six tags. onCreate reads the circle id and a
 * suggested title from the intent and builds the views. A background thread then loads the
 * configured course from the local database and serializes it into courseInfoJson. tagList backs
 * the tag adapter and is shared with CourseTagEditPopup through package-private accessors: the
 * popup adds and edits tags, while this activity deletes them. Upload sends everything in one
 * POST, and a success reply is handed to handleMessage, which shows a toast and closes the screen.
 */
package com.eldenor.semiknow.core.circle.tools.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.Gson;
import com.eldenor.semiknow.R;
import com.lxj.xpopup.XPopup;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.bean.CourseExportJsonBean;
import com.eldenor.semiknow.db.bean.CourseConfigBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.db.livedata.CourseWithDetailsAndTimes;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.HalfRadiusLinearLayout;
import com.eldenor.semiknow.view.NoItemAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.CourseShareAdapter;
import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import app.ui.ClickEventTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleCourseShareActivity extends BaseActivity implements View.OnClickListener, CourseShareAdapter.OnShareClickListener {
    /**
     * Falls back to 0 when the intent has no "circleId" extra; uploadCourse sends it unchanged as
     * "communityId".
     */
    private int circleId;
    private String title;
    /**
     * Written by the loadCourseInfo thread. It stays null when there is no course config or no
     * matching course, and uploadCourse refuses to send until it is non-empty.
     */
    private String courseInfoJson;
    /**
     * The one list the adapter was built with. Every change is made here first and then reported
     * to the adapter with the matching insert, refresh or remove call, so the two stay in step.
     */
    private final List<String> tagList = new ArrayList<>();
    private final Gson gson = new Gson();
    private CourseShareAdapter adapter;
    private FixedLineHeightEditText nameEdit, contentEdit;
    private AppCompatButton upButton;
    private HalfRadiusLinearLayout tagLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_tools_course_share);
        edgeToEdge();

        Intent intent = getIntent();
        circleId = intent.getIntExtra("circleId", 0);
        title = getIntent().getStringExtra("title");
        initViews();
        loadCourseInfo();
    }

    public void edgeToEdge() {
        Space space = findViewById(R.id.space_share_course_circle);
        applyInsetsWithAssist(R.id.edgeToEdge_share_course_circle, space, false);
    }

    private void initViews() {
        View backButton = findViewById(R.id.back_share_course_circle);
        nameEdit = findViewById(R.id.nameEdit_share_course_circle);
        contentEdit = findViewById(R.id.contentEdit_share_course_circle);
        tagLayout = findViewById(R.id.tagAddItem_share_course_circle);
        upButton = findViewById(R.id.upData_share_course_circle);

        RecyclerView tagRecycler = findViewById(R.id.recyclerView_share_course_circle);

        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);

        tagRecycler.setLayoutManager(flexboxLayoutManager);
        adapter = new CourseShareAdapter(this, tagList);
        tagRecycler.setItemAnimator(new NoItemAnimator());
        tagRecycler.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        // The 25 passed here is the same limit used below to cut the prefilled title.
        EditTextUtils.setEditTextInputSpace(nameEdit, 25);
        EditTextUtils.setEditTextInputSpace(contentEdit, 150);

        // A suggested title prefills the name and enables upload at once. A 30-character title
        // keeps its first 25 characters, and a 10-character title is used whole.
        if (!TextUtils.isEmpty(title)) {
            String newName = (title.length() > 25) ?
                    title.substring(0, 25) : title;
            nameEdit.setText(newName);
            upButton.setEnabled(true);
        }

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trims before testing, so a name of only spaces such as "   " leaves upload
                // disabled.
                upButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });

        backButton.setOnClickListener(this);
        // Tag-add and upload clicks go through a ClickEventTracker that wraps this listener, while
        // back is handled directly. All three end in onClick.
        tagLayout.setOnClickListener(new ClickEventTracker(this));
        upButton.setOnClickListener(new ClickEventTracker(this));
    }

    private void loadCourseInfo() {
        // The database is queried off the main thread. The only result is the courseInfoJson
        // field, which uploadCourse reads later.
        new Thread(() -> {
            CourseConfigBean configBean = AppDatabase.getInstance().courseDao().getCourseConfig();
            // If there is no config or no course with the stored id, nothing is built, and a later
            // upload shows the retry toast instead of sending.
            if (configBean != null) {
                CourseWithDetailsAndTimes courseWithDetailsAndTimes = AppDatabase.getInstance().courseDao()
                        .getDataFullCourse(configBean.getCourseId());
                if (courseWithDetailsAndTimes != null) {
                    CourseExportJsonBean exportJsonBean = new CourseExportJsonBean();
                    exportJsonBean.setName(courseWithDetailsAndTimes.courseBean.getName());
                    exportJsonBean.setStartDate(courseWithDetailsAndTimes.courseBean.getStartDate());
                    exportJsonBean.setEndDate(courseWithDetailsAndTimes.courseBean.getEndDate());
                    exportJsonBean.setWeekendVisibility(courseWithDetailsAndTimes.courseBean.isWeekendVisibility());
                    exportJsonBean.setCourses(courseWithDetailsAndTimes.courseDetailsBeans);
                    exportJsonBean.setCourseTimes(courseWithDetailsAndTimes.courseTimeBeans);

                    // Packs the course name, start and end dates, weekend visibility, course
                    // details and time slots into one JSON string. It is sent as a string value,
                    // not as a nested object.
                    courseInfoJson = gson.toJson(exportJsonBean);
                    LogUtils.d("CXC_CircleCourseShare", courseInfoJson);
                }
            }
        }).start();
    }

    /**
     * Position -1 with null text opens the popup in add mode. Any other position opens it in edit
     * mode, prefilled with that tag's current text.
     */
    private void showTagDialog(int position, String tagText) {
        new XPopup.Builder(this)
                .autoFocusEditText(true)
                .autoOpenSoftInput(true)
                .asCustom(new CourseTagEditPopup(this, this, tagText, position))
                .show();
    }

    @Override
    public void onShareClick(View v, int position, String content) {
        int id = v.getId();

        if (id == R.id.content_item_share_course_circle) {
            showTagDialog(position, content);
        } else if (id == R.id.delete_item_share_course_circle) {
            // The removal runs only when BaseUtils.isNotifyItem accepts the position for this
            // list. The list shrinks first, then the adapter, and then the add entry is checked
            // again so it reappears when the count drops below six.
            if (BaseUtils.isNotifyItem(tagList, position)) {
                tagList.remove(position);
                adapter.removeItem(position);
                updateTagAddVisibility();
            }
        }
    }

    void updateTagAddVisibility() {
        // Six tags is the cap: with six, the add entry is hidden so add mode cannot be opened from
        // it. Deleting one brings the count to 5 and shows the entry again.
        if (tagList.size() >= 6) {
            tagLayout.setVisibility(View.GONE);
        } else {
            tagLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Package-private so CourseTagEditPopup can change the list and the adapter directly.
     */
    List<String> getTagList() {
        return tagList;
    }

    CourseShareAdapter getAdapter() {
        return adapter;
    }

    private void uploadCourse() {
        // Blocks the request while the JSON is missing, either because the loading thread has not
        // finished or because there is no course.
        if (TextUtils.isEmpty(courseInfoJson)) {
            ToastUtils.shortMessage(this, "网络异常，请稍后再试~");
            return;
        }

        String courseName = EditTextUtils.getEditString(nameEdit);
        String courseIntro = EditTextUtils.getEditString(contentEdit);

        // The loading dialog shown here is dismissed in the callback's onFinish.
        LoadingManager.show(this, null);
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();

        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("communityId", circleId);
        jsonMap.put("courseScheduleName", courseName);
        // An empty introduction and an empty tag list are left out of the body entirely. When tags
        // are present they go as a String array.
        if (!TextUtils.isEmpty(courseIntro)) {
            jsonMap.put("courseScheduleIntroduction", courseIntro);
        }
        if (!tagList.isEmpty()) {
            jsonMap.put("tagList", tagList.toArray(new String[0]));
        }
        jsonMap.put("courseInfo", courseInfoJson);

        RequestHelper.post(
                CircleCourseShareActivity.this,
                holder, jsonMap,
                ServerUrls.courseScheduleShareUrl,
                "CXC_CircleCourseShare"
        );
        // A code of 200 is handed to handleMessage through message 0. Any other code toasts the
        // server's message and keeps the screen open. A reply that fails to parse is only logged.
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");

                    if (code == 200) {
                        handler.sendEmptyMessage(0);
                    } else {
                        ToastUtils.shortMessage(CircleCourseShareActivity.this, message, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleCourseShare", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Dismisses the loading dialog whether the request succeeded or not.
                LoadingManager.dismiss();
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.back_share_course_circle) {
            finish();
        } else if (id == R.id.tagAddItem_share_course_circle) {
            // Add mode: no position and no starting text.
            showTagDialog(-1, null);
        } else if (id == R.id.upData_share_course_circle) {
            uploadCourse();
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Message 0 comes only from a successful upload. It toasts, then closes the activity.
        if (msg.what == 0) {
            ToastUtils.shortMessage(this, "已分享到广场", true);
            finish();
        }
        return false;
    }
}
