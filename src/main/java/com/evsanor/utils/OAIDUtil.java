/*
 * Fetches an OAID through MdidSdkHelper. get() starts the SDK with a fresh instance as its
 * listener, then blocks the calling thread for up to OAID_TIMEOUT milliseconds on a semaphore that
 * OnSupport releases once the SDK answers. Whatever OnSupport has stored by then is returned, and
 * any value listed in OAID_EXCLUDED becomes null; below API 21 the result is an empty string.
 */
package com.evsanor.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class OAIDUtil implements IIdentifierListener {
    private String oaid;
    private static final long OAID_TIMEOUT = 100L;
    private static String[] OAID_EXCLUDED = {"00000000-0000-0000-0000-000000000000"};

    private static final String TAG = OAIDUtil.class.getSimpleName();
    private Semaphore oaidPreparedSem = new Semaphore(0);
    private static String OAID;

    public static String get(Context context) throws Throwable {
        if (Build.VERSION.SDK_INT >= 21) {
            OAIDUtil oaidUtil = new OAIDUtil();
            int errorCode = oaidUtil.init(context);
            Log.e(TAG, " get errorCode = " + errorCode);
            // The wait ends on the release from OnSupport or after 100 ms; if OnSupport has not
            // run by then, oaid is still null and null is returned.
            oaidUtil.oaidPreparedSem.tryAcquire(OAID_TIMEOUT, TimeUnit.MILLISECONDS);
            OAID = oaidUtil.oaid;
            if (OAID != null && Arrays.asList(OAID_EXCLUDED).contains(OAID)) {
                OAID = null;
            }
            return OAID;
        }
        return "";
    }

    @Override
    public void OnSupport(boolean b, IdSupplier idSupplier) {
        if (b && idSupplier != null) oaid = idSupplier.getOAID();

        // Released even when the ID is unsupported or the supplier is null, so get() wakes at once
        // instead of waiting out the timeout.
        oaidPreparedSem.release();
    }

    private int init(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                return MdidSdkHelper.InitSdk(context, true, this);
            } catch (Throwable e) {
            }
        }
        // -1 covers both API levels below 21 and an exception thrown by InitSdk.
        return -1;
    }
}
