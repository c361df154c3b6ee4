package org.webrtc;

/**
 * Stand-in for WebRTC's VideoDecoderFactory (org.webrtc; the served WebRTC packages carry only native libraries no
 * JVM here loads). The video decoder factory type.
 */
public interface VideoDecoderFactory {
}
