/*
 * Plain mutable holder pairing a string tag with a float width and height.
 */
package app.reader.chapend;

public class AdSizeInfo {
    public String tag;
    public float width;
    public float height;
}
