/*
 * Reads the SIM operator string and parses it as an int. Any failure, including a missing service
 * or an empty or non-numeric string, falls into the 0 branch.
 */
package com.taptap.antiaddiction.dao;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM operator (MCC and MNC, e.g. 46001) for the server to judge the region; 0 when unknown.
 */
public class RegionDao {
    public static int getOperatorInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // An empty operator string, as with no SIM, makes parseInt throw.
            return Integer.parseInt(tm.getSimOperator());
        } catch (Exception e) {
            return 0;
        }
    }
}
