package org.webrtc;

/**
 * Stand-in for WebRTC's VideoEncoderFactory (org.webrtc; the served WebRTC packages carry only native libraries no
 * JVM here loads). The video encoder factory type.
 */
public interface VideoEncoderFactory {
}
