/*
 * Holds the state every charset reader shares: the byte buffer being read, its usable length that
 * most reads clamp to, the charset name, and an abort flag.
 */
package com.torbedor.iReader.read.Core.Reader.ByteReader;

import java.nio.ByteBuffer;

public abstract class AbsCharsetReader_ByteBuffer implements IByteReader {
    public final static int STEP_BYTES = 1 * 1024;
    public final static int DEF_BUF_SIZE = 2 * 1024;
    public ByteBuffer mMapBuffer;
    public int mMapBufferLen;
    protected String mCharsetName;
    boolean mAborted;

    protected AbsCharsetReader_ByteBuffer(String charsetName) {
        this.mCharsetName = charsetName;
    }
}
