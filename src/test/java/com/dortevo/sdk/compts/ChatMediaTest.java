/*
 * Exercises the media paths of ChatActivity under Robolectric against a stub company. These cover
 * the emoji panel and how it shares space with the keyboard, picking and sending photos and
 * zooming one, recording and sending voice, resending a failed upload, and downloading and playing
 * an agent's voice. Tests drive real views and feed permission results, activity results and
 * touches by hand. They then check the adapter items, the database rows and what the stub recorded
 * in chats, uploads and fetches. Helpers find rows by message type and dispatch touches that idle
 * the main looper afterwards.
 */
package com.dortevo.sdk.compts;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.dortevo.sdk.compts.CsTestSupport.await;
import static com.dortevo.sdk.compts.CsTestSupport.freshCompany;
import static com.dortevo.sdk.compts.CsTestSupport.notice;
import static com.dortevo.sdk.compts.CsTestSupport.open;
import static com.dortevo.sdk.compts.CsTestSupport.openChat;
import static com.dortevo.sdk.compts.CsTestSupport.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.dortevo.sdk.R;
import com.dortevo.sdk.chatview.layout.KeyboardDetectorRelativeLayout;
import com.dortevo.sdk.db.ChatDbHelper;
import com.dortevo.sdk.model.ChatMessage;
import com.dortevo.sdk.util.SdkConfig;
import com.dortevo.sdk.util.VoicePlayer;
import com.dortevo.sdk.views.ChatMsgLayout;
import com.dortevo.sdk.views.TouchImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import stubserver.CsArea;

