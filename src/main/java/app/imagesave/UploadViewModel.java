/*
 * Owns one UploadTask for the view model's lifetime and mirrors its progress into a LiveData of
 * its own. Each start call hands the work to the task, then registers a forever observer that
 * copies every task value into progress. onCleared removes that observer and stops the task's
 * thread.
 */
package app.imagesave;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.eldenor.semiknow.bean.ColumnBean;

import java.util.List;
import java.util.Map;

public class UploadViewModel extends AndroidViewModel {
    public final MutableLiveData<Integer> progress = new MutableLiveData<>();

    private final Observer<Integer> progressObserver = progress::postValue;

    public final UploadTask uploadTask;

    public UploadViewModel(Application application) {
        super(application);
        uploadTask = new UploadTask();
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // observeForever is not tied to a lifecycle, so the observer must be removed here, or the
        // task would keep posting into this model.
        uploadTask.getProgressData().removeObserver(progressObserver);
        uploadTask.release();
    }

    public LiveData<Integer> getProgress() {
        return progress;
    }

    public void startImageUpload(Map map, List<ColumnBean> list, Map imgMap, boolean onlyText, boolean isPublish) {
        uploadTask.startImageUpload(map, list, imgMap, onlyText, isPublish);
        uploadTask.getProgressData().observeForever(progressObserver);
    }

    public void startUpload(Map map, List<Object> imgs, List<String> urls, String videoCover, boolean onlyText, boolean isImage, boolean isPublish) {
        uploadTask.startUpload(map, imgs, urls, videoCover, onlyText, isImage, isPublish);
        uploadTask.getProgressData().observeForever(progressObserver);
    }
}
