package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.eldenor.semiknow.db.dao.CourseDao;
import com.eldenor.semiknow.db.livedata.CourseWithDetailsAndTimes;

import kotlin.jvm.functions.Function1;

/**
 * Holds the id of the course shown by the schedule preview. The course data follows the id: each
 * setCourseId switches to the database's live query for that course, and setting the same id again
 * runs the query again (the preview rebuilds its pages when the divider style changes).
 */
public class CourseViewModel extends ViewModel {
    private final MutableLiveData<String> courseId = new MutableLiveData<>();
    private final LiveData<CourseWithDetailsAndTimes> courseData;

    public CourseViewModel(CourseDao dao) {
        Function1<String, LiveData<CourseWithDetailsAndTimes>> query = dao::liveDataFullCourse;
        courseData = Transformations.switchMap(courseId, query);
    }

    public LiveData<CourseWithDetailsAndTimes> getCourseData() {
        return courseData;
    }

    public String getCourseId() {
        return courseId.getValue();
    }

    public void setCourseId(String id) {
        courseId.setValue(id);
    }
}
