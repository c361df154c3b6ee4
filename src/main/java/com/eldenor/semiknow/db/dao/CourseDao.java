/*
 * Declares the storage calls for courses, their time rows, their detail rows and a course
 * configuration bean that is read and updated without an id. Three default methods combine the
 * abstract insert and delete calls into multi-row writes. Before each insert they stamp every time
 * and detail bean with the owning course id, so callers need not set that field. Reads come either
 * as plain return values or as LiveData for observers.
 */
package com.eldenor.semiknow.db.dao;

import androidx.lifecycle.LiveData;

import com.eldenor.semiknow.db.bean.CourseBean;
import com.eldenor.semiknow.db.bean.CourseConfigBean;
import com.eldenor.semiknow.db.bean.CourseDetailsBean;
import com.eldenor.semiknow.db.bean.CourseTimeBean;
import com.eldenor.semiknow.db.livedata.CourseWithDetailsAndTimes;

import java.util.List;

public interface CourseDao {

    CourseWithDetailsAndTimes getDataFullCourse(String course_id);

    LiveData<CourseWithDetailsAndTimes> liveDataFullCourse(String course_id);

    /**
     * Inserts the course first, then the times, then the details. Each child takes whatever
     * course.getId() holds once insertCourse returns. A null or empty list is skipped, so
     * insertFullCourse(c, null, details) writes only the course and its details.
     */
    default void insertFullCourse(CourseBean course, List<CourseTimeBean> times, List<CourseDetailsBean> details) {
        insertCourse(course);
        if (times != null && !times.isEmpty()) {
            for (CourseTimeBean time : times) {
                time.setCourseId(course.getId());
                insertCourseTime(time);
            }
        }
        if (details != null && !details.isEmpty()) {
            for (CourseDetailsBean detail : details) {
                detail.setCourseId(course.getId());
                insertCourseDetails(detail);
            }
        }
    }

    /**
     * Leaves the course row alone and handles each list on its own. Old rows are deleted only when
     * the new list is non-empty. For example, replaceFullCourse(id, [t1], null) swaps all time
     * rows for t1 and keeps the detail rows, and an empty list never clears anything.
     */
    default void replaceFullCourse(String course_id, List<CourseTimeBean> times, List<CourseDetailsBean> details) {
        if (times != null && !times.isEmpty()) {
            deleteCourseTimesByCourseId(course_id);
            for (CourseTimeBean time : times) {
                time.setCourseId(course_id);
                insertCourseTime(time);
            }
        }
        if (details != null && !details.isEmpty()) {
            deleteCourseDetailsByCourseId(course_id);
            for (CourseDetailsBean detail : details) {
                detail.setCourseId(course_id);
                insertCourseDetails(detail);
            }
        }
    }

    /**
     * Stamps the beans as replaceFullCourse does but deletes nothing, so the new rows are added
     * next to any already stored for course_id.
     */
    default void insertFullCourse(String course_id, List<CourseTimeBean> times, List<CourseDetailsBean> details) {
        if (times != null && !times.isEmpty()) {
            for (CourseTimeBean time : times) {
                time.setCourseId(course_id);
                insertCourseTime(time);
            }
        }
        if (details != null && !details.isEmpty()) {
            for (CourseDetailsBean detail : details) {
                detail.setCourseId(course_id);
                insertCourseDetails(detail);
            }
        }
    }

    List<CourseBean> getAllCourses();

    void insertCourse(CourseBean courseBean);

    CourseBean getCourse(String course_id);

    void updateCourseBeanTimeDataByCourseId(String course_id, long updateTime, long lastModifyTime);

    void updateCourseBeanWeekEndByCourseId(String course_id, boolean weekEnd);

    void updateCourseBeanNameByCourseId(String course_id, String show);

    void deleteCourseByCourseId(String course_id);

    void insertCourseTime(CourseTimeBean courseTimeBean);

    List<CourseTimeBean> getCourseTimes(String course_id);

    void insertCourseDetails(CourseDetailsBean courseDetailsBean);

    List<CourseDetailsBean> getCourseDetails(String course_id);

    void deleteCourseDetailsById(int details_id);

    void deleteCourseDetailsByCourseId(String course_id);

    void deleteCourseTimesByCourseId(String course_id);

    int getCourseCount();

    LiveData<CourseConfigBean> liveDataCourseConfig();

    CourseConfigBean getCourseConfig();

    void insertCourseConfig(CourseConfigBean courseConfigBean);

    void updateCourseConfigTimestamp(long timeStamp);

    void updateCourseConfigCourseId(String courseId);

    void updateCourseConfigDividerStyle(int dividerStyle);

    void updateCourseConfigBackground(String bg, boolean bgRandom);

    void updateCourseConfigSection(int monday, int tuesday, int wednesday, int thursday, int friday);
}
