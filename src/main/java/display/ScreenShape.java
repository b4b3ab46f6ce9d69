package display;



/**
 * The shape of the screen of the activity in front.
 */
public class ScreenShape {
    /** Whether the screen has rounded corners (known from Android 12 on). */
    public static boolean isRoundCorner() {
        return DisplayAreaUtil.getInstance().getArea(DisplayAreaUtil.AreaType.DISPLAY_AREA_TYPE_ROUND_CORNER,
                DisplayAreaUtil.Corner.LEFT_BOTTOM) != null;
    }
}
