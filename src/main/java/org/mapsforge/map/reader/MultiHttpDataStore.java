package org.mapsforge.map.reader;

import com.zy6.zy6util.PerfTimer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Tile;

/**
 * Similar to MultiVectorMapDataStore but use http api to handle the files
 */
public class MultiHttpDataStore implements MapDataStore {

    /**
     * Timer used to measure performance
     * Can be used by external code
     */
    public static final PerfTimer perfTimer = new PerfTimer(2);

    /**
     * Different policies when there are multiple map at the same location
     */
    public enum DataPolicy {
        RETURN_FIRST, RETURN_ALL, DEDUPLICATE
    }

    /**
     * Current policy
     */
    private final DataPolicy dataPolicy = DataPolicy.RETURN_FIRST;

    /**
     * Map files
     */
    private final List<HttpMapFile> mapFiles = new ArrayList<HttpMapFile>();

    private String host;
    private int port;

    private VectorMapDownloader downloader;

    /**
     * Overall info of this multi database
     */
    private MultiMapInfo info;

    /**
     * Construct a Multi HTTP Data Store with the given host and port
     */
    public MultiHttpDataStore(String host, int port) {
        this.host = host;
        this.port = port;
        this.downloader = new VectorMapDownloader(host, port);
        this.info = new MultiMapInfo();
    }

    /**
     * Add a map file to this multi-HTTP database
     * @param file
     */
    public void addMapFile(HttpMapFile file) {
        // Only while startZoomLevel is -1 are the start zoom and position copied from the file.
        // Every file widens the combined bounding box.
        this.mapFiles.add(file);

        // update infos
        if (this.info.startZoomLevel == -1) {
            this.info.startZoomLevel = file.startZoomLevel();
            this.info.startPosition = file.startPosition();
        }

        if (this.info.boundingBox == null) {
            this.info.boundingBox = file.boundingBox();
        } else {
            this.info.boundingBox = this.info.boundingBox.extendBoundingBox(file.boundingBox());
        }
    }

    @Override
    public BoundingBox boundingBox() {
        return this.info.boundingBox;
    }

    @Override
    public void close() {
        for (MapDataStore ds : this.mapFiles) {
            ds.close();
        }
    }

    @Override
    public long getDataTimestamp(Tile tile) {
        long timeStamp = 0L;
        // dataPolicy is final and set to RETURN_FIRST, so the first supporting file decides. The
        // other policies take the newest timestamp over all supporting files.
        switch (this.dataPolicy) {
            case RETURN_FIRST:
                for (MapDataStore ds : this.mapFiles) {
                    if (ds.supportsTile(tile)) {
                        return ds.getDataTimestamp(tile);
                    }
                }
                return 0L;
            case RETURN_ALL:
            case DEDUPLICATE:
                for (MapDataStore ds : this.mapFiles) {
                    if (ds.supportsTile(tile)) {
                        timeStamp = Math.max(timeStamp, ds.getDataTimestamp(tile));
                    }
                }
                return timeStamp;
            default:
                throw new IllegalStateException("Invalid data policy for multi map database");
        }
    }

