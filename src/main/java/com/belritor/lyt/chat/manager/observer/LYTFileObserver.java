/*
 * Observer for file transfers. Downloads report progress by file id. Uploads report
 * current-versus-max progress, success or failure, each keyed by a tag string. onDownload is the
 * only method here that returns a value.
 */
package com.belritor.lyt.chat.manager.observer;

import com.belritor.lyt.chat.manager.LYTFileManager;

import java.io.File;

public interface LYTFileObserver extends LYTObserver {
    LYTFileManager onDownload(String url, File params);

    void onDownloadProgess(String fid, int progress);

    void onRequestProgress(String tag, long current, long max);

    void onUploadSuccess(String url, String tag);

    void onUploadError(String tag, Throwable e);
}
