/*
 * Builds the chat input bar and sends its results to an InputCallback: typed text, emoji tags,
 * held-to-talk voice and picked pictures. keyboardShowing and pendingAction are shared with the
 * hosting activity, so the emoji panel opens only after the keyboard has gone down. Recording
 * needs a set order of calls. Pressing the talk button posts a PermissionBean, the activity then
 * calls startVoiceRecord, and releasing the button calls stopVoiceRecord. recorder, voiceFile and
 * recordStart live only between these two calls. Pictures come back through onActivityResult for
 * request 2.
 */
package com.dortevo.sdk.chatview.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dortevo.sdk.R;
import com.dortevo.sdk.bean.PermissionBean;
import com.dortevo.sdk.chatview.widgets.emotion.EmotionView;
import com.dortevo.sdk.chatview.widgets.emotion.model.Emoticon;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * The input bar: text with emoji tags, the emoji panel, voice held to talk, and pictures. Camera
 * and microphone permissions are asked through the activity by a PermissionBean event; the
 * activity then starts the image selector for request 2, or calls startVoiceRecord.
 */
public class ChatInputFragment extends Fragment {
    public boolean toCustomerEnabled;
    /**
     * Only onKeyboardHeight sets this in this file. The emoji button reads it to decide whether
     * the keyboard must go down before the panel can show.
     */
    public boolean keyboardShowing;
    /** Run by the activity once the keyboard has hidden. */
    public Runnable pendingAction;

    /**
     * May be null; every use checks it, so actions taken before setInputCallback are dropped.
     */
    private InputCallback inputCallback;
    private EditText input;
    private View panel, holdTalk;
    private TextView voiceMode;
    /**
     * Non-null only from a successful startVoiceRecord until stopVoiceRecord, which also blocks a
     * second recording from starting.
     */
    private MediaRecorder recorder;
    private File voiceFile;
    /**
     * Wall-clock start of the recording, used to work out its length in whole seconds.
     */
    private long recordStart;

    public void setInputCallback(InputCallback callback) {
        this.inputCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.chat_sdk_input_fragment, container, false);
        input = root.findViewById(R.id.et_input);
        panel = root.findViewById(R.id.emotion_view);
        holdTalk = root.findViewById(R.id.btn_hold_talk);
        voiceMode = root.findViewById(R.id.tv_voice_mode);
        root.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent untrimmed, but whitespace-only input is ignored and left in the
                // box.
                String text = input.getText().toString();
                if (text.trim().length() > 0 && inputCallback != null) {
                    inputCallback.onTextSent(text);
                    input.setText("");
                }
            }
        });
        root.findViewById(R.id.tv_emoji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases. An open panel closes. With the keyboard up, showing the panel is
                // deferred to pendingAction and the keyboard is hidden, so the two never stack.
                // Otherwise the panel opens at once.
                if (isPanelShowing()) {
                    hidePanel();
                } else if (keyboardShowing) {
                    pendingAction = new Runnable() {
                        @Override
                        public void run() {
                            panel.setVisibility(View.VISIBLE);
                        }
                    };
                    hideKeyboard();
                } else {
                    panel.setVisibility(View.VISIBLE);
                }
            }
        });
        root.findViewById(R.id.tv_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is not opened here. The activity handles the permission and starts
                // the image selector, and its result comes back in onActivityResult.
                EventBus.getDefault().post(new PermissionBean("打开相机"));
            }
        });
        voiceMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // voice is true when switching into voice mode. The label then names the mode to
                // go back to: keyboard (键盘) or voice (语音).
                boolean voice = holdTalk.getVisibility() != View.VISIBLE;
                holdTalk.setVisibility(voice ? View.VISIBLE : View.GONE);
                input.setVisibility(voice ? View.GONE : View.VISIBLE);
                voiceMode.setText(voice ? "键盘" : "语音");
                hidePanel();
            }
        });
        holdTalk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press only asks for the microphone; recording starts when the activity calls
                // startVoiceRecord. Release sends the recording and cancel discards it. Returning
                // true keeps the rest of the gesture's events coming here.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    EventBus.getDefault().post(new PermissionBean("开启录音"));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopVoiceRecord(event.getAction() == MotionEvent.ACTION_UP);
                }
                return true;
            }
        });
        ((EmotionView) panel).setOnEmotionClickListener(new EmotionView.OnEmotionClickListener() {
            @Override
            public void onEmoticonClick(Emoticon emoticon, int categoryId) {
                // Inserts the tag at the start of the selection without replacing a selected
                // range.
                input.getText().insert(input.getSelectionStart(), emoticon.getTag());
            }

            @Override
            public void onDeleteClick(Emoticon emoticon, int categoryId) {
                Editable text = input.getText();
                int end = input.getSelectionStart();
                // Deletes a whole tag when the text before the cursor ends with "]" and contains
                // "[1f", and otherwise deletes one character. With "hi[1f600]" and the cursor at
                // 9, positions 2 to 9 go and "hi" is left; with "ab" and the cursor at 2, only "b"
                // goes. At position 0 nothing happens.
                if (end > 0) {
                    String before = text.subSequence(0, end).toString();
                    int tag = before.lastIndexOf("[1f");
                    int start = before.endsWith("]") && tag >= 0 ? tag : end - 1;
                    text.delete(start, end);
                }
            }
        });
        return root;
    }

    /** The keyboard is up; the emoji panel takes its height so the bar stays in place. */
    public void onKeyboardHeight(int height) {
        keyboardShowing = true;
        // Matching the keyboard's height lets the panel and keyboard swap without moving the bar.
        // The panel is then hidden so the two are not shown together.
        panel.getLayoutParams().height = height;
        hidePanel();
    }

    public void hidePanel() {
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }

    public boolean isPanelShowing() {
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    /** The microphone is allowed: records until the talk button is released. */
    public void startVoiceRecord() {
        // Does nothing while a recording runs or once the fragment is detached from its activity.
        if (recorder != null || getActivity() == null) {
            return;
        }
        // Each recording gets its own timestamped file in the cache directory.
        voiceFile = new File(getActivity().getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, prepare, then
            // start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recordStart = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure frees the recorder and clears it, so the next press can try again and
            // nothing is sent.
            recorder.release();
            recorder = null;
        }
    }

    /** Sends what was recorded when send is true and it lasted a second or more. */
    private void stopVoiceRecord(boolean send) {
        if (recorder == null) {
            return;
        }
        // The length is cut to whole seconds, so 1999 ms gives 1 and is sent, while 999 ms gives 0
        // and is dropped.
        int seconds = (int) ((System.currentTimeMillis() - recordStart) / 1000);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // If stop throws, the recorder is still released but the recording is not sent.
            send = false;
        }
        recorder.release();
        // Cleared before the callback so that a new recording can start right away.
        recorder = null;
        if (send && seconds >= 1 && inputCallback != null) {
            // This file always passes null as the text argument.
            inputCallback.onVoiceSent(voiceFile.getAbsolutePath(), seconds, null);
        }
    }

    /** The session has ended: the input is emptied and closed. */
    public void reset() {
        if (input != null) {
            input.setText("");
        }
        hidePanel();
        // A running recording is dropped, not sent.
        stopVoiceRecord(false);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result that has data reaches onPhotoPicked.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null && inputCallback != null) {
            inputCallback.onPhotoPicked(data);
        }
    }

    public interface InputCallback {
        void onPhotoTaken(Intent intent);

        void onPhotoPicked(Intent intent);

        void onLocationPicked(Intent intent);

        void onTextSent(String text);

        /**
         * duration is in whole seconds.
         */
        void onVoiceSent(String path, int duration, String text);
    }
}
