/*
 * Tests that group changes by other members reach this client, whether made through the stub
 * server's HTTP calls or published straight onto a group topic. One group listener and one notice
 * listener append a formatted line per callback to a shared list. expect waits for that list to
 * fill, asserts it holds exactly the awaited line and then clears it, so each step must raise
 * exactly one event. The tests also check group rows, member rows, topic subscriptions and the
 * read index acknowledged per group. They use the helpers imported from LYTGroupManagerTest.
 */
package com.belritor.lyt.chat.group;

import static com.belritor.lyt.chat.ImTestSupport.APPKEY;
import static com.belritor.lyt.chat.ImTestSupport.await;
import static com.belritor.lyt.chat.ImTestSupport.server;
import static com.belritor.lyt.chat.ImTestSupport.subscribed;
import static com.belritor.lyt.chat.group.LYTGroupManagerTest.area;
import static com.belritor.lyt.chat.group.LYTGroupManagerTest.call;
import static com.belritor.lyt.chat.group.LYTGroupManagerTest.fetchMembers;
import static com.belritor.lyt.chat.group.LYTGroupManagerTest.groups;
import static com.belritor.lyt.chat.group.LYTGroupManagerTest.localMembers;
import static com.belritor.lyt.chat.group.LYTGroupManagerTest.map;
import static com.belritor.lyt.chat.group.LYTGroupManagerTest.serverGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belritor.lyt.chat.ImTestSupport;
import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.msg.LYTZNotificationBody;
import com.belritor.lyt.chat.listener.LYTGroupListener;
import com.belritor.lyt.chat.listener.LYTNotificationListener;
import com.belritor.lyt.chat.listener.LYTReadModelListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Group events that another member causes through the server reach this client's group and notice
 * listeners, change the local rows and are acknowledged on sdk_read.
 */
@RunWith(RobolectricTestRunner.class)
public class LYTGroupEventsTest {
    /**
     * A thread-safe list, so that callbacks and the polling test can share it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final LYTGroupListener groupListener = new LYTGroupListener() {
        @Override
        public void onAddMember(String groupId, List<String> userIds, List<String> userNames) {
            // Only additions record user names; removals record just the ids.
            events.add("added " + groupId + " " + userIds + " " + userNames);
        }

        @Override
        public void onDeleMember(String groupId, List<String> userIds, List<String> userNames) {
            events.add("removed " + groupId + " " + userIds);
        }

        @Override
        public void onAddGroup(String groupId, String groupName, String groupPicture, int memberCount, String operateId) {
            events.add("created " + groupId + " " + groupName + " " + memberCount + " by " + operateId);
        }

        @Override
        public void onDeleteGroup(String groupId) {
            events.add("dissolved " + groupId);
        }

        @Override
        public void onLeaveGroup(String groupId, String userId) {
            events.add("left " + groupId + " " + userId);
        }

        @Override
        public void onUpdateGroup(String groupId, String groupName, String groupPicture) {
            events.add("updated " + groupId + " " + groupName);
        }

        @Override
        public void onUpdateGroupMember(String groupId, String userId) {
            events.add("member updated " + groupId + " " + userId);
        }

        @Override
        public void onUpdateGroupAdmin(String groupId, String userId) {
            events.add("owner " + groupId + " " + userId);
        }
    };

    private final LYTNotificationListener noticeListener = new LYTNotificationListener() {
        @Override
        public void addNotification(String groupId, LYTZNotificationBody notification) {
            events.add("notice " + groupId + " " + notification.getNotificationId() + " " + notification.getTitle() + " "
                    + notification.getContent() + " read " + notification.getReadState());
        }

        @Override
        public void syNotification(String groupId, String notificationId) {
            events.add("notice read " + groupId + " " + notificationId);
        }

        @Override
        public void onDeleteNotification(String groupId, String notificationId, String fromId) {
            events.add("notice deleted " + groupId + " " + notificationId);
        }
    };

    @Rule
    public final ExternalResource session = ImTestSupport.session();

    private void login(String userId) throws Exception {
        ImTestSupport.login(userId);
        // Both listeners are registered only after login, so anything delivered during login
        // raises no event.
        LYTClient.get().getConversationManager().addGroupListener(groupListener);
        LYTClient.get().getConversationManager().addNotificationListener(noticeListener);
    }

    /** Waits for the event, then checks it is the only one since the last call. */
    private void expect(String event) {
        // Waits only for the first event. A second event that arrives later stays in the list and
        // makes the next expect fail.
        await(() -> !events.isEmpty());
        assertEquals(Collections.singletonList(event), events);
        events.clear();
    }

