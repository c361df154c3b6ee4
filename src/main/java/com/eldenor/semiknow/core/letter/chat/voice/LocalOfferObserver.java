/*
 * Last step of making an offer: once the offer has been set as the local description, the activity
 * sends it to the peer it was made for.
 */
package com.eldenor.semiknow.core.letter.chat.voice;

import rtc.SimpleSdpObserver;

import org.webrtc.SessionDescription;

public class LocalOfferObserver implements SimpleSdpObserver {
    private final SessionDescription description;
    private final OfferCreateObserver offerCreateObserver;

    public LocalOfferObserver(OfferCreateObserver offerCreateObserver, SessionDescription description) {
        this.offerCreateObserver = offerCreateObserver;
        this.description = description;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {

    }

    @Override
    public void onSetSuccess() {
        // The description stored at construction is the one that gets sent.
        offerCreateObserver.activity.callSendOffer(description, offerCreateObserver.peerId);
    }

}
