/*
 * Holds one process-wide Retrofit instance and hands out service proxies built from it.
 * getRetrofit builds the OkHttp client once, with long timeouts, an optional disk cache and
 * HostSelectionInterceptor, which rewrites each request aimed at SdkConfig.baseUrl.
 * updateServerHost retargets later requests through that interceptor without rebuilding Retrofit.
 */
package com.dortevo.sdk.http;

import android.content.Context;

import com.dortevo.sdk.util.SdkConfig;
import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import retrofit2.Retrofit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class ApiClient {

    private static Retrofit mRetrofit;
    private static final ConcurrentHashMap<Class<?>, Object> servicesMap = new ConcurrentHashMap<>();
    private static HostSelectionInterceptor hostSelectionInterceptor;

    /**
     * Set once the interceptor exists, whether or not the new host then parses.
     */
    private static boolean updatedHost = false;

    protected static final <T> T createService(Class<T> service) {
        return getRetrofit().create(service);
    }

    @SuppressWarnings("unchecked")
    public static final <T> T get(Class<T> service) {
        Object obj = servicesMap.get(service);
        if (obj == null) {
            obj = getRetrofit().create(service);
            servicesMap.put(service, obj);
        }
        return (T) obj;
    }

    private static OkHttpClient mOkHttpClient;


    protected static Retrofit getRetrofit() {
        // The lock makes the null check and the build happen once even when several threads make
        // the first call together.
        synchronized (Retrofit.class) {

            if (mRetrofit == null) {

                hostSelectionInterceptor = new HostSelectionInterceptor();
                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        //超时时间
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(600, TimeUnit.SECONDS)
                        .writeTimeout(600, TimeUnit.SECONDS)
                        .followRedirects(true)
                        .followSslRedirects(true)
                        .addInterceptor(hostSelectionInterceptor);

                // Without a context the client is built with no HTTP cache, and since the build
                // happens only once, a later setContext will not add one.
                if (context != null) {
                    File cacheDirectory = new File(context.getCacheDir().getAbsolutePath(), "HttpCache");

                    Cache cache = new Cache(cacheDirectory, 20 * 1024 * 1024);
                    builder.cache(cache);

                }
                mOkHttpClient = builder.build();

                // retrofit
                mRetrofit = new Retrofit.Builder()
                        // 设置服务器主机地址
                        .baseUrl(SdkConfig.baseUrl)

                        .addConverterFactory(StringConverterFactory.create())
                        .addConverterFactory(JsonConverterFactory.create())
                        .client(mOkHttpClient)
                        .build();

            }
        }
        return mRetrofit;
    }

    private static Context context;

    public static void setContext(Context pContext) {
        context = pContext;
    }

    public static final class HostSelectionInterceptor implements Interceptor {
        /**
         * Written by updateServerHost from any thread and read on each request; null means
         * requests keep the base URL.
         */
        volatile String hostUrl;

        @Override
        public final Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Read once into a local so a single request sees one value even if the host changes
            // meanwhile.
            String url = this.hostUrl;
            String urlAbsoluteStr = request.url().toString();
            String method = request.method();
            // Only requests under the configured base URL are rewritten; all others pass through
            // unchanged.
            if (urlAbsoluteStr != null && urlAbsoluteStr.startsWith(SdkConfig.baseUrl)) {
                try {
                    RequestBody oldBody = request.body();
                    RequestBody body = null;
                    // Form POSTs get an appKey prefix in the body; the multipart upload endpoint
                    // is skipped and sends appKey as its own part instead.
                    if (method != null && method.equalsIgnoreCase("POST") && !urlAbsoluteStr.contains("fileUpload.upload.do")) {
                        body = appendToBody(oldBody, "&appKey=" + SdkConfig.getAppId() + "&");
                    } else {
                        body = oldBody;
                    }

                    HttpUrl httpUrl = null;
                    if (url != null) {
                        // The base URL ends in a slash, so the new host needs one too, or the
                        // relative path would be glued straight onto the host.
                        if (url.length() > 0 && url.charAt(url.length() - 1) != '/') {
                            url = url + "/";
                        }
                        // Swaps the base prefix for the new host and keeps path and query; if
                        // parsing returns null, the url call throws and the catch keeps the
                        // original request.
                        httpUrl = HttpUrl.parse(request.url().url().toString().replace(SdkConfig.baseUrl, url));
                    } else {
                        httpUrl = request.url();
                    }
                    request = request.newBuilder()
                            .url(httpUrl)
                            .method(method, body)
                            .build();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return chain.proceed(request);
        }

        private static RequestBody appendToBody(RequestBody oldBody, String appendContent) {

            // Writes the prefix and then the original body into one buffer, so a form body
            // companyCode=c becomes &appKey=<id>&companyCode=c.
            BufferedSink sink = Okio.buffer(Okio.sink(new ByteArrayOutputStream()));
            try {
                if (appendContent != null) {
                    sink.writeString(appendContent, Charset.defaultCharset());
                }
                oldBody.writeTo(sink);
                String result = sink.buffer().readUtf8();
                RequestBody newBody = oldBody;
                if (appendContent != null) {
                    // The rebuilt body keeps the original content type, so form requests stay form
                    // encoded.
                    newBody = RequestBody.create(oldBody.contentType(), result);
                }
                return newBody;

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                try {
                    sink.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return oldBody;
        }


    }

    /**
     * Has no effect until getRetrofit has created the interceptor; a host that HttpUrl cannot
     * parse is ignored and the previous host stays.
     */
    public static void updateServerHost(String host) {

        if (hostSelectionInterceptor != null) {
            updatedHost = true;
            HttpUrl parse = HttpUrl.parse(host);

            if (parse != null) {
                hostSelectionInterceptor.hostUrl = host;
            }
        }
    }

    public static boolean isUpdatedHost() {
        return updatedHost;
    }

}
