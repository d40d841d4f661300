package org.mapsforge.map.reader;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Tile;

/**
 * Source of map data: a local map file, a map file on a tile server, or several of them.
 */
public interface MapDataStore {

    BoundingBox boundingBox();

    void close();

    long getDataTimestamp(Tile tile);

    MapReadResult readMapData(Tile tile);

    LatLong startPosition();

    Byte startZoomLevel();

    boolean supportsTile(Tile tile);
}
