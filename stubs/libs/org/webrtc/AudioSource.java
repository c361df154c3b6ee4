package org.webrtc;

/**
 * Stand-in for WebRTC's AudioSource (org.webrtc; the served WebRTC packages carry only native libraries no
 * JVM here loads). The microphone source; the stand-in opens no microphone.
 */
public class AudioSource {
    AudioSource() {
    }

    /** Frees the source; the stand-in holds no microphone, so there is nothing to free. */
    public void dispose() {
    }
}
