/*
 * Sends asynchronous GET and POST requests through OkHttp from one shared instance. Each request
 * uses the cookie-jar client once setCookieJar has installed one, and otherwise uses the plain
 * client. It copies the inherited requestHeader entries onto the request and enqueues it. Results
 * go to the caller's OkHttp Callback when one is given, and otherwise to HttpCallBack, which calls
 * the CallbackFunction hooks and then process(null).
 */
package com.cydavan.modules.utils;

import netutil.CommonUtils;

import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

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

public class HttpClientUtils extends AbstractHttpClientUtils {

    private static final String TAG = "HttpClientUtils";

    private static final long CONNECT_TIMEOUT = 4000;

    /**
     * Both clients are built from clientBuilder, so they share this pool as well as the timeouts,
     * TLS spec and retry interceptor.
     */
    private final ConnectionPool sharedConnectionPool = new ConnectionPool();
    private final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(10000, TimeUnit.MILLISECONDS)
            .readTimeout(10000, TimeUnit.MILLISECONDS)
            .connectionPool(sharedConnectionPool)
            .connectionSpecs(Arrays.asList(ConnectionSpec.COMPATIBLE_TLS))
            .addInterceptor(new RetryInterceptor());

    /**
     * This client is built before any cookie jar is set, so later cookieJar calls on the shared
     * builder do not reach it.
     */
    private final OkHttpClient mClient = clientBuilder.build();
    private OkHttpClient mClientWithCookieJar = null;

    /**
     * Only the first jar takes effect: once mClientWithCookieJar exists, further calls change
     * nothing. The lock keeps two concurrent first calls from building two clients.
     */
    public void setCookieJar(NativeCookieJar jar) {
        synchronized (this) {
            if (mClientWithCookieJar == null) {
                mClientWithCookieJar = clientBuilder.cookieJar(jar).build();
            }
        }
    }

    private static class Holder {
        static final HttpClientUtils instance = new HttpClientUtils();
    }

    public static HttpClientUtils getInstance() {
        return Holder.instance;
    }

    @Override
    protected void getRequest(String strUrl, Map<String, String> params, CallbackFunction successCallback, CallbackFunction failCallback, Callback callback) throws Exception {
        OkHttpClient client = mClient;
        // The field is read into a local once, so the null check and the use see the same value
        // even if setCookieJar runs meanwhile.
        OkHttpClient cookieJarClient = mClientWithCookieJar;
        if (cookieJarClient != null) {
            client = cookieJarClient;
        }
        // HttpUrl.parse returns null for a URL it cannot parse, so such input throws here before
        // anything is sent. params must also be non-null, because it is iterated without a check.
        HttpUrl.Builder httpBuilder = HttpUrl.parse(strUrl).newBuilder();

        for (Entry<String, String> entry : params.entrySet()) {
            httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }

        Request.Builder requestBuilder = new Request.Builder();

        for (Entry<String, String> header : requestHeader.entrySet()) {
            requestBuilder.addHeader(header.getKey(), header.getValue());
        }

        Request req = requestBuilder.url(httpBuilder.build()).build();
        client.newCall(req).enqueue(
                callback != null ? callback : new HttpCallBack(successCallback, failCallback));

        Log.d(TAG, "request url : " + strUrl);
        Log.d(TAG, "request params : " + params.toString());
    }

    @Override
    protected void postRequest(String strUrl, Map<String, String> params, String jsonString, CallbackFunction successCallback, CallbackFunction failCallback, Callback callback) throws Exception {
        OkHttpClient client = mClient;
        OkHttpClient cookieJarClient = mClientWithCookieJar;
        if (cookieJarClient != null) {
            client = cookieJarClient;
        }

        RequestBody body;
        // A non-blank jsonString wins and params is ignored. For example, jsonString "{}" sends a
        // JSON body, while an empty jsonString with params {k=v} sends the form body k=v. With
        // null params the form is empty.
        if (!CommonUtils.isBlank(jsonString)) {
            MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
            body = RequestBody.create(MEDIA_TYPE_JSON, jsonString);
        } else {
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (params != null) {
                for (Entry<String, String> entry : params.entrySet()) {
                    formBuilder.add(entry.getKey(), entry.getValue());
                }
            }
            body = formBuilder.build();
        }

        Request.Builder requestBuilder = new Request.Builder();

        for (Entry<String, String> header : requestHeader.entrySet()) {
            requestBuilder.addHeader(header.getKey(), header.getValue());
        }

        Request request = requestBuilder.url(strUrl)
                .post(body)
                .build();

        client.newCall(request).enqueue(
                callback != null ? callback : new HttpCallBack(successCallback, failCallback));

        Log.d(TAG, "request url : " + strUrl);
        Log.d(TAG, "request body : " + (!CommonUtils.isBlank(jsonString) ? jsonString : (params != null ? params.toString() : "")));
    }

    /**
     * Adapts OkHttp results to the two CallbackFunction hooks; either hook may be null and is then
     * skipped.
     */
    class HttpCallBack implements Callback {
        CallbackFunction successCallback;
        CallbackFunction failCallback;

        HttpCallBack(CallbackFunction func1, CallbackFunction func2) {
            successCallback = func1;
            failCallback = func2;
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                int code = response.code();
                String bodyString;
                try {
                    // A failed body read is reported as a failure instead. The return keeps
                    // process(null) from running twice, since onFailure already calls it.
                    bodyString = response.body().string();
                } catch (IOException readError) {
                    onFailure(call, readError);
                    return;
                }

                Log.d(TAG, "response code : " + code);
                Log.d(TAG, "response body: " + bodyString);

                if (successCallback != null) {
                    successCallback.func(code, bodyString);
                }
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }

            process(null);
        }

        @Override
        public void onFailure(Call call, IOException e) {
            call.cancel();

            try {
                Log.d(TAG, "postRequest fail : " + e.toString());

                if (failCallback != null) {
                    // Code 0 marks a transport failure with no HTTP status; the message is the
                    // exception text.
                    failCallback.func(0, e.toString());
                }
            } catch (Exception re) {
                Log.d(TAG, re.toString());
            }

            process(null);
        }
    }
}
