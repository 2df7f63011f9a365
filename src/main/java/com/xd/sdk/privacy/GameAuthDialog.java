/*
 * Shows a dialog that collects a user's real name, ID number and phone verification code, and
 * posts them to a server to finish real-name registration and phone binding. The static entry
 * points first check the cached user through canOpenGameAuth, then build and show the dialog on
 * the UI thread of the current activity. onCreate loads the layout and wires the close/back icons,
 * input fields, submit button and info popup. Submitting validates the fields, posts them, updates
 * the cached user on success and reports through the OnResultListener. A static weak reference to
 * the last dialog shown lets setCloseUnable and currentIsShowing reach it without keeping it
 * alive.
 */
package com.xd.sdk.privacy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.xd.sdk.ActivityManager;
import com.xd.sdk.security.VerificationHelper;
import com.xd.sdk.ui.Res;
import com.xd.sdk.ui.XDDialog;
import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.XDLoginService;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDView;
import com.xd.sdklib.helper.http.JsonHttpResponseHandler;
import com.xd.sdklib.helper.http.RequestParams;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDPlatform;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for real-name and phone binding; how its close icon reports depends on the strict mode
 * passed in.
 */
public class GameAuthDialog  extends XDDialog {
    /**
     * Tracks only dialogs opened through the openGameAuthDialog overloads; checkRealName shows its
     * own dialog without registering it here.
     */
    private static WeakReference<GameAuthDialog> gameAuthDialogWeakReference;
    private static final String URL = "https://api-sdk.vendor.example/v2/user/bind_mobile_and_shiming";

    private static final String TAG = "GameAuthDialog";
    private Button submitButton;
    private EditText phoneTextView;
    private EditText nameTextView;
    private EditText idNumberTextView;
    private PopupWindow popupWindow;
    private Button authCodeButton;
    private EditText areaCodeTextView;
    private EditText authCodeTextView;
    private ImageView closeImageView;
    private ImageView backImageView;
    private BackPressListener backPressListener;
    private OnResultListener onResultListener;
    private String accessToken = "";
    /**
     * Mode read by the close icon: 2 and any value other than 1 or 3 report success, while 1 and 3
     * report a cancel.
     */
    private int strict = 0;
    /**
     * When false the close icon is hidden rather than wired.
     */
    private boolean showClose = true;

    public GameAuthDialog(Context context) {
        super(context);
    }

