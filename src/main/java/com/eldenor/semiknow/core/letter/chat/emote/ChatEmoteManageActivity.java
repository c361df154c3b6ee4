/*
 * Lets the user manage their saved chat emotes. It loads emote URLs from the server into a
 * four-column grid, toggles selection on tap, and deletes the selected set after a confirmation
 * popup. A click carrying an empty URL runs permission checks and then a single-image gallery
 * picker; the chosen file is hashed with MD5, uploaded to an OSS bucket, and its URL is registered
 * with the server. The emotes list and selectedUrls are shared by the adapter, the click handlers
 * and the network callbacks. A successful delete or save sends message 0 to the handler, and
 * handleMessage answers it by reloading the list, which rebuilds every item unselected.
 */
package com.eldenor.semiknow.core.letter.chat.emote;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageView;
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
import com.eldenor.semiknow.bean.EmoteManageBean;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.PermissionUtils;
import com.eldenor.semiknow.utils.PictureSelectorUtils;
import com.eldenor.semiknow.utils.RandomUUID;
import com.eldenor.semiknow.utils.ToastUtils;
import com.eldenor.semiknow.view.PopupCenterConfirmView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.lxj.xpopup.core.BasePopupView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.EmoteManageAdapter;

import app.endpoints.ServerUrls;
import app.endpoints.UserSession;

import app.http.BaseCallback;
import app.http.RequestHelper;

import storage.AuthManager;

import selector.EditMediaInterceptor;
import selector.ImageCompressEngine;
import selector.ImageEngineProvider;

import app.dialog.LoadingManager;
import app.dialog.PermissionDialog;

import com.permissionx.guolindev.PermissionX;

import com.lxj.xpopup.XPopup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the toolbar views and as the adapter's emote listener, so
 * every user action enters through onClick or onEmoteClicked.
 */
