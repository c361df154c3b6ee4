package org.webrtc;

/**
 * Stand-in for WebRTC's DataChannel (org.webrtc; the served WebRTC packages carry only native libraries no
 * JVM here loads). A data channel; the stand-in never opens one.
 */
public class DataChannel {
}
