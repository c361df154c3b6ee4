package session;

import core.DefaultClientFactory;

/**
 * Base type of the client factories, holding the shared default instance.
 */
public abstract class ClientFactory {
    /**
     * The default factory instance.
     */
    public static final ClientFactory DEFAULT_FACTORY = new DefaultClientFactory();
}
