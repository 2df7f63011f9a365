/*
 * Callback through which a bridge call hands back its result as a string.
 */
package com.tds.common.bridge;

public interface BridgeCallback {
    void onResult(String result);
}
