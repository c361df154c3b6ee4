/*
 * Reacts to ICE state changes on one peer's connection in a group voice call and reports them back
 * to VoiceGroupCallActivity, with one instance per remote user id. Reaching connected switches the
 * screen to the in-call state. Completion marks the peer as connected in the shared user list or
 * adds it there. A disconnect removes and tears down that peer's connection. Locally gathered ICE
 * candidates are relayed to the same peer, and the remaining callbacks do nothing.
 */
package com.eldenor.semiknow.core.letter.chat.voice;

import com.eldenor.semiknow.bean.AnswerUserBean;
import com.eldenor.semiknow.db.bean.UserGroupBean;
import com.eldenor.semiknow.utils.BaseUtils;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

//语音群连接异常及转发监听类
public class CallPeerObserver implements PeerConnection.Observer {

    /**
     * Remote user's id, which is also the key of this connection in the activity's connections
     * map.
     */
    private final String peerId;
    private final VoiceGroupCallActivity activity;

    public CallPeerObserver(VoiceGroupCallActivity activity, String peerId) {
        this.activity = activity;
        this.peerId = peerId;
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {

    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        switch (iceConnectionState) {
            case NEW:
                break;
            case CHECKING:
                break;
            case CONNECTED:
                // Message 1 stops the ringtone, starts the call timer and swaps the cancel button
                // for hang up. It is sent for every peer that connects, so the timer guards
                // against starting twice.
                activity.getConnectHandler().sendEmptyMessage(1);
                break;
            case COMPLETED:
                AnswerUserBean answerUserBean = new AnswerUserBean();
                answerUserBean.setImId(peerId);
                // The lookup uses a probe bean that carries only the id, so the match depends on
                // AnswerUserBean.equals.
                int userIndex = activity.getUsers().indexOf(answerUserBean);
                if (userIndex != -1) {
                    if (BaseUtils.isNotifyItem(activity.getUsers(), userIndex)) {
                        activity.getUsers().get(userIndex).setIsConnect(true);
                        activity.getUpdateHandler().sendEmptyMessage(2);
                    }
                } else {
                    // An unlisted peer takes its name and avatar from the cached group members, or
                    // from a server lookup when the cache lacks it. While the cache is still
                    // empty, nothing is added.
                    if (!activity.getGroupUsers().isEmpty()) {
                        UserGroupBean userGroupBean = activity.getGroupUsers().get(peerId);
                        if (userGroupBean != null) {
                            AnswerUserBean newUser = new AnswerUserBean();
                            newUser.setData(peerId, userGroupBean.getName(), userGroupBean.getAvatar(), 0, true);
                            activity.getUsers().add(newUser);
                            activity.getAddUserHandler().sendEmptyMessage(2);
                        } else {
                            activity.callFetchUserInfo(peerId);
                        }
                    }
                }
                break;
            case FAILED:
                break;
            case DISCONNECTED:
                activity.runOnUiThread(() -> {
                    activity.callStopRingtone();
                    // remove returns null once the connection has already been taken out, for
                    // example by a group exit, so a stored connection is closed and disposed only
                    // once.
                    PeerConnection existingConnection = activity.getConnections().remove(peerId);
                    if (existingConnection != null) {
                        existingConnection.close();
                        existingConnection.dispose();
                    }
                });
                break;
            case CLOSED:
                break;
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {

    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {

    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        // 当收集到ICE候选信息时调用
        activity.callSendIceCandidate(iceCandidate, peerId);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {

    }

    @Override
    public void onAddStream(MediaStream mediaStream) {

    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {

    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {

    }

    @Override
    public void onRenegotiationNeeded() {

    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {

    }
}
