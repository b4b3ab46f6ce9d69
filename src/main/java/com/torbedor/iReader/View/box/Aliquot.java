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

    public Aliquot(int iconRes, int value, int position) {
        mIconRes = iconRes;
        mAliquotValue = value;
        mPosition = position;
    }
}
