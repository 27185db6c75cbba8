/*
 * Drives MainActivity through its views under Robolectric. Because the scan runs on a real thread,
 * each scan test polls the main looper until the scan's posted result has run. Then it checks the
 * result text, the term-and-sum text, and the progress bar.
 */
package com.velterex.seriescalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private ProgressBar progress() {
        return activity.findViewById(R.id.progress);
    }

    /** Runs the main looper until the scan thread has handed its findings back. */
    private void waitForScan() throws InterruptedException {
        // Polls up to 3000 times at 10 ms each, about 30 s. Idling runs the posted runnables, and
        // the button reads Calculate again only once the final one has run.
        for (int i = 0; i < 3000 && !text(R.id.calculate).equals("Calculate"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Calculate", text(R.id.calculate));
    }

    @Test
    public void findsTheSeriesThenItsTermAndSum() throws InterruptedException {
        type(R.id.series, "2,5,8,11");
        click(R.id.calculate);
        waitForScan();
        // Html.fromHtml turns <br> into a line break and drops the sub tags, so the text reads Un.
        assertTrue(text(R.id.result).startsWith("Arithmetic sequence detected!\nUn=a+(n-1)b\na = 2\nb = 3\n"));

        type(R.id.term_n, "5");
        click(R.id.term_sum);
        // With a = 2 and b = 3, U5 = 2 + 4·3 = 14, and S5 = 5·(2 + 14)/2 = 40.
        assertTrue(text(R.id.term_result).startsWith("Arithmetic: U5 = 14, S5 = 40\n"));
    }

    @Test
    public void seriesAndIndexCountsMustMatch() throws InterruptedException {
        type(R.id.series, "1,2,3");
        type(R.id.index, "1,2");
        click(R.id.calculate);
        waitForScan();
        assertEquals("Size index and series not same", text(R.id.result));
    }

    @Test
    public void stopEndsTheScan() throws InterruptedException {
        // Thirty values with no pattern keep the scan running long enough to press Stop mid-scan.
        type(R.id.series, "1,5,2,8,3,9,4,7,6,10,1,5,2,8,3,9,4,7,6,10,1,5,2,8,3,9,4,7,6,10");
        click(R.id.calculate);
        assertEquals("Stop", text(R.id.calculate));
        assertEquals(View.VISIBLE, progress().getVisibility());
        // Waits until progress reaches 10, so that Stop arrives after at least one kind has been
        // tried.
        for (int i = 0; i < 3000 && progress().getProgress() < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        click(R.id.calculate);
        waitForScan();
        // A whole scan ends after the kind at 80%; a stopped one ends at the kind it was trying.
        assertTrue(progress().getProgress() < 80);
        assertEquals("Unknown sequence!", text(R.id.result));
    }

    @Test
    public void termAndSumNeedAWholeNumberAndAFoundKind() {
        // No scan has run here, so the second message shows that listDeret starts empty.
        type(R.id.term_n, "2.5");
        click(R.id.term_sum);
        assertEquals("n must be a whole number", text(R.id.term_result));
        type(R.id.term_n, "5");
        click(R.id.term_sum);
        assertEquals("Find a series first", text(R.id.term_result));
    }
}
