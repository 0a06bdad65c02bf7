/*
 * Stores one user's groups in three kinds of tables, each named with that user's name: a list of
 * joined group ids, one details row per group, and one member table per group. Reads and writes go
 * through LYTDBManager's helpers, so a missing table reads as empty, and errors come back as -1 or
 * a null cursor instead of exceptions. Each table's id column is declared UNIQUE ON CONFLICT
 * REPLACE, so a plain insert of a known id replaces the old row, while an insert with
 * CONFLICT_IGNORE keeps it. Member writes create their table first, so they do not depend on it
 * existing beforehand.
 */
package com.belritor.lyt.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritor.lyt.chat.bean.group.LYTGroupInfo;
import com.belritor.lyt.chat.bean.group.LYTGroupMemberInfo;
import com.belritor.lyt.chat.bean.group.LYTUGroup;
import com.belritor.lyt.chat.bean.group.LYTUMember;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Groups of one user: the ids of the groups joined, each group's details, and one member table
 * per group (GROUP_MEMBER + name + groupId), made on first use.
 */
public class LYTGroupDao extends LYTBaseDao {

    public static final String GROUP_LIST = "group_list";
    public static final String GROUP_INFO = "group_info";
    public static final String GROUP_MEMBER = "group_member";
    private static final String BY_GROUP = "group_id = ?";
    private final Gson gson = new Gson();

    public static String getGroupList(String name) {
        // A repeated group id replaces its row instead of failing, so saveGroupConversation
        // reports success for ids already listed.
        return "CREATE TABLE if not exists " + GROUP_LIST + name + " (group_id TEXT UNIQUE ON CONFLICT REPLACE)";
    }

    public static String getGroupInfo(String name) {
        // Column order here is the order that groups() reads by position.
        return "CREATE TABLE if not exists " + GROUP_INFO + name + " (group_id TEXT UNIQUE ON CONFLICT REPLACE, group_name TEXT,"
                + " group_picture TEXT, group_local_picture TEXT, group_owner_id TEXT, manager_ids TEXT, member_count INTEGER)";
    }

    public void createTableGroupMember(String tableName) {
        // tableName is the user name followed by the group id, the same way
        // localGroupMembersByGroupId builds it.
        LYTDBManager.getInstance().createTable("CREATE TABLE if not exists " + GROUP_MEMBER + tableName
                + " (user_id TEXT UNIQUE ON CONFLICT REPLACE, user_name TEXT)");
    }

    public boolean saveGroupConversation(String name, String groupId) {
        return LYTDBManager.getInstance().insert(GROUP_LIST + name, LYTDBManager.values("group_id", groupId), SQLiteDatabase.CONFLICT_NONE) != -1;
    }

    public void deleteGroupConversation(String name, String groupId) {
        // Only the list row and the details row go; the group's member table is kept.
        LYTDBManager.getInstance().delete(GROUP_LIST + name, BY_GROUP, groupId);
        LYTDBManager.getInstance().delete(GROUP_INFO + name, BY_GROUP, groupId);
    }

    public boolean saveGroupInfo(String name, LYTGroupInfo info) {
        ContentValues v = LYTDBManager.values("group_id", info.getGroupId());
        v.put("group_name", info.getGroupName());
        v.put("group_picture", info.getGroupPicture());
        v.put("group_local_picture", info.getGroupLocalPicture());
        v.put("group_owner_id", info.getGroupOwnerId());
        // Manager ids are kept as a JSON array, which groups() reads back.
        v.put("manager_ids", gson.toJson(info.getManagerIds()));
        v.put("member_count", info.getMemberCount());
        // A known group id replaces the whole row, so any field not set on info is overwritten
        // with null.
        return LYTDBManager.getInstance().insert(GROUP_INFO + name, v, SQLiteDatabase.CONFLICT_NONE) != -1;
    }

    public List<LYTGroupInfo> localAllGroupList(String name) {
        // Details rows of groups that are no longer in the list are left out.
        return groups(name, "group_id IN (SELECT group_id FROM " + GROUP_LIST + name + ")");
    }

    public LYTGroupInfo getSimpleGroupInfo(String name, String groupId) {
        List<LYTGroupInfo> groups = groups(name, BY_GROUP, groupId);
        return groups.isEmpty() ? null : groups.get(0);
    }

