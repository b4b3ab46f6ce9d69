// Stand-in for the native core's font registry: keeps the font files it is given and their
// Typefaces.
package com.torbedor.iReader.JNI.reflect;

import android.graphics.Typeface;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class TypefaceManager {

    private static final TypefaceManager instance = new TypefaceManager();
    private final Map<String, Typeface> fonts = new LinkedHashMap<>();

    public static TypefaceManager getInstance() {
        return instance;
    }

    public synchronized boolean addNewFont(String path) {
        if (path == null || fonts.containsKey(path) || !new File(path).isFile()) {
            return false;
        }
        try {
            fonts.put(path, Typeface.createFromFile(path));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Drops the six-letter subset tag ("ABCDEF+") that embedded font names carry, as FontDecoder does. */
    public void fixZYFontName(String[] names) {
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.length; i++) {
            String n = names[i];
            if (n != null && n.length() > 7 && n.charAt(6) == '+' && n.substring(0, 6).matches("[A-Z]{6}")) {
                names[i] = n.substring(7);
            }
        }
    }
}
