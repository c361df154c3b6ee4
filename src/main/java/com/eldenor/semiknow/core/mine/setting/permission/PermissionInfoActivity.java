/*
 * Explains how one device permission is used, chosen by the integer extra type: 0 location, 1
 * camera, 2 microphone and 3 photo album. onCreate reads the type before bindViews, which posts
 * message 0. handleMessage then fills the title and first paragraph for that type, a shared second
 * paragraph about switching permissions in settings, and a third line whose privacy-policy title
 * is a tappable link built by buildPrivacyText.
 */
package com.eldenor.semiknow.core.mine.setting.permission;

import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.ClickUtils;
import com.eldenor.semiknow.view.TopBar;

import androidx.core.content.ContextCompat;
import app.nav.NavUtils;

public class PermissionInfoActivity extends BaseActivity {

    /**
     * Read from the type extra and defaults to 0 (location) when the extra is absent. Values
     * outside 0 to 3 match no case, so the title and first paragraph keep their layout text while
     * the other paragraphs are still filled.
     */
    public int permissionType;

    public AppCompatTextView titleText;
    public AppCompatTextView contentOneText;
    public AppCompatTextView contentTwoText;
    public AppCompatTextView contentThreeText;

    private void bindViews() {
        titleText = findViewById(R.id.title_permission_info);
        contentOneText = findViewById(R.id.contentOne_permission_info);
        contentTwoText = findViewById(R.id.contentTwo_permission_info);
        contentThreeText = findViewById(R.id.contentThree_permission_info);

        // Posts the fill request only after all four text views are found, since handleMessage
        // writes to each of them.
        handler.sendEmptyMessage(0);
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_permission_info);
        topBar.setLeftArrowListener(this);

        applyInsetsToTopBarAssist(R.id.edgeToEdge_permission_info, topBar, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            switch (permissionType) {
                case 0:
                    // 位置信息使用规则的描述
                    titleText.setText("位置信息使用规则");
                    contentOneText.setText("当您在我们的产品中使用基于地理位置的相关功能（动态发布展示当前位置，展示、推荐当前位置周边的内容、商品）时，我们需要获取您的设备的位置权限。您拒绝提供仅会使您无法使用前述功能，但并不影响您使用，我们提供的其他产品/服务。");
                    break;
                case 1:
                    titleText.setText("相机权限使用规则");
                    contentOneText.setText("当您在我们的产品中使用拍照、拍摄、人脸识别、扫描二维码、功能时，我们需要获取您设备的相机权限。您拒绝提供会使您无法使用前述功能，但并不影响您使用我们提供的其他产品/服务。");
                    break;
                case 2:
                    titleText.setText("麦克风权限使用规则");
                    contentOneText.setText("当您在我们的产品中使用拍摄、语音通话功能时，我们需要获取您设备的麦克风权限。您拒绝提供会使您无法使用前述功能，但并不影响您使用我们提供的其他产品/服务。");
                    break;
                case 3:
                    titleText.setText("相册权限使用规则");
                    contentOneText.setText("当您使用图片/音视频/文件的上传与发送、图片存储、拍摄、录制功能时，我们需要获取您设备的相册权限。您拒绝提供会使您无法使用前述功能，但并不影响您使用我们提供的其他产品/服务。");
                    break;
            }

            // 公共文案
            contentTwoText.setText("您可以通过“我的-设置-系统权限设置”逐项查看您上述个人信息的访问权限开启状态，并可以决定开启或关闭这些权限。开启这些权限即代表您授权我们可以收集和使用这些个人信息来实现上述的功能，关闭这些权限即代表您取消了这些授权，则我们将不再继续收集和使用您的这些个人信息，也无法为您提供上述与这些授权所对应的功能。您关闭权限的决定不会影响此前基于您的授权所进行的个人信息的处理。");

            // LinkMovementMethod lets the ClickableSpan receive taps; without it the link would
            // only be colored.
            SpannableStringBuilder spannableStringBuilder = buildPrivacyText();
            contentThreeText.setText(spannableStringBuilder);
            contentThreeText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return false;
    }

    /**
     * Marks the policy title inside the sentence as a clickable span. The bounds come from
     * indexOf: the ten-character prefix puts the start at 10, and the eight-character title ends
     * it at 18. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
     */
    public final SpannableStringBuilder buildPrivacyText() {
        String privacyText = "您可以通过查看完整的" +
                "《知半隐私政策》" +
                "来了解更详细的隐私政策信息。";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(privacyText);
        ClickableSpan privacyClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The tap is ignored whenever ClickUtils.isFastClick(true) returns true.
                if (ClickUtils.isFastClick(true)) {
                    return;
                }

                NavUtils.openWebGeneric(PermissionInfoActivity.this, 2, -1);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in the warn color without an underline, replacing the default
                // link style applied by super.
                ds.setColor(ContextCompat.getColor(PermissionInfoActivity.this, R.color.warn));
                ds.setUnderlineText(false);
            }
        };
        spannableStringBuilder.setSpan(privacyClickSpan,
                privacyText.indexOf("《知半隐私政策》"), privacyText.indexOf("《知半隐私政策》") + "《知半隐私政策》".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_info);

        edgeToEdge();

        // The type must be set before bindViews posts the message whose handler switches on it.
        permissionType = getIntent().getIntExtra("type", 0);

        bindViews();
    }
}
