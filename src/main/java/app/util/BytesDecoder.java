package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The byte formats of the app's files and of its exchanges with the shelf server: gzip
 * (compress/decompress, convert for uploads, encode/decode for stored task files and shelf answers:
 * the old shelf backup is read with decode and with decompress).
 */
public class BytesDecoder {

    /** Unpacks the zip file into toPath (ends with /); existing files are kept unless overwrite. */
    public boolean unzip(String zip, String toPath, boolean overwrite) {
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.FileInputStream(zip))) {
            java.util.zip.ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                java.io.File out = new java.io.File(toPath, entry.getName());
                String base = new java.io.File(toPath).getCanonicalPath();
                String path = out.getCanonicalPath();
                if (!path.equals(base) && !path.startsWith(base + java.io.File.separator)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else if (overwrite || !out.exists()) {
                    out.getParentFile().mkdirs();
                    try (java.io.FileOutputStream fos = new java.io.FileOutputStream(out)) {
                        copy(in, fos);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The text (UTF-8) of the entry name in the zip file, or null. */
    public String readEntry(String zip, String name) {
        try (java.util.zip.ZipFile file = new java.util.zip.ZipFile(zip)) {
            java.util.zip.ZipEntry entry = file.getEntry(name);
            if (entry == null) {
                return null;
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copy(file.getInputStream(entry), bos);
            return bos.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private static void copy(java.io.InputStream in, java.io.OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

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
        try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data))) {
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

    public static byte[] encode(byte[] data) {
        return compress(data);
    }

    public static byte[] decode(byte[] data) {
        return decompress(data);
    }
}
