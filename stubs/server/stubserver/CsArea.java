// Stands in for the customer-service server: the company from stubs/cs-company.json, visitors, sessions with their agent or queue place, evaluations, left messages and uploads, in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Routes core/openSdk.*.do and core/fileUpload.upload.do. A session (seId) gets a free agent of
 * the visitor's topic (any agent when it has none), who joins the room (2203 on
 * {antAppkey}/{seId}) once the visitor listens; with none free it queues, and the queue goes to
 * {antAppkey}/v{companyCode} as a command {"itp":"-3","wds":"[seId,...]"}. Ending a session sends
 * itp 7 to the room and hands the agent to the first queued session it serves. agentSays plays
 * the agent's side.
 */
public class CsArea implements StubServer.Area {

    public static class Agent {
        public String userId;
        public String userName;
        public List<Long> topicIds = new ArrayList<>();
        transient String seId;

        boolean serves(Topic topic) {
            return topic == null || topicIds.contains(topic.topicId);
        }
    }

    public static class Topic {
        public long topicId;
        public String topicName;
    }

    public static class Company {
        public String companyCode, companyName, antAppkey, antAppsecret, antPartner, guideMsg;
        public List<Agent> agents = new ArrayList<>();
        public List<Topic> topics = new ArrayList<>();
        public Map<String, String> visitorConfig = new LinkedHashMap<>();
        public List<String> salutatories = new ArrayList<>();
        public List<String> hotQuestions = new ArrayList<>();
        /** Served by LeaveArea: the leave-message settings and the offered SDK upgrade (version, describe). */
        public Map<String, Object> leaveMsgSetting = new LinkedHashMap<>(), upgrade = new LinkedHashMap<>();
    }

    public static class Session {
        public String seId, visitorId;
        public Topic topic;
        public Agent agent;
        public boolean ended;
        public Integer satisfaction;
        public final List<Map<String, Object>> chats = new ArrayList<>();
    }

    public Company company;
    /** Visitor id to what saveVisitorInfo stored (topicId, topicName). */
    public final Map<String, Map<String, String>> visitors = new ConcurrentHashMap<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Sessions waiting for an agent, first come first. */
    public final List<String> queue = new ArrayList<>();
    public final List<Map<String, String>> leftMessages = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** How often each served file (by path) was downloaded. */
    public final Map<String, Integer> fetches = new ConcurrentHashMap<>();
    /** Paths (as "core/openSdk.x.do") that answer HTTP 500, for tests of failures. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    private final AtomicLong ids = new AtomicLong(100000);
    private StubServer server;

    /** Reloads the company from stubs/cs-company.json (or the file named by stub.cs.company), dropping all state. */
    public synchronized void reset() throws Exception {
        try (Reader in = new FileReader(System.getProperty("stub.cs.company", "stubs/cs-company.json"), StandardCharsets.UTF_8)) {
            company = StubServer.GSON.fromJson(in, Company.class);
        }
        server.apps.put(company.antAppkey, company.antAppsecret);
        visitors.clear();
        sessions.clear();
        queue.clear();
        leftMessages.clear();
        uploads.clear();
        fetches.clear();
        failing.clear();
    }

