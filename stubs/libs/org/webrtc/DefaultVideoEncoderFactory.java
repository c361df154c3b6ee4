package org.webrtc;

/**
 * Stand-in for WebRTC's DefaultVideoEncoderFactory (org.webrtc; the served WebRTC packages carry only native libraries no
 * JVM here loads). The default video encoders; no video is encoded by the stand-in.
 */
public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
