/*
 * Collects a real name and an ID number, submits them through RealNameHelper, and tells an
 * OnResultListener how the login should continue. The static checkRealName overloads read
 * authoriz_state from a login result and, when it is "0", open this dialog or a softer alert on
 * the current activity's UI thread; any other state reports success at once. The strict level
 * chooses between a mandatory prompt (1 and 3), a freely closable one (2) and a soft default,
 * changing the text, the close behaviour and the code reported on cancel. openRealName opens the
 * dialog for the signed-in user with strict 3 and maps its result to realname codes.
 */
package com.xd.sdk.privacy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xd.sdk.ActivityManager;
import com.xd.sdk.Callback;
import com.xd.sdk.ui.Res;
import com.xd.sdk.ui.XDDialog;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDView;
import com.xd.sdklib.helper.utils.DensityUtil;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证页面
 */
public class RealNameDialog extends XDDialog
{
    private static final String TAG = RealNameDialog.class.getSimpleName();

    /**
     * Token sent with the submission; checkRealName takes it from the login result when present,
     * otherwise from the current user.
     */
    private String accessToken = "";
    private OnResultListener onResultListener;
    /**
     * Sent to the server as is_tmp; openRealName passes the user's guest flag here.
     */
    private boolean isTmp = false;
    /**
     * Only changes the title to the registration-success text.
     */
    private boolean isRegistering = false;
    /**
     * 1 and 3 make verification mandatory: an extra first line in the explanation and a cancel
     * code when the player leaves. 2 lets close report success with no prompt. Any other value
     * warns but still reports success on leaving.
     */
    private int strict = 0;

