package com.torbedor.ReadComponent.TtsModule.Tts.bean;

/**
 * Where a sentence read aloud stands in the book (the reading core's start and end positions),
 * and whether it runs over a page turn.
 */
public class TTSPosition {
    public final String positionStart;
    public final String positionEnd;
    public boolean acrossPage;
    public boolean hasAcrossPage;

    public TTSPosition(String positionStart, String positionEnd) {
        this.positionStart = positionStart;
        this.positionEnd = positionEnd;
    }
}
