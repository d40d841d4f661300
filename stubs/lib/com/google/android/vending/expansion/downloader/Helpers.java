/*
 * Stand-in for the store's APK expansion-file downloader library
 * (com.google.android.vending.expansion.downloader), which no registry serves: written from the
 * app's calls only. Expansion-file names and checks, and the texts of the download screen. The
 * state texts are in the app's resources (res/values/downloader_strings.xml).
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import com.galtebex.asxi.airshowlib.R;

import java.io.File;
import java.util.Locale;

public class Helpers {

    /** main.VERSION.PACKAGE.obb, or patch.VERSION.PACKAGE.obb, as the store names the files. */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** Whether the file is in the app's OBB folder, where the store puts expansion files. */
    static boolean doesFileExist(Context c, String fileName) {
        return new File(c.getObbDir(), fileName).isFile();
    }

    /** progress / total in megabytes, e.g. "1.50MB / 20.00MB". */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / 1048576.0, overallTotal / 1048576.0);
    }

    /** Kilobytes per second with two decimals. */
    public static String getSpeedString(float kbPerSecond) {
        return String.format(Locale.US, "%.2f", kbPerSecond);
    }

    /** Milliseconds as H:MM when an hour or more is left, else M:SS. */
    public static String getTimeRemaining(long durationInMilliseconds) {
        long seconds = durationInMilliseconds / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d", seconds / 3600, (seconds / 60) % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case IDownloaderClient.STATE_IDLE:
                return R.string.downloader_state_idle;
            case IDownloaderClient.STATE_CONNECTING:
                return R.string.downloader_state_connecting;
            case IDownloaderClient.STATE_FETCHING_URL:
                return R.string.downloader_state_fetching_url;
            case IDownloaderClient.STATE_DOWNLOADING:
                return R.string.downloader_state_downloading;
            case IDownloaderClient.STATE_COMPLETED:
                return R.string.downloader_state_completed;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                return R.string.downloader_state_paused_by_request;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                return R.string.downloader_state_paused_wifi_disabled;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                return R.string.downloader_state_paused_need_cellular;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
                return R.string.downloader_state_paused_roaming;
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                return R.string.downloader_state_paused_sdcard;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                return R.string.downloader_state_failed_unlicensed;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                return R.string.downloader_state_failed_fetching_url;
            case IDownloaderClient.STATE_FAILED_CANCELED:
                return R.string.downloader_state_failed_canceled;
            case IDownloaderClient.STATE_FAILED:
                return R.string.downloader_state_failed;
            default:
                return R.string.downloader_state_unknown;
        }
    }
}
