/*
 * Reads GBK text, treating every byte of 0x81 or more as the lead of a two-byte pair. seek asks
 * icu.fixPos for a correction from 20 bytes at the requested offset; readStr decodes from the
 * current position and drops a final unpaired lead byte.
 */
package com.torbedor.iReader.read.Core.Reader.ByteReader;

import com.torbedor.iReader.JNI.icu;
import com.torbedor.iReader.read.Core.Class.ReadResult;
import com.torbedor.iReader.tools.LOG;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ByteReader_GBK extends AbsCharsetReader_ByteBuffer {

    public ByteReader_GBK(String charsetName) {
        super(charsetName);
    }

    protected int checkStartPos(ByteBuffer mmapBuf, byte[] data, int startPos) {
        final int len = 20;
        byte[] bt = new byte[len];
        mmapBuf.position(startPos);
        // The correction is applied only when more than 20 bytes follow startPos within capacity;
        // otherwise startPos is only logged and returned as given.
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
     * Walks pairs across data[0..endPos); ending one past endPos means the last byte is a lead
     * without its trail, so endPos drops by one.
     */
    protected int checkEndPos(byte[] data, int endPos) {
        int indexNox = 0;
        while (!mAborted && indexNox < endPos) {
            int value = data[indexNox++] & 0xFF;
            if (value >= 0x81) {
                indexNox++;
            }
        }
        if (indexNox != endPos) {
            endPos--;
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
        mMapBuffer.get(data, 0, byteDataLen);
        int endPos = 0;
        while (endPos < byteDataLen) {
            int value = data[endPos++] & 0xFF;
            if (value >= 0x81) {
                endPos++;
            }
        }
        // E.g. 0x41 0x42 0xB0 with length 3: the walk reaches 4, not 3, so byteDataLen becomes 2
        // and the lead is read again by the next call.
        if (endPos != byteDataLen) {
            byteDataLen--;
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
        byte[] data = new byte[DEF_BUF_SIZE];
        LOG.E("LOG", "before:" + pos);
        int positon = checkStartPos(mMapBuffer, data, pos);
        LOG.E("LOG", "after:" + positon);
        mMapBuffer.position(positon);
        return positon;
    }

}
