package org.webrtc;

/**
 * Stand-in for WebRTC's MediaStream (org.webrtc; the served WebRTC packages carry only native libraries no
 * JVM here loads). A remote stream; the stand-in never receives one.
 */
public class MediaStream {
}
