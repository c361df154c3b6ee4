package org.webrtc;

/**
 * Stand-in for WebRTC's AudioTrack (org.webrtc; the served WebRTC packages carry only native libraries no
 * JVM here loads). An audio track; it carries no sound.
 */
public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }
}
