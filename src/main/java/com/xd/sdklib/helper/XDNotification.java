/*
 * Namespace for notification callbacks; only Logout is declared.
 */
package com.xd.sdklib.helper;

public class XDNotification {
    /** Told once when a logout has finished. */
    public interface Logout {
        void done();
    }
}
