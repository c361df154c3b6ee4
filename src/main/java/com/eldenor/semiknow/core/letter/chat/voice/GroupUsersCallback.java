/*
 * Handles the server's reply to a user-info lookup for a peer that connected but was not known
 * locally. A reply with code 200 and a non-empty content.data array is processed on a new worker
 * thread. Each entry becomes a call participant, is cached in the activity's group member map and
 * is written to the local database. One refresh message is sent after the whole array is handled,
 * and parse errors are only logged.
 */
package com.eldenor.semiknow.core.letter.chat.voice;

import app.http.BaseCallback;

import com.eldenor.semiknow.bean.AnswerUserBean;
import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//群用户响应类
public class GroupUsersCallback extends BaseCallback {

    private final VoiceGroupCallActivity activity;

    public GroupUsersCallback(VoiceGroupCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String message) {
        try {
            JSONObject response = new JSONObject(message);
            int code = response.optInt("code");
            // Any other code, a missing content object or an empty data array leaves every list
            // unchanged.
            if (code == 200) {
                JSONObject content = response.optJSONObject("content");
                if (content != null) {
                    JSONArray users = content.optJSONArray("data");
                    if (users != null && users.length() > 0) {
                        // The loop runs off the calling thread because it queries and writes the
                        // database for every entry.
                        new Thread(() -> {
                            for (int i = 0; i < users.length(); i++) {
                                // Missing fields are read as empty strings through optString.
                                String imId = users.optJSONObject(i).optString("imId");
                                String username = users.optJSONObject(i).optString("username");
                                String avatar = users.optJSONObject(i).optString("avatar");
                                String remark = users.optJSONObject(i).optString("remark");
                                AnswerUserBean answerUserBean = new AnswerUserBean();
                                answerUserBean.setData(imId, username, avatar, 0, true);
                                // Entries are appended without a duplicate check, so a user
                                // returned twice is listed twice.
                                activity.getUsers().add(answerUserBean);
                                UserGroupBean userGroupBean = new UserGroupBean();
                                userGroupBean.setUserId(imId);
                                userGroupBean.setName(username);
                                userGroupBean.setAvatar(avatar);
                                activity.getGroupUsers().put(imId, userGroupBean);
                                // Existing rows are updated by user id and others inserted, so
                                // repeated lookups add no database rows. The remark is stored by
                                // the update, which follows the insert for new rows; the in-memory
                                // bean carries none.
                                if (AppDatabase.getInstance().msgDao().getUserGroupByUserId(imId) != null) {
                                    AppDatabase.getInstance().msgDao().updateUserGroupByUserId(imId, username, avatar, remark);
                                } else {
                                    AppDatabase.getInstance().msgDao().insertUserGroup(userGroupBean);
                                    AppDatabase.getInstance().msgDao().updateUserGroupByUserId(imId, username, avatar, remark);
                                }
                            }
                            // Message 2 makes the activity refresh the participant grid.
                            activity.getUserHandler().sendEmptyMessage(2);
                        }).start();
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.e(VoiceGroupCallActivity.TAG, "JSONException: " + e.getMessage());
        }
    }

    @Override
    public void onFinish() {

    }
}
