package org.webrtc;

/**
 * Stand-in for WebRTC's BuiltinAudioEncoderFactoryFactory (org.webrtc; the served WebRTC packages carry only native libraries no
 * JVM here loads). The built-in audio encoders (opus); the stand-in only names opus in its SDP.
 */
public class BuiltinAudioEncoderFactoryFactory implements AudioEncoderFactoryFactory {
}
