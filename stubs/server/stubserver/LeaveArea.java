// Stands in for the customer-service server's leave-message settings and its SDK upgrade check (the offered version and the APK download).
package stubserver;

import java.nio.charset.StandardCharsets;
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
        CsArea cs = server.area(CsArea.class);
        cs.route("findLeaveMsgSetting", request -> CsArea.ok("data", cs.company.leaveMsgSetting));
        // no company code comes with the upgrade check
        server.route("core/openSdk.upgrade.do", request -> {
            Map<String, Object> reply = CsArea.ok("url", "http://" + request.host() + ":" + server.httpPort() + "/" + APK_PATH);
            reply.putAll(cs.company.upgrade);
            return reply;
        });
        server.route(APK_PATH, request -> apk);
    }
}
