/*
 * Keeps one lazily created instance that maps decoded font names to file or asset paths in two
 * maps and turns those paths into Typeface objects. scanFontDir rebuilds both maps from the font
 * directory, using FontDecoder to read each file's name, version and subset flag: subset fonts
 * below a version limit go to secondaryFonts, the rest to primaryFonts. loadTypeface looks in
 * primary first, then secondary, and scans first if both maps are empty. Paths that start with
 * "fonts/" load from app assets, all others from the filesystem.
 */
package app.core;

import android.graphics.Typeface;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import font.FontDecoder;

public class FontManager {

    public static final int TYPE_PRIMARY = 0;

    public static final int TYPE_SECONDARY = 1;

    public static final int TYPE_EXTRA = 2;

    /**
     * Created by getInstance on its first call.
     */
    public static FontManager instance;

    /**
     * A subset font whose version is below this goes to secondaryFonts; otherwise it is treated as
     * a full font.
     */
    public static final int FONT_VERSION_LIMIT = 6763;

    // 扫描时不超过此大小的 .ftf.ttf 文件会被删除
    public static final int MAX_FTF_SIZE = 2 * 1024 * 1024;

    /**
     * scanFontDir reads getVersion and isSubset right after decodeName on this same decoder, so
     * those calls must stay in that order.
     */
    public FontDecoder decoder = new FontDecoder();

    /**
     * Name to path. After a scan it also holds the default entry with a null path.
     */
    public ArrayMap<String, String> primaryFonts = new ArrayMap<>();

    public ArrayMap<String, String> secondaryFonts = new ArrayMap<>();

    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /**
     * After a scan, this is also true for the default entry, whose path is null.
     */
    public boolean containsFont(String fontName) {
        if (TextUtils.isEmpty(fontName)) {
            return false;
        }
        return primaryFonts.containsKey(fontName) || secondaryFonts.containsKey(fontName);
    }

    /**
     * Any Throwable from the decoder is logged and turned into an empty string.
     */
    public String decodeFontName(String fontName) {
        if (TextUtils.isEmpty(fontName)) {
            return "";
        }
        try {
            return decoder.decodeName(fontName);
        } catch (Throwable e) {
            LOG.e(e);
            return "";
        }
    }

    /**
     * Primary names come first; a name present in both maps appears twice.
     */
    public List<String> listFontNames() {
        List<String> result = new ArrayList<>();
        result.addAll(primaryFonts.keySet());
        result.addAll(secondaryFonts.keySet());
        return result;
    }

    /**
     * Returns null for an empty map, so callers must check; selectMap never returns null, and an
     * unknown type reads primary.
     */
    public ArrayMap<String, String> copyMap(int mapType) {
        SimpleArrayMap<String, String> source = selectMap(mapType);
        if (source == null || source.isEmpty()) {
            return null;
        }
        return new ArrayMap<>(source);
    }

    public Typeface loadTypeface(String name) {
        Typeface typeface = loadTypefaceByType(name, TYPE_PRIMARY);
        if (typeface == null) {
            typeface = loadTypefaceByType(name, TYPE_SECONDARY);
        }
        return typeface;
    }

    /**
     * The lazy scan runs only while both maps are empty; afterwards primary holds the default
     * entry, so it is not repeated. A name mapped to null, such as the default entry, yields null.
     */
    public Typeface loadTypefaceByType(String name, int mapType) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (primaryFonts.size() < 1 && secondaryFonts.size() < 1) {
            scanFontDir();
        }
        String path = selectMap(mapType).get(name);
        if (path == null) {
            return null;
        }
        Typeface typeface = null;
        try {
            if (path.startsWith("fonts/")) {
                typeface = Typeface.createFromAsset(APP.getAppContext().getAssets(), path);
            } else {
                typeface = Typeface.createFromFile(path);
            }
        } catch (Exception e) {
            // A file or asset that cannot be loaded is logged, and null is returned.
            LOG.e(e);
        }
        return typeface;
    }

    public void scanFontDir() {
        if (secondaryFonts != null) {
            secondaryFonts.clear();
        }
        if (primaryFonts != null) {
            primaryFonts.clear();
        }

        String dir = PATH.getFontDir();
        File fontDir = new File(dir);
        if (fontDir.exists()) {
            // The listing is used only for its callback: accept returns false for every file it
            // files, so results reach the caller through the two maps. The path and name fields
            // are reused for each file.
            fontDir.list(new FilenameFilter() {

                public String path = null;
                public String name = null;

                @Override
                public boolean accept(File dir, String filename) {
                    File file = new File(dir, filename);
                    if (file.isFile()) {
                        path = dir + "/" + filename;
                        try {
                            name = decoder.decodeName(path);
                            // A file with no decodable name is skipped; the true return has no
                            // effect because the listing result is discarded.
                            if (name == null) {
                                return true;
                            }
                            long version = decoder.getVersion();
                            // Subset fonts below the limit go to secondary; a name ending in
                            // .ftf.ttf loses ".ttf" first, e.g. a.ftf.ttf becomes a.ftf.
                            if (decoder.isSubset() && version < FONT_VERSION_LIMIT) {
                                if (path.endsWith(".ftf.ttf")) {
                                    String newPath = path.substring(0, path.length() - ".ttf".length());
                                    FILE.rename(path, newPath);
                                    path = newPath;
                                }
                                secondaryFonts.put(name, path);
                            } else {
                                // Here a 1.5 MB a.ftf.ttf is deleted, while a 3 MB one, or any
                                // file without that suffix, is added to primary.
                                if (path.endsWith(".ftf.ttf") && file.length() <= MAX_FTF_SIZE) {
                                    file.delete();
                                } else {
                                    primaryFonts.put(name, path);
                                }
                            }
                        } catch (Exception e) {
                            LOG.e(e);
                        }
                    }
                    return false;
                }
            });
        }
        if (primaryFonts != null) {
            // Added after every scan, even when the directory is missing, so primary is never
            // empty after a scan.
            primaryFonts.put("系统默认", null);
        }
    }

    public void addFont(String name, String path) {
        addFontToMap(name, path, TYPE_PRIMARY);
    }

    /**
     * put replaces the path of an existing name; TYPE_EXTRA goes to primary.
     */
    public void addFontToMap(String name, String path, int type) {
        selectMap(type).put(name, path);
    }

    /**
     * Any type other than TYPE_SECONDARY, including TYPE_EXTRA, selects primaryFonts.
     */
    private ArrayMap<String, String> selectMap(int mapType) {
        switch (mapType) {
            case TYPE_SECONDARY:
                return secondaryFonts;

            case TYPE_PRIMARY:
            default:
                return primaryFonts;
        }
    }

}
