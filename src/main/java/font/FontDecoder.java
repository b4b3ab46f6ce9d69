package font;

import fontinfo.FontNameReader;

/**
 * The name and version of a font file, and whether it is a subset of a font (a subset's name
 * carries a six-letter tag and "+" before it, e.g. "ABCDEF+Noto Serif").
 */
public class FontDecoder {
    private final FontNameReader reader = new FontNameReader();
    private String name;

    /** The font's name without a subset tag; null when the file is no font. */
    public String decodeName(String path) {
        reader.revision = 0;
        name = reader.readName(path);
        if (name != null && isSubset()) {
            return name.substring(7);
        }
        return name;
    }

    public long getVersion() {
        return reader.revision;
    }

    public boolean isSubset() {
        return name != null && name.length() > 7 && name.charAt(6) == '+' && name.substring(0, 6).matches("[A-Z]{6}");
    }
}
