/*
 * Receives the outcome of a permission request: whether everything was granted, plus the granted
 * and denied lists.
 */
package com.tds.common.permission;

import java.util.List;

public interface RequestPermissionCallback {
    void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList);
}