@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
    /**
     * Set by each test through openChat(cs = freshCompany()) and read by chats().
     */
    private CsArea cs;

    @After
    public void tearDown() throws Exception {
        CsTestSupport.tearDown();
    }

    private List<Map<String, Object>> chats() {
        return cs.sessions.get(SdkConfig.getRoomId()).chats;
    }

    /**
     * Depth-first search that checks the root first and then each child in order, returning the
     * first view of the type, or null when the subtree has none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row's bubble of the last listed message of the type. */
    private static ChatMsgLayout bubble(ChatActivity chat, int itp) {
        shown(chat);
        ViewGroup list = chat.findViewById(R.id.lv_msg);
        ChatMsgLayout found = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            ChatMsgLayout layout = find(list.getChildAt(i), ChatMsgLayout.class);
            // Each row's layout carries its adapter position as its tag. The loop keeps
            // overwriting found, so the lowest attached row of that type wins, and null comes back
            // if none is attached.
            if (layout != null && chat.adapter.getItem((Integer) layout.getTag()).getItp() == itp) {
                found = layout;
            }
        }
        return found;
    }

    /**
     * Walks every adapter item and keeps the last one of the type, or null if there is none.
     */
    private static ChatMessage last(ChatActivity chat, int itp) {
        ChatMessage found = null;
        for (ChatMessage message : chat.adapter.getItems()) {
            if (message.getItp() == itp) {
                found = message;
            }
        }
        return found;
    }

    private static ChatMessage stored(ChatActivity chat, ChatMessage message) throws Exception {
        // Re-reads the row by its database id so assertions see what was persisted, not the
        // in-memory object.
        return (ChatMessage) ChatDbHelper.getInstance(chat).getDao(ChatMessage.class).queryForId(message.getId());
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // A single touch at (10, 10); idling the main looper afterwards runs whatever the touch
        // posted before the test goes on.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the talk button for a second while the microphone (here the test) fills the file. */
    private static void recordVoice(ChatActivity chat, byte[] sound) throws Exception {
        View talk = chat.findViewById(R.id.btn_hold_talk);
        touch(talk, MotionEvent.ACTION_DOWN);
        // The private voiceFile is read after ACTION_DOWN, and the given bytes become that file's
        // content.
        Field field = chat.inputFragment.getClass().getDeclaredField("voiceFile");
        field.setAccessible(true);
        Files.write(((File) field.get(chat.inputFragment)).toPath(), sound);
        // Holding past one second is what makes the voice test expect a sent length of 1.
        Thread.sleep(1100);
        touch(talk, MotionEvent.ACTION_UP);
    }

    @Test
    public void emojiPanelAndKeyboardShareTheSpaceBelowTheInput() throws Exception {
        ChatActivity chat = openChat(cs = freshCompany());
        EditText input = chat.findViewById(R.id.et_input);
        View panel = chat.findViewById(R.id.emotion_view);
        chat.findViewById(R.id.tv_emoji).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Measured at a fixed 1080 by 600 before its emoji grid is searched and clicked.
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        GridView page = find(panel, GridView.class);
        // Item 0 inserts its tag twice; the last item deletes one whole tag, so "[1f600][1f600]"
        // becomes "[1f600]".
        page.performItemClick(null, 0, 0);
        page.performItemClick(null, 0, 0);
        assertEquals("[1f600][1f600]", input.getText().toString());
        page.performItemClick(null, page.getCount() - 1, 0);
        assertEquals("[1f600]", input.getText().toString());

        KeyboardDetectorRelativeLayout root = chat.findViewById(R.id.chat_root);
        // Laying out at 1800 then 1000 tall shrinks the root by 800, which the layout reports as
        // the keyboard opening, and that hides the panel.
        root.layout(0, 0, 1080, 1800);
        root.layout(0, 0, 1080, 1000);
        assertTrue(chat.inputFragment.keyboardShowing);
        assertEquals(View.GONE, panel.getVisibility());
        // With the keyboard up, the emoji tap leaves the panel hidden until the root grows back to
        // 1800. The panel then takes the 800 the keyboard used.
        chat.findViewById(R.id.tv_emoji).performClick();
        assertEquals("the panel waits for the keyboard to go", View.GONE, panel.getVisibility());
        root.layout(0, 0, 1080, 1800);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(800, panel.getLayoutParams().height);

        // Back is consumed while the panel is open: it closes the panel and the activity keeps
        // running.
        assertTrue(chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void photoAsksForTheCameraThenSendsThePickedImagesWhichOpenZoomedAndClose() throws Exception {
        ChatActivity chat = openChat(cs = freshCompany());
        // Three image rows are added, but only a.png and b.png get a real 64 by 48 PNG at their
        // DATA path, so the selector must list two.
        for (String name : new String[]{"gone.png", "a.png", "b.png"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            Uri image = chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (Cursor row = chat.getContentResolver().query(image, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                row.moveToFirst();
                File file = new File(row.getString(0));
                if (!name.startsWith("gone")) {
                    file.getParentFile().mkdirs();
                    ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
                }
            }
        }

        // The first tap asks for the camera only. The grant is then fed in with request code 4,
        // and the second tap starts the image selector.
        chat.findViewById(R.id.tv_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{CAMERA}, shadowOf(chat).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE);
        chat.onRequestPermissionsResult(4, new String[]{CAMERA}, new int[]{PERMISSION_GRANTED});
        chat.findViewById(R.id.tv_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // The selector is started with a maximum of nine picks.
        assertEquals(9, request.getIntExtra("MaxSelectNum", 0));
        ImageSelectorActivity selector = open(ImageSelectorActivity.class);
        GridView grid = selector.findViewById(R.id.gv_images);
        assertEquals(2, grid.getCount());
        // The second listed image's path is kept because the last image row, tapped below, must
        // open it, so the picks are sent in the order chosen.
        File second = new File(grid.getItemAtPosition(1).toString());
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        selector.findViewById(R.id.btn_done).performClick();
        assertTrue(selector.isFinishing());
        // The selector's result is handed back to the chat under the same request intent, which
        // sends both picks.
        shadowOf(chat).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        await(() -> chats().size() == 2);
        for (Map<String, Object> sent : chats()) {
            assertEquals("1", sent.get("itp"));
            String path = String.valueOf(sent.get("src")).replaceFirst("^http://[^/]+/", "");
            assertTrue(path.endsWith(".png"));
            assertTrue(sent.get("wds").toString().contains("\"size\":" + cs.uploads.get(path).length));
        }
        // Waits for the last image to reach send state 2, the same sent state the other tests wait
        // for.
        await(() -> last(chat, 1).getSendState() == 2);

        bubble(chat, 1).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(second.toURI().toString(), view.getStringExtra("KEY_IMAGE_URL"));
        PhotoViewActivity photo = open(PhotoViewActivity.class);
        TouchImageView image = photo.findViewById(R.id.iv);
        await(() -> image.getDrawable() != null);
        // After layout the fitted scale is read. Pinching at spans 200, 300 and 900 then zooms by
        // 900 / 300 = 3, because the move to 300 only starts the gesture.
        image.layout(0, 0, 1080, 1800);
        float fitted = scale(image);
        pinch(image, 200, 300, 900);
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        assertEquals(3 * fitted, scale(image), 0.01f);
        // A single tap on the image closes the viewer.
        image.performClick();
        assertTrue(photo.isFinishing());
    }

    /**
     * Horizontal scale factor of the image matrix; the pinch check compares it before and after.
     */
    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers go down the first distance apart and move to the others; the first move starts the gesture. */
    private static void pinch(View view, float... spans) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Pointer ids 0 and 1. ACTION_DOWN carries only the first finger, ACTION_POINTER_DOWN with
        // index 1 shifted in adds the second, and each move comes 20 ms after the one before.
        ids[1].id = 1;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, ids, fingers(spans[0]), 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, fingers(spans[0]), 0, 0, 1, 1, 0, 0, 0, 0));
        for (int i = 1; i < spans.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, 2, ids, fingers(spans[i]), 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    private static MotionEvent.PointerCoords[] fingers(float span) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Two fingers level at y 900, centred on x 540 and span apart, e.g. span 300 gives x 390
        // and 690; pressure and size are set to 1.
        coords[0].x = 540 - span / 2;
        coords[1].x = 540 + span / 2;
        coords[0].y = coords[1].y = 900;
        coords[0].pressure = coords[1].pressure = coords[0].size = coords[1].size = 1;
        return coords;
    }

    @Test
    public void voiceAsksForTheMicrophoneAndIsUploadedAndSentWithItsLength() throws Exception {
        ChatActivity chat = openChat(cs = freshCompany());
        chat.findViewById(R.id.tv_voice_mode).performClick();
        // Voice mode hides the text field in favour of the hold-to-talk button.
        assertEquals(View.GONE, chat.findViewById(R.id.et_input).getVisibility());
        touch(chat.findViewById(R.id.btn_hold_talk), MotionEvent.ACTION_DOWN);
        // Without the permission, pressing asks for the microphone. A denial fed in with request
        // code 0 shows a toast, and the release ends that press.
        assertArrayEquals(new String[]{RECORD_AUDIO}, shadowOf(chat).getLastRequestedPermission().requestedPermissions);
        chat.onRequestPermissionsResult(0, new String[]{RECORD_AUDIO}, new int[]{PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未获得权限，无法使用该功能", ShadowToast.getTextOfLatestToast());
        touch(chat.findViewById(R.id.btn_hold_talk), MotionEvent.ACTION_UP);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        // The bytes the recording is made to hold; the upload the stub stores must match them
        // exactly.
        byte[] sound = "#!AMR\n voice".getBytes();
        recordVoice(chat, sound);
        await(() -> chats().size() == 1);
        assertEquals("3", chats().get(0).get("itp"));
        // wds carries the voice length, 1 after the 1.1 s hold.
        assertEquals("1", chats().get(0).get("wds"));
        String path = String.valueOf(chats().get(0).get("src")).replaceFirst("^http://[^/]+/", "");
        assertArrayEquals(sound, cs.uploads.get(path));
        await(() -> last(chat, 3).getSendState() == 2);
    }

    @Test
    public void aFailedUploadIsMarkedWithAToastAndTappingItsStatusSendsItAgain() throws Exception {
        ChatActivity chat = openChat(cs = freshCompany());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        chat.findViewById(R.id.tv_voice_mode).performClick();
        // With uploads failing, the voice ends in send state 3 both in the adapter and in the
        // database, with a toast and a visible status view beside the bubble.
        cs.failing.add("core/fileUpload.upload.do");
        recordVoice(chat, "#!AMR\n".getBytes());
        await(() -> last(chat, 3).getSendState() == 3);
        assertEquals("发送失败，请重试", ShadowToast.getTextOfLatestToast());
        ChatMessage failed = last(chat, 3);
        assertEquals(3, stored(chat, failed).getSendState());
        // The status view is looked up in the bubble's parent, the row that holds both.
        View status = ((View) bubble(chat, 3).getParent()).findViewById(R.id.tv_stat);
        assertEquals(View.VISIBLE, status.getVisibility());

        cs.failing.clear();
        // Tapping the status sets the state back to 1 at once. The retried send then reaches state
        // 2 and becomes the only chat the stub recorded, since the failed attempt never reached
        // it.
        status.performClick();
        assertEquals(1, failed.getSendState());
        await(() -> chats().size() == 1 && failed.getSendState() == 2);
        assertEquals("3", chats().get(0).get("itp"));
    }

    @Test
    public void theAgentsVoiceIsDownloadedOncePlayedWithItsAnimationAndMarkedRead() throws Exception {
        ChatActivity chat = openChat(cs = freshCompany());
        await(() -> notice(chat).equals("您正在和客服小王对话"));
        // serve stores the bytes on the stub and returns their path, which forms the download URL.
        String path = cs.serve("hello.amr", "#!AMR\n hello".getBytes());
        String url = CsTestSupport.server().baseUrl() + "/" + path;
        // The agent sends a type 3 message with wds "3" and that URL as its source; once a local
        // file is set, the download has finished.
        cs.agentSends(SdkConfig.getRoomId(), 3, "3", url);
        await(() -> last(chat, 3) != null && last(chat, 3).getLocalFile() != null);
        ChatMessage voice = last(chat, 3);
        // getDownloadFile maps the URL to the file the voice must be saved in, and its bytes must
        // equal what was served. The message stays unread, with its length shown as "3″".
        File file = SdkConfig.getDownloadFile(chat, url);
        assertEquals(file.getAbsolutePath(), voice.getLocalFile());
        assertArrayEquals(cs.uploads.get(path), Files.readAllBytes(file.toPath()));
        assertTrue(voice.isUnread());
        assertEquals("3″", CsTestSupport.textView(chat.findViewById(R.id.lv_msg), "″").getText().toString());

        // Gives the media shadow a 3000 ms clip for that file so playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ChatMsgLayout bubble = bubble(chat, 3);
        bubble.performClick();
        assertTrue(VoicePlayer.getInstance().mediaPlayer.isPlaying());
        // Playing clears unread in memory and in the database, and the icon cycles through its
        // playing frames.
        assertFalse(voice.isUnread());
        assertFalse(stored(chat, voice).isUnread());
        ImageView icon = bubble.getVoiceImage();
        await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.voice_playing_left_02);
        await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.voice_playing_left_01);

        // A second tap stops playback, drops the player and resets the icon; a fetch count of 1
        // shows the file was downloaded only once.
        bubble.performClick();
        assertTrue(VoicePlayer.getInstance().mediaPlayer == null);
        await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.chat_msg_voice_left);
        assertEquals(Integer.valueOf(1), cs.fetches.get(path));
    }

    @Test
    public void aVoiceThatCannotBeWrittenToDiskIsReportedAsAFailedDownload() throws Exception {
        ChatActivity chat = openChat(cs = freshCompany());
        await(() -> notice(chat).equals("您正在和客服小王对话"));
        String url = CsTestSupport.server().baseUrl() + "/" + cs.serve("hello.amr", "#!AMR\n hello".getBytes());
        // A directory is made at the temp file path so the download cannot be written there.
        assertTrue(SdkConfig.getTempFile(chat, url).mkdirs());
        cs.agentSends(SdkConfig.getRoomId(), 3, "3", url);
        // Finds the first download-completed broadcast, or null until one is sent.
        Supplier<Intent> done = () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> "action_download_completed".equals(intent.getAction())).findFirst().orElse(null);
        await(() -> done.get() != null);
        // The broadcast must report failure and name the URL.
        assertFalse(done.get().getBooleanExtra("KEY_DOWNLOAD_STATUS", true));
        assertEquals(url, done.get().getStringExtra("KEY_FILE_URL"));
    }
}
