package com.torbedor.iReader.read.Core;

/**
 * How the page is laid out, in pixels, as the reading settings give it.
 */
public class RenderConfig {
    private final int mPaddingLeft;
    private final int mPaddingRight;

    public RenderConfig(int paddingLeft, int paddingRight) {
        mPaddingLeft = paddingLeft;
        mPaddingRight = paddingRight;
    }

    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    public int getPaddingRight() {
        return mPaddingRight;
    }
}
