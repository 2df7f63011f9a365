/*
 * Callback through which the platform reports the user's answer to a tip as a code and a message.
 */
package com.taptap.antiaddiction;

/**
 * The answer of a tip the platform showed for the engine.
 */
public interface OnResultListener {
    void onResult(int code, String msg);
}
