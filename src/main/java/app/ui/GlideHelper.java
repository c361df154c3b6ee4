/*
 * Returns Glide's request manager for the context, cast to ImageLoader.
 */
package app.ui;

import android.content.Context;

import com.bumptech.glide.Glide;

public abstract class GlideHelper {
    public static ImageLoader getRequestManager(Context context) {
        return (ImageLoader) Glide.with(context);
    }
}
