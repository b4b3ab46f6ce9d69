package com.torbedor.iReader.bookshelf.ui.polyeye;

import com.torbedor.iReader.DB.SPHelper;

/**
 * 书架“聚合眼”入口提示的显示记录
 */
public class PolyEyeTool {
    public static final String KEY_SHOWN_POLY_EYES = "shelf_poly_eyes_shown";

    /**
     * 清除已显示记录，下次进书架重新显示
     */
    public static void resetShowPolyEyes() {
        SPHelper.getInstance().setBoolean(KEY_SHOWN_POLY_EYES, false);
    }
}
