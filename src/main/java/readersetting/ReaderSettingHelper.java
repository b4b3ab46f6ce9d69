package readersetting;

import com.torbedor.iReader.DB.SPHelper;

/**
 * 阅读设置页的辅助
 */
public class ReaderSettingHelper {
    public static final String KEY_SETTING_OPENED = "reader_setting_opened";

    /**
     * 打开过阅读设置后记下，设置入口上的新功能提示不再显示
     */
    public static void onSettingCreated() {
        SPHelper.getInstance().setBoolean(KEY_SETTING_OPENED, true);
    }
}
