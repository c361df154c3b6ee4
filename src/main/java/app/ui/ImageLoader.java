/*
 * Subclasses Glide's RequestManager and adds no behaviour, so requests made through it act exactly
 * as RequestManager's do.
 */
package app.ui;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * 应用的 Glide RequestManager（Glide.with 返回的类型，见 MyGlideApp）
 */
public class ImageLoader extends RequestManager {

    /**
     * The signature must match RequestManagerFactory, because GeneratedAppGlideModuleImpl creates
     * this class through ImageLoader::new.
     */
    public ImageLoader(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                       @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
