/*
 * Builds one process-wide database connection on first use and two DAOs that share it. The first
 * getInstance call opens meet_charming.db, creating both tables when the file is new. Every later
 * call returns the same object.
 */
package com.landevik.video.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.landevik.video.MeetCharmingApp;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Opens the app's local database on first use and holds its DAOs.
 */
public final class DaoManager {

    static final String DB_NAME = "meet_charming.db";
    private static final int DB_VERSION = 1;

    /**
     * volatile, so that the double-checked getInstance never hands a half-built manager to another
     * thread.
     */
    private static volatile DaoManager instance;

    private final MessageBeanDao messageBeanDao;
    private final RongUserBeanDao userDao;

    private DaoManager(Context context) {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                Database database = new StandardDatabase(db);
                MessageBeanDao.createTable(database, true);
                RongUserBeanDao.createTable(database, true);
            }

            // Nothing runs on a version bump, so raising DB_VERSION leaves existing tables and
            // rows as they are.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening here runs onCreate for a new file and does disk I/O on the thread of the first
        // getInstance call.
        Database db = new StandardDatabase(helper.getWritableDatabase());
        messageBeanDao = new MessageBeanDao(new DaoConfig(db, MessageBeanDao.class));
        userDao = new RongUserBeanDao(new DaoConfig(db, RongUserBeanDao.class));
    }

    public static DaoManager getInstance() {
        if (instance == null) {
            synchronized (DaoManager.class) {
                if (instance == null) {
                    instance = new DaoManager(MeetCharmingApp.getAppContext());
                }
            }
        }
        return instance;
    }

    public MessageBeanDao getMessageBeanDao() {
        return messageBeanDao;
    }

    public RongUserBeanDao getUserDao() {
        return userDao;
    }
}