    @Override
    public MapReadResult readMapData(Tile tile) {
        try {
            MapReadResult mapReadResult = null;
            // A tile is only downloaded when it intersects the combined bounding box. Any
            // exception below yields null.
            if (supportsTile(tile)) {
                // download the tile with multi-mapfile context
                VectorTileBuffer buffer = downloader.downloadRawTile(tile);
                if (buffer == null) {
                    return null;
                }
                // The first 8 bytes of a downloaded tile hold the UUID of its map file, which
                // selects the header used for decoding.
                long fileUUID = Deserializer.getLong(buffer.data, 0);

                // see if that mapfile is available in loadedMaps
                if (!mapFiles.isEmpty()) {
                    // Reuse a known file whose UUID matches, so its header is not downloaded
                    // again.
                    for (HttpMapFile map : mapFiles) {
                        if (map.getUUID() == fileUUID) {
                            // loaded map file found
                            return map.decodeVectorTile(tile, buffer);
                        }
                    }
                }

                // loaded map file not found, add it to loaded maps
                if (fileUUID != -1) {
                    // For an unknown UUID other than -1, fetch that file's header. The file is
                    // registered only if the tile decodes to a non-null result.
                    HttpMapFile newMap = new HttpMapFile(host, port);
                    if (newMap.downloadHeader(fileUUID)) {
                        mapReadResult = newMap.decodeVectorTile(tile, buffer);

                        if (mapReadResult != null) {
                            addMapFile(newMap);
                        }
                    }
                }
            }
            return mapReadResult;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public LatLong startPosition() {
        // An explicit start position wins, then the bounding-box centre. The result is null if
        // neither is known.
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

    @Override
    public Byte startZoomLevel() {
        return this.info.startZoomLevel;
    }

    public byte zoomLevelMin() {
        return this.info.zoomLevelMin;
    }

    public byte zoomLevelMax() {
        return this.info.zoomLevelMax;
    }

    public void setStartZoomLevel(byte startZoomLevel) {
        this.info.startZoomLevel = startZoomLevel;
    }

    @Override
    public boolean supportsTile(Tile tile) {
        // determine if the tile is within the bounding box of the map
        return tile.getBoundingBox().intersects(this.info.boundingBox);
    }

    /**
     * Reverses the 8 bytes of d when byteOrder differs from native order, e.g. bytes 01 02 … 08
     * become 08 07 … 01. Both toByteArray and ByteBuffer.wrap use big-endian order.
     */
    public static double adjustEndian(double d, ByteOrder byteOrder) {
        // only adjust if the native byte order is not already the desired one
        if (ByteOrder.nativeOrder().equals(byteOrder)) {
            return d;
        }
        byte[] b = MultiVectorMapDataStore.toByteArray(d);
        byte temp;
        // switch b[7] with b[0]
        temp = b[7];
        b[7] = b[0];
        b[0] = temp;
        // switch b[6] with b[1]
        temp = b[6];
        b[6] = b[1];
        b[1] = temp;
        // switch b[5] with b[2]
        temp = b[5];
        b[5] = b[2];
        b[2] = temp;
        // switch b[4] with b[3]
        temp = b[4];
        b[4] = b[3];
        b[3] = temp;
        return ByteBuffer.wrap(b).getDouble();
    }

    public static double toDouble(byte[] b, int offset, ByteOrder byteOrder) {
        // Reads 8 bytes at offset as a big-endian double, then swaps them via adjustEndian if
        // needed.
        return adjustEndian(ByteBuffer.wrap(b, offset, 8).getDouble(),
                byteOrder);
    }

    /**
     * Decode info tile of this multi-mapfile
     * @param buffer
     * @return whether the info was decoded
     */
    private boolean decodeInfo(VectorTileBuffer buffer) {

        boolean headerDownloaded = false;

        // The layout is 52 bytes: an order flag, then min, max and start zoom, then six doubles at
        // offsets 4, 12, 20, 28, 36 and 44. Any other size is rejected.
        if (buffer.byteCount == 52) {

            byte[] data = buffer.data;

            // big endian or little endian
            ByteOrder byteOrder = data[0] == 1 ? ByteOrder.BIG_ENDIAN: ByteOrder.LITTLE_ENDIAN;

            info.zoomLevelMin = data[1];
            info.zoomLevelMax = data[2];
            info.startZoomLevel = data[3];

            // start position
            double latitude = toDouble(data, 4, byteOrder);
            double longitude = toDouble(data, 12, byteOrder);
            info.startPosition = new LatLong(latitude, longitude);

            // bounding box
            double minLatitude = toDouble(data, 20, byteOrder);
            double maxLatitude = toDouble(data, 28, byteOrder);
            double minLongitude = toDouble(data, 36, byteOrder);
            double maxLongitude = toDouble(data, 44, byteOrder);
            // The constructor takes min lat, min lon, max lat, max lon, which is not the wire
            // order.
            info.boundingBox = new BoundingBox(minLatitude, minLongitude, maxLatitude, maxLongitude);

            headerDownloaded = true;
        }

        return headerDownloaded;
    }

    /**
     * Download header of the multi map file
     * @return If the download was successful
     * @throws IOException
     */
    public boolean downloadInfo() throws IOException {
        // Returns false when nothing was downloaded or the buffer is not exactly 52 bytes.
        VectorTileBuffer info = downloader.downloadInfo();
        if(info != null) {
            return decodeInfo(info);
        }
        return false;
    }
}
