/*
 * Sets up the series screen: the kind spinner, and one button that either starts a scan or asks a
 * running scan to stop. The scan runs on its own thread against the shared deret object and
 * reports back only through runOnUiThread, first with progress and then with the finished lines.
 * The running flag ties the two buttons together: while it is true, Calculate means stop and
 * term-and-sum is refused. The term-and-sum button reads the kinds the last finished scan left in
 * listDeret.
 */
package com.velterex.seriescalculator;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The series screen that SplashScreen opens. Calculate scans the series through ExstractDeret on
 * a background thread, and the same button stops the scan while it runs. Term and sum give the
 * n-th term and the sum of the first n terms of each kind found.
 */
public class MainActivity extends AppCompatActivity {
    private EditText series, index, termN;
    private Spinner kind;
    private Button calculate;
    private ProgressBar progress;
    private TextView result, termResult;
    /**
     * Read and written only on the UI thread; it is set in startScan and cleared by the runnable
     * the scan thread posts when it ends.
     */
    private boolean running = false;

    private final ExstractDeret deret = new ExstractDeret() {
        @Override
        public void littleUpdate() {
            // Called on the scan's thread after each kind is tried.
            final int value = (int) getValueprogress();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.setProgress(value);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        series = findViewById(R.id.series);
        index = findViewById(R.id.index);
        kind = findViewById(R.id.kind);
        calculate = findViewById(R.id.calculate);
        progress = findViewById(R.id.progress);
        result = findViewById(R.id.result);
        termN = findViewById(R.id.term_n);
        termResult = findViewById(R.id.term_result);

        // Position 0 is every kind (mode -1), then the kinds in order as modes 0 to 9.
        List<String> kinds = new ArrayList<>();
        kinds.add(getString(R.string.every_kind));
        for (String name : ExstractDeret.nameseries) {kinds.add(name);}
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, kinds);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        kind.setAdapter(adapter);
        progress.setVisibility(View.INVISIBLE);

        calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping only clears the flag; the scan thread's own end-of-scan runnable then
                // restores the button and clears running.
                if (running) {deret.setLAGIMENGHITUNG(false);} else {startScan();}
            }
        });
        findViewById(R.id.term_sum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTermAndSum();
            }
        });
    }

    private void startScan() {
        running = true;
        calculate.setText(R.string.stop);
        progress.setProgress(0);
        progress.setVisibility(View.VISIBLE);
        // The view texts are read here on the UI thread before the thread starts. The spinner
        // position minus one gives the mode, so position 3 gives mode 2.
        deret.setDeret(series.getText().toString(), index.getText().toString(), kind.getSelectedItemPosition() - 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> comments = new ArrayList<>();
                // Blocks this thread until the scan ends or is stopped, filling comments with one
                // line each.
                deret.setDeret(comments);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Lines are joined with <br> and parsed as HTML so that tags such as <sub>
                        // in the scan's lines are rendered rather than shown.
                        result.setText(Html.fromHtml(TextUtils.join("<br>", comments)));
                        progress.setVisibility(View.INVISIBLE);
                        calculate.setText(R.string.calculate);
                        running = false;
                    }
                });
            }
        }).start();
    }

    private void showTermAndSum() {
        String n = termN.getText().toString();
        // n is checked before the scan state, so an invalid n gives this message even when no
        // series has been found.
        if (!MainSudut.isInteger(n)) {termResult.setText("n must be a whole number"); return;}
        // Refused while a scan runs, so that listDeret is not read while a scan is in progress.
        if (running || deret.listDeret.isEmpty()) {termResult.setText("Find a series first"); return;}
        int i = MainSudut.isInteger(n, 0);
        // Up to 11 decimals with trailing zeros dropped, so 14.0 prints as 14.
        DecimalFormat fdf = new DecimalFormat("#.###########");
        String text = "";
        // Each k is both an index into nameseries and the mode passed to getUn and getSn.
        for (int k : deret.listDeret) {
            text += ExstractDeret.nameseries[k] + ": U<sub>" + i + "</sub> = " + fdf.format(deret.getUn(i, k))
                    + ", S<sub>" + i + "</sub> = " + fdf.format(deret.getSn(i, k)) + "<br>";
        }
        termResult.setText(Html.fromHtml(text));
    }
}
