package org.webrtc;

/**
 * Stand-in for WebRTC's SdpObserver (org.webrtc; the served WebRTC packages carry only native libraries no
 * JVM here loads). Receives the results of creating and applying session descriptions.
 */
public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
