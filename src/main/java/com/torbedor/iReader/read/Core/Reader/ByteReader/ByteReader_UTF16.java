/*
 * Reads UTF-16 text as two-byte units. seek adjusts the requested offset through icu.fixPos on the
 * next 20 bytes, and readStr decodes a whole number of units from the current position.
 */
package com.torbedor.iReader.read.Core.Reader.ByteReader;

import com.torbedor.iReader.JNI.icu;
import com.torbedor.iReader.read.Core.Class.ReadResult;
import com.torbedor.iReader.tools.LOG;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ByteReader_UTF16 extends AbsCharsetReader_ByteBuffer {

    public ByteReader_UTF16(String charsetName) {
        super(charsetName);
    }

    protected int checkStartPos(ByteBuffer mmapBuf, int startPos) {
        final int len = 20;
        byte[] bt = new byte[len];
        mmapBuf.position(startPos);
        // As in the other fixPos readers, an offset within 20 bytes of capacity is only logged and
        // returned uncorrected.
        if (mmapBuf.capacity() - startPos > len) {
            mmapBuf.get(bt, 0, len);
            int corNumber = icu.fixPos(bt, this.mCharsetName);
            startPos = startPos + corNumber;
        } else if (mmapBuf.capacity() > len) {
            LOG.E("LOG", "StartPos1:" + startPos);
        } else {
            LOG.E("LOG", "StartPos2:" + startPos);
        }
        return startPos;
    }

    @Override
    public ReadResult readStr(String charsetName, int maxReadLen) {
        mAborted = false;
        int byteDataLen = maxReadLen;
        byte[] data = new byte[byteDataLen];
        int start = mMapBuffer.position();
        if (start + byteDataLen > mMapBufferLen) {
            byteDataLen = mMapBufferLen - start;
        }
        // The length is also capped by the bytes left before the buffer's limit, since get would
        // otherwise throw BufferUnderflowException.
        int capacity = mMapBuffer.limit() - mMapBuffer.position();
        if (capacity <= byteDataLen) {
            byteDataLen = capacity;
        }
        // Rounding down to even keeps half a unit out of the string: 7 available bytes give 6, and
        // the odd byte is read by the next call.
        if (byteDataLen % 2 != 0) {
            byteDataLen--;
        }
        // With nothing to read the get is skipped and the string is empty.
        if (byteDataLen > 0) {
            mMapBuffer.get(data, 0, byteDataLen);
        }
        mMapBuffer.position(start + byteDataLen);
        ReadResult result = new ReadResult();
        try {
            String str = new String(data, 0, byteDataLen, charsetName);
            result.resultStr = str;
            result.byteDataLen = byteDataLen;
        } catch (UnsupportedEncodingException e) {
            result.resultStr = null;
            result.byteDataLen = byteDataLen;
        }
        return result;
    }

    @Override
    public int seek(int pos) {
        mAborted = false;
        LOG.E("LOG", "before:" + pos);
        int positon = checkStartPos(mMapBuffer, pos);
        LOG.E("LOG", "after:" + positon);
        mMapBuffer.position(positon);
        return positon;
    }
}
