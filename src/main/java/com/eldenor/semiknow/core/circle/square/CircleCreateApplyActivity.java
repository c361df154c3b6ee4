/*
 * Lets the user fill in or revise an application to create a campus circle, made of an avatar, a
 * circle name, a school name and a description. onCreate reads any earlier application from the
 * launching intent. Message 0 on the handler then picks edit mode (all four values present and
 * applyId above zero) or create mode. Text watchers keep the string fields and counters in step
 * with typing. Tapping the avatar runs a permission check, a gallery pick, an upload to object
 * storage and then message 1. Tapping confirm validates the form and posts it, and a 200 reply
 * leads through message 2 to a result for the caller and a finish.
 */
package com.eldenor.semiknow.core.circle.square;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.GlideOptionsUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PermissionUtils;
import com.eldenor.semiknow.utils.PictureSelectorUtils;
import com.eldenor.semiknow.utils.RandomUUID;
import com.eldenor.semiknow.utils.StringUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.TopBar;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.ui.ClickEventTracker;
import app.endpoints.UserSession;
import app.http.RequestHelper;
import app.http.BaseCallback;
import app.endpoints.ServerUrls;
import app.dialog.LoadingManager;
import app.dialog.PermissionDialog;
import storage.AuthManager;
import selector.ImageEngineProvider;
import selector.ImageCompressEngine;
import selector.EditMediaInterceptor;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;
import com.permissionx.guolindev.PermissionX;

