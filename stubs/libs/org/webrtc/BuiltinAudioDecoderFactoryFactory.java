package org.webrtc;

/**
 * Stand-in for WebRTC's BuiltinAudioDecoderFactoryFactory (org.webrtc; the served WebRTC packages carry only native libraries no
 * JVM here loads). The built-in audio decoders (opus); the stand-in only names opus in its SDP.
 */
public class BuiltinAudioDecoderFactoryFactory implements AudioDecoderFactoryFactory {
}
