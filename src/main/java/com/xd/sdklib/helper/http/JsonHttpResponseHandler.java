/*
 * Reads answer bodies as JSON before handing them on. A 2xx body that parses to an object or an
 * array goes to the matching onSuccess, and anything else is turned into a failure. An
 * error-status body is parsed the same way and goes to onFailure(Throwable, JSONObject|JSONArray),
 * or to onFailure(Throwable) when it is not JSON.
 */
package com.xd.sdklib.helper.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * An answer read as JSON: a 2xx object or array reaches onSuccess(int, JSONObject|JSONArray), an
 * error body that is JSON reaches onFailure(Throwable, JSONObject|JSONArray).
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {
    /**
     * Returns the parsed value, or the JSONException itself, so callers can tell the two apart
     * with instanceof; a null body is parsed as empty input, which fails.
     */
    private static Object parse(String body) {
        try {
            return new JSONTokener(body == null ? "" : body).nextValue();
        } catch (JSONException e) {
            return e;
        }
    }

    @Override
    protected void sendSuccess(int statusCode, String body) {
        Object json = parse(body);
        if (json instanceof JSONObject) {
            onSuccess(statusCode, (JSONObject) json);
        } else if (json instanceof JSONArray) {
            onSuccess(statusCode, (JSONArray) json);
        } else {
            // A body that is valid JSON but neither an object nor an array, e.g. a bare number,
            // gets a JSONException of its own.
            onFailure(json instanceof Throwable ? (Throwable) json : new JSONException("not JSON: " + body), body);
        }
    }

    public void onSuccess(JSONObject response) {
    }

    public void onSuccess(JSONArray response) {
    }

    public void onSuccess(int statusCode, JSONObject response) {
        onSuccess(response);
    }

    public void onSuccess(int statusCode, JSONArray response) {
        onSuccess(response);
    }

    public void onFailure(Throwable e, JSONObject errorResponse) {
    }

    public void onFailure(Throwable e, JSONArray errorResponse) {
    }

    @Override
    public void onFailure(int statusCode, String msg, String content) {
        HttpResponseException e = new HttpResponseException(statusCode, msg);
        Object json = parse(content);
        if (json instanceof JSONObject) {
            onFailure(e, (JSONObject) json);
        } else if (json instanceof JSONArray) {
            onFailure(e, (JSONArray) json);
        } else {
            onFailure(e);
        }
    }
}
