/*
 * Keeps the third-party sign-in token through XDStoreToken under the key third_token.
 */
package com.xd.sdklib.helper;

import android.content.Context;

/**
 * The third-party sign-in token kept across starts.
 */
public class XDthirdAccesstoken extends XDStoreToken {
    public XDthirdAccesstoken(Context context) {
        super(context, "third_token");
    }
}