    public RealNameDialog(Context context, String accessToken, boolean isTmp, boolean isRegistering, OnResultListener callback, int strict)
    {
        super(context);
        this.accessToken = accessToken;
        this.onResultListener = callback;
        this.isTmp = isTmp;
        this.isRegistering = isRegistering;
        this.strict = strict;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(Res.layout(this.getContext(), "xdsdk__page_real_name_content"));

        // INVISIBLE hides the back control but keeps its space, so the header layout does not
        // shift.
        findViewById("back").setVisibility(View.INVISIBLE);
        TextView etName = (TextView) findViewById("name");
        TextView etId = (TextView) findViewById("id_number");
        Button btSubmit = (Button) findViewById("submit");
        etId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Any editor action on the ID field submits, whatever the action id is; of a
                // hardware Enter key only the press submits, not its release.
                if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    onSubmit(accessToken, isTmp);
                }
                return true;
            }
        });
        if (isRegistering) {
            ((TextView) findViewById("title")).setText("注册成功");
        } else {
            ((TextView) findViewById("title")).setText("安全实名认证");
        }
        ((TextView) findViewById("content")).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        //增加提示
        if (strict == 1 || strict == 3) {
            ((TextView) findViewById("content")).setText("你的账号尚未通过实名认证\n根据文化部《网络游戏管理暂行办法》的相关要求，游戏用户需使用有效身份证件进行实名认证。海外用户请联系【心动客服】进行人工认证。");
        } else {
            ((TextView) findViewById("content")).setText("根据文化部《网络游戏管理暂行办法》的相关要求，游戏用户需使用有效身份证件进行实名认证。海外用户请联系【心动客服】进行人工认证。");
        }
        // Pulls the form up by 10dp; the cast requires the form's parent to be a FrameLayout,
        // otherwise a ClassCastException is thrown.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById("form_content").getLayoutParams();
        layoutParams.topMargin = DensityUtil.dp2px(getContext(), -10);
        findViewById("form_content").setLayoutParams(layoutParams);
        btSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onSubmit(accessToken, isTmp);
            }
        });
        findViewById("close").setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // strict 2 skips the confirmation and counts closing as a successful login.
                if (strict == 2) {
                    if (onResultListener != null) {
                        onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
                    }
                    dismiss();
                } else {
                    // Only strict 1 gets the stronger warning; 3 shares the mild text but still
                    // reports a cancel on leaving.
                    boolean isTextVerify = strict == 1 && strict != 3;
                    // Button labels by strict: 1 gives 离开 and 继续认证, 3 gives 回到游戏 and 去认证, any
                    // other value gives 进入游戏 and 去认证. The second listener is empty, so this dialog
                    // stays open for the player to keep verifying.
                    XDView.alert(isTextVerify ? "未经实名认证的用户将无法正常游戏，确认离开吗?" : "未进行实名认证可能会影响部分游戏功能的体验。", "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onResultListener != null) {
                                // Leaving a mandatory check reports XD_ACTION_RET_LOGIN_CANCEL
                                // with "REALNAME_CANCEL"; openRealName turns that into a realname
                                // failure carrying the same message.
                                if (strict == 1 || strict == 3) {
                                    onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_CANCEL, "REALNAME_CANCEL");
                                } else {
                                    onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
                                }
                            }
                            dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, strict == 1 ? "离开" : strict == 3 ? "回到游戏" : "进入游戏", strict == 1 ? "继续认证" : "去认证");
                }
            }
        });
    }

    /**
     * Reads the fields again at submit time so the button and the editor action both use the
     * current text. The name is checked before the ID, so with both empty only the name prompt
     * appears and nothing is sent.
     */
    private void onSubmit(String accessToken, boolean isTmp)
    {
        TextView etName = (TextView) findViewById("name");
        TextView etId = (TextView) findViewById("id_number");
        String name = etName.getText().toString();
        String id = etId.getText().toString();
        if (TextUtils.isEmpty(name))
        {
            XDView.alert(getContext(), "请填写真实姓名");
        }
        else if (TextUtils.isEmpty(id))
        {
            XDView.alert(getContext(), "请填写真实有效证件信息");
        }
        else
        {
            // The progress bar is dismissed on both the success and the failure path.
            XDPlatform.showProgressBar(getContext());
            RealNameHelper.fetch(name, id, accessToken, isTmp, new Callback() {
                @Override
                public void onSuccess(Object... objects) {
                    Log.i(TAG, XDPlatform.buildMessage(""));
                    // Sets the cached user's authorisation state to 1 before reporting
                    // "REALNAME_SUBMIT_SUCCESS"; onResultListener must be non-null here, as this
                    // path does not check it.
                    XDUser.setAuthoriz_state(1);
                    onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "REALNAME_SUBMIT_SUCCESS");
                    XDPlatform.dismissProgressBar();
                    dismiss();
                }

                @Override
                public void onFailure(Object... objects) {
                    Log.e(TAG, XDPlatform.buildMessage("认证失败"));
                    XDPlatform.dismissProgressBar();
                    // Shows the helper's first argument when it is a String, such as the server's
                    // error_description or the network-failure text, otherwise the generic 认证失败.
                    // The dialog stays open for a retry.
                    String message = "认证失败";
                    if (objects != null && objects.length > 0 && objects[0] instanceof String) {
                        message = (String) objects[0];
                    }
                    XDView.alert(getContext(), message);
                }
            });
        }
    }

    /**
     * Convenience overload with isTmp and isRegistering both false.
     */
    public static void checkRealName(final Context context, JSONObject result, final OnResultListener onResultListener, final int strict) {
        RealNameDialog.checkRealName(context, result, false, false, onResultListener, strict);
    }

    /**
     * Passes isRegistering through while isTmp stays false.
     */
    public static void checkRealName(final Context context, JSONObject result, final boolean isRegistering, final OnResultListener onResultListener, final int strict) {
        RealNameDialog.checkRealName(context, result, false, isRegistering, onResultListener, strict);
    }

    /**
     * Example: {"authoriz_state":"0"} with strict 1 opens the dialog; {"authoriz_state":"1"} or a
     * result without the key reports XD_ACTION_RET_LOGIN_SUCCESS at once. A JSONException while
     * reading reports XD_ACTION_RET_LOGIN_FAIL instead.
     */
    public static void checkRealName(final Context context, JSONObject result, final boolean isTmp, final boolean isRegistering, final OnResultListener onResultListener, final int strict)
    {
        try {
            if (result.has("authoriz_state") && result.getString("authoriz_state").equals("0"))
            {
                final String accessToken = result.has("access_token") ? result.getString("access_token") : XDUser.getUser().getToken();

                // Dialog creation is posted to the current activity's UI thread, so callers on
                // other threads can use this method.
                Activity activity = ActivityManager.getInstance().currentActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (strict == 1 || strict == 3) {
                                new RealNameDialog(context,
                                    accessToken,
                                    isTmp,
                                    isRegistering,
                                    onResultListener,
                                    strict).show();
                            } else {
                                // Non-mandatory levels first show a soft alert: entering the game
                                // reports success, and choosing to verify opens the dialog with
                                // the same strict value.
                                XDView.alert("你的账号尚未通过实名认证，可能会影响部分游戏功能的体验。", "", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (onResultListener != null) {
                                            onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
                                        }
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new RealNameDialog(context,
                                                accessToken,
                                                isTmp,
                                                isRegistering,
                                                onResultListener,
                                                strict).show();
                                    }
                                }, "进入游戏", "去认证");
                            }
                        } catch (Exception e) {
                            // Errors while building the dialog are only printed; the listener
                            // hears nothing in that case.
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, "Real name verify failed.");
        }
    }

    /**
     * Opens the dialog for the signed-in user on demand, sending the guest flag as isTmp and using
     * strict 3, so leaving counts as a cancel.
     */
    public static void openRealName()
    {
        Activity activity = ActivityManager.getInstance().currentActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new RealNameDialog(ActivityManager.getInstance().currentActivity(),
                        XDUser.getUser().getToken(),
                        XDUser.getUser().isGuester(),
                        false,
                        new OnResultListener() {
                            @Override
                            public void onResult(int resultCode, String message) {
                                // Any code other than login success, including the cancel from
                                // closing, reaches the platform listener as
                                // XD_ACTION_RET_REALNAME_FAILED with the original message.
                                if (resultCode == Constants.XD_ACTION_RET_LOGIN_SUCCESS) {
                                    XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_SUCCESS, "");
                                } else {
                                    XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_FAILED, message);
                                }
                            }
                        },
                        3).show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
}
