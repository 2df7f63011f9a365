package com.taptap.tds.permission;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 跳转设置页面的提示框
 */
@Deprecated
public class ForwardSettingDialog extends DialogFragment {
    public static final String TAG = "ForwardSettingDialog";
    private ForwardSettingCallback mCallback;

    /**
     * title and content go into the arguments so they survive recreation; the callback is only
     * held in a field, so a recreated dialog has none and closes itself.
     */
    public static ForwardSettingDialog newInstance(String title, String content, ForwardSettingCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        ForwardSettingDialog dialog = new ForwardSettingDialog();
        dialog.setArguments(bundle);
        dialog.setForwardSettingCallback(callback);
        return dialog;
    }

    public void setForwardSettingCallback(ForwardSettingCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is looked up by name at runtime through PermissionResHelper rather than
        // through the R field.
        setStyle(DialogFragment.STYLE_NORMAL, PermissionResHelper.getStyle(getActivity(), "tds_permission_dialog"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(PermissionResHelper.getLayoutId(getActivity(), "tds_permission_forward_setting"), container, false);
    }

    @Override
    public void onStart() {
        // 设置不可取消，不可点击外部取消
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for BACK consumes both the down and up events, so the back key
                // never closes the dialog; every other key is passed on.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // try to hide navigationbar and statusbar
        final Window window = getDialog().getWindow();
        // Without a window the bars cannot be hidden, but the key handling above is already in
        // place.
        if (window == null) {
            super.onStart();
            return;
        }
        // FLAG_NOT_FOCUSABLE is set before super.onStart shows the dialog so that showing it does
        // not take focus and bring back the hidden system bars; onShow clears it again so the
        // dialog can take input. A restart after a stop shows the same window again without an
        // onShow, so the flag is only set for the first show.
        if (!window.getDecorView().isAttachedToWindow()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);    // 恢复焦点使可编辑
            }
        });
        super.onStart();
        // 隐藏导航栏和状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            window.getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 初始化界面
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Arguments and the callback are only set through newInstance; without them (the callback
        // is gone after recreation) or an attached activity there is nothing to show or answer, so
        // the dialog closes itself once the framework has set it up.
        if (args == null || getActivity() == null || mCallback == null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            return;
        }
        TextView tvTitle = view.findViewById(PermissionResHelper.getViewId(getActivity(), "tv_permission_title"));
        TextView tvText = view.findViewById(PermissionResHelper.getViewId(getActivity(), "tv_permission_content"));
        tvTitle.setText(args.getString("title"));
        tvText.setText(args.getString("content"));
        // 跳转到设置页面
        View tvPositive = view.findViewById(PermissionResHelper.getViewId(getActivity(), "tv_permission_setting"));
        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.forwardSetting();
                dismiss();
            }
        });
        // 关闭
        View ivClose = view.findViewById(PermissionResHelper.getViewId(getActivity(), "iv_permission_close"));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.close();
                dismiss();
            }
        });
    }
}
