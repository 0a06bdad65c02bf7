/*
 * Caches one row per user id and replaces it on each save, so the stored name, icon and session id
 * are those from the latest save.
 */
package com.belritor.lyt.chat.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.belritor.lyt.chat.bean.user.LYTUserInfo;

/**
 * Names and icons of the users met in conversations, with the conversation they came from.
 */
public class LYTSimpleDao extends LYTBaseDao {

    public static final String USER_INFO = "user_info";

    public static String getUserInfo(String name) {
        return "CREATE TABLE if not exists " + USER_INFO + name
                + " (user_id TEXT UNIQUE ON CONFLICT REPLACE, name TEXT, icon TEXT, session_id TEXT)";
    }

    public void saveSimpleUserInfo(String name, LYTUserInfo userInfo, String sessionId) {
        ContentValues v = LYTDBManager.values("user_id", userInfo.id);
        v.put("name", userInfo.name);
        v.put("icon", userInfo.iocn);
        v.put("session_id", sessionId);
        // CONFLICT_NONE lets the column's REPLACE rule overwrite an earlier row for the same user.
        LYTDBManager.getInstance().insert(USER_INFO + name, v, SQLiteDatabase.CONFLICT_NONE);
    }
}
