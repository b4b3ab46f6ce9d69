/*
 * Declares single and double modes as constants 1 and 2, chosen through setMode.
 */
package app.reader.chapter;

public interface PageSelector {
    int MODE_SINGLE = 1;
    int MODE_DOUBLE = 2;

    void setMode(int mode);
}
