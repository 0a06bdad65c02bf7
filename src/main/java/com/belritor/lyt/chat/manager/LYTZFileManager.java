/*
 * Downloads files to disk over a streaming HTTP call and uploads files as multipart requests,
 * reporting outcomes to one chat observer and one file observer held in fields. Uploads normally
 * start with a validateFileMD5 overload: the file's hash is sent first, a reply that parses as
 * ValidateFileMD5 ends the flow, and only an unparseable reply leads to the matching uploadFile
 * overload. The message-based overloads write the returned URL into the message body and notify
 * the chat observer. The path-based overloads notify the file observer, with upload progress when
 * one is registered. Every request picks one of two endpoint sets from LYTClient.get().getUrl().
 */
package com.belritor.lyt.chat.manager;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.belritor.lyt.chat.LYTClient;
import com.belritor.lyt.chat.api.APICallBack;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import com.belritor.lyt.chat.api.modules.ApiModule;
import com.belritor.lyt.chat.bean.ValidateFileMD5;
import com.belritor.lyt.chat.bean.msg.LYTMessage;
import com.belritor.lyt.chat.bean.msg.LYTZImageMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZNormalFileMessageBody;
import com.belritor.lyt.chat.bean.msg.LYTZVoiceMessageBody;
import com.belritor.lyt.chat.manager.observer.LYTFileObserver;
import com.belritor.lyt.chat.manager.observer.LYTObserver;
import com.belritor.lyt.chat.manager.observer.LYTZChatObserver;
import com.belritor.lyt.chat.manager.subject.LYTFileSubject;
import com.belritor.lyt.chat.manager.util.LYTCountingRequestBody;
import com.belritor.lyt.chat.manager.util.LYTMd5Utils;
import com.belritor.lyt.chat.plugins.LYTHttpPlugins;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Keeps at most one observer of each kind, and both are read from network callback threads when
 * each callback fires.
 */
public class LYTZFileManager extends LYTBaseManager implements LYTFileSubject {

    /**
     * Replaced on every registerObserver call with a LYTZChatObserver; set to null by
     * removeObserver.
     */
    private LYTZChatObserver lytzChatObserver;
    /**
     * Set only by registerGroupObserver and never cleared here, so download and path-based upload
     * callbacks go to the latest file observer registered.
     */
    private LYTFileObserver lytFileObserver;
    private final Context context;

    public LYTZFileManager(Context context) {
        this.context = context;
    }

    @Override
    public void registerGroupObserver(LYTObserver observer) {
        // Observers of any other type are ignored without error.
        if (observer instanceof LYTFileObserver) {
            this.lytFileObserver = (LYTFileObserver) observer;
        }
    }

    @Override
    public void registerObserver(LYTObserver observer) {
        // A new chat observer replaces the previous one rather than being added beside it.
        if (observer instanceof LYTZChatObserver) {
            this.lytzChatObserver = (LYTZChatObserver) observer;
        }
    }

    @Override
    public void removeObserver(LYTObserver observer) {
        // The argument is not checked, so any call clears the chat observer, while the file
        // observer stays registered.
        this.lytzChatObserver = null;
    }

