/*
 * Keeps group notices in a table named with the user, one row per notice id. Saving a notice with
 * a known id replaces its row, and the read flag or the whole row can later be changed by notice
 * id.
 */
package com.belritor.lyt.chat.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTZNotificationBody;
import com.google.gson.Gson;

/**
 * Group notices of one user: the notice id, its group, its read state and its body as JSON.
 */
public class LYTNoticeDao extends LYTBaseDao {

    public static final String GROUP_NOTICE = "group_notice";

    public static String getGroupNotice(String name) {
        return "CREATE TABLE if not exists " + GROUP_NOTICE + name
                + " (notice_id TEXT UNIQUE ON CONFLICT REPLACE, session_id TEXT, read_state INTEGER, body TEXT)";
    }

    public void saveGroupNotice(String name, LYTMessage message) {
        // The message body must be a LYTZNotificationBody; any other body type throws
        // ClassCastException.
        LYTZNotificationBody body = (LYTZNotificationBody) message.getLytObject().getLytzMessageBody();
        ContentValues v = LYTDBManager.values("notice_id", body.getNotificationId());
        v.put("session_id", message.conversationId());
        v.put("read_state", body.getReadState());
        v.put("body", new Gson().toJson(body));
        LYTDBManager.getInstance().insert(GROUP_NOTICE + name, v, SQLiteDatabase.CONFLICT_NONE);
    }

    public void updateReadStateGropNotice(String name, String noticeId) {
        // A read_state of 1 marks the notice read.
        LYTDBManager.getInstance().update(GROUP_NOTICE + name, LYTDBManager.values("read_state", 1), "notice_id = ?", noticeId);
    }

    public void deletaGropNotice(String name, String noticeId) {
        LYTDBManager.getInstance().delete(GROUP_NOTICE + name, "notice_id = ?", noticeId);
    }
}
