package app.http;

import java.io.IOException;
import java.io.InputStream;

public class DecodingInputStream extends InputStream {
    public InputStream source;
    public int key;
    public boolean headerRead;
    public boolean lastChunk;
    public byte[] header;
    public int lastByte;
    public byte singleByte[];
    public boolean bypass;

    public DecodingInputStream(InputStream in) {
        singleByte = new byte[1];
        header = new byte[8];
        source = in;
    }

    private int readHeader(InputStream in) throws IOException {
        if (in.read(header, 1, 7) != 7) {
            throw new IOException("protocol");
        }
        int keyTemp3 = 0;
        short flags = PacketCodec.readShort(header, 2);
        if ((flags & 2) == 2)
            keyTemp3 = PacketCodec.readInt(header, 4);
        if ((flags & 4) == 4)
            lastChunk = true;
        return keyTemp3;
    }

    public void enableBypass() {
        bypass = true;
    }

    @Override
    public int read() throws IOException {
        if ((lastByte = source.read()) == -1) {
            return -1;
        }
        if (!headerRead) {
            headerRead = true;
            if (lastByte == 1) {
                key = readHeader(source);
                lastByte = source.read();
            }
        }

        if (bypass && !lastChunk) {
            return lastByte;
        }

        if (key != 0) {
            singleByte[0] = (byte) lastByte;
            key = PacketCodec.decryptInPlace(singleByte, 0, 1, key);
            lastByte = singleByte[0] & 0xff;
        }
        return lastByte;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        byteCount = source.read(buffer, byteOffset, byteCount);
        if (key != 0 && byteCount > 0 && lastChunk) {
            key = PacketCodec.decryptInPlace(buffer, byteOffset, byteCount, key);
        }
        return byteCount;
    }


}
