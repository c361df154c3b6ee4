/*
 * Loads preset questions and shows them as an attach-list popup anchored to the chat's popup
 * parent view. On a 200 response with a non-empty content array, it fills ChatActivity's parallel
 * question and answer arrays, one slot per entry, and then shows the popup. Picking a question
 * always sends it through sendMessage with 2. With no stored answer, the question also goes to
 * sendQuestion. Otherwise the answer follows through sendMessage with 1.
 */
package com.eldenor.semiknow.core.letter.chat;

import android.text.TextUtils;

import app.http.BaseCallback;
import com.lxj.xpopup.XPopup;

import com.eldenor.semiknow.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListCallback extends BaseCallback {

    private final ChatActivity chatActivity;

    public QuestionListCallback(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onSuccess(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.optInt("code") == 200) {
                // Here content itself is the array, unlike the group callbacks, which read
                // content.data.
                JSONArray jsonArray = jsonObject.optJSONArray("content");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // Both arrays are replaced with new ones of equal length, so index c refers to
                    // the same entry in each; three entries give two arrays of length 3.
                    ChatActivity.setAnswers(chatActivity, new String[jsonArray.length()]);
                    ChatActivity.setQuestions(chatActivity, new String[jsonArray.length()]);
                    for (int c = 0; c < jsonArray.length(); c++) {
                        ChatActivity.getAnswers(chatActivity)[c] = jsonArray.optJSONObject(c).optString("answer");
                        ChatActivity.getQuestions(chatActivity)[c] = jsonArray.optJSONObject(c).optString("question");
                    }
                    // Questions without a preset answer are forwarded; others are answered locally
                    new XPopup.Builder(chatActivity).atView(ChatActivity.getPopupParent(chatActivity))
                        .hasShadowBg(false)
                        .asAttachList(ChatActivity.getQuestions(chatActivity), null, (position, content1) -> {
                            // position is the tapped item's index in the questions array and also
                            // indexes its answer; an empty string or null counts as no answer.
                            if (TextUtils.isEmpty(ChatActivity.getAnswers(chatActivity)[position])) {
                                chatActivity.sendMessage(2, ChatActivity.getQuestions(chatActivity)[position]);
                                ChatActivity.sendQuestion(chatActivity, ChatActivity.getQuestions(chatActivity)[position]);
                            } else {
                                chatActivity.sendMessage(2, ChatActivity.getQuestions(chatActivity)[position]);
                                chatActivity.sendMessage(1, ChatActivity.getAnswers(chatActivity)[position]);
                            }
                        })
                        .show();
                }
            }
        } catch (JSONException e) {
            // A malformed body is only logged, and no popup is shown.
            LogUtils.e("CXC_Chat", "JSONException: " + e.getMessage());
        }
    }

    @Override
    public void onFinish() {
    }
}
