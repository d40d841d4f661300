package org.mapsforge.map.reader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Tag;
import org.mapsforge.core.model.Tile;
import org.mapsforge.core.util.LatLongUtils;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.datastore.PointOfInterest;
import org.mapsforge.map.datastore.Way;
import org.mapsforge.map.reader.header.MapFileException;
import org.mapsforge.map.reader.header.MapFileHeader;
import org.mapsforge.map.reader.header.MapFileInfo;
import org.mapsforge.map.reader.header.SubFileParameter;

/**
 * A mapsforge binary map file (format versions 3 and 4), read from disk or, in a subclass, from
 * the header and vector tiles a tile server sends.
 * <p>
 * A vector tile ({@link #readVectorTile}) carries the blocks of the map file that a tile needs:
 * the map id (long), the number of blocks (int), then per block, rows then columns as the tile's
 * query visits them, a flags byte (1 = all water), the block size (int) and the block's bytes as
 * stored in the file. A holder of the header decodes it with {@link #decodeVectorTile}.
 */
public class MapFile implements MapDataStore {

    /**
     * Language of the names read, e.g. "fr"; null for the default names. Shared by all map files.
     */
    public static String preferredLang;

    /**
     * The magic bytes and the header size field, which the header size does not count.
     */
    private static final int HEADER_START = 24;
    private static final int BYTES_PER_INDEX_ENTRY = 5;
    private static final long INDEX_WATER_BIT = 0x8000000000L;
    private static final long INDEX_OFFSET_MASK = 0x7FFFFFFFFFL;
    private static final int SIGNATURE_LENGTH = 32;
    private static final byte DEFAULT_START_ZOOM_LEVEL = 12;

    protected MapFileHeader mapFileHeader;

    private RandomAccessFile inputFile;
    private VectorTileBuffer rawHeader;
    private long uuid;

    protected MapFile() {
    }

    /**
     * Opens a map file and reads its header.
     *
     * @throws MapFileException if the file cannot be read or is not a valid map file
     */
    public MapFile(File mapFile) {
        try {
            this.inputFile = new RandomAccessFile(mapFile, "r");
            int headerLength = HEADER_START + Deserializer.getInt(read(0, HEADER_START), 20);
            readHeader(new VectorTileBuffer(read(0, headerLength), headerLength), this.inputFile.length());
        } catch (IOException e) {
            close();
            throw new MapFileException(mapFile + ": " + e.getMessage());
        } catch (RuntimeException e) {
            close();
            throw e;
        }
    }

