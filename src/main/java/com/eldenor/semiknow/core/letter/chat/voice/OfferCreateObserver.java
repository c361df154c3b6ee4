/*
 * First step of calling a member who joined: receives the offer WebRTC created for that peer's
 * connection and sets it as the connection's local description.
 */
package com.eldenor.semiknow.core.letter.chat.voice;

import rtc.SimpleSdpObserver;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class OfferCreateObserver implements SimpleSdpObserver {
    /**
     * These fields are package-visible so that LocalOfferObserver can reach the activity and the
     * peer id.
     */
    final PeerConnection connection;
    final VoiceGroupCallActivity activity;
    final String peerId;

    public OfferCreateObserver(VoiceGroupCallActivity activity, PeerConnection connection, String peerId) {
        this.activity = activity;
        this.connection = connection;
        this.peerId = peerId;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        connection.setLocalDescription(new LocalOfferObserver(this, sessionDescription), sessionDescription);
    }

    @Override
    public void onSetSuccess() {

    }
}