    public String getGroupOwnerByGroupId(String name, String groupId) {
        LYTGroupInfo info = getSimpleGroupInfo(name, groupId);
        return info == null ? null : info.getGroupOwnerId();
    }

    public void updateGroupOwner(String name, String groupId, String owner) {
        LYTDBManager.getInstance().update(GROUP_INFO + name, LYTDBManager.values("group_owner_id", owner), BY_GROUP, groupId);
    }

    /** Only the name and picture that the update carries are changed. */
    public void updateGroupInfo(String name, LYTUGroup group) {
        ContentValues v = new ContentValues();
        if (group.getGroupName() != null) v.put("group_name", group.getGroupName());
        if (group.getGroupPicture() != null) v.put("group_picture", group.getGroupPicture());
        // Android's update rejects empty values, so nothing runs when the update carries neither
        // field.
        if (v.size() > 0) {
            LYTDBManager.getInstance().update(GROUP_INFO + name, v, BY_GROUP, group.getGroupId());
        }
    }

    public void addMembersToGroup(String tableName, LYTGroupMemberInfo member) {
        createTableGroupMember(tableName);
        ContentValues v = LYTDBManager.values("user_id", member.getUserId());
        v.put("user_name", member.getUserName());
        // Plain insert: the column's REPLACE rule overwrites an existing member's name.
        LYTDBManager.getInstance().insert(GROUP_MEMBER + tableName, v, SQLiteDatabase.CONFLICT_NONE);
    }

    public boolean saveGroupMembers(String tableName, List<String> userIds) {
        createTableGroupMember(tableName);
        boolean saved = true;
        for (String userId : userIds) {
            // CONFLICT_IGNORE overrides the column's REPLACE rule, so existing members keep their
            // stored name. The result is true only if no insert returned -1, and it is true for an
            // empty list.
            saved &= LYTDBManager.getInstance().insert(GROUP_MEMBER + tableName, LYTDBManager.values("user_id", userId),
                    SQLiteDatabase.CONFLICT_IGNORE) != -1;
        }
        return saved;
    }

    public void deleteMemberToGroup(String tableName, String userId) {
        LYTDBManager.getInstance().delete(GROUP_MEMBER + tableName, "user_id = ?", userId);
    }

    /** Keeps the updated member in its group's member table. */
    public void updateMemberToGroup(String name, LYTUMember member) {
        // Only the user id is written, through the ignore path, so a member already present is
        // left unchanged.
        saveGroupMembers(name + member.getGroupId(), Collections.singletonList(member.getUserId()));
    }

    public List<LYTGroupMemberInfo> localGroupMembersByGroupId(String name, String groupId) {
        List<LYTGroupMemberInfo> members = new ArrayList<>();
        // With no projection, column 0 is user_id and column 1 is user_name, in declared order; a
        // missing table gives a null cursor and an empty list.
        try (Cursor c = LYTDBManager.getInstance().query(GROUP_MEMBER + name + groupId, null, null)) {
            while (c != null && c.moveToNext()) {
                LYTGroupMemberInfo member = new LYTGroupMemberInfo();
                member.setUserId(c.getString(0));
                member.setUserName(c.getString(1));
                members.add(member);
            }
        }
        return members;
    }

    private List<LYTGroupInfo> groups(String name, String where, Object... args) {
        List<LYTGroupInfo> groups = new ArrayList<>();
        try (Cursor c = LYTDBManager.getInstance().query(GROUP_INFO + name, where, null, args)) {
            while (c != null && c.moveToNext()) {
                LYTGroupInfo info = new LYTGroupInfo();
                info.setGroupId(c.getString(0));
                info.setGroupName(c.getString(1));
                info.setGroupPicture(c.getString(2));
                info.setGroupLocalPicture(c.getString(3));
                info.setGroupOwnerId(c.getString(4));
                // A NULL manager_ids column makes Gson return null, which becomes an empty list.
                List<String> managers = gson.fromJson(c.getString(5), new TypeToken<List<String>>() {
                }.getType());
                info.setManagerIds(managers != null ? managers : new ArrayList<String>());
                info.setMemberCount(c.getInt(6));
                groups.add(info);
            }
        }
        return groups;
    }
}
