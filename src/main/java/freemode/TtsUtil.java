package freemode;

/**
 * Observer of the app's mode: told when the app switches to free, lite or fee mode.
 */
public interface TtsUtil {
    void onChangeToFreeMode();

    void onChangeToLiteMode();

    void onChangeToFeeMode();
}
