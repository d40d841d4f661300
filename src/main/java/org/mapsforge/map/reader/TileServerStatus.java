/*
 * Holds one server status shared by the whole process, along with a list of listeners. The
 * instance methods lock on TileServerStatus.class, which is the same monitor the static
 * synchronized setter uses, so every access goes through one lock. Callbacks run while that lock
 * is held and before the new value is stored, and only when the status actually changes.
 */
package org.mapsforge.map.reader;

import java.util.ArrayList;
import java.util.List;

public class TileServerStatus {
    
    public static final int STATUS_UP = 0;
    public static final int STATUS_DOWN = 1;
    public static final int STATUS_UNKNOWN = -1;
    
    private static int serverStatus = STATUS_UNKNOWN;
    
    /**
     * An ArrayList allows duplicates, so a callback registered twice is notified twice, and each
     * unregister removes one occurrence.
     */
    private static List<TileServerStatusCallback> callbacks = new ArrayList<TileServerStatusCallback>();
    
    public int getServerStatus() {
        synchronized (TileServerStatus.class) {
            return TileServerStatus.serverStatus;
        }
    }
    
    public void registerCallback(TileServerStatusCallback callback) {
        synchronized (TileServerStatus.class) {
            TileServerStatus.callbacks.add(callback);
        }
    }
    
    public void unregisterCallback(TileServerStatusCallback callback) {
        synchronized (TileServerStatus.class) {
            TileServerStatus.callbacks.remove(callback);
        }
    }
    
    public synchronized static void setServerStatus(int status) {
        if(status != TileServerStatus.serverStatus) {
            for(TileServerStatusCallback callback: TileServerStatus.callbacks) {
                callback.statusChanged(status);
            }
        }
        TileServerStatus.serverStatus = status;
    }
}
