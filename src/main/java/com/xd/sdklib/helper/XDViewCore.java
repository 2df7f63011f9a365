/*
 * Adds the current access token to the report page's address as a query parameter, then opens that
 * page in XDWebView from the platform's game activity.
 */
package com.xd.sdklib.helper;

import android.content.Intent;
import android.net.Uri;

import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

public class XDViewCore {
    /** Opens the report form for the logged-in player. */
    public static void openReport(String url) {
        String page = Uri.parse(url).buildUpon().appendQueryParameter("access_token", XDCore.getAccessToken()).build().toString();
        XDPlatform.getActivity().startActivity(new Intent(XDPlatform.getActivity(), XDWebView.class).putExtra("url", page));
    }
}
