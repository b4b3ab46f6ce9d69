// Stand-in for the TTS plugin's player callbacks.
package com.torbedor.iReader.Plug.Tts;

public interface ITtsPlayListener {
    void onInitComplete(boolean success, int supportFlags, String[] voiceIdsLocal, String[] voiceNamesLocal,
            String[] voiceIdsOnline, String[] voiceNamesOnline);

    void onStatusChange(TTSStatus status);

    /** A new sentence starts. */
    void onContentChange(TTSContent content);

    void onContentComplete(TTSContent content);

    /** The queue runs short in the given direction after content. */
    void onNeedMoreContent(LoadDirction direction, TTSContent content);

    void onError(ErrorCode error);
}
