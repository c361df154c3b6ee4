/*
 * Lets a circle manager pick one of three join modes: everyone (channel list [0]), selected
 * channels (ids 1 to 5), or an empty channel list. loadSettings fetches the circle's enabled
 * channel ids into the shared channels list and derives joinState from them. It then posts message
 * 0 so handleMessage redraws the three choice icons and the channel switches on the handler's
 * thread. Each tap on a choice or a switch edits channels and calls saveChannels, which sends the
 * whole list and reloads the settings after a 200 reply. The updating flag keeps switch changes
 * made by handleMessage from being saved back.
 */
package com.eldenor.semiknow.core.circle.manage.join;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import com.lzy.okgo.OkGo;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.SwitchCompatMinWidth;
import com.eldenor.semiknow.view.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleManageJoinActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public View joinIcon1;
    public View joinIcon2;
    public View joinIcon3;
    public ConstraintLayout changeLayout;
    public AppCompatTextView inviteItem;
    public AppCompatTextView studentsItem;
    public AppCompatTextView questionItem;
    public AppCompatTextView identityItem;
    public SwitchCompatMinWidth inviteSwitch;
    public SwitchCompatMinWidth studentsSwitch;
    public SwitchCompatMinWidth questionSwitch;
    public SwitchCompatMinWidth identitySwitch;
    public SwitchCompatMinWidth checkSwitch;
    /**
     * Derived from the last loaded list as modeAll, modeSelect or modeNone and used to pick the
     * branch in handleMessage; its default 0 equals modeAll.
     */
    public int joinState;
    /**
     * modeAll (0) is also the channel id sent for open joining, so a server id 0 maps directly to
     * that mode; modeSelect and modeNone are negative, so they differ from every channel id 0 to
     * 5. These are constant variables, which lets handleMessage use them as case labels.
     */
    public final int modeSelect = -10;
    public final int modeNone = -1;
    public final int modeAll = 0;
    /**
     * Channel ids as exchanged with the server; each of the five switches adds or removes exactly
     * one of them.
     */
    public final int channelInvite = 1;
    public final int channelStudents = 2;
    public final int channelQuestion = 3;
    public final int channelCheck = 4;
    public final int channelIdentity = 5;
    /**
     * Working copy of the enabled channel ids: rebuilt on each successful load, edited by clicks
     * and switches, and sent whole by saveChannels.
     */
    public final List<Integer> channels = new ArrayList<>();
    // Set while the switches are updated from loaded data, so their listeners do not save again
    public boolean updating = false;
    /**
     * Read from the launching intent's circleId extra, 0 if absent; sent as id when loading, as
     * communityId when saving, and passed on to each sub-screen.
     */
    public int circleId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_manage_join);
        edgeToEdge();
        circleId = getIntent().getIntExtra("circleId", 0);
        initViews();
        // Runs after initViews because the reply ends in handleMessage touching the views found
        // there.
        loadSettings();
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_join_manage_circle);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_join_manage_circle, topBar, false);
    }

    private void loadSettings() {
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("id", circleId);
        RequestHelper.post(this, callbackHolder, params, ServerUrls.managerChannelUrl, "CXC_CircleManageJoin");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJO = new JSONObject(response);
                    if (responseJO.optInt("code") == 200) {
                        // Cleared only on a 200 reply, so a failed or non-200 reply leaves the
                        // previous list and screen untouched.
                        channels.clear();
                        JSONArray channelsJA = responseJO.optJSONArray("content");
                        if (channelsJA != null && channelsJA.length() > 0) {
                            for (int i = 0; i < channelsJA.length(); i++) {
                                JSONObject channelJO = channelsJA.optJSONObject(i);
                                // joinState follows the last recognised id in array order: [0]
                                // gives modeAll, [1,4] gives modeSelect, and [0,4] also ends as
                                // modeSelect. Ids outside 0 to 5 leave joinState as it was but are
                                // still kept in channels and sent back on the next save.
                                int channelId = channelJO.optInt("id");
                                if (channelId == modeAll) {
                                    joinState = modeAll;
                                } else if (channelId == channelInvite || channelId == channelStudents || channelId == channelIdentity
                                        || channelId == channelQuestion || channelId == channelCheck) {
                                    joinState = modeSelect;
                                }
                                channels.add(channelId);
                            }
                        } else {
                            // An empty or absent content array means no channel is enabled.
                            joinState = modeNone;
                        }
                        // Defers the redraw to handleMessage instead of touching views inside the
                        // network callback.
                        handler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleManageJoin", "JSONException: " + e.getMessage());
                }
            }
        };
    }

    private void initViews() {
        AppCompatTextView joinItem1 = findViewById(R.id.joinItem1_join_manage_circle);
        AppCompatTextView joinItem2 = findViewById(R.id.joinItem2_join_manage_circle);
        AppCompatTextView joinItem3 = findViewById(R.id.joinItem3_join_manage_circle);
        joinIcon1 = findViewById(R.id.joinIcon1_join_manage_circle);
        joinIcon2 = findViewById(R.id.joinIcon2_join_manage_circle);
        joinIcon3 = findViewById(R.id.joinIcon3_join_manage_circle);
        changeLayout = findViewById(R.id.changeItem_join_manage_circle);
        inviteItem = findViewById(R.id.inviteItem_join_manage_circle);
        studentsItem = findViewById(R.id.studentsItem_join_manage_circle);
        identityItem = findViewById(R.id.identityItem_join_manage_circle);
        questionItem = findViewById(R.id.questionItem_join_manage_circle);
        inviteSwitch = findViewById(R.id.inviteSwitch_join_manage_circle);
        studentsSwitch = findViewById(R.id.studentsSwitch_join_manage_circle);
        identitySwitch = findViewById(R.id.identitySwitch_join_manage_circle);
        questionSwitch = findViewById(R.id.questionSwitch_join_manage_circle);
        checkSwitch = findViewById(R.id.checkSwitch_join_manage_circle);

        joinItem1.setOnClickListener(this);
        joinItem2.setOnClickListener(this);
        joinItem3.setOnClickListener(this);
        inviteItem.setOnClickListener(this);
        studentsItem.setOnClickListener(this);
        identityItem.setOnClickListener(this);
        questionItem.setOnClickListener(this);
        inviteSwitch.setOnCheckedChangeListener(this);
        studentsSwitch.setOnCheckedChangeListener(this);
        identitySwitch.setOnCheckedChangeListener(this);
        questionSwitch.setOnCheckedChangeListener(this);
        checkSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 0, sent after a successful load, redraws; other values are ignored.
        if (msg.what == 0) {
            switch (joinState) {
                case modeNone:
                    // Third choice marked; the switch panel is made INVISIBLE, so it keeps its
                    // layout space.
                    joinIcon1.setVisibility(View.INVISIBLE);
                    joinIcon2.setVisibility(View.INVISIBLE);
                    joinIcon3.setVisibility(View.VISIBLE);
                    changeLayout.setVisibility(View.INVISIBLE);
                    break;
                case modeSelect:
                    joinIcon1.setVisibility(View.INVISIBLE);
                    // Second choice marked and the channel switch panel shown.
                    joinIcon2.setVisibility(View.VISIBLE);
                    joinIcon3.setVisibility(View.INVISIBLE);
                    changeLayout.setVisibility(View.VISIBLE);
                    // Raised before any setChecked so onCheckedChanged returns at once; otherwise
                    // syncing to loaded data would start a save, which reloads, which syncs again.
                    // setChecked is also only called when the state actually differs.
                    updating = true;
                    // Each switch mirrors membership in channels, and its settings row shows only
                    // while that channel is on; e.g. channels [1,4] turns on the invite and check
                    // switches, shows the invite row and hides the other rows.
                    if (channels.contains(channelInvite)) {
                        if (!inviteSwitch.isChecked()) inviteSwitch.setChecked(true);
                        inviteItem.setVisibility(View.VISIBLE);
                    } else {
                        if (inviteSwitch.isChecked()) inviteSwitch.setChecked(false);
                        inviteItem.setVisibility(View.GONE);
                    }
                    if (channels.contains(channelStudents)) {
                        if (!studentsSwitch.isChecked()) studentsSwitch.setChecked(true);
                        studentsItem.setVisibility(View.VISIBLE);
                    } else {
                        if (studentsSwitch.isChecked()) studentsSwitch.setChecked(false);
                        studentsItem.setVisibility(View.GONE);
                    }
                    if (channels.contains(channelIdentity)) {
                        if (!identitySwitch.isChecked()) identitySwitch.setChecked(true);
                        identityItem.setVisibility(View.VISIBLE);
                    } else {
                        if (identitySwitch.isChecked()) identitySwitch.setChecked(false);
                        identityItem.setVisibility(View.GONE);
                    }
                    if (channels.contains(channelQuestion)) {
                        if (!questionSwitch.isChecked()) questionSwitch.setChecked(true);
                        questionItem.setVisibility(View.VISIBLE);
                    } else {
                        if (questionSwitch.isChecked()) questionSwitch.setChecked(false);
                        questionItem.setVisibility(View.GONE);
                    }
                    // The check channel has a switch but no settings row to show or hide.
                    if (channels.contains(channelCheck)) {
                        if (!checkSwitch.isChecked()) checkSwitch.setChecked(true);
                    } else {
                        if (checkSwitch.isChecked()) checkSwitch.setChecked(false);
                    }
                    updating = false;
                    break;
                case modeAll:
                    // First choice marked; the switch panel is hidden as in modeNone.
                    joinIcon1.setVisibility(View.VISIBLE);
                    joinIcon2.setVisibility(View.INVISIBLE);
                    joinIcon3.setVisibility(View.INVISIBLE);
                    changeLayout.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each top choice replaces the list outright: [0] for the first, [4] alone for the second
        // (so only the check switch comes back on), and an empty list for the third. The reload
        // after saving then selects the matching mode.
        if (id == R.id.joinItem1_join_manage_circle) {
            channels.clear();
            channels.add(modeAll);
            saveChannels();
        } else if (id == R.id.joinItem2_join_manage_circle) {
            channels.clear();
            channels.add(channelCheck);
            saveChannels();
        } else if (id == R.id.joinItem3_join_manage_circle) {
            channels.clear();
            saveChannels();
        } else if (id == R.id.inviteItem_join_manage_circle) {
            // Each row opens that channel's own settings screen with the same circleId.
            Intent inviteIntent = new Intent(this, CircleManageJoinInviteListActivity.class);
            inviteIntent.putExtra("circleId", circleId);
            startActivity(inviteIntent);
        } else if (id == R.id.studentsItem_join_manage_circle) {
            Intent studentsIntent = new Intent(this, CircleManageJoinStudentsActivity.class);
            studentsIntent.putExtra("circleId", circleId);
            startActivity(studentsIntent);
        } else if (id == R.id.identityItem_join_manage_circle) {
            Intent identityIntent = new Intent(this, CircleManageJoinIdentityActivity.class);
            identityIntent.putExtra("circleId", circleId);
            startActivity(identityIntent);
        } else if (id == R.id.questionItem_join_manage_circle) {
            Intent questionIntent = new Intent(this, CircleManageJoinQuestionListActivity.class);
            questionIntent.putExtra("circleId", circleId);
            startActivity(questionIntent);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips changes made by handleMessage while it syncs the switches to loaded data.
        if (updating) return;
        int id = buttonView.getId();
        if (id == R.id.inviteSwitch_join_manage_circle) {
            if (isChecked) {
                channels.add(channelInvite);
            } else {
                // The Integer cast selects List.remove(Object); a plain int would call remove(int)
                // and drop the element at that index, e.g. remove(1) would delete the second entry
                // whatever it holds.
                channels.remove((Integer) channelInvite);
            }
            saveChannels();
        } else if (id == R.id.studentsSwitch_join_manage_circle) {
            if (isChecked) {
                channels.add(channelStudents);
            } else {
                channels.remove((Integer) channelStudents);
            }
            saveChannels();
        } else if (id == R.id.identitySwitch_join_manage_circle) {
            if (isChecked) {
                channels.add(channelIdentity);
            } else {
                channels.remove((Integer) channelIdentity);
            }
            saveChannels();
        } else if (id == R.id.questionSwitch_join_manage_circle) {
            if (isChecked) {
                channels.add(channelQuestion);
            } else {
                channels.remove((Integer) channelQuestion);
            }
            saveChannels();
        } else if (id == R.id.checkSwitch_join_manage_circle) {
            if (isChecked) {
                channels.add(channelCheck);
            } else {
                channels.remove((Integer) channelCheck);
            }
            saveChannels();
        }
    }

    public final void saveChannels() {
        // OkGo's cancelTag drops any pending requests registered under this activity as tag before
        // the new list is sent.
        OkGo.getInstance().cancelTag(this);
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        params.put("communityId", circleId);
        // The list object itself goes in the body, so the server receives the full set of enabled
        // ids, not just the change.
        params.put("channels", channels);
        RequestHelper.post(this, callbackHolder, params, ServerUrls.managerChannelUpdateStatusUrl, "CXC_CircleManageJoin");
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJO = new JSONObject(response);
                    if (responseJO.optInt("code") == 200) {
                        // The reload replaces channels and joinState with the server's view, so
                        // any switch it did not accept flips back. On a non-200 reply nothing is
                        // reloaded, and the switch and channels keep the local edit.
                        CircleManageJoinActivity.this.loadSettings();
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleManageJoin", "JSONException: " + e.getMessage());
                }
            }
        };
    }
}
