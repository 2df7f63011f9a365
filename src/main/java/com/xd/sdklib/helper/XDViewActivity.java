/*
 * Hosts the account screens in one activity, chosen by the integer "action" extra that the static
 * launchers put on the intent. Depending on that action and the login state, onCreate builds an
 * XDView and shows login, the user center, two-factor auth or guest binding, or starts a TapTap
 * sign-in for binding or for fetching a token. The Tap flows register a callback, show a progress
 * bar and launch the sign-in after a delay; the callback reports through an OnResultListener and
 * finishes the activity. onDestroy reports VIEW_CLOSED to the platform only for actions other than
 * the Tap flows.
 */
package com.xd.sdklib.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.taptap.sdk.LoginResponse;
import com.xd.sdk.ActivityManager;
import com.xd.sdk.ui.BaseActivity;
import com.xd.sdklib.helper.api.TapTapAPIHelper;
import com.xd.sdklib.helper.utils.DensityUtil;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class XDViewActivity extends BaseActivity {
	public final static String TAG = "XDViewActivity";
	/**
	 * Stays -1 when the intent has no action extra, in which case the switch does nothing;
	 * onDestroy reads it again.
	 */
	private int action = -1; 

	/**
	 * Values of the action extra that onCreate dispatches on.
	 */
	public final static int SHOW_LOGIN = 0;
	public final static int OPEN_USERCENTER = 1;
	public final static int SHOW_TWOAUTH = 2;
	public final static int SHOW_BIND = 3;
	public final static int SHOW_TAP_BIND = 4;
	public final static int INVOKE_TAP_LOGIN = 5;
	public final static int GET_TAP_TOKEN = 6;

	private Context mContext;
	
	private XDView xdView;
	/** set once the screen has gone to the background, as it does for a third-party sign-in */
	private boolean paused;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets showTwoAuth and showBind find and reuse this instance.
        ActivityManager.getInstance().addActivity(this);
        mContext = this;
        
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = DensityUtil.dp2px(mContext, XDView.getXDWindowSize().heightPixels);
        params.width  = DensityUtil.dp2px(mContext, XDView.getXDWindowSize().widthPixels);

        xdView = new XDView(this, XDPlatform.getLandscape());
        xdView.setContainerActivity(this);
        action = getIntent().getIntExtra("action", -1);
		switch (this.action) {
			case SHOW_LOGIN:
				// With isUpgrade, login is shown even for a logged-in user; otherwise it is shown
				// only when nobody is logged in.
				if(getIntent().getBooleanExtra("isUpgrade", false))
					xdView.showLogin();
				else if (!XDUser.hasLoggedin())
					xdView.showLogin();
				break;
			case OPEN_USERCENTER:
				if (XDUser.hasLoggedin())
					xdView.showUserCenter();
				break;
			case SHOW_TWOAUTH:
				// Shown only while nobody is logged in, using the credentials that showTwoAuth put
				// on the intent.
				if (!XDUser.hasLoggedin()) {
					String uuid        = this.getIntent().getStringExtra("uid");
					String phoneNumber = this.getIntent().getStringExtra("phoneNumber");
					String username    = this.getIntent().getStringExtra("username");
					String pass        = this.getIntent().getStringExtra("password");
					xdView.showTwoAuth(uuid, phoneNumber, username, pass);
				}
				break;
		case SHOW_BIND:
			// Binding is offered only to a guest user, as isGuester decides; show_bind defaults to
			// true.
			if (XDUser.hasLoggedin() && XDUser.getUser() != null && XDUser.getUser().isGuester()) {
				boolean show_bind = this.getIntent().getBooleanExtra("show_bind", true);
				xdView.showBind(show_bind);
			}
			break;
		case SHOW_TAP_BIND:
			if (XDUser.hasLoggedin() && XDUser.getUser() != null) {
				// Wraps the outcome as JSON with code and result and passes it to the platform
				// listener as the Tap bind result.
				this.handleBindTap(new OnResultListener() {
					@Override
					public void onResult(int code, String rectCode) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("code", code);
							jsonObject.put("result", rectCode);
							XDPlatform.getLis().onResult(Constants.XD_ACTION_BIND_TAP_RESULT, jsonObject.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			break;
		case INVOKE_TAP_LOGIN:
			// Starts the TapTap login without any login-state check.
			xdView.showTapTapLogin(this);
			break;
		case GET_TAP_TOKEN:
			// Uses the same JSON wrapping as the bind case, reported as the get-token result.
			if (XDUser.hasLoggedin() && XDUser.getUser() != null) {
				this.handleGetTapToken(new OnResultListener() {
					@Override
					public void onResult(int code, String rectCode) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("code", code);
							jsonObject.put("result", rectCode);
							XDPlatform.getLis().onResult(Constants.XD_ACTION_GET_TAP_TOKEN_RESULT, jsonObject.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			break;
		default:
			break;
		}
    }
	
	@Override
    protected void onResume() {
        super.onResume();
		// Resuming after returning from a third-party app lets the platform handle a pending
		// third-party auth timeout; the first resume comes before that app is shown.
		if (paused) {
			XDPlatform.thirdAuthTimeout();
		}
    }

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}
	
	@Override
    protected void onDestroy() {
		// Dismisses the view and drops the context before the base teardown.
		xdView.dismiss();
		mContext = null;
        super.onDestroy();
		// Tap bind and token flows finish the activity from their own callbacks, so only other
		// actions clear the stack and report VIEW_CLOSED on destroy.
		if (
				this.action != SHOW_TAP_BIND &&
				this.action != GET_TAP_TOKEN
		){
			// Finishes registered XDViewActivity instances only while this one is still in the
			// stack.
			if (ActivityManager.getInstance().isActivityInStack(this)){
				ActivityManager.getInstance().finishActivity(XDViewActivity.class);
			}
			// No VIEW_CLOSED is reported while autoLoginByTap is set.
			if (!XDPlatform.autoLoginByTap) {
				XDPlatform.onActivityResultData(XDPlatform.VIEW_CLOSED, RESULT_CANCELED, null);
			}
		}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards each result to the platform before the base handling, so results of activities
        // started from this screen reach it.
        XDPlatform.onActivityResultData(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onBackPressed() {
		//NO BACK
	}

	private XDView getXdView() {
		return this.xdView;
	}
	
	public static void showLogin(Context ctx) {
		Intent intent = new Intent(ctx, XDViewActivity.class);
		intent.putExtra("action", SHOW_LOGIN);
		ctx.startActivity(intent);
	}
	
	public static void openUserCenter(Context ctx) {
		Intent intent = new Intent(ctx, XDViewActivity.class);
		intent.putExtra("action", OPEN_USERCENTER);
		ctx.startActivity(intent);
	}

	public static void openTapBind(Context ctx) {
		Intent intent = new Intent(ctx, XDViewActivity.class);
		intent.putExtra("action", SHOW_TAP_BIND);
		ctx.startActivity(intent);
	}
	public static void openGetTapToken(Context ctx) {
		Intent intent = new Intent(ctx, XDViewActivity.class);
		intent.putExtra("action", GET_TAP_TOKEN);
		ctx.startActivity(intent);
	}

	public static void showTwoAuth(Context ctx, String uuid, String phoneNumber, String username, String pass) {
		// Reuses a running instance by switching its view; only when none exists does it start a
		// new activity with the arguments as extras.
		XDViewActivity acti = (XDViewActivity) (ActivityManager.getInstance().fetchActivity(XDViewActivity.class));
		if (acti != null) {
			acti.getXdView().showTwoAuth(uuid, phoneNumber, username, pass);
		} else {
			Intent intent = new Intent(ctx, XDViewActivity.class);
			intent.putExtra("action", SHOW_TWOAUTH);
			intent.putExtra("uid", uuid);
			intent.putExtra("phoneNumber", phoneNumber);
			intent.putExtra("username", username);
			intent.putExtra("password", pass);
			ctx.startActivity(intent);
		}
	}
	
	public static void showBind(Context ctx, boolean show_bind) {
		// Follows the same reuse rule as showTwoAuth.
		XDViewActivity acti = (XDViewActivity) (ActivityManager.getInstance().fetchActivity(XDViewActivity.class));
		if (acti != null) {
			acti.getXdView().showBind(show_bind);
		} else {
			Intent intent = new Intent(ctx, XDViewActivity.class);
			intent.putExtra("action", SHOW_BIND);
			intent.putExtra("show_bind", show_bind);
			ctx.startActivity(intent);
		}
	}

	/**
	 * 启动taptap登录
	 */
	public static void invokeTapLogin(Context ctx) {
		Intent intent = new Intent(ctx, XDViewActivity.class);
		intent.putExtra("action", INVOKE_TAP_LOGIN);
		ctx.startActivity(intent);
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void hideNavigationBar() {
		// The immersive flags are applied only on KitKat and later; older versions keep their
		// bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			getWindow().setAttributes(params);
		}
	}

	/**
	 * A negative code passes the error straight to lis. Otherwise the TapTap token fields go to
	 * bindTapTap, which receives lis for its own report. In both cases the activity is finished,
	 * and onDestroy sends no VIEW_CLOSED for this action.
	 */
	private void handleBindTap(final OnResultListener lis){
		TapTapAPIHelper.BindCallback callback = new TapTapAPIHelper.BindCallback() {
			@Override
			public void onResult(int code, Object result) {
				if (code<0) {
					if (lis != null) {
						lis.onResult(code,result.toString());
					}
				} else {
					LoginResponse loginResponse = (LoginResponse) result;
					new XDLoginService().bindTapTap(
							lis,
							XDPlatform.getAppid(),
									loginResponse.token.mac_key,
									loginResponse.token.kid,
									loginResponse.token.token_type,
									loginResponse.token.access_token,
									loginResponse.token.mac_algorithm);
				}

				ActivityManager.getInstance().finishActivity(XDViewActivity.class);

			}
		};
		// The callback is registered before the login starts so the result has a receiver.
		TapTapAPIHelper.INSTANCE.getLoginManager().registerCallback(TapTapAPIHelper.INSTANCE.getCallbackManager(),TapTapAPIHelper.INSTANCE.getBindCallback(callback));
		XDPlatform.showProgressBar(ActivityManager.getInstance().currentActivity(), "等待应用授权", false, false);
		Handler handler = new Handler();
		// Flags the third-party screen before the TapTap login is launched.
		XDPlatform.isIn3rdActivity = true;
		// Launches the TapTap login 500 ms later through this thread's handler, after the progress
		// bar is already up.
		handler.postDelayed(new Runnable() {
			public void run() {
				TapTapAPIHelper.INSTANCE.getLoginManager().logInWithReadPermissions(ActivityManager.getInstance().currentActivity(), "public_profile");
			}
		},500);
	}

	/**
	 * Runs the same flow as handleBindTap, but on success lis receives the token JSON from getJson
	 * instead of a bind request being sent.
	 */
	private void handleGetTapToken(final OnResultListener lis){
		TapTapAPIHelper.BindCallback callback = new TapTapAPIHelper.BindCallback() {
			@Override
			public void onResult(int code, Object result) {
				if (code<0) {
					if (lis != null) {
						lis.onResult(code,result.toString());
					}
				} else {
					LoginResponse loginResponse = (LoginResponse) result;
					if (lis != null) {
						lis.onResult(code,loginResponse.token.getJson());
					}

				}

				ActivityManager.getInstance().finishActivity(XDViewActivity.class);

			}
		};
		TapTapAPIHelper.INSTANCE.getLoginManager().registerCallback(TapTapAPIHelper.INSTANCE.getCallbackManager(),TapTapAPIHelper.INSTANCE.getBindCallback(callback));
		XDPlatform.showProgressBar(ActivityManager.getInstance().currentActivity(), "等待应用授权", false, false);
		Handler handler = new Handler();
		XDPlatform.isIn3rdActivity = true;
		handler.postDelayed(new Runnable() {
			public void run() {
				TapTapAPIHelper.INSTANCE.getLoginManager().logInWithReadPermissions(ActivityManager.getInstance().currentActivity(), "public_profile");
			}
		},500);
	}
}
