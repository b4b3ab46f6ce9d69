package app.tts.playback;

/**
 * Told how far reading aloud has come: the percent of the loaded window with its current and total
 * duration, and the catalog index of a new chapter.
 */
public interface ProgressCallback {
    void onProgressUpdate(float percent, int cur, int count, boolean rebuilt);

    void onCatalogIndexChange(int index);
}
