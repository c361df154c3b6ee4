/*
 * Caches a group member list from the server in ChatActivity's member map and the local user-group
 * table on a new worker thread. It runs only when the code is 200 and content.data is a non-empty
 * array. Every element is treated as a member, and there is no group-mode check. After all the
 * entries are written, the members handler gets message 14.
 */
package com.eldenor.semiknow.core.letter.chat;

import app.http.BaseCallback;

import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMembersCallback extends BaseCallback {

    private final com.eldenor.semiknow.core.letter.chat.ChatActivity chatActivity;

    public GroupMembersCallback(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onSuccess(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            // Any other code, or a missing one, which reads as 0, is dropped with no handler
            // message.
            if (jsonObject.optInt("code") == 200) {
                JSONObject data = jsonObject.optJSONObject("content");
                if (data == null) return;
                JSONArray jsonArray = data.optJSONArray("data");
                // An empty or missing array starts no thread, so message 14 is never sent for it.
                if (jsonArray != null && jsonArray.length() > 0) {
                    // Cache members in memory and in the local database off the main thread
                    new Thread(() -> {
                        for (int c = 0; c < jsonArray.length(); c++) {
                            String memberId = jsonArray.optJSONObject(c).optString("imId");
                            String memberName = jsonArray.optJSONObject(c).optString("username");
                            String avatar = jsonArray.optJSONObject(c).optString("avatar");
                            String remarkName = jsonArray.optJSONObject(c).optString("remark");
                            UserGroupBean userGroup = new UserGroupBean();
                            userGroup.setUserId(memberId);
                            userGroup.setName(memberName);
                            userGroup.setAvatar(avatar);
                            // When an imId appears twice, the map keeps the last entry's bean.
                            com.eldenor.semiknow.core.letter.chat.ChatActivity.getMemberMap(chatActivity).put(memberId, userGroup);
                            // The remark is written by updating the row. New rows are first
                            // inserted from the bean, which has no remark set, then updated.
                            if (AppDatabase.getInstance().msgDao().getUserGroupByUserId(memberId) != null) {
                                AppDatabase.getInstance().msgDao().updateUserGroupByUserId(memberId, memberName, avatar, remarkName);
                            } else {
                                // A new member costs two writes, the insert and then the update
                                // that sets the remark.
                                AppDatabase.getInstance().msgDao().insertUserGroup(userGroup);
                                AppDatabase.getInstance().msgDao().updateUserGroupByUserId(memberId, memberName, avatar, remarkName);
                            }
                        }
                        // Posted from the worker thread once the whole array has been stored.
                        com.eldenor.semiknow.core.letter.chat.ChatActivity.getMembersHandler(chatActivity).sendEmptyMessage(14);
                    }).start();
                }
            }
        } catch (JSONException e) {
            // Only the constructor parse can fail, since the opt accessors don't throw, so nothing
            // is cached on error.
            LogUtils.e("CXC_Chat", "JSONException: " + e.getMessage());
        }
    }

    @Override
    public void onFinish() {
    }
}
