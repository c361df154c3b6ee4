package org.webrtc;

/**
 * Stand-in for WebRTC's AudioDecoderFactoryFactory (org.webrtc; the served WebRTC packages carry only native libraries no
 * JVM here loads). The audio decoder factory type.
 */
public interface AudioDecoderFactoryFactory {
}
