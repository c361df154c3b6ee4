/*
 * Runs the offer/answer state machine on the factory's signaling executor and writes its own SDP
 * text. Once both descriptions are set and the state is STABLE, it reports ICE states through to
 * COMPLETED, whereas the library negotiates real transports and media in native code.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;

/**
 * Stand-in for WebRTC's PeerConnection (org.webrtc; the served WebRTC packages carry only native
 * libraries no JVM here loads). It keeps the offer/answer state machine: offers and answers are
 * written as plain SDP text (one audio section per added track, opus), descriptions are checked
 * against the signaling state, and once both sides are set the connection reports ICE checking,
 * connected and completed. No candidates are gathered and no media flows. Every observer call runs
 * on the factory's signaling thread.
 */
public class PeerConnection {
    public enum SignalingState {STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED}

    public enum IceConnectionState {NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED}

    public enum IceGatheringState {NEW, GATHERING, COMPLETE}

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) {
            List<String> urls = new ArrayList<>();
            urls.add(url);
            return new Builder(urls);
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            private Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    private static final Random RANDOM = new Random();

    private final Observer observer;
    private final Executor signaling;
    private final List<String> trackIds = new ArrayList<>();
    private final List<String> trackStreams = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private long sessionVersion = 1;
    private final long sessionId = Math.abs(RANDOM.nextLong() >> 1);

    PeerConnection(Observer observer, Executor signaling) {
        this.observer = observer;
        this.signaling = signaling;
    }

    /** Adds a local track; it is sent (as an SDP section) in the next offer or answer. */
    public synchronized void addTrack(MediaStreamTrack track, List<String> streamIds) {
        // Returns nothing in this stub, where the library's addTrack returns the RtpSender for the
        // track.
        if (signalingState == SignalingState.CLOSED) throw new IllegalStateException("PeerConnection is closed");
        trackIds.add(track.id());
        trackStreams.add(streamIds == null || streamIds.isEmpty() ? "-" : streamIds.get(0));
        signaling.execute(observer::onRenegotiationNeeded);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signaling.execute(() -> {
            String sdp;
            synchronized (this) {
                if (signalingState == SignalingState.CLOSED) {
                    sdpObserver.onCreateFailure("PeerConnection is closed");
                    return;
                }
                // With no tracks this still writes one recvonly audio section, whereas the
                // library's offer then has no media sections unless a transceiver or receive
                // option asks for one.
                int sections = Math.max(1, trackIds.size());
                List<String> mids = new ArrayList<>();
                for (int i = 0; i < sections; i++) mids.add(String.valueOf(i));
                sdp = writeSdp(mids, "actpass");
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signaling.execute(() -> {
            String sdp;
            synchronized (this) {
                if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                    sdpObserver.onCreateFailure("createAnswer needs a remote offer (state " + signalingState + ")");
                    return;
                }
                sdp = writeSdp(readMids(remoteDescription.description), "active");
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signaling.execute(() -> setDescription(sdpObserver, sdp, true));
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signaling.execute(() -> setDescription(sdpObserver, sdp, false));
    }

    /** Takes a remote candidate; false when there is no remote description yet or the connection is closed. */
    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        return signalingState != SignalingState.CLOSED && remoteDescription != null && candidate != null;
    }

    public void close() {
        synchronized (this) {
            if (signalingState == SignalingState.CLOSED) return;
            signalingState = SignalingState.CLOSED;
            iceState = IceConnectionState.CLOSED;
        }
    }

    public void dispose() {
        // Here this only closes, whereas the library's dispose also disposes its senders,
        // receivers and transceivers and frees the native connection.
        close();
    }

    private void setDescription(SdpObserver sdpObserver, SessionDescription sdp, boolean local) {
        SignalingState before;
        SignalingState after;
        String error;
        synchronized (this) {
            before = signalingState;
            error = apply(sdp, local);
            after = signalingState;
        }
        if (after != before) observer.onSignalingChange(after);
        if (error != null) sdpObserver.onSetFailure(error);
        else sdpObserver.onSetSuccess();
        afterApply();
    }

    /** Applies a description and moves the signaling state; returns an error text or null. */
    private String apply(SessionDescription sdp, boolean local) {
        if (signalingState == SignalingState.CLOSED) return "PeerConnection is closed";
        // Only the leading "v=0" is checked here, whereas the library parses the whole description
        // and fails on malformed SDP.
        if (sdp == null || sdp.description == null || !sdp.description.startsWith("v=0")) return "Invalid SDP";
        SignalingState next;
        if (sdp.type == SessionDescription.Type.OFFER) {
            if (signalingState != SignalingState.STABLE && signalingState != (local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER)) {
                return "Called in wrong state: " + signalingState;
            }
            next = local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
        } else {
            SignalingState needed = local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
            if (signalingState != needed) return "Called in wrong state: " + signalingState;
            next = sdp.type == SessionDescription.Type.PRANSWER
                    ? (local ? SignalingState.HAVE_LOCAL_PRANSWER : SignalingState.HAVE_REMOTE_PRANSWER)
                    : SignalingState.STABLE;
        }
        if (local) localDescription = sdp;
        else remoteDescription = sdp;
        signalingState = next;
        return null;
    }

    /** Once offer and answer are both in place, ICE runs (here: without candidates) and connects. */
    private void afterApply() {
        synchronized (this) {
            if (signalingState != SignalingState.STABLE || localDescription == null || remoteDescription == null
                    || iceState != IceConnectionState.NEW) {
                return;
            }
            iceState = IceConnectionState.COMPLETED;
        }
        // No onIceCandidate call ever comes here and COMPLETED is reported at once, whereas the
        // library gathers candidates and reaches CONNECTED only after connectivity checks succeed.
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onIceConnectionReceivingChange(true);
        observer.onIceConnectionChange(IceConnectionState.COMPLETED);
    }

    private static List<String> readMids(String sdp) {
        List<String> mids = new ArrayList<>();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("a=mid:")) mids.add(line.substring(6).trim());
        }
        if (mids.isEmpty()) mids.add("0");
        return mids;
    }

    private String writeSdp(List<String> mids, String setup) {
        StringBuilder sb = new StringBuilder();
        sb.append("v=0\r\n");
        sb.append("o=- ").append(sessionId).append(' ').append(sessionVersion++).append(" IN IP4 127.0.0.1\r\n");
        sb.append("s=-\r\nt=0 0\r\n");
        sb.append("a=group:BUNDLE ").append(String.join(" ", mids)).append("\r\n");
        String ufrag = randomToken(4);
        String pwd = randomToken(24);
        // No a=fingerprint line is written here, unlike the SDP the library produces, which
        // carries the DTLS certificate fingerprint.
        for (int i = 0; i < mids.size(); i++) {
            sb.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n");
            sb.append("c=IN IP4 0.0.0.0\r\n");
            sb.append("a=rtcp:9 IN IP4 0.0.0.0\r\n");
            sb.append("a=ice-ufrag:").append(ufrag).append("\r\n");
            sb.append("a=ice-pwd:").append(pwd).append("\r\n");
            sb.append("a=setup:").append(setup).append("\r\n");
            sb.append("a=mid:").append(mids.get(i)).append("\r\n");
            if (i < trackIds.size()) {
                sb.append("a=sendrecv\r\n");
                sb.append("a=msid:").append(trackStreams.get(i)).append(' ').append(trackIds.get(i)).append("\r\n");
            } else {
                sb.append("a=recvonly\r\n");
            }
            sb.append("a=rtcp-mux\r\n");
            sb.append("a=rtpmap:111 opus/48000/2\r\n");
        }
        return sb.toString();
    }

    private static String randomToken(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }
}
