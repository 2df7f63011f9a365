/*
 * Lazily created, process-wide singleton holding mock mode, the report interval, the remind time
 * and a table of tip texts. The constructor fills default tips for the two account types that are
 * not real-named. checkUserState feeds each get_config answer to update, which overrides the
 * timing values and adds or replaces tips. CountTimeService reads the timing values on every tick.
 */
package com.taptap.antiaddiction.settings;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.taptap.antiaddiction.core.AntiAddictionKit;
import com.taptap.antiaddiction.entity.Tuple;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's settings: mock mode, the timing parameters and the tip texts per account type and
 * tip type, with defaults for the users who are not real-named that get_config may replace.
 */
public class AntiAddictionSettings {
    private static AntiAddictionSettings instance;

    /** Answer the four anti-addiction calls from the asset files; set it before init. */
    public boolean mockData = false;
    /** seconds between two play-time reports */
    public int uploadInterval = 120;
    /** the count pop shows when no more than this many seconds are left */
    public int remindTime = 900;

    /**
     * Keys are accountType + ":" + type; for example, a type 7 tip for account type 2 is stored
     * under "2:7".
     */
    private final Map<String, Tuple<String, String>> feedBack = new HashMap<>();

    private AntiAddictionSettings() {
        String title = "健康游戏提示";
        // Both account types get the same defaults, so a lookup works for either.
        for (int accountType : new int[]{AntiAddictionKit.USER_TYPE_UNKNOWN, AntiAddictionKit.USER_TYPE_UNREALNAME}) {
            putFeedBack(accountType, 7, title, "您当前为游客账号，可体验游戏${remaining}分钟，实名认证后可继续游戏。");
            putFeedBack(accountType, 8, title, "您的游客体验时间还剩余${remaining}分钟，实名认证后可继续游戏。");
            putFeedBack(accountType, 9, title, "您的游客体验时间已用完，请实名认证后继续游戏。");
            putFeedBack(accountType, 10, title, "每日22时至次日8时无法为未实名用户提供游戏服务。");
        }
    }

    /** Creates the settings once; an existing instance, and its mockData, is kept. */
    public static synchronized void init(Context context) {
        getInstance();
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized AntiAddictionSettings getInstance() {
        if (instance == null) {
            instance = new AntiAddictionSettings();
        }
        return instance;
    }

    /** (title, text) of a tip, or null when there is none. */
    public synchronized Tuple<String, String> getAntiAddictionFeedBack(int accountType, int type) {
        // An unknown pair gives null, not a default.
        return feedBack.get(accountType + ":" + type);
    }

    private void putFeedBack(int accountType, int type, String title, String description) {
        feedBack.put(accountType + ":" + type, new Tuple<>(title, description));
    }

    /** Takes the server's configuration; its tips replace the texts of the same key. */
    public synchronized void update(Config config) {
        // Zero or negative values keep the current value; Gson leaves a missing JSON field at 0.
        if (config.uploadInterval > 0) {
            uploadInterval = config.uploadInterval;
        }
        if (config.remindTime > 0) {
            remindTime = config.remindTime;
        }
        // Tips are merged rather than replaced as a whole, so keys absent from the answer keep
        // their text.
        if (config.tips != null) {
            for (Config.Tip tip : config.tips) {
                putFeedBack(tip.accountType, tip.type, tip.title, tip.description);
            }
        }
    }

    /** The get_config answer. */
    public static class Config {
        @SerializedName("upload_interval")
        int uploadInterval;
        @SerializedName("remind_time")
        int remindTime;
        @SerializedName("tips")
        List<Tip> tips;

        static class Tip {
            @SerializedName("account_type")
            int accountType;
            @SerializedName("type")
            int type;
            @SerializedName("title")
            String title;
            @SerializedName("description")
            String description;
        }
    }
}
