package selectbook;

import com.torbedor.iReader.app.DeviceInfor;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;

/**
 * Where each category of the picker sits and how it looks. The five categories stand in a zigzag
 * across the root: the icon at its place, its item circle centred on the icon.
 */
public class PrefResources {
    private static final int[] CATEGORIES = {1, 2, 4, 8, 16};
    private static final int[] COLORS = {R.color.pref_cat_1, R.color.pref_cat_2, R.color.pref_cat_4,
            R.color.pref_cat_8, R.color.pref_cat_16};

    public static int[] getCategories() {
        return CATEGORIES;
    }

    private static int index(int category) {
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (CATEGORIES[i] == category) {
                return i;
            }
        }
        return 0;
    }

    private static int centerX(int category) {
        return LayoutConstants.ROOT_WIDTH * (index(category) + 1) / (CATEGORIES.length + 1);
    }

    private static int centerY(int category) {
        return DeviceInfor.DisplayHeight() * (index(category) % 2 == 0 ? 1 : 2) / 3;
    }

    public static int[] getIconPosition(int category) {
        return new int[]{centerX(category) - LayoutConstants.ICON_SIZE / 2, centerY(category) - LayoutConstants.ICON_SIZE / 2};
    }

    public static int[] getExpandPosition(int category) {
        return new int[]{centerX(category) - LayoutConstants.EXPAND_SIZE / 2, centerY(category) - LayoutConstants.EXPAND_SIZE / 2};
    }

    /** {endX, endY, startX, startY} in the item circle: both circles share its centre. */
    public static int[] getCirclePositions(int category) {
        int c = LayoutConstants.EXPAND_SIZE / 2;
        return new int[]{c, c, c, c};
    }

    /** The category slides in from half a screen below (even places) or above. */
    public static ArrayList<int[]> getAnimPositions(int category) {
        ArrayList<int[]> positions = new ArrayList<>();
        int dy = DeviceInfor.DisplayHeight() / 2;
        positions.add(new int[]{0, index(category) % 2 == 0 ? dy : -dy});
        positions.add(new int[]{0, 0});
        return positions;
    }

    public static int getCircleColor(int category) {
        return COLORS[index(category)];
    }

    public static int getItemTextColor(int type) {
        return COLORS[index(type)];
    }

    public static int getItemBackground(int type) {
        return R.drawable.pref_item_bg;
    }

    public static int getSelectedItemBackground(int type) {
        return R.drawable.pref_item_bg_selected;
    }

    public static int getMoreIcon(int type) {
        return R.drawable.pref_more;
    }

    public static int getCheckedTickRes(int category) {
        return R.drawable.pref_tick_checked;
    }

    public static int getUncheckedTickRes(int category) {
        return R.drawable.pref_tick_unchecked;
    }
}
