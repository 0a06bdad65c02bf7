/*
 * Runs on the adapter's Timer thread every 250 ms and posts frame numbers to the adapter's
 * voiceHandler. While the message plays, it advances animFrame modulo 3. Once playback stops, it
 * posts 3 for the resting icon and cancels the timers, but only if it saw playback earlier.
 */
package com.dortevo.sdk.chatlist;

import android.os.Message;

import com.dortevo.sdk.model.ChatMessage;

import java.util.TimerTask;

final class VoiceAnimTask extends TimerTask {
    public boolean wasPlaying = false;
    final ChatListAdapter adapter;
    final ChatMessage message;
    VoiceAnimTask(ChatListAdapter adapter, ChatMessage message) {
        this.adapter = adapter;
        this.message = message;
    }
    @Override
    public void run() {
        if(message.isVoicePlaying()) {
            wasPlaying = true;
            // Example: animFrame 1 becomes 2, then 0, then 1, so the icon cycles through rest,
            // frame one and frame two.
            adapter.animFrame = (adapter.animFrame + 1) % 3;
            Message msg = new Message();
            msg.what = adapter.animFrame;
            adapter.voiceHandler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 3;	//停止播放动画
            adapter.voiceHandler.sendMessage(msg);
            // A task started for a message that is not playing never sets wasPlaying, so it keeps
            // posting 3 until cancelTimers is called from elsewhere.
            if(wasPlaying) { //如果曾经播放过，则需要取消计时器线程
                adapter.cancelTimers();
            }
        }
    }
}
