package app.media.player;

import android.content.Context;

import java.io.File;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implementations apply the context, data source, headers and cache file to the given player.
 */
public interface MediaPlayerConfigurer {

    /**
     * @param context context
     * @param player 播放器
     * @param dataSource 数据源地址
     * @param headers 请求头
     */
    void configure(Context context, IMediaPlayer player, String dataSource, Map headers, File cacheFile);
}
