// Stands in for the messaging server's file store: the MD5 check, uploads and downloads, kept in memory.
package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * im/validateFileMD5?md5= answers {dowmnloadUrl} when the file is held and error 4004 when not;
 * im/uploadFile takes the multipart part named "file", keeps it by its MD5 and answers
 * {dowmnloadUrl}; that URL, im/downloadFile?md5=, gives the file's bytes.
 */
public class FileArea implements StubServer.Area {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    @Override
    public void install(StubServer server) {
        server.route("im/validateFileMD5", request -> files.containsKey(String.valueOf(request.param("md5")))
                ? StubServer.ok(link(server, request.param("md5"))) : StubServer.error(4004, "no such file"));
        server.route("im/uploadFile", request -> {
            String[] part = request.filePart();
            if (part == null) {
                return StubServer.error(4001, "no file");
            }
            byte[] file = part[1].getBytes(StandardCharsets.ISO_8859_1);
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(file)));
            files.put(md5, file);
            return StubServer.ok(link(server, md5));
        });
        server.route("im/downloadFile", request -> Objects.requireNonNull(files.get(String.valueOf(request.param("md5"))), "no such file"));
    }

    private static Map<String, String> link(StubServer server, String md5) {
        return Collections.singletonMap("dowmnloadUrl", server.baseUrl() + "/im/downloadFile?md5=" + md5);
    }
}
