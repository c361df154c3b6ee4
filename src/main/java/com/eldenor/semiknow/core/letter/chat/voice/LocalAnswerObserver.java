/*
 * Last step of answering an offer: once the answer has been set as the local description, it is
 * sent back to the peer that made the offer.
 */
package com.eldenor.semiknow.core.letter.chat.voice;

import rtc.SimpleSdpObserver;

import org.webrtc.SessionDescription;

public class LocalAnswerObserver implements SimpleSdpObserver {
    private final SessionDescription description;
    private final AnswerCreateObserver answerCreateObserver;

    public LocalAnswerObserver(AnswerCreateObserver answerCreateObserver, SessionDescription description) {
        this.answerCreateObserver = answerCreateObserver;
        this.description = description;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {

    }

    @Override
    public void onSetSuccess() {
        // This sends the description captured at construction, addressed to the peer id held by
        // the remote offer observer.
        answerCreateObserver.remoteOffer.activity.callSendAnswer(description, answerCreateObserver.remoteOffer.peerId);
    }

}
