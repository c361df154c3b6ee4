/*
 * Receives the result of an OSS object upload for a chat media message and finishes that message.
 * On failure it logs the client or service details and marks the list item failed. On success it
 * builds the media URL from the object key and serialises it to JSON together with width and
 * height. It writes that JSON into the in-memory item and into the database with progress 100. It
 * then sends the JSON over the chat socket as a type-8 message carrying the same msgUuid.
 */
package com.eldenor.semiknow.core.letter.chat;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.eldenor.semiknow.db.bean.UserMsgBean;
import com.eldenor.semiknow.db.database.AppDatabase;
import com.eldenor.semiknow.socket.SocketBean;
import com.eldenor.semiknow.utils.BaseUtils;
import com.eldenor.semiknow.utils.LogUtils;

public class MediaUploadCallback implements OSSCompletedCallback {

    private final ChatActivity activity;
    /**
     * width and height are the media size placed in the message JSON, and msgUuid identifies both
     * the list item and the database row.
     */
    private final int width;
    private final int height;
    private final String msgUuid;

    public MediaUploadCallback(ChatActivity activity, int width, int height, String msgUuid) {
        this.activity = activity;
        this.width = width;
        this.height = height;
        this.msgUuid = msgUuid;
    }

    @Override
    public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
        // The casts assume the request was a PutObjectRequest and the result a PutObjectResult;
        // any other type throws ClassCastException.
        reportUploadFailure((PutObjectRequest) request, clientException, serviceException);
    }

    @Override
    public void onSuccess(OSSRequest request, OSSResult result) {
        handleUploadSuccess((PutObjectRequest) request, (PutObjectResult) result);
    }

    /**
     * Failure logs and marks the message failed (state 1). When both exceptions are present, the
     * service exception's text replaces the client one.
     */
    public void reportUploadFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
        // 请求异常。
        String info = "";
        if (clientExcepion != null) {
            LogUtils.e("CXC_Chat", "clientExcepion：本地异常如网络异常等");
            info = clientExcepion.toString();
        }
        if (serviceException != null) {
            // 服务异常。
            LogUtils.e("CXC_Chat", "ErrorCode" + serviceException.getErrorCode());
            LogUtils.e("CXC_Chat", "RequestId" + serviceException.getRequestId());
            LogUtils.e("CXC_Chat", "HostId" + serviceException.getHostId());
            LogUtils.e("CXC_Chat", "RawMessage" + serviceException.getRawMessage());

            info = serviceException.toString();
        }

        LogUtils.e("CXC_Chat", "onFailure" + info);
        UserMsgBean failedMsg = new UserMsgBean();
        failedMsg.setUuid(msgUuid);
        // A message that is no longer in the list is only logged, and no state changes.
        int failedPos = ChatActivity.getMsgList(activity).indexOf(failedMsg);
        if (failedPos != -1) {
            ChatActivity.updateItemState(activity, 1, failedPos);
        }
    }

    public void handleUploadSuccess(PutObjectRequest request, PutObjectResult result) {
        // The URL is the media host directly followed by the object key, e.g. host "H/" and key
        // "chat/a.jpg" give "H/chat/a.jpg".
        String media = ChatActivity.mediaHost() + request.getObjectKey() + "";
        SocketBean.MediaMsg mediaMsg = new SocketBean.MediaMsg(media, width, height);
        String imageJson = ChatActivity.getGson(activity).toJson(mediaMsg);

        UserMsgBean checkMediaMsg = new UserMsgBean();
        checkMediaMsg.setUuid(msgUuid);
        int mediaPos = ChatActivity.getMsgList(activity).indexOf(checkMediaMsg);

        // The list item is rewritten on the UI thread only when the position passes isNotifyItem.
        // mediaPos is captured before the runnable is posted.
        if (mediaPos != -1 && BaseUtils.isNotifyItem(ChatActivity.getMsgList(activity), mediaPos)) {
            activity.runOnUiThread(() -> {
                ChatActivity.getMsgList(activity).get(mediaPos).setMsg(imageJson);
                ChatActivity.getMsgAdapter(activity).refreshItem(mediaPos);
            });
        }

        // Progress 100 and the final JSON are stored off the main thread, whether or not the item
        // was found in the list.
        new Thread(() -> AppDatabase.getInstance().msgDao().updateUploadUserMsg(msgUuid, 100, imageJson)).start();

        //发送消息
        SocketBean<String> msg = new SocketBean<>();
        msg.setId(msgUuid);
        msg.setDestid(ChatActivity.getToUserId(activity));
        msg.setMsg(imageJson);
        // Type 8 is the socket type used for this media message, and the id reuses msgUuid instead
        // of generating a new one.
        msg.setType(8);
        String msgStr = ChatActivity.getGson(activity).toJson(msg);

        if (null != ChatActivity.getSocket(activity)) {
            final boolean sent = ChatActivity.getSocket(activity).send2(msgStr);
            // A false return from send2() marks the item failed (state 1). With no socket, nothing
            // is sent and nothing is marked.
            if (!sent && mediaPos != -1) {
                ChatActivity.updateItemState(activity, 1, mediaPos);
            }
        }

    }

}
