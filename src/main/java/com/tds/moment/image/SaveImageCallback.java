/*
 * Receives NetSaveImageHelper's outcome, which is delivered on the main thread.
 */
package com.tds.moment.image;

import java.io.File;

public interface SaveImageCallback {
    /** file is null when success is false. */
    void callback(boolean success, File file);
}
