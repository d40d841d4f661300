/*
 * Runs app start-up work on a background AsyncTask inside a fragment that is kept across activity
 * re-creation. The caller passes the initializer, context, server address and any extra archives
 * through init, sets a ProgressListener, then calls startLoading. The task waits for local
 * content, sets up the native content requestor with platform flags, unpacks the archives, waits
 * for the server's configuration file and then calls the initializer's own init. On completion it
 * records its result and passes the initializer to the listener, and hasResult and getResult let a
 * re-attached caller check the outcome later.
 */
package com.galtebex.asxi.airshowlib;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.galtebex.asxi.airshowlib.ui.UserDialogNotifier;
import com.galtebex.asxi.airshowlib.util.HardwareCapabilities;
import com.galtebex.asxi.airshowlib.util.Log;
import com.galtebex.asxi.airshowlib.util.SystemUtilities;
import com.galtebex.asxi.airshowlib.util.UnzipUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BackgroundInitializerFragment extends Fragment {

    private final static String TAG = "Airshow";

    /**
     * Set by startLoading and cleared in onPostExecute. A second startLoading call creates another
     * task.
     */
    private AsyncTask<Void, Integer, Double> mTask;
    private ProgressListener mProgressListener;

    private MainInitializer _mainInit;
    private Context _appContext;
    private String _serverIP;
    /**
     * Makes the "please wait" notice appear only on the first failed content check.
     */
    private boolean _contentMissing = false;

    /**
     * NaN means the task has not finished. onPostExecute stores 100.0, so hasResult becomes true
     * exactly when the task completes.
     */
    private Double mResult = Double.NaN;
    /**
     * Archives to unpack into the local files folder; each one is deleted after it is unpacked.
     */
    private File[] _nonStoreObbs = null;

    public BackgroundInitializerFragment() {
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Retaining the instance keeps the running task and these fields when the activity is
        // re-created, so a new activity can attach its listener again.
        this.setRetainInstance(true);
    }

    public static interface ProgressListener {
        public void onProgressUpdate(int progress);

        public void onCompletion(MainInitializer result);
    }

    public MainInitializer getResult() {
        return _mainInit;
    }

    public boolean hasResult() {
        return !Double.isNaN(mResult);
    }

    /**
     * Listener calls are skipped while none is set. A completion that happens during that gap can
     * only be seen through hasResult and getResult.
     */
    public void removeProgressListener() {
        mProgressListener = null;
    }

    public void setProgressListener(ProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * init must run before this, because the task reads the initializer, context and server
     * address stored there.
     */
    public void startLoading() {
        Log.d(TAG, "!!! BackgroundInitializerFragment.startLoading() TOP");
        mTask = new BackgroundInitializer();
        mTask.execute();
    }

    public void init(MainInitializer mainInit, Context appContext, String serverIP, File[] obbFiles) {
        Log.d(TAG, "!!! BackgroundInitializerFragment.init() TOP");
        _mainInit = mainInit;
        _appContext = appContext;
        _serverIP = serverIP;
        _nonStoreObbs = obbFiles;
    }

    /**
     * Standalone mode skips the check. Otherwise content counts as present only when the database
     * file exists under the local files folder chosen from the writable-flag check.
     */
    private boolean checkContent() {
        if (MainInitializer.IsStandalone()) {
            return true;
        }

        String contentPath = SystemUtilities.getLocalFilesFolderNoCache(SystemUtilities.writeableFlagFileExists());

        File asxiDbFile = new File(contentPath + "/asxi/web/content/3d/data/db/asxinfo.sqlite3");
        Log.d(TAG, "Testing for the existance of " + contentPath + "/asxi/web/content/3d/data/db/asxinfo.sqlite3");
        return asxiDbFile.exists();
    }

    /**
     * An IOException stops the loop at the failing file, which is logged through index i. Files
     * before it have been unpacked and deleted; files after it are neither extracted nor deleted.
     */
    private void extractNonStoreObbFiles(String destDir) {
        if (_nonStoreObbs != null && _nonStoreObbs.length > 0) {

            UnzipUtility unzipper = new UnzipUtility();
            int i = 0;
            try {
                UserDialogNotifier.userDialogRequestReceived(0, "Extracting content. Please wait...", "");

                for (i = 0; i < _nonStoreObbs.length; i++) {
                    unzipper.unzip(_nonStoreObbs[i].getAbsolutePath(), destDir);
                    _nonStoreObbs[i].delete();
                }

            } catch (IOException ex) {
                Log.e(TAG, "IOException extractNonStoreObbFiles %s, [%s]", ex.getMessage(), _nonStoreObbs[i]);
            }
        }
    }

    /**
     * Blocks until the configuration XML has been downloaded into the cache folder. Each attempt
     * uses 500 ms connect and read timeouts and is followed by a 500 ms sleep. With the counter
     * starting at 20, the 22nd failed attempt tells the user the server is unavailable, and the
     * process is then ended.
     */
    private void waitAndCheckServer(String serverIP) {
        Log.d(TAG, "!!!! BackgroundInitializer.waitAndCheckServer() TOP");
        int numMsecWaitForServer = 500;
        HttpURLConnection urlConnection = null;
        int innerWaitNumobTimes = 20;
        String apiCall = "http://" + serverIP + "/asxig/config/asxiconfig.xml";
        File downloadFile;
        boolean downloadOK = false;
        while (!downloadOK) {
            try {
                Log.d(TAG, "waitAndCheckServer: TOP");
                URL url = new URL(apiCall);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(numMsecWaitForServer);
                urlConnection.setReadTimeout(numMsecWaitForServer);
                int statusCode = urlConnection.getResponseCode();
                // Only an HTTP 200 reply counts. Its body is copied in 256-byte chunks to
                // asxiconfig.xml, overwriting any earlier copy.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = new BufferedInputStream(urlConnection.getInputStream());
                    String downloadFolder = SystemUtilities.getLocalCacheFolder() + "/asxi/config/";
                    File file = new File(downloadFolder);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    String downloadAsxiConfigFile = downloadFolder + "asxiconfig.xml";

                    OutputStream fos = new BufferedOutputStream(new FileOutputStream(downloadAsxiConfigFile));
                    try {
                        int inByte;
                        byte[] buffer = new byte[256];
                        while ((inByte = is.read(buffer)) >= 0) {
                            fos.write(buffer, 0, inByte);
                        }
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    downloadFile = new File(downloadAsxiConfigFile);
                    // Success is judged only by the file existing after the write.
                    downloadOK = downloadFile.exists();
                } else {
                    Log.e(TAG, "Error, Connect to server with response: %s", urlConnection.getResponseMessage());
                }
            } catch (IOException io) {
                Log.e(TAG, "IOException Connecting to server: %s", io.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "Other Exception Connecting to server: %s", e.getMessage());
            } finally {
                // Runs after every attempt, whether it succeeded or failed, so each connection is
                // released before the next try.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (!downloadOK) {
                    // the count is tested before it is decremented
                    if (innerWaitNumobTimes-- < 0) {
                        UserDialogNotifier.userDialogRequestReceived(2, "Server unavailable. Please try again later...", "Quit");
                        // Polls every 5 seconds until the initializer reports that interactive
                        // mode is off or the thread is interrupted. It then finishes the activity
                        // if one is still attached and kills the process.
                        boolean waiting = true;
                        while (waiting) {
                            try {
                                Thread.sleep(5000);
                                if (!_mainInit.isInteractiveEnabled()) {
                                    waiting = false;
                                }
                            } catch (InterruptedException e) {
                                waiting = false;
                            }
                        }
                        Log.d(TAG, "Could not retrieve asxiconfig.xml. Calling finish()");
                        Activity activity = this.getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                    try {
                        // An interrupt during the retry pause leaves the loop and returns without
                        // a downloaded file.
                        Thread.sleep(numMsecWaitForServer);
                    } catch (InterruptedException irupt) {
                        break;
                    }
                }
            }
        }
    }

    private class BackgroundInitializer extends AsyncTask<Void, Integer, Double> {

        @Override
        protected Double doInBackground(Void... params) {
            Log.d(TAG, "!!! BackgroundInitializerFragment.doInBackground() TOP");
            // Do the long-running work in here
            double condition = 100.0;

            int maxNumTry = 10;
            boolean contentPresent = false;
            // Checks every 500 ms until content appears. With the counter starting at 10, the 12th
            // failed check gives up, shows a quit dialog and, once interactive mode is off,
            // finishes the app and kills the process.
            while (!contentPresent) {

                contentPresent = checkContent();

                if (!contentPresent) {
                    // the count is tested before it is decremented
                    if (maxNumTry-- < 0) {
                        UserDialogNotifier.userDialogRequestReceived(2, "Content not found. Please try again later...", "Quit");
                        boolean waiting = true;
                        while (waiting) {
                            try {
                                Thread.sleep(5000);
                                if (!_mainInit.isInteractiveEnabled()) {
                                    waiting = false;
                                }
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                        Log.i(TAG, "BI.doInBackground() Calling MainApp.finish()");
                        MainApp.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                    if (!_contentMissing) {
                        UserDialogNotifier.userDialogRequestReceived(1, "Content not found. Please wait...", "OK");
                    }
                    _contentMissing = true;
                    Log.e(TAG, "Content is not present!");
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException irupt) {
                        // An interrupt here ends the wait, and start-up continues even though
                        // content is missing.
                        break;
                    }
                }
            }

            String localFilesFolder = SystemUtilities.getLocalFilesFolder();
            String localCacheFolder = SystemUtilities.getLocalCacheFolder();
            SystemUtilities.writeLog(TAG, "Local Files Folder has been set to " + localFilesFolder, true);

            // hardwareSettings is a bit set: the Android flag, plus one platform flag from the
            // first matching check, plus the SIU flag when present. The tablet flag also needs
            // NativeInterface.isAirshowMobile() to be true. Only phone and tablet pass an
            // expansion file name; the others pass an empty string.
            int hardwareSettings = HardwareCapabilities.PlatformTypes.Android.getValue();

            String expansionFilename = "";

            if (HardwareCapabilities.isMPU()) {
                hardwareSettings |= HardwareCapabilities.PlatformTypes.MPU.getValue();

            } else if (HardwareCapabilities.isDeltaGogo()) {
                hardwareSettings |= HardwareCapabilities.PlatformTypes.PlatformDeltaGogo.getValue();

            } else if (HardwareCapabilities.isPhone(_appContext)) {
                expansionFilename = MainActivity.getExpansionFilename();
                hardwareSettings |= HardwareCapabilities.PlatformTypes.Phone.getValue();

            } else if (NativeInterface.isAirshowMobile() && HardwareCapabilities.isTablet(_appContext)) {
                expansionFilename = MainActivity.getExpansionFilename();
                hardwareSettings |= HardwareCapabilities.PlatformTypes.Tablet.getValue();
            } else {
                hardwareSettings |= HardwareCapabilities.PlatformTypes.Production.getValue();
            }

            if (HardwareCapabilities.isSIU()) {
                hardwareSettings |= HardwareCapabilities.PlatformTypes.SIU.getValue();
            }

            NativeInterface.initContentRequestor(localFilesFolder, localCacheFolder, _serverIP,
                    hardwareSettings, expansionFilename, false);

            // Archives are extracted after the native requestor is set up and before the server
            // wait.
            extractNonStoreObbFiles(localFilesFolder);

            // The server is waited on only on setups that are neither MPU nor standalone.
            if (!HardwareCapabilities.isMPU() && !MainInitializer.IsStandalone()) {
                waitAndCheckServer(_serverIP);
            }

            _mainInit.init(_serverIP);
            // Always 100.0. The value serves only as the "finished" marker that hasResult reads.
            return condition;
        }

        @Override
        protected void onPostExecute(Double result) {
            Log.d(TAG, "!!! BackgroundInitializer.onPostExecute() TOP");
            // Runs on the UI thread. The result is stored and mTask cleared before the listener is
            // notified, so hasResult is already true inside onCompletion.
            mResult = result;
            mTask = null;
            if (mProgressListener != null) {
                mProgressListener.onCompletion(_mainInit);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (mProgressListener != null) {
                mProgressListener.onProgressUpdate(values[0]);
            }
        }

    }

}
