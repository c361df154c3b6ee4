/*
 * Parses a group-details response and writes the group's status, ban, identity, name, avatar and
 * text into ChatActivity through its static setters. Only a response whose code is 200 and whose
 * content.data is a non-empty array is used, and only the first array element is read. In group
 * mode that element's members array is cached in the activity's member map and the local database
 * on a worker thread, and the member handler then gets message 8. Outside group mode the group
 * handler gets message 8 at once. In group mode with no members, neither handler is signalled.
 */
package com.eldenor.semiknow.core.letter.chat;

import app.http.BaseCallback;

import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoCallback extends BaseCallback {

    /**
     * The activity whose state every setter and handler call below targets.
     */
    private final com.eldenor.semiknow.core.letter.chat.ChatActivity chatActivity;

    public GroupInfoCallback(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onSuccess(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            // optInt gives 0 when "code" is missing or not numeric, so such bodies are dropped
            // like any non-200 reply.
            if (jsonObject.optInt("code") == 200) {
                JSONObject data = jsonObject.optJSONObject("content");
                if (data == null) return;
                JSONArray jsonArray = data.optJSONArray("data");
                // Entries after index 0 are ignored: for data [{A},{B}], every field comes from A.
                if (jsonArray != null && jsonArray.length() > 0) {
                    com.eldenor.semiknow.core.letter.chat.ChatActivity.setGroupStatus(chatActivity, jsonArray.optJSONObject(0).optInt("status"));
                    com.eldenor.semiknow.core.letter.chat.ChatActivity.setBanSpeak(chatActivity, jsonArray.optJSONObject(0).optInt("banSpeak"));
                    com.eldenor.semiknow.core.letter.chat.ChatActivity.setIdentity(chatActivity, jsonArray.optJSONObject(0).optInt("identity"));
                    com.eldenor.semiknow.core.letter.chat.ChatActivity.setGroupName(chatActivity, jsonArray.optJSONObject(0).optString("name"));
                    com.eldenor.semiknow.core.letter.chat.ChatActivity.setGroupAvatar(chatActivity, jsonArray.optJSONObject(0).optString("avatar"));
                    com.eldenor.semiknow.core.letter.chat.ChatActivity.setGroupText(chatActivity, jsonArray.optJSONObject(0).optString("text"));
                    if (com.eldenor.semiknow.core.letter.chat.ChatActivity.isGroupMode(chatActivity)) {
                        JSONArray members = jsonArray.optJSONObject(0).optJSONArray("members");
                        if (members != null && members.length() > 0) {
                            // The flag is cleared on the calling thread before the worker starts,
                            // so it is already false while the database writes are still running.
                            com.eldenor.semiknow.core.letter.chat.ChatActivity.setMembersLoading(chatActivity, false);
                            // Cache members in memory and in the local database off the main thread
                            new Thread(() -> {
                                for (int c = 0; c < members.length(); c++) {
                                    // optString returns a string even for missing keys, so the
                                    // bean fields and the update arguments are never null.
                                    String memberId = members.optJSONObject(c).optString("imId");
                                    String memberName = members.optJSONObject(c).optString("username");
                                    String avatar = members.optJSONObject(c).optString("avatar");
                                    String remarkName = members.optJSONObject(c).optString("remark");
                                    UserGroupBean userGroup = new UserGroupBean();
                                    userGroup.setUserId(memberId);
                                    userGroup.setName(memberName);
                                    userGroup.setAvatar(avatar);
                                    // A repeated imId overwrites the earlier map entry, so the
                                    // last occurrence in the array wins.
                                    com.eldenor.semiknow.core.letter.chat.ChatActivity.getMemberMap(chatActivity).put(memberId, userGroup);
                                    // The inserted bean carries no remark, so new rows get it
                                    // through the update that follows the insert.
                                    if (AppDatabase.getInstance().msgDao().getUserGroupByUserId(memberId) != null) {
                                        // An existing row is updated in place, so its name, avatar
                                        // and remark follow the latest response.
                                        AppDatabase.getInstance().msgDao().updateUserGroupByUserId(memberId, memberName, avatar, remarkName);
                                    } else {
                                        AppDatabase.getInstance().msgDao().insertUserGroup(userGroup);
                                        AppDatabase.getInstance().msgDao().updateUserGroupByUserId(memberId, memberName, avatar, remarkName);
                                    }
                                }
                                // Sent only after the loop ends, so the receiver sees the map and
                                // table filled for every member in this response.
                                com.eldenor.semiknow.core.letter.chat.ChatActivity.getMemberHandler(chatActivity).sendEmptyMessage(8);
                            }).start();
                        }
                    } else {
                        // No member caching happens on this path, and no worker thread is started.
                        com.eldenor.semiknow.core.letter.chat.ChatActivity.getGroupHandler(chatActivity).sendEmptyMessage(8);
                    }
                }
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, because the rest uses opt accessors,
            // so a malformed body leaves the activity unchanged.
            LogUtils.e("CXC_Chat", "JSONException: " + e.getMessage());
        }
    }

    /**
     * Nothing runs on finish; all the work is in onSuccess.
     */
    @Override
    public void onFinish() {
    }
}
