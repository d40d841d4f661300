package org.mapsforge.map.reader;

/**
 * The POIs and ways read for one tile. It is the renderer's result type, so the renderer takes it
 * as it is.
 */
public class MapReadResult extends org.mapsforge.map.datastore.MapReadResult {
}
