/*
 * Shows ForwardSettingDialog, a framework DialogFragment built by newInstance from a title, a
 * content text and a ForwardSettingCallback, and checks its texts, that its window stays focusable
 * across the activity's lifecycle, and that the back key leaves it open. The settings button and
 * the close icon each report once to the callback and remove the fragment. A dialog made without
 * arguments removes itself, and none comes back after the activity is recreated.
 */
package com.taptap.tds.permission;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForwardSettingDialogTest {
    private final List<String> calls = new ArrayList<>();

    private ForwardSettingDialog show(Activity activity) {
        // Each press adds one entry, so the list records which buttons were pressed and in what
        // order.
        ForwardSettingDialog dialog = ForwardSettingDialog.newInstance("需要存储权限", "请在设置中开启", new ForwardSettingCallback() {
            @Override
            public void forwardSetting() {
                calls.add("setting");
            }

            @Override
            public void close() {
                calls.add("close");
            }
        });
        dialog.show(activity.getFragmentManager(), ForwardSettingDialog.TAG);
        // Runs the fragment transaction so the dialog and its views exist before a test reads
        // them.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static View view(ForwardSettingDialog dialog, String name) {
        // Views are found by resource name through PermissionResHelper rather than through R
        // fields.
        return dialog.getDialog().findViewById(PermissionResHelper.getViewId(dialog.getActivity(), name));
    }

    @Test
    public void settingAndCloseReportTheChoiceAndCloseTheDialog() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        ForwardSettingDialog dialog = show(activity);
        assertEquals("需要存储权限", ((TextView) view(dialog, "tv_permission_title")).getText().toString());
        assertEquals("请在设置中开启", ((TextView) view(dialog, "tv_permission_content")).getText().toString());
        assertEquals(0, dialog.getDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Pausing, stopping and restarting the activity must leave FLAG_NOT_FOCUSABLE clear, as it
        // was the first time.
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(0, dialog.getDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // A full back press, down and then up, must not dismiss this dialog.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.getDialog().isShowing());

        view(dialog, "tv_permission_setting").performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());

        ForwardSettingDialog second = show(activity);
        view(second, "iv_permission_close").performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(second.isAdded());
        assertEquals("[setting, close]", calls.toString());
    }

    @Test
    public void withoutItsArgumentsOrCallbackTheDialogClosesItself() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Built without newInstance, the dialog has neither texts nor callback and must remove
        // itself once shown.
        ForwardSettingDialog dialog = new ForwardSettingDialog();
        dialog.show(controller.get().getFragmentManager(), ForwardSettingDialog.TAG);
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isAdded());

        show(controller.get());
        // After recreation no fragment with the tag is left, since the callback given to
        // newInstance is not there to restore.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(controller.get().getFragmentManager().findFragmentByTag(ForwardSettingDialog.TAG));
    }
}
