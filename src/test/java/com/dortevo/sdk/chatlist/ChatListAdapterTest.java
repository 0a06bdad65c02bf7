/*
 * Checks the time label ChatListAdapter puts above a notice row for messages from today,
 * yesterday, the day before and earlier. Each notice is followed by a second row five minutes
 * later, whose label must use the same format.
 */
package com.dortevo.sdk.chatlist;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.format.DateFormat;
import android.widget.ListView;
import android.widget.TextView;

import com.dortevo.sdk.R;
import com.dortevo.sdk.chatview.state.FlagState;
import com.dortevo.sdk.model.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ChatListAdapterTest {

    @Test
    public void theTimeAboveAMessageNamesYesterdayAndTheDayBefore() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // Indexed by how many days back the message is: today shows only the time, one and two
        // days back add fixed day words, and older messages show the full date.
        String[] labels = {"HH:mm", "昨天 HH:mm", "前天 HH:mm", "yyyy-MM-dd HH:mm"};
        for (int days = 0; days < labels.length; days++) {
            ChatListAdapter adapter = new ChatListAdapter(host, new FlagState());
            ChatMessage notice = new ChatMessage();
            notice.setItp(6);
            notice.setWds("会话已开始");
            // Ten minutes before now, minus whole days; e.g. days 1 gives 86,400,000 + 600,000 ms,
            // which is 24 h 10 min ago.
            notice.setLocalCreateTime(new Date(System.currentTimeMillis() - days * 86400000L - 600000L));
            adapter.append(notice);
            TextView time = adapter.getView(0, null, new ListView(host)).findViewById(R.id.tv_time);
            assertEquals(DateFormat.format(labels[days], notice.getLocalCreateTime()).toString(), time.getText().toString());

            ChatMessage next = new ChatMessage();
            next.setItp(6);
            next.setWds("客服已接入");
            next.setLocalCreateTime(new Date(notice.getLocalCreateTime().getTime() + 300000L));
            adapter.append(next);
            time = adapter.getView(1, null, new ListView(host)).findViewById(R.id.tv_time);
            assertEquals("a few minutes after the one before", DateFormat.format(labels[days], next.getLocalCreateTime()).toString(), time.getText().toString());
        }
    }
}
