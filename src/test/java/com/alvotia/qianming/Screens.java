/*
 * Static helpers shared by the Robolectric tests. They start activities from intents, follow the
 * intent an activity last started, and tap views or press dialog buttons, running the main looper
 * afterwards. They also send the back key and read toasts, dialogs, preferences and ad requests
 * counted from the log. Every start runs the full setup lifecycle, so a screen is created, started
 * and resumed before a test touches it.
 */
package com.alvotia.qianming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Drives the app as a user does: screens start as the app starts them, taps, time passing. */
final class Screens {
    private Screens() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("user_info_xz", Context.MODE_PRIVATE);
    }

    /** Starts the app as Android does: the MAIN/LAUNCHER activity that the package manager names. */
    static Activity launch() {
        // getLaunchIntentForPackage resolves the manifest's launcher entry, so changing that entry
        // changes what launch opens.
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    static Activity start(Class<? extends Activity> screen) {
        return start(new Intent(app(), screen));
    }

    static Activity start(Intent intent) {
        try {
            // The class is loaded from the intent's component name, so next can start whatever was
            // recorded. An unknown class becomes an AssertionError that fails the test.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that {@code from} opened last, started as Android would start it. */
    static Activity next(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the intent it returns, so a second next for the same
        // single start finds nothing and fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(intent);
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Running the main looper after the click lets posted work, such as a toast or dialog
        // shown later, happen before the test checks for it.
        idle(0);
    }

    static void idle(long millis) {
        // Advances the main looper's clock by the given delay and runs every task that is due by
        // then; 0 runs only what is already due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The back key, pressed and released, tracked as the window tracks it. */
    static void back(Activity activity) {
        // One DispatcherState shared by the down and up events makes the up count as a tracked
        // press, which Activity requires before it calls onBackPressed.
        KeyEvent.DispatcherState tracking = new KeyEvent.DispatcherState();
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(activity, tracking, activity);
        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(activity, tracking, activity);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle(0);
    }

    /** How many times the ad SDK stand-in was asked for the given kind of ad. */
    static int adRequests(String kind) {
        int count = 0;
        // Counts log lines under the AdStandIn tag whose message starts with the kind. A kind that
        // is a prefix of another would therefore count both.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdStandIn")) {
            if (item.msg.startsWith(kind)) {
                count++;
            }
        }
        return count;
    }
}
