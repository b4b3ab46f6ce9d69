/*
 * Exposes one resource inside a native file as an InputStream by fetching 64 KB blocks through
 * IJniFile.readBuffer. Each requested position packs the data offset into its high 32 bits and the
 * stream position into its low 32 bits. position counts the bytes already handed to the caller and
 * buffposition counts the bytes fetched so far. Reading stops at the uncompressed size.
 */
package com.torbedor.iReader.JNI;

import com.torbedor.iReader.tools.LOG;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class JniResInputStream extends InputStream {
    protected final int BUFFER_SIZE = 1024 * 64;
    private IJniFile file;
    protected int mDataOffset;

    private ByteBuffer buffer;

    private long dstPosition;
    /**
     * Stream position up to which data has been fetched into buffers.
     */
    private int buffposition;
    /**
     * Current read position in the stream.
     */
    private int position;

    private int UncompressedSize;

    /**
     * @param file
     * @param dataOffset high 32 bits: data offset, low 32 bits: uncompressed size
     */
    public JniResInputStream(IJniFile file, long dataOffset) {
        this.file = file;
        buffposition = 0;
        position = 0;
        mDataOffset = (int) (dataOffset >> 32);
        // Shifting left and then arithmetically right keeps the low 32 bits as a signed int; for
        // example, 0x0000000700001000 gives offset 7 and size 4096.
        UncompressedSize = (int) ((dataOffset << 32) >> 32);
    }

    @Override
    public int read() throws IOException {
        // Once the whole uncompressed size has been delivered, -1 marks the end of the stream.
        if (position >= UncompressedSize) {
            LOG.E("LOG", "" + position);
            return -1;
        }

        // Bytes below buffposition are already in buffer, so one is taken from it and masked into
        // the range 0 to 255.
        if (position < buffposition) {
            position++;
            return buffer.get() & 0xff;
        } else {
            LOG.E("LOG", "to:" + position);
            dstPosition = mDataOffset;
            dstPosition = (dstPosition << 32) + position;
            // Fetches the block that starts at the current position and advances buffposition by
            // its capacity, so the recursive call then reads from the new buffer.
            buffer = file.readBuffer(dstPosition, BUFFER_SIZE);
            buffer.position(0);

            buffposition += buffer.capacity();
            return read();
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int readLen = len;
        // On the first call no block has been fetched yet, so one is loaded and the read is
        // retried.
        if (null == buffer) {
            dstPosition = mDataOffset;
            dstPosition = (dstPosition << 32) + position;
            buffer = file.readBuffer(dstPosition, BUFFER_SIZE);
            buffer.position(0);

            buffposition += buffer.capacity();

            return read(b, off, len);

        } else {
            // readLen is clamped to the bytes left in the buffer, the bytes left before the
            // uncompressed size, or the bytes left before buffposition; for example, size 100,
            // position 90 and len 50 give readLen 10.
            readLen = Math.min(readLen, buffer.remaining());
            if (position + readLen >= UncompressedSize) {
                readLen = UncompressedSize - position;
                if (readLen <= 0) {
                    return -1;
                }

            } else if (position + readLen >= buffposition) {
                readLen = buffposition - position;

            }

            // Bytes are copied only when the clamped range ends at or before buffposition, or when
            // nothing was requested; otherwise a new block is fetched at the current position and
            // the read is retried with the caller's original len.
            if ((position + readLen) <= buffposition && (readLen > 0 || len == 0)) {
                buffer.get(b, off, readLen);
                position += readLen;
            } else {
                dstPosition = mDataOffset;
                dstPosition = (dstPosition << 32) + position;
                buffer = file.readBuffer(dstPosition, BUFFER_SIZE);
                buffer.position(0);

                buffposition += buffer.capacity();
                return read(b, off, len);
            }
        }
        return readLen;
    }

    @Override
    public int available() throws IOException {
        // Counts every byte not yet returned, including bytes that have not been fetched yet, not
        // only the bytes in the current buffer.
        return UncompressedSize - position;
    }

}