public class ChatEmoteManageActivity extends BaseActivity
        implements View.OnClickListener, EmoteManageAdapter.OnEmoteClickListener {

    /**
     * Backing list handed to the adapter; loadEmotes replaces its contents in place, so the
     * adapter keeps seeing this same instance. Index i here matches adapter position i + 1, as
     * onEmoteClicked shows.
     */
    public     final List<EmoteManageBean> emotes       = new ArrayList<>();
    /**
     * URLs of the currently selected emotes, kept in step with each bean's select flag by
     * onEmoteClicked and cleared by cancel or a successful delete; its contents become the urlList
     * of the delete request.
     */
    public     final List<String>          selectedUrls = new ArrayList<>();
    public     EmoteManageAdapter          adapter;

    /**
     * Must run before loadEmotes, whose success callback calls adapter.refreshData on the adapter
     * created here.
     */
    private void initViews() {
        AppCompatImageView back = findViewById(R.id.back_chat_emote_manage);
        AppCompatTextView delete = findViewById(R.id.delete_chat_emote_manage);
        AppCompatTextView cancel = findViewById(R.id.cancel_chat_emote_manage);
        RecyclerView recyclerView = findViewById(R.id.recyclerView_chat_emote_manage);
        GridLayoutManager gridLayoutManager =
                new GridLayoutManager(this, 4, LinearLayoutManager.VERTICAL, false);
        adapter = new EmoteManageAdapter(this, emotes);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter.setOnItemClickListener(this);

        back.setOnClickListener(this);
        delete.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public void edgeToEdge() {
        Space space_chat_emote_manage = findViewById(R.id.space_chat_emote_manage);
        applyInsetsWithAssist(R.id.edgeToEdge_chat_emote_manage, space_chat_emote_manage, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_emote_manage);
        // edgeToEdge and initViews both look views up, so they have to follow setContentView.
        edgeToEdge();
        initViews();
        // Loading comes last because its reply touches the adapter built in initViews.
        loadEmotes();
    }

    private void loadEmotes() {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        RequestHelper.post(this, holder, params, ServerUrls.chatEmoticonSelectUrl, "CXC_ChatEmoteManage");
        // post receives the holder, and the callback is put into it right after, so reply handling
        // lives in holder.callback rather than in a call argument.
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject bodyJson = new JSONObject(responseBody);
                    int code = bodyJson.optInt("code");
                    // Only a 200 code replaces the list; any other code leaves the current emotes
                    // on screen.
                    if (code == 200) {
                        emotes.clear();
                        JSONObject content = bodyJson.optJSONObject("content");
                        if (content != null) {
                            JSONArray data = content.optJSONArray("data");
                            if (data != null && data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    EmoteManageBean bean = new EmoteManageBean();
                                    // Every item is rebuilt unselected, so selection flags never
                                    // survive a reload.
                                    bean.setSelect(false);
                                    bean.setUrl(data.optJSONObject(i).optString("url"));
                                    emotes.add(bean);
                                }
                            }
                            adapter.refreshData();
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.e("CXC_ChatEmoteManage", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // This also ends the loading dialog opened by uploadToOss, because a successful
                // save leads here through the reload.
                LoadingManager.dismiss();
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_chat_emote_manage) {
            finish();
        } else if (id == R.id.delete_chat_emote_manage) {
            deleteSelectedEmotes();
        } else if (id == R.id.cancel_chat_emote_manage) {
            // Clears both the URL list and every bean's flag so the two stay consistent, then
            // redraws the whole grid.
            selectedUrls.clear();
            for (EmoteManageBean bean : emotes) {
                bean.setSelect(false);
            }
            adapter.refreshData();
        }
    }

    public final void deleteSelectedEmotes() {
        // An empty selection only shows a toast and never opens the popup.
        if (selectedUrls.isEmpty()) {
            ToastUtils.shortMessage(this, "未选中表情包", false);
            return;
        }
        new XPopup.Builder(this)
                .asCustom(new PopupCenterConfirmView(this, "删除", "确定要删除选中的内容？")
                        .addStartItemClickListener("确定", v -> {
                            // The selection is copied into an array at confirm time, so taps made
                            // while the request is in flight do not change what is sent.
                            String[] urls = selectedUrls.toArray(new String[0]);
                            RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
                            Map<String, Object> params = new HashMap<>();
                            params.put("urlList", urls);
                            RequestHelper.post(this, holder, params, ServerUrls.chatEmoticonDeleteUrl, "CXC_ChatEmoteManage");
                            holder.callback = new BaseCallback() {
                                @Override
                                public void onSuccess(String responseBody) {
                                    try {
                                        JSONObject bodyJson = new JSONObject(responseBody);
                                        int code = bodyJson.optInt("code");
                                        String message = bodyJson.optString("message");
                                        // The popup closes on any parsed reply, whatever its code;
                                        // on a JSON error it stays open.
                                        v.dismiss();
                                        if (code == 200) {
                                            // Clearing selectedUrls here matches the reload, which
                                            // recreates every bean unselected.
                                            selectedUrls.clear();
                                            handler.sendEmptyMessage(0);
                                        } else {
                                            // On a non-200 reply the selection is kept, so the
                                            // user can confirm again.
                                            ToastUtils.shortMessage(ChatEmoteManageActivity.this, message, false);
                                        }
                                    } catch (JSONException e) {
                                        LogUtils.e("CXC_ChatEmoteManage", "JSONException: " + e.getMessage());
                                    }
                                }

                                @Override
                                public void onFinish() {

                                }
                            };
                        }).addEndItemClickListener("取消", BasePopupView::dismiss))
                .show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 is the only one acted on; returning false leaves the message marked as not
        // consumed.
        if (msg.what == 0) {
            loadEmotes();
        }
        return false;
    }

    @Override
    public void onEmoteClicked(View view, int position, String url, boolean checked) {
        // A click carrying an empty URL opens the picker instead of toggling selection.
        if (TextUtils.isEmpty(url)) {
            pickImages();
            return;
        }
        // Adapter positions are one ahead of emotes indexes, so position 3 toggles emotes.get(2);
        // the toggle only runs when BaseUtils.isNotifyItem accepts index position - 1.
        if (BaseUtils.isNotifyItem(emotes, position - 1)) {
            // The new state follows the checked value from the adapter: true unselects and removes
            // the URL, false selects and appends it, and refreshItem then takes the adapter
            // position unchanged.
            if (checked) {
                emotes.get(position - 1).setSelect(false);
                selectedUrls.remove(url);
            } else {
                emotes.get(position - 1).setSelect(true);
                selectedUrls.add(url);
            }
            adapter.refreshItem(position);
        }
    }

    private void pickImages() {
        // Permission group 1 is requested with an explanation dialog shown before the system
        // prompt.
        PermissionX.init(this)
                .permissions(PermissionUtils.getPermissionsGroup(1))
                .explainReasonBeforeRequest()
                .onExplainRequestReason((scope, deniedList, beforeRequest) ->
                        scope.showRequestReasonDialog(new PermissionDialog(this, deniedList, 1)))
                .request((allGranted, grantedList, deniedList) -> {
                    LogUtils.d("CXC_ChatEmoteManage", "onNext: " + allGranted);
                    // The picker still opens when not every permission was granted, as long as
                    // PermissionUtils.hasMediaPermission reports media access.
                    if (!allGranted && !PermissionUtils.hasMediaPermission(this)) {
                        ToastUtils.shortMessage(this, "权限已禁止，可在设置中开启相册权限", false);
                        return;
                    }
                    // At most one image, GIFs allowed and exempt from cropping, a size cap of 200
                    // in the unit PictureSelector uses; compression goes through
                    // ImageCompressEngine and edits through EditMediaInterceptor, and a cancel
                    // does nothing.
                    PictureSelector.create(this).openGallery(SelectMimeType.ofImage())
                            .setSelectorUIStyle(PictureSelectorUtils.PictureUIStyle())
                            .setImageEngine(ImageEngineProvider.getEngine())
                            .setCompressEngine(new ImageCompressEngine())
                            .setEditMediaInterceptListener(new EditMediaInterceptor(this))
                            .setMaxSelectNum(1)
                            .setSelectMaxFileSize(200L)
                            .setSkipCropMimeType(PictureMimeType.ofGIF())
                            .isGif(true)
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {
                                    handleSelectedMedia(result);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                });
    }

    private void handleSelectedMedia(ArrayList<LocalMedia> result) {
        // Each result is handled on its own, starting a separate upload and save per item.
        int size = result.size();
        for (int i = 0; i < size; i++) {
            LocalMedia localMedia = result.get(i);
            // A compressed result is uploaded from its file path as a String; otherwise the
            // original path is parsed into a Uri, and that type is what picks the PutObjectRequest
            // constructor in uploadToOss.
            if (localMedia.isCompressed()) {
                // Every object key ends in .png whatever the picked format, with a random name
                // under the user's id folder.
                String object_key = "im/img/" + UserSession.userId + "/" + RandomUUID.randomUUID() + ".png";
                // An empty path gives an empty hash and a failed read gives null; saveEmote omits
                // urlMd5 in both cases because TextUtils.isEmpty treats null as empty.
                String md5_key = TextUtils.isEmpty(localMedia.getCompressPath()) ?
                        "" : computeFileMd5(localMedia.getCompressPath());
                uploadToOss(object_key, localMedia.getCompressPath(), md5_key);
            } else {
                String object_key = "im/img/" + UserSession.userId + "/" + RandomUUID.randomUUID() + ".png";
                String md5_key = TextUtils.isEmpty(localMedia.getPath()) ?
                        "" : computeUriMd5(Uri.parse(localMedia.getPath()));
                uploadToOss(object_key, Uri.parse(localMedia.getPath()), md5_key);
            }
        }
    }

    /**
     * Registers one uploaded object with the server as a single-entry urlList, adding urlMd5 only
     * when a hash is present.
     */
    public final void saveEmote(String url, String md5) {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Map<String, Object> params = new HashMap<>();
        List<Map<String, String>> urlList = new ArrayList<>();
        Map<String, String> item = new HashMap<>();
        item.put("url", url);
        if (!TextUtils.isEmpty(md5)) {
            item.put("urlMd5", md5);
        }
        urlList.add(item);
        params.put("urlList", urlList);
        RequestHelper.post(this, holder, params, ServerUrls.chatEmoticonInsertUrl, "CXC_ChatEmoteManage");
        holder.callback = new BaseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject bodyJson = new JSONObject(responseBody);
                    int code = bodyJson.optInt("code");
                    String message = bodyJson.optString("message");
                    if (code == 200) {
                        // the reload triggered by this message dismisses the loading dialog
                        handler.sendEmptyMessage(0);
                        return;
                    }
                    // A non-200 reply closes the dialog here and shows the server's message
                    // instead of reloading.
                    LoadingManager.dismiss();
                    ToastUtils.shortMessage(ChatEmoteManageActivity.this, message, false);
                } catch (JSONException e) {
                    LogUtils.e("CXC_ChatEmoteManage", "JSONException: " + e.getMessage());
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    /**
     * Anything that is not a Uri is cast to String, so source must be one of the two.
     */
    public void uploadToOss(String objectKey, Object source, String md5) {
        // The dialog shown here is dismissed by the reload after a successful save, by a non-200
        // save reply or by a failed upload.
        LoadingManager.show(this, null);
        // The OSS client comes from the AuthManager singleton; the object goes to the media-store
        // bucket under objectKey.
        OSS oss = AuthManager.getInstance().getOss();
        PutObjectRequest request;
        if (source instanceof Uri) {
            request = new PutObjectRequest("media-store", objectKey, (Uri) source);
        } else {
            request = new PutObjectRequest("media-store", objectKey, (String) source);
        }
        // Turns on the SDK's CRC64 checking for this upload.
        request.setCRC64(OSSRequest.CRC64Config.YES);
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest putRequest, PutObjectResult result) {
                // The stored URL is the result of ServerUrls.address followed by the object key,
                // and the MD5 passes to saveEmote unchanged.
                saveEmote(ServerUrls.address("/media-store/", "https://media-store.oss.example/") + putRequest.getObjectKey(), md5);
            }

            @Override
            public void onFailure(PutObjectRequest putRequest, ClientException clientException,
                                  ServiceException serviceException) {
                // When both exceptions are present the service exception's text replaces the
                // client one; with neither, the logged error is empty.
                String error;
                if (clientException != null) {
                    LogUtils.e("CXC_ChatEmoteManage", "clientExcepion：本地异常如网络异常等");
                    error = clientException.toString();
                } else {
                    error = "";
                }
                if (serviceException != null) {
                    LogUtils.e("CXC_ChatEmoteManage", "ErrorCode" + serviceException.getErrorCode());
                    LogUtils.e("CXC_ChatEmoteManage", "RequestId" + serviceException.getRequestId());
                    LogUtils.e("CXC_ChatEmoteManage", "HostId" + serviceException.getHostId());
                    LogUtils.e("CXC_ChatEmoteManage", "RawMessage" + serviceException.getRawMessage());
                    error = serviceException.toString();
                }
                LogUtils.e("CXC_ChatEmoteManage", "onFailure" + error);
                // Dialog and toast are UI work, so the failure path posts them to the UI thread.
                ChatEmoteManageActivity.this.runOnUiThread(() -> {
                    LoadingManager.dismiss();
                    ToastUtils.shortMessage(ChatEmoteManageActivity.this, "图片上传失败", false);
                });
            }
        });
    }

    /**
     * Returns the 32-character lower-case hex MD5 of the file at path, or null when the algorithm
     * is missing or the file cannot be read.
     */
    public final String computeFileMd5(String path) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream fileStream = new FileInputStream(path);
            InputStream digestStream = new DigestInputStream(fileStream, digest);
            byte[] buffer = new byte[1024];
            int read;
            // Bytes are read from the raw stream, not digestStream, so the digest sees each byte
            // once, through the explicit update call.
            while ((read = fileStream.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            digestStream.close();
            fileStream.close();
            byte[] hash = digest.digest();
            StringBuilder builder = new StringBuilder();
            // two lower-case hex digits per byte
            for (byte b : hash) {
                // Adding 256 forces three hex digits so leading zeros survive: byte 0x0a gives
                // 266, "10a", and substring(1) keeps "0a"; b & 0xff first turns a negative byte
                // such as -1 into 255, giving "1ff" then "ff".
                builder.append(Integer.toString((b & 0xff) + 256, 16).substring(1));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            LogUtils.e("CXC_ChatEmoteManage", "NoSuchAlgorithmException | IOException: " + e.getMessage());
            return null;
        }
    }

    /**
     * Same hash as computeFileMd5 but read through the ContentResolver; a null stream from
     * openInputStream returns null, which saveEmote treats like a missing hash.
     */
    public final String computeUriMd5(Uri uri) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream inputStream = getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                return null;
            }
            InputStream digestStream = new DigestInputStream(inputStream, digest);
            byte[] buffer = new byte[1024];
            while (true) {
                // As in computeFileMd5, reading the underlying stream keeps the digest from
                // counting bytes twice.
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                digest.update(buffer, 0, read);
            }
            digestStream.close();
            inputStream.close();
            byte[] hash = digest.digest();
            StringBuilder builder = new StringBuilder();
            // two lower-case hex digits per byte
            for (byte b : hash) {
                builder.append(Integer.toString((b & 0xff) + 256, 16).substring(1));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            LogUtils.e("CXC_ChatEmoteManage", "NoSuchAlgorithmException | IOException: " + e.getMessage());
            return null;
        }
    }

}