    /**
     * Decodes a map file header as stored at the start of a map file.
     *
     * @return whether the buffer held a valid header
     */
    public boolean decodeRawHeader(VectorTileBuffer buffer) throws IOException {
        if (buffer.byteCount < HEADER_START + 12) {
            return false;
        }
        try {
            // the file size stored in the header, after the header size and the file version
            readHeader(buffer, Deserializer.getLong(buffer.data, HEADER_START + 4));
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    private void readHeader(VectorTileBuffer buffer, long fileSize) throws IOException {
        MapFileHeader header = new MapFileHeader();
        header.readHeader(new ReadBuffer(buffer.data, 0, buffer.byteCount), fileSize);
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(buffer.data, 0, buffer.byteCount);
            // the map id: the first 8 bytes of the header's SHA-1, never negative
            this.uuid = Deserializer.getLong(sha1.digest(), 0) & Long.MAX_VALUE;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        this.rawHeader = buffer;
        this.mapFileHeader = header;
    }

    /**
     * @return the map id, worked out from the header, so server and client agree on it
     */
    public long getUUID() {
        return this.uuid;
    }

    /**
     * @return the header bytes as stored at the start of the map file
     */
    public VectorTileBuffer getRawMapHeader() {
        return this.rawHeader;
    }

    public MapFileInfo getMapFileInfo() {
        return this.mapFileHeader.getMapFileInfo();
    }

    @Override
    public BoundingBox boundingBox() {
        return getMapFileInfo().boundingBox;
    }

    @Override
    public void close() {
        try {
            if (this.inputFile != null) {
                this.inputFile.close();
            }
        } catch (IOException e) {
            // nothing more to release
        }
        this.inputFile = null;
    }

    @Override
    public long getDataTimestamp(Tile tile) {
        return getMapFileInfo().mapDate;
    }

    @Override
    public LatLong startPosition() {
        if (getMapFileInfo().startPosition != null) {
            return getMapFileInfo().startPosition;
        }
        return boundingBox().getCenterPoint();
    }

    @Override
    public Byte startZoomLevel() {
        if (getMapFileInfo().startZoomLevel != null) {
            return getMapFileInfo().startZoomLevel;
        }
        return DEFAULT_START_ZOOM_LEVEL;
    }

    @Override
    public boolean supportsTile(Tile tile) {
        return tile.getBoundingBox().intersects(boundingBox());
    }

    @Override
    public MapReadResult readMapData(Tile tile) {
        return decodeVectorTile(tile, readVectorTile(tile));
    }

    private byte[] read(long position, int length) throws IOException {
        byte[] bytes = new byte[length];
        this.inputFile.seek(position);
        this.inputFile.readFully(bytes);
        return bytes;
    }

    /**
     * @return the blocks of this map file that the tile needs, as a vector tile
     */
    public synchronized VectorTileBuffer readVectorTile(Tile tile) {
        try {
            Query query = new Query(tile);
            SubFileParameter sub = query.sub;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeLong(this.uuid);
            out.writeInt(query.blockCount());
            for (long row = query.top; row <= query.bottom; row++) {
                for (long column = query.left; column <= query.right; column++) {
                    long block = (row - sub.boundaryTileTop) * sub.blocksWidth + column - sub.boundaryTileLeft;
                    boolean last = block + 1 == sub.numberOfBlocks;
                    byte[] entries = read(sub.indexStartAddress + block * BYTES_PER_INDEX_ENTRY,
                            BYTES_PER_INDEX_ENTRY * (last ? 1 : 2));
                    long entry = Deserializer.getFiveBytesLong(entries, 0);
                    long start = entry & INDEX_OFFSET_MASK;
                    // a block ends where the next one starts, the last one at the end of the sub-file
                    long end = last ? sub.subFileSize : Deserializer.getFiveBytesLong(entries, BYTES_PER_INDEX_ENTRY) & INDEX_OFFSET_MASK;
                    out.writeByte((entry & INDEX_WATER_BIT) != 0 ? 1 : 0);
                    out.writeInt((int) (end - start));
                    out.write(read(sub.startAddress + start, (int) (end - start)));
                }
            }
            return new VectorTileBuffer(bytes.toByteArray(), bytes.size());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Decodes a vector tile of this map file into the tile's POIs and ways.
     *
     * @return null if the vector tile does not hold the blocks the tile needs
     */
    public MapReadResult decodeVectorTile(Tile tile, VectorTileBuffer buffer) {
        Query query = new Query(tile);
        ReadBuffer in = new ReadBuffer(buffer.data, 0, buffer.byteCount);
        if (!in.readFromFile(12)) {
            return null;
        }
        in.readLong();
        int blockCount = in.readInt();
        if (blockCount != query.blockCount()) {
            return null;
        }
        MapReadResult result = new MapReadResult();
        result.isWater = blockCount > 0;
        for (long row = query.top; row <= query.bottom; row++) {
            for (long column = query.left; column <= query.right; column++) {
                if (!in.readFromFile(5)) {
                    return null;
                }
                result.isWater &= in.readByte() != 0;
                int size = in.readInt();
                if (!in.readFromFile(size)) {
                    return null;
                }
                if (size > 0) {
                    decodeBlock(in, query, column, row, result);
                }
            }
        }
        return result;
    }

    private void decodeBlock(ReadBuffer in, Query query, long blockX, long blockY, MapReadResult result) {
        MapFileInfo info = getMapFileInfo();
        SubFileParameter sub = query.sub;
        // coordinates are stored as differences to the block's top left corner
        int tileLatitude = LatLongUtils.degreesToMicrodegrees(MercatorProjection.tileYToLatitude(blockY, sub.baseZoomLevel));
        int tileLongitude = LatLongUtils.degreesToMicrodegrees(MercatorProjection.tileXToLongitude(blockX, sub.baseZoomLevel));
        if (info.debugFile) {
            in.skipBytes(SIGNATURE_LENGTH);
        }
        // the zoom table: POIs and ways per zoom level; those up to the query zoom level are read
        int pois = 0;
        int ways = 0;
        for (int zoom = sub.zoomLevelMin; zoom <= sub.zoomLevelMax; zoom++) {
            int zoomPois = in.readUnsignedInt();
            int zoomWays = in.readUnsignedInt();
            if (zoom <= query.zoom) {
                pois += zoomPois;
                ways += zoomWays;
            }
        }
        int firstWayOffset = in.readUnsignedInt();
        int waysStart = in.getBufferPosition() + firstWayOffset;

        for (int i = 0; i < pois; i++) {
            if (info.debugFile) {
                in.skipBytes(SIGNATURE_LENGTH);
            }
            int latitude = tileLatitude + in.readSignedInt();
            int longitude = tileLongitude + in.readSignedInt();
            byte special = in.readByte();
            List<Tag> tags = readTags(in, special & 0x0f, info.poiTags);
            byte flags = in.readByte();
            if ((flags & 0x80) != 0) {
                tags.add(new Tag("name", localized(in.readUTF8EncodedString())));
            }
            if ((flags & 0x40) != 0) {
                tags.add(new Tag("addr:housenumber", in.readUTF8EncodedString()));
            }
            if ((flags & 0x20) != 0) {
                tags.add(new Tag("ele", Integer.toString(in.readSignedInt())));
            }
            LatLong position = latLong(latitude, longitude);
            if (query.area == null || query.area.contains(position)) {
                result.pointOfInterests.add(new PointOfInterest(layer(special), tags, position));
            }
        }

        in.setBufferPosition(waysStart);
        for (int i = 0; i < ways; i++) {
            if (info.debugFile) {
                in.skipBytes(SIGNATURE_LENGTH);
            }
            int wayEnd = in.readUnsignedInt();
            wayEnd += in.getBufferPosition();
            if ((in.readShort() & query.subTiles) == 0) {
                // the way does not matter for the part of the block the tile covers
                in.setBufferPosition(wayEnd);
                continue;
            }
            byte special = in.readByte();
            List<Tag> tags = readTags(in, special & 0x0f, info.wayTags);
            byte flags = in.readByte();
            if ((flags & 0x80) != 0) {
                tags.add(new Tag("name", localized(in.readUTF8EncodedString())));
            }
            if ((flags & 0x40) != 0) {
                tags.add(new Tag("addr:housenumber", in.readUTF8EncodedString()));
            }
            if ((flags & 0x20) != 0) {
                tags.add(new Tag("ref", in.readUTF8EncodedString()));
            }
            int[] label = null;
            if ((flags & 0x10) != 0) {
                label = new int[] { in.readSignedInt(), in.readSignedInt() };
            }
            int dataBlocks = (flags & 0x08) != 0 ? in.readUnsignedInt() : 1;
            boolean doubleDelta = (flags & 0x04) != 0;
            for (int b = 0; b < dataBlocks; b++) {
                LatLong[][] latLongs = new LatLong[in.readUnsignedInt()][];
                int firstLatitude = 0;
                int firstLongitude = 0;
                for (int c = 0; c < latLongs.length; c++) {
                    latLongs[c] = new LatLong[in.readUnsignedInt()];
                    int latitude = tileLatitude;
                    int longitude = tileLongitude;
                    int deltaLatitude = 0;
                    int deltaLongitude = 0;
                    for (int n = 0; n < latLongs[c].length; n++) {
                        int storedLatitude = in.readSignedInt();
                        int storedLongitude = in.readSignedInt();
                        if (n == 0) {
                            deltaLatitude = 0;
                            deltaLongitude = 0;
                            latitude += storedLatitude;
                            longitude += storedLongitude;
                        } else {
                            // double delta stores the change of the difference to the previous node
                            deltaLatitude = doubleDelta ? deltaLatitude + storedLatitude : storedLatitude;
                            deltaLongitude = doubleDelta ? deltaLongitude + storedLongitude : storedLongitude;
                            latitude += deltaLatitude;
                            longitude += deltaLongitude;
                        }
                        latLongs[c][n] = latLong(latitude, longitude);
                        if (c == 0 && n == 0) {
                            firstLatitude = latitude;
                            firstLongitude = longitude;
                        }
                    }
                }
                // the label position is stored relative to the way's first node
                LatLong labelPosition = label == null ? null : latLong(firstLatitude + label[0], firstLongitude + label[1]);
                result.ways.add(new Way(layer(special), tags, latLongs, labelPosition));
            }
            in.setBufferPosition(wayEnd);
        }
    }

    private static List<Tag> readTags(ReadBuffer in, int count, Tag[] tagTable) {
        List<Tag> tags = new ArrayList<Tag>();
        for (int i = 0; i < count; i++) {
            tags.add(tagTable[in.readUnsignedInt()]);
        }
        return tags;
    }

    private static byte layer(byte special) {
        // the high 4 bits: the OSM layer plus 5, which is the renderer's drawing level (0 to 10)
        return (byte) ((special >> 4) & 0x0f);
    }

    private static LatLong latLong(int latitude, int longitude) {
        return new LatLong(LatLongUtils.microdegreesToDegrees(latitude), LatLongUtils.microdegreesToDegrees(longitude));
    }

    private static String localized(String names) {
        return org.mapsforge.map.datastore.MapDataStore.extract(names, preferredLang);
    }

    /**
     * What a tile needs from the map file: the zoom level its data is chosen for, the sub-file and
     * its blocks in that sub-file, and which of the 16 sub-tiles of a block it covers.
     */
    private class Query {
        final byte zoom;
        final SubFileParameter sub;
        final long left, top, right, bottom;
        final int subTiles;
        /**
         * The tile's area when it lies in one block: POIs outside it are left out.
         */
        final BoundingBox area;

        Query(Tile tile) {
            this.zoom = mapFileHeader.getQueryZoomLevel(tile.zoomLevel);
            this.sub = mapFileHeader.getSubFileParameter(this.zoom);
            int deeper = tile.zoomLevel - this.sub.baseZoomLevel;
            long x = tile.tileX;
            long y = tile.tileY;
            long size = 1;
            int bits = 0xffff;
            if (deeper <= 0) {
                // the tile covers size x size blocks
                size = 1L << -deeper;
                x <<= -deeper;
                y <<= -deeper;
            } else {
                // the tile lies in one block: the sub-tiles (4 x 4, row by row, first in the top
                // bit) it covers
                int span = deeper == 1 ? 2 : 1;
                long subX = deeper == 1 ? (x & 1) * 2 : (x >>> (deeper - 2)) & 3;
                long subY = deeper == 1 ? (y & 1) * 2 : (y >>> (deeper - 2)) & 3;
                bits = 0;
                for (long r = subY; r < subY + span; r++) {
                    for (long c = subX; c < subX + span; c++) {
                        bits |= 0x8000 >>> (r * 4 + c);
                    }
                }
                x >>>= deeper;
                y >>>= deeper;
            }
            this.subTiles = bits;
            this.area = deeper > 0 ? tile.getBoundingBox() : null;
            this.left = Math.max(x, this.sub.boundaryTileLeft);
            this.top = Math.max(y, this.sub.boundaryTileTop);
            this.right = Math.min(x + size - 1, this.sub.boundaryTileRight);
            this.bottom = Math.min(y + size - 1, this.sub.boundaryTileBottom);
        }

        int blockCount() {
            return (int) (Math.max(0, this.right - this.left + 1) * Math.max(0, this.bottom - this.top + 1));
        }
    }
}
