/*
 * Second step of answering a peer's offer: takes the answer WebRTC has just created and installs
 * it as the local description of that peer's connection.
 */
package com.eldenor.semiknow.core.letter.chat.voice;

import rtc.SimpleSdpObserver;

import org.webrtc.SessionDescription;

public class AnswerCreateObserver implements SimpleSdpObserver {
    final RemoteOfferObserver remoteOffer;

    public AnswerCreateObserver(RemoteOfferObserver remoteOffer) {
        this.remoteOffer = remoteOffer;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        // LocalAnswerObserver receives the answer and sends it only after setLocalDescription
        // succeeds.
        remoteOffer.connection.setLocalDescription(new LocalAnswerObserver(this, sessionDescription), sessionDescription);
    }

    @Override
    public void onSetSuccess() {

    }
}
