/*
 * Wraps an OkHttp request body so that each chunk written to the network is counted and reported
 * to a file observer as upload progress, tagged with the path given at construction. writeTo puts
 * a CountingSink under a new buffer, lets the wrapped body write into it, and flushes. The sink
 * adds each chunk's size to a running total and calls onRequestProgress with that total and
 * contentLength().
 */
package com.belritor.lyt.chat.manager.util;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;
import com.belritor.lyt.chat.manager.observer.LYTFileObserver;

import java.io.IOException;

public class LYTCountingRequestBody extends RequestBody {
    protected LYTFileObserver listener;
    //实际的待包装请求体
    protected RequestBody delegate;
    //包装完成的Sink
    protected CountingSink countingSink;
    private String url;
    private String seId;
    /**
     * 构造函数，赋值
     *
     * @param delegate 待包装的实际请求体
     * @param listener 进度回调接口
     */
    public LYTCountingRequestBody(String path, RequestBody delegate, LYTFileObserver listener) {
        this.delegate = delegate;
        this.listener = listener;
        this.url = path;
    }

    /**
     * 重写调用实际的请求体的contentLength
     *
     */
    @Override
    public long contentLength() {
        // OkHttp reads -1 as an unknown length, and that is also the value returned when the
        // delegate throws.
        long contentLength = -1;
        try {
            contentLength = delegate.contentLength();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return contentLength;
    }

    /**
     * 重写调用实际的请求体的contentType
     *
     */
    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    /**
     * 重写进行写入
     *
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new sink is made on each call, so the byte count restarts at zero if the body is
        // written more than once.
        countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        delegate.writeTo(bufferedSink);
        //必须调用flush，否则最后一部分数据可能不会被写入
        bufferedSink.flush();
    }

    /**
     * 统计已写入字节数并回调进度的Sink
     *
     */
    protected final class CountingSink extends ForwardingSink {
        private long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public final void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            // contentLength() asks the delegate again on every chunk, and a result of -1 gives the
            // observer no total. If a 10000-byte body is written in chunks of 8192 and 1808 bytes,
            // the observer gets 8192/10000 and then 10000/10000.
            listener.onRequestProgress(url, bytesWritten, contentLength());

        }
    }

    public interface Listener {
        void onRequestProgress(String url, long bytesWritten, long contentLength);
    }
}
