/*
 * Gson model of a set_play_log answer. CountTimeService reads it to choose between counting on,
 * showing the count pop and stopping play.
 */
package com.taptap.antiaddiction.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a play-time report: the time left and played today (seconds), and the restriction
 * (0 none, 1 night curfew, 2 daily time limit) with its tip.
 */
public class SubmitPlayLogResult {
    @SerializedName("remain_time")
    public int remainTime;
    @SerializedName("cost_time")
    public int costTime;
    @SerializedName("restrict_type")
    public int restrictType;
    /** true when the verdict is this user's own; false with a restriction is an offline for everyone */
    @SerializedName("check_user")
    public boolean checkUser;
    @SerializedName("title")
    public String title;
    /**
     * May hold the ${remaining} placeholder, which CountTimeService replaces with whole minutes.
     */
    @SerializedName("description")
    public String description;
}
