package com.torbedor.iReader.read.Core;

/**
 * How the page is laid out, in pixels, as the reading settings give it.
 */
public class RenderConfig {
    private final int mPaddingLeft;
    private final int mPaddingRight;
    /** The theme's colours and background picture, and the info bar's height in pixels. */
    public int fontColor;
    public int bgColor;
    public String bgImgPath;
    public boolean isUseBgImgPath;
    public int infoBarHeight;
    /** Margins, top/bottom padding and the top info bar's height, in pixels. */
    public int marginLeft, marginTop, marginRight, marginBottom, paddingTop, paddingBottom, infoBarTopHeight;
    /** Real-book mode (the margins are shown) and whether the bottom info bar is shown. */
    public boolean realBookMode, showBottomInfobar;
    /** The font family in use ("" for the system font). */
    public String fontFamily;
    /** The text size, the default text size and the info bar's text size, in pixels. */
    public int fontSize, defFontSize, infobarFontSize;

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

    public int getFontSize() {
        return fontSize;
    }

    public int getFontColor() {
        return fontColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public boolean IsRealBookMode() {
        return realBookMode;
    }

    public boolean isUseBgImgPath() {
        return isUseBgImgPath;
    }

    public String getBgImgPath() {
        return bgImgPath;
    }

    public boolean IsShowTopInfobar() {
        return infoBarTopHeight > 0;
    }

    public boolean isShowBottomInfobar() {
        return showBottomInfobar;
    }

    public int getInfoBarHeight() {
        return infoBarHeight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }
}