    @Override
    public void onDownloadFile(String url, final File file) {
        // A null or empty URL returns at once and no observer callback is made.
        if (!TextUtils.isEmpty(url)) {
            // The blocking execute() and the disk write run on LYTClient's executor, so progress
            // callbacks arrive off the caller's thread.
            LYTClient.get().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response<ResponseBody> body = LYTPlugins.getApi().downloadByStreaming(url).execute();
                        // A null or unsuccessful response, like an IOException from execute(),
                        // reports -1 to the file observer, as a failed write does.
                        if (body != null && body.isSuccessful()) {
                            final File parentFile = file.getParentFile();
                            // If mkdirs fails, opening the FileOutputStream throws inside
                            // writeResponseBodyToDisk, which returns false and leads to a -1
                            // report.
                            if (parentFile != null && !parentFile.exists()) {
                                parentFile.mkdirs();
                            }
                            boolean result = writeResponseBodyToDisk(url, body.body(), file);
                            if (result) {
                                onDownload(url, file);
                            } else {
                                onDownloadProgess(url,-1);
                            }
                        } else {
                            onDownloadProgess(url, -1);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        onDownloadProgess(url, -1);
                    }
                }
            });
        }
    }

    /**
     * Copies the body to the file in chunks of up to 4096 bytes and reports 5 before any byte,
     * then a percentage after each chunk. Returns true only when every byte was written, flushed
     * and both streams closed.
     */
    private boolean writeResponseBodyToDisk(String url, ResponseBody body, File file) {
        try {
            // The 5 tells the observer that writing has begun before the first chunk arrives.
            onDownloadProgess(url, 5);
            InputStream is = null;
            FileOutputStream os = null;
            try {
                byte[] fileReader = new byte[4096];
                // The byte count the response reports, used as the denominator for the progress
                // percentage.
                long total = body.contentLength();
                long sum = 0;
                is = body.source().inputStream();
                os = new FileOutputStream(file);
                while (true) {
                    int read = is.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    os.write(fileReader, 0, read);
                    sum += read;
                    // Float division then truncation: with total 10000, chunks bring sum to 4096,
                    // 8192 and 10000, giving 40, 81 and 100.
                    int progess = (int) (sum * 1.0f / total * 100);
                    onDownloadProgess(url, progess);
                }
                os.flush();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // The input stream is closed first; if its close throws, the output stream's close
                // is skipped.
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onDownload(String url, File file) {
        // Both forwarding methods drop the event when no file observer is registered.
        if (lytFileObserver != null) {
            lytFileObserver.onDownload(url, file);
        }
    }

    @Override
    public void onDownloadProgess(String url, int progess) {
        if (lytFileObserver != null) {
            lytFileObserver.onDownloadProgess(url, progess);
        }
    }

    /**
     * Uploads without progress reporting. On success it writes the returned URL into the message
     * body before notifying the chat observer; a network failure and an unparseable reply both
     * report the same fixed error together with the message.
     */
    @Override
    public void uploadFile(final LYTMessage lytMessage, final String fileName, final File file, final long time) {
        HashMap<String, RequestBody> map = new HashMap<>();
        // With a null or missing file, or if building the body throws, the map stays empty and the
        // call fails, as a multipart request needs a part.
        if (file != null && file.isFile()) {
            try {
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse(getMimeType(file)), file);
                // The key carries the filename into the multipart Content-Disposition header
                map.put("file\"; filename=\"" + file.getName(), requestFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // getUrl() true selects UPLOAD2, false selects UPLOAD; the MD5 check makes the same choice
        // between FILE_MD52 and FILE_MD5.
        String url = LYTClient.get().getUrl() ? ApiModule.UPLOAD2 : ApiModule.UPLOAD;
        LYTPlugins.getApi().uploadFile(url, map).enqueue(new APICallBack<String>() {
            @Override
            public void doFailureCallback(int errorCode, Headers headers, String errorMsg, Throwable throwable) {
                if (lytzChatObserver != null) {
                    // The original throwable is not passed on; the chat observer gets a new
                    // Throwable with a fixed message.
                    lytzChatObserver.onResponseErrorFile(lytMessage, new Throwable("上传文件失败"));
                }
            }

            @Override
            public void doSuccessCallback(Headers headers, String string) {
                LYTHttpPlugins.serializationObjects2(string, ValidateFileMD5.class, new LYTHttpPlugins.OnResponseListener<ValidateFileMD5>() {
                    @Override
                    public void onResponseError(Throwable e) {
                        if (lytzChatObserver != null) {
                            lytzChatObserver.onResponseErrorFile(lytMessage, new Throwable("上传文件失败"));
                        }
                    }

                    @Override
                    public void onResponseSuccess(ValidateFileMD5 validateFileMD5) {
                        String url = validateFileMD5.getDowmnloadUrl();
                        setUrl(url, lytMessage);
                        if (lytzChatObserver != null) {
                            lytzChatObserver.onResponseFile(lytMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes the URL into the field that matches the body type: picture URL for images, audio URL
     * for voice, file URL for ordinary files. Any other body type is left unchanged, and a null
     * URL is stored as it is.
     */
    private void setUrl(String url, LYTMessage lytMessage) {
        if (lytMessage.getLytObject().getLytzMessageBody() instanceof LYTZImageMessageBody) {
            ((LYTZImageMessageBody) lytMessage.getLytObject().getLytzMessageBody()).setPicUrl(url);
        } else if (lytMessage.getLytObject().getLytzMessageBody() instanceof LYTZVoiceMessageBody) {
            ((LYTZVoiceMessageBody) lytMessage.getLytObject().getLytzMessageBody()).setAudioUrl(url);
        } else if (lytMessage.getLytObject().getLytzMessageBody() instanceof LYTZNormalFileMessageBody) {
            ((LYTZNormalFileMessageBody) lytMessage.getLytObject().getLytzMessageBody()).setFileUrl(url);
        }
    }

    /**
     * Path-based MD5 check: on a network failure both observers hear of it, the chat observer
     * without any message attached.
     */
    @Override
    public void validateFileMD5(final String path, final String fileName) {
        final File destFile = new File(path);
        // The hash is computed before the request is enqueued, on the caller's thread.
        String md5 = LYTMd5Utils.getFileMD5(destFile);
        // Taken before the check is sent and handed on to uploadFile if an upload follows.
        final long time = System.currentTimeMillis();
        String url = LYTClient.get().getUrl() ? ApiModule.FILE_MD52 : ApiModule.FILE_MD5;
        LYTPlugins.getApi().validateFileMD5(url, md5).enqueue(new APICallBack<String>() {
            @Override
            public void doFailureCallback(int errorCode, Headers headers, String errorMsg, Throwable throwable) {
                if (lytzChatObserver != null) {
                    lytzChatObserver.onResponseErrorFile(throwable);
                }
                if (lytFileObserver != null) {
                    lytFileObserver.onUploadError(path, throwable);
                }
            }

            @Override
            public void doSuccessCallback(Headers headers, String string) {
                LYTHttpPlugins.serializationObjects2(string, ValidateFileMD5.class, new LYTHttpPlugins.OnResponseListener<ValidateFileMD5>() {
                    // A reply that does not parse as ValidateFileMD5 is taken to mean the server
                    // lacks this hash, so the file is uploaded. A network failure instead goes to
                    // the chat and file observers and nothing is uploaded.
                    @Override
                    public void onResponseError(Throwable e) {
                        uploadFile(path, fileName, destFile, time);
                    }

                    @Override
                    public void onResponseSuccess(ValidateFileMD5 validateFileMD5) {
                        String url = validateFileMD5.getDowmnloadUrl();
                        // When the parsed reply has no URL, neither upload nor any callback
                        // follows, so no observer hears about the file.
                        if (url != null) {
                            if (lytFileObserver != null) {
                                lytFileObserver.onUploadSuccess(path, url);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Message-based MD5 check: a parsed reply counts as already stored and its URL goes straight
     * into the message body, with no upload.
     */
    @Override
    public void validateFileMD5(final LYTMessage lytMessage, final String path, final String fileName) {
        final File destFile = new File(path);
        String md5 = LYTMd5Utils.getFileMD5(destFile);
        final long time = System.currentTimeMillis();
        String url = LYTClient.get().getUrl() ? ApiModule.FILE_MD52 : ApiModule.FILE_MD5;
        LYTPlugins.getApi().validateFileMD5(url, md5).enqueue(new APICallBack<String>() {
            @Override
            public void doFailureCallback(int errorCode, Headers headers, String errorMsg,Throwable throwable) {
                if (lytzChatObserver != null) {
                    lytzChatObserver.onResponseErrorFile(lytMessage, throwable);
                }
            }

            @Override
            public void doSuccessCallback(Headers headers, String string) {
                LYTHttpPlugins.serializationObjects2(string, ValidateFileMD5.class, new LYTHttpPlugins.OnResponseListener<ValidateFileMD5>() {
                    @Override
                    public void onResponseError(Throwable e) {
                        uploadFile(lytMessage, fileName, destFile, time);
                    }

                    @Override
                    public void onResponseSuccess(ValidateFileMD5 validateFileMD5) {
                        String url = validateFileMD5.getDowmnloadUrl();
                        // A parsed reply whose URL is null still reaches the chat observer as a
                        // success, with null stored in the body.
                        setUrl(url, lytMessage);
                        if (lytzChatObserver != null) {
                            lytzChatObserver.onResponseFile(lytMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * Path-based upload; every outcome goes to the file observer keyed by path, so the caller
     * matches callbacks by path.
     */
    @Override
    public void uploadFile(final String path, String fileName, File file, long time) {
        HashMap<String, RequestBody> map = new HashMap<>();
        if (file != null && file.isFile()) {
            try {
                RequestBody requestFile;
                // The observer present now is captured by the counting body, so progress for this
                // upload goes to it even if another is registered later.
                if (lytFileObserver != null) {
                    // Wraps the plain file body so that upload progress for this path reaches the
                    // file observer.
                    LYTCountingRequestBody countingRequestBody = new LYTCountingRequestBody(path,
                            RequestBody.create(MediaType.parse(getMimeType(file)), file), lytFileObserver);
                    map.put("file\"; filename=\"" + file.getName(), countingRequestBody);
                } else {
                    requestFile = RequestBody.create(MediaType.parse(getMimeType(file)), file);
                    map.put("file\"; filename=\"" + file.getName(), requestFile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String url = LYTClient.get().getUrl() ? ApiModule.UPLOAD2 : ApiModule.UPLOAD;
        LYTPlugins.getApi().uploadFile(url, map).enqueue(new APICallBack<String>() {
            @Override
            public void doFailureCallback(int errorCode, Headers headers, String errorMsg, Throwable throwable) {
                if (lytFileObserver != null) {
                    lytFileObserver.onUploadError(path, throwable);
                }
            }

            @Override
            public void doSuccessCallback(Headers headers, String string) {
                LYTHttpPlugins.serializationObjects2(string, ValidateFileMD5.class, new LYTHttpPlugins.OnResponseListener<ValidateFileMD5>() {
                    @Override
                    public void onResponseError(Throwable e) {
                        if (lytFileObserver != null) {
                            // An unparseable reply is reported with a new fixed-message Throwable,
                            // not the parse error.
                            lytFileObserver.onUploadError(path, new Throwable("上传失败"));
                        }
                    }

                    @Override
                    public void onResponseSuccess(ValidateFileMD5 validateFileMD5) {
                        String url = validateFileMD5.getDowmnloadUrl();
                        // Reported as success even when the parsed URL is null.
                        if (lytFileObserver != null) {
                            lytFileObserver.onUploadSuccess(path, url);
                        }

                    }
                });
            }
        });

    }

    /**
     * Looks up the MIME type from the extension of the file's URI through Android's MimeTypeMap: a
     * file named photo.jpg yields image/jpeg, while a null file, a missing extension or an unknown
     * one yields the fallback.
     */
    public static String getMimeType(File file) {
        {
            String mimeType = null;
            try {
                if (file != null) {
                    // The path is passed as a file: URI string because getFileExtensionFromUrl
                    // expects URL form.
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.toURI().toString()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mimeType == null) {
                // Placeholder type used whenever the lookup gives nothing or throws, so
                // MediaType.parse always gets a non-null string.
                mimeType = "file/*";
            }
            return mimeType;
        }
    }
}
