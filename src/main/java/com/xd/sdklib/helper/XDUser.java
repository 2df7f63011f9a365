/*
 * Holds the signed-in account as one static instance that the rest of the program shares, built
 * from login replies and read through getters. setUser starts a fresh user from an OAuth reply
 * when its token differs from the current one. setUserByToken then fills or overwrites the profile
 * from a user-info reply, taking the session token from storage. Most instance getters and setters
 * act on the static instance rather than on the object they are called on, and the static setters
 * do nothing while no user exists. logout wipes the stored tokens and cookies and drops the user.
 */
package com.xd.sdklib.helper;

import android.graphics.Bitmap;

import com.xd.sdklib.helper.api.TapBindHelper;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class XDUser {
	/**
	 * The single current user; null before any login and after logout, and every static method and
	 * most getters go through it.
	 */
	private static XDUser user;
	/**
	 * Session token; "" means not logged in, which is what hasLoggedin checks.
	 */
	private String        id			= "";
	/**
	 * Account id taken from uuid, user_id or id; isGuester compares it with the session token.
	 */
	private String        RealID		= "";
	private String        name			= "";
	private JSONObject start_params= null;
	private JSONObject origin_data = null;
	private String        site		= "";
	private boolean       isBinded	= false;
	private String        xd_id		= "";
	private String        phone		= "";
	private int authoriz_state;
	private String fullName	= null;
	private String idCardNumber= null;
	private String taptap_id = null;
	private String taptap_name = null;
	private String userInfo = "";

	private String roleId = null;
	private String roleName = null;
	private String roleAvatarUrl = null;
	private Bitmap roleAvatar = null;

	//是否为匿名用户
	private boolean isAnonymous;
	
	//防沉迷token
	private String antiAnddictionToken = "";

	private String game = "";

	private int fcm = 0;

	/**
	 * Carried over when setUser replaces the user; hasLoginSuccess needs it together with a
	 * non-empty token.
	 */
	private boolean isLoginSuccess = false;

	public XDUser() {
	}

	/**
	 * Reads the shared user, not this object, and returns "" when no user exists; the getters down
	 * to getAntiAnddictionToken follow the same pattern.
	 */
	public String getGame(){
		if(user != null)
			return user.game;
		else
			return "";
	}

	public String getToken() {
		if (user != null)
			return user.id;
		else
			return "";
	}

	public String getID() {
		if(user != null){
			return user.RealID;

		}
		else{
			return "";
		}
	}

	public String getXdId() {
		if(user != null){
			return user.xd_id;
		}
		else{
			return "";
		}
	}

	public String getSite() {
		if (user !=null)
			return  user.site;
		else
			return "";
	}

	public String getAntiAnddictionToken() {
		if (user !=null)
			return user.antiAnddictionToken;
		else
			return "";
	}

	/**
	 * Replaces the user only when the token in oauth_data is not the one already logged in. For
	 * the same token, the existing user is returned with all its profile fields untouched. A
	 * replacement keeps the old login-success flag but starts every other field at its default.
	 */
	public static XDUser setUser(JSONObject oauth_data) {
		if (!hasLoggedin(oauth_data)) {
			boolean tmpSuccess = false;
			if (user != null) {
				tmpSuccess = user.isLoginSuccess;
			}
			user = new XDUser(oauth_data);
			user.isLoginSuccess = tmpSuccess; // 保留之前的登录成功状态
		}
		return user;
	}

	public int getFcmSwitch(){
		if (user != null) {
			return user.fcm;
		} else {
			return 0;
		}
	}

	/**
	 * Takes the session token from the reply and persists it at once, so a later setUserByToken
	 * reads it back; RealID prefers uuid over user_id and stays "" if neither is present or
	 * reading fails.
	 */
	private XDUser(JSONObject oauth_data) {
		id = getToken(oauth_data);
		XDStoreToken	xdStoreToken = new XDStoreToken(XDPlatform._context);
		xdStoreToken.setToken(id);
		try {
			if (oauth_data.has("uuid"))
				RealID = oauth_data.getString("uuid");
			else if (oauth_data.has("user_id"))
				RealID = oauth_data.getString("user_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 覆盖更新用户
	 */
	public static XDUser setUserByToken(JSONObject oauth_data) {
        // Creates an empty user so the assignments below have a target; its token stays "" until
        // the stored token is read.
        if (user == null) {
			user = new XDUser();
		}

        XDStoreToken xdStoreToken = new XDStoreToken(XDPlatform._context);
        // The session token comes from storage, not from oauth_data.
        user.id = xdStoreToken.getToken();

        try {
			// id and name are required. If either is missing, the JSONException skips every later
			// field, although the stored token has already been set.
			user.RealID = oauth_data.getString("id");
        	user.name = oauth_data.getString("name");
			user.userInfo = oauth_data.optString("userInfo","");
			if (oauth_data.has("site")) {
        		user.site = oauth_data.getString("site");
				// An empty site makes the token equal to RealID, so isGuester reports a guest; for
				// example RealID "123" gives user.id "123".
				if(user.site.equals(""))
					user.id = user.RealID;
			}
			if (oauth_data.has("tmp_to_xd"))
				user.isBinded = oauth_data.getBoolean("tmp_to_xd");
			if (oauth_data.has("xd_id"))
				user.xd_id = oauth_data.getString("xd_id");
			if (oauth_data.has("phone"))
				user.phone = oauth_data.getString("phone");
			if (oauth_data.has("authoriz_state")) {
				user.authoriz_state = oauth_data.getInt("authoriz_state");
			}

			// Runs after the plain phone key, so userInfo.mobile overrides it; a missing mobile,
			// fullName or idCardNumber keeps the value it had.
			if (oauth_data.has("userInfo")) {
				JSONObject userInfo = oauth_data.getJSONObject("userInfo");
				user.phone = userInfo.optString("mobile", user.phone);
				user.fullName = userInfo.optString("fullName", user.fullName);
				user.idCardNumber = userInfo.optString("idCardNumber", user.idCardNumber);;
			}

			if (oauth_data.has("taptap_id")) {
				user.taptap_id = oauth_data.getString("taptap_id");
			}

			if (oauth_data.has("taptap_nickname")) {
				user.taptap_name = oauth_data.getString("taptap_nickname");
			}
			if (oauth_data.has("anti_addiction_token")) {
				user.antiAnddictionToken = oauth_data.getString("anti_addiction_token");
			}

			if (oauth_data.has("game")) {
				user.game = oauth_data.getString("game");
			}

			if (oauth_data.has("fcm")) {
				user.fcm = oauth_data.getInt("fcm");
			}

			if (oauth_data.has("is_anonymous")) {
				// Only the value 1 marks an anonymous user; any other number sets it false, and a
				// missing key keeps the previous value.
				user.isAnonymous = oauth_data.getInt("is_anonymous") == 1;
			}

            try{
                JSONObject datas = new JSONObject();
                datas.put("xd_userId", user.RealID);
            } catch (Exception e) {
                e.printStackTrace();
            }
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return user;
	}

	public static XDUser getUser() {
		return user;
	}

	/**
	 * Needs a current user, since it reads user.name without a null check.
	 */
	public static String getUserName() {
		return user.name;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	public static void setUserName(JSONObject oauth_data) {
		try {
            // user 为空时回调内部异常
            if (user == null) {
                XDPlatform.getLis().onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, "内部异常");
                return;
            }
			// Both keys are read in order; if site is missing, name is already updated and site
			// keeps its old value.
			user.name	= oauth_data.getString("name");
			user.site	= oauth_data.getString("site");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the stored token, cookies and third-party token even when nobody is logged in, but
	 * drops the user only when its token is non-empty, so a user with id "" stays.
	 */
	public static void logout() {
		XDStoreToken xdStoreToken = new XDStoreToken(XDPlatform._context);
		xdStoreToken.cleanToken();
		XDHTTPService.clearAllCookie();
		new XDthirdAccesstoken(XDPlatform._context).cleanToken();
		if(hasLoggedin()) {
			user = null;
		}

		XDLoginService.AUTOLOGINURL = "";
		TapBindHelper.clearCurrentTapToken();

        try{
            JSONObject datas = new JSONObject();
            datas.put("xd_userId", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public static boolean hasLoggedin() {
		if (user == null)
			return false;
		else
			return !user.id.equals("");
	}

	public static boolean hasLoginSuccess() {
		return hasLoggedin() && user.isLoginSuccess;
	}

	/**
	 * Matches only the exact current token, so setUser treats any other token as a new login.
	 */
	public static boolean hasLoggedin(String id) {
		return hasLoggedin() && user.id.equals(id);
	}

	/**
	 * A missing or failed token read never matches, because it gives "" and a logged-in user's
	 * token is never "".
	 */
	public static boolean hasLoggedin(JSONObject authData) {
		return hasLoggedin(getToken(authData));
	}


	/**
	 * Key priority is access_token, then uuid, then id; returns "" if none is present or reading
	 * fails, for example when uuid is not a String.
	 */
	private static String getToken(JSONObject oauth_data) {
		String token = "";
		try {

			if (oauth_data.has("access_token")) {
				token = oauth_data.get("access_token").toString();
			} else if (oauth_data.has("uuid")) {
				token = (String)oauth_data.get("uuid");
			} else if (oauth_data.has("id")){
				token = (String) oauth_data.get("id");
			}


		} catch (Exception e) {
			e.printStackTrace();
			token = "";
		}
		return token;
	}

	/**
	 * Returns null when there is no start_params object. Otherwise it fills app, sid, servername
	 * and type from origin_data, using the last server when origin_data has lastserver and the new
	 * server otherwise. A missing key stops the filling part way, yet the object is still returned
	 * with whatever was set.
	 */
	public JSONObject getStartParams() {
		if (start_params != null) {
			try {
				if (origin_data.has("lastserver")) {
					start_params.put("app", "jsandroid");
					start_params.put("sid", origin_data.getString("lastsid"));
					start_params.put("servername", origin_data.getString("lastserver"));
					start_params.put("type", "lastserver");

				} else {
					start_params.put("app", "jsandroid");
					start_params.put("sid", origin_data.getString("newsid"));
					start_params.put("servername", origin_data.getString("newserver"));
					start_params.put("type", "newserver");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return start_params;
		} else {
			return null;
		}
	}

	/**
	 * Overwrites only sid, using lastsid when present and newsid otherwise.
	 */
	public JSONObject getStartParamByApp(String game) {
		if (start_params != null) {
			try {
				start_params.put("sid", getCurrentServerId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return start_params;
		} else {
			return null;
		}
	}

	private String getCurrentServerId() throws JSONException {
		if (origin_data.has("lastsid")) {
			return origin_data.getString("lastsid");
		} else {
			return origin_data.getString("newsid");
		}
	}

	/**
	 * True when the token equals the account id, as after setUserByToken with an empty site; two
	 * empty strings also match, so a fresh empty user counts as a guest.
	 */
	public boolean isGuester() {
		if (id.equals(RealID))
			return true;
		else
			return false;
	}

	public boolean isBinded() {
		return isBinded;
	}

	public String getPhone() {
		return phone;
	}

	public String getFullName() {
		return fullName;
	}

	public String getIdCardNumber() {
		return idCardNumber;
	}

	public String getTaptap_id() {
		return taptap_id;
	}

	public String getTaptap_name() {
		return taptap_name;
	}

	public int getAuthoriz_state() {
		return authoriz_state;
	}
	public static void setPhone(String phone){
		if(user != null){
			user.phone = phone;
		}
	}
	public static void setFullName(String fullname){
		if(user != null){
			user.fullName = fullname;
		}
	}
	public static void setIdCartNumber(String IdCardNumber){
		if(user != null){
			user.idCardNumber = IdCardNumber;
		}
	}
	public static void setTapTapName(String TaptapNickname){
		if(user != null){
			user.taptap_name = TaptapNickname;
		}
	}
	public static void setTapTapId(String TaptapId){
		if(user != null){
			user.taptap_id = TaptapId;
		}
	}
	public static void setAuthoriz_state(int authoiz_state){
		if(user != null){
			user.authoriz_state = authoiz_state;
		}
	}
	/**
	 * Also clears the cached avatar, so a bitmap from an earlier role is not kept alongside the
	 * new URL.
	 */
	public static void setRole(String roleId, String roleName, String roleAvatarUrl) {
		if(user != null){
			user.roleId = roleId;
			user.roleName = roleName;
			user.roleAvatarUrl = roleAvatarUrl;
			user.roleAvatar = null;
		}
	}
	public static void clearRole() {
		if(user != null){
			user.roleId = null;
			user.roleName = null;
			user.roleAvatar = null;
			user.roleAvatarUrl = null;
		}
	}
	public String getRoleId(){
		return roleId;
	}
	public String getRoleName(){
		return roleName;
	}
	public String getRoleAvatarUrl(){return roleAvatarUrl;}
	public Bitmap getRoleAvatar(){
		return roleAvatar;
	}
	/**
	 * Writes to the shared user, not this object, and does nothing while none exists.
	 */
	public void setRoleAvatar(Bitmap avatar) {
		if(user != null){
			user.roleAvatar = avatar;
		}
	}

	public boolean isAnonymous() {
		return isAnonymous;
	}

	public void setLoginSuccess(boolean isLoginSuccess){
		this.isLoginSuccess = isLoginSuccess;
	}

	public boolean isLoginSuccess(){ return isLoginSuccess; }

}
