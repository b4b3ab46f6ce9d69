package app.tts.playback;

import com.torbedor.iReader.JNI.engine.JNIPositionContent;

/**
 * Answers a request for sentences to read aloud: the sentences, a chapter still loading, a chapter
 * to be bought first, or a failure (ERROR_NO_TOAST: fail without telling the user).
 */
public interface ContentLoadCallback {
    int ERROR_NO_TOAST = -100;

    void onLoaded(JNIPositionContent[] contents);

    void onLoading();

    void onChapterNeedFee(int curId, int chapMaxId);

    void onFail(int code, String msg, Object objMsg);
}
