// Stand-in for the TTS plugin's progress callback: progress (0 to 1) within the sentence spoken.
package com.torbedor.iReader.Plug.Tts;

public interface ITtsPlayProgressListener {
    void onSpeakProgress(TTSContent content, float progress);
}
