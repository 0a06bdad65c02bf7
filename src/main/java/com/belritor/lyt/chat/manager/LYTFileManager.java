/*
 * Connects callers to a file upload and download subject. The constructor registers this manager
 * as the subject's observer, upload and download requests are handed to that subject, and its
 * progress, success and error callbacks come back here. Each callback is passed on to whichever
 * single LYTPicListener or LYTDownloadPicListener is currently set. Calls return this so a
 * listener can be set on the result, and callbacks arriving while no listener is set are dropped.
 */
package com.belritor.lyt.chat.manager;

import com.belritor.lyt.chat.manager.observer.LYTFileObserver;
import com.belritor.lyt.chat.manager.subject.LYTFileSubject;

import java.io.File;

public final class LYTFileManager implements LYTFileObserver {

    private final LYTFileSubject fileManager;
    private LYTPicListener lytPicListener;
    private LYTDownloadPicListener lytDownloadPicListener;

    public LYTFileManager(LYTFileSubject lytFileSubject) {
        super();
        this.fileManager = lytFileSubject;
        // Registering in the constructor means callbacks can arrive before any listener is set;
        // the null checks below discard those.
        this.fileManager.registerGroupObserver(this);
    }

    /**
     * 上传头像
     *
     * @param pathWithName
     * @return
     */
    public LYTFileManager onUploadIcon(final String pathWithName) {
        File file = new File(pathWithName);
        // A missing or unreadable file never reaches the subject; the failure is reported with the
        // given path as its ID.
        if (!file.exists() || !file.canRead()) {
            final Exception exception = new Exception("File not exists or can not be read");
            // Posted, so the listener set on the returned manager hears the failure.
            LYTBaseManager.handler.post(new Runnable() {
                @Override
                public void run() {
                    onUploadError(pathWithName, exception);
                }
            });
            return this;
        }
        String name = file.getName();
        // The subject receives both the full path and the bare file name, e.g. "/sdcard/a/me.png"
        // gives "me.png"; results come back through the upload callbacks.
        fileManager.validateFileMD5(pathWithName, name);
        return this;
    }

    /**
     * 下载文件; progress and the written file go to the LYTDownloadPicListener
     */
    public LYTFileManager onDownloadFile(String url, File file) {
        fileManager.onDownloadFile(url, file);
        return this;
    }

    /**
     * 下载数据
     */
    @Override
    public LYTFileManager onDownload(String pathWithName, File file) {
        // With no download listener set, the finished file is not reported anywhere; the return
        // value is this either way.
        if (lytDownloadPicListener != null) {
            lytDownloadPicListener.onDownload(pathWithName, file);
        }
        return this;
    }

    @Override
    public void onDownloadProgess(final String pathWithName, final int progress) {
        if (lytDownloadPicListener != null) {
            lytDownloadPicListener.onDownloadProgess(pathWithName, progress);
        }
    }

    @Override
    public void onRequestProgress(String id, long totalSize, long bwSize) {
        if (lytPicListener != null) {
            lytPicListener.onRequestProgress(id, totalSize, bwSize);
        }
    }

    @Override
    public void onUploadError(String id, Throwable throwable) {
        if (lytPicListener != null) {
            lytPicListener.onUploadError(id, throwable);
        }
    }

    @Override
    public void onUploadSuccess(String url, String pathWithName) {
        if (lytPicListener != null) {
            lytPicListener.onUploadSuccess(url, pathWithName);
        }
    }

    public void listener(LYTPicListener listener) {
        // Each setter replaces the previous listener of its type, so only one upload and one
        // download listener are notified at a time.
        this.lytPicListener = listener;
    }

    public void listener(LYTDownloadPicListener listener) {
        this.lytDownloadPicListener = listener;
    }

    /**
     * 上传文件
     */
    public interface LYTPicListener {

        /**
         * 正在上传
         */
        void onRequestProgress(String name, long totalSize, long bwSize);

        /**
         * 上传成功
         */
        void onUploadSuccess(String url, String name);

        /**
         * 上传失败
         */
        void onUploadError(String url, Throwable throwable);

    }

    /**
     * 下载文件
     */
    public interface LYTDownloadPicListener {
        /**
         * 正在下载
         */
        void onDownloadProgess(String path, int progress);

        /**
         * 下载完成
         */
        void onDownload(String path, File file);
    }

}
