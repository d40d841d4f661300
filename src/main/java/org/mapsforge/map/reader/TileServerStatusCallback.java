/*
 * Receives each new status value when TileServerStatus changes it.
 */
package org.mapsforge.map.reader;

public interface TileServerStatusCallback {
    
    public void statusChanged(int status);
    
}
