package org.webrtc;

/**
 * Stand-in for WebRTC's MediaConstraints (org.webrtc; the served WebRTC packages carry only native libraries no
 * JVM here loads). Constraints for a source or an offer/answer; the app sets none.
 */
public class MediaConstraints {
}
