// Stand-in for the TTS plugin's player interface (the engine lives in the TTS plugin package).
package com.torbedor.iReader.Plug.Tts;

import java.util.List;

public interface ITtsPlay {
    void init(ITtsPlayListener listener);

    void setPlayProgressListener(ITtsPlayProgressListener listener);

    TTSStatus getStatus();

    /** Queues sentences to speak after those queued already. */
    void pushContent(List<TTSContent> contents);

    void play();

    void pause();

    void resume();

    void stop();

    /** Stops speaking; reset also drops the queued sentences. */
    void cancel(boolean reset);

    void nextSentence();

    void preSentence();

    void setSpeed(int level);

    void setVolume(int level);

    void setVoice(String voiceId);

    void setTTSMode(boolean online);

    /** Which speech supplier the engine uses. */
    int getSupplier();
}
