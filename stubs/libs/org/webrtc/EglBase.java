package org.webrtc;

/**
 * Stand-in for WebRTC's EglBase (org.webrtc; the served WebRTC packages carry only native libraries no
 * JVM here loads). The EGL context holder the video codec factories take; there is no GL here.
 */
public class EglBase {
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    /** Frees the EGL context; there is none here. */
    public void release() {
    }
}
