/*
 * Polls the native discovery info once a second while visible and redraws a two-column table
 * whenever the string changes. Rows are split on '}' and cells on '{'. The refresh loop runs on a
 * Handler that resume creates and pause clears; both visibility changes and the start, refresh and
 * unload calls drive those two methods. The buttons either set a flight sim profile in the native
 * layer or switch the state engine to the diagnostics perspective.
 */
package com.galtebex.asxi.airshowlib.diag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.NativeInterface;
import com.galtebex.asxi.airshowlib.R;
import com.galtebex.asxi.airshowlib.ui.PerspectiveItem;
import com.galtebex.asxi.airshowlib.ui.states.StateChangeListener;
import com.galtebex.asxi.airshowlib.ui.states.StateEngine;
import com.galtebex.asxi.airshowlib.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Diagnostic view that shows the native discovery info as a table and
 * offers buttons to select a flight sim profile.
 */
public class DiscoveryInfoLayout extends ScrollView implements PerspectiveItem {
    private static final String TAG = "DiscoveryInfo";
    /**
     * Non-null exactly while the refresh loop is scheduled; resume checks for null so that a
     * second loop is never posted.
     */
    private Handler discoveryUpdateHandler = null;
    private android.widget.Button btnDiagnostics = null;
    private ScrollView svMain = null;
    private TableLayout    tableLayout = null;
    /**
     * The last string rendered; null forces a rebuild on the first update.
     */
    private String discoveryString = null;
    private Context _context = null;

    /**  Updates data to be displayed.  Runs once a second when
     *  the view is active. */
    private Runnable updateDataTask = new Runnable() {
        @Override
        public void run() {
            Date rightNow = new Date();
            Log.d(TAG, String.format("updateData() called at %s", new SimpleDateFormat("HH:mm:ss.SSS",
                    Locale.US).format(rightNow)));

            updateData();

            // Now re-queue this task to run after another second, while the view is on screen.
            // Detached, or under a hidden ancestor, it stops; the visibility change that shows it
            // again resumes it.
            if (isShown()) {
                discoveryUpdateHandler.postDelayed(this, 1000);
            } else {
                pause();
            }
        }
    };

