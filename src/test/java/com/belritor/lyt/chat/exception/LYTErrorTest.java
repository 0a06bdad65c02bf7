/*
 * Checks that LYTHttpPlugins.serializationArray, given an error object where a JSON array was
 * expected, passes an LYTError with errorCode 4001 to the listener's error callback.
 */
package com.belritor.lyt.chat.exception;

import static org.junit.Assert.assertEquals;

import com.belritor.lyt.chat.plugins.LYTHttpPlugins;

import org.junit.Test;

import java.util.List;

public class LYTErrorTest {

    /** An error object where a list was expected is read into an LYTError, on any JDK. */
    @Test
    public void errorReplyBecomesLYTError() {
        // A one-slot array lets the anonymous listener hand the throwable out. If the error
        // callback never runs, the cast below yields null and getErrorCode throws.
        final Throwable[] seen = new Throwable[1];
        LYTHttpPlugins.serializationArray("{\"errorCode\":4001,\"errorMsg\":\"no room\"}", Object.class,
                new LYTHttpPlugins.OnResponseListener<List<Object>>() {
                    @Override
                    public void onResponseError(Throwable throwable) {
                        seen[0] = throwable;
                    }

                    @Override
                    public void onResponseSuccess(List<Object> data) {
                    }
                });
        assertEquals(4001, ((LYTError) seen[0]).getErrorCode());
    }
}
