/*
 * Maps the course schedule tables to SQL through Room's connection API. Each blocking method wraps
 * its work in DBUtil.performBlocking, whose two flags choose a read-only or writable connection
 * and whether the block runs in a transaction; the two LiveData methods hand the same read code to
 * the invalidation tracker instead. Queries bind arguments by 1-based position, step the statement
 * and build beans through the private __read helpers, which the full-course reads share with the
 * single-table ones. The config updates have no WHERE clause and change whatever rows the config
 * table holds, so they do nothing until insertCourseConfig has added a row. Each insert or update
 * is a separate call and transaction, so a course and its child rows saved through several calls
 * are not one atomic write.
 */
package com.eldenor.semiknow.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;

import com.eldenor.semiknow.db.bean.CourseBean;
import com.eldenor.semiknow.db.bean.CourseConfigBean;
import com.eldenor.semiknow.db.bean.CourseDetailsBean;
import com.eldenor.semiknow.db.bean.CourseTimeBean;
import com.eldenor.semiknow.db.livedata.CourseWithDetailsAndTimes;

import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room access object for the course schedule: the course rows, their time rows and course details,
 * and the single schedule config row. Written in Room 2.7's generated form, like UserDao_Impl: each
 * query prepares its statement per call and closes it in a finally block, and the insert adapters
 * are built once in the constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CourseDao_Impl implements CourseDao {
  // The database whose connections every blocking call and both LiveData queries run on; the
  // insert adapters hold no connection and are given one on each insert.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insertCourse call, so the SQL text and bind
  // code exist once per DAO.
  private final EntityInsertAdapter<CourseBean> __insertAdapterOfCourseBean;

  private final EntityInsertAdapter<CourseTimeBean> __insertAdapterOfCourseTimeBean;

  private final EntityInsertAdapter<CourseDetailsBean> __insertAdapterOfCourseDetailsBean;

  private final EntityInsertAdapter<CourseConfigBean> __insertAdapterOfCourseConfigBean;

  // Only stores the database and builds the four adapters; no statement runs here, so making the
  // DAO touches no connection.
  public CourseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The course id is a UUID made with the bean, so a second insert of the same bean fails.
    this.__insertAdapterOfCourseBean = new EntityInsertAdapter<CourseBean>() {
      @Override
      public String createQuery() {
        // Columns are listed in the same order as the five placeholders, and bind fills them by
        // that 1-based index: id is 1, weekendVisibility is 5.
        return "INSERT OR ABORT INTO `CourseBean` (`id`,`startDate`,`endDate`,`name`,`weekendVisibility`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SQLiteStatement stmt, CourseBean value) {
        // Nullable text columns branch on null and call bindNull, because bindText takes a value;
        // the same pattern repeats for every String column below.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindText(1, value.getId());
        }
        stmt.bindLong(2, value.getStartDate());
        stmt.bindLong(3, value.getEndDate());
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindText(4, value.getName());
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 or 0; __readCourseBean turns it
        // back with != 0, so any nonzero stored value reads as true.
        _tmp = value.isWeekendVisibility() ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    // Time, detail and config rows have autoincrement keys: an id of 0 goes in as NULL and gets a
    // new key.
    this.__insertAdapterOfCourseTimeBean = new EntityInsertAdapter<CourseTimeBean>() {
      @Override
      public String createQuery() {
        // With nullif, any id other than 0 is written as given: a bean with id 7 is stored under
        // key 7, and if key 7 already exists, OR ABORT fails the insert and throws.
        return "INSERT OR ABORT INTO `CourseTimeBean` (`id`,`courseId`,`startTime`,`endTime`,`timeOfDay`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SQLiteStatement stmt, CourseTimeBean value) {
        // The id is always bound, even when 0; the nullif in the SQL, not this code, decides
        // whether it becomes the key.
        stmt.bindLong(1, value.getId());
        if (value.getCourseId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindText(2, value.getCourseId());
        }
        stmt.bindLong(3, value.getStartTime());
        stmt.bindLong(4, value.getEndTime());
        if (value.getTimeOfDay() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindText(5, value.getTimeOfDay());
        }
      }
    };
    this.__insertAdapterOfCourseDetailsBean = new EntityInsertAdapter<CourseDetailsBean>() {
      @Override
      public String createQuery() {
        // Ten columns and ten placeholders; the courseId at index 2 ties each detail row to a
        // course row by that course's UUID.
        return "INSERT OR ABORT INTO `CourseDetailsBean` (`id`,`courseId`,`weekday`,`name`,`teacher`,`room`,`startSection`,`duration`,`weekdays`,`background`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SQLiteStatement stmt, CourseDetailsBean value) {
        stmt.bindLong(1, value.getId());
        if (value.getCourseId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindText(2, value.getCourseId());
        }
        stmt.bindLong(3, value.getWeekday());
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindText(4, value.getName());
        }
        if (value.getTeacher() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindText(5, value.getTeacher());
        }
        if (value.getRoom() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindText(6, value.getRoom());
        }
        stmt.bindLong(7, value.getStartSection());
        stmt.bindLong(8, value.getDuration());
        if (value.getWeekdays() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindText(9, value.getWeekdays());
        }
        if (value.getBackground() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindText(10, value.getBackground());
        }
      }
    };
    this.__insertAdapterOfCourseConfigBean = new EntityInsertAdapter<CourseConfigBean>() {
      @Override
      public String createQuery() {
        // The config row carries its own courseId; updateCourseConfigCourseId later rewrites it in
        // every config row.
        return "INSERT OR ABORT INTO `CourseConfigBean` (`id`,`courseId`,`lastUpdated`,`background`,`background_isUrl`,`alpha`,`divider_style`,`section_duration`,`section_gap`,`section_morning`,`section_afternoon`,`section_night`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SQLiteStatement stmt, CourseConfigBean value) {
        stmt.bindLong(1, value.getId());
        if (value.getCourseId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindText(2, value.getCourseId());
        }
        stmt.bindLong(3, value.getLastUpdated());
        if (value.getBackground() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindText(4, value.getBackground());
        }
        final int _tmp;
        _tmp = value.isBackground_isUrl() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        // alpha is a float bound with bindDouble, and __readCourseConfig casts the double it reads
        // back to float.
        stmt.bindDouble(6, value.getAlpha());
        stmt.bindLong(7, value.getDivider_style());
        stmt.bindLong(8, value.getSection_duration());
        stmt.bindLong(9, value.getSection_gap());
        stmt.bindLong(10, value.getSection_morning());
        stmt.bindLong(11, value.getSection_afternoon());
        stmt.bindLong(12, value.getSection_night());
      }
    };
  }

  // The course row and both child lists are read in one transaction, so they belong together.
  // Returns null when no course has this id.
  @Override
  public CourseWithDetailsAndTimes getDataFullCourse(final String course_id) {
    final String _sql = "SELECT * FROM CourseBean WHERE id = ?";
    return DBUtil.performBlocking(__db, true, true, (_connection) -> {
      // A null course_id binds NULL, and in SQL id = NULL matches no row, so the call returns null
      // rather than failing.
      return __readFullCourse(_connection, _sql, course_id);
    });
  }

  // Observable form of getDataFullCourse. Writes to any of the three tables run the query again.
  @Override
  public LiveData<CourseWithDetailsAndTimes> liveDataFullCourse(final String course_id) {
    final String _sql = "SELECT * FROM CourseBean WHERE id = ?";
    // The true flag asks the tracker to run __readFullCourse in a transaction, like the blocking
    // form; a write to any listed table reruns it, even when that write touches another course.
    return __db.getInvalidationTracker().createLiveData(new String[]{"CourseDetailsBean", "CourseTimeBean", "CourseBean"}, true, (_connection) -> {
      return __readFullCourse(_connection, _sql, course_id);
    });
  }

  @Override
  public List<CourseBean> getAllCourses() {
    final String _sql = "SELECT * FROM CourseBean";
    // Returns an empty list, not null, when the table is empty; with no ORDER BY, the row order is
    // whatever SQLite yields.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<CourseBean> _result = new ArrayList<CourseBean>();
        while (_stmt.step()) {
          _result.add(__readCourseBean(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void insertCourse(final CourseBean courseBean) {
    // Writable and in a transaction: if OR ABORT fires, the exception leaves this call and the
    // transaction is rolled back, so nothing is written.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfCourseBean.insert(_connection, courseBean);
      return null;
    });
  }

  // Returns null when no course has this id.
  @Override
  public CourseBean getCourse(final String course_id) {
    final String _sql = "SELECT * FROM CourseBean WHERE id = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (course_id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, course_id);
        }
        final CourseBean _result;
        // Only the first matching row is read; any later match is left unread.
        if (_stmt.step()) {
          _result = __readCourseBean(_stmt);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // The two times are the new first and last day of the term, in milliseconds.
  @Override
  public void updateCourseBeanTimeDataByCourseId(final String course_id, final long updateTime,
      final long lastModifyTime) {
    // updateTime goes to startDate and lastModifyTime to endDate: passing 1000 and 5000 sets
    // startDate to 1000 and endDate to 5000 for that course.
    final String _sql = "UPDATE CourseBean SET startDate = ?, endDate = ? WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, updateTime);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, lastModifyTime);
        _argIndex = 3;
        if (course_id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, course_id);
        }
        // step runs the UPDATE once; an id that matches no row changes nothing and raises no
        // error.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void updateCourseBeanWeekEndByCourseId(final String course_id, final boolean weekEnd) {
    final String _sql = "UPDATE CourseBean SET weekendVisibility = ? WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Uses the same 1 or 0 encoding as the insert adapter, so __readCourseBean reads it back
        // the same way.
        final int _tmp = weekEnd ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        if (course_id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, course_id);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void updateCourseBeanNameByCourseId(final String course_id, final String show) {
    final String _sql = "UPDATE CourseBean SET name = ? WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // show is the new name; null stores NULL, which __readCourseBean reads back as a null
        // name.
        if (show == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, show);
        }
        _argIndex = 2;
        if (course_id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, course_id);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // The time and detail rows go with the course through their ON DELETE CASCADE foreign keys.
  @Override
  public void deleteCourseByCourseId(final String course_id) {
    __deleteByCourseId("DELETE FROM CourseBean WHERE id = ?", course_id);
  }

  @Override
  public void insertCourseTime(final CourseTimeBean courseTimeBean) {
    // Each call commits its own transaction, so saving many time rows with repeated calls writes
    // them one by one, and a failure part way leaves the earlier rows in place.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfCourseTimeBean.insert(_connection, courseTimeBean);
      return null;
    });
  }

  @Override
  public List<CourseTimeBean> getCourseTimes(final String course_id) {
    final String _sql = "SELECT * FROM CourseTimeBean WHERE courseId = ?";
    // Returns an empty list when the course has no time rows or course_id is null.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      return __readCourseTimes(_connection, _sql, course_id);
    });
  }

  @Override
  public void insertCourseDetails(final CourseDetailsBean courseDetailsBean) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfCourseDetailsBean.insert(_connection, courseDetailsBean);
      return null;
    });
  }

  @Override
  public List<CourseDetailsBean> getCourseDetails(final String course_id) {
    final String _sql = "SELECT * FROM CourseDetailsBean WHERE courseId = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // Shares __readCourseDetails with the full-course read, so both build detail beans the same
      // way.
      return __readCourseDetails(_connection, _sql, course_id);
    });
  }

  @Override
  public void deleteCourseDetailsById(final int details_id) {
    final String _sql = "DELETE FROM CourseDetailsBean WHERE id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // details_id is the autoincrement key of one detail row, so at most one row is deleted.
        _stmt.bindLong(_argIndex, details_id);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void deleteCourseDetailsByCourseId(final String course_id) {
    // Clears every detail row of the course but keeps the course row and its time rows.
    __deleteByCourseId("DELETE FROM CourseDetailsBean WHERE courseId = ?", course_id);
  }

  @Override
  public void deleteCourseTimesByCourseId(final String course_id) {
    // Clears every time row of the course; the detail rows and the course row stay.
    __deleteByCourseId("DELETE FROM CourseTimeBean WHERE courseId = ?", course_id);
  }

  @Override
  public int getCourseCount() {
    final String _sql = "SELECT COUNT(*) FROM CourseBean";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
        // COUNT(*) yields exactly one row, so the 0 branch is reached only if no row comes back;
        // the long count is narrowed to int.
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Observable config row; it emits null while the table is empty.
  @Override
  public LiveData<CourseConfigBean> liveDataCourseConfig() {
    final String _sql = "SELECT * FROM CourseConfigBean LIMIT 1";
    // The false flag runs the read outside a transaction, since it is a single statement; only
    // writes to CourseConfigBean rerun it.
    return __db.getInvalidationTracker().createLiveData(new String[]{"CourseConfigBean"}, false, (_connection) -> {
      return __readCourseConfig(_connection, _sql);
    });
  }

  // There is one config row; with none yet, null.
  @Override
  public CourseConfigBean getCourseConfig() {
    final String _sql = "SELECT * FROM CourseConfigBean LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      // Shares __readCourseConfig with the LiveData form, so both return the same bean for the
      // same row.
      return __readCourseConfig(_connection, _sql);
    });
  }

  @Override
  public void insertCourseConfig(final CourseConfigBean courseConfigBean) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // A config bean with id 0 gets a new key on each call, so each call adds a row; the update
      // methods below then change every such row.
      __insertAdapterOfCourseConfigBean.insert(_connection, courseConfigBean);
      return null;
    });
  }

  @Override
  public void updateCourseConfigTimestamp(final long timeStamp) {
    // No WHERE clause: every config row gets this timestamp, and on an empty table the UPDATE
    // changes nothing and creates no row.
    final String _sql = "UPDATE CourseConfigBean SET lastUpdated = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.bindLong(1, timeStamp);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void updateCourseConfigCourseId(final String courseId) {
    final String _sql = "UPDATE CourseConfigBean SET courseId = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Points the config at a course by its UUID; this method does not check that CourseBean
        // holds that id.
        if (courseId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindText(1, courseId);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void updateCourseConfigDividerStyle(final int dividerStyle) {
    final String _sql = "UPDATE CourseConfigBean SET divider_style = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // dividerStyle is stored as given; this method checks no range.
        _stmt.bindLong(1, dividerStyle);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // bgRandom is stored as background_isUrl.
  @Override
  public void updateCourseConfigBackground(final String bg, final boolean bgRandom) {
    // Both columns change in one statement, so a reader never sees a new background with the old
    // flag.
    final String _sql = "UPDATE CourseConfigBean SET background = ?, background_isUrl = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (bg == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, bg);
        }
        _argIndex = 2;
        final int _tmp = bgRandom ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // The five values are, in order, the section length, the break between sections and the first
  // section of the morning, afternoon and night (minutes).
  @Override
  public void updateCourseConfigSection(final int monday, final int tuesday, final int wednesday,
      final int thursday, final int friday) {
    final String _sql = "UPDATE CourseConfigBean SET section_duration = ?, section_gap = ?, section_morning = ?, section_afternoon = ?, section_night = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Arguments bind by position, so the first one, monday, lands in section_duration and the
        // fifth, friday, in section_night.
        _stmt.bindLong(1, monday);
        _stmt.bindLong(2, tuesday);
        _stmt.bindLong(3, wednesday);
        _stmt.bindLong(4, thursday);
        _stmt.bindLong(5, friday);
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Shared by the three deletes keyed on a course id: the caller's SQL picks table and column, and
  // course_id fills its single placeholder; a null id binds NULL and so matches no row.
  private void __deleteByCourseId(final String _sql, final String course_id) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        if (course_id == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindText(1, course_id);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Runs on the caller's connection, so in getDataFullCourse all three statements share one
  // transaction; the course statement stays open while the two child queries run and is closed
  // last in finally.
  private CourseWithDetailsAndTimes __readFullCourse(final SQLiteConnection _connection,
      final String _sql, final String course_id) {
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      if (course_id == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindText(1, course_id);
      }
      final CourseWithDetailsAndTimes _result;
      if (_stmt.step()) {
        // The wrapper is built only when the course row exists; its two child lists may still be
        // empty.
        _result = new CourseWithDetailsAndTimes();
        _result.courseBean = __readCourseBean(_stmt);
        // The relations match the children's courseId against the course's id.
        _result.courseDetailsBeans = __readCourseDetails(_connection, "SELECT * FROM CourseDetailsBean WHERE courseId = ?", _result.courseBean.getId());
        _result.courseTimeBeans = __readCourseTimes(_connection, "SELECT * FROM CourseTimeBean WHERE courseId = ?", _result.courseBean.getId());
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  // Reads the row the statement is positioned on, so the caller must have stepped it; columns are
  // found by name, so the SELECT * column order does not matter.
  private CourseBean __readCourseBean(final SQLiteStatement _stmt) {
    final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
    final int _cursorIndexOfStartDate = SQLiteStatementUtil.getColumnIndex(_stmt, "startDate");
    final int _cursorIndexOfEndDate = SQLiteStatementUtil.getColumnIndex(_stmt, "endDate");
    final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndex(_stmt, "name");
    final int _cursorIndexOfWeekendVisibility = SQLiteStatementUtil.getColumnIndex(_stmt, "weekendVisibility");
    final long _tmpStartDate = _stmt.getLong(_cursorIndexOfStartDate);
    final long _tmpEndDate = _stmt.getLong(_cursorIndexOfEndDate);
    final String _tmpName;
    if (_stmt.isNull(_cursorIndexOfName)) {
      _tmpName = null;
    } else {
      _tmpName = _stmt.getText(_cursorIndexOfName);
    }
    final boolean _tmpWeekendVisibility = ((int) (_stmt.getLong(_cursorIndexOfWeekendVisibility))) != 0;
    // The constructor gives the bean a fresh random UUID; setId right after replaces it with the
    // stored id, without which the bean would name no stored row.
    final CourseBean _item = new CourseBean(_tmpStartDate, _tmpEndDate, _tmpName, _tmpWeekendVisibility);
    _item.setId(_stmt.getText(_cursorIndexOfId));
    return _item;
  }

  private List<CourseTimeBean> __readCourseTimes(final SQLiteConnection _connection,
      final String _sql, final String course_id) {
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      if (course_id == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindText(1, course_id);
      }
      // Column indexes are found once before the loop and reused for every row.
      final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
      final int _cursorIndexOfCourseId = SQLiteStatementUtil.getColumnIndex(_stmt, "courseId");
      final int _cursorIndexOfStartTime = SQLiteStatementUtil.getColumnIndex(_stmt, "startTime");
      final int _cursorIndexOfEndTime = SQLiteStatementUtil.getColumnIndex(_stmt, "endTime");
      final int _cursorIndexOfTimeOfDay = SQLiteStatementUtil.getColumnIndex(_stmt, "timeOfDay");
      final List<CourseTimeBean> _result = new ArrayList<CourseTimeBean>();
      while (_stmt.step()) {
        final String _tmpTimeOfDay;
        if (_stmt.isNull(_cursorIndexOfTimeOfDay)) {
          _tmpTimeOfDay = null;
        } else {
          _tmpTimeOfDay = _stmt.getText(_cursorIndexOfTimeOfDay);
        }
        // startTime and endTime are read as long and narrowed to the bean's int fields; id and
        // courseId are set afterwards because the constructor takes neither.
        final CourseTimeBean _item = new CourseTimeBean((int) (_stmt.getLong(_cursorIndexOfStartTime)), (int) (_stmt.getLong(_cursorIndexOfEndTime)), _tmpTimeOfDay);
        _item.setId((int) (_stmt.getLong(_cursorIndexOfId)));
        if (_stmt.isNull(_cursorIndexOfCourseId)) {
          _item.setCourseId(null);
        } else {
          _item.setCourseId(_stmt.getText(_cursorIndexOfCourseId));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private List<CourseDetailsBean> __readCourseDetails(final SQLiteConnection _connection,
      final String _sql, final String course_id) {
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      if (course_id == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindText(1, course_id);
      }
      final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
      final int _cursorIndexOfCourseId = SQLiteStatementUtil.getColumnIndex(_stmt, "courseId");
      final int _cursorIndexOfWeekday = SQLiteStatementUtil.getColumnIndex(_stmt, "weekday");
      final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndex(_stmt, "name");
      final int _cursorIndexOfTeacher = SQLiteStatementUtil.getColumnIndex(_stmt, "teacher");
      final int _cursorIndexOfRoom = SQLiteStatementUtil.getColumnIndex(_stmt, "room");
      final int _cursorIndexOfStartSection = SQLiteStatementUtil.getColumnIndex(_stmt, "startSection");
      final int _cursorIndexOfDuration = SQLiteStatementUtil.getColumnIndex(_stmt, "duration");
      final int _cursorIndexOfWeekdays = SQLiteStatementUtil.getColumnIndex(_stmt, "weekdays");
      final int _cursorIndexOfBackground = SQLiteStatementUtil.getColumnIndex(_stmt, "background");
      final List<CourseDetailsBean> _result = new ArrayList<CourseDetailsBean>();
      while (_stmt.step()) {
        // Each nullable text column is checked with isNull first, so a NULL column gives a null
        // field instead of text.
        final CourseDetailsBean _item = new CourseDetailsBean(
            (int) (_stmt.getLong(_cursorIndexOfWeekday)),
            _stmt.isNull(_cursorIndexOfName) ? null : _stmt.getText(_cursorIndexOfName),
            _stmt.isNull(_cursorIndexOfTeacher) ? null : _stmt.getText(_cursorIndexOfTeacher),
            _stmt.isNull(_cursorIndexOfRoom) ? null : _stmt.getText(_cursorIndexOfRoom),
            (int) (_stmt.getLong(_cursorIndexOfStartSection)),
            (int) (_stmt.getLong(_cursorIndexOfDuration)),
            _stmt.isNull(_cursorIndexOfWeekdays) ? null : _stmt.getText(_cursorIndexOfWeekdays),
            _stmt.isNull(_cursorIndexOfBackground) ? null : _stmt.getText(_cursorIndexOfBackground));
        _item.setId((int) (_stmt.getLong(_cursorIndexOfId)));
        if (_stmt.isNull(_cursorIndexOfCourseId)) {
          _item.setCourseId(null);
        } else {
          _item.setCourseId(_stmt.getText(_cursorIndexOfCourseId));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  private CourseConfigBean __readCourseConfig(final SQLiteConnection _connection,
      final String _sql) {
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      // Indexes come from the prepared statement's column names, which are known before any row is
      // stepped.
      final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndex(_stmt, "id");
      final int _cursorIndexOfCourseId = SQLiteStatementUtil.getColumnIndex(_stmt, "courseId");
      final int _cursorIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndex(_stmt, "lastUpdated");
      final int _cursorIndexOfBackground = SQLiteStatementUtil.getColumnIndex(_stmt, "background");
      final int _cursorIndexOfBackgroundIsUrl = SQLiteStatementUtil.getColumnIndex(_stmt, "background_isUrl");
      final int _cursorIndexOfAlpha = SQLiteStatementUtil.getColumnIndex(_stmt, "alpha");
      final int _cursorIndexOfDividerStyle = SQLiteStatementUtil.getColumnIndex(_stmt, "divider_style");
      final int _cursorIndexOfSectionDuration = SQLiteStatementUtil.getColumnIndex(_stmt, "section_duration");
      final int _cursorIndexOfSectionGap = SQLiteStatementUtil.getColumnIndex(_stmt, "section_gap");
      final int _cursorIndexOfSectionMorning = SQLiteStatementUtil.getColumnIndex(_stmt, "section_morning");
      final int _cursorIndexOfSectionAfternoon = SQLiteStatementUtil.getColumnIndex(_stmt, "section_afternoon");
      final int _cursorIndexOfSectionNight = SQLiteStatementUtil.getColumnIndex(_stmt, "section_night");
      final CourseConfigBean _result;
      // With LIMIT 1 and a single step, at most one bean comes back; SQL fixes no order, so with
      // several config rows which one is returned is not determined.
      if (_stmt.step()) {
        _result = new CourseConfigBean();
        _result.setId((int) (_stmt.getLong(_cursorIndexOfId)));
        if (_stmt.isNull(_cursorIndexOfCourseId)) {
          _result.setCourseId(null);
        } else {
          _result.setCourseId(_stmt.getText(_cursorIndexOfCourseId));
        }
        _result.setLastUpdated(_stmt.getLong(_cursorIndexOfLastUpdated));
        if (_stmt.isNull(_cursorIndexOfBackground)) {
          _result.setBackground(null);
        } else {
          _result.setBackground(_stmt.getText(_cursorIndexOfBackground));
        }
        _result.setBackground_isUrl(((int) (_stmt.getLong(_cursorIndexOfBackgroundIsUrl))) != 0);
        _result.setAlpha((float) (_stmt.getDouble(_cursorIndexOfAlpha)));
        _result.setDivider_style((int) (_stmt.getLong(_cursorIndexOfDividerStyle)));
        _result.setSection_duration((int) (_stmt.getLong(_cursorIndexOfSectionDuration)));
        _result.setSection_gap((int) (_stmt.getLong(_cursorIndexOfSectionGap)));
        _result.setSection_morning((int) (_stmt.getLong(_cursorIndexOfSectionMorning)));
        _result.setSection_afternoon((int) (_stmt.getLong(_cursorIndexOfSectionAfternoon)));
        _result.setSection_night((int) (_stmt.getLong(_cursorIndexOfSectionNight)));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }

  // Every column maps to a primitive, boolean or String, so no type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
