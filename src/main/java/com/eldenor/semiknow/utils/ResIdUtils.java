/*
 * Maps a post channel number to the drawable used for its tab icon. Channels 1 to 5 and 101 to 115
 * each map to their own image; every other value falls through the switch and returns -1.
 */
package com.eldenor.semiknow.utils;

import com.eldenor.semiknow.R;

public class ResIdUtils {
    /**
     * Each case returns directly, so only unmatched channels reach the final return. Callers must
     * test for -1 before handing the result to anything that loads a resource, because -1 is
     * returned in place of a drawable id.
     */
    static public int getImageResource(int post_channel) {
        switch (post_channel) {
            case 1:
                return R.drawable.png_post_tab_channel_1;
            case 2:
                return R.drawable.png_post_tab_channel_2;
            case 3:
                return R.drawable.png_post_tab_channel_3;
            case 4:
                return R.drawable.png_post_tab_channel_4;
            case 5:
                return R.drawable.png_post_tab_channel_5;
            case 101:
                return R.drawable.png_post_tab_channel_101;
            case 102:
                return R.drawable.png_post_tab_channel_102;
            case 103:
                return R.drawable.png_post_tab_channel_103;
            case 104:
                return R.drawable.png_post_tab_channel_104;
            case 105:
                return R.drawable.png_post_tab_channel_105;
            case 106:
                return R.drawable.png_post_tab_channel_106;
            case 107:
                return R.drawable.png_post_tab_channel_107;
            case 108:
                return R.drawable.png_post_tab_channel_108;
            case 109:
                return R.drawable.png_post_tab_channel_109;
            case 110:
                return R.drawable.png_post_tab_channel_110;
            case 111:
                return R.drawable.png_post_tab_channel_111;
            case 112:
                return R.drawable.png_post_tab_channel_112;
            case 113:
                return R.drawable.png_post_tab_channel_113;
            case 114:
                return R.drawable.png_post_tab_channel_114;
            case 115:
                return R.drawable.png_post_tab_channel_115;

            // Empty default: unknown channels, such as 0, 6 or 100, drop out here to the -1 return
            // below.
            default:

        }
        return -1;
    }
}
