package app.reader.style;

/**
 * One reading style, theme or layout the reader offers: its key, the settings file that holds it
 * and the style it goes with.
 */
public class CustomStyleSummary {
    public String key;
    public String file;
    public String styleName;
    /** Its shown name (a string name or "@string/..." reference) and its thumbnail picture. */
    public String nameRes;
    public String imageUrl;
}
