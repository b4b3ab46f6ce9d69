package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The byte formats of the app's files and of its exchanges with the shelf server: gzip
 * (compress/decompress, convert for uploads) and the keyed byte transform of stored task files
 * and shelf answers (encode/decode; the transform undoes itself).
 */
public class BytesDecoder {
    private static final byte[] KEY = {0x5a, 0x59, 0x2d, 0x69, 0x52, 0x65, 0x61, 0x64};

    public static byte[] compress(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gz = new GZIPOutputStream(bos);
            gz.write(data);
            gz.close();
        } catch (IOException e) {
            return null;
        }
        return bos.toByteArray();
    }

    public static byte[] decompress(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = gz.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            gz.close();
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** An upload body: gzip of data. */
    public static byte[] convert(byte[] data) {
        return compress(data);
    }

    private static byte[] xor(byte[] data) {
        if (data == null) {
            return null;
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }

    public static byte[] encode(byte[] data) {
        return xor(data);
    }

    public static byte[] decode(byte[] data) {
        return xor(data);
    }
}
