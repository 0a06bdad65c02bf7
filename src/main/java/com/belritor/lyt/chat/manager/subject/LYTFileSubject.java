package com.belritor.lyt.chat.manager.subject;

import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.manager.observer.LYTObserver;

import java.io.File;

public interface LYTFileSubject extends LYTSubject {
    /**
     * This is in addition to the inherited registerObserver.
     */
    void registerGroupObserver(LYTObserver observer);
    void validateFileMD5(LYTMessage message, String md5Value,  String filePath);
    void validateFileMD5(String strMD5,  String filePath);
    /**
     * Both uploadFile overloads end with File and long position, so a literal null first argument
     * is ambiguous.
     */
    void uploadFile( String sessionType, String targetId, File file,long position);
    void uploadFile( LYTMessage message, String token, File file,long position);
    void onDownloadFile(String message, File file);
    void onDownload(String url, File file);
    void onDownloadProgess(String s, int progess);
}
