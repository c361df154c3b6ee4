/*
 * Handles the server reply to the chat-limit request sent from LetterPage's tool popup. onSuccess
 * parses the JSON and acts only when code is 200 and a content object exists. A positive
 * content.data opens GroupCreateActivity with it as the "groupSize" extra, while zero or less
 * shows a limit-reached toast. onFinish dismisses the popup that started the request.
 */
package com.eldenor.semiknow.core.controller;

import app.http.BaseCallback;

import android.content.Intent;

import com.eldenor.semiknow.core.letter.chat.setting.create.GroupCreateActivity;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.lxj.xpopup.core.BasePopupView;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupCallback extends BaseCallback {
    public final LetterPage page;
    public final BasePopupView popup;

    public CreateGroupCallback(final LetterPage page, final BasePopupView popup) {
        super();
        this.page = page;
        this.popup = popup;
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // optInt gives 0 when code is absent, so such a reply, like any non-200 code, does
            // nothing.
            int code = json.optInt("code");
            if (code == 200) {
                JSONObject content = json.optJSONObject("content");
                if (content != null) {
                    // For {"code":200,"content":{"data":3}} the create screen opens with groupSize
                    // 3; a missing data reads as 0 and shows the toast.
                    int groupSize = content.optInt("data");
                    if (groupSize > 0) {
                        Intent intent = new Intent(page.requireContext(), GroupCreateActivity.class);
                        intent.putExtra("groupSize", groupSize);
                        page.startActivity(intent);
                    } else {
                        ToastUtils.shortMessage(page.requireContext(), "创建群聊已达上限", false);
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; the user sees no message.
            LogUtils.e(LetterPage.TAG, "JSONException: " + e.getMessage());
        }
    }

    @Override
    public void onFinish() {
        // Closes the tool popup that LetterPage passed in along with the page.
        popup.dismiss();
    }
}
