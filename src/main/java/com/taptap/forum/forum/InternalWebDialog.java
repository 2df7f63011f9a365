/*
 * Full-screen dialog that shows one URL in a JavaScript-enabled web view, with the page title in a
 * header, a close button and a "more" button. The "more" button toggles a popup menu that is built
 * once, on first use. The menu's two entries copy the dialog's URL to the clipboard and reload the
 * page, with labels chosen from the locale passed in. Layout, view, drawable and color resources
 * are looked up by name through ForumUtils, and the web view is destroyed when the dialog leaves
 * the window.
 */
package com.taptap.forum.forum;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taptap.forum.ForumUtils;

import java.util.Locale;

public class InternalWebDialog extends Dialog {
    private TextView tv_title;
    private ImageButton close,more;
    private JavaScriptBridgeWebView webView;
    private Locale locale = Locale.CHINA;
    private String url;
    private PopupWindow menuList;

    /**
     * The locale argument replaces the Locale.CHINA default, so passing null gives the same
     * Chinese menu labels as an unmatched locale.
     */
    public InternalWebDialog(@NonNull Context context, String url,Locale locale) {
        super(context);
        this.url = url;
        this.locale = locale;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView. Together with the full-screen
        // flag, the transparent background and the match-parent size, it lets the dialog's own
        // layout fill the screen with no title bar.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ForumUtils.getLayoutId(getContext(),"tap_forum_dialog_internal_web"));
        // Taps outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        tv_title = findViewById(ForumUtils.getViewId(getContext(),"tv_internal_dialog_title"));
        close = findViewById(ForumUtils.getViewId(getContext(),"ib_internal_dialog_close"));
        more = findViewById(ForumUtils.getViewId(getContext(),"ib_internal_dialog_more"));
        webView = findViewById(ForumUtils.getViewId(getContext(),"wv_internal_dialog"));
        // initWebView uses webView, so it must come after the findViewById calls.
        initWebView();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is built on the first tap only, so its labels and width are fixed by
                // the locale and text size at that moment.
                if(menuList==null){

                    String text = "复制链接";
                    String redo = "刷新";
                    // Locales are compared by identity, so only these Locale constants themselves
                    // match; an equal Locale created elsewhere, or any other language, keeps the
                    // Chinese labels.
                    if(locale==Locale.KOREA){
                        text = "링크 복사";
                        redo = "새로고침";
                    }else if(locale==Locale.JAPAN){
                        text = "リンクをコピー";
                        redo = "リフレッシュ";
                    }else if(locale==Locale.US){
                        text = "Copy link";
                        redo = "Refresh";
                    }else if(locale==Locale.TAIWAN){
                        text = "複製鏈結";
                        redo = "刷新";
                    }

                    Paint paint = new Paint();
                    //如果这里设置的字体大小与TextView一致的就OK,不然会显示不完整
                    paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getContext().getResources().getDisplayMetrics()));
                    // Width is the copy label's measured width plus 40dp, never less than 95dp. At
                    // density 2, a label measuring 100px gives 100+80=180px, which is raised to
                    // the 190px minimum.
                    int width = (int)paint.measureText(text)+dpToPx(40);//获取Paint测量某段文字所需要的宽度
                    if(width<=dpToPx(95)){
                        width = dpToPx(95);
                    }

                    menuList = new PopupWindow(getContext());
                    menuList.setBackgroundDrawable(new ColorDrawable(0x00000000));
                    LinearLayout linearLayout = new LinearLayout(getContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setBackgroundResource(ForumUtils.getDrawable(getContext(),"tap_forum_pop_menu_list"));
                    linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                    TextView tv1 = new TextView(getContext());
                    tv1.setGravity(Gravity.LEFT);
                    tv1.setPadding(dpToPx(20),0,0,0);
                    tv1.setText(text);
                    tv1.setTextColor(getContext().getResources().getColorStateList(ForumUtils.getDrawable(getContext(),"tap_forum_menu_text_color")));
                    tv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            if(cm!=null){
                                // Copies the URL the dialog was opened with, not the page the web
                                // view has since navigated to.
                                ClipData mClipData = ClipData.newPlainText("url", url);
                                cm.setPrimaryClip(mClipData);
                            }
                        }
                    });
                    LinearLayout.LayoutParams tv1Params = new LinearLayout.LayoutParams(width,dpToPx(34));
                    tv1Params.topMargin=dpToPx(20);
                    linearLayout.addView(tv1,tv1Params);

                    TextView tv2 = new TextView(getContext());
                    tv2.setText(redo);
                    tv2.setPadding(dpToPx(20),0,0,0);
                    tv2.setGravity(Gravity.LEFT);
                    tv2.setTextColor(getContext().getResources().getColorStateList(ForumUtils.getDrawable(getContext(),"tap_forum_menu_text_color")));
                    tv2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            webView.reload();
                        }
                    });
                    linearLayout.addView(tv2,new LinearLayout.LayoutParams(width,dpToPx(34)));
                    menuList.setContentView(linearLayout);
                    menuList.setWidth(width);
                    // 90dp holds the 20dp top margin plus the two 34dp rows, which add up to 88dp.
                    menuList.setHeight(dpToPx(90));
                    menuList.setOutsideTouchable(true);
                }

                // A tap on "more" while the menu is open closes it; otherwise the menu opens below
                // the button, shifted 60dp to the left.
                if(menuList.isShowing()){
                    menuList.dismiss();
                }else {
                   Configuration configuration = getContext().getResources().getConfiguration();
                   if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
                       menuList.showAsDropDown(more,dpToPx(-60),0);
                   }else{
                       menuList.showAsDropDown(more,dpToPx(-60),0);
                   }
                }
            }
        });

    }

    private void initWebView(){
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);

        // With a null or empty URL nothing is loaded and no clients are set, so the title stays as
        // the layout left it.
        if(url!=null && url.length()>0){
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });

            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // Each title the page reports replaces the header text.
                    tv_title.setText(title);
                }
            });
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The web view is destroyed and dropped once the dialog is detached, so it must not be
        // used afterwards.
        webView.destroy();
        webView=null;
    }

    /**
     * Converts density-independent pixels to pixels for the current display, truncating the
     * fraction; at density 2.5, 34dp gives 85px.
     */
    private int dpToPx(int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getContext().getResources().getDisplayMetrics());
    }
}
