/*
 * Checks the splash screen's two start paths under Robolectric: the consent form when online, and
 * the error dialog when offline. In each path, a choice must lead to MainActivity exactly 500 ms
 * later. The static PERSONALIZED flag is the state shared between runs, so it is reset before
 * every test.
 */
package com.velterex.seriescalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void freshProcess() {
        // The flag is static, so it would otherwise carry over from an earlier test in the same
        // JVM.
        SplashScreen.PERSONALIZED = false;
    }

    private static void assertOpensMainActivityAfter500ms(Activity splash) {
        // Nothing may start before the delay has passed; idleFor then advances the clock exactly
        // 500 ms.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentChoiceIsStoredAndTheNextStartGoesStraightOn() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The consent form is a framework AlertDialog, while the offline dialog is the androidx
        // one.
        android.app.AlertDialog form = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        // Positive is the Personalized option.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SplashScreen.PERSONALIZED);
        assertEquals("Consent Status : PERSONALIZED", ShadowToast.getTextOfLatestToast());
        assertOpensMainActivityAfter500ms(splash);

        // The flag is cleared, so only the stored choice can set it again on the next start.
        SplashScreen.PERSONALIZED = false;
        SplashScreen again = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The latest dialog is still the first form, which shows that the second start showed no
        // new dialog.
        assertSame(form, ShadowDialog.getLatestDialog());
        assertTrue(SplashScreen.PERSONALIZED);
        assertOpensMainActivityAfter500ms(again);
    }

    @Test
    public void offlineStartShowsTheErrorDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the splash takes the error path.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Dialog shown = ShadowDialog.getLatestDialog();
        AlertDialog dialog = (AlertDialog) shown;
        assertEquals("EEA Initialization Error", shadowOf(shown).getTitle());
        TextView note = dialog.findViewById(R.id.note_text);
        assertTrue(note.getText().toString().startsWith("This app need internet connection"));

        // Negative continues without personalization and still leads on to MainActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SplashScreen.PERSONALIZED);
        assertOpensMainActivityAfter500ms(splash);

        // Positive ends the app; ShadowProcess records the kill instead of ending the test JVM.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
