/*
 * Reads GB18030 text while keeping seeks and reads on character boundaries. seek walks back to a
 * byte below '0', which always stands alone, then parses forward to the requested offset and backs
 * off over a character cut by it. readStr clamps to mMapBufferLen, drops the trailing bytes of a cut
 * multi-byte character, and leaves the position after the kept bytes so the next call resumes
 * there.
 */
package com.torbedor.iReader.read.Core.Reader.ByteReader;

import com.torbedor.iReader.read.Core.Class.ReadResult;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ByteReader_GB18030 extends AbsCharsetReader_ByteBuffer {

    public ByteReader_GB18030(String charsetName) {
        super(charsetName);
    }

    /**
     * Returns startPos unchanged when it is 0; data is scratch space that must hold STEP_BYTES
     * bytes, and mmapBuf's position is left where the scan stopped.
     */
    protected int checkStartPos(ByteBuffer mmapBuf, byte[] data, int startPos) {
        if (startPos != 0) {
            boolean ascii = false;
            int pos = startPos;
            // walk back block by block until a byte below '0' is found, which starts a character
            while (pos > 0 && !mAborted && !ascii) {
                // Each pass steps back one block of at most STEP_BYTES and takes the first byte
                // below '0' in it as the restart point; e.g. startPos 2500 checks 1476..2499, then
                // 452..1475, then 0..451.
                int copyLen = STEP_BYTES;
                if (STEP_BYTES > pos) {
                    copyLen = pos;
                }
                pos -= copyLen;
                mmapBuf.position(pos);
                mmapBuf.get(data, 0, copyLen);
                for (int i = 0; i < copyLen; i++) {
                    int value = data[i] & 0xFF;
                    if (value < '0') {
                        pos += i;
                        ascii = true;
                        break;
                    }
                }
            }
            // When aborted, the position reached by the backward walk is returned without the
            // forward pass.
            if (mAborted) {
                startPos = pos;
            } else {
                // scan forward to startPos and step back over an incomplete trailing character
                mmapBuf.position(pos);
                // Forward pass parses from pos up to startPos in blocks; offsetLen and leftLen
                // count the bytes of an unfinished character carried to the front of data.
                int offsetLen = 0;
                int len = startPos - pos;
                int leftLen = 0;
                while (len > 0 && !mAborted) {
                    int copyLen = STEP_BYTES - offsetLen;
                    if (len < copyLen) {
                        copyLen = len;
                    }
                    len -= copyLen;
                    mmapBuf.get(data, offsetLen, copyLen);
                    copyLen += offsetLen;
                    int i = 0;
                    while (true) {
                        if (i >= copyLen || mAborted) {
                            leftLen = 0;
                            break;
                        }
                        int value = data[i++] & 0xFF;
                        // A byte of 0x81 or more leads a multi-byte character; a digit second byte
                        // marks the four-byte form and skips two more bytes, otherwise the lead
                        // and its trail byte are consumed here.
                        if (value >= 0x81) {
                            // A lead that ends the block is moved to data[0] and counted in
                            // leftLen so it joins the next block.
                            if (i >= copyLen) {
                                data[0] = data[copyLen - 1]; // reserve last
                                leftLen = 1;
                                break;
                            }
                            value = data[i] & 0xFF;
                            if (value >= '0' && value <= '9') {
                                if (i + 2 >= copyLen) {
                                    leftLen = copyLen - i + 1;
                                    int from = copyLen - leftLen;
                                    for (int j = 0; j < leftLen; j++, from++) {
                                        data[j] = data[from];
                                    }
                                    break;
                                }
                                i += 2;
                            } else {
                                i++;
                            }
                        }
                    }
                    offsetLen = leftLen;
                }
                // startPos moves back by leftLen, the carried bytes of a character still open at
                // the end, and stays put when none remain.
                startPos -= leftLen;
            }
        }
        return startPos;
    }

    /**
     * Applies readStr's trailing check to data[0..endPos), stopping early once mAborted is set;
     * returns endPos less the bytes of a character cut by the end.
     */
    protected int checkEndPos(byte[] data, int endPos) {
        int indexNox = 0;
        while (!mAborted && indexNox < endPos) {
            int value = data[indexNox++] & 0xFF;
            if (value >= 0x81) {
                if (indexNox >= endPos) {
                    endPos--;
                    break;
                }
                value = data[indexNox] & 0xFF;
                if (value >= '0' && value <= '9') {
                    if (indexNox + 2 >= endPos) {
                        endPos = indexNox - 1;
                        break;
                    }
                    indexNox += 2;
                } else {
                    indexNox++;
                }
            }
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
        // The bytes of a cut character are dropped before the scan stops; e.g. 0x41 0x42 0x43 0x81
        // with length 4 ends on a lone lead, so byteDataLen becomes 3.
        while (endPos < byteDataLen) {
            int value = data[endPos++] & 0xFF;
            if (value >= 0x81) {
                if (endPos >= byteDataLen) {
                    byteDataLen--;
                    break;
                }
                value = data[endPos] & 0xFF;
                if (value >= '0' && value <= '9') {
                    if (endPos + 2 >= byteDataLen) {
                        byteDataLen = endPos - 1;
                        break;
                    }
                    endPos += 2;
                } else {
                    endPos++;
                }
            }
        }
        // The position follows only the kept bytes, so a dropped byte is read again by the next
        // call.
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
        int positon = checkStartPos(mMapBuffer, data, pos);
        mMapBuffer.position(positon);
        return positon;
    }

}
