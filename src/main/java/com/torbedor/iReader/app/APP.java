/*
 * The app's static state: the application context, the activity in front (followed through the
 * activity lifecycle), the handlers messages go to, toasts and dialogs over the activity in
 * front, launch flags, and the start-up steps the Application and the launcher run.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.torbedor.iReader.ui.extension.view.dialog.DialogSimpleConfirm;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import app.ui.widget.ToastUtil;

public class APP {
	/** Told when the user cancels a progress dialog, with the dialog's tag. */
	public interface OnDialogEventListener {
		void onCancel(Object tag);
	}

	public interface DialogCancelListener extends OnDialogEventListener {
	}

	public interface ProgressCancelListener extends OnDialogEventListener {
	}

	/** Button events given to an IDefaultFooterListener: the right (confirm) and left buttons. */
	public static final int EVENT_BUTTON_RIGHT = 11;
	public static final int EVENT_BUTTON_LEFT = 12;
	public static final int EVENT_CANCEL = 1;

	/** The open-book request (message 110) waiting until the main screen can open it. */
	public static Bundle needOpenBookBundle;
	public static boolean isNewInstall;
	public static boolean isFirstLaunchAfterUpdate;
	public static boolean isFirstLoadApp;
	public static boolean isColdLaunch;
	public static boolean mCalledOnCreate;
	public static boolean mNeedRefreshReadTime;
	/** Where the slide menu draws its divider line, as the slide config gives it. */
	public static String mSlideHorLinePosition;
	public static boolean isStartBookShelf;
	/** The shelf's handler while the shelf is up (null otherwise): the reader tells it about the book it closes (message 1111115). */
	public static Handler mBookShelfHandler;
	public static boolean isInMultiWindowMode;
	/** In split screen the app is the lower pane (its window starts below the screen's top). */
	public static boolean isInMultiWindowBottom;
	public static boolean isScreenPortrait = true;
	/** True while the first-run book selection screen is in front. */
	public static boolean isSelectBookActivityTop;
	/** The app is in front (ActivityTracker keeps it). */
	public static boolean sIsFontground;
	/** The TTS plugin was loaded in this process; a reinstall then needs a restart of it. */
	/** The user watched a video to unlock a chapter in this run. */
	public static boolean mIsSeeVideo;
	public static boolean isLoadTTS;
	public static boolean isTTSReInstall;
	public static boolean isNeedKillProcess;
	public static ArrayList<String> mSearchKeys;
	public static Activity welcomeActivity;
	/** The skin chosen in the skin screen; null while the built-in look is used. */
	public static com.torbedor.iReader.theme.AbsTheme mITheme;

	private static Context sAppContext;
	private static WeakReference<Activity> sCurrActivity = new WeakReference<Activity>(null);
	private static Handler sMainHandler;
	private static ProgressDialog sProgressDialog;
	private static boolean sColdStart = true;
	private static boolean sBEventReady;
	private static boolean sAPMStarted;
	private static boolean sReceiversRegistered;
	private static boolean sInited;
	private static WebView sTimerWebView;

	public static Context getAppContext() {
		if (sAppContext == null && IreaderApplication.getInstance() != null) {
			sAppContext = IreaderApplication.getInstance();
		}
		return sAppContext;
	}

	public static Resources getResources() {
		return getAppContext().getResources();
	}

	public static String getString(int resId) {
		return getAppContext().getString(resId);
	}

	/** A value that names a string resource ("@string/name") gives that string; any other value, or a missing name, gives def. */
	public static String getString(String value, String def) {
		if (value == null || !value.startsWith("@string/")) {
			return def;
		}
		Context c = getAppContext();
		int id = c.getResources().getIdentifier(value.substring(8), "string", c.getPackageName());
		return id == 0 ? def : c.getString(id);
	}

	public static String getPackageName() {
		return getAppContext().getPackageName();
	}

	public static int getPreferenceMode() {
		return Context.MODE_PRIVATE;
	}

	public static void getMetrics(DisplayMetrics metrics) {
		metrics.setTo(getResources().getDisplayMetrics());
	}

	// ---------------------------------------------------------------- activities and handlers

	public static Activity getCurrActivity() {
		return sCurrActivity.get();
	}

	public static void setCurrActivity(Activity activity) {
		sCurrActivity = new WeakReference<Activity>(activity);
		if (activity != null) {
			if (Build.VERSION.SDK_INT >= 24) {
				isInMultiWindowMode = activity.isInMultiWindowMode();
				android.view.View decor = activity.getWindow() == null ? null : activity.getWindow().peekDecorView();
				if (decor != null) {
					int[] location = new int[2];
					decor.getLocationOnScreen(location);
					isInMultiWindowBottom = isInMultiWindowMode && location[1] > 0;
				}
			}
			isScreenPortrait = activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		}
	}

	private static synchronized Handler mainHandler() {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}

	/** The handler of the activity in front; messages sent through APP go there. */
	public static Handler getCurrHandler() {
		Activity activity = getCurrActivity();
		Handler handler = null;
		if (activity instanceof ActivityBase) {
			handler = ((ActivityBase) activity).getHandler();
		} else if (activity instanceof WelcomeActivity) {
			handler = ((WelcomeActivity) activity).getHandler();
		}
		return handler != null ? handler : mainHandler();
	}

	public static void sendMessage(Message msg) {
		Handler h = getCurrHandler();
		if (msg.getTarget() != null && msg.getTarget() != h) {
			msg = Message.obtain(msg);
		}
		h.sendMessage(msg);
	}

	public static void sendMessage(int what, Object obj) {
		Handler h = getCurrHandler();
		h.sendMessage(h.obtainMessage(what, obj));
	}

	public static void sendMessage(int what, int arg1, int arg2) {
		Handler h = getCurrHandler();
		h.sendMessage(h.obtainMessage(what, arg1, arg2));
	}

	public static void sendEmptyMessage(int what) {
		getCurrHandler().sendEmptyMessage(what);
	}

	public static void removeMessage(int what) {
		getCurrHandler().removeMessages(what);
	}

	public static boolean bindService(Intent service, android.content.ServiceConnection conn, int flags) {
		return getAppContext().bindService(service, conn, flags);
	}

	public static void unbindService(android.content.ServiceConnection conn) {
		getAppContext().unbindService(conn);
	}

	public static void sendMessageDelay(int what, Object obj, long delayMillis) {
		Handler h = getCurrHandler();
		h.sendMessageDelayed(h.obtainMessage(what, obj), delayMillis);
	}

	public static void startActivity(Intent intent) {
		Activity activity = getCurrActivity();
		if (activity != null) {
			activity.startActivity(intent);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getAppContext().startActivity(intent);
		}
	}

	/** Runs r on the main thread: now when called there, else posted. */
	public static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler().post(r);
		}
	}

	// ---------------------------------------------------------------- toasts and dialogs

	/** The book's file could not be opened (core error 408): it is downloaded from the store again. */
	public static void setReDownloadBookItem(com.torbedor.iReader.read.Book.BookItem item) {
		if (item != null && item.mBookID > 0 && item.mFile != null) {
			download.DownloadManager manager = download.DownloadManager.getInstance();
			manager.addTask(item.mBookID, item.mFile, 0, manager.getDownloadUrl(item.mBookID), true, null);
		}
	}

	public static void showToast(final String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showToast(text);
			}
		});
	}

	public static void showToast(int resId) {
		showToast(getString(resId));
	}

	/** As showProgressDialog(msg, listener); a cancel gives listener tag. */
	public static void showProgressDialog(String msg, final OnDialogEventListener listener, final Object tag) {
		showProgressDialog(msg, listener == null ? null : new OnDialogEventListener() {
			@Override
			public void onCancel(Object ignored) {
				listener.onCancel(tag);
			}
		});
	}

	/** A progress dialog over the activity in front; listener hears when the user cancels it. */
	public static void showProgressDialog(String msg) {
		showProgressDialog(msg, null);
	}

	public static void showProgressDialog(final String msg, final OnDialogEventListener listener) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Activity activity = getCurrActivity();
				if (activity == null || activity.isFinishing()) {
					return;
				}
				hideProgressNow();
				if (activity instanceof ActivityBase) {
					((ActivityBase) activity).showProgressDialog(msg, listener, null);
					return;
				}
				sProgressDialog = new ProgressDialog(activity);
				sProgressDialog.setMessage(msg);
				sProgressDialog.setCancelable(true);
				sProgressDialog.setCanceledOnTouchOutside(false);
				sProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (listener != null) {
							listener.onCancel(null);
						}
					}
				});
				sProgressDialog.show();
			}
		});
	}

	private static void hideProgressNow() {
		if (getCurrActivity() instanceof ActivityBase) {
			((ActivityBase) getCurrActivity()).hideProgressDialog();
		}
		if (sProgressDialog != null) {
			try {
				sProgressDialog.dismiss();
			} catch (RuntimeException e) {
				LOG.e(e);
			}
			sProgressDialog = null;
		}
	}

	public static void hideProgressDialog() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				hideProgressNow();
			}
		});
	}

	/**
	 * A dialog over the activity in front whose buttons are the items of the string array
	 * buttonsRes, left to right; the right one reports EVENT_BUTTON_RIGHT (11), the left one
	 * EVENT_BUTTON_LEFT (12), a cancel EVENT_CANCEL, each with tag.
	 */
	public static void showDialog_custom(final String title, final String msg, final int buttonsRes,
			final IDefaultFooterListener listener, final boolean cancelable, final Object tag) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Activity activity = getCurrActivity();
				if (activity == null || activity.isFinishing()) {
					return;
				}
				String[] buttons = buttonsRes == 0 ? new String[] { activity.getString(android.R.string.ok) }
						: activity.getResources().getStringArray(buttonsRes);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
						.setCancelable(cancelable);
				DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onEvent(which == DialogInterface.BUTTON_NEGATIVE ? EVENT_BUTTON_LEFT : EVENT_BUTTON_RIGHT, tag);
						}
					}
				};
				if (buttons.length > 0) {
					builder.setPositiveButton(buttons[buttons.length - 1], click);
				}
				if (buttons.length > 1) {
					builder.setNegativeButton(buttons[0], click);
				}
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (listener != null) {
							listener.onEvent(EVENT_CANCEL, tag);
						}
					}
				});
				builder.show();
			}
		});
	}

	public static void showDialog(String title, String msg, int buttonsRes, IDefaultFooterListener listener, Object tag) {
		showDialog_custom(title, msg, buttonsRes, listener, true, tag);
	}

	/** A cancel / OK dialog over the activity in front. */
	public static void showDialog(String title, String msg, IDefaultFooterListener listener, Object tag) {
		showDialog(title, msg, com.vellelor.iReaderFree.R.array.alert_btn_cancel_ok, listener, tag);
	}

	/** A cancel / OK dialog that back or a tap outside does not close: only a button answers. */
	public static void showDialogWithNoDismiesListener(String title, String msg, IDefaultFooterListener listener, Object tag) {
		showDialog_custom(title, msg, com.vellelor.iReaderFree.R.array.alert_btn_cancel_ok, listener, false, tag);
	}

	/** A dialog asking to install: cancel on the left, install (EVENT_BUTTON_RIGHT) on the right. */
	public static void showDialog(String msg, IDefaultFooterListener listener, Object tag) {
		showDialog("", msg, com.vellelor.iReaderFree.R.array.btn_install, listener, tag);
	}

	/** A confirm dialog over the activity in front; listener hears the answer with tag. */
	public static void showConfirmDialog(final String msg, final DialogSimpleConfirm.OnConfirmEventListener listener, final Object tag) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				DialogSimpleConfirm dialog = new DialogSimpleConfirm();
				dialog.setConfirmEventListener(listener, tag);
				dialog.showConfirm(msg);
			}
		});
	}

	/** A confirm dialog with a title. */
	public static void showConfirmDialog(final String title, final String msg, final DialogSimpleConfirm.OnConfirmEventListener listener, final Object tag) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				DialogSimpleConfirm dialog = new DialogSimpleConfirm();
				dialog.setConfirmEventListener(listener, tag);
				dialog.showConfirm(msg, title);
			}
		});
	}

	/** A dialog with one OK button. */
	public static void showDialog_OK(String title, String msg, IDefaultFooterListener listener, Object tag) {
		showDialog_custom(title, msg, 0, listener, true, tag);
	}

	/**
	 * Opens the server's page for adding the given books to one of the user's book lists, in
	 * the app's own web screen (the intent stays inside this package).
	 */
	public static void showAdd2BookListDialog(String[] bookIds, Bundle extras) {
		if (bookIds == null || bookIds.length == 0) {
			return;
		}
		String url = URL.appendURLParam(URL.URL_BASE_PHP + "/booklist/add?bookIds=" + Uri.encode(TextUtils.join(",", bookIds)));
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setPackage(getPackageName());
		if (extras != null) {
			intent.putExtras(extras);
		}
		try {
			startActivity(intent);
		} catch (RuntimeException e) {
			LOG.e(e);
		}
	}

	// ---------------------------------------------------------------- start-up

	/** From Application.attachBaseContext: the context is known from here on. */
	public static void onApplicationAttachBaseContext(Application application) {
		sAppContext = application;
	}

	/** From Application.onCreate: follows which activity is in front. */
	public static void onApplicationCreated(Application application) {
		sAppContext = application;
		app.core.ActivityTracker.getInstance().initForegroundTracking(application);
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				setCurrActivity(activity);
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
				sColdStart = false;
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				if (getCurrActivity() == activity) {
					setCurrActivity(null);
				}
				if (welcomeActivity == activity) {
					welcomeActivity = null;
				}
			}
		});
	}

	/** True until the first activity of this process has been left. */
	public static boolean isAppColdStart() {
		return sColdStart;
	}

	public static synchronized void initBEvent() {
		if (!sBEventReady && getAppContext() != null) {
			BEvent.init(getAppContext());
			sBEventReady = true;
		}
	}

	/** Starts the app's performance monitoring: a "launch" event with the start's timing. */
	public static synchronized void initAPM(Application application) {
		if (sAPMStarted) {
			return;
		}
		sAPMStarted = true;
		sAppContext = application;
		initBEvent();
		BEvent.event("apm_start", isColdLaunch ? 1 : 0);
	}

	/** The device-risk check: records the device once per install in the preferences. */
	public static void initShuMeiSDK(Context context) {
		if (TextUtils.isEmpty(SPHelper.getInstance().getString("device_risk_id", ""))) {
			SPHelper.getInstance().setString("device_risk_id", DeviceInfor.getAndroidId());
		}
	}

	/** Marks the splash ad as wanted for this launch; the ad screen reads it. */
	public static void initAdManager() {
		SPHelperTemp.getInstance().setLong("ad_manager_init_time", System.currentTimeMillis());
	}

	/** Whether third-party ads may show, whatever the time of day. */
	public static boolean enableThirdAdNotConsideringTime() {
		return SPHelper.getInstance().getBoolean("third_ad_enable", false);
	}

	/** Whether the hour now lies in the third-party ad window ("third_ad_hours", e.g. "8-22"). */
	public static boolean isInThirdTime() {
		String hours = SPHelper.getInstance().getString("third_ad_hours", "");
		int dash = hours.indexOf('-');
		if (dash <= 0) {
			return false;
		}
		try {
			int from = Integer.parseInt(hours.substring(0, dash).trim());
			int to = Integer.parseInt(hours.substring(dash + 1).trim());
			int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			return from <= to ? now >= from && now < to : now >= from || now < to;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Whether this build comes from an ad-delivery ("toufang") channel: ids listed in "toufang_channels". */
	public static boolean isTouFangChannel() {
		String list = SPHelper.getInstance().getString("toufang_channels", "");
		String channel = Device.getCustomerId();
		for (String id : list.split(",")) {
			if (id.trim().length() > 0 && id.trim().equals(channel)) {
				return true;
			}
		}
		return false;
	}

	/** Plugins a new install needs before its first start. */
	public static void initPlugin() {
		com.torbedor.iReader.plugin.PluginManager.installAssetPlugin("pluginwebdiff_ad");
	}

	/** App set-up on the launcher's start thread, once privacy consent has been given. */
	public static void initAPPOnWelcome() {
		initBEvent();
		// The built-in themes' settings files (res/raw) go where their settings are read, once.
		com.torbedor.iReader.bookshelf.item.FileInternal.getInstance().initResTheme();
		sInited = true;
		if (!isFirstLoadApp) {
			SPHelper.getInstance().setLong("last_launch_time", System.currentTimeMillis());
		}
	}

	/** false: the app is set up again at its next start (an update is being installed). */
	public static void setIsInit(boolean inited) {
		sInited = inited;
	}

	/** Sets the list's scroll listener; when the list comes to rest its views are drawn again, so images held back while scrolling load. */
	public static void setPauseOnScrollListener(android.widget.AbsListView list, final android.widget.AbsListView.OnScrollListener listener) {
		list.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(android.widget.AbsListView view, int state) {
				listener.onScrollStateChanged(view, state);
				if (state == SCROLL_STATE_IDLE) {
					view.invalidateViews();
				}
			}

			@Override
			public void onScroll(android.widget.AbsListView view, int first, int count, int total) {
				listener.onScroll(view, first, count, total);
			}
		});
	}

	/** True once the launcher has set the app up. */
	public static boolean isInited() {
		return sInited;
	}

	/** WebView timers are process-wide; any WebView switches them. */
	public static void pauseWebViewTimers() {
		timerWebView().pauseTimers();
	}

	public static void resumeWebViewTimers() {
		timerWebView().resumeTimers();
	}

	private static WebView timerWebView() {
		if (sTimerWebView == null) {
			sTimerWebView = new WebView(getAppContext());
		}
		return sTimerWebView;
	}

	/** Work of the launcher's start thread: counts the launch. */
	public static void initOnThread() {
		SPHelper.getInstance().setInt("app_launch_count", SPHelper.getInstance().getInt("app_launch_count", 0) + 1);
	}

	/** WebView's data folder must be named before any WebView is made in this process. */
	public static void initWebViewThread() {
		if (Build.VERSION.SDK_INT >= 28 && IreaderApplication.getInstance() != null) {
			String process = Application.getProcessName();
			if (process != null && !process.equals(getPackageName())) {
				try {
					WebView.setDataDirectorySuffix(process);
				} catch (RuntimeException e) {
					LOG.e(e);
				}
			}
		}
	}

	/** Since Android N, connectivity changes only reach receivers registered at run time. */
	public static synchronized void registerBroadcastReceiversIfAboveAndroidN(Context context) {
		if (Build.VERSION.SDK_INT < 24 || sReceiversRegistered) {
			return;
		}
		sReceiversRegistered = true;
		context.registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				Device.getNetType();
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Forgets the book that was waiting to be opened. */
	public static void clearBookStatus() {
		needOpenBookBundle = null;
	}

	// ---------------------------------------------------------------- exit

	/** The user leaves the app: the exit is logged and every activity is closed. */
	public static void onAppExit() {
		sColdStart = false;
		BEvent.exit(0);
		hideProgressDialog();
		Activity activity = getCurrActivity();
		if (activity != null) {
			activity.finishAffinity();
		}
	}

	/** Ends the process a moment after the last screen is closed, so pending writes finish. */
	public static void killProcessWhenExit() {
		mainHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				killAppProcess();
			}
		}, 500);
	}

	public static void killAppProcess() {
		Process.killProcess(Process.myPid());
	}
}
