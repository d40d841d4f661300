/*
 * Merges several MapFile instances into one reader. Each added file widens a shared MultiMapInfo:
 * the zoom range grows, the bounding box becomes the union, and the start zoom and position come
 * from the first file. Tile queries go to the files whose supportsTile accepts the tile, and
 * header lookups by tile or by UUID return the first match in insertion order. getInfo turns the
 * merged summary into a 52-byte record that MultiHttpDataStore.decodeInfo reads back in the same
 * field order.
 */
package org.mapsforge.map.reader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Tile;

/**
 * Combines multiple map files for reading.
 */
public class MultiVectorMapDataStore {

    /**
     * Different policies when there are multiple map at the same location
     */
    public enum DataPolicy {
        RETURN_FIRST, RETURN_ALL, DEDUPLICATE
    }

    /**
     * Constant for little endian encoding
     */
    public static final byte LITTLE_ENDIAN = 0;

    /**
     * Constant for big endian encoding
     */
    public static final byte BIG_ENDIAN = 1;

    /**
     * Current policy
     */
    private final DataPolicy dataPolicy = DataPolicy.RETURN_FIRST;

    /**
     * Map files
     */
    private final List<MapFile> mapDatabases = new ArrayList<MapFile>();

    /**
     * Overall info of this multi database
     */
    private MultiMapInfo info;
    
    /**
     * Construct an empty MultiVectorMapDataStore
     */
    public MultiVectorMapDataStore() {
        // A start zoom of -1 means none has been chosen yet, so addMapFile takes it from the first
        // file.
        this.info = new MultiMapInfo();
        this.info.startZoomLevel = -1;
        
        // initial values so that the first added map file sets the zoom range
        this.info.zoomLevelMax = -1;
        this.info.zoomLevelMin = 127;
    }

    /**
     * Add a map file to this multi-map database
     * @param database
     */
    public void addMapFile(MapFile database) {
        // contains compares with equals, so a duplicate throws before any merged state is changed.
        if (this.mapDatabases.contains(database)) {
            throw new IllegalArgumentException("Duplicate map database");
        }

        this.mapDatabases.add(database);

        // Only the first file fills these, unless setStartZoomLevel was called earlier with a
        // value other than -1; adding a file with start zoom 14 and then one with 10 keeps 14.
        if (this.info.startZoomLevel == -1) {
            this.info.startZoomLevel = database.startZoomLevel();
            this.info.startPosition = database.startPosition();
        }

        // The range only widens: files covering zooms 0–14 and 5–17 give a merged range of 0–17.
        if (database.getMapFileInfo().zoomLevelMax > this.info.zoomLevelMax) {
            this.info.zoomLevelMax = database.getMapFileInfo().zoomLevelMax;
        }

        if (database.getMapFileInfo().zoomLevelMin < this.info.zoomLevelMin) {
            this.info.zoomLevelMin = database.getMapFileInfo().zoomLevelMin;
        }

        // The first file's box is taken as is, and each later one is merged into it with
        // extendBoundingBox.
        if (this.info.boundingBox == null) {
            this.info.boundingBox = database.boundingBox();
        } else {
            this.info.boundingBox = this.info.boundingBox.extendBoundingBox(database.boundingBox());
        }
    }

    public BoundingBox boundingBox() {
        return this.info.boundingBox;
    }

    public void close() {
        for (MapDataStore ds : this.mapDatabases) {
            ds.close();
        }
    }

    /**
     * Falls back to the centre of the merged box, and returns null when no file was added and no
     * position was set.
     */
    public LatLong startPosition() {
        if (this.info.startPosition != null) {
            return this.info.startPosition;
        } else if (this.info.boundingBox != null) {
            return this.info.boundingBox.getCenterPoint();
        }
        return null;
    }

    public void setStartPosition(LatLong startPosition) {
        this.info.startPosition = startPosition;
    }

    public Byte startZoomLevel() {
        return this.info.startZoomLevel;
    }

    public void setStartZoomLevel(byte startZoomLevel) {
        this.info.startZoomLevel = startZoomLevel;
    }

