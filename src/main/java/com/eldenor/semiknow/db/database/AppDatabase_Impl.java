/*
 * Builds and checks the local SQLite schema for the app's course timetable and chat data, and
 * hands out the two DAO objects. Room calls createOpenDelegate when it opens the database file.
 * The delegate creates or drops the eight entity tables, turns on foreign keys each time a
 * connection opens, and compares the live schema against an expected description table by table.
 * The invalidation tracker and clearAllTables work on the same eight table names. Both DAOs are
 * built lazily, at most once per database instance, and every DAO gets this instance as its owner.
 */
package com.eldenor.semiknow.db.database;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;

import com.eldenor.semiknow.db.dao.CourseDao;
import com.eldenor.semiknow.db.dao.CourseDao_Impl;
import com.eldenor.semiknow.db.dao.UserDao;
import com.eldenor.semiknow.db.dao.UserDao_Impl;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database class that Room instantiates. Every method here overrides a hook Room calls
 * while opening, validating, clearing or serving the database, so callers reach it only through
 * the AppDatabase type.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Cached DAO, null until msgDao first runs. It is volatile so that a thread reading it outside
     * the lock sees a fully constructed object rather than a half-published reference.
     */
    private volatile UserDao _userDao;
    /**
     * Cached course DAO, filled lazily by courseDao under the same volatile and lock pattern as
     * _userDao.
     */
    private volatile CourseDao _courseDao;

    @Override
    public RoomOpenDelegate createOpenDelegate() {
        // The first argument, 7, is the schema version Room compares with the version stored in
        // the file. The first hash string is the same value createAllTables writes into
        // room_master_table, so a newly created file passes Room's identity check. Any change to a
        // table, column, index or key in this class changes the expected schema, and the version,
        // the hash and the validation below must change with it.
        RoomOpenDelegate roomOpenDelegate = new RoomOpenDelegate(7, "26c80d55efc6b5a36481c7537d1d810b", "e9eca3baed275f9fb92e600b2ed929a5"){

            @Override
            public void createAllTables(SQLiteConnection db) {
                // Every CREATE uses IF NOT EXISTS, so running this on a file that already holds
                // some of the tables leaves those tables as they are. CourseConfigBean's courseId
                // is plain nullable TEXT with no foreign key, so deleting a course does not remove
                // its config row.
                SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `CourseConfigBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `courseId` TEXT, `lastUpdated` INTEGER NOT NULL, `background` TEXT, `background_isUrl` INTEGER NOT NULL, `alpha` REAL NOT NULL, `divider_style` INTEGER NOT NULL, `section_duration` INTEGER NOT NULL, `section_gap` INTEGER NOT NULL, `section_morning` INTEGER NOT NULL, `section_afternoon` INTEGER NOT NULL, `section_night` INTEGER NOT NULL)");
                // CourseBean is the parent of both foreign keys below. Its id is caller-supplied
                // TEXT rather than an autoincrement integer, and it must be non-null and unique.
                SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `CourseBean` (`id` TEXT NOT NULL, `startDate` INTEGER NOT NULL, `endDate` INTEGER NOT NULL, `name` TEXT, `weekendVisibility` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `CourseTimeBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `courseId` TEXT, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `timeOfDay` TEXT, FOREIGN KEY(`courseId`) REFERENCES `CourseBean`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
                // Index on the child key column, so cascades and lookups by course do not scan the
                // whole table. onValidateSchema expects exactly this name and column.
                SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_CourseTimeBean_courseId` ON `CourseTimeBean` (`courseId`)");
                // Same cascade rules as CourseTimeBean. For example, deleting course "c1" removes
                // every CourseDetailsBean row whose courseId is "c1", together with that course's
                // time rows.
                SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `CourseDetailsBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `courseId` TEXT, `weekday` INTEGER NOT NULL, `name` TEXT, `teacher` TEXT, `room` TEXT, `startSection` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `weekdays` TEXT, `background` TEXT, FOREIGN KEY(`courseId`) REFERENCES `CourseBean`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
                SQLite.execSQL(db, "CREATE INDEX IF NOT EXISTS `index_CourseDetailsBean_courseId` ON `CourseDetailsBean` (`courseId`)");
                // AUTOINCREMENT on id means SQLite never reuses the id of a deleted message. A new
                // row always gets a larger id than any earlier one.
                SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `UserMsgBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chatType` INTEGER NOT NULL, `msgType` INTEGER NOT NULL, `groupId` TEXT, `userId` TEXT, `uuid` TEXT, `state` INTEGER NOT NULL, `msg` TEXT, `cover` TEXT, `upload` INTEGER NOT NULL, `revokeType` INTEGER NOT NULL, `revokeMsg` TEXT, `revokeTime` INTEGER NOT NULL, `quoteId` TEXT, `quoteUser` TEXT, `quoteMsg` TEXT, `quoteType` INTEGER NOT NULL, `time` INTEGER NOT NULL, `sort` TEXT)");
                // Unique index on uuid. Inserting a second row with a uuid that already exists
                // fails as a constraint violation unless the insert statement names another
                // conflict strategy. Several rows with a NULL uuid are still allowed, because
                // SQLite treats NULLs as distinct in unique indexes.
                SQLite.execSQL(db, "CREATE UNIQUE INDEX IF NOT EXISTS `index_UserMsgBean_uuid` ON `UserMsgBean` (`uuid`)");
                SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `UserListBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chatType` INTEGER NOT NULL, `msgType` INTEGER NOT NULL, `chatId` TEXT, `name` TEXT, `avatar` TEXT, `remark` TEXT, `msg` TEXT, `time` TEXT, `millis` INTEGER NOT NULL, `reads` INTEGER NOT NULL, `pinned` INTEGER NOT NULL, `state` INTEGER NOT NULL, `remind` INTEGER NOT NULL, `drafts` TEXT, `forward` TEXT, `bcgImg` TEXT)");
                SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `UserGroupBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `name` TEXT, `avatar` TEXT, `remark` TEXT, `otherRemark` TEXT, `identity` TEXT)");
                SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS `AppUserDataBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `material` TEXT)");
                // Room's bookkeeping table. It is not an entity, so it is not listed in
                // dropAllTables, the invalidation tracker or clearAllTables.
                SQLite.execSQL(db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed row id 42 keeps exactly one hash row, however
                // many times table creation runs.
                SQLite.execSQL(db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '26c80d55efc6b5a36481c7537d1d810b')");
            }

            @Override
            public void dropAllTables(SQLiteConnection db) {
                // Drops the same eight entity tables that createAllTables makes, leaving
                // room_master_table in place. Room runs this before recreating the schema when it
                // has to rebuild destructively.
                SQLite.execSQL(db, "DROP TABLE IF EXISTS `CourseConfigBean`");
                SQLite.execSQL(db, "DROP TABLE IF EXISTS `CourseBean`");
                SQLite.execSQL(db, "DROP TABLE IF EXISTS `CourseTimeBean`");
                SQLite.execSQL(db, "DROP TABLE IF EXISTS `CourseDetailsBean`");
                SQLite.execSQL(db, "DROP TABLE IF EXISTS `UserMsgBean`");
                SQLite.execSQL(db, "DROP TABLE IF EXISTS `UserListBean`");
                SQLite.execSQL(db, "DROP TABLE IF EXISTS `UserGroupBean`");
                SQLite.execSQL(db, "DROP TABLE IF EXISTS `AppUserDataBean`");
            }

            // No extra setup runs after the tables are first created.
            @Override
            public void onCreate(SQLiteConnection db) {
            }

            @Override
            public void onOpen(SQLiteConnection db) {
                SQLite.execSQL(db, "PRAGMA foreign_keys = ON");
                // Hooks the connection into the invalidation tracker built by
                // createInvalidationTracker, so later writes to the tracked tables can notify
                // observers.
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(SQLiteConnection db) {
                // Removes any full-text-search sync triggers before migrations alter tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            // No work is done after a migration completes.
            @Override
            public void onPostMigrate(SQLiteConnection db) {
            }

            // Checks the tables in a fixed order and returns at the first mismatch, so the failure
            // message names only one table even when several differ.
            @Override
            public ValidationResult onValidateSchema(SQLiteConnection db) {
                // The map capacity matches the column count. The map holds Room's expected
                // description of each column, keyed by column name.
                HashMap<String, Column> _columnsCourseConfigBean = new HashMap<String, Column>(12);
                // Column arguments are name, declared type, not-null flag, primary key position (1
                // for the single key column, 0 otherwise), default value, and where the column
                // came from. Here the not-null flag is true and the key position is 1, matching
                // "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL".
                _columnsCourseConfigBean.put("id", new Column("id", "INTEGER", true, 1, null, 1));
                _columnsCourseConfigBean.put("courseId", new Column("courseId", "TEXT", false, 0, null, 1));
                _columnsCourseConfigBean.put("lastUpdated", new Column("lastUpdated", "INTEGER", true, 0, null, 1));
                _columnsCourseConfigBean.put("background", new Column("background", "TEXT", false, 0, null, 1));
                _columnsCourseConfigBean.put("background_isUrl", new Column("background_isUrl", "INTEGER", true, 0, null, 1));
                _columnsCourseConfigBean.put("alpha", new Column("alpha", "REAL", true, 0, null, 1));
                _columnsCourseConfigBean.put("divider_style", new Column("divider_style", "INTEGER", true, 0, null, 1));
                _columnsCourseConfigBean.put("section_duration", new Column("section_duration", "INTEGER", true, 0, null, 1));
                _columnsCourseConfigBean.put("section_gap", new Column("section_gap", "INTEGER", true, 0, null, 1));
                _columnsCourseConfigBean.put("section_morning", new Column("section_morning", "INTEGER", true, 0, null, 1));
                _columnsCourseConfigBean.put("section_afternoon", new Column("section_afternoon", "INTEGER", true, 0, null, 1));
                _columnsCourseConfigBean.put("section_night", new Column("section_night", "INTEGER", true, 0, null, 1));
                // Empty sets state that this table must have no foreign keys and no indices. A key
                // or index added to the live table without changing these sets makes validation
                // fail.
                HashSet<ForeignKey> _foreignKeysCourseConfigBean = new HashSet<ForeignKey>(0);
                HashSet<Index> _indicesCourseConfigBean = new HashSet<Index>(0);
                TableInfo _infoCourseConfigBean = new TableInfo("CourseConfigBean", _columnsCourseConfigBean, _foreignKeysCourseConfigBean, _indicesCourseConfigBean);
                // TableInfo.read reads the actual columns, foreign keys and indices of the named
                // table from the open connection.
                TableInfo _existingCourseConfigBean = TableInfo.read(db, "CourseConfigBean");
                // Equality covers the columns, foreign keys and indices together. For example, an
                // older file whose CourseConfigBean lacks section_night differs here, and opening
                // the database reports the Expected and Found descriptions.
                if (!_infoCourseConfigBean.equals(_existingCourseConfigBean)) {
                    return new ValidationResult(false, "CourseConfigBean(com.eldenor.semiknow.db.bean.CourseConfigBean).\n Expected:\n" + String.valueOf(_infoCourseConfigBean) + "\n Found:\n" + String.valueOf(_existingCourseConfigBean));
                }
                HashMap<String, Column> _columnsCourseBean = new HashMap<String, Column>(5);
                _columnsCourseBean.put("id", new Column("id", "TEXT", true, 1, null, 1));
                _columnsCourseBean.put("startDate", new Column("startDate", "INTEGER", true, 0, null, 1));
                _columnsCourseBean.put("endDate", new Column("endDate", "INTEGER", true, 0, null, 1));
                _columnsCourseBean.put("name", new Column("name", "TEXT", false, 0, null, 1));
                _columnsCourseBean.put("weekendVisibility", new Column("weekendVisibility", "INTEGER", true, 0, null, 1));
                HashSet<ForeignKey> _foreignKeysCourseBean = new HashSet<ForeignKey>(0);
                HashSet<Index> _indicesCourseBean = new HashSet<Index>(0);
                TableInfo _infoCourseBean = new TableInfo("CourseBean", _columnsCourseBean, _foreignKeysCourseBean, _indicesCourseBean);
                TableInfo _existingCourseBean = TableInfo.read(db, "CourseBean");
                if (!_infoCourseBean.equals(_existingCourseBean)) {
                    return new ValidationResult(false, "CourseBean(com.eldenor.semiknow.db.bean.CourseBean).\n Expected:\n" + String.valueOf(_infoCourseBean) + "\n Found:\n" + String.valueOf(_existingCourseBean));
                }
                HashMap<String, Column> _columnsCourseTimeBean = new HashMap<String, Column>(5);
                _columnsCourseTimeBean.put("id", new Column("id", "INTEGER", true, 1, null, 1));
                _columnsCourseTimeBean.put("courseId", new Column("courseId", "TEXT", false, 0, null, 1));
                _columnsCourseTimeBean.put("startTime", new Column("startTime", "INTEGER", true, 0, null, 1));
                _columnsCourseTimeBean.put("endTime", new Column("endTime", "INTEGER", true, 0, null, 1));
                _columnsCourseTimeBean.put("timeOfDay", new Column("timeOfDay", "TEXT", false, 0, null, 1));
                HashSet<ForeignKey> _foreignKeysCourseTimeBean = new HashSet<ForeignKey>(1);
                // ForeignKey arguments are the parent table, the ON DELETE action, the ON UPDATE
                // action, the child columns and the parent columns. These must match the clause in
                // the CREATE statement for CourseTimeBean.
                _foreignKeysCourseTimeBean.add(new ForeignKey("CourseBean", "CASCADE", "CASCADE", Arrays.asList("courseId"), Arrays.asList("id")));
                HashSet<Index> _indicesCourseTimeBean = new HashSet<Index>(1);
                // The false flag marks the index as non-unique, and "ASC" is the sort order of its
                // one column. The name must equal the one used in CREATE INDEX, or validation
                // fails.
                _indicesCourseTimeBean.add(new Index("index_CourseTimeBean_courseId", false, Arrays.asList("courseId"), Arrays.asList("ASC")));
                TableInfo _infoCourseTimeBean = new TableInfo("CourseTimeBean", _columnsCourseTimeBean, _foreignKeysCourseTimeBean, _indicesCourseTimeBean);
                TableInfo _existingCourseTimeBean = TableInfo.read(db, "CourseTimeBean");
                if (!_infoCourseTimeBean.equals(_existingCourseTimeBean)) {
                    return new ValidationResult(false, "CourseTimeBean(com.eldenor.semiknow.db.bean.CourseTimeBean).\n Expected:\n" + String.valueOf(_infoCourseTimeBean) + "\n Found:\n" + String.valueOf(_existingCourseTimeBean));
                }
                HashMap<String, Column> _columnsCourseDetailsBean = new HashMap<String, Column>(10);
                _columnsCourseDetailsBean.put("id", new Column("id", "INTEGER", true, 1, null, 1));
                _columnsCourseDetailsBean.put("courseId", new Column("courseId", "TEXT", false, 0, null, 1));
                _columnsCourseDetailsBean.put("weekday", new Column("weekday", "INTEGER", true, 0, null, 1));
                _columnsCourseDetailsBean.put("name", new Column("name", "TEXT", false, 0, null, 1));
                _columnsCourseDetailsBean.put("teacher", new Column("teacher", "TEXT", false, 0, null, 1));
                _columnsCourseDetailsBean.put("room", new Column("room", "TEXT", false, 0, null, 1));
                _columnsCourseDetailsBean.put("startSection", new Column("startSection", "INTEGER", true, 0, null, 1));
                _columnsCourseDetailsBean.put("duration", new Column("duration", "INTEGER", true, 0, null, 1));
                _columnsCourseDetailsBean.put("weekdays", new Column("weekdays", "TEXT", false, 0, null, 1));
                _columnsCourseDetailsBean.put("background", new Column("background", "TEXT", false, 0, null, 1));
                HashSet<ForeignKey> _foreignKeysCourseDetailsBean = new HashSet<ForeignKey>(1);
                _foreignKeysCourseDetailsBean.add(new ForeignKey("CourseBean", "CASCADE", "CASCADE", Arrays.asList("courseId"), Arrays.asList("id")));
                HashSet<Index> _indicesCourseDetailsBean = new HashSet<Index>(1);
                _indicesCourseDetailsBean.add(new Index("index_CourseDetailsBean_courseId", false, Arrays.asList("courseId"), Arrays.asList("ASC")));
                TableInfo _infoCourseDetailsBean = new TableInfo("CourseDetailsBean", _columnsCourseDetailsBean, _foreignKeysCourseDetailsBean, _indicesCourseDetailsBean);
                TableInfo _existingCourseDetailsBean = TableInfo.read(db, "CourseDetailsBean");
                if (!_infoCourseDetailsBean.equals(_existingCourseDetailsBean)) {
                    return new ValidationResult(false, "CourseDetailsBean(com.eldenor.semiknow.db.bean.CourseDetailsBean).\n Expected:\n" + String.valueOf(_infoCourseDetailsBean) + "\n Found:\n" + String.valueOf(_existingCourseDetailsBean));
                }
                HashMap<String, Column> _columnsUserMsgBean = new HashMap<String, Column>(19);
                _columnsUserMsgBean.put("id", new Column("id", "INTEGER", true, 1, null, 1));
                _columnsUserMsgBean.put("chatType", new Column("chatType", "INTEGER", true, 0, null, 1));
                _columnsUserMsgBean.put("msgType", new Column("msgType", "INTEGER", true, 0, null, 1));
                _columnsUserMsgBean.put("groupId", new Column("groupId", "TEXT", false, 0, null, 1));
                _columnsUserMsgBean.put("userId", new Column("userId", "TEXT", false, 0, null, 1));
                _columnsUserMsgBean.put("uuid", new Column("uuid", "TEXT", false, 0, null, 1));
                _columnsUserMsgBean.put("state", new Column("state", "INTEGER", true, 0, null, 1));
                _columnsUserMsgBean.put("msg", new Column("msg", "TEXT", false, 0, null, 1));
                _columnsUserMsgBean.put("cover", new Column("cover", "TEXT", false, 0, null, 1));
                _columnsUserMsgBean.put("upload", new Column("upload", "INTEGER", true, 0, null, 1));
                _columnsUserMsgBean.put("revokeType", new Column("revokeType", "INTEGER", true, 0, null, 1));
                _columnsUserMsgBean.put("revokeMsg", new Column("revokeMsg", "TEXT", false, 0, null, 1));
                _columnsUserMsgBean.put("revokeTime", new Column("revokeTime", "INTEGER", true, 0, null, 1));
                _columnsUserMsgBean.put("quoteId", new Column("quoteId", "TEXT", false, 0, null, 1));
                _columnsUserMsgBean.put("quoteUser", new Column("quoteUser", "TEXT", false, 0, null, 1));
                _columnsUserMsgBean.put("quoteMsg", new Column("quoteMsg", "TEXT", false, 0, null, 1));
                _columnsUserMsgBean.put("quoteType", new Column("quoteType", "INTEGER", true, 0, null, 1));
                _columnsUserMsgBean.put("time", new Column("time", "INTEGER", true, 0, null, 1));
                _columnsUserMsgBean.put("sort", new Column("sort", "TEXT", false, 0, null, 1));
                HashSet<ForeignKey> _foreignKeysUserMsgBean = new HashSet<ForeignKey>(0);
                HashSet<Index> _indicesUserMsgBean = new HashSet<Index>(1);
                // The true flag is the unique flag. A live uuid index that is not unique would
                // fail this comparison.
                _indicesUserMsgBean.add(new Index("index_UserMsgBean_uuid", true, Arrays.asList("uuid"), Arrays.asList("ASC")));
                TableInfo _infoUserMsgBean = new TableInfo("UserMsgBean", _columnsUserMsgBean, _foreignKeysUserMsgBean, _indicesUserMsgBean);
                TableInfo _existingUserMsgBean = TableInfo.read(db, "UserMsgBean");
                if (!_infoUserMsgBean.equals(_existingUserMsgBean)) {
                    return new ValidationResult(false, "UserMsgBean(com.eldenor.semiknow.db.bean.UserMsgBean).\n Expected:\n" + String.valueOf(_infoUserMsgBean) + "\n Found:\n" + String.valueOf(_existingUserMsgBean));
                }
                HashMap<String, Column> _columnsUserListBean = new HashMap<String, Column>(17);
                _columnsUserListBean.put("id", new Column("id", "INTEGER", true, 1, null, 1));
                _columnsUserListBean.put("chatType", new Column("chatType", "INTEGER", true, 0, null, 1));
                _columnsUserListBean.put("msgType", new Column("msgType", "INTEGER", true, 0, null, 1));
                _columnsUserListBean.put("chatId", new Column("chatId", "TEXT", false, 0, null, 1));
                _columnsUserListBean.put("name", new Column("name", "TEXT", false, 0, null, 1));
                _columnsUserListBean.put("avatar", new Column("avatar", "TEXT", false, 0, null, 1));
                _columnsUserListBean.put("remark", new Column("remark", "TEXT", false, 0, null, 1));
                _columnsUserListBean.put("msg", new Column("msg", "TEXT", false, 0, null, 1));
                _columnsUserListBean.put("time", new Column("time", "TEXT", false, 0, null, 1));
                _columnsUserListBean.put("millis", new Column("millis", "INTEGER", true, 0, null, 1));
                _columnsUserListBean.put("reads", new Column("reads", "INTEGER", true, 0, null, 1));
                _columnsUserListBean.put("pinned", new Column("pinned", "INTEGER", true, 0, null, 1));
                _columnsUserListBean.put("state", new Column("state", "INTEGER", true, 0, null, 1));
                _columnsUserListBean.put("remind", new Column("remind", "INTEGER", true, 0, null, 1));
                _columnsUserListBean.put("drafts", new Column("drafts", "TEXT", false, 0, null, 1));
                _columnsUserListBean.put("forward", new Column("forward", "TEXT", false, 0, null, 1));
                _columnsUserListBean.put("bcgImg", new Column("bcgImg", "TEXT", false, 0, null, 1));
                HashSet<ForeignKey> _foreignKeysUserListBean = new HashSet<ForeignKey>(0);
                HashSet<Index> _indicesUserListBean = new HashSet<Index>(0);
                TableInfo _infoUserListBean = new TableInfo("UserListBean", _columnsUserListBean, _foreignKeysUserListBean, _indicesUserListBean);
                TableInfo _existingUserListBean = TableInfo.read(db, "UserListBean");
                if (!_infoUserListBean.equals(_existingUserListBean)) {
                    return new ValidationResult(false, "UserListBean(com.eldenor.semiknow.db.bean.UserListBean).\n Expected:\n" + String.valueOf(_infoUserListBean) + "\n Found:\n" + String.valueOf(_existingUserListBean));
                }
                HashMap<String, Column> _columnsUserGroupBean = new HashMap<String, Column>(7);
                _columnsUserGroupBean.put("id", new Column("id", "INTEGER", true, 1, null, 1));
                _columnsUserGroupBean.put("userId", new Column("userId", "TEXT", false, 0, null, 1));
                _columnsUserGroupBean.put("name", new Column("name", "TEXT", false, 0, null, 1));
                _columnsUserGroupBean.put("avatar", new Column("avatar", "TEXT", false, 0, null, 1));
                _columnsUserGroupBean.put("remark", new Column("remark", "TEXT", false, 0, null, 1));
                _columnsUserGroupBean.put("otherRemark", new Column("otherRemark", "TEXT", false, 0, null, 1));
                _columnsUserGroupBean.put("identity", new Column("identity", "TEXT", false, 0, null, 1));
                HashSet<ForeignKey> _foreignKeysUserGroupBean = new HashSet<ForeignKey>(0);
                HashSet<Index> _indicesUserGroupBean = new HashSet<Index>(0);
                TableInfo _infoUserGroupBean = new TableInfo("UserGroupBean", _columnsUserGroupBean, _foreignKeysUserGroupBean, _indicesUserGroupBean);
                TableInfo _existingUserGroupBean = TableInfo.read(db, "UserGroupBean");
                if (!_infoUserGroupBean.equals(_existingUserGroupBean)) {
                    return new ValidationResult(false, "UserGroupBean(com.eldenor.semiknow.db.bean.UserGroupBean).\n Expected:\n" + String.valueOf(_infoUserGroupBean) + "\n Found:\n" + String.valueOf(_existingUserGroupBean));
                }
                HashMap<String, Column> _columnsAppUserDataBean = new HashMap<String, Column>(3);
                _columnsAppUserDataBean.put("id", new Column("id", "INTEGER", true, 1, null, 1));
                _columnsAppUserDataBean.put("type", new Column("type", "INTEGER", true, 0, null, 1));
                _columnsAppUserDataBean.put("material", new Column("material", "TEXT", false, 0, null, 1));
                HashSet<ForeignKey> _foreignKeysAppUserDataBean = new HashSet<ForeignKey>(0);
                HashSet<Index> _indicesAppUserDataBean = new HashSet<Index>(0);
                TableInfo _infoAppUserDataBean = new TableInfo("AppUserDataBean", _columnsAppUserDataBean, _foreignKeysAppUserDataBean, _indicesAppUserDataBean);
                TableInfo _existingAppUserDataBean = TableInfo.read(db, "AppUserDataBean");
                if (!_infoAppUserDataBean.equals(_existingAppUserDataBean)) {
                    return new ValidationResult(false, "AppUserDataBean(com.eldenor.semiknow.db.bean.AppUserDataBean).\n Expected:\n" + String.valueOf(_infoAppUserDataBean) + "\n Found:\n" + String.valueOf(_existingAppUserDataBean));
                }
                // This is reached only when all eight tables match, and the null message signals
                // success.
                return new ValidationResult(true, null);
            }
        };
        return roomOpenDelegate;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // The empty maps mean no FTS shadow tables and no views take part in change tracking.
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Observers are told about changes only for the tables named here. A new entity table has
        // to be added to this list, to clearAllTables, and to the create, drop and validate steps
        // above, or observers of that table never fire.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CourseConfigBean", "CourseBean", "CourseTimeBean", "CourseDetailsBean", "UserMsgBean", "UserListBean", "UserGroupBean", "AppUserDataBean");
    }

    @Override
    public void clearAllTables() {
        // Deletes rows from all eight tables and keeps the tables themselves. The true argument
        // tells the clear routine the schema has foreign keys, so it can handle the CASCADE
        // constraints while emptying parent and child tables.
        super.performClear(true, "CourseConfigBean", "CourseBean", "CourseTimeBean", "CourseDetailsBean", "UserMsgBean", "UserListBean", "UserGroupBean", "AppUserDataBean");
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the converter classes its implementation reports. Room uses
        // this to check that those converters were supplied before the DAOs are used.
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(CourseDao.class, CourseDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Returns an empty set, so no auto-migration spec classes have to be supplied for this
        // database.
        HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // Returns an empty list, so no automatic migrations come from this class.
        ArrayList<Migration> _autoMigrations = new ArrayList<Migration>();
        return _autoMigrations;
    }

    @Override
    public UserDao msgDao() {
        UserDao userDao;
        // Fast path: once the DAO exists, it is returned without taking the lock.
        if (this._userDao != null) {
            return this._userDao;
        }
        // Locks on the database instance, the same monitor courseDao uses, so two first calls from
        // different threads cannot each build a DAO.
        synchronized (this) {
            // Checked again inside the lock, because another thread may have created the DAO
            // between the unlocked check and acquiring the monitor.
            if (this._userDao == null) {
                this._userDao = new UserDao_Impl(this);
            }
            userDao = this._userDao;
        }
        return userDao;
    }

    @Override
    public CourseDao courseDao() {
        CourseDao courseDao;
        // Same double-checked lazy creation as msgDao: the unlocked read, then the locked recheck,
        // guarantee at most one CourseDao_Impl per database instance.
        if (this._courseDao != null) {
            return this._courseDao;
        }
        synchronized (this) {
            if (this._courseDao == null) {
                this._courseDao = new CourseDao_Impl(this);
            }
            courseDao = this._courseDao;
        }
        return courseDao;
    }
}
