/*
 * Builds and caches the Room database, exposing one DAO getter for chat data and one for courses.
 * getInstance creates the instance lazily, and later calls return the cached one until
 * clearInstance closes it. Because the file name is read only at build time, clearInstance must
 * run before getInstance whenever UserSession.userId changes; otherwise the old file stays open.
 * Schema upgrades come as a chain of migrations, each adding columns, an index or a table.
 */
package com.eldenor.semiknow.db.database;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.eldenor.semiknow.base.BaseApp;
import com.eldenor.semiknow.db.dao.CourseDao;
import com.eldenor.semiknow.db.dao.UserDao;

import app.endpoints.UserSession;

/**
 * One shared database per process. The file name is UserSession.userId followed by "dbChat.db",
 * so each prefix value opens a separate file.
 */
public abstract class AppDatabase extends RoomDatabase {

    /**
     * volatile lets threads that read the field outside the lock in getInstance see the fully
     * built instance.
     */
    private static volatile AppDatabase mAppDatabase;

    public abstract UserDao msgDao();

    public abstract CourseDao courseDao();

    /**
     * In this double-checked locking, the first null test skips the lock once the instance exists.
     * The second test, inside the lock, stops two threads that both saw null from building two
     * databases. allowMainThreadQueries permits DAO calls on the UI thread. Room runs the
     * migrations in order from the file's stored version, so a version 2 file runs MIGRATION_2_3
     * and then each later step.
     */
    public static AppDatabase getInstance() {
        if (mAppDatabase == null) {
            synchronized (AppDatabase.class) {
                if (mAppDatabase == null) {
                    mAppDatabase = Room.databaseBuilder(BaseApp.getInstance(),
                            AppDatabase.class, UserSession.userId + "dbChat.db").allowMainThreadQueries().addMigrations(
                            MIGRATION_1_2,
                            MIGRATION_2_3,
                            MIGRATION_3_4,
                            MIGRATION_4_5,
                            MIGRATION_5_6,
                            MIGRATION_6_7).build();
                }
            }
        }
        return mAppDatabase;
    }

    /**
     * Closes the cached database and drops the reference. The next getInstance builds a new database and reads
     * dbPrefix again.
     */
    public static void clearInstance() {
        if (mAppDatabase != null) {
            mAppDatabase.close();
            mAppDatabase = null;
        }
    }

    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE UserMsgBean ADD COLUMN sort TEXT");
        }
    };

    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given.
            // Existing messages therefore get chatType 0 and existing list rows get remind 0,
            // while groupId starts as NULL.
            database.execSQL("ALTER TABLE UserMsgBean ADD COLUMN chatType INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE UserMsgBean ADD COLUMN groupId TEXT");
            database.execSQL("ALTER TABLE UserListBean ADD COLUMN remind INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE UserMsgBean ADD COLUMN revokeType INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE UserMsgBean ADD COLUMN revokeMsg TEXT");
            database.execSQL("ALTER TABLE UserMsgBean ADD COLUMN revokeTime INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // drop rows with duplicate uuids so the unique index can be created
            database.execSQL("DELETE FROM UserMsgBean WHERE id NOT IN (SELECT MIN(id) FROM UserMsgBean GROUP BY uuid)");
            // The delete above keeps the lowest id per uuid, so rows 3, 7 and 9 sharing a uuid
            // leave only row 3. NULL uuids fall into one group and likewise keep a single row.
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_user_msg_uuid ON UserMsgBean(uuid)");
        }
    };

    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Room checks each migrated table against the entity it expects, so these column
            // names, types and NOT NULL flags must match the UserGroupBean fields exactly.
            database.execSQL("CREATE TABLE IF NOT EXISTS UserGroupBean (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "userId TEXT, " +
                    "name TEXT, " +
                    "avatar TEXT, " +
                    "remark TEXT, " +
                    "otherRemark TEXT, " +
                    "identity TEXT)");
        }
    };

    public static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Because type is NOT NULL DEFAULT 0, a row inserted without a type stores 0.
            database.execSQL("CREATE TABLE IF NOT EXISTS AppUserDataBean (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "type INTEGER NOT NULL DEFAULT 0, " +
                    "material TEXT)");
        }
    };
}
