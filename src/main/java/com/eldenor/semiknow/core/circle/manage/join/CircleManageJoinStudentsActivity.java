/*
 * Lets a circle manager choose which student details are required to join, using five switches
 * that each stand for an integer id from 2 to 6. The id list is loaded from the server into
 * selectedIds and then applied to the switches through a handler message. Toggling a switch edits
 * selectedIds and sends the whole list back. After a successful save the list is loaded again, so
 * the switches are synced to what the server returns.
 */
package com.eldenor.semiknow.core.circle.manage.join;

import android.os.Bundle;
import android.os.Message;
import android.widget.CompoundButton;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.SwitchCompatMinWidth;
import com.eldenor.semiknow.view.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleManageJoinStudentsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private int circleId;

    private SwitchCompatMinWidth codeSwitch, majorSwitch, gradeSwitch, classSwitch, otherSwitch;

    /**
     * Id sent for each switch: code 2, major 3, grade 4, class 5 and other 6. Both handleMessage
     * and onCheckedChanged rely on this mapping.
     */
    private final int codeType = 2, majorType = 3, gradeType = 4, classType = 5, otherType = 6;
    /**
     * Holds every id the server returned, including any outside the range 2 to 6. Such ids stay in
     * the list and are sent back unchanged on each save.
     */
    private final List<Integer> selectedIds = new ArrayList<>();

    // Set while switches are synced from the server, so no save is triggered
    private boolean updatingSwitches = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_manage_join_students);

        edgeToEdge();

        circleId = getIntent().getIntExtra("circleId", 0);

        initSwitches();

        loadStudentInfo();
    }

    /**
     * On a 200 code, replaces selectedIds with the server's content array of integers, then sends
     * message 0 so that handleMessage updates the switches. No loading dialog is shown here, and
     * parse failures are only logged.
     */
    private void loadStudentInfo() {
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("communityId", circleId);
        RequestHelper.post(this, callbackHolder, params, ServerUrls.managerChannelStudentInfoUrl, "CXC_CircleManageJoinStudents");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") == 200) {
                        selectedIds.clear();

                        JSONArray jsonArray = jsonObject.optJSONArray("content");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                int id = jsonArray.optInt(i);
                                selectedIds.add(id);
                            }
                        }

                        handler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleManageJoinStudents", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    private void initSwitches() {
        codeSwitch = findViewById(R.id.codeSwitch_students_join_manage_circle);
        majorSwitch = findViewById(R.id.majorSwitch_students_join_manage_circle);
        gradeSwitch = findViewById(R.id.gradeSwitch_students_join_manage_circle);
        classSwitch = findViewById(R.id.classSwitch_students_join_manage_circle);
        otherSwitch = findViewById(R.id.otherSwitch_students_join_manage_circle);

        codeSwitch.setOnCheckedChangeListener(this);
        majorSwitch.setOnCheckedChangeListener(this);
        gradeSwitch.setOnCheckedChangeListener(this);
        classSwitch.setOnCheckedChangeListener(this);
        otherSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Sends the full selectedIds list rather than only the change. A 200 reply calls
     * loadStudentInfo to resync the switches.
     */
    private void saveIds() {
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("communityId", circleId);
        params.put("ids", selectedIds);
        RequestHelper.post(this, callbackHolder, params, ServerUrls.managerChannelStudentInfoSetUrl, "CXC_CircleManageJoinStudents");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") == 200) {
                        loadStudentInfo();
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleManageJoinStudents", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_students_join_manage_circle);
        topBar.setLeftArrowListener(this);

        applyInsetsToTopBarAssist(R.id.edgeToEdge_students_join_manage_circle, topBar, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            // The guard is set before any setChecked call. setChecked fires onCheckedChanged,
            // which would otherwise add or remove the id again and start another save and reload.
            updatingSwitches = true;

            // Only switches whose state differs are set. For example, with content [2, 4], code
            // and grade turn on and the other three turn off.
            if (codeSwitch.isChecked() != selectedIds.contains(codeType)) {
                codeSwitch.setChecked(selectedIds.contains(codeType));
            }

            if (majorSwitch.isChecked() != selectedIds.contains(majorType)) {
                majorSwitch.setChecked(selectedIds.contains(majorType));
            }

            if (gradeSwitch.isChecked() != selectedIds.contains(gradeType)) {
                gradeSwitch.setChecked(selectedIds.contains(gradeType));
            }

            if (classSwitch.isChecked() != selectedIds.contains(classType)) {
                classSwitch.setChecked(selectedIds.contains(classType));
            }

            if (otherSwitch.isChecked() != selectedIds.contains(otherType)) {
                otherSwitch.setChecked(selectedIds.contains(otherType));
            }

            updatingSwitches = false;
        }

        // Returns false, so the message is not reported as handled.
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (updatingSwitches) {
            return;
        }

        int id = buttonView.getId();
        if (id == R.id.codeSwitch_students_join_manage_circle) {
            if (isChecked) {
                // No duplicate check is made here; in the synced state an unchecked switch's id is
                // absent from the list.
                selectedIds.add(codeType);
            } else {
                // Integer.valueOf selects remove(Object). remove(int) would treat 2 as a position
                // and drop the third element instead.
                selectedIds.remove(Integer.valueOf(codeType));
            }

            saveIds();
        } else if (id == R.id.majorSwitch_students_join_manage_circle) {
            if (isChecked) {
                selectedIds.add(majorType);
            } else {
                selectedIds.remove(Integer.valueOf(majorType));
            }

            saveIds();
        } else if (id == R.id.gradeSwitch_students_join_manage_circle) {
            if (isChecked) {
                selectedIds.add(gradeType);
            } else {
                selectedIds.remove(Integer.valueOf(gradeType));
            }

            saveIds();
        } else if (id == R.id.classSwitch_students_join_manage_circle) {
            if (isChecked) {
                selectedIds.add(classType);
            } else {
                selectedIds.remove(Integer.valueOf(classType));
            }

            saveIds();
        } else if (id == R.id.otherSwitch_students_join_manage_circle) {
            if (isChecked) {
                selectedIds.add(otherType);
            } else {
                selectedIds.remove(Integer.valueOf(otherType));
            }

            saveIds();
        }
    }
}
