/*
 * Lets a user write a report, attach images from the slots left out of nine, and post it to
 * insertReportUrl. Each edit of the description runs refreshState, which makes the confirm button
 * clickable only at ten or more non-blank characters. On confirm with no images the report is
 * posted at once under a loading dialog; with images, showProgressPopup opens a popup whose
 * onCreate starts uploadImages. Each image goes to the OSS bucket under a random object name, its
 * public URL is kept in imageUrls, and once every upload succeeds, message 0 sent to handler makes
 * handleMessage post the report with those URLs. Picked images come back through
 * PickResultListener into addImages.
 */
package com.eldenor.semiknow.core.report;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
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
import com.eldenor.semiknow.utils.ClickUtils;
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

import app.adapter.UpImageAdapter;
import androidx.core.content.ContextCompat;
import app.dialog.LoadingManager;
import app.dialog.PermissionDialog;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import com.permissionx.guolindev.PermissionX;
import selector.EditMediaInterceptor;
import selector.ImageCompressEngine;
import selector.ImageEngineProvider;
import com.lxj.xpopup.XPopup;
import storage.AuthManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity implements View.OnClickListener{
    /** Public address of the bucket; with -Dsemiknow.server the objects are stored on that server, path style. */
    private static final String BUCKET_URL = ServerUrls.address("/demo-0/", "https://demo-0.oss.example/");

    /**
     * Id of the reported item, read from the "id" extra and sent as tagetId.
     */
    private String targetId;
    /**
     * Sent as type; defaults to 0 when the extra is missing.
     */
    private int targetType;
    /**
     * -1 means no report category came in, and then reportType is left out of both posts.
     */
    private int reportId;
    /**
     * Set by showProgressPopup and dismissed by a failed upload or by the report request's
     * onFinish, so those paths expect the popup to have been shown first.
     */
    private BasePopupView popupView;
    private UpImageAdapter upImageAdapter;
    /**
     * Starts empty so refreshState can read its length before the first edit; replaced on every
     * text change.
     */
    private String description = "";
    /**
     * Each entry is either a Uri or a compressed file path String, and uploadImages picks the
     * PutObjectRequest constructor by that type. The same list is handed to UpImageAdapter, which
     * is refreshed after each add.
     */
    private final List<Object> images = new ArrayList<>();
    /**
     * Public URLs in the same order as images, built before each upload starts, so the order holds
     * whatever order the uploads finish in.
     */
    private final List<String> imageUrls = new ArrayList<>();
    /**
     * Number of finished uploads in the multi-image path; atomic because it is incremented from
     * the asynchronous upload callbacks.
     */
    private final AtomicInteger count = new AtomicInteger(0);
    private AppCompatTextView contentNum, imageNum;
    private AppCompatButton confirmBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        edgeToEdge();

        Intent intent=getIntent();
        targetId = intent.getStringExtra("id");
        targetType = intent.getIntExtra("type",0);
        reportId = intent.getIntExtra("reportId",-1);
        initViews();
    }
    private void initViews() {
        FixedLineHeightEditText contentEdit = findViewById(R.id.contentEdit_report);

        contentNum = findViewById(R.id.numContent_report);
        imageNum = findViewById(R.id.numImage_report);
        confirmBtn = findViewById(R.id.confirm_report);
        confirmBtn.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerview_report);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);

        upImageAdapter = new UpImageAdapter(this, images, R.dimen.big_margin);
        upImageAdapter.setMaxCount(10);

        recyclerView.setAdapter(upImageAdapter);
        recyclerView.setLayoutManager(layoutManager);

        // A tap on any item opens the picker with the slots left out of nine, e.g. with 3 images
        // already added up to 6 more can be picked.
        upImageAdapter.setOnItemClickListener((view, position) ->
                openImagePicker(9-images.size()));

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit copies the text and re-checks the button, so description is current
                // whenever confirm is pressed.
                description = s.toString();
                refreshState();
            }
        });
        // Runs once with the empty description, so the button starts unclickable and the counter
        // reads 0/200.
        refreshState();
    }
    public void edgeToEdge() {
        TopBar topBar = findViewById(R.id.topBar_report);
        topBar.setLeftArrowListener(this);
        applyInsetsToTopBarAssist(R.id.edgeToEdge_report, topBar, false);
    }

    @Override
    public void onClick(View v) {
        // A true result from ClickUtils.isFastClick drops this click.
        if (ClickUtils.isFastClick(true)) return;
        // Without images the report needs no upload and is posted here; with images the post waits
        // for handleMessage after every upload has succeeded.
        if (images.isEmpty()) {
            RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
            Map<String, Object>map=new HashMap<>();
            // These keys match the ones built in handleMessage; a change here must be made there
            // too.
            map.put("tagetId", targetId);
            map.put("description", description);
            map.put("type",targetType);
            // reportType is sent only when a category id came in with the intent.
            if (reportId != -1) {
                map.put("reportType",reportId);
            }

            // This loading dialog is closed by onFinish below; the image path uses the progress
            // popup instead.
            LoadingManager.show(this, null);
            RequestHelper.post(this,
                    callbackHolder,
                    map,
                    ServerUrls.insertReportUrl,
                    "CXC_Report");
            callbackHolder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int code = jsonObject.optInt("code");
                        // Only code 200 shows the success toast and closes the screen; any other
                        // code leaves the user on the form.
                        if (code == 200) {
                            ToastUtils.shortMessage(ReportActivity.this, "举报成功", true);
                            finish();
                        }
                    } catch (JSONException e) {
                        LogUtils.e("CXC_Report", "JSONException: "+e.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                    LoadingManager.dismiss();
                }
            };
        } else {
           showProgressPopup();
        }
    }

    private void showProgressPopup() {
        // The popup ignores back presses and outside touches. It stays until onFinish of the
        // report request in handleMessage, or a failed upload, dismisses it.
        popupView = new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(new CenterPopupView(this) {
                    @Override
                    protected int getImplLayoutId() {
                        return R.layout.pop_up_post;
                    }
                    @Override
                    protected void onCreate() {
                        super.onCreate();
                        // The number label follows the bar: each setProgress from the upload
                        // callbacks fires onProgressChanged, which writes the value as text.
                        NonTouchSeekBar seekBar = findViewById(R.id.progressBar_post_up_pop);
                        AppCompatTextView progressText = findViewById(R.id.num_post_up_pop);
                        seekBar.setMax(100);
                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                progressText.setText(String.valueOf(progress));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {}

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {}
                        });
                        // Uploading starts only once the popup's views exist, so every progress
                        // update has a bar to set.
                        uploadImages(seekBar);
                     }
                }).show();
    }
    /**
     * Updates the counter and the button. The counter uses the raw length but the check trims, so
     * "   short   " counts 11 yet has 5 trimmed characters and keeps the button unclickable, while
     * ten letters make it clickable and switch its text color.
     */
    private void refreshState() {
        contentNum.setText(String.format("%s/%s", description.length(), 200));
        if (StringUtils.isNullOrTrimEmpty(description)
                || description.trim().length() < 10) {
            confirmBtn.setClickable(false);
            confirmBtn.setTextColor(ContextCompat.getColor(this,R.color.setting_button3));
            return;
        }
        confirmBtn.setClickable(true);
        confirmBtn.setTextColor(ContextCompat.getColor(this,R.color.setting_button2));
    }

    // Compressed images are kept as file paths, the others as Uris
    void addImages(ArrayList<LocalMedia> result) {
        for (LocalMedia media : result) {
            Object image;
            // A compressed pick is uploaded from its file path; otherwise its path is parsed as a
            // Uri.
            if (media.isCompressed()) {
                image = media.getCompressPath();
            } else {
                image = Uri.parse(media.getPath());
            }
                images.add(image);
            // The grid is refreshed after each added image.
            upImageAdapter.refresh();
        }
        // Shows the number of images held over nine, e.g. 4/9.
        imageNum.setText(String.format("%s/%s", images.size(), 9));
    }

    public void uploadImages(NonTouchSeekBar seekBar) {
        // A new attempt starts from none uploaded, so a refused or failed one leaves nothing behind.
        imageUrls.clear();
        count.set(0);
        // One image gets byte-level progress from its own callback; several images advance the bar
        // one finished file at a time instead.
        if (images.size() == 1) {
            OSS oss = AuthManager.getInstance().getOss();
            // The name is app/report/, the user id, a random UUID and .png; the public URL is
            // recorded before the upload so handleMessage can send it.
            String objectName = "app/report/"+ UserSession.userId +"/"+ RandomUUID.randomUUID() + ".png";
            imageUrls.add(BUCKET_URL + objectName);

            PutObjectRequest put;
            if (images.get(0) instanceof Uri) {
                put = new PutObjectRequest("demo-0", objectName, (Uri) images.get(0));
            } else {
                put = new PutObjectRequest("demo-0", objectName, (String) images.get(0));
            }
            // CRC64 is turned on so the SDK checks the uploaded data.
            put.setCRC64(OSSRequest.CRC64Config.YES);
            AtomicInteger lastProgress = new AtomicInteger();
            put.setProgressCallback((request, currentSize, totalSize) -> {
                // Percent of bytes sent, e.g. 512 of 2048 gives 25; integer division rounds down.
                int progress = (int) (100 * currentSize / totalSize);
                // Only a changed percentage reaches the bar, so repeated callbacks with the same
                // value do no UI work.
                if (progress != lastProgress.get()) {
                    lastProgress.set(progress);
                    seekBar.setProgress(progress);
                }
            });
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // Forces a full bar, since the last progress callback may have stopped short
                    // of 100.
                    seekBar.setProgress(100);
                    // Message 0 is what makes handleMessage post the report with imageUrls.
                    handler.sendEmptyMessage(0);
                }
                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // No message 0 is sent for a failure, so the report is not posted. The popup
                    // closes and the user is told, so the report can be sent again.
                    String info = "";
                    // If both exceptions are present, info ends up holding the service exception.
                    if (clientException != null) {
                        LogUtils.e("CXC_Report", "clientExcepion：本地异常如网络异常等");
                        info = clientException.toString();
                    }
                    if (serviceException != null) {
                        LogUtils.e("CXC_Report", "ErrorCode" + serviceException.getErrorCode());
                        LogUtils.e("CXC_Report", "RequestId" + serviceException.getRequestId());
                        LogUtils.e("CXC_Report", "HostId" + serviceException.getHostId());
                        LogUtils.e("CXC_Report", "RawMessage" + serviceException.getRawMessage());
                        info = serviceException.toString();
                    }
                    LogUtils.e("CXC_Report","onFailure" + info);
                    // Dismissing the popup and showing the toast are done on the UI thread.
                    ReportActivity.this.runOnUiThread(() -> {
                        popupView.dismiss();
                        ToastUtils.shortMessage(ReportActivity.this, "图片上传失败", false);
                    });
                }
            });
            return;
        }
        OSS oss = AuthManager.getInstance().getOss();
        // Each finished upload moves the bar by 100 / n, rounded down: with 3 images that is 33,
        // giving 33, 66, then 99 before the last success sets 100.
        int singleProgress = 100 / images.size();
        // All uploads are started without waiting for each other, so they may finish in any order.
        for (int i = 0; i < images.size(); i++) {
            String objectName = "app/report/"+ UserSession.userId +"/"+ RandomUUID.randomUUID() + ".png";
            imageUrls.add(BUCKET_URL + objectName);

            PutObjectRequest put;
            if (images.get(i) instanceof Uri) {
                put = new PutObjectRequest("demo-0", objectName, (Uri) images.get(i));
            } else {
                put = new PutObjectRequest("demo-0", objectName, (String) images.get(i));
            }
            put.setCRC64(OSSRequest.CRC64Config.YES);
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    // count is shared by all callbacks of this attempt, so whichever success
                    // brings it to images.size() is the one that sends message 0.
                    int progress = count.incrementAndGet();
                    seekBar.setProgress(singleProgress * progress);
                    if (progress == images.size()) {
                        seekBar.setProgress(100);
                        handler.sendEmptyMessage(0);
                    }
                }
                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    String info = "";
                    // Same logging as the single-image path. A failure never raises count, so the
                    // total is not reached and no report is posted.
                    if (clientException != null) {
                        LogUtils.e("CXC_Report", "clientExcepion：本地异常如网络异常等");
                        info = clientException.toString();
                    }
                    if (serviceException != null) {
                        LogUtils.e("CXC_Report", "ErrorCode" + serviceException.getErrorCode());
                        LogUtils.e("CXC_Report", "RequestId" + serviceException.getRequestId());
                        LogUtils.e("CXC_Report", "HostId" + serviceException.getHostId());
                        LogUtils.e("CXC_Report", "RawMessage" + serviceException.getRawMessage());
                        info = serviceException.toString();
                    }
                    LogUtils.e("CXC_Report","onFailure" + info);
                    ReportActivity.this.runOnUiThread(() -> {
                        popupView.dismiss();
                        ToastUtils.shortMessage(ReportActivity.this, "图片上传失败", false);
                    });
                }
            });
        }

    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Only message 0, sent after every upload succeeded, posts the report.
        if (msg.what == 0) {
            String encodedUrls;
            // Several URLs are joined with a bar, e.g. two give "u1|u2"; a single URL is sent as
            // it is.
            if (imageUrls.size() > 1) {
                encodedUrls = String.join("|", imageUrls);
            } else {
                encodedUrls = imageUrls.get(0);
            }

            RequestHelper.CallbackHolder callbackHolder = new RequestHelper.CallbackHolder();
            Map<String,Object> map=new HashMap<>();
            map.put("tagetId", targetId);
            map.put("description", description);
            map.put("type", targetType);
            if (reportId != -1) {
                map.put("reportType",reportId);
            }
            // imageUrls is added only when the joined string is not empty.
            if (!TextUtils.isEmpty(encodedUrls)) {
                map.put("imageUrls", encodedUrls);
            }
            RequestHelper.post(this,
                    callbackHolder,
                    map,
                    ServerUrls.insertReportUrl,
                    "CXC_Report");
            callbackHolder.callback = new BaseCallback() {
                @Override
                public void onSuccess(String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int code = jsonObject.optInt("code");
                        // As in onClick, only code 200 shows the toast and closes the screen.
                        if (code == 200) {
                            ToastUtils.shortMessage(ReportActivity.this, "举报成功", true);
                            finish();
                        }
                    } catch (JSONException e) {
                        LogUtils.e("CXC_Report", "JSONException: "+ e.getMessage());
                    }
                }

                @Override
                public void onFinish() {
                    // Closes the progress popup, since this path never showed the loading dialog.
                    popupView.dismiss();
                }
            };
        }
        return false;
    }

    /**
     * Asks for the media permissions of group 1, explaining first through PermissionDialog, then
     * opens an image-only gallery capped at maxSelectCount, with a compression engine and an edit
     * interceptor; the picks go through PickResultListener to addImages.
     */
    private void openImagePicker(int maxSelectCount) {
        PermissionX.init(this)
                .permissions(PermissionUtils.getPermissionsGroup(1))
                .explainReasonBeforeRequest().onExplainRequestReason((scope, deniedList, isAll) ->
                        scope.showRequestReasonDialog(new PermissionDialog(ReportActivity.this, deniedList,1))
                ).request((allGranted, grantedList, deniedList) -> {
                    LogUtils.d("CXC_Report", "onNext: " + allGranted);
                    // The gallery still opens when not all permissions were granted, as long as
                    // hasMediaPermission reports access; otherwise a toast points to the settings.
                    if (!allGranted && !PermissionUtils.hasMediaPermission(ReportActivity.this)) {
                        ToastUtils.shortMessage(ReportActivity.this, "权限已禁止，可在设置中开启相册权限", false);
                        return;
                    }
                    PictureSelector.create(ReportActivity.this)
                            .openGallery(SelectMimeType.ofImage())
                            .setSelectorUIStyle(PictureSelectorUtils.PictureUIStyle())
                            .setImageEngine(ImageEngineProvider.getEngine())
                            .setCompressEngine(new ImageCompressEngine())
                            .setEditMediaInterceptListener(new EditMediaInterceptor(ReportActivity.this))
                            .setMaxSelectNum(maxSelectCount)
                            .forResult(new PickResultListener(ReportActivity.this));

                });
    }
}
