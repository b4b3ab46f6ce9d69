/*
 * Defines the integer ids that tell the app's windows apart, plus a helper that shows the
 * auto-scroll toast a limited number of times, counting shows in a stored integer tied to the
 * app's numeric version.
 */
package com.torbedor.iReader.ui.window;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;

public class WindowUtil {

    /**
     * Each id is distinct except ID_WINDOW_FONT_AD and ID_WINDOW_TTS, and ID_WINDOW_SERACH sits in
     * a separate 800000000 range.
     */
    public static final int ID_WINDOW_MENU = 900000000;
    public static final int ID_WINDOW_SECOND = 900000001;
    public static final int ID_WINDOW_THREE = 900000002;

    public static final int ID_WINDOW_HIGHLIGHT = 900000003;
    // 与 ID_WINDOW_TTS 共用同一个值
    public static final int ID_WINDOW_FONT_AD = 900000004;
    public static final int ID_WINDOW_TTS = ID_WINDOW_FONT_AD;

    public static final int ID_WINDOW_WIFI_SEND = 900000006;
    public static final int ID_WINDOW_SKIN_OPTION = 900000007;
    public static final int ID_WINDOW_SECOND_EXT = 900000008;
    public static final int ID_WINDOW_SORT_MENU = 900000009;
    public static final int ID_WINDOW_BOOKLIST_NAME_EDIT = 900000010;

    public static final int ID_WINDOW_SERACH = 800000000;
    
    public static final int ID_WINDOW_FONT_LIST = 900000011;

	public static final int ID_WINDOW_TTS_VOICE = 900000012;

	public static final int ID_WINDOW_TF_DIALOG = 900000013;

    public static final int ID_WINDOW_TF_RECOMMEND = 900000014;

    public static final int ID_WINDOW_TF_PUSH = 900000015;
    
    public static final int ID_WINDOW_TF_BENEFITS = 900000016;

    // 每个版本最多提示三次自动滚屏
    public static void remindAutoScroll() {
    	int versionNowPatch = Integer.parseInt(Device.APP_UPDATE_VERSION);
        // When the key is unset, the counter starts at the version number itself. With version 100
        // the toast shows at 100, 101 and 102, each time storing the next value, and stops once
        // 103 is stored.
        int versionShow = SPHelperTemp.getInstance().getInt("AutoScrollNum", versionNowPatch);
        if (versionShow >= versionNowPatch && versionShow < (versionNowPatch + 3)) {
            SPHelperTemp.getInstance().setInt("AutoScrollNum", ++versionShow);
            APP.showToast(R.string.tip_auto_scroll);
        }
    }

}
