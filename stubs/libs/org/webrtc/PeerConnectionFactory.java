package org.webrtc;

import android.content.Context;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for WebRTC's PeerConnectionFactory (org.webrtc; the served WebRTC packages carry only
 * native libraries no JVM here loads). initialize must run before a factory is built, as in WebRTC.
 * Each factory has one signaling thread on which its connections call their observers; sources and
 * tracks open no device.
 */
public class PeerConnectionFactory {
    private static volatile boolean initialized;

    public static class InitializationOptions {
        final Context applicationContext;

        private InitializationOptions(Context applicationContext) {
            this.applicationContext = applicationContext;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder(applicationContext);
        }

        public static class Builder {
            private final Context applicationContext;

            Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(applicationContext);
            }
        }
    }

    public static void initialize(InitializationOptions options) {
        if (options == null || options.applicationContext == null) throw new NullPointerException("applicationContext");
        initialized = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        Builder() {
        }

        public Builder setAudioEncoderFactoryFactory(AudioEncoderFactoryFactory factory) {
            return this;
        }

        public Builder setAudioDecoderFactoryFactory(AudioDecoderFactoryFactory factory) {
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory factory) {
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory factory) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
            }
            return new PeerConnectionFactory();
        }
    }

    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "signaling_thread");
        thread.setDaemon(true);
        return thread;
    });

    private PeerConnectionFactory() {
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, PeerConnection.Observer observer) {
        return new PeerConnection(observer, signalingThread);
    }

    /** Stops the signaling thread; the factory and its connections may not be used afterwards. */
    public void dispose() {
        signalingThread.shutdown();
    }
}
