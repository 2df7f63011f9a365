/*
 * Checked exception for any failed cross-module call; the underlying failure is kept as the cause.
 */
package com.tds.common.isc;

public class IscException extends Exception {
    public IscException(String message, Throwable cause) {
        super(message, cause);
    }
}
