/*
 * Shows the user's own invitation code and lets them bind an inviter's code, with both actions
 * backed by server posts through RequestHelper. onCreate sets up the top bar and views, then
 * loadInvitationInfo fetches invitationCode, bindCode and binding into fields. handleMessage,
 * triggered by message 0, turns those fields into row and text visibility. Tapping the edit row
 * either reports the code already bound or opens showInputDialog, whose confirm button calls
 * bindInvitationCode; a 200 reply stores the code in bindCode and posts message 0 again to refresh
 * the screen. Tapping the own-code row copies invitationCode to the clipboard.
 */
package com.eldenor.semiknow.core.mine.setting.invitation;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.ClipboardUtils;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.eldenor.semiknow.view.TopBar;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.LoadingManager;
import app.endpoints.ServerUrls;
import app.http.BaseCallback;
import app.http.RequestHelper;
import com.lxj.xpopup.XPopup;

/***
 * 绑定邀请码/查看邀请码
 */
public class InvitationCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The user's own code, shown and copied; an empty or null value hides both its text and its
     * icon.
     */
    public String invitationCode;
    /**
     * Code of the inviter already bound; a non-empty value means binding is done, so the edit row
     * reports it instead of offering input.
     */
    public String bindCode;
    /**
     * Server flag deciding whether the edit row is shown at all; it stays false until a config
     * reply sets it.
     */
    public boolean binding = false;

    public AppCompatTextView codeText;
    public AppCompatTextView stateText;
    public LinearLayout editCodeLayout;

    /**
     * Icon beside codeText, always shown and hidden together with it.
     */
    public View iconView;

    /**
     * Posts an empty body to the config endpoint while a loading overlay is shown. Only a reply
     * whose code is 200 and that carries a content object updates the three fields and posts
     * message 0. Other codes or a missing content object leave the screen as laid out, and parse
     * errors are only logged.
     */
    private void loadInvitationInfo() {
        LoadingManager.show(this, null);

        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        RequestHelper.post(this, holder, map, ServerUrls.invitationCodeConfigUrl, "CXC_InvitationCode");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    int code = obj.optInt("code");
                    if (code == 200) {
                        JSONObject config = obj.optJSONObject("content");
                        if (config != null) {
                            // optString yields an empty string when the key is absent, which
                            // handleMessage treats the same as having no code.
                            invitationCode = config.optString("invitationCode");
                            bindCode = config.optString("bindCode");
                            binding = config.optBoolean("binding", false);

                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_InvitationCode", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Closes the overlay opened at the start of the request.
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * mineCodeLayout is needed only for its listener, so it stays local; both rows route their
     * taps to onClick.
     */
    private void bindViews() {
        editCodeLayout = findViewById(R.id.editCodeItem_code_invitation);
        LinearLayout mineCodeLayout = findViewById(R.id.mineCodeItem_code_invitation);

        stateText = findViewById(R.id.state_code_invitation);
        codeText = findViewById(R.id.code_code_invitation);
        iconView = findViewById(R.id.icon_code_invitation);

        editCodeLayout.setOnClickListener(this);
        mineCodeLayout.setOnClickListener(this);
    }

    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_code_invitation);
        topBar.setLeftArrowListener(this);

        applyInsetsToTopBarAssist(R.id.edgeToEdge_code_invitation, topBar, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 is the only message handled here, and it just maps the three fields onto view
        // visibility.
        if (msg.what == 0) {
            if (binding) {
                editCodeLayout.setVisibility(View.VISIBLE);
            } else {
                editCodeLayout.setVisibility(View.GONE);
            }
            // INVISIBLE rather than GONE keeps the text's space so the row does not shift. For
            // example, binding true with an empty bindCode shows the edit row with its state text
            // hidden.
            if (TextUtils.isEmpty(bindCode)) {
                stateText.setVisibility(View.INVISIBLE);
            } else {
                stateText.setVisibility(View.VISIBLE);
            }
            // An empty invitationCode hides the text and icon but keeps their space; otherwise the
            // code is written before both are shown.
            if (TextUtils.isEmpty(invitationCode)) {
                codeText.setVisibility(View.INVISIBLE);
                iconView.setVisibility(View.INVISIBLE);
            } else {
                codeText.setText(invitationCode);
                codeText.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editCodeItem_code_invitation) {
            // A non-empty bindCode means an inviter is already bound, so only a confirmation popup
            // showing that code appears. The input dialog opens only while bindCode is empty.
            if (!TextUtils.isEmpty(bindCode)) {
                String dialogMessage = "你已成功绑定邀请人，Ta的邀请码为" + bindCode;
                new XPopup.Builder(this).asCustom(
                        new PopupCenterConfirmView(this, "提示", dialogMessage)
                                .addEndItemClickListener("确定", BasePopupView::dismiss)
                ).show();
            } else {
                showInputDialog();
            }
        } else if (id == R.id.mineCodeItem_code_invitation) {
            // An empty code makes the tap do nothing. A false result from copyToClipboard is
            // reported to the user as a disabled clipboard permission.
            if (!TextUtils.isEmpty(invitationCode)) {
                if (ClipboardUtils.copyToClipboard(this, invitationCode)) {
                    ToastUtils.shortMessage(this, "已复制到剪切板", true);
                } else {
                    ToastUtils.shortMessage(this, "权限已禁止，可在设置中开启剪切板权限", false);
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before edgeToEdge and bindViews look up views, and the views must
        // be bound before the load's reply reaches handleMessage.
        setContentView(R.layout.activity_invitation_code);

        edgeToEdge();
        bindViews();
        loadInvitationInfo();
    }

    /**
     * Posts the entered code under the key code. On 200 the code becomes bindCode and message 0
     * reruns the visibility pass, so later taps on the edit row show the bound-code popup. Any
     * other result code shows the server's message as a toast.
     */
    public final void bindInvitationCode(String code) {
        LoadingManager.show(this, null);

        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        RequestHelper.post(this, holder, map, ServerUrls.bindInvitationCodeUrl, "CXC_InvitationCode");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    int resultCode = obj.optInt("code");
                    String message = obj.optString("message");
                    if (resultCode == 200) {
                        // 更新UI
                        ToastUtils.shortMessage(InvitationCodeActivity.this, "绑定成功", true);
                        bindCode = code;
                        handler.sendEmptyMessage(0);
                    } else {
                        ToastUtils.shortMessage(InvitationCodeActivity.this, message, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_InvitationCode", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }
        };
    }

    /**
     * Builds a centered popup from pop_invitation_code. Its views exist only after the popup's own
     * onCreate, so the confirm listener is attached there.
     */
    public final void showInputDialog() {
        // 显示绑定码获取弹窗
        new XPopup.Builder(this)
                .asCustom(new CenterPopupView(this) {
                    @Override
                    public int getImplLayoutId() {
                        return R.layout.pop_invitation_code;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();

                        FixedLineHeightEditText codeEdit = findViewById(R.id.codeEdit_code_invitation_pop);
                        AppCompatButton confirmBtn = findViewById(R.id.confirm_code_invitation_pop);

                        CenterPopupView dialog = this;

                        confirmBtn.setOnClickListener(v -> {
                            String code = EditTextUtils.getEditString(codeEdit);
                            // Empty input keeps the popup open and shows a toast; otherwise the
                            // popup closes before the bind request starts.
                            if (!TextUtils.isEmpty(code)) {
                                dialog.dismiss();
                                bindInvitationCode(code);
                            } else {
                                ToastUtils.shortMessage(InvitationCodeActivity.this, "邀请码不能为空", false);
                            }
                        });
                    }
                }).show();
    }
}
