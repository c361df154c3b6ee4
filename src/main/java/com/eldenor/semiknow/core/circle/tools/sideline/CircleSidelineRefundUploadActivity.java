/*
 * Lets a user submit a refund report for a sideline task: a required text description of up to 150
 * characters plus optional images picked from the gallery. Picked images land in mediaList as
 * compressed file paths or Uris. On confirm, a report without images is posted at once, while one
 * with images first opens a progress popup whose creation starts the OSS uploads. Each image's
 * public address is recorded in imageUrls before it uploads, and only when every upload succeeds
 * does message 0 reach handleMessage, which posts the report with those addresses. A reply with
 * code 200 sends message 1, which shows a toast and finishes with a refresh result.
 */
package com.eldenor.semiknow.core.circle.tools.sideline;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.eldenor.semiknow.R;
import com.eldenor.semiknow.base.BaseActivity;
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PermissionUtils;
import com.eldenor.semiknow.utils.PictureSelectorUtils;
import com.eldenor.semiknow.utils.RandomUUID;
import com.eldenor.semiknow.utils.StringUtils;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.NonTouchSeekBar;
import com.eldenor.semiknow.view.TopBar;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.adapter.ImageGridAdapter;
import app.dialog.LoadingManager;
import app.dialog.PermissionDialog;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import storage.AuthManager;
import selector.EditMediaInterceptor;
import selector.ImageCompressEngine;
import selector.ImageEngineProvider;
import com.permissionx.guolindev.PermissionX;
import com.lxj.xpopup.XPopup;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleSidelineRefundUploadActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Kept in a field so upload failure callbacks and uploadReport's onFinish can close the popup
     * that showUploadPopup opened.
     */
    public BasePopupView uploadPopup;
    /**
     * Raw list mixing String file paths and Uri objects; uploadImages tells them apart with
     * instanceof, so no other kind of element may be added.
     */
    public final List mediaList = new ArrayList();
    /**
     * Public addresses of the images, one per mediaList entry in the same order, built before the
     * uploads finish and sent as the report's images.
     */
    public final List imageUrls = new ArrayList();
    public ImageGridAdapter adapter;
    /**
     * Counts successful uploads in the multi-image branch; incrementAndGet gives each success a
     * distinct count, so exactly one callback sees the full total.
     */
    public final AtomicInteger uploadCounter = new AtomicInteger(0);

    public AppCompatButton confirmButton;

    public AppCompatTextView numberText;

    /**
     * Mirror of the description box, updated on every edit and sent as the report's description.
     */
    public String content = "";
    public final int maxLength = 150;

    /**
     * Read from the launching intent (0 when absent) and sent as taskId.
     */
    public int sidelineId;


    // 绑定控件
    private void bindViews(){
        confirmButton = this.findViewById(R.id.confirm_upload_refund_sideline_circle);
        confirmButton.setOnClickListener(this);
        numberText = this.findViewById(R.id.number_upload_refund_sideline_circle);

        FixedLineHeightEditText feedbackEdit = this.findViewById(R.id.contentEdit_upload_refund_sideline_circle);
        // The same maxLength also forms the denominator of the counter text.
        EditTextUtils.setEditTextInputSpace(feedbackEdit, maxLength);
        // 监听输入框文字变化
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Storing first matters: both calls below read the content field rather than the
                // Editable.
                content = s.toString();  // 保存输入内容
                setSubmitEnabled();
                setCountText();
            }
        });

        RecyclerView recyclerView = this.findViewById(R.id.recyclerview_upload_refund_sideline_circle);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(
                this,
                4,
                RecyclerView.VERTICAL,
                false);
        // The adapter shares mediaList itself, so adding to the list and calling refresh is enough
        // to show new images.
        adapter = new ImageGridAdapter(
                this,
                mediaList,
                R.dimen.small_margin,
                4);
        adapter.setMaxCount(10);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter.setOnItemClickListener((v, position) -> {
            // Any grid item opens the picker with the remaining allowance; with 3 images already
            // chosen, at most 6 more can be picked.
            pickImages(9 - mediaList.size());
        });
    }

    /*
    * 设置字数
    * */
    private void setCountText(){
        // Empty text shows "0/150" in the normal color. From 145 characters on, the
        // counter switches to the warning color.
        if (TextUtils.isEmpty(content)){
            numberText.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
            numberText.setText(String.format("0/%s", maxLength));
            return;
        }
        // For example, 12 characters gives "12/150" in the normal color, while 147 gives "147/150"
        // in the warning color.
        int len = content.length();
        if (len < 145){
            numberText.setTextColor(ContextCompat.getColor(this, R.color.fontColor_black3));
        } else {
            numberText.setTextColor(ContextCompat.getColor(this,R.color.warn));
        }
        numberText.setText(String.format("%s/%s", len, maxLength));
    }

    /*
    * 是否可点击上传
    * */
    private void setSubmitEnabled(){
        // Only the description decides this; images alone never enable submission.
        confirmButton.setEnabled(!StringUtils.isNullOrTrimEmpty(content));
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // The caller receives isRefresh=true together with result code 1 when the report was
        // accepted.
        intent.putExtra("isRefresh", true);
        setResult(1, intent); // 1表示成功结果码
        finish();
    }

    // 选中的图片：压缩过的保存路径，否则保存 Uri
    void onMediaSelected(ArrayList<LocalMedia> list) {
        for (LocalMedia media : list) {
            // A compressed pick is stored as its compress path String, otherwise its path is
            // parsed into a Uri; uploadImages casts each element back accordingly.
            mediaList.add(media.isCompressed() ? media.getCompressPath() : Uri.parse(media.getPath()));
            adapter.refresh();
        }
    }

    // 0: 图片上传完成，提交工单；1: 提交成功
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            // Sent by uploadImages only after every image upload has succeeded, so imageUrls is
            // complete at this point.
            case 0:
                uploadReport(true);
                break;
            // Sent by uploadReport when the server reply carries code 200.
            case 1:
                ToastUtils.shortMessage(this, "上传成功", true);
                finishWithResult();
                break;
        }
        return false;
    }

    public final void pickImages(int max) {
        // Shows a PermissionDialog explaining the request before asking for the media permission
        // group.
        PermissionX.init(this)
                .permissions(PermissionUtils.getPermissionsGroup(1))
                .explainReasonBeforeRequest()
                .onExplainRequestReason((chain, permissions, beforeRequest) -> chain.showRequestReasonDialog(new PermissionDialog(this, permissions, 1)))
                .request((allGranted, grantedList, deniedList) -> {
                    LogUtils.d("CXC_CircleSidelineRefund", "onNext: "+allGranted);
                    // Continues even when not every permission was granted, as long as
                    // hasMediaPermission still reports gallery access.
                    if (!allGranted && !PermissionUtils.hasMediaPermission(this)) {
                        ToastUtils.shortMessage(this, "权限已禁止，可在设置中开启相册权限", false);
                        return;
                    }
                    // Opens an image-only gallery with compression and an edit interceptor; the
                    // picks come back through SelectResultCallback, which forwards them to
                    // onMediaSelected.
                    PictureSelector.create(this)
                            .openGallery(SelectMimeType.ofImage())
                            .setSelectorUIStyle(PictureSelectorUtils.PictureUIStyle())
                            .setImageEngine(ImageEngineProvider.getEngine())
                            .setCompressEngine(new ImageCompressEngine())
                            .setEditMediaInterceptListener(new EditMediaInterceptor(this))
                            .setMaxSelectNum(max)
                            .forResult(new SelectResultCallback(this));
                });
    }

    // 上传选中的图片
    public void uploadImages(NonTouchSeekBar progressBar) {
        // The OSS client comes from AuthManager's shared instance and serves every upload below.
        OSS oss = AuthManager.getInstance().getOss();
        // A new attempt starts from none uploaded, so a refused or failed one leaves nothing behind.
        imageUrls.clear();
        uploadCounter.set(0);
        String bucket = "example-bucket";
        // One image reports byte-level progress; several images advance the bar one step per
        // finished file.
        if (mediaList.size() == 1){
            // Each key has the form app/report/<userId>/<uuid>.png, so repeated uploads by the
            // same user never reuse an object name.
            String bucketKey = "app/report/"+ UserSession.userId+"/"+RandomUUID.randomUUID()+".png";
            // With -Dsemiknow.server the object is stored on that server, path style.
            imageUrls.add(ServerUrls.address("/" + bucket + "/", "https://" + bucket + ".oss.example/") + bucketKey);
            PutObjectRequest put;
            if (mediaList.get(0) instanceof Uri) {
                put = new PutObjectRequest(bucket, bucketKey, (Uri) mediaList.get(0));
            } else {
                put = new PutObjectRequest(bucket, bucketKey, (String) mediaList.get(0));
            }
            // Asks OSS to check the stored data with a CRC64 checksum.
            put.setCRC64(OSSRequest.CRC64Config.YES);
            AtomicInteger lastProgress = new AtomicInteger(0); // 线程安全的进度记录
            put.setProgressCallback((request, currentSize, totalSize) -> {
                // For example, 512 of 2048 bytes sent gives 512 * 100 / 2048 = 25; lastProgress
                // skips updates that repeat the same percentage.
                int progress = (int) (currentSize * 100 / totalSize);
                if (progress != lastProgress.get()) { // 仅进度变化时更新
                    lastProgress.set(progress);
                    progressBar.setProgress(progress);
                }
            });

            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // Forces the bar to a full 100 before message 0 triggers the report
                    // submission.
                    progressBar.setProgress(100);
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // 请求异常
                    String info = "";
                    if (clientException != null) {
                        // 本地异常如网络异常等
                        LogUtils.e("CXC_CircleSidelineRefund", "clientExcepion：本地异常如网络异常等");
                        info = clientException.toString();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        LogUtils.e("CXC_CircleSidelineRefund", "ErrorCode" + serviceException.getErrorCode());
                        LogUtils.e("CXC_CircleSidelineRefund", "RequestId" + serviceException.getRequestId());
                        LogUtils.e("CXC_CircleSidelineRefund", "HostId" + serviceException.getHostId());
                        LogUtils.e("CXC_CircleSidelineRefund", "RawMessage" + serviceException.getRawMessage());
                        info = serviceException.toString();
                    }
                    // No message is sent, so the report is not submitted. The popup closes and
                    // the user is told, so the report can be sent again.
                    LogUtils.e("CXC_CircleSidelineRefund", "onFailure" + info);
                    // The dismissal and toast are posted to the UI thread because this callback
                    // belongs to the asynchronous OSS call.
                    CircleSidelineRefundUploadActivity.this.runOnUiThread(() -> {
                        uploadPopup.dismiss();
                        ToastUtils.shortMessage(CircleSidelineRefundUploadActivity.this, "图片上传失败", false);
                    });
                }
            });
        } else {
            // Integer division: with 3 images each step is 33, so the bar shows 33, 66 and 99
            // before being forced to 100 on the last success.
            int eachProgress = 100 / mediaList.size(); // 每张图片占的进度
            for (int i = 0; i < mediaList.size(); i++) {
                String bucketKey = "app/report/"+ UserSession.userId+"/"+RandomUUID.randomUUID()+".png";
                imageUrls.add(ServerUrls.address("/" + bucket + "/", "https://" + bucket + ".oss.example/") + bucketKey);
                PutObjectRequest put;
                if (mediaList.get(i) instanceof Uri) {
                    put = new PutObjectRequest(bucket, bucketKey, (Uri) mediaList.get(i));
                } else {
                    put = new PutObjectRequest(bucket, bucketKey, (String) mediaList.get(i));
                }
                put.setCRC64(OSSRequest.CRC64Config.YES);
                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // Only successes are counted, so one failed image keeps the total below
                        // the list size and the report is never submitted.
                        int completed = uploadCounter.incrementAndGet();
                        progressBar.setProgress(eachProgress * completed);

                        // Completion order does not matter; whichever callback brings the count to
                        // the list size triggers the submission.
                        if (completed == mediaList.size()) {
                            progressBar.setProgress(100);
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // 请求异常
                        String info = "";
                        if (clientException != null) {
                            // 本地异常如网络异常等
                            LogUtils.e("CXC_CircleSidelineRefund", "clientExcepion：本地异常如网络异常等");
                            info = clientException.toString();
                        }
                        if (serviceException != null) {
                            // 服务异常
                            LogUtils.e("CXC_CircleSidelineRefund", "ErrorCode" + serviceException.getErrorCode());
                            LogUtils.e("CXC_CircleSidelineRefund", "RequestId" + serviceException.getRequestId());
                            LogUtils.e("CXC_CircleSidelineRefund", "HostId" + serviceException.getHostId());
                            LogUtils.e("CXC_CircleSidelineRefund", "RawMessage" + serviceException.getRawMessage());
                            info = serviceException.toString();
                        }
                        LogUtils.e("CXC_CircleSidelineRefund", "onFailure" + info);
                        // Every failed image runs this, so the popup is dismissed and the toast
                        // shown once per failure.
                        CircleSidelineRefundUploadActivity.this.runOnUiThread(() -> {
                            uploadPopup.dismiss();
                            ToastUtils.shortMessage(CircleSidelineRefundUploadActivity.this, "图片上传失败", false);
                        });
                    }
                });

            }
        }

    }


    // 弹出窗口
    public final void showUploadPopup() {
        // Back presses and outside taps cannot close this popup. It is closed in uploadReport's
        // onFinish, or when an upload fails.
        uploadPopup = new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(new CenterPopupView(this) {
                    // The popup's layout must contain the progress bar and number view looked up
                    // in onCreate.
                    @Override public int getImplLayoutId() {
                        return R.layout.pop_up_post;
                    }
                    @Override public void onCreate() {
                        super.onCreate();
                        // A NonTouchSeekBar serves as a display-only progress bar here.
                        NonTouchSeekBar progressSeekBar = findViewById(R.id.progressBar_post_up_pop);
                        AppCompatTextView progressText = findViewById(R.id.num_post_up_pop);

                        progressSeekBar.setMax(100);
                        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Mirrors every progress change, including those made by the
                                // upload code, into the number text.
                                progressText.setText(String.valueOf(progress));
                            }
                            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
                            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
                        });
                        // Uploads start only once the popup has been created, so the progress bar
                        // already exists when callbacks update it.
                        uploadImages(progressSeekBar);
                    }
                }).show();

    }


    /*
     * 提交工单
     *
     * */
    public final void uploadReport(boolean hasImage) {
        // With images the upload popup is still open and serves as the indicator, so the loading
        // overlay is shown only for text-only reports.
        if (!hasImage) {
            LoadingManager.show(this, null);
        }
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map params = new HashMap();

        params.put("taskId", sidelineId);
        params.put("description", content);
        if (hasImage) {
            // Safe to cast to String[] because imageUrls only ever receives String addresses.
            String[] finalImageUrls = (String[]) imageUrls.toArray(new String[0]);
            // The images key is left out entirely when the address list is empty.
            if (finalImageUrls.length > 0) {
                params.put("images", finalImageUrls);
            }
        }
        RequestHelper.post(this,
                holder,
                params,
                ServerUrls.partTimeUploadCredentialsUrl,
                "CXC_CircleSidelineRefund");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    int code = jsonObject.optInt("code");
                    // Only code 200 leads to message 1; any other code or unparsable reply leaves
                    // the activity open with the text and images kept.
                    if (code == 200) {
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_CircleSidelineRefund", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // Closes whichever indicator this call showed: the upload popup for reports with
                // images, or the loading overlay otherwise.
                if (hasImage) {
                    uploadPopup.dismiss();
                } else {
                    LoadingManager.dismiss();
                }

            }
        };

    }

    // 初始化控件
    public void edgeToEdge(){
        TopBar top = this.findViewById(R.id.topBar_upload_refund_sideline_circle);
        top.setLeftArrowListener(this);
        // Applies the system bar insets to the top bar through BaseActivity.
        applyInsetsToTopBarAssist(R.id.edgeToEdge_upload_refund_sideline_circle, top, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_upload_refund_sideline_circle){
            // Without images the report is posted directly; otherwise the popup uploads first and
            // handleMessage then posts the report.
            if (mediaList.isEmpty()) {
                uploadReport(false);
            } else {
                showUploadPopup();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_circle_tools_sideline_refund_upload);
        edgeToEdge();
        Intent intent = getIntent();
        // Must be read before any submission because it becomes the report's taskId.
        sidelineId = intent.getIntExtra("sidelineId", 0);
        // Runs after setContentView, since bindViews looks up views in this layout.
        bindViews();
    }
}
