/*
 * Finishes a group-call invite for a group that is not yet in the local conversation list, using
 * the group-get response requested by showGroupInvite. On code 200 it takes the first entry's
 * member list and, on a new thread, writes each member's name and avatar into the matching
 * prepared AnswerUserBean and upserts the member into the local group-member table. After the loop
 * it shows the floating call widget if overlays are allowed, or else opens the group answer
 * activity, both on the main looper. The inviter's name and avatar become the caller shown; a
 * non-200 code or a missing content, data or members value shows nothing.
 */
package com.eldenor.semiknow.service;

import app.http.BaseCallback;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.eldenor.semiknow.bean.AnswerUserBean;
import com.eldenor.semiknow.core.letter.chat.voice.VoiceGroupAnswerActivity;
import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.view.FloatingWidgetManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInviteCallback extends BaseCallback {
    private final GrayInnerService service;
    /**
     * The inviter's id; the member whose imId equals it provides the caller name and avatar passed
     * to the UI.
     */
    private final String targetId;
    /**
     * The entry list built by the service; entries are updated in place and the same list is
     * handed to the widget or activity.
     */
    private final ArrayList<AnswerUserBean> answerUsers;
    private final String groupId;

    public GroupInviteCallback(GrayInnerService service, String targetId,
                               ArrayList<AnswerUserBean> answerUsers, String groupId) {
        this.service = service;
        this.targetId = targetId;
        this.answerUsers = answerUsers;
        this.groupId = groupId;
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            if (code == 200) {
                JSONObject contentJson = jsonObject.optJSONObject("content");
                if (contentJson != null) {
                    JSONArray dataArray = contentJson.optJSONArray("data");
                    if (dataArray != null && dataArray.length() > 0) {
                        // Only the first element of data is read; further elements are ignored.
                        JSONArray jsonArray = dataArray.optJSONObject(0).optJSONArray("members");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            AtomicReference<String> name = new AtomicReference<>();
                            AtomicReference<String> head = new AtomicReference<>();
                            // The database writes run on a new thread, so they stay off the thread
                            // that delivers this callback.
                            new Thread(() -> {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String imId = jsonArray.optJSONObject(i).optString("imId");
                                    String username = jsonArray.optJSONObject(i).optString("username");
                                    String avatar = jsonArray.optJSONObject(i).optString("avatar");
                                    String remark = jsonArray.optJSONObject(i).optString("remark");

                                    if (TextUtils.equals(imId, targetId)) {
                                        name.set(username);
                                        head.set(avatar);
                                    }

                                    //再次更新状态
                                    AnswerUserBean tempUser = new AnswerUserBean();
                                    tempUser.setImId(imId);
                                    // indexOf finds the entry equal to a bean that holds only this
                                    // imId; -1 means the member is not among the invited
                                    // participants and only the database step runs.
                                    int userIndex = answerUsers.indexOf(tempUser);

                                    if (userIndex != -1) {
                                        // The name and avatar are copied only when
                                        // BaseUtils.isNotifyItem accepts that index.
                                        if (BaseUtils.isNotifyItem(answerUsers, userIndex)) {
                                            answerUsers.get(userIndex).setName(username);
                                            answerUsers.get(userIndex).setHead(avatar);
                                        }
                                    }

                                    //同步
                                    UserGroupBean groupBean = new UserGroupBean();
                                    groupBean.setUserId(imId);
                                    groupBean.setName(username);
                                    groupBean.setAvatar(avatar);

                                    // remark is written by the update, which follows the insert for new rows.
                                    UserGroupBean group = AppDatabase.getInstance().msgDao().getUserGroupByUserId(imId);
                                    if (group != null) {
                                        AppDatabase.getInstance().msgDao().updateUserGroupByUserId(imId, username, avatar, remark);
                                    } else {
                                        AppDatabase.getInstance().msgDao().insertUserGroup(groupBean);
                                        AppDatabase.getInstance().msgDao().updateUserGroupByUserId(imId, username, avatar, remark);
                                    }
                                }

                                // The UI appears only after every member is processed, so the
                                // shown list already carries the fetched names.
                                if (Settings.canDrawOverlays(service)) {
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        FloatingWidgetManager.getInstance().showFloatingWidget(service
                                                , groupId, answerUsers, name.get(), head.get());
                                    });
                                } else {
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        Intent intent = new Intent(service, VoiceGroupAnswerActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("isAnswer", false);
                                        intent.putExtra("groupId", groupId);
                                        intent.putExtra("toUserName", name.get());
                                        intent.putExtra("toUserHead", head.get());
                                        // The same list object that was filled in above is
                                        // attached as the activity's participant list.
                                        intent.putParcelableArrayListExtra("dataUser", answerUsers);
                                        service.startActivity(intent);
                                    });
                                }
                            }).start();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed body is logged and no call UI is shown.
            LogUtils.e("CXC_GrayInnerService", "JSONException: " + e.getMessage());
        }
    }

    @Override
    public void onFinish() {
    }
}
