package app.media.player;

/**
 * Adds nothing, so subclasses must still implement configure.
 */
public abstract class AbstractMediaPlayerConfigurer implements MediaPlayerConfigurer {
}
