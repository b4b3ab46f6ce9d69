package decode;

/** Told when an image file asked for is not there to decode. */
public interface DecodeCallback {
    void onFileNotReady(String tagId, String path);
}
