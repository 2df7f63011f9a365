/*
 * Receives each platform outcome as a result code and a string payload.
 */
package com.xd.xdsdk;

/**
 * A result of the platform: a code and its payload.
 */
public interface OnResultListener {
    void onResult(int code, String result);
}
