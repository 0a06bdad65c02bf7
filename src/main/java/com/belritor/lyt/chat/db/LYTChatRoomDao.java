/*
 * Stores a user's chat rooms in three SQLite tables: the room list, the room members, and each
 * room's details serialized to JSON. Every table name is a fixed base name followed directly by a
 * caller-supplied suffix, so each user gets separate tables. The CREATE strings must be run before
 * the other methods touch a table. All reads and writes go through the LYTDBManager singleton.
 */
package com.belritor.lyt.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritor.lyt.chat.bean.chatroom.LYTChatMember;
import com.belritor.lyt.chat.bean.chatroom.LYTChatRoom;
import com.belritor.lyt.chat.manager.LYTPlugins;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat rooms of one user: the room list, the members of each room and each room's details (its
 * bean as JSON). Table names are a base name followed by the caller's name (appkey + userId).
 */
public class LYTChatRoomDao extends LYTBaseDao {

    public static final String CHAT_ROOM_LIST = "chat_room_list";
    public static final String CHAT_ROOM_MEMBERS = "chat_room_members";
    public static final String CHAT_ROOM_INFO = "chat_room_info";

    /**
     * The suffix is appended with no separator. For example, name "ak1u42" gives the table
     * chat_room_listak1u42. With room_id unique and ON CONFLICT REPLACE, a room saved a second
     * time replaces its old row.
     */
    public static String getChatRoomList(String name) {
        return "CREATE TABLE if not exists " + CHAT_ROOM_LIST + name
                + " (room_id TEXT UNIQUE ON CONFLICT REPLACE, room_name TEXT, receive_type INTEGER, chat_type INTEGER)";
    }

    public static String getChatRoomMembers(String name) {
        // Uniqueness is on the (room_id, user_id) pair. The same user saved twice in one room
        // replaces the old row, while the same user in two rooms keeps both rows.
        return "CREATE TABLE if not exists " + CHAT_ROOM_MEMBERS + name
                + " (room_id TEXT, user_id TEXT, user_name TEXT, UNIQUE (room_id, user_id) ON CONFLICT REPLACE)";
    }

    /**
     * Keeps one JSON row per room; saving again replaces the row.
     */
    public static String getChatRoomInfo(String name) {
        return "CREATE TABLE if not exists " + CHAT_ROOM_INFO + name + " (room_id TEXT UNIQUE ON CONFLICT REPLACE, info TEXT)";
    }

    /**
     * Passing CONFLICT_NONE requests no conflict rule here, which leaves repeats to the table's ON
     * CONFLICT REPLACE on room_id.
     */
    public void savaChatRoom(String name, LYTChatRoom room) {
        ContentValues v = LYTDBManager.values("room_id", room.getRoomId());
        v.put("room_name", room.getRoomName());
        v.put("receive_type", room.getReceiveType());
        v.put("chat_type", room.getChatType());
        LYTDBManager.getInstance().insert(CHAT_ROOM_LIST + name, v, SQLiteDatabase.CONFLICT_NONE);
    }

    /** The details go into the current user's table. */
    public void savaChatRoomInfo(String roomId, LYTChatRoom room) {
        ContentValues v = LYTDBManager.values("room_id", roomId);
        // Serializes the whole room with a new Gson instance on each call. Any fields that
        // LYTChatRoom adds later land in the stored JSON automatically.
        v.put("info", new Gson().toJson(room));
        // The suffix comes from the current config, not from a parameter. The read and delete
        // methods therefore reach this row only if their name argument equals the same
        // appkey-plus-userId string.
        String name = LYTPlugins.getChatConfigPrivate().getAppkey() + LYTPlugins.getChatConfigPrivate().getUserId();
        LYTDBManager.getInstance().insert(CHAT_ROOM_INFO + name, v, SQLiteDatabase.CONFLICT_NONE);
    }

    public List<LYTChatRoom> localChatRoomList(String name) {
        List<LYTChatRoom> rooms = new ArrayList<>();
        // try-with-resources closes the cursor even if a read throws. If the cursor is null, the
        // loop is skipped and an empty list is returned.
        try (Cursor c = LYTDBManager.getInstance().query(CHAT_ROOM_LIST + name, null, null)) {
            while (c != null && c.moveToNext()) {
                LYTChatRoom room = new LYTChatRoom();
                // Columns are read by position 0 to 3, which matches the column order in
                // getChatRoomList's CREATE statement. Adding or reordering columns there would
                // shift these reads.
                room.setRoomId(c.getString(0));
                room.setRoomName(c.getString(1));
                room.setReceiveType(c.getInt(2));
                room.setChatType(c.getInt(3));
                rooms.add(room);
            }
        }
        return rooms;
    }

    public void deleteChatRoomByRoomId(String name, String roomId) {
        // Clears the room from all three tables for that suffix. The order does not matter because
        // no table references another.
        LYTDBManager.getInstance().delete(CHAT_ROOM_LIST + name, "room_id = ?", roomId);
        LYTDBManager.getInstance().delete(CHAT_ROOM_MEMBERS + name, "room_id = ?", roomId);
        LYTDBManager.getInstance().delete(CHAT_ROOM_INFO + name, "room_id = ?", roomId);
    }

    public void addMembersToChatRoom(String name, String roomId, List<LYTChatMember> members) {
        // Inserts one row per member. An empty list writes nothing, and a member already in the
        // room replaces its old row.
        for (LYTChatMember member : members) {
            ContentValues v = LYTDBManager.values("room_id", roomId);
            // String.valueOf stores user_id as text, so a numeric id 42 is saved as "42".
            v.put("user_id", String.valueOf(member.getUserId()));
            v.put("user_name", member.getUserName());
            LYTDBManager.getInstance().insert(CHAT_ROOM_MEMBERS + name, v, SQLiteDatabase.CONFLICT_NONE);
        }
    }

    public void deleteMemberToChatRoom(String name, String roomId, List<LYTChatMember> members) {
        // Runs one delete per member, matching both room and user. Members not found affect no
        // rows, and an empty list deletes nothing.
        for (LYTChatMember member : members) {
            LYTDBManager.getInstance().delete(CHAT_ROOM_MEMBERS + name, "room_id = ? AND user_id = ?", roomId, member.getUserId());
        }
    }
}
