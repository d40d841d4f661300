/*
 * Static helpers for runtime permissions and the update prompt. Permission checks and requests
 * work on the group of permission strings that a Permission value holds. The update alert cannot
 * be cancelled; its button first tells every app-update listener and then opens the store link.
 * The most recently created alert is kept in appUpdateAlert.
 */
package com.galtebex.venueapplibrary.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

/**
 * Runtime permissions and the "app update required" alert.
 */
public final class AndroidUtil {

    public interface AppUpdateListener {
        void onAppUpdateInput();
    }

    private static final int REQUEST_PERMISSIONS = 113;
    private static final List<AppUpdateListener> sAppUpdateListeners = new CopyOnWriteArrayList<>();
    public static AlertDialog appUpdateAlert;

    private AndroidUtil() {
    }

    public static boolean isPermissionAvailable(Activity activity, Permission permission) {
        for (String p : permission.getPermissions()) {
            // Every permission in the group must be granted; an empty group counts as available.
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Activity activity, Permission permission) {
        // Asks for the whole group at once; the result arrives in the activity's
        // onRequestPermissionsResult with this request code.
        ActivityCompat.requestPermissions(activity, permission.getPermissions(), REQUEST_PERMISSIONS);
    }

    public static void addAppUpdateListener(AppUpdateListener listener) {
        sAppUpdateListeners.add(listener);
    }

    public static void notifyAppUpdateListeners() {
        for (AppUpdateListener listener : sAppUpdateListeners) {
            listener.onAppUpdateInput();
        }
    }

    /** Asks the user to update; the button opens the store link. */
    public static void showAppUpdateAlert(final Activity activity, final String storeLink) {
        // Each call replaces the stored reference; an alert from an earlier call that is still
        // showing is not dismissed here.
        appUpdateAlert = new AlertDialog.Builder(activity)
                .setTitle("Update required")
                .setMessage("The cabin system requires a newer version of this app.")
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Listeners run before the store opens, whether or not an app can handle
                        // the link.
                        notifyAppUpdateListeners();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)));
                        } catch (ActivityNotFoundException e) {
                            Timber.w("No store for %s", storeLink);
                        }
                    }
                })
                .create();
        appUpdateAlert.show();
    }
}
