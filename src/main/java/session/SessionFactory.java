package session;

import android.content.Context;

import core.SessionFactoryImpl;

/**
 * An instance bound to an application context and a {@link SecretKeyProvider} configuration.
 *
 * @see SecretKeyProvider
 * @see SessionFactoryImpl
 */
public abstract class SessionFactory {
    /**
     * Returns the default instance.
     *
     * @return the default instance
     */
    public static SessionFactory getDefault() {
        // Every call goes to SessionFactoryImpl; its default instance is the one set up by
        // initialize.
        return SessionFactoryImpl.getDefaultFactory();
    }

    /**
     * Returns the context associated with this instance.
     *
     * @return the context
     */
    public abstract Context getContext();

    /**
     * Returns the configuration of this instance.
     *
     * @return the configuration of this instance
     * @see SecretKeyProvider
     */
    public abstract SecretKeyProvider getConfig();

    /**
     * Creates an instance for the given configuration.
     *
     * @param config the configuration to use
     * @return the instance for the configuration
     * @see SecretKeyProvider
     */
    public static SessionFactory create(SecretKeyProvider config) {
        // Each call goes to SessionFactoryImpl.createFactory with the given config.
        return SessionFactoryImpl.createFactory(config);
    }


    /**
     * Initializes the default instance with the given context.
     *
     * @param context the context to use for the default instance
     */
    public static void initialize(Context context) {
        // Sets the context of the default instance returned by getDefault.
        SessionFactoryImpl.initializeDefault(context);
    }
}
