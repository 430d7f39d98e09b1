package com.cydavan.modules.utils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import okhttp3.Callback;

/**
 * 임시 요청 큐
 * 요청을 쌓아 두고 하나씩 처리한다.
 */
public abstract class RequestQueue {

    public HashMap<String, String> headers;
    /**
     * Subclasses must assign pending before submit is called, because it is used outside the try
     * block.
     */
    public LinkedList pending;

    /**
     * 모든 get 메소드의 차원적 함수
     *
     * @param url             URL
     * @param headers         헤더
     * @param successListener 성공 리스너
     * @param errorListener   에러 리스너
     */
    public abstract void doGet(String url, Map<String, String> headers,
                               ResponseListener successListener, ResponseListener errorListener,
                               Callback callback);

    /**
     * 모든 post 메소드의 차원적 함수
     *
     * @param url             URL
     * @param headers         헤더
     * @param requestBody     리퀘스트 바디
     * @param successListener 성공 리스너
     * @param errorListener   에러 리스너
     */
    public abstract void doPost(String url, Map<String, String> headers,
                                String requestBody,
                                ResponseListener successListener, ResponseListener errorListener,
                                Callback callback);

    /** 요청 결과를 전달받는 리스너 */
    public interface ResponseListener {
        /**
         * Used for both success and error callbacks.
         */
        void onResponse(int code, String body);
    }

    /**
     * 요청을 큐에 추가하고, 하나의 요청이 처리되거나 큐가 빌 때까지 꺼내서 실행한다.
     * 실행 중 예외가 나면 그 요청의 errorListener에 알리고 다음 요청을 이어서 실행한다.
     *
     * @param listener 추가할 요청
     */
    public final synchronized void submit(PendingRequest listener) {
        if (listener != null) {
            pending.add(listener);
        }

        // tryCount drops by one on each pass and rises by one on each exception, so the loop runs
        // again only after a failure. Each call therefore runs at most one request that completes
        // without throwing. Example: with [A throws, B, C] queued, A is dropped and its
        // errorListener gets 0 and the exception text (as a transport failure does), B runs, and C
        // waits for the next submit.
        int tryCount = 1;
        do {
            PendingRequest request = null;
            try {
                if (pending.isEmpty()) {
                    return;
                }

                request = (PendingRequest) (pending.remove());
                // A null method throws and counts as a failure. An unknown method runs nothing,
                // drops the request, and ends the loop.
                switch (request.method.toLowerCase(Locale.ROOT)) {

                    case "post":
                        doPost(request.url, request.headers, request.body,
                                request.successListener, request.errorListener, request.callback);
                        break;

                    case "get":
                        doGet(request.url, request.headers,
                                request.successListener, request.errorListener, request.callback);
                        break;
                }
            } catch (Exception e) {
                if (request != null && request.errorListener != null) {
                    request.errorListener.onResponse(0, e.toString());
                }
                tryCount++;
            }
        }
        while (--tryCount > 0);
    }

    /**
     * 포스트 요청 함수
     *
     * @param url             URL
     * @param headers         헤더
     * @param successListener 성공 리스너
     * @param errorListener   에러 리스너
     */
    public final void postRequest(String url, HashMap headers,
                                  ResponseListener successListener, ResponseListener errorListener) {
        // body and callback stay null for requests made here.
        PendingRequest req = new PendingRequest();
        req.url = url;
        req.method = "post";
        req.headers = headers;
        req.successListener = successListener;
        req.errorListener = errorListener;

        submit(req);
    }

    /**
     * 큐를 위한 클래스
     */
    public static final class PendingRequest {
        public String method;
        public String url;
        public HashMap headers;
        public String body;

        public ResponseListener successListener = null;
        public ResponseListener errorListener = null;

        public HttpClient.ResponseCallback callback = null;

    }
}
