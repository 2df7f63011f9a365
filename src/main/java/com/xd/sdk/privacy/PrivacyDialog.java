/*
 * Shows a privacy-agreement dialog filled from a PrivacyData and reports the player's choice.
 * onCreate inflates the layout, binds the title, the content and a link line built by
 * generateLinkString, and wires both buttons. Agreeing calls the caller's Callback, closes the
 * dialog and then posts the user's access token through submitResult; a successful post is passed
 * on to the platform listener as XD_ACTION_AGREE_PROTOCOL. Declining hides the dialog behind an
 * alert that either shows it again or ends the process.
 */
package com.xd.sdk.privacy;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.xd.sdk.Callback;
import com.xd.sdk.ui.Res;
import com.xd.sdk.ui.XDDialog;
import com.xd.sdklib.helper.SpecialGameUtil;
import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDView;
import com.xd.sdklib.helper.XDWebView;
import com.xd.sdklib.helper.http.AsyncHttpResponseHandler;
import com.xd.sdklib.helper.http.RequestParams;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.XDPlatform;

public class PrivacyDialog extends XDDialog
{
    ViewGroup container;
    Button bt_agree;
    Button bt_disagree;
    TextView tv_title;
    TextView tv_content;
    TextView tv_linkTip;

    /**
     * Endpoint that records the agreement; submitResult posts the current user's access token to
     * it.
     */
    private String SUBMIT_URL = "https://api.xd.com/v3/sdk/agreePrivacyAgreement";

    /**
     * Source of every text shown and of the link names and targets; links must hold a URL at each
     * index used in linkNames.
     */
    PrivacyData data;
    /**
     * May be null; when set it receives onSuccess(null) on agreement and nothing on refusal.
     */
    Callback callback;

    public PrivacyDialog(Context context, PrivacyData data, Callback callback)
    {
        super(context);
        this.data = data;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The base dialog's header is never used here; in portrait orientation the logo is hidden
        // as well.
        findViewById("header").setVisibility(View.GONE);
        if(this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById("logo").setVisibility(View.GONE);
        }
        this.setContentView(Res.layout(this.getContext(), "dialog_privacy"));
        container = (ViewGroup)findViewById("privacy_container");
        bt_disagree = (Button)findViewById("privacy_disagree");
        bt_agree = (Button)findViewById("privacy_agree");
        tv_title = (TextView)findViewById("privacy_title");
        tv_content = (TextView)findViewById("privacy_content");
        tv_linkTip = (TextView)findViewById("privacy_link_tip");

        // The alternate look is applied only after every view is bound, since resetStyle restyles
        // the fields found above.
        if (SpecialGameUtil.isTapTapGame()) {
            resetStyle();
        }

        tv_title.setText(data.getTitle());
        tv_content.setText(data.getContent());
        tv_linkTip.setText(generateLinkString());
        // A transparent highlight keeps a tapped link from flashing a selection colour, and
        // LinkMovementMethod is what lets the ClickableSpans receive taps at all.
        tv_linkTip.setHighlightColor(Color.TRANSPARENT);
        tv_linkTip.setMovementMethod(LinkMovementMethod.getInstance());

        bt_disagree.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hiding rather than dismissing keeps the dialog alive so one choice of the alert
                // can show it again; the other choice exits the whole process with status 0.
                hide();
                XDView.alert(data.getDisagreeTip(), "", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        show();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.exit(0);
                    }
                }, "查看协议", "仍不同意");
            }
        });

        bt_agree.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The caller is told before the server is; submitResult runs after dismiss, and
                // its outcome never reaches this callback.
                if(callback != null)
                    callback.onSuccess(null);
                dismiss();
                submitResult();
            }
        });
    }

    /**
     * Swaps backgrounds and text colours for the alternate theme; getLinkColor keys off the same
     * check, so the link colour matches.
     */
    private void resetStyle() {
        container.setBackgroundResource(Res.drawable(getContext(), "start_bg_white_round"));
        tv_title.setTextColor(Color.BLACK);
        tv_content.setTextColor(Color.parseColor("#999999"));
        tv_content.setBackgroundResource(Res.drawable(getContext(), "fa_round_bg"));
        tv_linkTip.setTextColor(Color.parseColor("#999999"));
        bt_disagree.setBackgroundResource(Res.drawable(getContext(), "xd_button_taptap_white"));
        bt_disagree.setTextColor(Color.BLACK);
        bt_agree.setBackgroundResource(Res.drawable(getContext(), "blue_round_button_bg"));
    }

    private String getLinkColor() {
        if (SpecialGameUtil.isTapTapGame()) {
            return "#00b9c8";
        } else {
            return "#ff6600";
        }
    }

    /**
     * Builds the link tip's text up to its first 《, then the link names joined with 、 and a final
     * 和, and makes each name clickable. Example: a prefix of length 4 and names of 6 and 4
     * characters give the text prefix+name0+和+name1, with spans [4,10) and [11,15). A tip without
     * 《 makes indexOf return -1 and substring throw.
     */
    private SpannableStringBuilder generateLinkString()
    {
        String tips = data.getLinkTip().substring(0, data.getLinkTip().indexOf("《"));
        int len = data.linkNames.size();
        SpannableStringBuilder spanText = new SpannableStringBuilder(tips);
        for (int i = 0; i < len; i++)
        {
            if (len > 1 && i > 0)
            {
                if (i == len - 1)
                {
                    spanText.append("和");
                }
                else
                {
                    spanText.append("、");
                }
            }
            spanText.append(data.linkNames.get(i));
        }
        int currentPos = tips.length();
        for (int i = 0; i < len; i++)
        {
            // Every separator is exactly one character, so each name after the first starts one
            // past the end of the previous one; a longer separator would shift all later spans.
            int offset = i > 0 ? 1 : 0;
            int length = data.linkNames.get(i).length();
            final int linkIndex = i;
            ClickableSpan span = new ClickableSpan()
            {
                @Override
                public void updateDrawState(TextPaint ds)
                {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor(getLinkColor()));
                }
                @Override
                public void onClick(View widget)
                {
                    // linkIndex is captured per iteration, so each span opens its own URL in
                    // XDWebView, started from the platform's current activity.
                    String url = data.links.get(linkIndex);
                    Intent intent = new Intent(XDPlatform.getActivity(), XDWebView.class);
                    intent.putExtra("url", url);
                    intent.putExtra("showPrivacyData", true);
                    XDPlatform.getActivity().startActivity(intent);
                }
            };
            spanText.setSpan(span, currentPos + offset, currentPos + offset + length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            currentPos += offset + length;
        }
        // The trailing space keeps the text from ending inside the last span.
        spanText.append(" ");
        return spanText;
    }

    private void submitResult() {
        RequestParams params = new RequestParams();
        params.add("access_token", XDUser.getUser().getToken());
        XDHTTPService.post(SUBMIT_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                // Only a successful post notifies the platform listener; a failure reports nothing
                // further.
                XDPlatform.getLis().onResult(Constants.XD_ACTION_AGREE_PROTOCOL, "");
            }

            @Override
            public void onFailure(Throwable t, String s) {
                super.onFailure(t, s);

            }
        });
    }
}
