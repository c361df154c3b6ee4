/*
 * Supplies CourseViewModel instances to a ViewModelProvider, and each one gets the DAO that this
 * factory was built with.
 */
package viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.eldenor.semiknow.db.dao.CourseDao;

/**
 * Makes a CourseViewModel over the given course DAO.
 */
public class CourseViewModelFactory implements ViewModelProvider.Factory {
    private final CourseDao dao;

    public CourseViewModelFactory(CourseDao dao) {
        this.dao = dao;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom also accepts a request for a supertype such as ViewModel itself. Any
        // class unrelated to CourseViewModel reaches the exception below.
        if (modelClass.isAssignableFrom(CourseViewModel.class)) {
            return (T) new CourseViewModel(dao);
        }
        throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
    }
}
