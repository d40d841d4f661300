package com.zy6.zy6util;

/**
 * Accumulates elapsed time for a fixed number of indexed timers. Timing only happens while
 * ENABLED is set.
 */
public class PerfTimer {
    static public byte zoom = 0b01111111;
    /**
     * Static, so it switches timing for every PerfTimer at once. stop adds nothing while this is
     * false.
     */
    static public boolean ENABLED = false;

    public final int timerCount;
    private long[] startNano;
    private long[] totElapsed;

    /** Usage: Allocate an index for each timer you want, call upon the desired timer functionality
     * using this index.
     * REC'D: assign it to a static constant to identify, e.g. TRIAL_TIMER_INDX or FOO_TIMER_INDX.
     */
    public PerfTimer( int maxTimers ) {
        timerCount = maxTimers;
        startNano = new long[maxTimers];
        totElapsed = new long[maxTimers];
        clear();
    }

    /** Clear totalElapsed time for all timers */
    public void clear() {for( int i = 0; i < timerCount; i++ ) totElapsed[i] = 0;}

    /** Record the start time for the specified timer. */
    public void start( int timerIndx ) { if( ENABLED ) startNano[timerIndx] = System.nanoTime();  }

    /** Add the time since the last start to the specified timer's total. */
    public void stop( int timerIndx  ) { if( ENABLED )
        totElapsed[timerIndx] += (System.nanoTime() - startNano[timerIndx]);
    }

    /** Total elapsed nanoseconds recorded for the specified timer. */
    public long getElapsed( int timerIndx  ) { return totElapsed[timerIndx]; }
}
