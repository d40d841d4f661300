/*
 * Stand-in for the store's APK expansion-file downloader library
 * (com.google.android.vending.expansion.downloader), which no registry serves: written from the
 * app's calls only. The progress of a download, as the client reads it.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    /** Bytes, in total and done so far. */
    public long mOverallTotal;
    public long mOverallProgress;
    /** Milliseconds left. */
    public long mTimeRemaining;
    /** Kilobytes per second. */
    public float mCurrentSpeed;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mTimeRemaining = timeRemaining;
        mCurrentSpeed = currentSpeed;
    }
}
