/*
 * Builds a confirm dialog fragment whose texts and cancelable flag travel in its arguments bundle,
 * while the click stub lives only on the instance. onCreateView reads the bundle to fill the
 * title, content and buttons. It hides the title when that text is empty, and hides the negative
 * button and its divider when no negative text is given. Positive, negative, the close icon and a
 * cancel all dismiss the dialog and then notify the stub.
 */
package com.tds.moment.view;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tds.moment.Utils;

/**
 * A message with a positive and an optional negative button; the stub hears which one was chosen
 * (a cancel counts as negative).
 */
public class Alert extends DialogFragment {
    public static final String TAG = "Alert";

    /**
     * Kept on the instance rather than in the arguments, so a fragment the system recreates has no
     * stub, and its clicks then only dismiss.
     */
    private ClickStub clickStub;

    /**
     * Both methods do nothing by default, so callers override only the one they need.
     */
    public static class ClickStub {
        public void onPositive() {
        }

        public void onNegative() {
        }
    }

    public static Alert newInstance(String title, String content, String positive, String negative,
                                    boolean cancelable, ClickStub clickStub) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        args.putString("positive", positive);
        args.putString("negative", negative);
        args.putBoolean("cancelable", cancelable);
        Alert alert = new Alert();
        alert.setArguments(args);
        // Set on the fragment as well as stored, because DialogFragment's own flag decides whether
        // back and outside touches cancel. The bundle copy only drives the close icon's
        // visibility.
        alert.setCancelable(cancelable);
        alert.clickStub = clickStub;
        return alert;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style resource is looked up by name at run time through Utils, as are the layout and
        // view ids below.
        setStyle(STYLE_NO_TITLE, Utils.getStyle(getActivity(), "AlertDialogStyle"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Utils.getLayoutId(getActivity(), "ttos_moment_dialog_alert"), container, false);
        Bundle args = getArguments();
        TextView title = view.findViewById(Utils.getViewId(getActivity(), "tv_alert_title"));
        title.setText(args.getString("title"));
        title.setVisibility(TextUtils.isEmpty(args.getString("title")) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(Utils.getViewId(getActivity(), "tv_alert_content"))).setText(args.getString("content"));
        TextView positive = view.findViewById(Utils.getViewId(getActivity(), "tv_positive"));
        // With empty positive text the layout's own label stays on the button.
        if (!TextUtils.isEmpty(args.getString("positive"))) {
            positive.setText(args.getString("positive"));
        }
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (clickStub != null) {
                    clickStub.onPositive();
                }
            }
        });
        View.OnClickListener negative = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (clickStub != null) {
                    clickStub.onNegative();
                }
            }
        };
        TextView negativeView = view.findViewById(Utils.getViewId(getActivity(), "tv_negative"));
        negativeView.setOnClickListener(negative);
        if (TextUtils.isEmpty(args.getString("negative"))) {
            negativeView.setVisibility(View.GONE);
            view.findViewById(Utils.getViewId(getActivity(), "v_divider")).setVisibility(View.GONE);
        } else {
            negativeView.setText(args.getString("negative"));
        }
        // The close icon shows only when the dialog is cancelable, and it shares the negative
        // listener, so it reports onNegative too.
        View close = view.findViewById(Utils.getViewId(getActivity(), "iv_alert_close"));
        close.setVisibility(args.getBoolean("cancelable") ? View.VISIBLE : View.GONE);
        close.setOnClickListener(negative);
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or outside touch, when allowed, also reports negative. Button clicks go
        // through dismiss, which does not trigger onCancel, so each path reports once.
        super.onCancel(dialog);
        if (clickStub != null) {
            clickStub.onNegative();
        }
    }
}
