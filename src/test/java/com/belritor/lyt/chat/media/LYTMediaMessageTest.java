/*
 * Sends image, voice and file messages from the logged-in client to a Peer and reads the message
 * body that the peer receives. It then downloads the uploaded bytes again to compare them.
 * Events.listen() records client events, and each send is followed by events.await with the number
 * of sends made so far. The last two tests drive LYTFileManager directly. They check upload
 * progress, the uploaded URL and upload errors, and then download progress, including the -1 value
 * reported when a download fails. serverHas asks the server's validateFileMD5 endpoint whether it
 * already stores a given content.
 */
package com.belritor.lyt.chat.media;

import static com.belritor.lyt.chat.ImTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.belritor.lyt.chat.ImTestSupport;
import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTZImageMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZNormalFileMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZVoiceMessageBody;
import com.belritor.lyt.chat.chat.Events;
import com.belritor.lyt.chat.manager.LYTFileManager;
import com.belritor.lyt.chat.manager.util.LYTMd5Utils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LYTMediaMessageTest {
    /**
     * Chat type as its enum ordinal, the int the message builder takes.
     */
    private static final int CHAT = LYTMessage.ChatType.Chat.ordinal();

    @Rule
    public final ExternalResource session = ImTestSupport.session();

    private static File file(String name, byte[] bytes) throws Exception {
        // Files live under the Robolectric application's files directory.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static JsonObject body(ImTestSupport.Peer peer) throws Exception {
        // The peer's next message is a JSON array whose slot 11 holds the body as a JSON string,
        // so it is parsed a second time.
        return JsonParser.parseString(peer.nextMessage().get(11).getAsString()).getAsJsonObject();
    }

    private static boolean serverHas(byte[] bytes) throws Exception {
        // Hex MD5 of the bytes, asked of validateFileMD5 by plain GET; errorCode 0 means the
        // server already holds that content.
        String md5 = LYTMd5Utils.bytesToHexString(MessageDigest.getInstance("MD5").digest(bytes));
        String reply = new String(ImTestSupport.download(ImTestSupport.server().baseUrl() + "/im/validateFileMD5?md5=" + md5), StandardCharsets.UTF_8);
        return JsonParser.parseString(reply).getAsJsonObject().get("errorCode").getAsInt() == 0;
    }

    @Test
    public void imageIsScaledForSendingUnlessTheOriginalIsAskedFor() throws Exception {
        ImTestSupport.login("5201");
        try (ImTestSupport.Peer peer = new ImTestSupport.Peer("5202")) {
            File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
            // A blank 1280 by 1920 PNG, large enough that the sent copy is scaled.
            ImageIO.write(new BufferedImage(1280, 1920, BufferedImage.TYPE_INT_RGB), "png", picture);
            Events events = Events.listen();

            int sent = 0;
            // The scaled send comes first and the original second; ++sent makes the awaited counts
            // 1 and then 2.
            for (boolean original : new boolean[]{false, true}) {
                LYTZImageMessageBody image = new LYTZImageMessageBody();
                image.setLocalUrl(picture.getPath());
                image.setSendOriginalImage(original);
                LYTClient.get().getChatManager().sendMessage(Events.message(image, "5202", CHAT));
                events.await("changed 2", ++sent);

                JsonObject body = body(peer);
                // Without the original flag both sides are halved, 1280x1920 to 640x960; with it
                // the size is unchanged.
                assertEquals(original ? 1280 : 640, body.get("width").getAsInt());
                assertEquals(original ? 1920 : 960, body.get("height").getAsInt());
                // The sender's local path is sent empty; the peer gets only picUrl.
                assertTrue(body.get("localUrl").getAsString().isEmpty());
                byte[] stored = ImTestSupport.download(body.get("picUrl").getAsString());
                if (original) {
                    assertArrayEquals(Files.readAllBytes(picture.toPath()), stored);
                } else {
                    // The scaled upload is only checked to differ in length from the source file.
                    assertNotEquals(Files.readAllBytes(picture.toPath()).length, stored.length);
                }
            }
        }
    }

    @Test
    public void voiceAndFileAreUploadedWhenTheServerLacksThemAndReachThePeerAsUrls() throws Exception {
        ImTestSupport.login("5211");
        try (ImTestSupport.Peer peer = new ImTestSupport.Peer("5212")) {
            // nanoTime makes the content new on every run, so the server must lack it before the
            // send, as asserted.
            byte[] recording = ("voice " + System.nanoTime()).getBytes();
            File voice = file("note.amr", recording);
            assertFalse(serverHas(recording));
            Events events = Events.listen();

            LYTZVoiceMessageBody audio = new LYTZVoiceMessageBody();
            audio.setLocalUrl(voice.getPath());
            LYTClient.get().getChatManager().sendMessage(Events.message(audio, "5212", CHAT));
            events.await("changed 2", 1);
            // The peer gets a URL, and downloading it returns the recording's exact bytes.
            String audioUrl = body(peer).get("audioUrl").getAsString();
            assertArrayEquals(recording, ImTestSupport.download(audioUrl));
            assertTrue(serverHas(recording));

            LYTZNormalFileMessageBody document = new LYTZNormalFileMessageBody();
            // The same file sent as a normal file carries the same URL as the voice message, since
            // its bytes are already on the server.
            document.setLocalUrl(voice.getPath());
            LYTClient.get().getChatManager().sendMessage(Events.message(document, "5212", CHAT));
            events.await("changed 2", 2);
            assertEquals(audioUrl, body(peer).get("fileUrl").getAsString());
        }
    }

    @Test
    public void uploadReportsProgressAndAReceivedFileDownloadsToTheListener() throws Exception {
        ImTestSupport.login("5221");
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) {
            // The byte pattern from i * 7 plus nanoTime, cut to a byte, makes the content differ
            // from run to run.
            bytes[i] = (byte) (i * 7 + System.nanoTime());
        }
        File upload = file("report.pdf", bytes);
        List<Long> progress = new CopyOnWriteArrayList<>();
        AtomicReference<String> uploaded = new AtomicReference<>();
        LYTFileManager files = LYTClient.get().getFileManager();
        // The listener records every written count, and either the URL or an "error ..." text, so
        // the await ends on success or failure alike.
        files.onUploadIcon(upload.getPath()).listener(new LYTFileManager.LYTPicListener() {
            @Override
            public void onRequestProgress(String name, long written, long total) {
                progress.add(written);
            }

            @Override
            public void onUploadSuccess(String path, String url) {
                uploaded.set(url);
            }

            @Override
            public void onUploadError(String path, Throwable throwable) {
                uploaded.set("error " + throwable);
            }
        });
        await(() -> uploaded.get() != null);
        // The reply text is the assertion message, so an error shows here instead of a bare
        // failure.
        assertTrue(uploaded.get(), uploaded.get().startsWith("http"));
        // The last reported count must equal the full 20000 bytes.
        assertEquals(bytes.length, (long) progress.get(progress.size() - 1));

        Events events = Events.listen();
        try (ImTestSupport.Peer peer = new ImTestSupport.Peer("5222")) {
            String conversationId = LYTClient.get().getChatManager().createSessionId("5222");
            // Peer 5222 sends type "1005" with the uploaded URL as fileUrl; the peer is closed
            // after sending, and the client then receives it.
            peer.send("1005", CHAT, "5221", conversationId, "{\"fileUrl\":\"" + uploaded.get() + "\"}");
        }
        LYTMessage received = events.await("received 1005");
        String url = ((LYTZNormalFileMessageBody) received.getLytObject().getLytzMessageBody()).getFileUrl();
        // The subfolder "in" under the cache directory is the target; the file manager writes the
        // download there.
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in/report.pdf");
        List<Integer> downloading = new CopyOnWriteArrayList<>();
        AtomicReference<File> done = new AtomicReference<>();
        files.listener(new LYTFileManager.LYTDownloadPicListener() {
            @Override
            public void onDownloadProgess(String path, int percent) {
                downloading.add(percent);
            }

            @Override
            public void onDownload(String path, File file) {
                done.set(file);
            }
        });
        // The listener registered just before receives both progress and completion for this
        // download.
        files.onDownloadFile(url, target);
        await(() -> done.get() != null);
        assertArrayEquals(bytes, Files.readAllBytes(done.get().toPath()));
        // The final progress value must be 100.
        assertEquals(100, (int) downloading.get(downloading.size() - 1));

        // One URL points at a port with nothing listening, the other at the server with an unknown
        // md5; each must end with progress -1.
        for (String failing : new String[]{"http://127.0.0.1:1/im/downloadFile?md5=x", ImTestSupport.server().baseUrl() + "/im/downloadFile?md5=x"}) {
            downloading.clear();
            files.onDownloadFile(failing, new File(target.getParentFile(), "failed.pdf"));
            await(() -> downloading.contains(-1));
        }
    }

    @Test
    public void anUploadThatCannotStartOrWhoseCheckFailsReportsAnError() throws Exception {
        ImTestSupport.login("5231");
        LYTFileManager files = LYTClient.get().getFileManager();
        AtomicReference<Throwable> failed = new AtomicReference<>();
        LYTFileManager.LYTPicListener listener = new LYTFileManager.LYTPicListener() {
            @Override
            public void onRequestProgress(String name, long written, long total) {
            }

            @Override
            public void onUploadSuccess(String path, String url) {
            }

            @Override
            public void onUploadError(String path, Throwable throwable) {
                failed.set(throwable);
            }
        };
        // A path with no file fails before any request, with the message checked below.
        files.onUploadIcon(new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.png").getPath()).listener(listener);
        await(() -> failed.get() != null);
        assertEquals("File not exists or can not be read", failed.get().getMessage());

        failed.set(null);
        // Every request to validateFileMD5 fails while this entry is present, so the upload check
        // fails and must report onUploadError.
        ImTestSupport.server().failing.add("im/validateFileMD5");
        try {
            files.onUploadIcon(file("kept.txt", "kept".getBytes()).getPath()).listener(listener);
            await(() -> failed.get() != null);
        } finally {
            // Cleared in finally so the failing endpoint doesn't reach later calls, even when the
            // await times out.
            ImTestSupport.server().failing.clear();
        }
    }
}
