package com.torbedor.iReader.JNI.engine;

/**
 * A sentence the reading core hands out for reading aloud: its text and its start and end
 * positions in the book.
 */
public class JNIPositionContent {
    public String content;
    public String posStart;
    public String posEnd;

    public JNIPositionContent(String content, String posStart, String posEnd) {
        this.content = content;
        this.posStart = posStart;
        this.posEnd = posEnd;
    }
}
