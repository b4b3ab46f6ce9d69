// Stand-in for the native reading core's entry class (a renderer, not loadable in the JVM): the
// position helpers the code calls, done in Java; LayoutCore is the core of one open book.
package com.torbedor.iReader.JNI;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public abstract class core {

    public abstract boolean isBookOpened();

    public abstract String getChapterNameCur();

    public abstract String getChapterNameByPosition(String position);

    private static long sClockOffset;

    /** The core's clock: the current time in milliseconds, as last set from a server or the phone. */
    public static long getTimeStamp() {
        return System.currentTimeMillis() + sClockOffset;
    }

    /** Sets the clock from the server's time (seconds, as text); 0, or -1 when it is no number. */
    public static int setMemTime(String seconds) {
        try {
            return setPhoneCurtTime(Long.parseLong(seconds.trim()));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Sets the clock to the given time in seconds; 0. */
    public static int setPhoneCurtTime(long seconds) {
        sClockOffset = seconds * 1000 - System.currentTimeMillis();
        return 0;
    }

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

    /**
     * The core turns Chinese text between simplified (0) and traditional (1) characters with its
     * own tables; without them the text stays as it is.
     */
    public static String convertStrFanJian(String text, int toTraditional) {
        return text;
    }

    /** The word list the core splits words by (the old dictionary's). */
    public static String dictPath;

    public static void setDictPath(String path) {
        dictPath = path;
    }

    /** A reading position: chapter index, element index and whether it points past the element. */
    /** The version a serialized-EPUB resource package names; this plain-text core reads none (0). */
    public static int getSerialEpubPubResVersion(String file) {
        return 0;
    }

    public static String createPosition(int chapterIndex, int elementIndex, boolean after) {
        return chapterIndex + ":" + elementIndex + ":" + (after ? 1 : 0);
    }

    /** Chapter index of a position made by createPosition, or -1 when it holds none. */
    public static int getPositionChapIndex(String position) {
        int[] p = parsePosition(position);
        return p == null ? -1 : p[0];
    }

    /** Orders two positions by chapter, element, then "after": below 0, 0 or above 0; an unreadable position sorts first. */
    public static int comparePosition(String a, String b) {
        int[] x = parsePosition(a), y = parsePosition(b);
        if (x == null || y == null) {
            return x == y ? 0 : (x == null ? -1 : 1);
        }
        for (int i = 0; i < 3; i++) {
            if (x[i] != y[i]) {
                return x[i] < y[i] ? -1 : 1;
            }
        }
        return 0;
    }

    protected static int[] parsePosition(String position) {
        String[] parts = position == null ? new String[0] : position.split(":");
        if (parts.length != 3) {
            return null;
        }
        try {
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
