package org.mapsforge.map.reader;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;

/**
 * Overall info of several map files taken together.
 */
public class MultiMapInfo {
    /**
     * -1 until a map file has supplied its start zoom level.
     */
    public byte startZoomLevel = -1;
    public LatLong startPosition;
    public byte zoomLevelMin;
    public byte zoomLevelMax;
    public BoundingBox boundingBox;
}
