/*
 * Turns each sendGet or sendPost call into a RequestObject and hands it to process, which queues
 * it and dispatches it to the subclass's getRequest or postRequest. Two callback styles are
 * carried: a success/failure pair of CallbackFunction, or a single OkHttp Callback. Each
 * RequestObject is filled with one style and leaves the other null. Headers given to setHeader
 * live in requestHeader, which is protected so subclasses can read it. process is synchronized, so
 * one thread at a time per instance touches the queue and dispatches.
 */
package com.cydavan.modules.utils;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;

import okhttp3.Callback;

public abstract class AbstractHttpClientUtils {
    /**
     * Filled only through setHeader, which replaces every entry at once.
     */
    protected Map<String, String> requestHeader;
    /**
     * process adds the new item and removes it again before dispatching, so the queue is empty
     * whenever process returns.
     */
    protected Queue<RequestObject> requestQueue;

    protected static final String TAG = "HttpClientUtils";
    protected final String HTTP_GET = "get";
    protected final String HTTP_POST = "post";

    /**
     * Receives a result code and a result string; process calls the failure one with code -1 and
     * the exception message when dispatch throws.
     */
    public interface CallbackFunction {
        void func(int resCode, String result);
    }

    /**
     * GETs and form posts fill params and leave jsonStringBody null; the JSON post overload does
     * the reverse.
     */
    class RequestObject {
        public String url;
        public String method;
        public Map<String, String> params;
        public String jsonStringBody;
        public CallbackFunction successCallback = null;
        public CallbackFunction failCallback = null;
        public Callback callback = null;

        public RequestObject() {
        }
    }

    public AbstractHttpClientUtils() {
        this.requestHeader = new HashMap();
        this.requestQueue = new LinkedList();
    }

    public void sendGet(String url, Callback callback) {
        this.sendGet(url, new HashMap<>(), callback);
    }

    public void sendGet(String url, Map<String, String> params, Callback callback) {
        this.addRequest(url, params, this.HTTP_GET, callback);
    }

    public void sendPost(String url, Callback callback) {
        this.sendPost(url, new HashMap<>(), callback);
    }

    public void sendPost(String url, Map<String, String> params, Callback callback) {
        this.addRequest(url, params, this.HTTP_POST, callback);
    }

    /**
     * Used for the OkHttp Callback style, so successCallback and failCallback stay null.
     */
    protected void addRequest(String url, Map<String, String> params, String method, Callback callback) {
        RequestObject item = new RequestObject();
        item.url = url;
        item.method = method;
        item.params = params;
        item.callback = callback;
        this.process(item);
    }

    public void sendGet(String url, CallbackFunction successCallback, CallbackFunction failCallback) {
        this.sendGet(url, new HashMap<>(), successCallback, failCallback);
    }

    public void sendGet(String url, Map<String, String> params, CallbackFunction successCallback, CallbackFunction failCallback) {
        this.addRequest(url, params, this.HTTP_GET, successCallback, failCallback);
    }

    public void sendPost(String url, CallbackFunction successCallback, CallbackFunction failCallback) {
        this.sendPost(url, new HashMap<>(), successCallback, failCallback);
    }

    /**
     * post form raw
     */
    public void sendPost(String url, Map<String, String> params, CallbackFunction successCallback, CallbackFunction failCallback) {
        this.addRequest(url, params, this.HTTP_POST, successCallback, failCallback);
    }

    /**
     * post application/json
     */
    public void sendPost(String url, String jsonStr, CallbackFunction successCallback, CallbackFunction failCallback) {
        this.addRequest(url, jsonStr, this.HTTP_POST, successCallback, failCallback);
    }

    protected void addRequest(String url, Map<String, String> params, String method, CallbackFunction successCallback, CallbackFunction failCallback) {
        RequestObject item = new RequestObject();
        item.url = url;
        item.method = method;
        item.params = params;
        item.successCallback = successCallback;
        item.failCallback = failCallback;
        this.process(item);
    }

    protected void addRequest(String url, String jsonStringBody, String method, CallbackFunction successCallback, CallbackFunction failCallback) {
        RequestObject item = new RequestObject();
        item.url = url;
        item.method = method;
        item.jsonStringBody = jsonStringBody;
        item.successCallback = successCallback;
        item.failCallback = failCallback;
        this.process(item);
    }

    protected void clearHeader() {
        this.requestHeader.clear();
    }

    protected abstract void getRequest(String url, Map<String, String> params, CallbackFunction successCallback, CallbackFunction failCallback,Callback callback) throws Exception;

    protected abstract void postRequest(String url, Map<String, String> params, String jsonStringBody, CallbackFunction successCallback, CallbackFunction failCallback, Callback callback) throws Exception;

    protected synchronized void process(RequestObject item) {
        // tries starts at 1, so a dispatch that returns normally leaves on the first pass. Each
        // caught exception bumps it so the loop runs again, and that pass breaks because the queue
        // is empty. The failed item was already removed, so it is never dispatched a second time.
        int tries = 0 + 1;

        if (item != null) {
            this.requestQueue.add(item);
        }

        do {

            try {
                if (this.requestQueue.isEmpty()) {
                    break;
                }
                item = this.requestQueue.remove();
                // Lower-casing with Locale.ROOT lets "GET" or "Post" match the lowercase constants
                // whatever the device language is. A null method throws here and goes through the
                // failure path; an unknown method is only logged and the item is dropped.
                switch (item.method.toLowerCase(Locale.ROOT)) {
                    case HTTP_GET:
                        getRequest(item.url, item.params, item.successCallback, item.failCallback, item.callback);
                        break;
                    case HTTP_POST:
                        postRequest(item.url, item.params, item.jsonStringBody, item.successCallback, item.failCallback, item.callback);
                        break;
                    default:
                        Log.d(TAG, "check method");
                }
                return;
            } catch (Exception ex) {
                Log.e(TAG, "request dispatch failed", ex);
                // failCallback is used when both styles are set; OkHttp's onFailure gets a null
                // Call and an IOException, with other exception types wrapped in one.
                if (item != null && item.failCallback != null) {
                    item.failCallback.func(-1, ex.getMessage());
                } else if (item != null && item.callback != null) {
                    item.callback.onFailure(null, ex instanceof IOException ? (IOException) ex : new IOException(ex));
                }
                tries++;
            }
        } while (tries-- > 0);
    }

    /**
     * Clears first, so keys missing from the new map are dropped rather than kept.
     */
    public void setHeader(Map<String, String> header) {
        this.clearHeader();
        for (Map.Entry<String, String> entry : header.entrySet()) {
            this.requestHeader.put(entry.getKey(), entry.getValue());
        }
    }
}
