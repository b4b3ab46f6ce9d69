/*
 * Maps a touch point to a cell of a page split into halves, quarters or ninths. The split is set
 * by LayoutMode, and the cell comes back as an AreaType constant. Unknow is returned when no
 * branch matches.
 */
package app.reader;

public class PageAreaUtil {

    /**
     * Switching on a null mode throws NullPointerException.
     */
    public static AreaType calculateArea(LayoutMode mode, int width, int height, int x, int y) {
        AreaType areaType = AreaType.Unknow;
        switch (mode) {
            case Two_LR:
                // A point exactly on the midline, e.g. x 50 with width 100, counts as the second
                // half.
                areaType = x < width / 2 ? AreaType.Two_LR_One : AreaType.Two_LR_Two;
                break;
            case Two_TB:
                areaType = y < height / 2 ? AreaType.Two_TB_One : AreaType.Two_TB_Two;
                break;
            case Four:
                final int fmW = width / 2;
                final int fmH = height / 2;
                // Comparisons are strict both ways, so a point exactly on fmW or fmH matches no
                // branch and stays Unknow, e.g. width 100 and x 50.
                if (y < fmH && x < fmW) {
                    areaType = AreaType.Four_One;
                } else if (y < fmH && x > fmW) {
                    areaType = AreaType.Four_Two;
                } else if (y > fmH && x < fmW) {
                    areaType = AreaType.Four_Three;
                } else if (y > fmH && x > fmW) {
                    areaType = AreaType.Four_Four;
                }
                break;
            case Nine:
                final int mW = width / 3;
                final int mH = height / 3;
                final int bW = width - mW;
                final int bH = height - mH;
                // Corners are tested first, then the top, bottom, left and right edges, and the
                // centre last. Boundaries fall inward: with width 300, mW is 100 and bW is 200, so
                // x 100 and x 200 both land in the middle column. x 250 with y 50 (height 300)
                // gives Nine_Three.
                areaType = y < mH && x > bW ? AreaType.Nine_Three
                        : y < mH && x < mW ? AreaType.Nine_One
                        : y > bH && x > bW ? AreaType.Nine_Nine
                        : y > bH && x < mW ? AreaType.Nine_Seven
                        : y < mH ? AreaType.Nine_Two
                        : y > bH ? AreaType.Nine_Eight
                        : x < mW ? AreaType.Nine_Four
                        : x > bW ? AreaType.Nine_Six
                        : AreaType.Nine_Five;
                break;
        }
        return areaType;
    }

    public enum LayoutMode {
        Two_LR, Two_TB, Four, Nine
    }

    public enum AreaType {
        Unknow,
        Nine_One, Nine_Two, Nine_Three, Nine_Four, Nine_Five, Nine_Six, Nine_Seven, Nine_Eight, Nine_Nine,
        Four_One, Four_Two, Four_Three, Four_Four,
        Two_LR_One, Two_LR_Two,
        Two_TB_One, Two_TB_Two
    }
}