    @Test
    public void eachGroupChangeByAnotherMemberReachesTheListenerAndTheLocalRows() throws Exception {
        login("4201");
        String g = serverGroup("4202", "club", "4201", "4203");
        // The count of 3 covers the creator 4202 plus 4201 and 4203.
        expect("created " + g + " club 3 by 4202");
        assertEquals("4202", groups().getGroupInfo(g).getGroupOwnerId());
        await(() -> subscribed("4201", g));
        // Member rows are fetched once here, and the later awaits then watch localMembers change.
        fetchMembers(g);

        call("updateGroup", map("userId", "4202", "groupId", g, "userIds", Arrays.asList("4204"), "userNames", Arrays.asList("Dee")));
        expect("added " + g + " [4204] [Dee]");
        await(() -> localMembers(g).contains("4204"));
        call("updateGroup", map("userId", "4202", "groupId", g, "deleteUserIds", Arrays.asList("4204"), "delUserNames", Arrays.asList("Dee")));
        expect("removed " + g + " [4204]");
        await(() -> !localMembers(g).contains("4204"));
        call("updateGroup", map("userId", "4202", "groupId", g, "groupName", "chess club"));
        expect("updated " + g + " chess club");
        assertEquals("chess club", groups().getGroupInfo(g).getGroupName());
        // A settings change made by member 4203 is reported as an update of that member.
        call("modifyGroupSet", map("userId", "4203", "groupId", g, "state", "0"));
        expect("member updated " + g + " 4203");
        call("groupOwner", map("userId", "4202", "groupId", g, "newOwnerId", "4203"));
        expect("owner " + g + " 4203");
        await(() -> "4203".equals(groups().getGroupInfo(g).getGroupOwnerId()));
        call("groupExit", map("userId", "4202", "groupId", g));
        expect("left " + g + " 4202");
        await(() -> !localMembers(g).contains("4202"));
        // The read index this client acknowledged for the group is 7 after these events, and the
        // dissolve below must raise it to 8.
        await(() -> area().readUpTo("4201", g) == 7);

        // Parameters go in the query string with a null body, unlike the map-based calls above.
        call("dissolveDiscussionGroup?userId=4203&groupId=" + g, null);
        expect("dissolved " + g);
        // Dissolving removes the group row and ends the subscription to the group's topic.
        assertNull(groups().getGroupInfo(g));
        await(() -> !subscribed("4201", g));
        await(() -> area().readUpTo("4201", g) == 8);
    }

    @Test
    public void noticesOfAnotherMemberAreAddedSyncedAndDeleted() throws Exception {
        login("4211");
        String g = serverGroup("4212", "readers", "4211");
        expect("created " + g + " readers 2 by 4212");
        await(() -> subscribed("4211", g));

        String id = call("addnotifications", map("userId", "4212", "targetId", g, "title", "t", "content", "c", "attach", ""))
                .getAsJsonObject().get("notificationId").getAsString();
        // A new notice arrives with read state 0. Marking it read as 4211, this user, raises a
        // sync event.
        expect("notice " + g + " " + id + " t c read 0");
        call("modifyNotificationState", map("userId", "4211", "targetId", g, "notificationId", id));
        expect("notice read " + g + " " + id);
        call("deleteNotification?userId=4212&notificationId=" + id, null);
        expect("notice deleted " + g + " " + id);
    }

    @Test
    public void burnModeOfAGroupReachesTheGroupManagersReadModelListener() throws Exception {
        login("4231");
        String g = serverGroup("4232", "secret", "4231");
        expect("created " + g + " secret 2 by 4232");
        await(() -> subscribed("4231", g));
        groups().addReadModelListener(new LYTReadModelListener() {
            @Override
            public void clearEphemeralityMessage(String id) {
            }

            @Override
            public void openEphemerality(String id) {
                events.add("burn on " + id);
            }

            @Override
            public void closeEphemerality(String id) {
                events.add("burn off " + id);
            }
        });

        // Raw payloads on the group topic: type 2591 at index 2 raises "burn on" and type 2593 at
        // index 3 raises "burn off". Both reach the listener registered on the group manager.
        server().publish(APPKEY + "/" + g, "[[2591],[\"" + g + "\",2,\"{\\\"maxIndex\\\":0}\"]]");
        expect("burn on " + g);
        server().publish(APPKEY + "/" + g, "[[2593],[\"" + g + "\",3,\"{}\"]]");
        expect("burn off " + g);
    }

    @Test
    public void leavingWithAnOwnerIdDropsTheGroupForTheOneWhoLeft() throws Exception {
        login("4241");
        String g = serverGroup("4242", "handover", "4241");
        expect("created " + g + " handover 2 by 4242");
        await(() -> subscribed("4241", g));

        // A 2505 event whose body names this user as the one leaving and 4242 as owner. The client
        // reports the leave, unsubscribes and deletes the group row.
        server().publish(APPKEY + "/" + g, server().event(APPKEY, g, 2505, "{\"userId\":\"4241\",\"groupOwnerId\":\"4242\"}"));
        expect("left " + g + " 4241");
        await(() -> !subscribed("4241", g));
        assertNull(groups().getGroupInfo(g));
    }

    @Test
    public void aRemovalWhileOfflineComesInTheOfflineBatch() throws Exception {
        login("4221");
        LYTClient.get().setFunction(2);
        String g = serverGroup("4222", "away", "4221");
        expect("created " + g + " away 2 by 4222");
        fetchMembers(g);
        assertTrue(localMembers(g).contains("4221"));
        // Waits until the user's own topic is gone, so the removal happens while the client is
        // offline.
        ImTestSupport.logout();
        await(() -> !server().isSubscribed("4221", APPKEY + "/4221"));

        call("updateGroup", map("userId", "4222", "groupId", g, "deleteUserIds", Arrays.asList("4221"), "delUserNames", Arrays.asList("A")));
        // Calls ImTestSupport.login directly, so the listeners are not added again. Only the
        // member row is checked, and it must drop this user.
        ImTestSupport.login("4221");
        await(() -> !localMembers(g).contains("4221"));
    }
}
