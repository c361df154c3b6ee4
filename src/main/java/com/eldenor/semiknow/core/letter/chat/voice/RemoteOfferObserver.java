/*
 * Starts the answer once a peer's offer has been applied as the remote description. It chains to
 * AnswerCreateObserver and then to LocalAnswerObserver.
 */
package com.eldenor.semiknow.core.letter.chat.voice;

import rtc.SimpleSdpObserver;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class RemoteOfferObserver implements SimpleSdpObserver {
    /**
     * These package-visible fields are read further down the chain to set the answer and address
     * it.
     */
    final PeerConnection connection;
    final VoiceGroupCallActivity activity;
    final String peerId;

    public RemoteOfferObserver(VoiceGroupCallActivity activity, PeerConnection connection, String peerId) {
        this.activity = activity;
        this.connection = connection;
        this.peerId = peerId;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {

    }

    @Override
    public void onSetSuccess() {
        MediaConstraints sdpMediaConstraints = new MediaConstraints();
        // The answer is created only after onSetSuccess, so the offer is always in place first.
        connection.createAnswer(new AnswerCreateObserver(this), sdpMediaConstraints);
    }
}
