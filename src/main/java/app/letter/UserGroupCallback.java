/*
 * Handles the server reply to the user-info request made by LetterMessageFragment. It accepts only
 * code 200 with a non-empty content.data array. On a new thread it stores each user in the
 * fragment's shared map, inserts or updates the matching database row, and finally signals the
 * fragment with what 1.
 */
package app.letter;

import app.http.BaseCallback;

import androidx.annotation.NonNull;

import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息回调
 * 从服务器获取缺失的用户信息
 */
public class UserGroupCallback extends BaseCallback {

    private final LetterMessageFragment fragment;

    public UserGroupCallback(@NonNull LetterMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            // optInt returns 0 when code is missing, so a reply without a code is ignored like any
            // other non-200 reply.
            if (jsonObj.optInt("code") != 200) return;

            JSONObject content = jsonObj.optJSONObject("content");
            if (content == null) return;
            JSONArray array = content.optJSONArray("data");
            if (array == null || array.length() <= 0) return;

            new Thread(() -> {
                // 保存用户信息到数据库
                for (int i = 0; i < array.length(); i++) {
                    // optString yields an empty string for a missing key, so absent fields are
                    // stored as empty text rather than null.
                    String userId = array.optJSONObject(i).optString("imId");
                    String name = array.optJSONObject(i).optString("username");
                    String avatar = array.optJSONObject(i).optString("avatar");
                    String remark = array.optJSONObject(i).optString("remark");

                    // The row for this user id is updated if it exists and inserted otherwise, so
                    // a known user is updated in place rather than inserted again.
                    UserGroupBean bean = new UserGroupBean();
                    bean.setUserId(userId);
                    bean.setName(name);
                    bean.setAvatar(avatar);
                    bean.setRemark(remark);

                    // 内存缓存
                    fragment.userGroupMap.put(userId, bean);
                    // 数据库
                    if (AppDatabase.getInstance().msgDao()
                            .getUserGroupByUserId(userId) != null)
                        AppDatabase.getInstance().msgDao()
                                .updateUserGroupByUserId(userId, name, avatar, remark);
                    else AppDatabase.getInstance().msgDao().insertUserGroup(bean);
                }
                fragment.getHandler().sendEmptyMessage(1);
            }).start();
        } catch (JSONException e) {
            // A malformed reply is only logged, and no refresh is sent.
            LogUtils.e(LetterMessageFragment.TAG, "JSONException: " + e.getMessage());
        }
    }

    @Override
    public void onFinish() {
    }
}
