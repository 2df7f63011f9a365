/*
 * Shows one platform page in a WebView under a close button, and carries a web sign-in through to
 * its end. signIn builds the page address with redirect_uri and the given pairs, keeps the opener
 * and the callback in static fields, and starts this activity. onCreate loads the url extra, and
 * its WebViewClient checks every navigation for one that starts with REDIRECT while a sign-in is
 * pending. That navigation is taken over: the screen closes and the callback is cleared so it runs
 * at most once. An error parameter then goes to XDView.refused, and any other answer shows a
 * progress dialog and reaches the callback.
 */
package com.xd.sdklib.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

/**
 * A page of the platform (protocols, customer service, reports) in a WebView, with a close button.
 * The "url" extra names the page; "showPrivacyData" marks the protocol pages. A web sign-in page
 * (signIn) ends by sending the browser on to REDIRECT with its answer.
 */
public class XDWebView extends Activity {
    /** The SDK's address that a web sign-in page sends its answer to. */
    public static final String REDIRECT = XDCore.OAUTHHOST + "/user/web_login";
    /**
     * The activity that started the sign-in; the refusal or the progress dialog is shown on it
     * after this screen has closed.
     */
    private static Activity opener;
    private static SignIn signIn;
    private WebView webView;

    public interface SignIn {
        /** The redirect of a sign-in that the page gave, with its answer in the query. */
        void onSignIn(Uri answer);
    }

    /** Opens a web sign-in page with these query parameters (name, value, ...). */
    public static void signIn(Activity activity, String page, SignIn signIn, String... params) {
        Uri.Builder url = Uri.parse(XDHTTPService.address(page)).buildUpon().appendQueryParameter("redirect_uri", REDIRECT);
        // params are read as name and value pairs, stepping by two; e.g. ("client_id", "a",
        // "scope", "b") adds client_id=a and scope=b after redirect_uri.
        for (int i = 0; i < params.length; i += 2) {
            url.appendQueryParameter(params[i], params[i + 1]);
        }
        XDWebView.opener = activity;
        XDWebView.signIn = signIn;
        activity.startActivity(new Intent(activity, XDWebView.class).putExtra("url", url.toString()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        // With no page to show there is nothing to do, so the screen closes at once.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(this);
        close.setText(getIntent().getBooleanExtra("showPrivacyData", false) ? "关闭协议" : "关闭");
        close.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        });
        root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the address itself, so only a REDIRECT
                // navigation during a pending sign-in is taken over.
                if (signIn == null || !url.startsWith(REDIRECT)) {
                    return false;
                }
                finish();
                // The callback is copied and the static field cleared before it runs, so a second
                // redirect never answers again.
                SignIn answered = signIn;
                signIn = null;
                Uri answer = Uri.parse(url);
                if (answer.getQueryParameter("error") != null) {
                    XDView.refused(opener, answer.getQueryParameter("error"));
                } else {
                    XDPlatform.showProgressBar(opener);
                    answered.onSignIn(answer);
                }
                return true;
            }
        });
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen only when there is no earlier
        // page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
