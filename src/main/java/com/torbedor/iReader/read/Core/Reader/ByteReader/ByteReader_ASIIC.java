/*
 * Reads single-byte text, where each byte is a whole character, so seek goes to the given position
 * unchanged and readStr trims a read only at the end of the text.
 */
package com.torbedor.iReader.read.Core.Reader.ByteReader;

import com.torbedor.iReader.read.Core.Class.ReadResult;

import java.io.UnsupportedEncodingException;

/**
 * 8位无符号编码
 */
public class ByteReader_ASIIC extends AbsCharsetReader_ByteBuffer {

    public ByteReader_ASIIC() {
        super("Asiic");
    }

    @Override
    public int seek(int pos) {
        mMapBuffer.position(pos);
        return pos;
    }

    @Override
    public ReadResult readStr(String charsetName, int len) {
        // len is clamped to the bytes left before mMapBufferLen; an unsupported charset gives a
        // null resultStr, but byteDataLen still reports len.
        if (mMapBuffer.position() + len > mMapBufferLen) {
            len = mMapBufferLen - mMapBuffer.position();
        }
        byte[] data = new byte[len];
        if (len > 0) {
            mMapBuffer.get(data, 0, len);
        }
        ReadResult result = new ReadResult();
        try {
            String str = new String(data, 0, len, charsetName);
            result.resultStr = str;
            result.byteDataLen = len;
        } catch (UnsupportedEncodingException e) {
            result.resultStr = null;
            result.byteDataLen = len;
        }
        return result;
    }
}
