/*
 * Checks that message bodies survive the string form used on the wire: a revoke body serialised
 * with LYTGsonUtil is rebuilt by LYTMessage.getMessage from its type code, an AT body parses from
 * its JSON list, and a text body keeps its raw string. It also checks that LYTMessage.State and
 * the chat manager's SendState agree by ordinal.
 */
package com.belritor.lyt.chat.bean.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belritor.lyt.chat.manager.LYTChatManager;
import com.belritor.lyt.chat.manager.util.LYTGsonUtil;

import org.junit.Test;

public class LYTMessageTest {

    /** A body serialised for slot 11 the way LYTZChatManager sends it comes back as the same type. */
    @Test
    public void bodiesSurviveTheWireForm() {
        LYTMessage revoke = LYTMessage.createRevokeSendMessage("m1", "u2");
        String wire = LYTGsonUtil.toJsonString(revoke.getLytObject().getLytzMessageBody());
        LYTZMessageBody back = LYTMessage.getMessage(LYTMessage.getMessageType(revoke), wire);
        assertTrue(back instanceof LYTZRevokeMessageBody);
        assertEquals("m1", ((LYTZRevokeMessageBody) back).getMessageId());
        assertEquals("1014", back.getMessageType());

        LYTZMessageBody at = LYTMessage.getMessage(LYTMessage.Type.AT.getName(), "[{\"type\":\"1112\",\"ids\":[\"u1\"]}]");
        assertEquals("u1", ((LYTZATMessageBody) at).getLytatMessageInfos().get(0).getIds().get(0));

        LYTZMessageBody text = LYTMessage.getMessage("1001", "{\"wds\":\"hi\"}");
        // The text body takes the whole string as its text, without parsing it.
        assertEquals("{\"wds\":\"hi\"}", ((LYTZTextMessageBody) text).getText());

        assertEquals(LYTChatManager.SendState.SEND_SUCCESS.ordinal(), LYTMessage.State.SENDSUCCESS.ordinal());
    }
}
