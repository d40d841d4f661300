/*
 * Checks whether a vector map server answers by running the downloader's ping in an AsyncTask. The
 * calling thread waits up to a timeout for the ping and stores the outcome in the shared
 * TileServerStatus.
 */
package org.mapsforge.map.android;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.mapsforge.map.reader.TileServerStatus;
import org.mapsforge.map.reader.VectorMapDownloader;

public class AndroidTileServerStatus extends TileServerStatus {
    VectorMapDownloader downloader;
    
    public AndroidTileServerStatus(String mapHost, int mapPort) {
        this.downloader = new VectorMapDownloader(mapHost, mapPort);
    }

    /**
     * The timeout is in seconds. A zero or negative timeout skips the ping and returns the stored
     * status.
     */
    public int getServerStatus(int timeout) {
        if (timeout > 0) TileServerStatus.setServerStatus(pingServerStatus(downloader, timeout));
        return getServerStatus();
    }


    /** Returns 0 if the server answered the ping, 1 on failure or timeout, -1 if unknown. */
    private int pingServerStatus(VectorMapDownloader downloader, int timeout) {
        // The param object carries the result back from the background task and starts at -1.
        AsyncPingerParam param = new AsyncPingerParam(downloader);
        AsyncPinger asyncPinger = new AsyncPinger();
        asyncPinger.execute(param);
        try {
            // if onCancelled gets called the following method will throw CancellationException
            asyncPinger.get(timeout, TimeUnit.SECONDS);
            return param.result;
        } catch (Exception e) {
            return 1;
        }
    }

    private class AsyncPingerParam
    {
        public VectorMapDownloader downloader;
        public int result;

        AsyncPingerParam(VectorMapDownloader dl)
        {
            downloader = dl;
            result = -1;
        }
    }

    private class AsyncPinger extends AsyncTask<AsyncPingerParam, Void, Void> {
        @Override
        protected Void doInBackground(AsyncPingerParam... args) {
            int result = -1;
            try {
                // A true ping gives 0 and false gives 1; an IOException leaves -1, so
                // getServerStatus can report unknown.
                result = (args[0].downloader.pingServer() ? 0 : 1);
            } catch (IOException e) {
            }
            args[0].result = result;
            return null;
        }
    }
}