    /** A Click Listener for all of the buttons. */
    private android.view.View.OnClickListener btnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if( v.getId() != btnDiagnostics.getId() ) {
                // Each sim button carries its profile number as a string tag, and values outside 0
                // to 3 are ignored.
                int flightSimProfile = Integer.parseInt((String)(v.getTag()));
                if (flightSimProfile >= 0 && flightSimProfile <= 3) {
                    NativeInterface.setFlightSimProfile(flightSimProfile);
                }
            } else {
                StateEngine.onTouch(true);
                StateEngine.setPerspective(StateChangeListener.Scenes.Diagnostics,
                        StateChangeListener.ViewModes.Diagnostic);
            }
        }
    };

    /** Add click listeners, initialize callbacks, and update the
     *  displayed data. */
    public DiscoveryInfoLayout(Context context) {
        super(context);
        _context = context;
        inflate(context, R.layout.diag_discovery_info, this);
        btnDiagnostics = (android.widget.Button)findViewById(R.id.btnDiagnostics);
        btnDiagnostics.setOnClickListener(btnClickListener);
        ((android.widget.Button)findViewById(R.id.btnSimOff)).setOnClickListener(
                btnClickListener);
        ((android.widget.Button)findViewById(R.id.btnSimLaNy)).setOnClickListener(
                btnClickListener);
        ((android.widget.Button)findViewById(R.id.btnSimLondonDubai)).setOnClickListener(
                btnClickListener);
        ((android.widget.Button)findViewById(R.id.btnSimSydneyHk)).setOnClickListener(
                btnClickListener);
        tableLayout = (TableLayout)findViewById(R.id.table_main);
        // Fills the table once at construction so that it has content before the refresh loop
        // starts.
        updateData();
    }

    /** Hooks the given touch listener onto the inner scroll view. */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // The listener goes to the inner scroll view, which is looked up again on each call, not
        // to this outer view.
        svMain = (ScrollView)findViewById(R.id.scrollView);
        svMain.setOnTouchListener(listener);
    }

    /** Rebuilds the table from the native discovery info when it has changed. */
    public void updateData() {
        Log.v(TAG, "DiscoveryInfoLayout.updateData() TOP");
        try {
            String disc = NativeInterface.getDiscoveryInfo();

            // The table is rebuilt only when the text differs from the last render; an unchanged
            // string leaves the existing rows alone.
            if ((discoveryString == null) || (disc.compareTo(discoveryString) != 0)) {
                discoveryString = disc;
                tableLayout.removeAllViews();
                TableRow row = new TableRow(_context);
                TextView tv1 = new TextView(_context);
                tv1.setText("Title");
                tv1.setTypeface(null, Typeface.BOLD);
                tv1.setTextColor(Color.BLACK);
                row.addView(tv1);
                TextView tv2 = new TextView(_context);
                tv2.setText("Value");
                tv2.setTypeface(null, Typeface.BOLD);
                tv2.setTextColor(Color.BLACK);
                row.addView(tv2);
                tableLayout.addView(row);
                // Example: "a{1}b{2}" splits into rows "a{1" and "b{2", giving the cells "a" and
                // "1", then "b" and "2".
                String [] rows = discoveryString.split("\\}");
                for (int i = 0; i< rows.length; i++) {
                    Log.i(TAG, "DiscoveryInfoLayout.updateData(): Row:" + rows[i]);
                    row = new TableRow(_context);
                    String [] dataStrings = rows[i].split("\\{");
                    for (int j = 0; j< dataStrings.length; j++) {
                        Log.i(TAG, "DiscoveryInfoLayout.updateData(): Data:" + dataStrings[j]);
                        TextView tv = new TextView(_context);
                        // The trailing spaces act as the gap between columns.
                        tv.setText(dataStrings[j] + "   ");
                        tv.setTextColor(Color.BLACK);
                        row.addView(tv);
                    }

                    tableLayout.addView(row);
                }
            }
        }
        catch (Exception e) {

            Log.i(TAG, "DiscoveryInfoLayout.updateData(): Exception:"+e.getMessage());
        }
    }

    @Override
    public void init(String aircraftId, boolean onGround) {
    }

    @Override
    public void unload() {
        // unload stops the loop, while refresh and start both restart it through resume.
        pause();
    }

    @Override
    public void refresh() {
        resume();
    }

    @Override
    public void start() {
        resume();
    }

    @Override
    public StateChangeListener.Scenes getSceneType() {
        return StateChangeListener.Scenes.DiscoveryInfo;
    }

    /**  Starts or stops the refresh task as the visibility changes. */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Tests this view's own visibility rather than the changed ancestor's. When an ancestor is
        // hidden, resume may still run, but the run loop's isShown check then pauses it.
        if (getVisibility() == View.VISIBLE) {
            resume();
        } else {
            pause();
        }
    }

    /** Initializes and starts the display refresh task. */
    public void resume() {
        Log.i(TAG, "resume() called");
        // Starts only when this view is visible and no loop is already running.
        if (getVisibility() == View.VISIBLE && discoveryUpdateHandler == null) {
            discoveryUpdateHandler = new Handler();
            discoveryUpdateHandler.removeCallbacksAndMessages(null);
            discoveryUpdateHandler.post(updateDataTask);
        }
    }

    /**  Stops display refresh. */
    public void pause() {
        Log.i(TAG, "pause() called");
        if (discoveryUpdateHandler != null) {
            // Drops the pending task and nulls the handler so that the next resume can start a
            // fresh loop.
            discoveryUpdateHandler.removeCallbacksAndMessages(null);
            discoveryUpdateHandler = null;
        }
    }

    @Override
    public void onPause(boolean cancelTimer) {

    }
}
