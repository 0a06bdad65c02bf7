// Stands in for the customer-service server's leave-message settings and its SDK upgrade check (the offered version and the APK download).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Routes core/openSdk.findLeaveMsgSetting.do and core/openSdk.upgrade.do from CsArea's company
 * (leaveMsgSetting and upgrade in stubs/cs-company.json), and serves the APK at core/files/chat_sdk.apk.
 * Left messages are CsArea's (leaveMessage.do).
 */
public class LeaveArea implements StubServer.Area {
    public static final String APK_PATH = "core/files/chat_sdk.apk";
    /** The bytes of the offered APK. */
    public volatile byte[] apk = "PK\u0003\u0004 stand-in apk".getBytes(StandardCharsets.ISO_8859_1);

    @Override
    public void install(StubServer server) {
        server.route("core/openSdk.findLeaveMsgSetting.do", request -> {
            CsArea.Company company = server.area(CsArea.class).company;
            boolean known = company.companyCode.equals(request.param("companyCode"));
            Map<String, Object> reply = reply(known);
            reply.put(known ? "data" : "result", known ? company.leaveMsgSetting : "unknown company");
            return reply;
        });
        server.route("core/openSdk.upgrade.do", request -> {
            Map<String, Object> reply = reply(true);
            reply.putAll(server.area(CsArea.class).company.upgrade);
            reply.put("url", "http://" + request.host() + ":" + server.httpPort() + "/" + APK_PATH);
            return reply;
        });
        server.route(APK_PATH, request -> apk);
    }

    private static Map<String, Object> reply(boolean success) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", success);
        reply.put("errorCode", success ? "0" : "1");
        return reply;
    }
}
