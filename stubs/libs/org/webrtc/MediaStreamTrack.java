package org.webrtc;

/**
 * Stand-in for WebRTC's MediaStreamTrack (org.webrtc; the served WebRTC packages carry only native libraries no
 * JVM here loads). A local track: an id and an enabled flag. No media flows.
 */
public class MediaStreamTrack {
    private final String id;
    private boolean enabled = true;
    private boolean disposed;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public boolean setEnabled(boolean enable) {
        if (disposed) throw new IllegalStateException("MediaStreamTrack has been disposed.");
        enabled = enable;
        return true;
    }

    public void dispose() {
        disposed = true;
    }
}
