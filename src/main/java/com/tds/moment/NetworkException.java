/*
 * Checked exception carrying the message of a failed Net request to Callback.onError.
 */
package com.tds.moment;

public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
