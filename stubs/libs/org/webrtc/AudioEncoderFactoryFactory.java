package org.webrtc;

/**
 * Stand-in for WebRTC's AudioEncoderFactoryFactory (org.webrtc; the served WebRTC packages carry only native libraries no
 * JVM here loads). The audio encoder factory type.
 */
public interface AudioEncoderFactoryFactory {
}
