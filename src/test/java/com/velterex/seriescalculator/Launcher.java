/*
 * Runs the same launch sequence each time. It optionally removes the network, starts the launcher
 * activity, and answers the newest dialog if one is showing. It then reports any toast, advances
 * the clock for delayed work, and follows at most one started activity. The resulting screen's
 * visible text is printed.
 */
package com.velterex.seriescalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Starts the app as a device would, under Robolectric: the launcher activity that the manifest
 * names, with its main looper run, printing what shows. Not a test; run it with
 * mvn -q test -Dtest=Launcher, adding -Doffline=true to start without a network. A dialog is
 * answered with its negative button ("Non-personalized" or "Go offline"), or with its positive
 * one given -Dbutton=positive.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("offline")) {
            // Must come before the start, so that the first activity already sees no active
            // network.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // The package manager resolves the activity whose intent filter is the launcher entry.
        Activity activity = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog may return a dialog that was already dismissed, hence the isShowing
        // check.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
            boolean positive = "positive".equals(System.getProperty("button"));
            // button1 and button2 are the platform ids of an alert dialog's positive and negative
            // buttons.
            dialog.findViewById(positive ? android.R.id.button1 : android.R.id.button2).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Advances the paused main looper's clock by 500 ms so that delayed posts, such as a timed
        // move to the next screen, run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Only one hop is followed; an activity started by the second one is not.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = start(next);
        }
        System.out.println("On screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume to a visible window.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0 || text.getHint() != null) {
                // The text is printed if there is any; otherwise the hint is printed in brackets.
                System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
            }
        } else if (view instanceof Spinner) {
            System.out.println("  <" + ((Spinner) view).getSelectedItem() + ">");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
