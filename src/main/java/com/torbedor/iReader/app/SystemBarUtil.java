/*
 * Static helpers that switch an activity's system bars between hidden and shown states and tint
 * the status and navigation bars. The open and close methods choose setNavVisibility when the read
 * config enables immersive mode and DeviceInfor says the device supports it; otherwise they use
 * closeImmersive, or raw visibility flags, on devices with a navigation bar. The getSystemBar
 * variants make the status bar translucent and return a tinted SystemBarTintManager.
 * adjustNavigationBarColorForDayOrNightMode colors a night-shadow container's window navigation
 * bar from defaultNavBarColor, darkened in night mode.
 */
package com.torbedor.iReader.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.ReadModule.NoteBook.ActivityBookBrowserNotebook;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_HTML;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.AppLockActivityBase;
import com.torbedor.iReader.uploadicon.ActivityUploadIconEdit;

import app.reader.chapend.ThemeColors;

public class SystemBarUtil {

	public static final String NIGHT_MODE_VIEW_TAG = "night_mode_view_tag";
	/**
	 * Opaque white by default; setDefaultNavigationBarColor changes it on API 21+, and night mode
	 * blends it 60% toward black.
	 */
	public static int defaultNavBarColor = 0xffffffff;

	@TargetApi(19)
	public static void setTranslucentNavigation(boolean on, Activity activity) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Toggles only the translucent-status bit: OR sets it and AND-NOT clears it, leaving the
		// other window flags untouched.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 关闭底部导航栏
	 */
	public static void closeNavigationBar(Activity activity) {
		// 底部系统栏沉浸
		if (ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive
				&& DeviceInfor.isCanImmersive(activity.getApplicationContext())) {
			// Devices with no navigation bar and no usable immersive mode are left unchanged.
			setNavVisibility(false, activity, true);
		} else if (DeviceInfor.hasNavigationBar(activity.getApplicationContext())) {
			closeImmersive(activity);
		}
	}

	/**
	 * 关闭底部导航栏
	 */
	public static void closeNavigationBar(Activity activity, boolean isAutoClose) {
		// 底部系统栏沉浸
		if (ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive
				&& DeviceInfor.isCanImmersive(activity.getApplicationContext())) {
			setNavVisibility(false, activity, true);
		} else if (DeviceInfor.hasNavigationBar(activity.getApplicationContext())) {
			// isAutoClose selects 4357, otherwise 1. Unlike the single-argument overload, this
			// branch ignores mEnableShowSysBar.
			int flags = isAutoClose ? 4357 : 1;
			activity.getWindow().getDecorView().setSystemUiVisibility(flags);
		}
	}

	public static void openNavigationBarForShowMenu(Activity activity) {
		// 底部系统栏沉浸
		if (ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive
				&& DeviceInfor.isCanImmersive(activity.getApplicationContext())) {
			// haveHide is false here, so unlike openNavigationBar the window does not get
			// FLAG_FORCE_NOT_FULLSCREEN when bars are shown for the menu.
			setNavVisibility(true, activity, false);
		} else if (DeviceInfor.hasNavigationBar(activity.getApplicationContext())) {
			closeImmersive(activity);
		}
	}

	/**
	 * 打开底部导航栏
	 */
	public static void openNavigationBar(Activity activity) {
		// 底部系统栏沉浸
		if (ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive
				&& DeviceInfor.isCanImmersive(activity.getApplicationContext())) {
			setNavVisibility(true, activity, true);
		} else if (DeviceInfor.hasNavigationBar(activity.getApplicationContext())) {
			closeImmersive(activity);
		}
	}

	public static void closeImmersive(Activity activity) {
		// Picks 0 when the system bar should show, else 1280. The whole visibility value is
		// replaced, so flags set earlier are dropped.
		int show = ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar ? 0 : 1280;
		activity.getWindow().getDecorView().setSystemUiVisibility(show);
	}

	public static void setNavVisibility(boolean visible, Activity activity, boolean haveHide) {
		int newVis;
		if (!visible) {
			// Hidden uses 5894 and shown uses 1792. When showing with haveHide, the window is also
			// forced out of fullscreen.
			newVis = 5894;
		} else {
			if (haveHide) {
				activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
			newVis = 1792;
		}
		// 保留已有的浅色状态栏标记
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decorView = activity.getWindow().getDecorView();
			// The current light-status flag is read before the overwrite below; without this,
			// setSystemUiVisibility would drop it and the status bar icons would switch back to
			// light.
			int flagLight = decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			if (flagLight != 0) {
				newVis = newVis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}
		}

		activity.getWindow().getDecorView().setSystemUiVisibility(newVis);
	}

	/**
	 * 获取经过沉浸式后的系统栏
	 */
	public static SystemBarTintManager getReadColorSystemBar(Activity activity) {
		try {
			// The tint is colored from ThemeColors.getTintColor and then disabled, so the caller
			// gets a configured but inactive tint that setSystemBarEnabled can turn on. Below API
			// 19, or on any failure, the result is null.
			if (Build.VERSION.SDK_INT >= 19) {
				setTranslucentNavigation(true, activity);
				SystemBarTintManager get = new SystemBarTintManager(activity);
				get.setStatusBarTintEnabled(true);
				get.setNavigationBarTintEnabled(true);
				get.setStatusBarTintColor(ThemeColors.getTintColor());
				get.setStatusBarTintEnabled(false);

				return get;
			}
		} catch (Throwable e) {
		}
		return null;
	}

