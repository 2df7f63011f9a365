/*
 * Public entry point that starts TapTapActivity for the forum and reports when the forum appears
 * and disappears. Each openTapTapForum overload fills a Config and ends in the Config version,
 * which packs its fields into intent extras. Before starting the activity, that version registers
 * one receiver on the local broadcast manager for the appear and disappear actions the activity
 * sends. The receiver forwards each action to the listener stored by setListener.
 */
package com.taptap.forum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Locale;

public class TapTapSdk {
    /**
     * Read when each broadcast arrives, not at registration, so setListener may be called before
     * or after opening the forum.
     */
    protected static TapTapSdkListener tapTapSdkListener=null;
    public static int ORIENTATION_PORTRAIT = 1;
    public static int ORIENTATION_LANDSCAPE = 0;

    static final String TAP_FORUM_APPEAR_ACTION = "appear.forum.taptap.action";
    static final String TAP_FORUM_DISAPPEAR_ACTION = "disappear.forum.taptap.action";
    protected static BroadcastReceiver broadcastReceiver;


    //设置论坛显示/关闭的回调
    public static void setListener(TapTapSdkListener listener) {
        tapTapSdkListener = listener;
    }

    //打开横屏游戏论坛
    public static void openTapTapForum(Activity activity, String appid) {
        openTapTapForum(activity, appid, ORIENTATION_LANDSCAPE);
    }

    //打开游戏论坛,如果orientation为TapTapSdk.ORIENTATION_PORTRAIT则为竖版，否则为横版
    public static void openTapTapForum(Activity activity, String appid, int orientation) {
        openTapTapForum(activity, appid, orientation, null);
    }

    //打开游戏论坛,如果orientation为TapTapSdk.ORIENTATION_PORTRAIT则为竖版，否则为横版
    //打开游戏论坛后默认打开的tab的Uri
    public static void openTapTapForum(Activity activity, String appid, int orientation,String uri) {
        openTapTapForum(activity, appid, orientation, uri,null);
    }

    //打开游戏论坛,如果orientation为TapTapSdk.ORIENTATION_PORTRAIT则为竖版，否则为横版
    //打开游戏论坛后默认打开的tab的Uri
    //设置显示语言
    public static void openTapTapForum(Activity activity, String appid, int orientation,String uri,Locale locale) {
        // Starting from a fresh Config keeps its site default of "cn", since this overload takes
        // no site.
        Config config = new Config();
        config.appid = appid;
        config.orientation = orientation;
        config.uri = uri;
        config.locale=locale;
        openTapTapForum(activity,config);
    }

    //按照config打开游戏论坛
    public static void openTapTapForum(Activity activity,Config config){
        Intent intent = new Intent();
        intent.setClass(activity, TapTapActivity.class);
        intent.putExtra("type","forum");
        intent.putExtra("app_id", config.appid);
        intent.putExtra("orientation",config.orientation);
        // Null uri, locale and site are left out of the intent, and the activity then reads them
        // as null.
        if(config.uri!=null){
            intent.putExtra("uri",config.uri);
        }
        if(config.locale!=null){
            intent.putExtra("locale",config.locale);
        }
        if(config.site!=null){
            intent.putExtra("site",config.site);
        }


        IntentFilter filter = new IntentFilter();
        filter.addAction(TAP_FORUM_APPEAR_ACTION);
        filter.addAction(TAP_FORUM_DISAPPEAR_ACTION);
        final LocalBroadcastManager  localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        // A receiver left from an earlier open is unregistered first, so at most one is registered
        // through this class at a time.
        if(broadcastReceiver!=null){
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action!=null){
                    // With no listener set, the broadcast is dropped; on a disappear, the receiver
                    // then stays registered until the next open replaces it.
                    if(tapTapSdkListener==null){
                        return;
                    }
                    if (action.equals(TAP_FORUM_APPEAR_ACTION)) {
                        tapTapSdkListener.onForumAppear();
                    } else if (action.equals(TAP_FORUM_DISAPPEAR_ACTION)) {
                        tapTapSdkListener.onForumDisappear();
                        // Once the forum closes, the receiver removes itself and clears the static
                        // field, so the next open starts with none registered.
                        localBroadcastManager.unregisterReceiver(broadcastReceiver);
                        broadcastReceiver = null;
                    }
                }
            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver,filter);

        activity.startActivity(intent);
    }

    public static class Config {

        //appid
        public String appid = "";

        //显示屏幕方向
        public int orientation = ORIENTATION_LANDSCAPE;

        //预定打开的url
        public String uri = null;

        //设置语言
        public Locale locale = null;

        //站点，默认cn
        public String site = "cn";

    }


    //论坛显示/关闭的回调
    public interface TapTapSdkListener {
        void onForumAppear();

        void onForumDisappear();
    }

}
