/*
 * Builds the forum WebView when the fragment's view is created. It reads the arguments (locale,
 * type, uri, site, app_id), registers three login handlers on the bridge, installs a link filter
 * and then loads either the given uri or a forum page URL. Activity results go on to
 * LoginManagerProxy, and the host can call back() to walk the page history. The WebView lives from
 * onCreateView until onDestroy, where it is destroyed and cleared.
 */
package com.taptap.forum.forum;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xd.sdklib.helper.api.LoginManagerProxy;

import java.util.Locale;

/**
 * The forum page of one app (type "forum"), or the page at "uri" (type "common_webview"), in a
 * bridge WebView whose login handlers answer through LoginManagerProxy. Links to other hosts open
 * in an InternalWebDialog.
 */
public class ForumFragment extends Fragment {
    /** Forum page bases per site; the app id follows. */
    static final String FORUM_CN = "https://forum.gamesdk.example/app/";
    static final String FORUM_IO = "https://forum-io.gamesdk.example/app/";

    private JavaScriptBridgeWebView webView;
    private Locale locale;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // May be null. The forum URL then falls back to the default locale, and InternalWebDialog
        // receives the null as it is.
        locale = (Locale) args.getSerializable("locale");
        // A new WebView is built on every onCreateView, so handlers and settings are applied again
        // each time.
        webView = new JavaScriptBridgeWebView(getActivity());
        webView.registerHandler("getOauthInfo", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                // The fragment itself is passed along. Results of activities started for it arrive
                // at onActivityResult below, which forwards them to the proxy.
                LoginManagerProxy.getOauthInfo(data, callback, ForumFragment.this);
            }
        });
        webView.registerHandler("getOauthInfoSilent", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                // The bridge callback goes to the proxy, and whatever the proxy passes to it
                // becomes the reply to the page.
                LoginManagerProxy.getOauthInfoSilent(data, callback);
            }
        });
        webView.registerHandler("logout", new JavaScriptBridgeWebView.WebViewJavascriptBridgeHandler() {
            @Override
            public void handler(Object data, JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback callback) {
                LoginManagerProxy.logout(data, callback);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri target = Uri.parse(url);
                // A page that has not loaded yet has a null URL. Parsing "" then gives a null
                // host, and the link is not intercepted.
                String host = Uri.parse(view.getUrl() == null ? "" : view.getUrl()).getHost();
                // Only http(s) links to a host other than the current page's are diverted.
                // Same-host links and other schemes stay in this WebView.
                if (url.startsWith("http") && host != null && !host.equals(target.getHost())) {
                    new InternalWebDialog(getActivity(), url, locale).show();
                    // Returning true stops the WebView from loading the link itself.
                    return true;
                }
                return false;
            }
        });

        String uri = args.getString("uri");
        // In common_webview mode the uri is loaded exactly as given; site, app_id and lang play no
        // part.
        if ("common_webview".equals(args.getString("type"))) {
            webView.loadUrl(uri);
        } else {
            // Any site other than "io", including a missing one, uses the CN base. For example,
            // site "io", app_id "1234" and locale en-US give the IO base followed by
            // "1234?lang=en-US". toLanguageTag writes a hyphen, not an underscore.
            Uri.Builder page = Uri.parse("io".equals(args.getString("site", "cn")) ? FORUM_IO : FORUM_CN).buildUpon()
                    .appendPath(args.getString("app_id"))
                    .appendQueryParameter("lang", (locale == null ? Locale.getDefault() : locale).toLanguageTag());
            if (uri != null) {
                // The builder percent-encodes the uri, so a full URL can travel as one query
                // value.
                page.appendQueryParameter("uri", uri);
            }
            webView.loadUrl(page.build().toString());
        }
        return webView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, a login flow started through the fragment would never learn its
        // result.
        LoginManagerProxy.onActivityResult(requestCode, resultCode, data);
    }

    /** Goes back in the page; false when there is nothing to go back to. */
    public boolean back() {
        // webView is null after onDestroy, and then this returns false.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field after destroy makes back() return false instead of touching a
        // destroyed view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
