/*
 * Starts UCrop on the media the preview page wants to edit, writing the crop to a new file under
 * the cache's crop folder. The fragment gets the result under the request code PictureSelector
 * passed in.
 */
package selector;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.eldenor.semiknow.utils.PictureSelectorUtils;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnMediaEditInterceptListener;
import com.luck.picture.lib.utils.DateUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * PictureSelector 预览页的“编辑”：用 UCrop 裁剪图片，结果写到应用缓存目录
 */
public class EditMediaInterceptor implements OnMediaEditInterceptListener {

    private final Context context;

    public EditMediaInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public void onStartMediaEdit(Fragment fragment, LocalMedia currentLocalMedia, int requestCode) {
        String currentEditPath = currentLocalMedia.getAvailablePath();
        Uri inputUri = PictureMimeType.isContent(currentEditPath)
                ? Uri.parse(currentEditPath) : Uri.fromFile(new File(currentEditPath));
        File dir = new File(context.getCacheDir(), "crop");
        // If the crop folder neither exists nor can be made, the edit is dropped and no crop
        // activity starts.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        Uri destinationUri = Uri.fromFile(new File(dir, DateUtils.getCreateFileName("CROP_") + ".jpeg"));
        UCrop uCrop = UCrop.of(inputUri, destinationUri);
        uCrop.withOptions(PictureSelectorUtils.UCropOptions());
        // The activity is started from the fragment, so that fragment's onActivityResult receives
        // requestCode.
        fragment.startActivityForResult(uCrop.getIntent(fragment.requireContext()), requestCode);
    }
}
