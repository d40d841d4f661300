package org.mapsforge.map.reader;

/**
 * Uniquely identifies a single map block in a single map file
 */
class MapBlockSpec {

    /**
     * Zoom level of the tile 
     */
    public final byte zoom;

    /**
     * Unique block number in a file
     */
    public final long blockNumber;

    public MapBlockSpec(byte zoom, long blockNumber) {
        this.zoom = zoom;
        this.blockNumber = blockNumber;
    }

    /**
     * Equality operator
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof returns false if obj is null
        if (!(obj instanceof MapBlockSpec)) {
            return false;
        }
        MapBlockSpec other = (MapBlockSpec)obj;
        if (this.zoom != other.zoom) {
            return false;
        }
        if (this.blockNumber != other.blockNumber) {
            return false;
        }
        return true;
    }

    /**
     * Hash code function combining zoom level and block number
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 31 * hash + (int)this.zoom;
        // Folds the 64-bit block number into 32 bits by XORing its two halves. Both fields
        // compared in equals feed the hash, so equal specs hash alike.
        hash = 21 * hash + (int)(this.blockNumber ^ (this.blockNumber >>> 32));
        return hash;
    }
}
