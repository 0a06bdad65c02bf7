/*
 * Three callbacks, each given an id: clear ephemeral messages, open ephemerality, close
 * ephemerality.
 */
package com.belritor.lyt.chat.listener;

public interface LYTReadModelListener {

    void clearEphemeralityMessage(String id);

    void openEphemerality(String id);

    void closeEphemerality(String id);
}
