/*
 * Gson model of the authorizations answer. UserService keeps it as the current user, and
 * CountTimeService binds it to a play session.
 */
package com.taptap.antiaddiction.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The authenticated user, as the authorizations call answers it.
 */
public class AntiUserInfo {
    /**
     * A user without a non-empty access token is treated as not authenticated.
     */
    @SerializedName("access_token")
    public String accessToken;
    /** AntiAddictionKit.USER_TYPE_* */
    @SerializedName("account_type")
    public int accountType;
    @SerializedName("game")
    public String game;
    /** seconds of play left, as the last check reported */
    @SerializedName("remain_time")
    public int remainTime;
    @SerializedName("foreign")
    public boolean foreign;
}
