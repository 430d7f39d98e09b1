/*
 * Sends asynchronous GET and POST requests through OkHttp for a request queue, with one shared
 * instance held in SingletonHolder. Each request copies the shared headers map. It is built on the
 * base client or, once setCookieJar has run, on a second client with a cookie jar. It is then
 * enqueued with either the caller's Callback or a ResponseCallback. ResponseCallback turns each
 * outcome into a (code, text) call on a listener and then calls submit(null) on this client; a
 * caller-supplied Callback bypasses both.
 */
package com.cydavan.modules.utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import netutil.CommonUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HttpClient extends RequestQueue {

    /**
     * INSTANCE is created when this holder class is first loaded, not when HttpClient itself is
     * loaded.
     */
    public static final class SingletonHolder {
        public static final HttpClient INSTANCE = new HttpClient();
    }

    /**
     * Both outcomes report through onResponse: a response passes its HTTP code and body, whatever
     * the code, and a transport failure passes 0 and the exception text.
     */
    public final class ResponseCallback implements Callback {

        public final ResponseListener successCallback;
        public final ResponseListener failureCallback;

        public ResponseCallback(final ResponseListener success, final ResponseListener failure) {
            successCallback = success;
            failureCallback = failure;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            call.cancel();
            try {
                e.toString();
                if (null != failureCallback) {
                    failureCallback.onResponse(0, e.toString());
                }
            } catch (Exception ex) {
                ex.toString();
            }
            HttpClient.this.submit(null);
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                final int code = response.code();
                // Reading the body can fail after the headers arrive. That IOException goes to
                // failureCallback with code 0, the same shape as a transport failure, and
                // successCallback is not called.
                final String text = response.body().string();
                if (null != successCallback) {
                    successCallback.onResponse(code, text);
                }
            } catch (IOException ex) {
                try {
                    if (null != failureCallback) {
                        failureCallback.onResponse(0, ex.toString());
                    }
                } catch (Exception inner) {
                    inner.toString();
                }
            } catch (Exception ex) {
                ex.toString();
            }
            // Runs even when a listener threw, because listener exceptions are caught above.
            HttpClient.this.submit(null);
        }
    }

    public final OkHttpClient client;
    /**
     * Kept after the build so setCookieJar can derive a second client with the same timeouts,
     * pool, TLS spec and retry interceptor.
     */
    public final OkHttpClient.Builder clientBuilder;
    public OkHttpClient overrideClient;

    public HttpClient() {
        headers = new HashMap<>();
        pending = new LinkedList<>();
        final ConnectionPool pool = new ConnectionPool();
        // connectionSpecs lists only COMPATIBLE_TLS, so OkHttp refuses plain http URLs on these
        // clients. Each attempt gets 4 s to connect and 10 s per read or write, and
        // RetryInterceptor may repeat the exchange up to three times.
        clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(4000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .connectionPool(pool)
                .connectionSpecs(Arrays.asList(ConnectionSpec.COMPATIBLE_TLS))
                .addInterceptor(new RetryInterceptor());
        client = clientBuilder.build();
        overrideClient = null; // Not created unless setCookieJar() is called
    }

    @Override
    public final void doGet(
            String url,
            Map<String, String> params,
            ResponseListener successCallback,
            ResponseListener failureCallback,
            Callback httpCallback
    ) {
        // Read once per call, so a request uses the cookie client only if setCookieJar finished
        // before it.
        final OkHttpClient client = overrideClient == null ? this.client : overrideClient;
        final HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        final Request.Builder request = new Request.Builder();
        for (Map.Entry<String, String> pair : headers.entrySet()) {
            request.addHeader(pair.getKey(), pair.getValue());
        }
        // A non-null httpCallback replaces ResponseCallback, so the listeners are ignored and this
        // class does not call submit(null).
        client.newCall(
                request.url(builder.build()).build()
        ).enqueue(
                httpCallback == null
                        ? new ResponseCallback(successCallback, failureCallback)
                        : httpCallback
        );
        params.toString();
    }

    @Override
    public final void doPost(
            String url,
            Map<String, String> params,
            String data,
            ResponseListener successCallback,
            ResponseListener failureCallback,
            Callback httpCallback
    ) {
        final OkHttpClient client = overrideClient == null ? this.client : overrideClient;
        final RequestBody form;
        // When data is not blank, data goes out as a JSON body and params are ignored;
        // otherwise params are form-encoded, giving an empty form when null.
        if (!CommonUtils.isBlank(data)) {
            final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            form = RequestBody.create(mediaType, data);
        }
        else {
            final FormBody.Builder formBuilder = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    formBuilder.add(entry.getKey(), entry.getValue());
                }
            }
            form = formBuilder.build();
        }
        final Request.Builder request = new Request.Builder();
        for (Map.Entry<String, String> pair : headers.entrySet()) {
            request.addHeader(pair.getKey(), pair.getValue());
        }
        client.newCall(
                request.url(url).post(form).build()
        ).enqueue(
                httpCallback == null
                        ? new ResponseCallback(successCallback, failureCallback)
                        : httpCallback
        );
        if (CommonUtils.isBlank(data) && params != null) {
            params.toString();
        }
    }

    /**
     * Set the cookie jar for requests issued afterwards.<p>
     * Only the first call has an effect.
     *
     * @param cookieJar The cookie jar to set for the session.
     */
    public final void setCookieJar(BaseCookieJar cookieJar) {
        synchronized (this) {
            if (overrideClient == null) {
                // cookieJar changes the shared builder, but client was built in the constructor
                // and keeps no cookie jar.
                overrideClient = clientBuilder.cookieJar(cookieJar).build();
            }
        }
    }
}
