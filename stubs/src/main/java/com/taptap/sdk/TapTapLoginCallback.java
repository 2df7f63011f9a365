/* Stand-in for the sign-in SDK's login callback. */
package com.taptap.sdk;

public interface TapTapLoginCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(Throwable error);
}
