/*
 * Shows a confirm dialog before forwarding: the target's avatar and name, a preview of the
 * message, and an optional note field. Its onCreate maps the activity's msgType to a sendType and
 * contentType pair and writes both into the activity, so they are set before confirm can be
 * tapped. Confirming first sends the forwarded message, then sends the trimmed-non-empty note as a
 * second text message to the same target.
 */
package com.eldenor.semiknow.core.letter.chat.forward;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.utils.EmojiUtils;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.lxj.xpopup.core.CenterPopupView;

class ForwardConfirmPopup extends CenterPopupView {

    public final ChatForwardActivity activity;
    public final String avatar;
    public final String name;
    public final String targetId;
    public final int chatType;

    /**
     * The owning activity and the Context are separate parameters; ChatForwardActivity passes
     * itself as both.
     */
    public ForwardConfirmPopup(ChatForwardActivity activity, Context context, String avatar,
                               String name, String targetId, int chatType) {
        super(context);
        this.activity = activity;
        this.avatar = avatar;
        this.name = name;
        this.targetId = targetId;
        this.chatType = chatType;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.pop_forward;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatTextView cancelForward = findViewById(R.id.cancel_forward_pop);
        AppCompatTextView confirmForward = findViewById(R.id.confirm_forward_pop);

        AppCompatImageView avatarImage = findViewById(R.id.head_forward_pop);
        TextView nameText = findViewById(R.id.name_forward_pop);
        TextView previewText = findViewById(R.id.title_forward_pop);
        FixedLineHeightEditText needText = findViewById(R.id.edit_forward_pop);

        // Uses the application context for Glide, so the image load is not tied to the popup's own
        // view lifecycle.
        Glide.with(activity.getApplicationContext()).load(avatar)
                .transform(GlideOptionsUtils.CornerImageOptions(activity.getApplicationContext()))
                .into(avatarImage);
        // 姓名
        nameText.setText(name);

        // Types come in pairs that share one result; for example, 3 or 4 sets send type 2 and
        // content type 4 and shows the image label. The default case sets neither value, so the
        // activity keeps its earlier ones (0 if never set).
        switch (ChatForwardActivity.getMsgType(activity)) {
            default:
                previewText.setText("");
                break;
            case 1:
            case 2:
            case 12:
            case 13:
                ChatForwardActivity.setSendType(activity ,1);
                ChatForwardActivity.setContentType(activity ,2);
                // For text, mention ids are first replaced with member names and then emoji codes
                // are parsed for display.
                previewText.setText(EmojiUtils.parseEmoJiText(false, activity,
                        ChatForwardActivity.formatMentions(activity ,ChatForwardActivity.getMessage(activity))));
                break;
            case 3:
            case 4:
                ChatForwardActivity.setSendType(activity ,2);
                ChatForwardActivity.setContentType(activity ,4);
                previewText.setText("[图片]");
                break;
            case 5:
            case 6:
                ChatForwardActivity.setSendType(activity ,5);
                ChatForwardActivity.setContentType(activity ,6);
                previewText.setText("[表情]");
                break;
            case 7:
            case 8:
                ChatForwardActivity.setSendType(activity ,3);
                ChatForwardActivity.setContentType(activity ,8);
                previewText.setText("[语音]");
                break;
            case 9:
            case 10:
                ChatForwardActivity.setSendType(activity ,6);
                ChatForwardActivity.setContentType(activity ,10);
                previewText.setText("[转发]");
                break;
            case 11:
                ChatForwardActivity.setSendType(activity ,1);
                ChatForwardActivity.setContentType(activity ,2);
                // Shows only the part before the first "cxc". If the message is made only of that
                // separator, split drops the empty trailing parts and returns an empty array, so
                // the fallback label is shown.
                String[] parts = ChatForwardActivity.getMessage(activity).split("cxc");
                if (parts.length > 0) {
                    previewText.setText(parts[0]);
                }else {
                    previewText.setText("小助手");
                }
                break;
            case 18:
            case 19:
                ChatForwardActivity.setSendType(activity ,8);
                ChatForwardActivity.setContentType(activity ,19);
                previewText.setText("[视频]");
                break;
        }

        cancelForward.setOnClickListener(v -> dismiss());
        confirmForward.setOnClickListener(v -> {
            // The forward is sent before the note so the two go out in that order. The note is
            // checked after trimming but sent as typed.
            dismiss();
            ChatForwardActivity.sendForwardMessage(activity ,targetId, name, avatar, chatType);
            Editable text = needText.getText();
            if (text != null && !TextUtils.isEmpty(text.toString().trim())) {
                ChatForwardActivity.sendForwardMessageWithText(activity ,targetId, name, avatar, chatType, text.toString());
            }
        });
    }
}
