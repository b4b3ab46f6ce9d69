package com.torbedor.iReader.View.box;

/**
 * A button beside a Line_SeekBar: pressing it moves the value by mAliquotValue.
 */
public class Aliquot {
    /** What a press adds to the value (negative: it lowers it). */
    public int mAliquotValue;
    /** The button's picture, 0 for a plain "-" or "+". */
    public int mIconRes;
    /** 0 after the bar, 1 before it. */
    public int mPosition;
    /** A text label shown instead of the button's picture (null: none), its size in sp and colour. */
    public String mText;
    public int mTextSize;
    public int mTextColor;

    public Aliquot(int iconRes, int value, int position) {
        mIconRes = iconRes;
        mAliquotValue = value;
        mPosition = position;
    }

    public Aliquot(String text, int value, int position, int textSize, int textColor) {
        this(0, value, position);
        mText = text;
        mTextSize = textSize;
        mTextColor = textColor;
    }
}
