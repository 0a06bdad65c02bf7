/*
 * Drives LYTGroupManager through a logged-in client against the local test server, then checks
 * each result from up to three sides: the manager's local reads, the server's own view, and topic
 * subscription through ImTestSupport.subscribed. Calls go through the Got and Done listeners, and
 * a test reads their outcomes with get(), ok() or error(). The static helpers call, serverGroup,
 * serverMembers and serverGroupInfo skip the SDK and speak HTTP to the server as another member
 * would. That lets a test create a group the client did not make, and check server state apart
 * from the client's local store. Each test logs in with its own block of user ids.
 */
package com.belritor.lyt.chat.group;

import static com.belritor.lyt.chat.ImTestSupport.APPKEY;
import static com.belritor.lyt.chat.ImTestSupport.await;
import static com.belritor.lyt.chat.ImTestSupport.server;
import static com.belritor.lyt.chat.ImTestSupport.subscribed;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belritor.lyt.chat.ImTestSupport;
import com.belritor.lyt.chat.ImTestSupport.Done;
import com.belritor.lyt.chat.ImTestSupport.Got;
import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.api.modules.ApiModule;
import com.belritor.lyt.chat.bean.LYTConversation;
import com.belritor.lyt.chat.bean.group.LYTGroupInfo;
import com.belritor.lyt.chat.bean.group.LYTGroupMemberInfo;
import com.belritor.lyt.chat.bean.msg.LYTZNotificationBody;
import com.belritor.lyt.chat.exception.LYTError;
import com.belritor.lyt.chat.manager.LYTGroupManager;
import com.belritor.lyt.chat.manager.callback.LYTNotificationCallback;
import com.belritor.lyt.chat.manager.util.LYTMd5Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import stubserver.GroupArea;

