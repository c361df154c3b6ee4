package org.webrtc;

/**
 * Stand-in for WebRTC's SessionDescription (org.webrtc; the served WebRTC packages carry only native libraries no
 * JVM here loads). An offer or answer and its SDP text.
 */
public class SessionDescription {
    public enum Type {
        OFFER, PRANSWER, ANSWER;

        public String canonicalForm() {
            return name().toLowerCase(java.util.Locale.US);
        }

        public static Type fromCanonicalForm(String canonical) {
            return Type.valueOf(canonical.toUpperCase(java.util.Locale.US));
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
