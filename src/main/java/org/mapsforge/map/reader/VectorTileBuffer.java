/*
 * Holds downloaded bytes and their count; the no-argument constructor leaves data null and the
 * count zero.
 */
package org.mapsforge.map.reader;

public class VectorTileBuffer {
    public byte[] data = null;
    public int byteCount = 0;

    public VectorTileBuffer() {
    }

    public VectorTileBuffer(byte[] data, int byteCount) {
        this.data = data;
        this.byteCount = byteCount;
    }
}
