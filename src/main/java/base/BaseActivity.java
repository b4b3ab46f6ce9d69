package base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.WindowManager;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowReadBright;

/**
 * Base of the reading screens: system bars while reading, orientation and the reading brightness.
 */
public class BaseActivity extends ActivityBase {
    /** The reading brightness in percent; -1 follows the system. */
    public static final String KEY_READ_BRIGHTNESS = "read_brightness";

    /** Whether reading hides the system bars (the reading config's immersive setting). */
    public boolean isEnableImmersive() {
        return ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive;
    }

    public boolean isScreenPortrait() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public void hideSystemStatusBar() {
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** From KitKat on the status bar is hidden again unless the reading config shows it. */
    public void hideStatusBarOnKitKat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            hideSystemStatusBar();
        }
    }

    /** Applies the reading brightness kept in the preferences to this screen. */
    public void setBrightnessToConfig() {
        if (getWindow() == null) {
            return;
        }
        int percent = SPHelper.getInstance().getInt(KEY_READ_BRIGHTNESS, -1);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = percent < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : Math.max(percent, 1) / 100f;
        getWindow().setAttributes(params);
    }

    /** Prepares the brightness window of a menu: same bar mode, navigation bar closed after it. */
    public void initBrightnessWindow(WindowReadBright window) {
        if (window == null) {
            return;
        }
        window.isImmersive = isEnableImmersive();
        window.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int windowId) {
                setBrightnessToConfig();
            }

            @Override
            public void onClosed(int windowId) {
                SystemBarUtil.closeNavigationBar(BaseActivity.this);
            }
        });
    }

    // 获取状态栏的高度
    public int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
}
