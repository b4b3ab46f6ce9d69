package fontinfo;

import java.io.RandomAccessFile;

/**
 * Reads a TrueType/OpenType font file's tables: the font's name (the "name" table, full name or
 * else family name) and its revision (the "head" table).
 */
public class FontNameReader {
    public long revision;

    private static long table(RandomAccessFile f, String tag) throws Exception {
        f.seek(4);
        int count = f.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            f.seek(12 + 16L * i);
            byte[] t = new byte[4];
            f.readFully(t);
            if (tag.equals(new String(t, "ISO-8859-1"))) {
                f.skipBytes(4);
                return f.readInt() & 0xFFFFFFFFL;
            }
        }
        return -1;
    }

    /** The font's name, or null when the file is no readable font. */
    public String readName(String path) {
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(path, "r");
            long head = table(f, "head");
            if (head >= 0) {
                f.seek(head + 4);
                revision = (f.readInt() & 0xFFFFFFFFL) >> 16;
            }
            long name = table(f, "name");
            if (name < 0) {
                return null;
            }
            f.seek(name + 2);
            int count = f.readUnsignedShort();
            long strings = name + f.readUnsignedShort();
            String family = null;
            for (int i = 0; i < count; i++) {
                f.seek(name + 6 + 12L * i);
                int platform = f.readUnsignedShort();
                f.skipBytes(4);
                int nameId = f.readUnsignedShort();
                int length = f.readUnsignedShort();
                int offset = f.readUnsignedShort();
                if (nameId != 4 && nameId != 1) {
                    continue;
                }
                byte[] b = new byte[length];
                f.seek(strings + offset);
                f.readFully(b);
                String s = platform == 1 ? new String(b, "ISO-8859-1") : new String(b, "UTF-16BE");
                if (nameId == 4) {
                    return s;
                }
                family = s;
            }
            return family;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (f != null) f.close();
            } catch (Exception ignored) {
            }
        }
    }
}
