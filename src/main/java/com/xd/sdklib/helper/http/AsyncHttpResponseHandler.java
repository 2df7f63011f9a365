/*
 * Routes the outcome of one request to callbacks a subclass can override. sendResponse picks the
 * branch, and each overload by default hands on to a simpler one, so a subclass overrides only the
 * level of detail it needs. onSuccess(int, String) falls through to onSuccess(String), and every
 * failure overload ends at onFailure(int errorCode).
 */
package com.xd.sdklib.helper.http;

import java.io.IOException;

/**
 * The answer to one request, on the main thread. A 2xx answer reaches onSuccess(int, String); an
 * error status reaches onFailure(int, String, String) with its status message; no answer at all
 * reaches onFailure(Throwable, String) with a null body. The other overloads are where those hand
 * on by default.
 */
public class AsyncHttpResponseHandler {
    /** An answer with an error status. */
    public static class HttpResponseException extends IOException {
        private final int statusCode;

        public HttpResponseException(int statusCode, String message) {
            super(message);
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    /** Hands the outcome of the request to the overloads above. */
    public void sendResponse(int statusCode, String message, String body, Throwable error) {
        if (error != null) {
            onFailure(error, (String) null);
        } else if (statusCode >= 200 && statusCode < 300) {
            sendSuccess(statusCode, body);
        } else {
            // An empty or missing status message is replaced; e.g. a 503 with no message gives
            // "HTTP 503".
            onFailure(statusCode, message == null || message.isEmpty() ? "HTTP " + statusCode : message, body);
        }
    }

    /**
     * A hook where subclasses read the body differently before onSuccess; JsonHttpResponseHandler
     * parses it here.
     */
    protected void sendSuccess(int statusCode, String body) {
        onSuccess(statusCode, body);
    }

    public void onSuccess(String content) {
    }

    public void onSuccess(int statusCode, String content) {
        onSuccess(content);
    }

    public void onFailure(int errorCode) {
    }

    public void onFailure(Throwable error) {
        // An error without a status becomes -1, while an HttpResponseException passes on its own
        // code, e.g. 404.
        onFailure(error instanceof HttpResponseException ? ((HttpResponseException) error).getStatusCode() : -1);
    }

    public void onFailure(Throwable error, String content) {
        onFailure(error);
    }

    public void onFailure(int statusCode, String msg, String content) {
        onFailure(statusCode);
    }
}
