package org.webrtc;

/**
 * Stand-in for WebRTC's DefaultVideoDecoderFactory (org.webrtc; the served WebRTC packages carry only native libraries no
 * JVM here loads). The default video decoders; no video is decoded by the stand-in.
 */
public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
