/*
 * Marker grouping the topic-callback subjects under LYTSubject without adding methods.
 */
package com.belritor.lyt.chat.manager.subject;

public interface LYTTopicSubject extends LYTSubject {
}
