/*
 * Shared helpers for the manager subclasses. Each call fetches the chat config from LYTPlugins
 * again to read the app key, company code and user id. Three overloads build one JSON shape: an
 * outer array holding a one-item type array and an id array that begins with "3", the app key and
 * the user id. One static main-looper Handler serves every instance.
 */
package com.belritor.lyt.chat.manager;

import android.os.Handler;
import android.os.Looper;

import com.belritor.lyt.chat.bean.LYTMResult;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.config.LYTChatConfig;

import org.json.JSONArray;

public class LYTBaseManager {

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread. Being static, one
     * instance is created at class load and shared by all managers.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());

    protected String getAppkey() {
        return getChatConfigPrivate().getAppkey();
    }

    protected LYTChatConfig getChatConfigPrivate() {
        return LYTPlugins.getChatConfigPrivate();
    }

    protected String getCompanyCode() {
        return getChatConfigPrivate().getCompanyCode();
    }

    // Returns realName unless it is the current user's id, in which case id is used
    protected String getMessageName(String realName, String id) {
        // A null realName throws NullPointerException, because equals is called on it.
        return !realName.equals(getUserId()) ? realName : id;
    }

    protected String getReadJsonString(LYTMResult msgResult) {
        final JSONArray path = new JSONArray();
        final JSONArray data = new JSONArray();
        final JSONArray readId = new JSONArray();
        // The inner arrays are added before they are filled. This works because put keeps the
        // reference and toString serializes the filled contents at the end.
        path.put(data);
        path.put(readId);
        data.put(msgResult.getMessageType());
        readId.put("3");
        readId.put(getChatConfigPrivate().getAppkey());                                         // appkey
        readId.put(getChatConfigPrivate().getUserId());                                     // userId
        readId.put(msgResult.getSessionId());
        readId.put(msgResult.getChatIndex());
        return path.toString();
    }

    protected String getReadJsonString(LYTMessage msg, String sellerId) {
        final JSONArray path = new JSONArray();
        final JSONArray data = new JSONArray();
        final JSONArray readId = new JSONArray();
        path.put(data);
        path.put(readId);
        // Unlike the other overloads, the conversation id comes from msg.getLytObject(), which
        // must not be null. sellerId is appended as a sixth id entry.
        data.put(LYTMessage.getMessageType(msg));
        readId.put("3");
        readId.put(getChatConfigPrivate().getAppkey());                                         // appkey
        readId.put(getChatConfigPrivate().getUserId());                                     // userId
        readId.put(msg.getLytObject().getConversationId());
        readId.put(msg.getChatIndex());
        readId.put(sellerId);
        return path.toString();
    }

    /**
     * Example: messageType "1", uid "s9" and cIndex "7", with app key "ak" and user "u1", give
     * [["1"],["3","ak","u1","s9","7"]].
     */
    protected String getReadJsonString(String messageType, String uid, String cIndex) {
        final JSONArray path = new JSONArray();
        final JSONArray data = new JSONArray();
        final JSONArray readId = new JSONArray();
        path.put(data);
        path.put(readId);
        data.put(messageType);
        readId.put("3");
        readId.put(getChatConfigPrivate().getAppkey());                                      // appkey
        readId.put(getChatConfigPrivate().getUserId());                                     // userId
        readId.put(uid);
        readId.put(cIndex);                                             // chatIndex
        return path.toString();
    }

    // 数据库 Name
    protected String getSqlName() {
        // No separator is inserted, so app key "ak" and user "u1" give "aku1".
        return getAppkey() + getUserId();
    }

    // 当前用户 ID
    public String getUserId() {
        return getChatConfigPrivate().getUserId();
    }
}
