package imagecache;

public final class ImageCacheUtil {
    private ImageCacheUtil() {
    }

    /** The key VolleyLoader keeps the bitmap of path at width x height under in memory. */
    public static String getCacheKey(String path, int width, int height) {
        return path + "#" + width + "x" + height;
    }
}
