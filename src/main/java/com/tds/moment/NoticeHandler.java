/*
 * Fetches a follow-notification count for a client, signing each request with an HMAC-SHA1 MAC
 * authorization header built from the access token's key id and MAC key. A single shared instance
 * throttles calls to one request per 60 seconds, answering calls inside that window at once with
 * the cached count. Results and errors go to the listener held by the instance.
 */
package com.tds.moment;

import android.util.Base64;

import com.taptap.sdk.AccessToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeHandler {

  private static NoticeHandler noticeHandler;
  private volatile long lastSendTime = 0;
  /**
   * Sum of followed-app and followed-user totals from the last successful response; starts at 0.
   */
  private volatile int noticeNum = 0;
  private NoticeListener noticeListener;
  private NoticeHandler(NoticeListener noticeListener) {
    this.noticeListener = noticeListener;
  }

  /**
   * The listener from the first call is kept; later arguments are ignored once the instance
   * exists.
   */
  public static NoticeHandler getInstance(NoticeListener noticeListener) {
    if (noticeHandler == null) {
      noticeHandler = new NoticeHandler(noticeListener);
    }
    return noticeHandler;
  }

  /**
   * Synchronized so two callers cannot both pass the 60-second check before lastSendTime is
   * updated.
   */
  public synchronized void startObserverNotice(String clientId, AccessToken accessToken) {
    if (noticeListener == null) {
      return;
    }
    long now = System.currentTimeMillis() / 1000;
    // Times are whole seconds: with lastSendTime 1000, a call at 1060 returns the cached count,
    // while one at 1061 sends a new request.
    if (now - lastSendTime > 60) {
      String xua = "";
      try {
        xua = "&X-UA=" + URLEncoder.encode("V=1&PN=itkMoments&VN_CODE=10204000&VN=1.2.4&LANG="
            + Locale.getDefault().getLanguage() + "&LOC=" + Locale.getDefault().getCountry(), "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      String requestPath = "https://moment-api.example/api/feed/v6/reminder-with-user?client_id=" + clientId + xua;
      Map<String, String> headers = new HashMap<>();
      // If signing fails the request still goes out, only without an authorization header.
      String auth = getAuthorizationSign(requestPath, accessToken);
      if (auth != null) {
        headers.put("authorization", auth);
      }
      Net.get(requestPath, headers, new Net.Callback<JSONObject>() {
        @Override
        public void onError(NetworkException e) {
          noticeListener.onGetNoticeFail(e != null ? e.getMessage() : "");
        }

        @Override
        public void onSuccess(JSONObject data) {
          try {
            if (data.getBoolean("success")) {
              int app_total = data.getJSONObject("data").getInt("follow_app_total");
              int user_total = data.getJSONObject("data").getInt("follow_user_total");
              noticeNum = app_total + user_total;
              noticeListener.onGetNoticeSuccess(noticeNum + "");
            } else {
              noticeListener.onGetNoticeFail(data.getJSONObject("data").getString("msg"));
            }
          } catch (JSONException e) {
            e.printStackTrace();
            noticeListener.onGetNoticeFail(e.getMessage());
          }
        }
      });
      // Set right after dispatch, so even a request that later fails blocks new requests for the
      // window.
      lastSendTime = now;
    } else {
      noticeListener.onGetNoticeSuccess(noticeNum + "");
    }
  }

  private String getAuthorizationSign(String requestPath, AccessToken accessToken) {
    String macNonce = Utils.randomStr(5);
    long macTs = System.currentTimeMillis() / 1000;
    String host = "moment-api.example";
    String port = 443 + "";
    String method = "GET";
    // The signed path is everything after the host, query string included, e.g.
    // "/api/feed/v6/reminder-with-user?client_id=...&X-UA=...".
    String path = requestPath.substring(requestPath.indexOf(host) + host.length());
    String macId = accessToken.kid;
    String macKey = accessToken.mac_key;
    List<String> normalizedRequestStringChunks = new ArrayList<>();
    normalizedRequestStringChunks.add(macTs + "");
    normalizedRequestStringChunks.add(macNonce);
    normalizedRequestStringChunks.add(method);
    normalizedRequestStringChunks.add(path);
    normalizedRequestStringChunks.add(host);
    normalizedRequestStringChunks.add(port + "");
    normalizedRequestStringChunks.add("");
    // List.toString gives "[a, b, ...]"; stripping brackets and turning ", " into newlines yields
    // ts, nonce, method, path, host, port and an empty extension line, each ending in a newline.
    String baseString = normalizedRequestStringChunks.toString().replace("[", "")
        .replace("]", "").replace(", ", "\n") + "\n";
    String mac = computeSignature(baseString, macKey);
    if (mac != null) {
      String auth = "MAC id=\"" + macId + "\",ts=\"" + macTs + "\",nonce=\"" + macNonce
          + "\",mac=\"" + mac + "\"";
      return auth;
    } else {
      return null;
    }
  }


  /**
   * Returns the unwrapped Base64 HMAC-SHA1 of the UTF-8 base string, keyed by the platform-default
   * bytes of the key, or null on any failure.
   */
  private String computeSignature(String baseString, String keyString) {
    byte[] tokenBytes = keyString.getBytes();
    SecretKeySpec key = new SecretKeySpec(tokenBytes, "HmacSHA1");
    try {
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(key);
      byte[] bytes = mac.doFinal(baseString.getBytes("UTF-8"));
      return Base64.encodeToString(bytes, Base64.NO_WRAP);

    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public interface NoticeListener {
    void onGetNoticeSuccess(String count);
    void onGetNoticeFail(String error);
  }
}
