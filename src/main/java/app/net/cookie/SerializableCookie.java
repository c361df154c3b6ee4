/*
 * Converts an OkHttp Cookie to a hex string and back, using Java object serialization. Only name,
 * value and domain are serialized as ordinary fields. writeObject appends the cookie's attributes
 * after them, and readObject reads them back in the same order to rebuild a Cookie into
 * decodedCookie. getCookie prefers that rebuilt cookie over the one given to the constructor.
 * equals and hashCode use only the three plain fields.
 */
package app.net.cookie;

import com.lzy.okgo.utils.OkLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;

import okhttp3.Cookie;

public class SerializableCookie implements Serializable {
    /**
     * Stored encodings depend on this value; changing it makes deserializeCookie log the failure
     * and return null for them.
     */
    private static final long serialVersionUID = 6374381323722046732L;

    /**
     * Transient so that default serialization skips it; writeObject writes its parts by hand
     * instead.
     */
    public transient Cookie cookie;
    public transient Cookie decodedCookie;
    public String name;
    public String value;
    public String domain;

    /**
     * cookie must be non-null because its getters are called at once; name is stored as given.
     */
    public SerializableCookie(String name, Cookie cookie) {
        this.cookie = cookie;
        this.name = name;
        this.value = cookie.name();
        this.domain = cookie.domain();
    }

    public Cookie getCookie() {
        Cookie bestCookie = cookie;
        if (decodedCookie != null) {
            bestCookie = decodedCookie;
        }

        return bestCookie;
    }

    /**
     * The write order is the format: readObject must read these nine values in the same sequence,
     * or stored cookies decode wrongly.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(cookie.name());
        out.writeObject(cookie.value());
        out.writeLong(cookie.expiresAt());
        out.writeObject(cookie.domain());
        out.writeObject(cookie.path());
        out.writeBoolean(cookie.secure());
        out.writeBoolean(cookie.httpOnly());
        out.writeBoolean(cookie.hostOnly());
        out.writeBoolean(cookie.persistent());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        long expiresAt = in.readLong();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        boolean secure = in.readBoolean();
        boolean httpOnly = in.readBoolean();
        boolean hostOnly = in.readBoolean();
        // The persistent flag is read and discarded; the rebuilt cookie gets its persistence from
        // the builder's expiresAt call.
        in.readBoolean();

        Cookie.Builder builder = new Cookie.Builder()
                .name(name)
                .value(value)
                .expiresAt(expiresAt);

        // A host-only cookie must be rebuilt with hostOnlyDomain, or it would also match
        // subdomains.
        if (hostOnly) builder = builder.hostOnlyDomain(domain);
        else builder = builder.domain(domain);

        builder = builder.path(path);

        if (secure) builder = builder.secure();
        if (httpOnly) builder = builder.httpOnly();

        // After deserialization cookie is null, so getCookie returns this rebuilt cookie.
        decodedCookie = builder.build();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        SerializableCookie that = (SerializableCookie) obj;

        // Null-safe comparison of the three plain fields; the transient cookies take no part,
        // which matches hashCode.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (value != null ? !value.equals(that.value) : that.value != null) return false;
        return domain != null ? domain.equals(that.domain) : that.domain == null;

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + (domain != null ? domain.hashCode() : 0);
        return result;
    }

    //encode string
    public static String encodeCookie(String name, Cookie cookie) {
        // A null cookie yields null; otherwise the result has two hex characters per serialized
        // byte.
        if (cookie == null) return null;
        byte[] bytes = serializeToBytes(name, cookie);
        return bytesToHex(bytes);
    }

    public static Cookie decodeCookie(String encodedCookie) {
        byte[] bytes = hexToBytes(encodedCookie);
        return deserializeCookie(bytes);
    }

    public static byte[] serializeToBytes(String name, Cookie cookie) {
        SerializableCookie osCookie = new SerializableCookie(name, cookie);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream;
        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(osCookie);
        } catch (IOException e) {
            OkLogger.printStackTrace(e);
            return null;
        }

        return byteArrayOutputStream.toByteArray();
    }

    public static Cookie deserializeCookie(byte[] bytes) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        SerializableCookie cookie = null;

        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            // A class mismatch, truncated bytes or any other exception is logged and mapped to
            // null.
            cookie = (SerializableCookie) objectInputStream.readObject();
        } catch (Exception e) {
            OkLogger.printStackTrace(e);
            return null;
        }

        return cookie.getCookie();
    }

    public static String bytesToHex(byte[] bytes) {
        final StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (final byte element : bytes) {
            // Masking turns negative bytes into 128..255, so each byte prints as two digits. For
            // example, -1 becomes 255, giving "ff", and 10 becomes "a", padded to "0a"; both are
            // upper-cased at the end to "FF" and "0A".
            final int v = element & 0xff;
            if (v < 16) builder.append('0');

            builder.append(Integer.toHexString(v));
        }

        return builder.toString().toUpperCase(Locale.US);
    }

    public static byte[] hexToBytes(String str) {
        final int len = str.length();
        // Expects an even length, with each digit pair making one byte. For example, "0A" gives
        // 0*16+10 = 10, and "FF" gives 15*16+15 = 255, which is stored as -1.
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
                    + Character.digit(str.charAt(i + 1), 16));
        }

        return data;
    }
}
