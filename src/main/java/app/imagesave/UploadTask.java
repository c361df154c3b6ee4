/*
 * Uploads post images or a video to an OSS bucket, then submits the post or a draft to the app
 * server, reporting progress through a LiveData. Each start method clears the shared UserSession
 * flags, posts 0 and queues the work on a private HandlerThread. The upload methods give each
 * uploaded file a random object key under the user's folder and record its public URL, in the
 * caller's list or ColumnBean, before the upload runs. Once all files succeed they call
 * submitRemark or submitContent. Progress ends at 100 on success and at -1 after a failure, set by
 * showFailure or by an error reply; release stops the thread.
 */
package app.imagesave;

import app.http.RequestHelper;
import app.http.BaseCallback;
import app.endpoints.ServerUrls;
import app.endpoints.UserSession;
import com.lzy.okgo.model.Response;
import storage.AuthManager;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.eldenor.semiknow.base.BaseApp;
import com.eldenor.semiknow.bean.ColumnBean;
import com.eldenor.semiknow.utils.LogUtils;
import com.eldenor.semiknow.utils.RandomUUID;
import com.eldenor.semiknow.utils.ToastUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask {
    /** Public address of the bucket; with -Dsemiknow.server the objects are stored on that server, path style. */
    static final String MEDIA_URL = ServerUrls.address("/media-0/", "https://media-0.oss.example/");
    /**
     * Observed progress: 0 at start, a percentage while uploading, 100 after the server accepts
     * the post, -1 after a failure. It is written only with postValue, so it can be set from the
     * upload thread and from OSS callbacks.
     */
    public final MutableLiveData<Integer> progress = new MutableLiveData<>();
    /**
     * Runs the queued start work and the failure toasts off the main thread; it is started in the
     * constructor and stopped by release.
     */
    public final HandlerThread uploadThread = new HandlerThread("UploadThread");
    public final Handler uploadHandler;

    public UploadTask() {
        // The thread must be started before getLooper, which returns null until the thread is
        // running.
        uploadThread.start();
        uploadHandler = new Handler(uploadThread.getLooper());
    }

    /**
     * 上传图片至阿里云oss
     *
     * @param map   指定各个字段的键值对
     * @param list  文本
     * @param imgMap  图片URI  index,url
     */
    public void uploadImageMap(final Map map, final List<ColumnBean> list, final Map<Integer,Object> imgMap, final boolean isPublish) {
        //total submit: text
        if (imgMap.isEmpty()) {
            // upload text to server，etc
            submitRemark(map, list, isPublish);
            return;
        }

        // imgMap maps a position in list to a Uri or a String path, and any other value type fails
        // the cast below. The empty case above skips OSS and submits the remark at once.
        int size = imgMap.size();
        final OSS oss = AuthManager.getInstance().getOss();

        final AtomicInteger imgCount = new AtomicInteger(0);

        // One image gets byte-level progress from the OSS callback; several images instead advance
        // in equal steps as each one finishes.
        if (size == 1) {
            // one image: progress is tracked
            for (Map.Entry<Integer, Object> imgEntry : imgMap.entrySet()) {
                int index = imgEntry.getKey();
                Object url = imgEntry.getValue();

                // A random UUID under the user's folder keeps keys apart between images and posts;
                // the key ends in .png whatever the source file is.
                String fileName = "app/post/img/" + UserSession.userId + "/" + RandomUUID.randomUUID() + ".png";
                String url_online = MEDIA_URL + fileName;
                ColumnBean columnBean = list.get(index);
                // The online URL goes into the ColumnBean before the upload starts, so
                // submitRemark later serializes the list with final addresses; if the upload
                // fails, the bean keeps the URL but nothing is submitted.
                columnBean.setImageUrl(url_online);
                PutObjectRequest put;
                //upload url
                if (url instanceof Uri) put = new PutObjectRequest("media-0", fileName, (Uri) url);
                else put = new PutObjectRequest("media-0", fileName, (String) url);

                // Asks the client to check a CRC64 checksum of the uploaded data.
                put.setCRC64(OSSRequest.CRC64Config.YES);
                final AtomicInteger lastProgress = new AtomicInteger(); // 初始化最后一个进度值

                put.setProgressCallback((request, currentSize, totalSize) -> {
                    // Example: 512 of 2048 bytes gives 25. The multiply is done on the byte counts
                    // before the int cast.
                    int currentProgress = (int) (currentSize * 100 / totalSize);

                    // 仅在进度变化时才调用 l(int)
                    if (currentProgress != lastProgress.get()) {
                        lastProgress.set(currentProgress);
                        progress.postValue(currentProgress);
                    }
                });
                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // The remark is sent only after the single image is stored, so its URL in
                        // the list points to an existing object.
                        submitRemark(map, list, isPublish);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // Sets -1 and the finished flag. submitRemark is not called, so nothing
                        // reaches the server.
                        showFailure(isPublish);
                        String info = "";

                        if (clientException != null) {
                            // 本地异常如网络异常等
                            LogUtils.e("CXC_UploadTask", "clientExcepion：本地异常如网络异常等");
                            info = clientException.toString();
                        }
                        // Either exception may be null; when both are present the service error
                        // ends up in info because it is assigned last.
                        if (serviceException != null) {
                            // 服务异常
                            LogUtils.e("CXC_UploadTask", "ErrorCode" + serviceException.getErrorCode());
                            LogUtils.e("CXC_UploadTask", "RequestId" + serviceException.getRequestId());
                            LogUtils.e("CXC_UploadTask", "HostId" + serviceException.getHostId());
                            LogUtils.e("CXC_UploadTask", "RawMessage" + serviceException.getRawMessage());
                            info = serviceException.toString();
                        }

                        LogUtils.e("CXC_UploadTask", "onFailure" + info);
                    }
                });
            }
        } else {// several images: progress advances as each upload succeeds
            AtomicBoolean noFailureYet = new AtomicBoolean(); //atomic boolean to ensure hint only once.
            noFailureYet.set(true);
            // Integer division: with 3 images per is 33, giving steps 33, 66 and 99, and the jump
            // to 100 comes only from the server success in submitRemark.
            int per = 100 / size; //single image will fill 100/size of the progress bar

            for (Map.Entry<Integer, Object> imgEntry : imgMap.entrySet()) {
                int index = imgEntry.getKey();
                Object url = imgEntry.getValue();

                String fileName = "app/post/img/" + UserSession.userId + "/" + RandomUUID.randomUUID() + ".png";
                String url_online = MEDIA_URL + fileName;
                ColumnBean columnBean = list.get(index);
                columnBean.setImageUrl(url_online);
                PutObjectRequest put;
                if (url instanceof Uri) put = new PutObjectRequest("media-0", fileName, (Uri) url);
                else put = new PutObjectRequest("media-0", fileName, (String) url);
                put.setCRC64(OSSRequest.CRC64Config.YES);

                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                        // Successes may arrive in any order, so the count is atomic and only the
                        // callback that brings it to size submits. A failed upload never
                        // increments it, so after any failure the count cannot reach size and
                        // nothing is submitted.
                        int count = imgCount.incrementAndGet();
                        // After a failure the steps stop, so the -1 posted by showFailure is not
                        // replaced by a later success.
                        if (noFailureYet.get()) progress.postValue(per * count);
                        if (count == size) {
                            submitRemark(map, list, isPublish);
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // compareAndSet lets only the first failing upload run showFailure, even
                        // when several fail close together.
                        if (noFailureYet.compareAndSet(true, false)) {
                            showFailure(isPublish);
                        }
                        String info = "";

                        if (clientException != null) {
                            // 本地异常如网络异常等
                            LogUtils.e("CXC_UploadTask", "clientExcepion：本地异常如网络异常等");
                            info = clientException.toString();
                        }
                        if (serviceException != null) {
                            // 服务异常
                            LogUtils.e("CXC_UploadTask", "ErrorCode" + serviceException.getErrorCode());
                            LogUtils.e("CXC_UploadTask", "RequestId" + serviceException.getRequestId());
                            LogUtils.e("CXC_UploadTask", "HostId" + serviceException.getHostId());
                            LogUtils.e("CXC_UploadTask", "RawMessage" + serviceException.getRawMessage());
                            info = serviceException.toString();
                        }

                        LogUtils.e("CXC_UploadTask", "onFailure" + info);
                    }
                });

            }
        }
    }

    /**
     * 上传图片至阿里云oss
     *
     * @param map   指定各个字段的键值对
     * @param imgs  图片URI
     */
    public void uploadImageList(final Map map, final List<Object> imgs, final List<String> urls, final String videoCover, final boolean isPublish) {
        //total submit: text
        if (imgs.isEmpty()) {
            // upload text to server，etc
            submitContent(map, urls, videoCover,false,true, isPublish);
            return;
        }

        // Same scheme as uploadImageMap, but the public URLs are appended to urls, and
        // submitContent sends them as imgUrl.
        int size = imgs.size();
        final OSS oss = AuthManager.getInstance().getOss();

        final AtomicInteger imgCount = new AtomicInteger(0);

        if (size == 1) {
            // one image: progress is tracked
            String fileName = "app/post/img/" + UserSession.userId + "/" + RandomUUID.randomUUID() + ".png";
            String url_online = MEDIA_URL + fileName;
            // Appended to the caller's list before the upload; submitContent sends every entry in
            // that list, including any the caller put there.
            urls.add(url_online);
            PutObjectRequest put;

            if (imgs.get(0) instanceof Uri) put = new PutObjectRequest("media-0", fileName, (Uri) imgs.get(0));
            else put = new PutObjectRequest("media-0", fileName, (String) imgs.get(0));

            put.setCRC64(OSSRequest.CRC64Config.YES);
            final AtomicInteger lastProgress = new AtomicInteger(); // 初始化最后一个进度值

            put.setProgressCallback((request, currentSize, totalSize) -> {
                int currentProgress = (int) (currentSize * 100 / totalSize);

                // 仅在进度变化时才调用 l(int)
                if (currentProgress != lastProgress.get()) {
                    lastProgress.set(currentProgress);
                    progress.postValue(currentProgress);
                }
            });
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    submitContent(map, urls, videoCover, false,true, isPublish);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    showFailure(isPublish);
                    String info = "";

                    if (clientException != null) {
                        // 本地异常如网络异常等
                        LogUtils.e("CXC_UploadTask", "clientExcepion：本地异常如网络异常等");
                        info = clientException.toString();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        LogUtils.e("CXC_UploadTask", "ErrorCode" + serviceException.getErrorCode());
                        LogUtils.e("CXC_UploadTask", "RequestId" + serviceException.getRequestId());
                        LogUtils.e("CXC_UploadTask", "HostId" + serviceException.getHostId());
                        LogUtils.e("CXC_UploadTask", "RawMessage" + serviceException.getRawMessage());
                        info = serviceException.toString();
                    }

                    LogUtils.e("CXC_UploadTask", "onFailure" + info);
                }
            });
        } else {// several images: progress advances as each upload succeeds
            AtomicBoolean noFailureYet = new AtomicBoolean(); //atomic boolean to ensure hint only once.
            noFailureYet.set(true);
            int per = 100 / size; //single image will fill 100/size of the progress bar
            // URLs are added synchronously in this loop, so their order in urls matches imgs even
            // though uploads finish in any order.
            for (int i = 0; i < size; i++) {
                String fileName = "app/post/img/" + UserSession.userId + "/" + RandomUUID.randomUUID() + ".png";
                String url_online = MEDIA_URL + fileName;
                urls.add(url_online);
                PutObjectRequest put;
                if (imgs.get(i) instanceof Uri) put = new PutObjectRequest("media-0", fileName, (Uri) imgs.get(i));
                else put = new PutObjectRequest("media-0", fileName, (String) imgs.get(i));
                put.setCRC64(OSSRequest.CRC64Config.YES);

                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                        int count = imgCount.incrementAndGet();
                        if (noFailureYet.get()) progress.postValue(per * count);
                        if (count == size) {
                            // isImage true makes submitContent send the joined URLs as imgUrl.
                            submitContent(map, urls, videoCover, false,true, isPublish);
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        if (noFailureYet.compareAndSet(true, false)) {
                            showFailure(isPublish);
                        }
                        String info = "";

                        if (clientException != null) {
                            // 本地异常如网络异常等
                            LogUtils.e("CXC_UploadTask", "clientExcepion：本地异常如网络异常等");
                            info = clientException.toString();
                        }
                        if (serviceException != null) {
                            // 服务异常
                            LogUtils.e("CXC_UploadTask", "ErrorCode" + serviceException.getErrorCode());
                            LogUtils.e("CXC_UploadTask", "RequestId" + serviceException.getRequestId());
                            LogUtils.e("CXC_UploadTask", "HostId" + serviceException.getHostId());
                            LogUtils.e("CXC_UploadTask", "RawMessage" + serviceException.getRawMessage());
                            info = serviceException.toString();
                        }

                        LogUtils.e("CXC_UploadTask", "onFailure" + info);
                    }
                });

            }
        }
    }

    /**
     * 上传视频至阿里云oss
     *
     * @param map   指定各个字段的键值对
     * @param video  视频URI
     */
    public void uploadVideo(final Map map, final List<Object> video, final List<String> url, final String videoCover, final boolean isPublish) {

        //total submit: text
        if (video.isEmpty()) {
            // upload text to server，etc
            submitContent(map, url, videoCover,false,false, isPublish);
            return;
        }

        // Only the first element of video is uploaded, and it must be a Uri; further entries are
        // ignored.
        final OSS oss = AuthManager.getInstance().getOss();

        // Videos go under a separate video folder with an .mp4 key.
        String fileName = "app/post/video/" + UserSession.userId + "/" + RandomUUID.randomUUID() + ".mp4";
        String url_online = MEDIA_URL + fileName;
        url.add(url_online);
        PutObjectRequest put;
        put = new PutObjectRequest("media-0", fileName, (Uri) video.get(0));

        put.setCRC64(OSSRequest.CRC64Config.YES);
        final AtomicInteger lastProgress = new AtomicInteger(); // 初始化最后一个进度值

        put.setProgressCallback((request, currentSize, totalSize) -> {
            int currentProgress = (int) (currentSize * 100 / totalSize);

            // 仅在进度变化时才调用 l(int)
            if (currentProgress != lastProgress.get()) {
                lastProgress.set(currentProgress);
                progress.postValue(currentProgress);
            }
        });
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // isImage false makes submitContent send videoUrl and a cover instead of imgUrl.
                submitContent(map, url, videoCover, false,false, isPublish);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                showFailure(isPublish);
                String info = "";

                if (clientException != null) {
                    // 本地异常如网络异常等
                    LogUtils.e("CXC_UploadTask", "clientExcepion：本地异常如网络异常等");
                    info = clientException.toString();
                }
                if (serviceException != null) {
                    // 服务异常
                    LogUtils.e("CXC_UploadTask", "ErrorCode" + serviceException.getErrorCode());
                    LogUtils.e("CXC_UploadTask", "RequestId" + serviceException.getRequestId());
                    LogUtils.e("CXC_UploadTask", "HostId" + serviceException.getHostId());
                    LogUtils.e("CXC_UploadTask", "RawMessage" + serviceException.getRawMessage());
                    info = serviceException.toString();
                }

                LogUtils.e("CXC_UploadTask", "onFailure" + info);
            }
        });

    }

    /**
     * Read-only view of progress, observed by UploadViewModel.
     */
    public LiveData<Integer> getProgressData() {
        return progress;
    }

    /**
     * 提交备注内容
     */
    public final void submitRemark(Map map, List<ColumnBean> list, final boolean isPublish) {
        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        Gson gson = new Gson();
        // The whole list, with image URLs already set by uploadImageMap, becomes one JSON string
        // under the remark key of the caller's map.
        String list_json = gson.toJson(list);
        map.put("remark", list_json);
        // isPublish is what the release screen passes as showError: true for publish (as the toasts
        // below read), false for saving to the drafts.
        if (isPublish) {
            RequestHelper.post(UploadTask.this, holder, map, ServerUrls.insertPostContentUrl, "CXC_UploadTask");
        } else {
            RequestHelper.post(UploadTask.this, holder, map, ServerUrls.insertDraftsUrl, "CXC_UploadTask");
        }
        holder.callback = new BaseCallback() {
            //成功
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.optString("message");
                    int code = jsonObject.optInt("code");
                    // Only code 200 in the JSON body counts as success; any other code posts -1
                    // and shows the server's message even though the request itself completed.
                    if (code == 200) {
                        progress.postValue(100);
                        if (isPublish) {
                            ToastUtils.shortMessage(BaseApp.getInstance(), "发布成功", true);
                        } else {
                            ToastUtils.shortMessage(BaseApp.getInstance(), "保存成功", true);
                        }
                    } else {
                        progress.postValue(-1);
                        ToastUtils.shortMessage(BaseApp.getInstance(), message, false);
                    }

                } catch (JSONException e) {
                    // A body that is not JSON is handled as a failure through showFailure.
                    LogUtils.e("CXC_UploadTask", "JSONException: " + e.getMessage());
                    showFailure(isPublish);

                }
            }

            @Override
            public void onError(Response error) {
                super.onError(error);
                // Transport errors post -1 and toast directly here, without showFailure.
                progress.postValue(-1);
                if (isPublish) {
                    ToastUtils.shortMessage(BaseApp.getInstance(), "发布失败，请检查网络", false);
                } else {
                    ToastUtils.shortMessage(BaseApp.getInstance(), "保存失败，请检查网络", false);
                }
            }

            @Override
            public void onFinish() {
                // Runs after either outcome and sets back the shared flag that the start methods
                // cleared.
                UserSession.uploadFinished = true;
            }
        };
    }

    /**
     * 提交内容
     */
    public final void submitContent(Map map, List<String> url, String videoCover, boolean onlyText, boolean isImage, final boolean isPublish) {

        RequestHelper.CallbackHolder holder = new RequestHelper.CallbackHolder();
        // onlyText skips every URL field, which is why startUpload may pass url as null.
        if (!onlyText) {
            if (isImage) {
                String list_url;
                // Several URLs are joined with |, e.g. a|b|c, and a single URL is sent as is;
                // url.get(0) needs at least one entry.
                if (url.size() > 1)  list_url = String.join("|", url); //url list
                else    list_url = url.get(0);
                if (!TextUtils.isEmpty(list_url))
                    map.put("imgUrl", list_url);
            } else {
                // Video mode reads only the first URL, the one uploadVideo appended.
                String videoUrl = url.get(0);
                if (!TextUtils.isEmpty(videoUrl)) {
                    map.put("videoUrl", videoUrl);
                    if(TextUtils.isEmpty(videoCover)) {
                        // With no cover given, the cover becomes the video URL plus an OSS
                        // snapshot processing query, so the stored video supplies the cover image.
                        videoCover = videoUrl + "?x-oss-process=video/snapshot,t_1000,m_fast,w_800,ar_auto,f_png";
                    }
                    map.put("videoCover", videoCover);
                }
            }
        }
        // isPublish is what the release screen passes as showError: true for publish (as the toasts
        // below read), false for saving to the drafts.
        if (isPublish) {
            RequestHelper.post(UploadTask.this, holder, map, ServerUrls.insertPostContentUrl, "CXC_UploadTask");
        } else {
            RequestHelper.post(UploadTask.this, holder, map, ServerUrls.insertDraftsUrl, "CXC_UploadTask");
        }
        holder.callback = new BaseCallback() {
            //成功
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String message = jsonObject.optString("message");
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        progress.postValue(100);
                        if (isPublish) {
                            ToastUtils.shortMessage(BaseApp.getInstance(), "发布成功", true);
                        } else {
                            ToastUtils.shortMessage(BaseApp.getInstance(), "保存成功", true);
                        }
                    } else {
                        progress.postValue(-1);
                        ToastUtils.shortMessage(BaseApp.getInstance(), message, false);
                    }

                } catch (JSONException e) {
                    LogUtils.e("CXC_UploadTask", "JSONException: " + e.getMessage());
                    showFailure(isPublish);

                }
            }

            @Override
            public void onError(Response error) {
                super.onError(error);
                progress.postValue(-1);
                if (isPublish) {
                    ToastUtils.shortMessage(BaseApp.getInstance(), "发布失败，请检查网络", false);
                } else {
                    ToastUtils.shortMessage(BaseApp.getInstance(), "保存失败，请检查网络", false);
                }
            }

            @Override
            public void onFinish() {
                UserSession.uploadFinished = true;
            }
        };
    }

    public final void showFailure(final boolean isPublish) {
        // -1 tells observers the upload failed; uploadFinished is set here because no server call
        // follows to reach onFinish.
        progress.postValue(-1);
        UserSession.uploadFinished = true;
        // The toast is queued on the upload thread instead of being shown from the calling OSS
        // callback.
        uploadHandler.post(() -> {
            if (isPublish) {
                ToastUtils.shortMessage(BaseApp.getInstance(), "发布失败，请检查网络", false);
            } else {
                ToastUtils.shortMessage(BaseApp.getInstance(), "保存失败，请检查网络", false);
            }
        });

    }


    public void startImageUpload(Map map, List<ColumnBean> list, Map imgMap, boolean onlyText, boolean isPublish) {
        // Clears the shared flags before any work is queued; the failure and finish paths set
        // uploadFinished back to true.
        UserSession.uploadFinished = false;
        UserSession.uploadHidden = false;

        // 0 is posted first, so observers reset from an earlier -1 or 100.
        progress.postValue(0);
        // The work is queued on the upload thread, so this returns at once; with onlyText, imgMap
        // is ignored and only the remark is sent.
        uploadHandler.post(() -> {
            if (onlyText) submitRemark(map, list, isPublish);
            else uploadImageMap(map, list, imgMap, isPublish);
        });

    }

    public void startUpload(Map map, List<Object> imgs, List<String> urls, String videoCover,boolean onlyText, boolean isImage, boolean isPublish) {
        UserSession.uploadFinished = false;
        UserSession.uploadHidden = false;

        progress.postValue(0);
        uploadHandler.post(() -> {
            // Text-only submits with no URL list or cover; otherwise isImage picks the image-list
            // upload or the single-video upload, both taking their files from imgs.
            if (onlyText) submitContent(map, null, null, true, isImage, isPublish);
            else {
                if (isImage) uploadImageList(map, imgs, urls, videoCover, isPublish);
                else uploadVideo(map, imgs, urls, videoCover, isPublish);
            }
        });

    }

    public void release(){
        // quitSafely lets messages already due run, then ends the looper; work posted afterwards
        // does not run, so no upload can start after release.
        uploadThread.quitSafely();
    }
}
