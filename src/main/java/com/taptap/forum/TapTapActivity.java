/*
 * Hosts a forum fragment in a full-screen container whose layout and view ids are looked up by
 * name at runtime. onCreate reads the launch intent. Only for type "forum" or "common_webview"
 * does it fix the screen orientation, copy the extras into a ForumFragment's arguments and add
 * that fragment to the container. Back presses are offered to that fragment first. For type
 * "forum", an appear broadcast is sent on creation and a disappear broadcast on destruction, and
 * TapTapSdk relays both to its listener.
 */
package com.taptap.forum;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import com.taptap.forum.forum.ForumFragment;

import java.io.Serializable;

public class TapTapActivity extends FragmentActivity {
    private String type;
    private Fragment current;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(ForumUtils.getLayoutId(this, "tap_forum_sdk_activity_container"));
        AndroidBug5497Workaround.assistActivity(this);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
            this.getWindow().setAttributes(layoutParams);
        }
        // A missing or other type leaves the container empty and current null.
        if(getIntent()!=null){
            type = getIntent().getStringExtra("type");

            if(type!=null && (type.equals("forum")||type.equals("common_webview"))){
                String appid = getIntent().getStringExtra("app_id");
                String uri = getIntent().getStringExtra("uri");
                Serializable locale = getIntent().getSerializableExtra("locale");
                String site = getIntent().getStringExtra("site");
                // Defaults to 0, so an intent without this extra opens in sensor landscape.
                int orientation = getIntent().getIntExtra("orientation", 0);

                // 1 = portrait, anything else = landscape
                if(orientation==1){
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }else{
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }

                current = new ForumFragment();
                Bundle args = new Bundle();
                args.putString("app_id",appid);
                args.putInt("orientation",orientation);
                // uri and locale are put only when present, while app_id and site are put as read,
                // so they may be null in the arguments.
                if(uri!=null){
                    args.putString("uri",uri);
                }
                if(locale!=null){
                    args.putSerializable("locale",locale);
                }
                args.putString("site",site);
                args.putString("type",type);
                current.setArguments(args);

                // commitAllowingStateLoss lets the add proceed even after state has been saved,
                // though the transaction is then lost if the activity is restored from that state.
                getSupportFragmentManager().beginTransaction()
                        .add(ForumUtils.getViewId(this, "taptap_sdk_container"),current,"forum")
                        .commitAllowingStateLoss();
            }
        }

        // Only "forum" announces itself; a "common_webview" launch sends neither this broadcast
        // nor the matching one in onDestroy.
        if(type!=null && type.equals("forum")){
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(TapTapSdk.TAP_FORUM_APPEAR_ACTION));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {

        try {
            // The fragment decides first: back() returning true means it consumed the press and
            // the activity stays; false runs the default handling and drops the reference.
            if (current != null && current instanceof ForumFragment) {
                if (!((ForumFragment) current).back()) {
                    super.onBackPressed();
                    current = null;
                }
                return;
            }
        } catch (Exception e) {
            current = null;
        }

        current = null;

        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(type!=null && type.equals("forum")){
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(TapTapSdk.TAP_FORUM_DISAPPEAR_ACTION));
        }
    }

}
