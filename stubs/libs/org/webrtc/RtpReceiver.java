package org.webrtc;

/**
 * Stand-in for WebRTC's RtpReceiver (org.webrtc; the served WebRTC packages carry only native libraries no
 * JVM here loads). A receiver of remote media; the stand-in never creates one.
 */
public class RtpReceiver {
}
