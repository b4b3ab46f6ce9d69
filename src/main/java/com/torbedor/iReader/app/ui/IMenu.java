package com.torbedor.iReader.app.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.vellelor.iReaderFree.R;

import java.util.ArrayList;

/**
 * Sizes shared by the menus: the height of the status bar above them and of the navigation bar
 * below them, in pixels. The launcher fills them in once; 0 means not measured yet.
 */
public abstract class IMenu {

    public static int MENU_HEAD_HEI = 0;
    public static int MENU_FOOT_HEI = 0;

    /** How far window coordinates lie below the screen top: the status bar above the menus. */
    public static int getDetaStatusBar() {
        return MENU_HEAD_HEI;
    }

    /** The reading progress is shown as a percent of the whole book (Config_Read.mCustomReadProgressMode 0). */
    public static boolean isSetReadProgPercent() {
        return ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode == 0;
    }

    /** The reading progress is shown by pages of the chapter (mode 1). */
    public static boolean isSetReadProgPage() {
        return ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode == 1;
    }

    /** The name of the page-turn effect in use, as the reading menu shows it ("" for an unknown one). */
    public static String initEffectMode() {
        int mode = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
        int[][] names = {{R.string.pageturn_effect_page_value, R.string.flip_mode_page},
                {R.string.pageturn_effect_full_value, R.string.flip_mode_full},
                {R.string.pageturn_effect_translate_value, R.string.flip_mode_translate},
                {R.string.pageturn_effect_scroll_value, R.string.flip_mode_scroll},
                {R.string.pageturn_effect_null_value, R.string.flip_mode_null}};
        for (int[] n : names) {
            if (String.valueOf(mode).equals(APP.getString(n[0]))) return APP.getString(n[1]);
        }
        return "";
    }

    /**
     * The reading menu's bottom row: catalogue (5), brightness (3), night/day (14: its label and
     * icon are set when shown) and settings (1); WindowReadMenu finds brightness and settings at
     * places 1 and 3.
     */
    public static ArrayList<MenuItem> initReadMenuPortrait() {
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(APP.getString(R.string.read_chap), R.drawable.ic_read_catalog, 5));
        items.add(new MenuItem(APP.getString(R.string.dialog_menu_read_bright), R.drawable.ic_read_item_bright, 3));
        items.add(new MenuItem(APP.getString(R.string.menu_setting_read_mode_night), R.drawable.ic_read_night, 14));
        items.add(new MenuItem(APP.getString(R.string.dialog_menu_read_setting), R.drawable.ic_read_setting, 1));
        return items;
    }

    /** The cartoon menu's items: catalogue (1), danmu on/off (14) and more settings (4). */
    public static ArrayList<MenuItem> initCartoonReadMenu() {
        ArrayList<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(APP.getString(R.string.read_chap), R.drawable.ic_read_catalog, 1));
        items.add(new MenuItem(APP.getString(R.string.cartoon_menu_danmu), R.drawable.ic_read_item_bright, 14));
        items.add(new MenuItem(APP.getString(R.string.dialog_menu_read_setting), R.drawable.ic_read_setting, 4));
        return items;
    }
}
