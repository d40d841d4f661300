package org.mapsforge.map.reader;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mapsforge.core.model.Tile;

/**
 * A {@link MapDataStore} implementation that provides data from an Http server.
 * The server must implement the HTTP API used by VectorMapDownloader.
 */
public class HttpMapFile extends MapFile {

    private static final Logger LOGGER = Logger.getLogger(HttpMapFile.class.getName());

    VectorMapDownloader downloader;

    /**
     * @param host Server host
     * @param port Server http port
     */
    public HttpMapFile(String host, int port) {
        downloader = new VectorMapDownloader(host, port);
    }

    @Override
    public boolean supportsTile(Tile tile) {
        try {
            // The header is fetched lazily on the first tile request. Any download or decode
            // exception is only logged, and the check falls through to the bounding-box test
            // below.
            if(mapFileHeader == null) {
                // try to download header if it is not downloaded
                if (!downloadHeader(tile)) { // download header
                    // the mapFile does not contains the tile
                    return false;
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, null, ex);
        }
        // A tile is supported when its area overlaps the bounding box taken from the decoded
        // header.
        return tile.getBoundingBox().intersects(this.getMapFileInfo().boundingBox);
    }

    /**
     * Download the header info
     * @param tile The tile to download which is used to check if it is supported by that MapFile
     * @return Whether this file contains the tile
     * @throws IOException
     */
    public boolean downloadHeader(Tile tile) throws IOException {
        // The server chooses the map file from the tile here, unlike the UUID overload. A null
        // buffer is reported as the file not containing the tile.
        VectorTileBuffer buffer = downloader.downloadRawHeader(tile);
        if (buffer != null) {
            return this.decodeRawHeader(buffer);
        }
        return false;
    }

    /**
     * Download the header info
     * @param uuid UUID of the mapfile
     * @return Whether the file contains a mapfile with given UUID
     * @throws IOException
     */
    public boolean downloadHeader(long uuid) throws IOException {
        VectorTileBuffer buffer = downloader.downloadRawHeader(uuid);
        if (buffer != null) {
            return this.decodeRawHeader(buffer);
        }
        return false;
    }

    /**
     * Download a tile data
     * @param tile The tile to download
     * @return The data of the tile
     * @throws IOException
     */
    private MapReadResult downloadTile(Tile tile) throws IOException {
        // A null buffer gives a null result, not an empty MapReadResult.
        VectorTileBuffer buffer = downloader.downloadRawTile(tile);
        if (buffer != null) {
            return this.decodeVectorTile(tile, buffer);
        }
        return null;
    }

    /**
     * Download a tile with it's original format
     * @param tile The tile to download
     * @return The data of the tile
     * @throws IOException
     */
    public VectorTileBuffer downloadRawTile(Tile tile) throws IOException {
        // Returns the buffer undecoded, so no header is needed and none is downloaded here.
        return downloader.downloadRawTile(tile);
    }

    @Override
    public MapReadResult readMapData(Tile tile) {
        try{
            // The header must be decoded before decodeVectorTile runs. Exceptions are logged and
            // reported as null.
            if(mapFileHeader == null) {
                // try to download header if it is not downloaded
                if (!downloadHeader(tile)) { // download header
                    // the mapFile does not contains the tile
                    return null;
                }
            }
            return downloadTile(tile);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, null, ex);
        }
        return null;
    }

}
