/*
 * Builds a request with with(), permission() and an optional forwardSetting(), and request() runs
 * it. request() splits the permissions by their current state and answers at once if none are
 * denied. Otherwise it adds a headless RequestFragment that holds the request and callback. That
 * fragment asks the system for the denied ones, checks again on the result and, if any denial is
 * permanent and a title was set, shows the settings dialog once. The return from settings checks
 * again and always finishes, and finish answers the callback and removes the fragment.
 */
package com.tds.common.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.taptap.tds.permission.ForwardSettingCallback;
import com.taptap.tds.permission.ForwardSettingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions. When one is refused for good and a forward-setting text is given,
 * ForwardSettingDialog offers the app's settings page before the answer.
 */
public class TdsPermission {
    /**
     * The same code is used for the system request and the settings activity; neither result
     * handler looks at it.
     */
    private static final int REQUEST_CODE = 0x7d5;
    private final Activity activity;
    /**
     * With no permissions given, request() answers true with two empty lists.
     */
    private String[] permissions = new String[0];
    private String title;
    private String content;

    private TdsPermission(Activity activity) {
        this.activity = activity;
    }

    public static TdsPermission with(Activity activity) {
        return new TdsPermission(activity);
    }

    public static TdsPermission with(Fragment fragment) {
        return new TdsPermission(fragment.getActivity());
    }

    /**
     * Replaces any earlier list; calls do not add up.
     */
    public TdsPermission permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Only a non-null title turns on the dialog; the content may be null.
     */
    public TdsPermission forwardSetting(String title, String content) {
        this.title = title;
        this.content = content;
        return this;
    }

    public void request(RequestPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        split(granted, denied);
        // Nothing to ask: the callback runs at once and synchronously, on the caller's thread.
        if (denied.isEmpty()) {
            callback.onResult(true, granted, denied);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.request = this;
        fragment.callback = callback;
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state, instead of throwing.
        activity.getFragmentManager().beginTransaction().add(fragment, RequestFragment.class.getName()).commitAllowingStateLoss();
    }

    /** A permission this API level no longer has counts as granted. */
    private boolean isGranted(String permission) {
        // Example: WRITE_EXTERNAL_STORAGE on API 30 or higher, READ_EXTERNAL_STORAGE on API 33 or
        // higher, and any permission below API 23 (granted at install) all count as granted
        // without a check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= 33) {
            return true;
        }
        // checkSelfPermission exists from API 23, and only that case reaches this line.
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void split(List<String> granted, List<String> denied) {
        // Each permission goes into exactly one list in the given order, and a duplicate is listed
        // twice.
        for (String permission : permissions) {
            (isGranted(permission) ? granted : denied).add(permission);
        }
    }

    /** Asks the system, and reports to the callback once; it removes itself afterwards. */
    public static class RequestFragment extends Fragment {
        /**
         * Set by request() before the commit and not saved, so a fragment that the system
         * recreates has null here.
         */
        TdsPermission request;
        RequestPermissionCallback callback;
        /**
         * Keeps the dialog to once per fragment, so the report after a return from settings always
         * finishes.
         */
        private boolean forwarded;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                // A recreated fragment has no request and no callback, so it removes itself
                // without answering.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            // Splits again at creation so the system is asked only about permissions still denied.
            request.split(granted, denied);
            // Calling requestPermissions on the fragment sends the result to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The result arrays are ignored; report reads the current state again.
            report();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Reached when the app settings page opened below returns.
            report();
        }

        private void report() {
            final List<String> granted = new ArrayList<>();
            final List<String> denied = new ArrayList<>();
            request.split(granted, denied);
            boolean forGood = false;
            for (String permission : denied) {
                // After a denial, a false rationale flag means the user chose not to be asked
                // again. One such permission is enough: with CAMERA still showing a rationale and
                // RECORD_AUDIO not, forGood is true.
                forGood |= !shouldShowRequestPermissionRationale(permission);
            }
            if (forGood && !forwarded && request.title != null) {
                forwarded = true;
                ForwardSettingDialog.newInstance(request.title, request.content, new ForwardSettingCallback() {
                    @Override
                    public void forwardSetting() {
                        // The settings page is started for a result, so returning from it calls
                        // report again. forwarded is already true then, so that report finishes
                        // with whatever state the user left.
                        startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getActivity().getPackageName(), null)), REQUEST_CODE);
                    }

                    @Override
                    public void close() {
                        // Closing answers with the lists captured when the dialog opened, and
                        // always with false.
                        finish(false, granted, denied);
                    }
                }).show(getFragmentManager(), ForwardSettingDialog.TAG);
                return;
            }
            // allGranted is true only when nothing is denied. Denials that can still be asked
            // again, or a missing title, end here with false.
            finish(denied.isEmpty(), granted, denied);
        }

        private void finish(boolean allGranted, List<String> granted, List<String> denied) {
            callback.onResult(allGranted, granted, denied);
            // Removing the fragment lets the next request add a fresh one.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
