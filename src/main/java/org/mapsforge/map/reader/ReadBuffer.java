package org.mapsforge.map.reader;

import java.nio.charset.StandardCharsets;

/**
 * Reads the numbers and strings of the mapsforge binary map format from a byte source, such as a
 * downloaded map header: big-endian fixed-size numbers, variable-byte numbers and UTF-8 strings.
 * {@link #readFromFile(int)} moves the next bytes of the source into the buffer that the read
 * methods work on.
 */
public class ReadBuffer {

    /**
     * Largest number of bytes that one {@link #readFromFile(int)} accepts.
     */
    public static int MAXIMUM_BUFFER_SIZE = 2500000;

    private final byte[] source;
    private int sourcePosition;
    private final int sourceEnd;

    private byte[] bufferData;
    private int bufferPosition;

    /**
     * @param data   the source bytes
     * @param offset where the source starts in data
     * @param length number of source bytes
     */
    public ReadBuffer(byte[] data, int offset, int length) {
        this.source = data;
        this.sourcePosition = offset;
        this.sourceEnd = offset + length;
    }

    /**
     * Makes the next length bytes of the source the buffer, read from its start.
     *
     * @return false if length is above MAXIMUM_BUFFER_SIZE or the source has fewer bytes left
     */
    public boolean readFromFile(int length) {
        if (length < 0 || length > MAXIMUM_BUFFER_SIZE || length > this.sourceEnd - this.sourcePosition) {
            return false;
        }
        this.bufferData = new byte[length];
        System.arraycopy(this.source, this.sourcePosition, this.bufferData, 0, length);
        this.sourcePosition += length;
        this.bufferPosition = 0;
        return true;
    }

    public byte readByte() {
        return this.bufferData[this.bufferPosition++];
    }

    /**
     * @return the next 2 bytes as an unsigned big-endian number
     */
    public int readShort() {
        return ((readByte() & 0xff) << 8) | (readByte() & 0xff);
    }

    public int readInt() {
        return (readShort() << 16) | readShort();
    }

    public long readLong() {
        return ((long) readInt() << 32) | (readInt() & 0xffffffffL);
    }

    /**
     * @return the next variable-byte unsigned number (7 bits a byte, lowest first, 0x80 = more)
     */
    public int readUnsignedInt() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 0x7f) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    /**
     * @return the next variable-byte signed number: in the last byte 0x40 is the sign and the low 6
     *         bits are data (sign and magnitude)
     */
    public int readSignedInt() {
        int value = 0;
        int shift = 0;
        byte b = readByte();
        while ((b & 0x80) != 0) {
            value |= (b & 0x7f) << shift;
            shift += 7;
            b = readByte();
        }
        value |= (b & 0x3f) << shift;
        return (b & 0x40) != 0 ? -value : value;
    }

    /**
     * @return a string stored as its byte length (variable-byte) followed by its UTF-8 bytes
     */
    public String readUTF8EncodedString() {
        return readUTF8EncodedString(readUnsignedInt());
    }

    public String readUTF8EncodedString(int length) {
        String s = new String(this.bufferData, this.bufferPosition, length, StandardCharsets.UTF_8);
        this.bufferPosition += length;
        return s;
    }

    int getBufferPosition() {
        return this.bufferPosition;
    }

    void setBufferPosition(int position) {
        this.bufferPosition = position;
    }

    void skipBytes(int count) {
        this.bufferPosition += count;
    }
}
