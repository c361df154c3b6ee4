/*
 * Stores the member list and push status of one group from the group-get response requested by
 * loadGroupMembers. On code 200 it reads the first data entry, then on a new thread writes the
 * group's push status to its conversation row and upserts each member's name, avatar and remark
 * into the group-member table. When all members are stored it tells the service's listener with
 * type 108 and the group flag set. A non-200 code or a missing content, data or members value
 * changes nothing and sends no event.
 */
package com.eldenor.semiknow.service;

import app.http.BaseCallback;

import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberSyncCallback extends BaseCallback {
    /**
     * Used only to reach the service's listener and its last saved message once the sync is done.
     */
    private final GrayInnerService service;
    private final String groupId;

    public GroupMemberSyncCallback(GrayInnerService service, String groupId) {
        this.service = service;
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
                        // pushStatus comes from the first data entry and defaults to 0 when the
                        // field is missing.
                        int pushStatus = dataArray.optJSONObject(0).optInt("pushStatus");
                        JSONArray jsonArray = dataArray.optJSONObject(0).optJSONArray("members");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            new Thread(() -> {
                                // The push status is written before any member, and only when the
                                // members array is non-empty.
                                AppDatabase.getInstance().msgDao().updateStateUserList(groupId, pushStatus);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String imId = jsonArray.optJSONObject(i).optString("imId");
                                    String username = jsonArray.optJSONObject(i).optString("username");
                                    String avatar = jsonArray.optJSONObject(i).optString("avatar");
                                    String remark = jsonArray.optJSONObject(i).optString("remark");

                                    UserGroupBean groupBean = new UserGroupBean();
                                    groupBean.setUserId(imId);
                                    groupBean.setName(username);
                                    groupBean.setAvatar(avatar);

                                    // remark is written by updating the row; new rows are first
                                    // inserted without it, then updated.
                                    UserGroupBean group = AppDatabase.getInstance().msgDao().getUserGroupByUserId(imId);
                                    if (group != null) {
                                        AppDatabase.getInstance().msgDao().updateUserGroupByUserId(imId, username, avatar, remark);
                                    } else {
                                        AppDatabase.getInstance().msgDao().insertUserGroup(groupBean);
                                        AppDatabase.getInstance().msgDao().updateUserGroupByUserId(imId, username, avatar, remark);
                                    }
                                }
                                // The listener is called from this background thread, after all
                                // members are stored; the service's lastMsg is passed as it stands
                                // at that moment.
                                service.messageListener.onMessageReceived(true, service.lastMsg, 108, "", "", "");
                            }).start();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed body is logged and neither the status nor the members are stored.
            LogUtils.e("CXC_GrayInnerService", "JSONException: " + e.getMessage());
        }
    }

    @Override
    public void onFinish() {
    }
}
