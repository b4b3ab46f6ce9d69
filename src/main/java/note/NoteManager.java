package note;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;

/**
 * 正文广告的排版依据：字号、样式、翻页效果、双页、屏幕方向或分屏变了，广告需重新加载
 */
public class NoteManager {
    private String mLayoutKey = layoutKey();

    public boolean needReload() {
        String key = layoutKey();
        if (key.equals(mLayoutKey)) {
            return false;
        }
        mLayoutKey = key;
        return true;
    }

    private static String layoutKey() {
        Config_Read c = ConfigMgr.getInstance().getReadConfig();
        return c.mFontSize + "|" + c.mUseStyle + "|" + c.mBookEffectMode + "|" + c.mEnableTwoPage + "|" + c.mScreenDirection + "|" + APP.isInMultiWindowMode;
    }
}