public class CircleCreateApplyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the log tag and passed to RequestHelper.post as its last argument.
     */
    private static final String TAG = "CircleCreateApply";

    public TopBar topBar;
    public AppCompatImageView headImage; //头像
    public FixedLineHeightEditText circleNameInput, schoolNameInput, describeInput; //输入框
    public AppCompatTextView circleNameCount, schoolNameCount, contentCount;
    /**
     * Server id of an existing application; -1 when the intent has no circleApplyId extra, and
     * only a value above zero can turn on edit mode.
     */
    public int applyId;
    /**
     * onCreate replaces this empty default with the intent extra, which is null when absent; a
     * successful upload later overwrites it with the stored object's address.
     */
    public String imageUrl = "";  //头像地址
    public String circleName = ""; //名称
    public String schoolName = "";
    public String describe = ""; //描述
    /**
     * Decided once in handleMessage case 0; submitApply reads it to decide whether applyId is sent
     * and which of the two server URLs is used.
     */
    public boolean isHaveApply = false;// 是否有申请

    /**
     * Character limits shared by the input setup, the three counters and the truncation applied
     * when an earlier application is loaded into the inputs.
     */
    public final int maxCircleName = 20, maxSchoolName = 20, maxDescribe = 120;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_create_apply);

        edgeToEdge(); // 调用沉浸式方法

        // 获取一下人创建信息
        applyId = getIntent().getIntExtra("circleApplyId", -1);
        // These keys match the ones CircleCreatePreviewActivity puts on its edit intent; a missing
        // string extra leaves the field null rather than empty.
        imageUrl = getIntent().getStringExtra("head");
        circleName = getIntent().getStringExtra("circleName");
        schoolName = getIntent().getStringExtra("schoolName");
        describe = getIntent().getStringExtra("describe");

        // initViews ends by posting message 0, so the mode choice and prefill run only after the
        // fields above are set.
        initViews();
    }

    /**
     * topBar is bound here rather than in initViews, and handleMessage case 0 depends on it
     * already being set when it retitles the screen.
     */
    public void edgeToEdge() {
        // 初始化TopBar
        topBar = findViewById(R.id.topBar_apply_create_circle);
        topBar.setLeftArrowListener(this);

        // 应用边缘到边缘工具类
        applyInsetsToTopBarAssist(R.id.edgeToEdge_apply_create_circle, topBar, true);
    }

    /**
     * Binds the form views, limits each input, attaches watchers that copy text back into the
     * string fields, wires the two click targets and posts message 0 to fill the form.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void initViews() {
        // bind views
        headImage = findViewById(R.id.head_apply_create_circle);

        circleNameInput = findViewById(R.id.circleName_apply_create_circle);
        circleNameCount = findViewById(R.id.numberCircle_apply_create_circle);

        schoolNameInput = findViewById(R.id.schoolName_apply_create_circle);
        schoolNameCount = findViewById(R.id.numberSchool_apply_create_circle);

        describeInput = findViewById(R.id.describe_apply_create_circle);
        contentCount = findViewById(R.id.numberContent_apply_create_circle);

        AppCompatButton confirmBtn = findViewById(R.id.confirm_apply_create_circle);

        // 管理输入框
        EditTextUtils.setEditTextInputSpace(circleNameInput, maxCircleName);
        // Only afterTextChanged does work; it fires for typing and also for the setText calls in
        // handleMessage, so a prefill refreshes circleName and its counter too.
        circleNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                circleName = s.toString();
                updateCircleNameCount();
            }

        });

        EditTextUtils.setEditTextInputSpace(schoolNameInput, maxSchoolName);
        schoolNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                schoolName = s.toString();
                updateSchoolNameCount();
            }

        });

        EditTextUtils.setEditTextInputSpace(describeInput, maxDescribe);
        // Same watcher pattern for the description, feeding describe and the 120-character
        // counter.
        describeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                describe = s.toString();
                updateContentCount();
            }

        });

        //click
        headImage.setOnClickListener(new ClickEventTracker(this));
        // onClick tells the avatar and the confirm button apart by view id.
        confirmBtn.setOnClickListener(new ClickEventTracker(this));

        // set content and view
        handler.sendEmptyMessage(0);
    }

    // 更新字数
    public final void updateCircleNameCount() {
        // TextUtils.isEmpty covers null as well as empty, so a form opened without extras shows
        // 0/20 without calling length() on a null name.
        if (TextUtils.isEmpty(circleName)) {
            circleNameCount.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
            circleNameCount.setText(String.format("0/%s", maxCircleName));
            return;
        }
        int len = circleName.length();
        int color;
        // The warn color starts five characters before the limit: 14 characters shows 14/20 in the
        // normal color, and 15 shows 15/20 in warn.
        if (len < 15) {
            color = ContextCompat.getColor(this, R.color.fontColor_black3);
        } else {
            color = ContextCompat.getColor(this, R.color.warn);
        }
        circleNameCount.setTextColor(color);
        circleNameCount.setText(String.format("%s/%s", len, maxCircleName));
    }

    public final void updateSchoolNameCount() {
        // Same rule as the circle name counter: normal color below 15 characters, warn from 15,
        // against a limit of 20.
        if (TextUtils.isEmpty(schoolName)) {
            schoolNameCount.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
            schoolNameCount.setText(String.format("0/%s", maxSchoolName));
            return;
        }
        int len = schoolName.length();
        int color;
        if (len < 15) {
            color = ContextCompat.getColor(this, R.color.fontColor_black3);
        } else {
            color = ContextCompat.getColor(this, R.color.warn);
        }
        schoolNameCount.setTextColor(color);
        schoolNameCount.setText(String.format("%s/%s", len, maxSchoolName));
    }

    // 更新字数
    public final void updateContentCount() {
        if (TextUtils.isEmpty(describe)) {
            contentCount.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
            contentCount.setText(String.format("0/%s", maxDescribe));
            return;
        }
        int len = describe.length();
        int color;
        // The description warns from 115 of its 120 characters, so 114 shows 114/120 in the normal
        // color and 115 shows 115/120 in warn.
        if (len < 115) {
            color = ContextCompat.getColor(this, R.color.fontColor_black3);
        } else {
            color = ContextCompat.getColor(this, R.color.warn);
        }
        contentCount.setTextColor(color);
        contentCount.setText(String.format("%s/%s", len, maxDescribe));
    }

    public final void submitApply() {
        // The loading dialog shown here is dismissed in the callback's onFinish.
        LoadingManager.show(this, null);

        // send request
        RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
        Map<String, Object> map = new HashMap<>();
        // applyId goes into the body only for an existing application, so a create request carries
        // just the four form values.
        if (this.isHaveApply) map.put("applyId", applyId);
        // onClick checks that all four values are non-blank before calling this method.
        map.put("imageUrl", imageUrl);
        map.put("name", circleName);
        map.put("schoolName", schoolName);
        map.put("remark", describe);
        RequestHelper.post(this, callbackHolder, map, this.isHaveApply ? ServerUrls.alterCreateCommunityApplyUrl : ServerUrls.applyCommunityUrl, TAG);
        // post is given the holder, and its callback field is filled right after that call, so the
        // response reaches this object through the holder.
        callbackHolder.callback = new BaseCallback() {

            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject responseJson = new JSONObject(result);
                    // optInt yields 0 when code is missing, and optString yields an empty string,
                    // so such a reply takes the default branch and may show an empty toast.
                    int code = responseJson.optInt("code");
                    String message = responseJson.optString("message");

                    switch (code) {
                        case 200:
                            // Success is passed to handleMessage case 2, which toasts and then
                            // finishes with a result.
                            handler.sendEmptyMessage(2);
                            break;

                        default:
                            ToastUtils.shortMessage(CircleCreateApplyActivity.this, message, false);
                            break;
                    }
                } catch (JSONException e) {
                    // A reply body that is not JSON is only logged; the user sees no toast in that
                    // case.
                    LogUtils.e(TAG, "JSONException: " + e.getMessage());
                }
            }

        };
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Message 0 sets the mode and prefill, 1 shows the uploaded avatar and 2 reports a
        // successful submit; false is returned for every message.
        switch (msg.what) {
            case 0:
                // Edit mode needs all four strings non-empty and a positive applyId; any miss
                // falls through to the create-mode lines below. For example, the blank form the
                // preview screen opens after a withdrawal carries no extras, so applyId is -1.
                if (!TextUtils.isEmpty(circleName) && !TextUtils.isEmpty(schoolName) && !TextUtils.isEmpty(describe) && !TextUtils.isEmpty(imageUrl)) {
                    if (applyId > 0) {
                        isHaveApply = true;
                        topBar.setTitleContent("修改申请");
                        // 赋值过程
                        circleNameInput.setText(circleName.length() > maxCircleName ? circleName.substring(0, maxCircleName) : circleName);
                        schoolNameInput.setText(schoolName.length() > maxSchoolName ? schoolName.substring(0, maxSchoolName) : schoolName);
                        describeInput.setText(describe.length() > maxDescribe ? describe.substring(0, maxDescribe) : describe);
                        // The earlier avatar URL stays in imageUrl, so submitting without picking
                        // a new image sends it again.
                        Glide.with(getApplicationContext()).load(this.imageUrl).apply(GlideOptionsUtils.CircleImageOptions()).into(headImage);
                        // break skips the create-mode reset that follows.
                        break;
                    }
                }

                isHaveApply = false;
                topBar.setTitleContent("申请创建校园圈子");
                break;

            case 1: // 图片上传完成
                // Closes the dialog that uploadImage opened; this message is sent only from the
                // upload's success callback.
                LoadingManager.dismiss();
                Glide.with(getApplicationContext()).load(this.imageUrl).apply(GlideOptionsUtils.CircleImageOptions()).into(headImage);
                break;

            case 2:
                ToastUtils.shortMessage(this, "提交成功", true);
                // 封装状态返回结果
                finishWithResult();
                break;
        }
        return false;
    }

    /**
     * Result code 1 with isFinish set to true is the exact pair that CircleCreatePreviewActivity's
     * launcher checks, so a preview screen that launched this one also finishes.
     */
    private void finishWithResult() {
        Intent result = new Intent();
        result.putExtra("isFinish", true);
        setResult(1, result);
        finish();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_apply_create_circle){
            pickImage();
            return;
        }

        if (id == R.id.confirm_apply_create_circle) {
            // The checks run in the order avatar, school, circle name, description, and only the
            // first one that fails is reported.
            if (StringUtils.isNullOrTrimEmpty(imageUrl)) {
                ToastUtils.shortMessage(this, "圈子头像不能为空", false);
                return;
            }
            if (StringUtils.isNullOrTrimEmpty(schoolName)) {
                ToastUtils.shortMessage(this, "学校名称不能为空", false);
                return;
            }
            if (StringUtils.isNullOrTrimEmpty(circleName)) {
                ToastUtils.shortMessage(this, "圈子名称不能为空", false);
                return;
            }
            if (StringUtils.isNullOrTrimEmpty(describe)) {
                ToastUtils.shortMessage(this, "圈子描述不能为空", false);
                return;
            }

            submitApply(); // 已有申请时调用修改接口，否则调用创建接口
            return;
        }
    }

    public final void uploadMedia(ArrayList<LocalMedia> result) {
        // The picker allows one image, so the loop normally runs once; every item would start its
        // own upload and loading dialog.
        int realNum = result.size();
        for (int i = 0; i < realNum; i++) {

            LocalMedia image = result.get(i);
            // A compressed copy is passed as a path String, and otherwise the original path is
            // parsed into a Uri; uploadImage picks its PutObjectRequest constructor by this
            // runtime type.
            Object resultPath = image.isCompressed() ? image.getCompressPath() : Uri.parse(image.getPath());

            // The key places the file under UserSession.userId with a random name, and it always
            // ends in .png whatever the image format.
            uploadImage("app/avatar/user/" + UserSession.userId + "/" + RandomUUID.randomUUID() + ".png", resultPath);
        }
    }

    /**
     * 上传图片
     *
     * @param objectKey key
     * @param filePath  文件地址
     */
    public void uploadImage(String objectKey, Object filePath) {
        // This dialog is dismissed either by message 1 after a success or by the UI-thread block
        // in onFailure.
        LoadingManager.show(this, null);
        OSS oss = AuthManager.getInstance().getOss();
        PutObjectRequest put;
        // Anything that is not a Uri is cast to String, so callers have to pass one of these two
        // types.
        if (filePath instanceof Uri) {
            put = new PutObjectRequest("sample-bucket", objectKey, (Uri) filePath);
        } else {
            put = new PutObjectRequest("sample-bucket", objectKey, (String) filePath);
        }
        // 在文件级别设置CRC64开关。
        put.setCRC64(OSSRequest.CRC64Config.YES);
        // Both callbacks reach the views through the activity: success through handler message 1,
        // and failure through runOnUiThread.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The stored address is the bucket host plus the object key. The view update is
                // left to message 1 on the handler. If several uploads finish, the last one to
                // succeed wins.
                // With -Dsemiknow.server the object is stored on that server, path style.
                CircleCreateApplyActivity.this.imageUrl = ServerUrls.address("/sample-bucket/", "https://sample-bucket.oss.example/") + request.getObjectKey();
                CircleCreateApplyActivity.this.handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常。
                String info = "";
                // When both exceptions are present, the service exception overwrites info.
                // Failures are logged and shown to the user, and imageUrl keeps its previous value.
                if (clientException != null) {
                    // 客户端异常，例如网络异常等。
                    LogUtils.e(TAG, "clientExcepion：本地异常如网络异常等");
                    info = clientException.toString();
                }
                if (serviceException != null) {
                    // 服务端异常。
                    LogUtils.e(TAG, "ErrorCode" + serviceException.getErrorCode());
                    LogUtils.e(TAG, "RequestId" + serviceException.getRequestId());
                    LogUtils.e(TAG, "HostId" + serviceException.getHostId());
                    LogUtils.e(TAG, "RawMessage" + serviceException.getRawMessage());
                    info = serviceException.toString();
                }
                LogUtils.e(TAG, "onFailure" + info);
                CircleCreateApplyActivity.this.runOnUiThread(() -> {
                    LoadingManager.dismiss();
                    ToastUtils.shortMessage(CircleCreateApplyActivity.this, "图片上传失败", false);
                });
            }
        });
    }

    // 从相册选择图片
    public final void pickImage() {
        // Asks for permission group 1 and shows a reason dialog first. The gallery opens when all
        // permissions were granted or hasMediaPermission still reports access, so a partial grant
        // can be enough.
        PermissionX.init(this).permissions(PermissionUtils.getPermissionsGroup(1)).explainReasonBeforeRequest()
                .onExplainRequestReason((scope, denied, beforeRequest) -> {
                    scope.showRequestReasonDialog(new PermissionDialog(CircleCreateApplyActivity.this, denied, 1));
                }).request((isAllGranted, granted, denied) -> {
                    LogUtils.d(TAG, "onNext: " + isAllGranted);
                    if (isAllGranted || PermissionUtils.hasMediaPermission(CircleCreateApplyActivity.this)) {
                        // 跳转图片选择页
                        PictureSelector.create(CircleCreateApplyActivity.this).openGallery(SelectMimeType.ofImage()).setSelectorUIStyle(PictureSelectorUtils.PictureUIStyle()).setImageEngine(ImageEngineProvider.getEngine()).setCompressEngine(new ImageCompressEngine()).setEditMediaInterceptListener(new EditMediaInterceptor(CircleCreateApplyActivity.this)).setMaxSelectNum(1).forResult(new PickerResultListener(this));
                        return;
                    }
                    // 被拒
                    ToastUtils.shortMessage(CircleCreateApplyActivity.this, "权限已禁止，可在设置中开启相册权限", false);
                });
    }

}