	public static SystemBarTintManager getSystemBar(Activity activity) {
		try {
			// Delegates with isReadPage false, so the tint always uses the read_menu_bg resource.
			return getSystemBar(activity, false);
		} catch (Throwable e) {
		}

		return null;
	}

	/**
	 * 获取经过沉浸式后的系统栏
	 */
	public static SystemBarTintManager getSystemBar(Activity activity, boolean isReadPage) {
		try {
			if (Build.VERSION.SDK_INT >= 19) {
				setTranslucentNavigation(true, activity);
				SystemBarTintManager get = new SystemBarTintManager(activity);
				get.setStatusBarTintEnabled(true);
				get.setNavigationBarTintEnabled(true);
				// A menuBgColor of zero means unset; in that case, or off reading pages, the
				// read_menu_bg resource is used.
				if (isReadPage && ThemeColors.menuBgColor != 0) {
					get.setStatusBarTintColor(ThemeColors.menuBgColor);
				} else {
					get.setStatusBarTintResource(R.color.read_menu_bg);
				}
				get.setStatusBarTintEnabled(false);

				return get;
			}
		} catch (Throwable e) {
		}

		return null;
	}

	/**
	 * 设置systemBar的透明状态
	 */
	public static void setSystemBarEnabled(SystemBarTintManager systemBar, boolean isEnabled) {
		try {
			if (Build.VERSION.SDK_INT >= 19) {
				if (systemBar != null) {
					systemBar.setStatusBarTintEnabled(isEnabled);
				}
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * 取消全面屏
	 */
	public static void setSystemBarNoFull(Activity activity) {
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentNavigation(false, activity);
		}
	}

	/**
	 * 设置systemBar主题
	 */
	public static void setSystemBarTheme(SystemBarTintManager systemBar) {
		if (Build.VERSION.SDK_INT >= 19) {
			if (systemBar != null) {
				// Same zero-means-unset rule for menuBgColor as getSystemBar.
				if (ThemeColors.menuBgColor == 0) {
					systemBar.setStatusBarTintResource(R.color.read_menu_bg);
				} else {
					systemBar.setStatusBarTintColor(ThemeColors.menuBgColor);
				}
			}
		}
	}

	public static void adjustNavigationBarColorForDayOrNightMode(ViewGroup viewGroup) {
		Activity currentActivity;
		if (Build.VERSION.SDK_INT >= 21) {
			// Only attached NightShadow frame, linear or relative layouts on API 21+ are handled;
			// anything else returns immediately.
			if (viewGroup == null || !viewGroup.isAttachedToWindow()
					|| !((viewGroup instanceof NightShadowFrameLayout) || (viewGroup instanceof NightShadowLinearLayout) || (viewGroup instanceof NightShadowRelativeLayout))) {
				return;
			}
		} else {
			return;
		}

		// The activity comes from the view's context, falling back to APP's current activity when
		// that context is not an Activity.
		if (viewGroup.getContext() instanceof Activity) {
			currentActivity = ((Activity) viewGroup.getContext());
		} else {
			currentActivity = APP.getCurrActivity();
		}
		if (currentActivity == null) {
			return;
		}
		View mDecorView = viewGroup.getRootView();
		if (Build.VERSION.SDK_INT >= 21 && mDecorView != null && mDecorView.isAttachedToWindow()) {
			// The root view's window is read from its mWindow field by reflection, then compared
			// with the activity's window to tell whether the container sits in the activity's own
			// window.
			Object mWindowObj = Util.getField(mDecorView, "mWindow");
			if (!(mWindowObj instanceof Window)) {
				return;
			}
			Window mWindow = (Window) mWindowObj;
			boolean isContainerView = mWindow == currentActivity.getWindow();
			boolean is_book_browser_txt = currentActivity instanceof Activity_BookBrowser_TXT;
			boolean is_cartoon = currentActivity instanceof ActivityCartoon;
			boolean is_book_browser_html = currentActivity instanceof Activity_BookBrowser_HTML;
			boolean is_pdf = currentActivity.getClass().getName().equals("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
			boolean is_notebook = currentActivity instanceof ActivityBookBrowserNotebook;

			// Reader, cartoon, PDF (matched by class name) and notebook activities keep their own
			// colors in their main window; other windows they show are still tinted.
			if ((is_book_browser_txt || is_cartoon || is_book_browser_html || is_pdf || is_notebook) && isContainerView) {
				return;
			}

			if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
				// Example: white 0xffffffff blended 0.6 toward black gives 0xff666666, since 255 ×
				// 0.4 = 102.
				int navBarColor = ColorUtils.blendARGB(defaultNavBarColor, 0xff000000, 0.6f);
				// App-lock and icon-upload-edit activities are recolored in neither mode.
				if (!((currentActivity instanceof AppLockActivityBase) || currentActivity instanceof ActivityUploadIconEdit)) {
					setNavigationBarColor(mWindow, navBarColor);
				}
			} else {
				if (!((currentActivity instanceof AppLockActivityBase) || currentActivity instanceof ActivityUploadIconEdit)) {
					setNavigationBarColor(mWindow, defaultNavBarColor);
				}
			}
		}
	}

	public static void setNavigationBarColor(Window window, int color) {
		if (Build.VERSION.SDK_INT >= 21) {
			// Does nothing below API 21, where the call is unavailable.
			window.setNavigationBarColor(color);
		}
	}

	public static void setDefaultNavigationBarColor(int color) {
		if (Build.VERSION.SDK_INT >= 21) {
			// Stored only on API 21+, the only level where it is applied.
			defaultNavBarColor = color;
		}
	}
}
