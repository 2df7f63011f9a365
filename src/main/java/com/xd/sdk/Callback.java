/*
 * A two-outcome callback with untyped varargs payloads, whose order and types callers must agree
 * on.
 */
package com.xd.sdk;

public interface Callback {
    void onSuccess(Object... objects);

    void onFailure(Object... objects);
}
