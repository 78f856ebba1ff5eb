/*
 * Opens the notification schema at version 1 and registers NotificationBeanDao, its only DAO, so
 * that sessions can be created over one database. NotificationOpenHelper creates the tables when
 * Android creates a new database file. A NotificationDaoMaster is wrapped around the opened
 * database, and each newSession call returns a NotificationDaoSession that builds its DAO from the
 * registered configuration.
 */
package com.bellebex.youyi.common.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class NotificationDaoMaster extends AbstractDaoMaster {

    /**
     * 数据库的版本号
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // The schema has one table, so creating all tables means creating NOTIFICATION_BEAN.
        NotificationBeanDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        NotificationBeanDao.dropTable(db, ifExists);
    }

    public NotificationDaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's Database interface and then runs the shared
        // constructor.
        this(new StandardDatabase(db));
    }

    public NotificationDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registering puts a DaoConfig into daoConfigMap, and NotificationDaoSession reads that
        // entry when it is built.
        registerDaoClass(NotificationBeanDao.class);
    }

    @Override
    public NotificationDaoSession newSession() {
        // Uses a session-wide identity scope, so loading the same row twice in one session returns
        // the same object.
        return new NotificationDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public NotificationDaoSession newSession(IdentityScopeType type) {
        return new NotificationDaoSession(db, type, daoConfigMap);
    }

    /**
     * Abstract, so subclasses decide how to open and upgrade the database file, while this base
     * class creates the tables.
     */
    public static abstract class NotificationOpenHelper extends DatabaseOpenHelper {
        public NotificationOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only for a new database, where the table cannot
            // exist yet.
            createAllTables(db, false);
        }
    }
}
