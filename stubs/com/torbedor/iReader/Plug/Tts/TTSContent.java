// Stand-in for the TTS plugin's sentence: its text and the host's position object.
package com.torbedor.iReader.Plug.Tts;

public class TTSContent {
    public final Object mPos;
    public final String mContent;
    /** A tag of the host's (e.g. "IGNORE_TTS_CANCEL"). */
    public String mId;

    public TTSContent(Object pos, String content) {
        mPos = pos;
        mContent = content;
    }
}
