/*
 * Shows string items as tappable rows in a dialog fragment pinned full-width to the bottom of the
 * screen. The items travel in the arguments bundle and the listener lives on the instance. Tapping
 * a row dismisses the sheet and reports the row's index and text, while the cancel row only
 * dismisses. A static weak reference, set in onStart and cleared in onDismiss, lets
 * dismissWhenShow close the sheet from anywhere.
 */
package com.tds.moment.view;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tds.moment.Utils;

import java.lang.ref.WeakReference;

/**
 * An action sheet at the bottom of the screen: one row per item and a cancel row.
 */
public class BottomSheet extends DialogFragment {
    public static final String TAG = "BottomSheet";

    /**
     * Weak so that this static field does not keep a dismissed fragment and its activity alive. It
     * holds at most the most recently started sheet.
     */
    private static WeakReference<BottomSheet> showing;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onClick(int pos, String text);
    }

    public static BottomSheet newInstance(OnItemClickListener listener, String... items) {
        Bundle args = new Bundle();
        args.putStringArray("items", items);
        BottomSheet sheet = new BottomSheet();
        sheet.setArguments(args);
        sheet.listener = listener;
        return sheet;
    }

    /** Closes the sheet that is showing, if any. */
    public static void dismissWhenShow() {
        // The dialog must still be showing because the reference can outlive the window.
        // dismissAllowingStateLoss avoids the exception that a plain dismiss throws after the
        // state is saved.
        BottomSheet sheet = showing == null ? null : showing.get();
        if (sheet != null && sheet.getDialog() != null && sheet.getDialog().isShowing()) {
            sheet.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, Utils.getStyle(getActivity(), "BottomSheetStyle"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Utils.getLayoutId(getActivity(), "ttos_moment_dialog_bottom_sheet"), container, false);
        LinearLayout rows = view.findViewById(Utils.getViewId(getActivity(), "ll_container"));
        final String[] items = getArguments().getStringArray("items");
        for (int i = 0; i < items.length; i++) {
            // Copied to a final local so each click handler captures its own index. For example,
            // the third row reports pos 2 and items[2].
            final int pos = i;
            TextView row = new TextView(getActivity());
            row.setText(items[i]);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(16);
            row.setTextColor(0xFF222222);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onClick(pos, items[pos]);
                    }
                }
            });
            // Each row is 50 dp tall, converted to pixels for the current screen density.
            rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(getActivity(), 50)));
        }
        view.findViewById(Utils.getViewId(getActivity(), "tv_bottom_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recorded on every start, so dismissWhenShow closes the sheet that started last.
        showing = new WeakReference<>(this);
        Window window = getDialog().getWindow();
        if (window != null) {
            // The dialog's window exists by onStart. Here it is anchored to the bottom and
            // stretched to full width, with its height following the content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the reference makes later dismissWhenShow calls do nothing until another sheet
        // starts.
        showing = null;
    }
}
