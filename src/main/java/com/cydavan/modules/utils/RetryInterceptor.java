/*
 * Retries an OkHttp exchange for up to three attempts. A response with code 402 or lower is
 * returned at once, while codes in RETRY_CODES and thrown exceptions lead to another attempt. Any
 * other code is returned as it is.
 */
package com.cydavan.modules.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class RetryInterceptor implements Interceptor {

    public static final int[] RETRY_CODES = new int[] {403, 404, 500, 502, 503, 504};

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = null;
        int retries = 0;
        retryLoop:
        while (true) {
            try {
                final Request request = chain.request();
                // The response from an earlier attempt is closed before the next proceed so its
                // connection is released.
                if (response != null && response.body() != null) {
                    response.close();
                    response = null;
                }
                response = chain.proceed(request);
            } catch (final Exception ex) {
                ex.toString();
            }
            if (response != null && response.code() <= 402) {
                return response;
            }
            // Checked after the success test, so three 503s end the loop and the last 503 is
            // returned. Three exceptions leave response null and reach the IOException.
            if (++retries >= 3) {
                break;
            }
            if (response == null) {
                continue;
            }
            // Retry only for cases HTTP 403, 404, 500, 502, 503, 504:
            final int responseCode = response.code();
            for (final int checkCode : RETRY_CODES) {
                if (responseCode == checkCode) {
                    continue retryLoop;
                }
            }
            break;
        }
        if (response == null) {
            // Throw an exception if no response was received:
            throw new IOException("RetryInterceptor response is NULL!!!");
        } else {
            return response;
        }
    }
}
