package session;

import android.content.Context;

import config.SecretKeyProviderImpl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A builder for creating {@link SecretKeyProvider} instances.
 */
public final class SessionBuilder {
    /**
     * No setter here; name stays null unless assigned directly.
     */
    public String name;
    public final Map<String, String> options = new HashMap<>();
    public final List interceptors = new ArrayList<>();

    public SessionPolicy policy = SessionPolicy.DEFAULT;
    /**
     * Null unless setStream was called.
     */
    public InputStream stream;

    /**
     * Sets the input stream.
     *
     * @param stream the input stream
     * @return this {@link SessionBuilder} instance for chaining method calls
     */
    public SessionBuilder setStream(InputStream stream) {
        this.stream = stream;
        return this;
    }

    /**
     * Builds a {@link SecretKeyProvider} instance with the given context.
     *
     * @param context the context to use for the {@link SecretKeyProvider}
     * @return a new instance of {@link SecretKeyProvider}
     */
    public SecretKeyProvider build(Context context) {
        // Each call passes the builder's current field values; the last argument is always null.
        return new SecretKeyProviderImpl(context, name, policy, stream, options, interceptors, null);
    }
}