    /**
     * Closing from outside is disabled, so the close/back icons and a successful submit are the
     * ways the dialog ends; showing it also dismisses the platform's countdown popup.
     */
    public GameAuthDialog(Context context, String accessToken, OnResultListener onResultListener, int strict) {
        super(context);
        this.accessToken = accessToken;
        this.onResultListener = onResultListener;
        this.strict = strict;
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                XDPlatform.dismissCountTimePopSimple();

            }
        });
        setCancelable(false);
    }
    /**
     * Back support is enabled only when backPressListener is non-null, since
     * configBackAndCloseButton shows the back icon from that check.
     */
    public GameAuthDialog(Context context, String accessToken, OnResultListener onResultListener, int strict, BackPressListener backPressListener) {
        this(context, accessToken, onResultListener, strict);
        this.backPressListener = backPressListener;
    }
    public GameAuthDialog(Context context, String accessToken, OnResultListener onResultListener, int strict, BackPressListener backPressListener, boolean showClose) {
        this(context, accessToken, onResultListener, strict);
        this.backPressListener = backPressListener;
        this.showClose = showClose;
    }

    /**
     * Returns false for a missing user, or for a user who is already authorized (state above 0)
     * and has a non-empty phone; for example state 1 with phone "" still returns true, so the
     * dialog can collect the phone.
     */
    public static boolean canOpenGameAuth() {
        XDUser user = XDUser.getUser();
        boolean result = user != null;
        // 已实名且已绑定手机号时无需再打开
        if (result && user.getAuthoriz_state() > 0) {
            if (user.getPhone() != null && user.getPhone().length() > 0) {
                result = false;
            }
        }
        if (!result) {
            Log.d(TAG," openrealNameDialog() return user = " + user);
        }
        return result;
    }

    /**
     * Uses strict mode 3, so the close icon reports a cancel.
     */
    public static void openGameAuthDialog() {
        GameAuthDialog.openGameAuthDialog(3);
    }

    /**
     * When the check fails this overload returns without notifying anyone; the result listener it
     * builds maps a login-success code to the platform's real-name success and passes any other
     * code on as real-name failure with its data.
     */
    public static void openGameAuthDialog(int strict) {
        if (!canOpenGameAuth()) {
            return;
        }
        ActivityManager.getInstance().currentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    GameAuthDialog dialog = new GameAuthDialog(ActivityManager.getInstance().currentActivity(), XDUser.getUser().getToken(), new OnResultListener() {
                        @Override
                        public void onResult(int pCode, String data) {
                            if (pCode == Constants.XD_ACTION_RET_LOGIN_SUCCESS) {
                                XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_SUCCESS, "");
                            } else {
                                XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_REALNAME_FAILED, data);
                            }
                        }
                    }, strict);
                    // Registered before show so setCloseUnable and currentIsShowing can find this
                    // dialog.
                    setReference(dialog);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Delegates with no back listener and the close icon visible.
     */
    public static void openGameAuthDialog(OnResultListener onResultListener, int strict) {
        openGameAuthDialog(onResultListener, strict, null);
    }

    public static void openGameAuthDialog(OnResultListener onResultListener, int strict, BackPressListener backPressListener) {
        openGameAuthDialog(onResultListener, strict, backPressListener, true);
    }

    /**
     * Unlike the strict-only overload, a failed check here still calls the listener with a success
     * code, since the user needs no further registration.
     */
    public static void openGameAuthDialog(OnResultListener onResultListener, int strict, BackPressListener backPressListener, final boolean showClose) {
        if (!canOpenGameAuth()) {
            if (onResultListener != null) {
                onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
            }
            return;
        }
        ActivityManager.getInstance().currentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    GameAuthDialog dialog = new GameAuthDialog(ActivityManager.getInstance().currentActivity(), XDUser.getUser().getToken(), onResultListener, strict, backPressListener, showClose);
                    setReference(dialog);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Decides from a server user JSON: only when authoriz_state is above 0 and phone is non-empty
     * does it report success at once, on the calling thread; otherwise it shows the dialog. A
     * JSONException from reading either field reports a login failure instead.
     */
    public static void checkRealName(final Context context, JSONObject data, final OnResultListener onResultListener, final int strict) {
        try {
            boolean authorizedState = false;
            if (data.has("authoriz_state") && data.getInt("authoriz_state") > 0) {
                authorizedState = true;
            }

            boolean phone = false;
            if (data.has("phone") && data.getString("phone").length() > 0) {
                phone = true;
            }
            //已绑定手机号且已实名时直接返回成功，否则弹出实名认证窗口
            if (phone && authorizedState) {
                onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
            } else {
                // Token is read before posting to the UI thread; this path does not call
                // setReference, so the dialog is invisible to setCloseUnable and currentIsShowing.
                final String accessToken = XDUser.getUser().getToken();
                ActivityManager.getInstance().currentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GameAuthDialog dialog = new GameAuthDialog(context, accessToken, onResultListener, strict);
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, "Real name verify failed.");
        }
    }

    /**
     * Order matters: the base header and portrait logo are hidden, the game-auth layout is loaded,
     * and only then are its views looked up by the config methods.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById("header").setVisibility(View.GONE);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById("logo").setVisibility(View.GONE);
        }

        setContentView(Res.layout(getContext(), "gameauth"));
        configBackAndCloseButton();
        configTextView();
        configSubmitButton();
        configTipButton();
    }

    /**
     * With strict 2 or any mode outside 1 and 3 the close icon reports success with an empty
     * message; with 1 or 3 it reports a cancel tagged "REALNAME_CANCEL". The dialog is dismissed
     * in every case.
     */
    private void configBackAndCloseButton() {
        closeImageView = (ImageView) findViewById("close_iv");
        if (showClose) {
            closeImageView.setClickable(true);
            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (strict == 2) {
                        if (onResultListener != null) {
                            onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
                        }
                        GameAuthDialog.this.dismiss();
                    } else if (strict == 1 || strict == 3) {
                        if (onResultListener != null) {
                            onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_CANCEL, "REALNAME_CANCEL");
                        }
                        GameAuthDialog.this.dismiss();
                    } else {
                        if (onResultListener != null) {
                            onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "");
                        }
                        GameAuthDialog.this.dismiss();
                    }
                }
            });
        } else {
            closeImageView.setVisibility(View.INVISIBLE);
        }
        backImageView = (ImageView) findViewById("back_iv");
        // The back icon is shown only when a back listener was supplied.
        resetBackState(backPressListener != null);

    }

    /**
     * When enabled, tapping back calls the listener and then dismisses; when disabled the icon is
     * hidden and made unclickable.
     */
    private void resetBackState(boolean enable) {
        if (enable) {
            backImageView.setVisibility(View.VISIBLE);
            backImageView.setClickable(true);
            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backPressListener != null) {
                        backPressListener.onBack();
                    }
                    GameAuthDialog.this.dismiss();
                }
            });
        } else {
            backImageView.setVisibility(View.INVISIBLE);
            backImageView.setClickable(false);
        }
    }

    /**
     * Toggles an info popup under the tip icon, hiding the soft keyboard first so it does not
     * cover the popup.
     */
    private void configTipButton() {
        final View tip = findViewById("tip_iv");
        tip.setClickable(true);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) GameAuthDialog.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    View decorView = GameAuthDialog.this.getWindow() == null ? null : GameAuthDialog.this.getWindow().getDecorView();
                    if (decorView != null) {
                        imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                    }
                }

                int orientation = getContext().getResources().getConfiguration().orientation;
                // The popup and its text view are built once, using the orientation at the first
                // tap; later taps reuse them even if orientation changed.
                if (GameAuthDialog.this.popupWindow == null) {
                    GameAuthDialog.this.popupWindow = new PopupWindow();
                    final TextView tv = new TextView(GameAuthDialog.this.getContext());

                    // Landscape uses a wide short box (304 by 40 dp), portrait a narrower taller
                    // one (226 by 68 dp), so the same text wraps to fit.
                    int padding = dpToPx(6);
                    int width = dpToPx(304);
                    int height = dpToPx(40);
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        width = dpToPx(226);
                        height = dpToPx(68);
                        padding = dpToPx(6);
                    }
                    tv.setText("根据国家相关要求，所有网络游戏用户须登记本人有效实名信息。\n如使用其他身份证件，可联系示例客服协助登记。");
                    tv.setPadding(padding, padding, padding, padding);
                    tv.setTextColor(Color.parseColor("#c8c8c8"));
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        tv.setBackgroundResource(Res.drawable("pop_bg_dark"));
                    } else {
                        tv.setBackgroundResource(Res.drawable("pop_bg_dark_long"));
                    }
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    tv.setLineSpacing(dpToPx(1), 1);
                    // Tapping the text itself closes the popup, and outside touches are allowed to
                    // dismiss it too.
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GameAuthDialog.this.popupWindow.dismiss();
                        }
                    });
                    tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

                    GameAuthDialog.this.popupWindow.setWidth(width);
                    GameAuthDialog.this.popupWindow.setHeight(height);
                    GameAuthDialog.this.popupWindow.setContentView(tv);
                    GameAuthDialog.this.popupWindow.setOutsideTouchable(true);
                }

                // A second tap on the tip icon while showing closes the popup instead of reopening
                // it.
                if (GameAuthDialog.this.popupWindow.isShowing()) {
                    GameAuthDialog.this.popupWindow.dismiss();
                } else {
                    int xOff;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        xOff = GameAuthDialog.this.dpToPx(20);
                        GameAuthDialog.this.popupWindow.showAsDropDown(tip, xOff, GameAuthDialog.this.dpToPx(-30));
                    } else {
                        xOff = GameAuthDialog.this.dpToPx(20);

                        // Both orientations shift right by 20 dp; the portrait vertical offset is
                        // a raw pixel value, not converted from dp like the landscape one.
                        GameAuthDialog.this.popupWindow.showAsDropDown(tip, xOff, -150);
                    }

                }
            }
        });
    }

    /**
     * Prefills fields from the cached user: a known name or ID number is shown greyed and locked,
     * and a bound phone is shown and locked; empty or null values leave the field editable.
     */
    private void configTextView() {
        //初始化电话、验证码
        areaCodeTextView = (EditText)findViewById("areacode_tv");
        areaCodeTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
        areaCodeTextView.setMaxLines(1);
        // Limits the area code to four characters, enough for "+" plus three digits.
        areaCodeTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
        areaCodeTextView.setText("+86");

        authCodeTextView = (EditText)findViewById("authcode_tv");
        authCodeTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
        authCodeTextView.setMaxLines(1);
        authCodeButton = (Button)findViewById("authcode_btn");

        XDUser user = XDUser.getUser();
        String fullName = user.getFullName();
        //初始化姓名、身份证号
        nameTextView = (EditText)findViewById("name_tv");
        nameTextView.setMaxLines(1);
        if (fullName != null && fullName.length() > 0) {
            nameTextView.setText(fullName);
            nameTextView.setTextColor(Color.parseColor("#999999"));
            nameTextView.setEnabled(false);
        }
        String idCardNumber = user.getIdCardNumber();
        idNumberTextView = (EditText)findViewById("id_tv");
        idNumberTextView.setMaxLines(1);
        if (idCardNumber != null && idCardNumber.length() > 0) {
            idNumberTextView.setText(idCardNumber);
            idNumberTextView.setEnabled(false);
            idNumberTextView.setTextColor(Color.parseColor("#999999"));
        }

        boolean hasPhone = false;

        String phone = user.getPhone();
        if (phone != null && phone.length() > 0) {
            hasPhone = true;
        }

        phoneTextView = (EditText)findViewById("phone_tv");
        phoneTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneTextView.setMaxLines(1);
        if (hasPhone) {
            phoneTextView.setText(phone);
            phoneTextView.setEnabled(false);
        }

        // The helper drives the verification-code button using the area code and phone fields, in
        // bind-mobile mode with the user's token and type "shiming".
        VerificationHelper helper = new VerificationHelper(authCodeButton, areaCodeTextView, phoneTextView);
        helper.setIsBindMobile(true, XDUser.getUser().getToken());
        helper.defaultType = "shiming";
        // Default area code and phone number are overwritten only when a phone is already bound.
        if (hasPhone) {
            helper.defaultAreaCode = "";
            helper.defaultPhoneNumber = "";
        }
    }

    /**
     * Validates before sending: the name needs at least two characters and the ID must be 15 or 18
     * characters, else an invalid-identity toast is shown.
     */
    private void configSubmitButton() {
        submitButton = (Button) findViewById("submit_btn");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameTextView.getText().toString();
                String idNumber = idNumberTextView.getText().toString();
                if (name.length() >= 2 && (idNumber.length() == 18 || idNumber.length() == 15)) {
                    String phone = phoneTextView.getText().toString();
                    String code = authCodeTextView.getText().toString();
                    // Strips spaces and "+" so "+86 " becomes "86"; only for area code 86 must the
                    // phone be 11 or 13 characters, so a 10-digit number fails there but passes
                    // with "852".
                    String areaCode = areaCodeTextView.getText().toString().trim().replace("+", "");
                    if (areaCode.equals("86") && phone.length() != 11 && phone.length() != 13) {
                        Toast.makeText(GameAuthDialog.this.getContext(), "请输入有效手机号信息", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The code must be non-empty; its format is left to the server.
                    if (code.length() == 0) {
                        Toast.makeText(GameAuthDialog.this.getContext(), "请输入有效手机验证码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    gameAuthSubmit();
                } else {
                    Toast.makeText(GameAuthDialog.this.getContext(), "请输入有效身份信息", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Refreshes user info through the login service with null arguments, run after a successful
     * submit.
     */
    private void authorizationAntiAddiction(){
        XDLoginService loginService = new XDLoginService();
        loginService.getUserInfo(null,null);
    }
    /**
     * Shows a progress bar, then posts name, ID, phone, area code without "+", token and code;
     * each response handler that finishes the flow dismisses the progress bar.
     */
    private void gameAuthSubmit() {
        XDPlatform.showProgressBar(getContext());
        String name = nameTextView.getText().toString();
        String idNumber = idNumberTextView.getText().toString();
        String phone = phoneTextView.getText().toString();
        RequestParams params = new RequestParams();
        params.put("realname", name);
        params.put("realid", idNumber);
        params.put("mobile", phone);
        params.put("area_code",areaCodeTextView.getText().toString().replace("+",""));
        params.put("access_token", accessToken);
        params.put("code", authCodeTextView.getText().toString());
        // The captured phone string is what gets cached on success, not a fresh read of the field.
        XDHTTPService.post(URL, params, new JsonHttpResponseHandler() {
            // Array response: marks the cached user authorized with the entered phone, reports
            // success, requests the user-info refresh, then dismisses.
            public void onSuccess(JSONArray response) {
                super.onSuccess(response);
                //实名认证成功，改成用户实名制已认证
                XDUser.setAuthoriz_state(1);
                XDUser.setPhone(phone);
                XDPlatform.dismissProgressBar();
                if (onResultListener != null) {
                    onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "REALNAME_SUBMIT_SUCCESS");
                }
                //请求防沉迷
                authorizationAntiAddiction();
                GameAuthDialog.this.dismiss();
            }

            // Failure with only a code shows a generic authentication-failed alert and keeps the
            // dialog open for retry.
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                XDPlatform.dismissProgressBar();
                XDView.alert(GameAuthDialog.this.getContext(), "认证失败");
            }

            // Object response: same as the array case, but the refresh runs before the listener is
            // called.
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                //实名认证成功，改成用户实名制已认证
                XDUser.setAuthoriz_state(1);
                XDUser.setPhone(phone);
                //请求防沉迷
                authorizationAntiAddiction();
                try {
                    // When the server returns userInfo, its mobile, name and ID replace the cached
                    // values; a missing key throws partway, keeping whatever setters already ran.
                    if(json.has("userInfo")){
                        JSONObject userInfo = json.getJSONObject("userInfo");
                        XDUser.setPhone(userInfo.getString("mobile"));
                        XDUser.setFullName(userInfo.getString("fullName"));
                        XDUser.setIdCartNumber(userInfo.getString("idCardNumber"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                XDPlatform.dismissProgressBar();
                if (onResultListener != null) {
                    onResultListener.onResult(Constants.XD_ACTION_RET_LOGIN_SUCCESS, "REALNAME_SUBMIT_SUCCESS");
                }
                GameAuthDialog.this.dismiss();
            }

            // Passes straight to the base handler without touching the progress bar or showing an
            // alert.
            public void onFailure(Throwable e, JSONArray errorResponse) {
                super.onFailure(e, errorResponse);
            }

            // Shows the server's error_description; if errorResponse is null or lacks the key, the
            // caught exception falls back to a generic wrong-information message.
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                XDPlatform.dismissProgressBar();
                String errMsg = null;
                try {
                    errMsg = errorResponse.getString("error_description");
                } catch (Exception e1) {
                    e1.printStackTrace();
                    errMsg = "信息有误";
                }
                XDView.alert(GameAuthDialog.this.getContext(), errMsg);
            }

        });
    }

    /**
     * Clearing the old reference only drops this handle; any previous dialog stays open.
     */
    private static void setReference(GameAuthDialog dialog) {
        if (gameAuthDialogWeakReference != null) {
            gameAuthDialogWeakReference.clear();
        }
        gameAuthDialogWeakReference = new WeakReference<GameAuthDialog>(dialog);
    }


    /**
     * Runs on the platform activity's UI thread and hides and disables both close and back icons
     * on the registered dialog, but only while it is showing and after onCreate has set both
     * views.
     */
    public static void setCloseUnable() {
        XDPlatform.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gameAuthDialogWeakReference != null) {
                    GameAuthDialog dialog = gameAuthDialogWeakReference.get();
                    if (dialog != null && dialog.isShowing()) {
                        if (dialog.backImageView != null && dialog.closeImageView != null) {
                            dialog.backImageView.setVisibility(View.INVISIBLE);
                            dialog.closeImageView.setVisibility(View.INVISIBLE);
                            dialog.closeImageView.setClickable(false);
                            dialog.backImageView.setClickable(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * True only when the registered dialog is still reachable and showing.
     */
    public static boolean currentIsShowing() {
        if (gameAuthDialogWeakReference != null) {
            GameAuthDialog dialog = gameAuthDialogWeakReference.get();
            if (dialog != null && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callback for the back icon, called just before the dialog dismisses itself.
     */
    public interface BackPressListener {
        void onBack();
    }

    /**
     * Scales dp by the screen density from the display metrics and truncates to int, so 6 dp at
     * density 2.0 gives 12 px.
     */
    private int dpToPx(int dp) {
        return (int)(TypedValue.applyDimension(1, (float)dp, this.getContext().getResources().getDisplayMetrics()));
    }
}