/** Each group and notice job of LYTGroupManager, run as a caller runs it against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LYTGroupManagerTest {

    /** Takes the outcome of a LYTNotificationCallback, upload errors included. */
    static final class Notified implements LYTNotificationCallback<String> {
        /**
         * Holds the single outcome; onError and onRequestError both feed it, so a test waits with
         * done.ok() or done.error() whichever path reports the failure.
         */
        final Done done = new Done();

        @Override
        public void onSuccess() {
            done.onSuccess();
        }

        @Override
        public void onError(Throwable throwable) {
            done.onError(throwable);
        }

        /**
         * Progress is ignored; these tests check only how the call ends.
         */
        @Override
        public void onRequestProgress(String progress, long current, long max) {
        }

        /**
         * A failed attachment upload counts as a failure of the whole notice.
         */
        @Override
        public void onRequestError(String id, Throwable e) {
            done.onError(e);
        }
    }

    /**
     * JUnit rule from ImTestSupport, applied around every test method in this class.
     */
    @Rule
    public final ExternalResource session = ImTestSupport.session();

    /**
     * Reads the numeric code off a failed answer; the cast throws ClassCastException if the
     * failure was some other Throwable, which fails the test.
     */
    static int code(ImTestSupport.Answer answer) {
        return ((LYTError) answer.error()).getErrorCode();
    }

    static LYTGroupManager groups() {
        return LYTClient.get().getGroupManager();
    }

    /**
     * The server's group area, used for state the SDK calls don't hand back, such as a member's
     * group setting.
     */
    static GroupArea area() {
        return server().area(GroupArea.class);
    }

    /** groupMembers: the server's member list, also stored locally. */
    static List<LYTGroupMemberInfo> fetchMembers(String groupId) {
        // get() yields what the listener received; groupMembers asks the server and keeps the list
        // locally, which later local reads in groupListSavesAndSubscribesAndTheLocalReadsSeeIt
        // depend on.
        Got<List<LYTGroupMemberInfo>> members = new Got<>();
        groups().groupMembers(groupId).listener(members);
        return members.get();
    }

    /** Calls the server as another member would: POST with a JSON body, or GET when body is null. */
    static JsonElement call(String pathAndQuery, Object body) throws Exception {
        // Keeps the query valid whether or not one is there: "createGroup" gets "?appkey=...",
        // "groupList?userId=4061" gets "&appkey=...".
        String separator = pathAndQuery.contains("?") ? "&" : "?";
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "/im/" + pathAndQuery + separator
                + "appkey=" + APPKEY).openConnection();
        // With setDoOutput and a written body, HttpURLConnection sends a POST; with body null
        // nothing is written and it stays a GET.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                // Gson turns the Map and List values built by map() into a JSON object.
                out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws IOException on an HTTP error status, so a server failure ends the
        // calling test here.
        try (InputStream in = c.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Any non-zero errorCode fails the assertion, with the full reply as its message;
            // callers that poll catch this AssertionError.
            assertEquals(reply.toString(), 0, reply.get("errorCode").getAsInt());
            // The shape of data depends on the endpoint: an object holding groupId for
            // createGroup, an array for groupMembers and groupList.
            return reply.get("data");
        }
    }

    /** A group created on the server by userId (not through this client); returns its id. */
    static String serverGroup(String userId, String name, String... members) throws Exception {
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and can't
        // take add; the creator is appended, so serverGroup("4012", "foreign", "4011") posts
        // userIds [4011, 4012].
        List<String> ids = new ArrayList<>(Arrays.asList(members));
        ids.add(userId);
        return call("createGroup", map("userId", userId, "groupName", name, "userIds", ids)).getAsJsonObject().get("groupId").getAsString();
    }

    /** The server's member ids of the group, as userId sees them. */
    static TreeSet<String> serverMembers(String groupId, String userId) throws Exception {
        // A TreeSet drops duplicates and ignores the server's order, so the result can be compared
        // with an expected TreeSet by equals.
        TreeSet<String> ids = new TreeSet<>();
        for (JsonElement m : call("groupMembers?userId=" + userId + "&groupId=" + groupId, null).getAsJsonArray()) {
            ids.add(m.getAsJsonObject().get("userId").getAsString());
        }
        return ids;
    }

    static JsonObject serverGroupInfo(String groupId, String userId) throws Exception {
        // Looks the group up in userId's group list; null means userId no longer sees it, which
        // the exit and dissolution tests rely on.
        for (JsonElement g : call("groupList?userId=" + userId, null).getAsJsonArray()) {
            if (g.getAsJsonObject().get("groupId").getAsString().equals(groupId)) {
                return g.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Arguments alternate key, value; the LinkedHashMap keeps that order in the JSON, and an odd
     * count throws ArrayIndexOutOfBoundsException on the last key.
     */
    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static TreeSet<String> localMembers(String groupId) {
        Got<List<LYTGroupMemberInfo>> members = new Got<>();
        // Reads the client's local store only, unlike fetchMembers, which asks the server.
        groups().groupLocalMembers(groupId).listener(members);
        TreeSet<String> ids = new TreeSet<>();
        for (LYTGroupMemberInfo m : members.get()) {
            ids.add(m.getUserId());
        }
        return ids;
    }

    /**
     * Creates the group through the SDK as the logged-in user, with no picture (null path); the
     * ids go into a mutable list.
     */
    static String create(String name, String... members) {
        Got<LYTGroupInfo> created = new Got<>();
        groups().createGroup(name, new ArrayList<>(Arrays.asList(members)), null).listener(created);
        return created.get().getGroupId();
    }

    static File file(String name, String text) throws Exception {
        // A new temporary directory for each call, so two files with the same name never overwrite
        // each other.
        File file = new File(Files.createTempDirectory("group").toFile(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Whether this process still holds the file open (read from /proc/self/fd). */
    static boolean isOpen(File file) throws Exception {
        // toRealPath resolves symbolic links in the temp path, so it can equal the absolute target
        // read from a descriptor link.
        Path real = file.toPath().toRealPath();
        // Each entry of the Linux /proc/self/fd directory is a symbolic link from one open
        // descriptor to the file it refers to.
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path descriptor : descriptors) {
                // A descriptor can close between listing and reading, the directory stream's own
                // one included; readSymbolicLink then throws, and that entry is skipped.
                try {
                    if (real.equals(Files.readSymbolicLink(descriptor))) {
                        return true;
                    }
                } catch (IOException closedMeanwhile) {
                }
            }
        }
        return false;
    }

    /**
     * Owner 4001 plus 4002 and 4003 gives a member count of 3; the icon must come back from its
     * URL byte for byte, and member 4002 must see the name and members on the server.
     */
    @Test
    public void createGroupUploadsTheIconSavesTheGroupAndSubscribesItsTopic() throws Exception {
        ImTestSupport.login("4001");
        File icon = file("icon.png", "icon of the team");
        Got<LYTGroupInfo> created = new Got<>();
        groups().createGroup("team", new ArrayList<>(Arrays.asList("4002", "4003")), icon.getPath()).listener(created);

        LYTGroupInfo info = created.get();
        String groupId = info.getGroupId();
        assertEquals(3, info.getMemberCount());
        assertEquals("4001", info.getGroupOwnerId());
        assertArrayEquals(Files.readAllBytes(icon.toPath()), ImTestSupport.download(info.getGroupPicture()));
        assertEquals("team", serverGroupInfo(groupId, "4002").get("groupName").getAsString());
        assertEquals(new TreeSet<>(Arrays.asList("4001", "4002", "4003")), serverMembers(groupId, "4002"));
        // Subscription is polled because the callback can fire before the topic is subscribed.
        await(() -> subscribed("4001", groupId));

        LYTGroupInfo saved = groups().getGroupInfo(groupId);
        assertEquals("team", saved.getGroupName());
        // The local record keeps the path that was passed in, next to the remote URL in
        // getGroupPicture.
        assertEquals(icon.getPath(), saved.getGroupLocalPicture());
        assertEquals(new TreeSet<>(Arrays.asList("4001", "4002", "4003")), localMembers(groupId));
    }

    @Test
    public void refusalsComeWithTheCodesTheSdkChecks() throws Exception {
        ImTestSupport.login("4011");
        Got<LYTGroupInfo> empty = new Got<>();
        // An empty member list is refused with the code the test expects, and no group is made.
        groups().createGroup("nobody", new ArrayList<String>(), null).listener(empty);
        assertEquals(5004, code(empty));

        String own = create("own", "4012");
        Done nullList = new Done();
        // A null id list is refused with its own code.
        groups().deleteMembers(own, null, null).listener(nullList);
        assertEquals(8001, code(nullList));

        // 4012 owns this group and 4011 is only a member; the test waits until the client has it
        // locally before acting on it.
        String foreign = serverGroup("4012", "foreign", "4011");
        await(() -> groups().getGroupInfo(foreign) != null);
        Done notOwner = new Done();
        // A member who isn't the owner can't hand over ownership, and the server still names 4012
        // as owner afterwards.
        groups().groupOwner(foreign, "4011").listener(notOwner);
        assertEquals(9658, code(notOwner));
        assertEquals("4012", serverGroupInfo(foreign, "4012").get("groupOwnerId").getAsString());
    }

    @Test
    public void membersAreAddedAndDeletedOnTheServerAndLocally() throws Exception {
        ImTestSupport.login("4021");
        String groupId = create("members", "4022");

        Done added = new Done();
        // Ids and display names go in two parallel lists, matched by index.
        groups().addMemebers(groupId, Arrays.asList("4023", "4024"), Arrays.asList("Cy", "Di")).listener(added);
        added.ok();
        assertEquals(new TreeSet<>(Arrays.asList("4021", "4022", "4023", "4024")), serverMembers(groupId, "4021"));
        // Only the added ids are checked in the local store, not the whole set.
        assertTrue(localMembers(groupId).containsAll(Arrays.asList("4023", "4024")));

        Done deleted = new Done();
        groups().deleteMembers(groupId, Collections.singletonList("4023"), Collections.singletonList("Cy")).listener(deleted);
        deleted.ok();
        assertEquals(new TreeSet<>(Arrays.asList("4021", "4022", "4024")), serverMembers(groupId, "4021"));
        // The server check holds as soon as deleted.ok() returns, but the local removal is polled.
        await(() -> !localMembers(groupId).contains("4023"));
    }

    @Test
    public void updateGroupRenamesUploadsThePictureAndModifyGroupSetStoresTheSetting() throws Exception {
        ImTestSupport.login("4031");
        String groupId = create("old name", "4032");
        File picture = file("picture.png", "new picture");

        Done updated = new Done();
        // One call both renames the group and uploads the new picture from the local path.
        groups().updateGroup(groupId, "new name", picture.getPath()).listener(updated);
        updated.ok();
        assertEquals("new name", groups().getGroupInfo(groupId).getGroupName());
        assertEquals("new name", serverGroupInfo(groupId, "4031").get("groupName").getAsString());
        // The picture URL is read from the server, and the client must keep that same URL locally.
        String url = serverGroupInfo(groupId, "4031").get("groupPicture").getAsString();
        assertArrayEquals(Files.readAllBytes(picture.toPath()), ImTestSupport.download(url));
        assertEquals(url, groups().getGroupInfo(groupId).getGroupPicture());
        // The server answers validateFileMD5 with errorCode 0 once it holds the file; call then
        // returns normally.
        String md5 = LYTMd5Utils.getFileMD5(picture);
        await(() -> {
            try {
                return call("validateFileMD5?md5=" + md5, null) != null;
            } catch (Throwable notYet) {
                return false;
            }
        });

        Done set = new Done();
        // The value "0" is stored for this group and this user, and is read back from the server
        // area.
        groups().modifyGroupSet(groupId, "0").listener(set);
        set.ok();
        assertEquals("0", area().setting(groupId, "4031"));
    }

    @Test
    public void ownershipIsHandedOverAndExitLeavesTheGroup() throws Exception {
        ImTestSupport.login("4041");
        String groupId = create("handover", "4042", "4043");

        Done handed = new Done();
        // After the handover, the local info and member 4042's server view both name 4042 as
        // owner.
        groups().groupOwner(groupId, "4042").listener(handed);
        handed.ok();
        assertEquals("4042", groups().getGroupInfo(groupId).getGroupOwnerId());
        assertEquals("4042", serverGroupInfo(groupId, "4042").get("groupOwnerId").getAsString());

        Done exited = new Done();
        // Leaving clears the local group info and the user's own local membership, drops the
        // topic, and leaves the other two members on the server.
        groups().groupExit(groupId).listener(exited);
        exited.ok();
        assertNull(groups().getGroupInfo(groupId));
        assertTrue(!localMembers(groupId).contains("4041"));
        await(() -> !subscribed("4041", groupId));
        assertEquals(new TreeSet<>(Arrays.asList("4042", "4043")), serverMembers(groupId, "4042"));

        String quiet = create("left quietly", "4042");
        // A second exit through subListener with a Got that is never read; the test only waits for
        // the local info to go.
        groups().groupExit(quiet).subListener(new Got<>());
        await(() -> groups().getGroupInfo(quiet) == null);
    }

    @Test
    public void dissolutionGroupRemovesTheGroupEverywhere() throws Exception {
        ImTestSupport.login("4051");
        String groupId = create("short lived", "4052");

        Done dissolved = new Done();
        // After dissolution the group is gone locally, and member 4052 no longer finds it in its
        // server list.
        groups().dissolutionGroup(groupId).listener(dissolved);
        dissolved.ok();
        assertNull(groups().getGroupInfo(groupId));
        assertNull(serverGroupInfo(groupId, "4052"));
    }

    @Test
    public void groupListSavesAndSubscribesAndTheLocalReadsSeeIt() throws Exception {
        // Both groups exist on the server before 4061 logs in: 4062 owns "joined", 4061 owns
        // "mine".
        String joined = serverGroup("4062", "joined", "4061", "4063");
        String mine = serverGroup("4061", "mine", "4062");
        ImTestSupport.login("4061");
        // Right after login, before any groupList, there is no local conversation.
        assertTrue(groups().localSyConversation().isEmpty());

        Got<List<LYTGroupInfo>> list = new Got<>();
        groups().groupList().listener(list);
        Got<List<LYTConversation>> duringRefresh = new Got<>();
        // Queried before list.get() is read; the test expects both group conversations here as
        // well.
        groups().localConversation().listener(duringRefresh);
        assertEquals(2, duringRefresh.get().size());
        assertEquals(2, list.get().size());
        // groupList also subscribes the topic of every returned group, polled here for both.
        await(() -> subscribed("4061", joined)
                && subscribed("4061", mine));
        assertEquals("4062", groups().getGroupInfo(joined).getGroupOwnerId());
        assertEquals(2, groups().localSyConversation().size());
        Got<List<LYTConversation>> local = new Got<>();
        groups().localConversation().listener(local);
        assertEquals(2, local.get().size());
        Got<List<LYTGroupInfo>> myGroups = new Got<>();
        // myGroups returns only the group owned by someone else, and selfManagerdGroups only the
        // one 4061 owns.
        groups().myGroups().listener(myGroups);
        assertEquals(joined, myGroups.get().get(0).getGroupId());
        assertEquals(1, myGroups.get().size());
        Got<List<LYTGroupInfo>> managed = new Got<>();
        groups().selfManagerdGroups().listener(managed);
        assertEquals(mine, managed.get().get(0).getGroupId());
        assertEquals(1, managed.get().size());

        // The server lists 3 members, and the same three ids then appear in the local store.
        assertEquals(3, fetchMembers(joined).size());
        assertEquals(new TreeSet<>(Arrays.asList("4061", "4062", "4063")), localMembers(joined));
    }

    @Test
    public void noticesAreAddedWithUploadedFilesQueriedMarkedReadAndDeleted() throws Exception {
        ImTestSupport.login("4071");
        String groupId = create("notices", "4072");
        File a = file("a.txt", "first attachment");
        File b = file("b.txt", "second attachment");

        Notified text = new Notified();
        // The text-only form takes title, content and group id.
        groups().addnotifications("hello", "text only", groupId).listener(text);
        text.done.ok();
        Notified withFiles = new Notified();
        // The form with files uploads both attachments before the notice completes; afterwards
        // neither file may still be open in this process.
        groups().addnotifications("files", "two files", Arrays.asList(a.getPath(), b.getPath()), groupId).listener(withFiles);
        withFiles.done.ok();
        assertFalse(isOpen(a) || isOpen(b));

        Got<List<LYTZNotificationBody>> list = new Got<>();
        groups().getGroupNotifications(groupId).listener(list);
        assertEquals(2, list.get().size());
        LYTZNotificationBody first = list.get().get(0);
        // Notices come back in the order they were added, so index 0 is the text notice.
        assertEquals("hello text only", first.getTitle() + " " + first.getContent());
        // attach is a JSON array of objects; each object's localURL file must match the bytes
        // served at its downloadURL.
        JsonArray attach = JsonParser.parseString(list.get().get(1).getAttach()).getAsJsonArray();
        assertEquals(2, attach.size());
        for (JsonElement file : attach) {
            File local = new File(file.getAsJsonObject().get("localURL").getAsString());
            assertArrayEquals(Files.readAllBytes(local.toPath()), ImTestSupport.download(file.getAsJsonObject().get("downloadURL").getAsString()));
        }

        Done read = new Done();
        // Marking the notice read sets its readState to 1 when it is fetched by id.
        groups().modifyNotificationState(groupId, first.getNotificationId()).listener(read);
        read.ok();
        Got<LYTZNotificationBody> one = new Got<>();
        groups().getNotificationFromNotificationId(first.getNotificationId()).listener(one);
        assertEquals(1, one.get().getReadState());
        Got<LYTZNotificationBody> files = new Got<>();
        groups().getNotificationFromNotificationId(list.get().get(1).getNotificationId()).listener(files);
        // The parsed attachment list keeps upload order, so index 0 is file a.
        assertEquals(a.getPath(), files.get().getNotificationAttach().get(0).getLocalURL());

        Done deleted = new Done();
        // After deletion only the notice with files remains.
        groups().deleteNotification(first.getNotificationId()).listener(deleted);
        deleted.ok();
        Got<List<LYTZNotificationBody>> left = new Got<>();
        groups().getGroupNotifications(groupId).listener(left);
        assertEquals(1, left.get().size());
        assertEquals(list.get().get(1).getNotificationId(), left.get().get(0).getNotificationId());

        // Points the API at port 1 on localhost, where nothing is expected to listen, so the next
        // notice must end in an error.
        ApiModule.getInstance().setAPI("http://localhost:1/");
        Notified unreachable = new Notified();
        groups().addnotifications("lost", "no server", groupId).listener(unreachable);
        unreachable.done.error();
        LYTClient.get().setES(6);
    }
}
