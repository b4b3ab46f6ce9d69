// Stand-in for the native reading core's entry class (a renderer, not loadable in the JVM): only
// the helpers the start chain calls, done in Java.
package com.torbedor.iReader.JNI;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class core {

    /** Lower-case hex MD5 of the file, or "" when it cannot be read. */
    public static String getFileMD5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** A reading position: chapter index, element index and whether it points past the element. */
    public static String createPosition(int chapterIndex, int elementIndex, boolean after) {
        return chapterIndex + ":" + elementIndex + ":" + (after ? 1 : 0);
    }
}
