/*
 * A single process-wide bar view is built by createView and then shown, hidden and laid out again
 * through the other methods, all of which do nothing until createView has run, because each
 * returns early while the bar is null. Touches on the bar are passed to every registered
 * GCBTouchEvents listener: a press calls onGcbTouchEvent, and a lift or a cancel calls
 * onGcbReleaseEvent. The bar's height comes from VenueContext.getGCBHeight, which returns
 * GCB_HEIGHT_DP.
 */
package com.galtebex.venueapplibrary.GlobalControl;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.common.GCBTouchEvents;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The global control bar (GCB): a bar along the bottom of the venue layout that reports
 * touches to its listeners.
 */
public class GlobalControl {
    /** Height of the bar in dp. */
    public static final int GCB_HEIGHT_DP = 60;
    /**
     * Color in ARGB form: the top byte 0xE0 (224 of 255) leaves the dark bar slightly see-through.
     */
    private static final int GCB_COLOR = 0xE0202020;
    /**
     * Length in milliseconds of the fade that hide(false) runs.
     */
    private static final long FADE_MS = 300;
    private static GlobalControl sInstance;

    /**
     * Copy-on-write, so a listener can add or remove listeners while onTouch is looping over the
     * list.
     */
    private final List<GCBTouchEvents> mTouchListeners = new CopyOnWriteArrayList<>();
    private View mBar;

    public static synchronized GlobalControl getInstance() {
        if (sInstance == null) {
            sInstance = new GlobalControl();
        }
        return sInstance;
    }

    public void addGCBTouchListener(GCBTouchEvents listener) {
        mTouchListeners.add(listener);
    }

    public void removeGCBTouchListener(GCBTouchEvents listener) {
        mTouchListeners.remove(listener);
    }

    /** Builds the bar (hidden) for the venue layout. */
    public View createView(Context context) {
        // Each call makes a new bar, and show, hide and updateOrientation then act only on the
        // newest one.
        mBar = new View(context);
        mBar.setBackgroundColor(GCB_COLOR);
        mBar.setVisibility(View.GONE);
        mBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The masked action makes a second finger's ACTION_POINTER_DOWN differ from
                // ACTION_DOWN, so only the first finger's press and the final lift are reported.
                int action = event.getActionMasked();
                for (GCBTouchEvents listener : mTouchListeners) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        listener.onGcbTouchEvent();
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        listener.onGcbReleaseEvent();
                    }
                }
                // Consuming the event keeps the rest of the gesture coming to this listener;
                // returning false would deliver only ACTION_DOWN, and release would never be
                // reported.
                return true;
            }
        });
        updateOrientation();
        return mBar;
    }

    /** Lays the bar out again for the current screen: full width, GCB height, at the bottom. */
    public void updateOrientation() {
        if (mBar == null) {
            return;
        }
        // Converts dp to pixels, for example 60 dp at density 2.0 gives 120 px; the int cast
        // truncates any fraction.
        float density = mBar.getResources().getDisplayMetrics().density;
        mBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (VenueContext.getInstance().getGCBHeight() * density), Gravity.BOTTOM));
    }

    public void show() {
        if (mBar != null) {
            // Cancelling a running fade also skips its end action, which would otherwise set the
            // bar back to GONE after it is shown.
            mBar.animate().cancel();
            // A fade from hide(false) leaves alpha at 0, so it is reset here.
            mBar.setAlpha(1f);
            mBar.setVisibility(View.VISIBLE);
        }
    }

    /** Hides the bar: at once, or with a short fade. */
    public void hide(boolean immediate) {
        // Nothing happens if the bar is not built or is already hidden.
        if (mBar == null || mBar.getVisibility() != View.VISIBLE) {
            return;
        }
        if (immediate) {
            mBar.setVisibility(View.GONE);
        } else {
            mBar.animate().alpha(0f).setDuration(FADE_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mBar.setVisibility(View.GONE);
                }
            });
        }
    }
}
