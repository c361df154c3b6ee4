/*
 * Shows a user's submitted circle-creation application, read from the launching intent, and lets
 * the user withdraw or revise it. onCreate stores the extras, and initViews registers a result
 * launcher and posts message 0 to fill the views. The cancel button asks for confirmation in a
 * popup, then cancelApply posts the withdrawal, and a 200 reply leads to message 1, which hides
 * that button and relabels confirm. Confirm opens CircleCreateApplyActivity, blank after a
 * withdrawal and prefilled otherwise, and a returned result of 1 with isFinish closes this screen
 * too.
 */
package com.eldenor.semiknow.core.circle.square;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.eldenor.semiknow.view.TopBar;
import com.lxj.xpopup.core.BasePopupView;

import java.util.HashMap;
import java.util.Map;

import app.ui.ClickEventTracker;
import app.endpoints.ServerUrls;
import app.http.RequestHelper;
import app.http.BaseCallback;
import app.dialog.LoadingManager;
import com.lxj.xpopup.XPopup;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.activity.result.contract.ActivityResultContracts;

//核心：用户打开他查看申请信息的入口

public class CircleCreatePreviewActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CircleCreatePreview";

    public AppCompatImageView headImage; //头像
    public AppCompatTextView tipText;//状态文本
    public AppCompatTextView circleNameText; //名称
    public AppCompatTextView schoolNameText;
    public AppCompatTextView describeText; //描述
    public AppCompatButton confirmBtn, cancelBtn; //按钮

    //用户的圈子创建内容
    public int applyId;
    /**
     * Copied from the intent in onCreate; a missing string stays null, and handleMessage then
     * leaves that view untouched.
     */
    public String imageUrl;  //头像地址
    public String circleName; //名称
    public String schoolName;
    public String describe; //描述
    /**
     * Registered in initViews; it finishes this screen when the edit screen reports success.
     */
    public ActivityResultLauncher<Intent> editLauncher;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_create_preview);

        // 边缘效果
        edgeToEdge();
        // 获取一下人创建信息
        applyId = getIntent().getIntExtra("circleApplyId", -1);
        // These are the same extra keys that onClick passes on to CircleCreateApplyActivity.
        imageUrl = getIntent().getStringExtra("head");
        circleName = getIntent().getStringExtra("circleName");
        schoolName = getIntent().getStringExtra("schoolName");
        describe = getIntent().getStringExtra("describe");

        initViews();
    }

    public void edgeToEdge() {
        final TopBar topBar = findViewById(R.id.topBar_preview_create_circle);// make it same line with status bar
        topBar.setLeftArrowListener(this);

        applyInsetsToTopBarAssist(R.id.edgeToEdge_preview_create_circle, topBar, false);}


    private void initViews() {
        // bind views
        headImage = findViewById(R.id.head_preview_create_circle);
        tipText = findViewById(R.id.tip_preview_create_circle);
        //---------------------------------------------------------------按照布局绑定
        circleNameText = findViewById(R.id.circleName_preview_create_circle);
        schoolNameText = findViewById(R.id.schoolName_preview_create_circle);
        describeText = findViewById(R.id.describe_preview_create_circle);
        confirmBtn = findViewById(R.id.confirm_preview_create_circle);
        cancelBtn = findViewById(R.id.cancel_preview_create_circle);
        //---------------------------------------------------------------按钮控制
        //click
        confirmBtn.setOnClickListener(new ClickEventTracker(this));
        cancelBtn.setOnClickListener(new ClickEventTracker(this));
        //---------------------------------------------------------------初始化
        //编辑模式返回调用者
        editLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // registerForActivityResult has to run before the activity is started, which holds
            // because initViews is called from onCreate. Result code 1 with isFinish comes from
            // CircleCreateApplyActivity.finishWithResult; any other return, such as back, keeps
            // this screen open.
            if (result.getResultCode() == 1 && result.getData() != null) {
                if (result.getData().getBooleanExtra("isFinish", false)) {
                    finish();
                }
            }
        });
        //set content and view
        handler.sendEmptyMessage(0);
    }


    /**
     * activity通信
     */
    @SuppressLint("SetTextI18n")
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 0:
                //有申请记录
                //--text
                if (!TextUtils.isEmpty(circleName)) {
                    this.circleNameText.setText(circleName);
                }
                if (!TextUtils.isEmpty(schoolName)) {
                    this.schoolNameText.setText(schoolName);
                }
                if (!TextUtils.isEmpty(describe)) {
                    this.describeText.setText(describe);
                }
                if (!TextUtils.isEmpty(imageUrl)) {
                    Glide.with(getApplicationContext()).load(this.imageUrl).apply(GlideOptionsUtils.CircleImageOptions()).into(this.headImage);
                }
                break;

            case 1: // 撤销申请
                // The withdrawn state is held only in cancelBtn's visibility, which onClick reads
                // to decide whether to open a blank form.
                tipText.setText("你已撤销圈子创建申请。");
                cancelBtn.setVisibility(View.GONE); // 隐藏撤销按钮
                confirmBtn.setText("重新申请创建圈子"); // 改为编辑功能
                break;
        }
        return false;
    }

    public final void cancelApply() {
        // Dismissed in the callback's onFinish.
        LoadingManager.show(this, null);

        // send request
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();


        // The withdrawal is keyed by the id received in the intent, which is -1 if none was given.
        map.put("id", this.applyId);


        RequestHelper.post(this, callbackHolder, map, ServerUrls.withdrawCreateCommunityApplyUrl, TAG);
        callbackHolder.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject responseJson = new JSONObject(result);
                    int code = responseJson.optInt("code");
                    String message = responseJson.optString("message");

                    switch (code) {
                        case 200:
                            // Success moves the screen into its withdrawn state through message 1;
                            // other codes show the server's message.
                            handler.sendEmptyMessage(1);
                            break;

                        default:
                            ToastUtils.shortMessage(CircleCreatePreviewActivity.this, message, false);
                            break;
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm_preview_create_circle) {
            // After a withdrawal no extras are sent, so the apply screen starts in create mode.
            if (this.cancelBtn.getVisibility() == View.GONE) {
                // 跳转编辑
                Intent intent = new Intent(this, CircleCreateApplyActivity.class);
                editLauncher.launch(intent);
                return;
            }

            // 跳转编辑
            Intent intent = new Intent(this, CircleCreateApplyActivity.class);
            // With these extras, the apply screen enters edit mode when all four strings are
            // non-empty and applyId is above zero.
            intent.putExtra("circleApplyId", applyId);
            intent.putExtra("head", imageUrl);
            intent.putExtra("circleName", circleName);
            intent.putExtra("schoolName", schoolName);
            intent.putExtra("describe", describe);
            editLauncher.launch(intent);
            return;
        }

        if (id == R.id.cancel_preview_create_circle) {
            //弹窗确认
            new XPopup.Builder(this).asCustom(new PopupCenterConfirmView(this, "提示", "你确定要撤销圈子创建申请吗？撤销后，你提交的信息将被清除，需重新填写才能再次申请。").addStartItemClickListener("确认撤销", v1 -> {
                v1.dismiss();
                cancelApply();
            }).addEndItemClickListener("取消", BasePopupView::dismiss)).show();
            return;

        }
    }
}
