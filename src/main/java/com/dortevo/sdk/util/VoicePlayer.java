/*
 * Holds the single MediaPlayer for voice playback in a shared instance. stop ends and releases
 * that player and clears the field, so a new player can take its place.
 */
package com.dortevo.sdk.util;

import android.media.MediaPlayer;

/**
 * One player for all voice messages, so starting one stops the other.
 */
public final class VoicePlayer {
    private static final VoicePlayer INSTANCE = new VoicePlayer();
    public MediaPlayer mediaPlayer;
    public PlayCallback callback;

    public static VoicePlayer getInstance() {
        return INSTANCE;
    }

    public void stop() {
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException if the player was never started or has already
                // stopped; release still runs after it.
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            // Cleared so that a second stop does nothing and nothing reuses the released player.
            mediaPlayer = null;
        }
    }

    public interface PlayCallback {
        void onComplete();
    }
}
