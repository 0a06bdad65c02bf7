/*
 * ORMLite helper for one SQLite file holding the ChatMessage table. One shared instance comes from
 * getInstance, and getDao caches each Dao by simple class name. Any version change drops and
 * recreates the table, so stored messages are lost.
 */
package com.dortevo.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dortevo.sdk.model.ChatMessage;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ChatDbHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "71chat_sdk.db";

    /**
     * Raising this number makes onUpgrade run on existing installs, which deletes all stored
     * messages.
     */
    private static final int DB_VERSION = 6;

    private static ChatDbHelper sharedInstance;

    private Map<String, Dao> daoCache;

    private ChatDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

        daoCache = new HashMap<>();
    }

    public synchronized static ChatDbHelper getInstance(Context context) {
        // Only the application context is kept, so the shared instance never holds an Activity.
        context = context.getApplicationContext();
        if (sharedInstance == null) {
            synchronized (ChatDbHelper.class) {
                if (sharedInstance == null) {
                    sharedInstance = new ChatDbHelper(context);
                }
            }
        }
        return sharedInstance;
    }

    @Override
    public void close() {
        super.close();

        Dao dao;
        for(String key: daoCache.keySet()) {
            dao = daoCache.get(key);
        }
    }

    @Override
    public synchronized Dao getDao(Class c) throws SQLException {
        Dao dao = null;
        String className = c.getSimpleName();

        if (daoCache.containsKey(className)) {
            dao = daoCache.get(className);
        }

        if (dao == null) {
            dao = super.getDao(c);
            daoCache.put(className, dao);
        }

        return dao;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // A failure here is printed, not rethrown, so opening the database still goes ahead.
            TableUtils.createTable(connectionSource, ChatMessage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // ignoreErrors true lets the drop pass when the table is missing; onCreate then
            // rebuilds it, whatever the old and new versions are.
            TableUtils.dropTable(connectionSource, ChatMessage.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        onCreate(sqLiteDatabase, connectionSource);
    }
}
