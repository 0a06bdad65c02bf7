package com.belritor.lyt.chat.manager.subject;

import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.manager.observer.LYTObserver;

import java.io.File;

public interface LYTFileSubject extends LYTSubject {
    /**
     * This is in addition to the inherited registerObserver.
     */
    void registerGroupObserver(LYTObserver observer);
    void validateFileMD5(LYTMessage message, String path,  String fileName);
    void validateFileMD5(String path,  String fileName);
    /**
     * Both uploadFile overloads end with File and long time, so a literal null first argument
     * is ambiguous.
     */
    void uploadFile( String path, String fileName, File file,long time);
    void uploadFile( LYTMessage message, String fileName, File file,long time);
    void onDownloadFile(String url, File file);
    void onDownload(String url, File file);
    void onDownloadProgess(String s, int progess);
}