    @Override
    public void install(StubServer server) {
        this.server = server;
        try {
            reset();
        } catch (Exception e) {
            throw new IllegalStateException("no company data", e);
        }
        route("findCompanyInfo", request -> ok("company", Collections.singletonMap("companyName", company.companyName)));
        route("createVisitorId", request -> ok("visitorId", String.valueOf(ids.incrementAndGet())));
        route("saveVisitorInfo", request -> {
            Map<String, String> info = new LinkedHashMap<>();
            info.put("topicId", request.param("topicId"));
            info.put("topicName", request.param("topicName"));
            visitors.put(String.valueOf(request.param("visitorId")), info);
            return companyConfig();
        });
        route("findCompanyConfig", request -> companyConfig());
        route("findSalutatories", request -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (String content : company.salutatories) {
                list.add(Collections.singletonMap("content", content));
            }
            return ok("salutatories", list);
        });
        route("findHotQuestions", request -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (String question : company.hotQuestions) {
                list.add(Collections.singletonMap("question", question));
            }
            Map<String, Object> reply = ok("questions", list);
            reply.put("guideMsg", company.guideMsg);
            return reply;
        });
        route("startSession", request -> startSession(request.param("visitorId")));
        route("findOnlineSession", request -> {
            Session session = sessions.get(String.valueOf(request.param("sessionId")));
            if (session == null || session.ended) {
                return ok("chats", Collections.emptyList(), false);
            }
            Map<String, Object> reply = ok("session", Collections.singletonMap("acceptCsName", session.agent == null ? "" : session.agent.userName));
            synchronized (session.chats) {
                reply.put("chats", new ArrayList<>(session.chats));
            }
            return reply;
        });
        route("transferService", request -> {
            Session session = sessions.get(String.valueOf(request.param("sessionId")));
            Topic topic = topic(request.param("topicId"));
            if (session == null || session.ended) {
                return ok("result", "no session", false);
            }
            synchronized (this) {
                if (session.agent != null) {
                    session.agent.seId = null;
                }
                session.agent = null;
                session.topic = topic;
                assign(session);
            }
            return ok("result", "ok");
        });
        route("endSession", request -> {
            Session session = sessions.get(String.valueOf(request.param("sessionId")));
            if (session == null || session.ended) {
                return ok("result", "no session", false);
            }
            session.ended = true;
            later(() -> endSession(session));
            return ok("result", "ok");
        });
        route("evaluateSession", request -> {
            Session session = sessions.get(String.valueOf(request.param("sessionId")));
            if (session == null) {
                return ok("result", "no session", false);
            }
            session.satisfaction = Integer.valueOf(request.param("satisfaction"));
            return ok("result", "ok");
        });
        route("leaveMessage", request -> {
            Map<String, String> message = new LinkedHashMap<>();
            for (String name : Arrays.asList("name", "email", "reason", "topicId", "content", "ip", "phone")) {
                message.put(name, request.param(name));
            }
            leftMessages.add(message);
            return ok("result", "ok");
        });
        server.route("core/fileUpload.upload.do", request -> {
            if (failing.contains("core/fileUpload.upload.do")) {
                throw new IllegalStateException("failing on purpose");
            }
            return upload(request);
        });
        server.onTopic("sdk_send", (user, payload) -> record(payload));
    }

    void route(String name, StubServer.Route route) {
        String path = "core/openSdk." + name + ".do";
        server.route(path, request -> {
            if (failing.contains(path)) {
                throw new IllegalStateException("failing on purpose");
            }
            if (!company.companyCode.equals(request.param("companyCode"))) {
                return ok("result", "unknown company", false);
            }
            return route.handle(request);
        });
    }

    static Map<String, Object> ok(String key, Object value) {
        return ok(key, value, true);
    }

    private static Map<String, Object> ok(String key, Object value, boolean success) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", success);
        reply.put("errorCode", success ? "0" : "1");
        reply.put(key, value);
        return reply;
    }

    private Topic topic(String topicId) {
        for (Topic topic : company.topics) {
            if (String.valueOf(topic.topicId).equals(topicId)) {
                return topic;
            }
        }
        return null;
    }

    private synchronized Map<String, Object> companyConfig() {
        Map<String, Object> reply = ok("visitorConfig", company.visitorConfig);
        List<Map<String, Object>> topics = new ArrayList<>();
        for (Topic topic : company.topics) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("topicId", topic.topicId);
            item.put("topicName", topic.topicName);
            item.put("serviceNum", company.agents.stream().filter(agent -> agent.serves(topic)).count());
            topics.add(item);
        }
        reply.put("serviceTotal", company.agents.size());
        reply.put("topics", topics);
        reply.put("antAppkey", company.antAppkey);
        reply.put("antAppsecret", company.antAppsecret);
        reply.put("antPartner", company.antPartner);
        return reply;
    }

    /** In the topic the visitor chose in the form, if any. */
    private synchronized Map<String, Object> startSession(String visitorId) {
        Map<String, String> info = visitors.get(String.valueOf(visitorId));
        Topic topic = info == null ? null : topic(info.get("topicId"));
        Session session = new Session();
        session.seId = String.valueOf(ids.incrementAndGet());
        session.visitorId = visitorId;
        session.topic = topic;
        sessions.put(session.seId, session);
        assign(session);
        Map<String, Object> visitor = new LinkedHashMap<>();
        visitor.put("visitorName", "访客" + visitorId);
        visitor.put("visitorCode", visitorId);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("seId", session.seId);
        data.put("visitor", visitor);
        return ok("data", data);
    }

    /** A free agent of the session's topic joins its room; with none free the session queues. */
    private void assign(Session session) {
        for (Agent agent : company.agents) {
            if (agent.seId == null && agent.serves(session.topic)) {
                agent.seId = session.seId;
                session.agent = agent;
                whenListening(session, () -> publishJoined(session, agent));
                return;
            }
        }
        queue.add(session.seId);
        whenListening(session, this::publishQueue);
    }

    private synchronized void endSession(Session session) {
        session.ended = true;
        Map<String, Object> end = new LinkedHashMap<>();
        end.put("itp", 7);
        end.put("wds", "本次会话已结束");
        end.put("curcs", session.agent == null ? -1 : Long.parseLong(session.agent.userId));
        end.put("sessionId", session.seId);
        publishChat(session, session.agent == null ? "system" : session.agent.userId, end);
        boolean queueChanged = queue.remove(session.seId);
        Agent agent = session.agent;
        if (agent != null) {
            agent.seId = null;
            for (String seId : queue) {
                Session next = sessions.get(seId);
                if (agent.serves(next.topic)) {
                    queueChanged = queue.remove(seId);
                    agent.seId = next.seId;
                    next.agent = agent;
                    publishJoined(next, agent);
                    break;
                }
            }
        }
        if (queueChanged) {
            publishQueue();
        }
    }

    /** The agent of the session sends text, as the agent's own program would through the server. */
    public void agentSays(String seId, String text) {
        JsonObject wds = new JsonObject();
        JsonArray lines = new JsonArray();
        lines.add(text);
        wds.add("wds", lines);
        agentSends(seId, 0, wds.toString(), null);
    }

    /** The agent sends a message of type itp, such as 3 (a voice at src, wds its seconds) or 5 (an evaluation invitation). */
    public void agentSends(String seId, int itp, String wds, String src) {
        Session session = sessions.get(seId);
        Map<String, Object> chat = new LinkedHashMap<>();
        chat.put("itp", itp);
        chat.put("wds", wds);
        if (src != null) {
            chat.put("src", src);
        }
        chat.put("curcs", Long.parseLong(session.agent.userId));
        publishChat(session, session.agent.userId, chat);
    }

    /** Serves the bytes as a file, as an upload does; returns its path on this server. */
    public String serve(String fileName, byte[] bytes) {
        String path = "core/files/" + ids.incrementAndGet() + "_" + fileName;
        uploads.put(path, bytes);
        server.route(path, r -> {
            fetches.merge(path, 1, Integer::sum);
            return bytes;
        });
        return path;
    }

    private void publishChat(Session session, String fromId, Map<String, Object> body) {
        long index = server.nextChatIndex(company.antAppkey, session.seId);
        JsonArray slots = JsonParser.parseString("[2,1,0,0]").getAsJsonArray();
        slots.add(UUID.randomUUID().toString());
        slots.add(company.antAppkey);
        slots.add(fromId);
        slots.add(session.seId);
        slots.add(session.seId);
        slots.add(index);
        slots.add(System.currentTimeMillis());
        slots.add(StubServer.GSON.toJson(body));
        slots.add("");
        store(session, body);
        server.publish(company.antAppkey + "/" + session.seId, "[[1001]," + slots + "]");
    }

    private void publishJoined(Session session, Agent agent) {
        JsonObject room = new JsonObject();
        JsonArray members = new JsonArray();
        JsonObject member = new JsonObject();
        member.addProperty("userId", agent.userId);
        member.addProperty("userName", agent.userName);
        members.add(member);
        room.add("members", members);
        room.addProperty("operateId", agent.userId);
        server.publish(company.antAppkey + "/" + session.seId, server.event(company.antAppkey, session.seId, 2203, room.toString()));
    }

    private void publishQueue() {
        JsonObject content = new JsonObject();
        content.addProperty("itp", "-3");
        content.addProperty("wds", queue.toString().replace(" ", ""));
        JsonArray slots = new JsonArray();
        slots.add("v" + company.companyCode);
        slots.add(content.toString());
        server.publish(company.antAppkey + "/v" + company.companyCode, "[[1998]," + slots + "]");
    }

    /** Runs the push once the visitor listens to the room and the company topic (up to 20 s). */
    private void whenListening(Session session, Runnable push) {
        Thread thread = new Thread(() -> {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                if (server.isSubscribed(session.visitorId, company.antAppkey + "/" + session.seId)
                        && server.isSubscribed(session.visitorId, company.antAppkey + "/v" + company.companyCode)) {
                    synchronized (CsArea.this) {
                        push.run();
                    }
                    return;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "cs-push-" + session.seId);
        thread.setDaemon(true);
        thread.start();
    }

    /** Runs the push half a second after the reply, as the server's message queue delivers it. */
    private void later(Runnable push) {
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
            push.run();
        }, "cs-push-later");
        thread.setDaemon(true);
        thread.start();
    }

    /** Keeps the visitor's messages sent to a session room as its history. */
    private void record(String payload) {
        JsonArray slots = JsonParser.parseString(payload).getAsJsonArray().get(1).getAsJsonArray();
        Session session = sessions.get(slots.get(7).getAsString());
        if (session != null && !slots.get(11).isJsonNull()) {
            JsonObject envelope = JsonParser.parseString(slots.get(11).getAsString()).getAsJsonObject();
            Map<String, Object> chat = new LinkedHashMap<>();
            for (String key : Arrays.asList("itp", "wds", "src", "curcs")) {
                if (envelope.has(key)) {
                    chat.put(key, envelope.get(key).getAsString());
                }
            }
            store(session, chat);
        }
    }

    private void store(Session session, Map<String, Object> body) {
        Map<String, Object> chat = new LinkedHashMap<>(body);
        synchronized (session.chats) {
            chat.put("chatId", session.seId + "_" + (session.chats.size() + 1));
            chat.put("localCreateTime", System.currentTimeMillis());
            session.chats.add(chat);
        }
    }

    /** Keeps the part named "file" and serves it back at the returned fileUrl. */
    private Map<String, Object> upload(StubServer.Request request) {
        String[] part = request.filePart();
        int name = part == null ? -1 : part[0].indexOf("filename=\"");
        if (name < 0) {
            return ok("result", "no file", false);
        }
        String fileName = part[0].substring(name + 10, part[0].indexOf('"', name + 10));
        String path = serve(fileName, part[1].getBytes(StandardCharsets.ISO_8859_1));
        Map<String, Object> reply = ok("fileUrl", "http://" + request.host() + ":" + server.httpPort() + "/" + path);
        reply.put("thumbUrl", null);
        return reply;
    }
}
