/*
 * Static helpers that read and update ChatMessage rows through the Dao that ChatDbHelper caches.
 * Each method catches every exception, prints it and returns its default, 0 or an empty list, so a
 * failure looks like no rows touched. The ints returned are ORMLite's counts of rows created or
 * updated. Column names are passed as strings and must match ChatMessage's column names.
 */
package com.dortevo.sdk.db;

import android.content.Context;

import com.dortevo.sdk.model.ChatMessage;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息存储处理类
 */
public final class MessageDao {

    /**
     * Sets unread to false on the row with this id; returns 0 when no row has that id.
     */
    public static int markAsRead(Context context, int chatInfoId) {
        int result = 0;
        try {
            Dao<ChatMessage, Integer> dao = ChatDbHelper.getInstance(context).getDao(
                    ChatMessage.class);

            if (dao == null) {
                return result;
            }

            UpdateBuilder<ChatMessage, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("unread", false);
            updateBuilder.where().idEq(chatInfoId);
            result = updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Matches by primary id, unlike updateSendStateByMsgId, which matches the msgId column.
     */
    public static int updateSendState(Context context, int chatInfoId, int newSendState) {
        int result = 0;
        try {
            Dao<ChatMessage, Integer> dao = ChatDbHelper.getInstance(context).getDao(
                    ChatMessage.class);

            if (dao == null) {
                return result;
            }

            UpdateBuilder<ChatMessage, Integer> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("sendState", newSendState);
            updateBuilder.where().idEq(chatInfoId);
            result = updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 更新图片数据
     */
    public static int updateMediaInfo(Context context, int chatInfoId, String wds, String url, String path) {
        int result = 0;
        try {
            // A null url leaves the row untouched and returns 0. A null wds or path is still
            // written, storing null in that column.
            if (url == null) {
                return result;
            }

            Dao<ChatMessage, Integer> dao = ChatDbHelper.getInstance(context)
                    .getDao(ChatMessage.class);
            if (dao == null) {
                return result;
            }
            UpdateBuilder<ChatMessage, Integer> updateBuilder = dao.updateBuilder();

            updateBuilder.updateColumnValue("wds", wds);
            updateBuilder.updateColumnValue("src", url);
            updateBuilder.updateColumnValue("localFile", path);
            updateBuilder.where().idEq(chatInfoId);

            result = updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * dao.create returns the number of rows inserted, so 1 means saved and 0 means an error.
     */
    public static int saveMessage(Context context, ChatMessage message) {
        int result = 0;
        try {
            Dao<ChatMessage, Integer> dao = ChatDbHelper.getInstance(context).getDao(
                    ChatMessage.class);
            if (dao != null) {
                result = dao.create(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Every row with this msgId gets the new state, so the result can exceed 1.
     */
    public static int updateSendStateByMsgId(Context context, String msgId, int state) {
        int result = 0;
        try {
            Dao<ChatMessage, Integer> dao = ChatDbHelper.getInstance(context).
                    getDao(ChatMessage.class);
            if (dao != null) {
                UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
                builder.updateColumnValue("sendState", state);
                builder.where().eq("msgId", msgId);

                result = builder.update();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Every row sharing this src gets the same localFile; for example, two messages with one image
     * URL both get the file path. A null src returns 0 without opening the database.
     */
    public static int updateLocalFileBySrc(Context context, String src, String localFile) {
        int result = 0;
        try {
            if (src == null) {return result;}

            Dao<ChatMessage, Integer> dao = ChatDbHelper.getInstance(context).
                    getDao(ChatMessage.class);
            if (dao != null) {
                UpdateBuilder<ChatMessage, Integer> builder = dao.updateBuilder();
                builder.updateColumnValue("localFile", localFile);
                builder.where().eq("src", src);
                result = builder.update();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the rows whose sendState equals 3. The list is never null and is empty on error.
     */
    public static List<ChatMessage> queryFailedMessages(Context context) {
        List<ChatMessage> list = new ArrayList<>();
        try {
            Dao<ChatMessage, Integer> dao = ChatDbHelper.getInstance(context).
                    getDao(ChatMessage.class);
            if (dao != null) {
                QueryBuilder<ChatMessage, Integer> builder = dao.queryBuilder();
                builder.where().eq("sendState", 3);
                list = dao.query(builder.prepare());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
