/*
 * Lets a user edit a chat group's announcement (text plus images) and publish it. onCreate reads
 * the group id from the intent, sets up views and the image grid, then loadNotice fetches the
 * current announcement and hands its text and image URLs to handleMessage case 0. Picked images
 * and remote URLs share selectedMedia, which backs the grid adapter. On publish, onClick sorts
 * selectedMedia into remote URLs and local items; local ones go through showUploadProgress and
 * uploadImages to OSS. Each new object URL is added to uploadedUrls, and handleMessage case 1 then
 * calls publishNotice to send text, group id and joined URLs.
 */
package com.eldenor.semiknow.core.letter.chat.setting.notice;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.eldenor.semiknow.utils.EditTextUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PermissionUtils;
import com.eldenor.semiknow.utils.PictureSelectorUtils;
import com.eldenor.semiknow.utils.RandomUUID;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.FixedLineHeightEditText;
import com.eldenor.semiknow.view.NonTouchSeekBar;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;

import app.adapter.UpImageAdapter;
import storage.AuthManager;
import app.dialog.LoadingManager;
import app.dialog.PermissionDialog;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import app.http.BaseCallback;
import app.http.RequestHelper;
import selector.EditMediaInterceptor;
import selector.ImageCompressEngine;
import selector.ImageEngineProvider;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.permissionx.guolindev.PermissionX;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupNoticeEditActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Upload progress popup, created by showUploadProgress and null until the first upload; both
     * upload failure paths and publishNotice's onFinish dismiss it.
     */
    public BasePopupView progressPopup;
    //远程的图片url地址
    public final List remoteImageUrls = new ArrayList<>();
    /**
     * Holds both Uri items (uncompressed picks) and String items (remote URLs or compressed local
     * paths); onClick tells them apart by type and by an "http" substring. The adapter is given
     * this same list, so adding here and calling refresh updates the grid.
     */
    public final List selectedMedia = new ArrayList<>();
    /**
     * URLs sent on publish: remote ones copied in by onClick first, then each new object URL added
     * by uploadImages as its request is built, before the upload finishes.
     */
    public final List uploadedUrls = new ArrayList<>();
    /**
     * Counts finished uploads in the multi-image branch, since callbacks may arrive in any order;
     * onClick resets it to 0 on each publish tap.
     */
    public final AtomicInteger uploadCounter = new AtomicInteger(0);


    /**
     * Value sent as imgUrl; publishNotice sets it from uploadedUrls, and the request leaves it out
     * while it is empty.
     */
    public String imageUrl;
    public UpImageAdapter imageAdapter;


    /**
     * This view and publishButton are swapped by the text watcher, so only one is visible at a
     * time; only publishButton has a click listener.
     */
    public AppCompatTextView disabledPublishButton;
    public AppCompatTextView publishButton;
    public FixedLineHeightEditText contentEditText;
    /**
     * Announcement text from the server, written by loadNotice and read by handleMessage case 0.
     */
    public String noticeText;
    /**
     * Read from the "toUserImId" intent extra and sent as groupId to both the load and publish
     * requests.
     */
    public String targetImId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice_edit);
        // Called right after setContentView, because edgeToEdge looks up views in this layout.
        edgeToEdge();
        targetImId = this.getIntent().getStringExtra("toUserImId");
        initViews();
        initRecyclerView();
        // Runs after initViews and initRecyclerView, since the loaded data is written into
        // contentEditText and imageAdapter, which are set there.
        loadNotice();

    }

    /**
     * 加载已发布的公告
     */
    private void loadNotice() {
        // The loading overlay is dismissed in onFinish, so the load request holds the screen until
        // it ends.
        LoadingManager.show(this,null);
        RequestHelper.CallbackHolder noticeLoadCall = new RequestHelper.CallbackHolder();
        Map<String, Object> noticeParams = new HashMap<>();
        noticeParams.put("groupId",targetImId);
        // The holder goes to post and its callback is attached just after.
        RequestHelper.post(this, noticeLoadCall, noticeParams, ServerUrls.chatGroupAnnouncementSelectUrl, "CXC_GroupNoticeEdit");
        noticeLoadCall.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                LoadingManager.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    // Any code other than 200, or a missing content or data object, leaves the
                    // screen empty and sends no message.
                    if (root.optInt("code") == 200) {
                        // 1) 这里拿到“content”内部的完整 JSONObject
                        JSONObject contentObj = root.optJSONObject("content");
                        if (contentObj != null) {
                            // 2) 再从 contentObj 拿出“data”字段
                            JSONObject dataObj = contentObj.optJSONObject("data");
                            if (dataObj != null) {
                                // 公告/编辑文本
                                noticeText = dataObj.optString("text");
                                JSONArray imgUrlArray = dataObj.optJSONArray("imgUrlList");
                                if (imgUrlArray != null && imgUrlArray.length() > 0) {

                                    for (int j = 0; j < imgUrlArray.length(); j++) {
                                        // optString gives an empty string for an element that is
                                        // not a string, and that entry is still added.
                                        remoteImageUrls.add(imgUrlArray.optString(j));
                                    }
                                }
                                // Sends what 0 so the loaded text and images are applied in
                                // handleMessage.
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_GroupNoticeEdit", "JSONException: " + e.getMessage());
                }

            }
        };
    }

    /**
     * maxCount is passed to the picker as its selection limit; the grid click passes 9 minus the
     * number of items already in selectedMedia.
     */
    private void openImagePicker(int maxCount) {
        PermissionX.init(this)
                .permissions(PermissionUtils.getPermissionsGroup(1))
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, data, isFirst) -> scope.showRequestReasonDialog(new PermissionDialog(GroupNoticeEditActivity.this, data, 1)))
                .request((allGranted, permissions, failed) -> {
                    LogUtils.d("CXC_GroupNoticeEdit","onNext: " + allGranted);
                    // The picker still opens if the grant came back partial but hasMediaPermission
                    // reports access; the toast shows only when both checks fail.
                    if (!allGranted && !PermissionUtils.hasMediaPermission(GroupNoticeEditActivity.this)) {
                        ToastUtils.shortMessage(GroupNoticeEditActivity.this, "权限已禁止，可在设置中开启相册权限", false);
                    } else {
                        // 继续原本打开相册 UI 的逻辑
                        PictureSelector.create(GroupNoticeEditActivity.this)
                                .openGallery(SelectMimeType.ofImage())              // 只选图片
                                .setSelectorUIStyle(PictureSelectorUtils.PictureUIStyle()) // 主题样式
                                .setImageEngine(ImageEngineProvider.getEngine())      // 图片加载引擎
                                .setCompressEngine(new ImageCompressEngine())         // 压缩引擎
                                .setEditMediaInterceptListener(new EditMediaInterceptor(GroupNoticeEditActivity.this))
                                .setMaxSelectNum(maxCount)
                                .forResult(new ImageResultListener(GroupNoticeEditActivity.this));
                    }
                });

    }

    private void initViews() {
        AppCompatImageButton backButton = findViewById(R.id.back_group_noticeEdit);
        publishButton = findViewById(R.id.upDataHave_group_noticeEdit);
        disabledPublishButton = findViewById(R.id.upDataNone_group_noticeEdit);
        contentEditText = findViewById(R.id.contentEdit_group_noticeEdit);
        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Publishing is offered only while the text is non-empty; after a clear, the
                // disabled view shows and the tappable one hides.
                if (TextUtils.isEmpty(s)) {
                    disabledPublishButton.setVisibility(View.VISIBLE);
                    publishButton.setVisibility(View.GONE);

                } else {
                    disabledPublishButton.setVisibility(View.GONE);
                    publishButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public final void initRecyclerView() {
        RecyclerView recyclerViewGroupNoticeEdit = findViewById(R.id.recyclerview_group_noticeEdit);
        // Three columns, vertical scroll; the variable is typed as LinearLayoutManager because
        // GridLayoutManager extends it.
        LinearLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);

        imageAdapter = new UpImageAdapter(this, selectedMedia, R.dimen.medium_margin);
        // The limit starts at 2 and is raised to 10 in handleMessage and appendSelectedMedia once
        // items are added.
        imageAdapter.setMaxCount(2);
        recyclerViewGroupNoticeEdit.setAdapter(imageAdapter);

        recyclerViewGroupNoticeEdit.setLayoutManager(gridLayoutManager);
        imageAdapter.setOnItemClickListener((view, position) -> {
            // Every grid item click opens the picker, with the remaining room computed from
            // selectedMedia at click time.
            openImagePicker(9 - selectedMedia.size());
        });
    }

    public void edgeToEdge() {
        Space space = findViewById(R.id.space_group_noticeEdit);
        // The Space view is passed with the edge-to-edge root id; how insets are applied is
        // decided by applyInsetsWithAssist.
        applyInsetsWithAssist(R.id.edgeToEdge_group_noticeEdit, space, false);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // what 0 comes from loadNotice after parsing; what 1 comes after uploads finish, or from
        // onClick when every image is already remote.
        switch (msg.what) {
            case 0: {
                if (!TextUtils.isEmpty(noticeText)) {
                    contentEditText.setText(noticeText);
                }

                if (!remoteImageUrls.isEmpty()) {
                    // The remote URLs enter selectedMedia as Strings containing "http", so a later
                    // publish copies them to uploadedUrls instead of uploading them again.
                    selectedMedia.addAll(remoteImageUrls);
                    imageAdapter.setMaxCount(10);
                    imageAdapter.refresh();
                }
                break;
            }
            case 1: {
                // Passes false because this path is reached only when selectedMedia is non-empty,
                // so uploadedUrls has at least one entry.
                publishNotice(false);
                break;
            }

        }
        // Both handled cases still return false.
        return false;
    }



    /**
     * noImages is true only when no images are selected. imageUrl is then left as it is and, while
     * empty, imgUrl is not sent. With noImages false, uploadedUrls must hold at least one entry, or
     * get(0) throws.
     */
    public final void publishNotice(boolean noImages) {
        RequestHelper.CallbackHolder renewCall = new RequestHelper.CallbackHolder();
        Map<String, Object> renewParams = new HashMap<>();
        if (!noImages) {
            if (uploadedUrls.size() > 1) {
                // Several URLs are joined with "|", for example ["u1", "u2"] becomes "u1|u2"; one
                // URL is sent as is.
                imageUrl = String.join("|", uploadedUrls);
            } else {
                imageUrl = (String) uploadedUrls.get(0);
            }
        }
        // The text is read when the request is built, so edits made during an upload are included.
        renewParams.put("text", EditTextUtils.getEditString(contentEditText));

        renewParams.put("groupId", targetImId);

        if (!TextUtils.isEmpty(imageUrl)) {
            renewParams.put("imgUrl", imageUrl);
        }
        RequestHelper.post(this, renewCall, renewParams, ServerUrls.chatGroupAnnouncementInsertUrl, "CXC_GroupNoticeEdit");
        renewCall.callback = new BaseCallback() {
            @Override
            public void onFinish() {
                // Both the loading overlay and the upload popup are dismissed here, since
                // publishing can start from either one.
                LoadingManager.dismiss();
                if (progressPopup != null && progressPopup.isShow()) {
                    progressPopup.dismiss();
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    String message = root.optString("message");
                    if (root.optInt("code") == 200) {

                        ToastUtils.shortMessage(GroupNoticeEditActivity.this, "发布成功", true);
                        // On success the activity closes; on any other code the server's message
                        // is shown and the screen stays open for another try.
                        finish();
                    } else {
                        ToastUtils.shortMessage(GroupNoticeEditActivity.this, message, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_GroupNoticeEdit", "JSONException: " + e.getMessage());
                }

            }
        };
    }
    @Override
    public void onClick(View v) {
        // Back asks for confirmation before finishing, and the cancel item only dismisses the
        // dialog.
        if (v.getId() == R.id.back_group_noticeEdit) {
            new XPopup.Builder(this).asCustom(new PopupCenterConfirmView(this, "提示", "确定要退出编辑吗？").addStartItemClickListener("确定", v1 -> {
                v1.dismiss();
                GroupNoticeEditActivity.this.finish();
            }).addEndItemClickListener("取消", BasePopupView::dismiss)).show();
        } else if (v.getId() == R.id.upDataHave_group_noticeEdit) {
            // Repeated quick taps are ignored, so one publish cannot start a second upload batch.
            if (ClickUtils.isFastClick(true)) {
                return;
            }
            if (selectedMedia.isEmpty()) {
                // With no images the request goes out at once with noImages true, and imageUrl
                // keeps any earlier value.
                LoadingManager.show(GroupNoticeEditActivity.this, "正在发布...");
                publishNotice(true);
            } else {

                // Splits selectedMedia: anything not yet on the server goes to upload, and remote
                // URLs go straight to uploadedUrls. Each tap starts from none, so a refused or
                // failed publish leaves nothing behind.
                uploadedUrls.clear();
                uploadCounter.set(0);
                final List<Object> localImageData = new ArrayList<>();
                for (Object item : selectedMedia) {
                    if (item instanceof Uri) {
                        localImageData.add(item);
                    } else if (((String) item).contains("http")) {
                        uploadedUrls.add(item);
                    } else {
                        localImageData.add(item);
                    }
                }
                if (!localImageData.isEmpty()) {
                    // Local items exist, so they go to the popup, which starts the upload in its
                    // onCreate.
                    showUploadProgress(localImageData);

                } else {
                    LoadingManager.show(GroupNoticeEditActivity.this, "正在上传...");
                    // Every image is already remote, so the publish goes through handleMessage
                    // case 1 with no upload step.
                    handler.sendEmptyMessage(1);
                }
            }
        }

    }

    //弹窗展示进度

    public final void showUploadProgress(List paths) {

        // The popup cannot be closed by tapping outside, so only the upload outcome or
        // publishNotice's onFinish dismisses it.
        progressPopup = new XPopup.Builder(this).hasShadowBg(false).dismissOnTouchOutside(false).asCustom(new CenterPopupView(GroupNoticeEditActivity.this) {
            @Override
            public int getImplLayoutId() {
                return R.layout.pop_up_post;
            }

            @Override
            public void onCreate() {
                super.onCreate();
                NonTouchSeekBar progressBar = findViewById(R.id.progressBar_post_up_pop);
                AppCompatTextView num = findViewById(R.id.num_post_up_pop);
                progressBar.setMax(100);
                progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The number label mirrors the bar, so each setProgress from the upload
                        // callbacks also updates the text.
                        num.setText(String.valueOf(progress));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                // Uploads start in the popup's onCreate, so the progress views exist before any
                // callback writes to them.
                uploadImages(progressBar, paths);
            }
        }).show();
    }


    public void uploadImages(final NonTouchSeekBar progressBar, List paths) {

        OSS oss = AuthManager.getInstance().getOss();
        if (paths.size() == 1) {
            // Each object gets a random name under the group-announcement prefix and this user's
            // id, so uploads do not overwrite one another.
            String objectName = "im/groupAnnouncement/" + UserSession.userId + "/" + RandomUUID.randomUUID() + ".png";
            // The public URL is added before the upload starts; on failure it stays in
            // uploadedUrls until the next tap clears it.
            uploadedUrls.add(ServerUrls.address("/sample-bucket/", "https://sample-bucket.oss.example/") + objectName);
            PutObjectRequest put;
            if (paths.get(0) instanceof Uri) {
                put = new PutObjectRequest("sample-bucket", objectName, (Uri) paths.get(0));
            } else {
                put = new PutObjectRequest("sample-bucket", objectName, (String) paths.get(0));
            }
            put.setCRC64(OSSRequest.CRC64Config.YES);
            // Keeps the last whole percent so the bar is set only when the value changes, not on
            // every chunk callback.
            AtomicInteger percent = new AtomicInteger();
            put.setProgressCallback((request, currentSize, totalSize) -> {
                // Multiplying before dividing keeps precision: 512 of 2048 bytes gives 51200 /
                // 2048 = 25; in long arithmetic.
                int progress = (int) (100 * currentSize / totalSize);
                if (progress != percent.get()) {
                    percent.set(progress);
                    progressBar.setProgress(progress);
                }
            });
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    progressBar.setProgress(100);
                    // Publishing follows only on success. onFailure closes the popup and sends
                    // nothing.
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // Either exception may be null, and when both are set the service one's text
                    // is the one logged last.
                    String info = "";
                    // 请求异常
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        LogUtils.e("CXC_GroupNoticeEdit", "clientExcepion：本地异常如网络异常等");
                        info = clientExcepion.toString();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        LogUtils.e("CXC_GroupNoticeEdit", "ErrorCode" + serviceException.getErrorCode());
                        LogUtils.e("CXC_GroupNoticeEdit", "RequestId" + serviceException.getRequestId());
                        LogUtils.e("CXC_GroupNoticeEdit", "HostId" + serviceException.getHostId());
                        LogUtils.e("CXC_GroupNoticeEdit", "RawMessage" + serviceException.getRawMessage());
                        info = serviceException.toString();
                    }
                    LogUtils.e("CXC_GroupNoticeEdit", "onFailure" + info);
                    // The toast and popup change are posted to the UI thread because this callback
                    // may arrive on another thread.
                    GroupNoticeEditActivity.this.runOnUiThread(() -> {
                        progressPopup.dismiss();
                        ToastUtils.shortMessage(GroupNoticeEditActivity.this, "图片上传失败", false);
                    });
                }
            });
        } else {
            // Integer share per image: three images give 33, so the bar reads 33, 66 and 99 before
            // the last success sets 100.
            final int seek_length = 100 / paths.size();
            for (int i = 0; i < paths.size(); i++) {
                String objectName = "im/groupAnnouncement/" + UserSession.userId + "/" + RandomUUID.randomUUID() + ".png";
                uploadedUrls.add(ServerUrls.address("/sample-bucket/", "https://sample-bucket.oss.example/") + objectName);
                PutObjectRequest put;
                if (paths.get(i) instanceof Uri) {
                    put = new PutObjectRequest("sample-bucket", objectName, (Uri) paths.get(i));
                } else {
                    put = new PutObjectRequest("sample-bucket", objectName, (String) paths.get(i));
                }

                put.setCRC64(OSSRequest.CRC64Config.YES);

                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // incrementAndGet gives each callback its own count, so exactly one
                        // callback sees the final total and sends what 1.
                        int finishedCount = uploadCounter.incrementAndGet();
                        progressBar.setProgress(seek_length * finishedCount);
                        if (finishedCount == paths.size()) {
                            progressBar.setProgress(100);
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        String info = "";
                        // 请求异常
                        if (clientExcepion != null) {
                            // 本地异常如网络异常等
                            LogUtils.e("CXC_GroupNoticeEdit", "clientExcepion：本地异常如网络异常等");
                            info = clientExcepion.toString();
                        }
                        if (serviceException != null) {
                            // 服务异常
                            LogUtils.e("CXC_GroupNoticeEdit", "ErrorCode" + serviceException.getErrorCode());
                            LogUtils.e("CXC_GroupNoticeEdit", "RequestId" + serviceException.getRequestId());
                            LogUtils.e("CXC_GroupNoticeEdit", "HostId" + serviceException.getHostId());
                            LogUtils.e("CXC_GroupNoticeEdit", "RawMessage" + serviceException.getRawMessage());
                            info = serviceException.toString();
                        }
                        LogUtils.e("CXC_GroupNoticeEdit", "onFailure" + info);
                        // Each failing upload dismisses the popup and shows its own toast; there
                        // is no counter for failures.
                        GroupNoticeEditActivity.this.runOnUiThread(() -> {
                            progressPopup.dismiss();
                            ToastUtils.shortMessage(GroupNoticeEditActivity.this, "图片上传失败", false);
                        });
                    }
                });
            }
        }
    }

    /**
     * 核心：把选中图片追加到 selectedMedia
     */
    @SuppressLint("NotifyDataSetChanged")
    private void appendSelectedMedia(ArrayList<LocalMedia> list) {
        for (LocalMedia lm : list) {
            // 压缩后优先压缩路径，否则使用原路径
            Object path = lm.isCompressed()
                    ? lm.getCompressPath()
                    : Uri.parse(lm.getPath());
            selectedMedia.add(path);
            // Raising the limit and refreshing inside the loop redraws the grid once per added
            // item.
            imageAdapter.setMaxCount(10);
            imageAdapter.refresh();
        }

    }

    /**
     * Static class holding the activity as a field, handed to the picker's forResult.
     */
    public static class ImageResultListener implements OnResultCallbackListener<LocalMedia> {

        public final GroupNoticeEditActivity activity;

        public ImageResultListener(GroupNoticeEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(ArrayList<LocalMedia> list) {
            // Cancelling does nothing, so selectedMedia is left as it was.
            activity.appendSelectedMedia(list);
        }

        @Override
        public void onCancel() {

        }


    }
}
