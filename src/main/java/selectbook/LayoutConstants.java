package selectbook;

import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

/** Sizes of the first-run category picker, in pixels; its root is twice the screen wide. */
public class LayoutConstants {
    public static final int ICON_SIZE = Util.dipToPixel2(80);
    public static final int TICK_SIZE = Util.dipToPixel2(22);
    public static final int TICK_BOTTOM_MARGIN = Util.dipToPixel2(2);
    public static final int ITEM_SIZE = Util.dipToPixel2(52);
    public static final int EXPAND_SIZE = Util.dipToPixel2(240);
    public static final float START_CIRCLE_RADIUS = Util.dipToPixel2(56);
    public static final float END_CIRCLE_RADIUS = Util.dipToPixel2(110);
    public static final int ROOT_WIDTH = DeviceInfor.DisplayWidth() * 2;
    /** The scroll that puts the middle of the root on screen. */
    public static final int CENTER_SCROLL_X = (ROOT_WIDTH - DeviceInfor.DisplayWidth()) / 2;
}
