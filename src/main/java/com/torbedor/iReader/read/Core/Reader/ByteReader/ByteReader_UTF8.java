/*
 * Reads UTF-8 text without splitting a character at the end of a read. seek corrects the requested
 * offset through icu.fixPos on the next 20 bytes; readStr sizes each character from its lead byte
 * and stops before one that does not fit, leaving the position there for the next call.
 */
package com.torbedor.iReader.read.Core.Reader.ByteReader;

import com.torbedor.iReader.JNI.icu;
import com.torbedor.iReader.read.Core.Class.ReadResult;
import com.torbedor.iReader.tools.LOG;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ByteReader_UTF8 extends AbsCharsetReader_ByteBuffer {

    public ByteReader_UTF8() {
        super("UTF-8");
    }

    protected int checkStartPos(ByteBuffer mmapBuf, int startPos) {
        final int len = 20;
        byte[] bt = new byte[len];
        mmapBuf.position(startPos);
        // Offsets within 20 bytes of capacity are only logged and kept as given.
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

    /**
     * Same walk as readStr over data[0..endPos), also stopping when mAborted is set; returns the
     * offset of the first character that does not fit whole, or endPos when all fit.
     */
    protected int checkEndPos(byte[] data, int endPos) {
        int utfBytes = 0;
        int indexNox = 0;
        while (!mAborted && indexNox < endPos) {
            int value = data[indexNox] & 0xFF;
            // The lead byte sets how many continuation bytes follow, from 1 for 0xC0..0xDF up to 5
            // for 0xFC..0xFD; any other byte, a stray continuation byte included, counts as a
            // one-byte character.
            if (value >= 0xC0 && value <= 0xDF) utfBytes = 1;
            else if (value >= 0xE0 && value <= 0xEF) utfBytes = 2;
            else if (value >= 0xF0 && value <= 0xF7) utfBytes = 3;
            else if (value >= 0xF8 && value <= 0xFB) utfBytes = 4;
            else if (value >= 0xFC && value <= 0xFD) utfBytes = 5;
            else utfBytes = 0;
            if (indexNox + utfBytes >= endPos) {
                endPos = indexNox;
                break;
            }
            indexNox += utfBytes + 1;
        }
        return endPos;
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
        int indexStart = mMapBuffer.position();
        mMapBuffer.get(data, 0, byteDataLen);
        int utfBytes = 0;
        int indexNox = 0;
        while (indexNox < byteDataLen) {
            int value = data[indexNox] & 0xFF;
            if (value >= 0xC0 && value <= 0xDF) utfBytes = 1;
            else if (value >= 0xE0 && value <= 0xEF) utfBytes = 2;
            else if (value >= 0xF0 && value <= 0xF7) utfBytes = 3;
            else if (value >= 0xF8 && value <= 0xFB) utfBytes = 4;
            else if (value >= 0xFC && value <= 0xFD) utfBytes = 5;
            else utfBytes = 0;
            // A character whose last byte lies beyond the read is cut off; e.g. 0x41 0x42 0x43
            // 0xE4 0xB8 with length 5 gives indexNox 3 and utfBytes 2, and 3 + 2 >= 5, so 3 bytes
            // are kept.
            if (indexNox + utfBytes >= byteDataLen) {
                byteDataLen = indexNox;
                break;
            }
            indexNox += utfBytes + 1;
        }
        mMapBuffer.position(indexStart + byteDataLen);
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
        int positon = checkStartPos(mMapBuffer, pos);
        mMapBuffer.position(positon);
        return positon;
    }
}
