/*
 * Marker interface that adds nothing beyond LYTSubject's observer registration and removal.
 */
package com.belritor.lyt.chat.manager.subject;

public interface LYTCommentSubject extends LYTSubject {
}
