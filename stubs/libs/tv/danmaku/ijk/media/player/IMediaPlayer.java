package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's player interface (not served by any registry; the decoder is native
 * code no JVM here loads). The app only names the type in MediaPlayerConfigurer and calls none of
 * its members.
 */
public interface IMediaPlayer {
}