    /**
     * True as soon as any one file supports the tile, checked in insertion order.
     */
    public boolean supportsTile(Tile tile) {
        for (MapDataStore ds : this.mapDatabases) {
            if (ds.supportsTile(tile)) {
                return true; // as long as one map store support that tile, return true
            }
        }
        return false;
    }

    /**
     * Returns the header of the first supporting file in insertion order, or null if no file
     * supports the tile.
     */
    public VectorTileBuffer getRawMapHeader(Tile tile) throws IOException {
        for (MapFile ds : this.mapDatabases) {
            if (ds.supportsTile(tile)) {
                return ds.getRawMapHeader();
            }
        }
        return null;
    }
    
    public VectorTileBuffer getRawMapHeader(long uuid) throws IOException {
        for (MapFile ds : this.mapDatabases) {
            if (ds.getUUID() == uuid) {
                return ds.getRawMapHeader();
            }
        }
        return null;
    }

    /**
     * Reads the tile from every supporting file and keeps the buffer with the largest byteCount;
     * on a tie the earlier file wins, and null is returned if no file supports the tile.
     */
    public VectorTileBuffer readVectorTile(Tile tile) {
        VectorTileBuffer buffer = null;
        for (MapFile ds : this.mapDatabases) {
            if (ds.supportsTile(tile)) {
                VectorTileBuffer newBuffer = ds.readVectorTile(tile);
                // choose the larger buffer
                if (buffer != null &&
                        newBuffer.byteCount <= buffer.byteCount) {
                    continue;
                }
                buffer = newBuffer;
            }
        }
        return buffer;
    }

    /**
     * A freshly wrapped ByteBuffer is big-endian, so the eight bytes come out in big-endian order
     * whatever the native order is.
     */
    public static byte[] toByteArray(double value) {
        byte[] bytes = new byte[8];
        ByteBuffer.wrap(bytes).putDouble(value);
        return bytes;
    }

    /**
     * Encode the map info of this multi-mapfile
     * The encoding order here must follow the method in which it's decoded in MultiHttpDataStore
     * (zoomLevelMin, zoomLevelMax, startZoomlevel, startPosition(lat,long), boundingBox.minLat, boundingBox.maxLat, boundingBox.minLong, boundingBox.maxLong)
     * @return the encoded info
     */
    public VectorTileBuffer getInfo() {
        // Layout: byte 0 is the order flag, bytes 1 to 3 are the zooms, then six 8-byte doubles
        // start at offsets 4, 12, 20, 28, 36 and 44; 4 + 6 × 8 = 52, the exact byteCount
        // decodeInfo accepts.
        byte[] b = new byte[52];

        // big endian or little endian
        b[0] = ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN) ? MultiVectorMapDataStore.BIG_ENDIAN : MultiVectorMapDataStore.LITTLE_ENDIAN;

        b[1] = info.zoomLevelMin;
        b[2] = info.zoomLevelMax;
        b[3] = info.startZoomLevel;
        
        int offset = 4;
        // Reads startPosition and boundingBox directly, so both must be non-null before this is
        // called.
        byte[] temp = toByteArray(info.startPosition.latitude);
        System.arraycopy(temp, 0, b, offset, temp.length);
        offset += temp.length;
        temp = toByteArray(info.startPosition.longitude);
        System.arraycopy(temp, 0, b, offset, temp.length);
        offset += temp.length;
        temp = toByteArray(info.boundingBox.minLatitude);
        System.arraycopy(temp, 0, b, offset, temp.length);
        offset += temp.length;
        temp = toByteArray(info.boundingBox.maxLatitude);
        System.arraycopy(temp, 0, b, offset, temp.length);
        offset += temp.length;
        temp = toByteArray(info.boundingBox.minLongitude);
        System.arraycopy(temp, 0, b, offset, temp.length);
        offset += temp.length;
        temp = toByteArray(info.boundingBox.maxLongitude);
        System.arraycopy(temp, 0, b, offset, temp.length);
        offset += temp.length;

        // offset ends at 52, so the buffer's byteCount covers the whole array.
        return new VectorTileBuffer(b, offset);
    }
}
