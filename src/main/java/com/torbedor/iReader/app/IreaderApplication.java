/*
 * Application class that runs per-process startup and routes framework lookups through swappable
 * state. attachBaseContext records the process name and main-process flag, then sets up MMKV,
 * crash reporting and hooks. onCreate creates the main-thread handler, starts the services meant
 * only for the main process, and schedules background module setup. When activeResources or
 * customClassLoader are set, they replace the framework values returned by getResources,
 * getAssets, getClassLoader and getTheme. Service and activity starts pass through
 * IntentRedirector or are announced by broadcast before reaching the framework.
 * getSharedPreferences returns MMKV-backed preferences once the migrator reports ready.
 */
package com.torbedor.iReader.app;

import plugin.install.ResourcesWrapper;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.view.LayoutInflater;

import tracker.ActionTracker;

import com.tencent.mmkv.MMKV;
import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import redirect.IntentRedirector;

import java.util.List;

import app.prefs.MmkvPreferences;
import app.prefs.PreferenceMigrator;

import app.beldavik.AppStartReporter;

import app.core.HostContextWrapper;

import hook.AppDirectory;
import hook.HookInstaller;

import app.tts.playback.BookFileUtils;

import reader.BookOpener;

import crashlog.CrashCallback;
import crashlog.CrashConfig;

import library.LibraryLoader;

import app.crash.SentryReporter;

import analytics.StatsReporter;

import abtest.ModuleInitializer;

import privacy.PrivacyDialogs;

import app.startup.AppBootstrap;

import task.TaskRunner;

public class IreaderApplication extends MultiDexApplication {

	/**
	 * Set once in attachBaseContext by comparing the process name with the main process name;
	 * onCreate runs background module setup only when it is true.
	 */
	public static boolean isMainProcess;
	/**
	 * Computed only while null. getProcessName returns the string "null" rather than null on no
	 * match, so the lookup runs at most once per process.
	 */
	public static String processName;

	/**
	 * The thread that ran onCreate; runOnMainThread compares the caller against it to decide
	 * between running inline and posting.
	 */
	public Thread mainThread;
	/**
	 * A BookOpenHandler created in onCreate. It is null before then, so post and runOnMainThread
	 * must not be called earlier.
	 */
	public Handler mainHandler;

	/**
	 * Created in onCreate and returned by getAppContext, which therefore yields null before
	 * onCreate.
	 */
	public HostContextWrapper appHooks = null;

	/**
	 * Assigned in attachBaseContext, which runs before onCreate.
	 */
	public static IreaderApplication instance;

	public static IreaderApplication getInstance() {
		return instance;
	}

	/**
	 * When non-null, it is returned by getResources and getAssets in place of the framework
	 * resources. volatile together with the synchronized accessors keeps reads from different
	 * threads consistent.
	 */
	public static volatile Resources activeResources;

	public static synchronized Resources getActiveResources() {
		return activeResources;
	}

	public static synchronized void setActiveResources(Resources loadedResources) {
		if (activeResources instanceof ResourcesWrapper && !(loadedResources instanceof ResourcesWrapper)) {
		}

		activeResources = loadedResources;
	}

	/**
	 * Compared with activeResources in onConfigurationChanged. Only when both are set and differ
	 * is the new configuration copied into the active resources.
	 */
	public volatile Resources baseResources;
	/**
	 * The resources object getTheme last installed; a change in it triggers resetting the cached
	 * theme fields.
	 */
	public Resources lastResources = null;
	public volatile ClassLoader customClassLoader = null;

	/**
	 * Scans the running app processes for the given pid. Returns null if the list is unavailable
	 * or no entry matches.
	 */
	public static String getProcessNameByPid(Context context, int pid) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
		if (list == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo process : list) {
			if (process.pid == pid) {
				return process.processName;
			}
		}
		return null;
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		// Only the first call computes the name; isMainProcess is derived from it at the same
		// time.
		if (processName == null) {
			processName = getProcessName(base);
			isMainProcess = "com.vellelor.iReaderFree15".equals(processName);
		}
		instance = this;

		initMmkv();
		SentryReporter.initSentry(this);
		HookInstaller.install(this);

		// The crash handler is initialized on a TaskRunner thread, so it may finish after
		// attachBaseContext returns. The collector below is configured synchronously.
		TaskRunner.execute(new Runnable() {
			@Override
			public void run() {
				CrashHandler.getInstance().init(IreaderApplication.this, false);
			}
		});
		initCrashCollector();
		HostContextWrapper.notifyAttachBaseContext(this);
	}

	private void initMmkv() {
		// MMKV keeps its files under PATH.getMMKVDir() and loads its native libraries through
		// LibraryLoader via the supplied LibLoader.
		String rootDir = MMKV.initialize(this, PATH.getMMKVDir(), new MMKV.LibLoader() {
			@Override
			public void loadLibrary(String libName) {
				LibraryLoader.load(IreaderApplication.this, libName);
			}
		});
		// getSharedPreferences checks the migrator's isMmkvReady before choosing MMKV storage.
		PreferenceMigrator.getInstance().markMmkvSuccess();
		LOG.I("ZYSharedPreferences", rootDir + " mmkv end init -> " + System.currentTimeMillis());
	}

	/**
	 * The callback only logs the crash log path and emergency text, substituting "(null)" for
	 * missing values. Any failure during setup is logged and ignored.
	 */
	private void initCrashCollector() {
		try {
			CrashCallback callback=new CrashCallback(){
				@Override
				public void onCrash(String logPath, String emergency) throws Exception{
					String outLogPath=logPath==null?"(null)":logPath;
					String outEmergency=emergency==null?"(null)":emergency;
					LOG.D("XCrashDebug", "log path: "+outLogPath+", emergency: "+outEmergency);
				}
			};
			CrashConfig.CrashConfigBuilder builder=new CrashConfig.CrashConfigBuilder();
			builder.setCallback(callback).build().apply();
			CrashConfig.init(this,builder);

		}catch(Throwable e){
			LOG.e(e);
		}
	}

	public Context getAppContext() {
		return appHooks;
	}

	@Override
	public boolean bindService(Intent intent, ServiceConnection service, int flags) {
		// Bound-service intents are rewritten by IntentRedirector before the framework sees them.
		return super.bindService(IntentRedirector.redirect(this, intent), service, flags);
	}

	/**
	 * Main-thread handler. Messages with what 110 open the book described by the Bundle in
	 * msg.getData(), unless a TXT browser activity is already current.
	 */
	public class BookOpenHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 110) {
				// The progress dialog is hidden first, whether or not the open goes ahead.
				if (APP.getCurrActivity() instanceof ActivityBase) {
					((ActivityBase) APP.getCurrActivity()).hideProgressDialog();
				}
				if (!(APP.getCurrActivity() instanceof Activity_BookBrowser_TXT)) {
					if (!BookFileUtils.checkState()) {
						// A pending read report is sent once, with the time elapsed since
						// readStartTime, and then cleared so later opens do not resend it.
						if (ActionTracker.pendingReadReport && ActionTracker.readStartTime > 0) {
							StatsReporter.reportEvent(ActionTracker.readSource, "readBook",
									System.currentTimeMillis() - ActionTracker.readStartTime);
							ActionTracker.pendingReadReport = false;
						}
						// isOpening is raised before openBook; clearBookStatus runs only after
						// openBook returns.
						Activity_BookBrowser_TXT.isOpening = true;
						BookOpener.openBook(msg.getData().getString("BookPathName"),
								msg.getData().getInt("BookId"),
								msg.getData().getInt("ChapID"),
								msg.getData().getBoolean("OnlineRead"),
								false,
								msg.getData().getBoolean("FromWeb"),
								msg.getData().getBoolean("startShelef"),
								msg.getData().getBoolean(
										Activity_BookBrowser_TXT.KEY_FORCE_CURSOR),
								msg.getData().getInt(
										Activity_BookBrowser_TXT.KEY_CURSOR_POSITION)
								, msg.getData().getInt(Activity_BookBrowser_TXT.KEY_CURSOR_OFFSET),
								msg.getData()
										.getString(Activity_BookBrowser_TXT.KEY_CURSOR_CONDITION),
								msg.getData().getInt(
										Activity_BookBrowser_TXT.KEY_READ_TYPE),
								msg.getData()
										.getString(Activity_BookBrowser_TXT.KEY_LINK),
								null);
						APP.clearBookStatus();
					}
				}
			}
		}
	}

	public Handler getMainHandler() {
		return mainHandler;
	}

	/**
	 * Alias of getMainHandler.
	 */
	public Handler getHandler() {
		return getMainHandler();
	}


	@Override
	public AssetManager getAssets() {
		// Assets come from the active resources when they are set, so they match what getResources
		// returns.
		if (getActiveResources() != null) {
			return getActiveResources().getAssets();
		}
		return super.getAssets();
	}

	@Override
	public ClassLoader getClassLoader() {
		if (customClassLoader != null) {
			return customClassLoader;
		}
		return super.getClassLoader();
	}

	@Override
	public Resources getResources() {
		if (getActiveResources() != null) {
			// If the base context still holds different resources, its mResources field is
			// overwritten by reflection so code reading it directly sees the same object.
			if (super.getResources() != getActiveResources()) {
				AppDirectory.setFieldValue(getBaseContext(), "mResources",
						getActiveResources());
			}
			return getActiveResources();
		} else {
			// With no active resources, an exception is passed to CrashHandler.throwCustomCrash;
			// if that returns, the framework resources are used.
			CrashHandler.throwCustomCrash(new Exception("mNowResources is null"));
		}
		return super.getResources();
	}

	/**
	 * Get the process name for the current process
	 *
	 * @param context Context
	 * @return The process name
	 */
	public static String getProcessName(Context context) {
		// Unlike getProcessNameByPid, this returns the literal string "null" when the process list
		// is unavailable or has no match.
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes == null) {
			return "null";
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return "null";
	}


	@Override
	public SharedPreferences getSharedPreferences(String name, int mode) {
		// Each call builds a new MmkvPreferences for the name. For a non-empty name without the
		// migrator's flag, the framework file of that name is passed to migrateKey first. Before
		// MMKV is ready, framework preferences are returned unchanged.
		if (PreferenceMigrator.getInstance().isMmkvReady()) {
			MmkvPreferences sharedPreferences = new MmkvPreferences(name);
			if (!TextUtils.isEmpty(name) && !PreferenceMigrator.getInstance().isFlagSet(name)) {
				SharedPreferences oldPreferences = super.getSharedPreferences(name, mode);
				PreferenceMigrator.getInstance().migrateKey(name, oldPreferences, sharedPreferences);
			}
			return sharedPreferences;
		} else {
			return super.getSharedPreferences(name, mode);
		}
	}

	@Override
	public Object getSystemService(String name) {
		// The inflater's mContext is pointed at this application by reflection, so views it
		// inflates get this object, and its resource overrides, as their context.
		if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
			LayoutInflater inflater = (LayoutInflater) super.getSystemService(name);
			inflater.cloneInContext(this);
			AppDirectory.setFieldValue(inflater, "mContext", this);
			return inflater;
		}
		// Any Throwable from other service lookups yields null.
		try {
			return super.getSystemService(name);
		} catch (Throwable e) {
			return null;
		}
	}

	@Override
	public Resources.Theme getTheme() {
		// Synchronized so concurrent callers do not race on lastResources.
		synchronized (this) {
			Resources nowResources = this.getResources();
			if (nowResources != null) {
				// When getResources returns a new object, it is installed on both this object and
				// its base context and both cached mTheme fields are cleared. super.getTheme then
				// builds a fresh theme from the new resources.
				if (lastResources != nowResources) {
					lastResources = nowResources;
					HostContextWrapper.setFieldValue(getBaseContext(), "mResources", nowResources);
					HostContextWrapper.setFieldValue(getBaseContext(), "mTheme", null);
					HostContextWrapper.setFieldValue(this, "mResources", nowResources);
					AppDirectory.setFieldValue(this, "mTheme", null);
				}
			}
			return super.getTheme();
		}
	}

	public final void runOnMainThread(Runnable runnable) {
		// Runs inline on the thread that ran onCreate; anywhere else it is posted to mainHandler.
		if (Thread.currentThread() != mainThread) {
			mainHandler.post(runnable);
		} else {
			runnable.run();
		}
	}

	public final void runOnUiThread(Runnable runnable) {
		runOnMainThread(runnable);
	}

	/** Runs runnable later on the main thread. */
	public final void post(Runnable runnable) {
		mainHandler.post(runnable);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Skipped until both resources exist; identical objects need no update.
		if (getActiveResources() != null && baseResources != null) {
			if (getActiveResources() != baseResources) {
				getActiveResources().updateConfiguration(baseResources.getConfiguration(),
						baseResources.getDisplayMetrics());
			}
		}
	}


	@RequiresApi(api = 21)
	@Override
	public void onCreate() {
		super.onCreate();

		APP.mCalledOnCreate = true;
		APP.isFirstLoadApp = Util.isFirstLoadAPP(); // 判断是不是第一次安装

		AppStartReporter.Companion.registerLifecycle(this);

		appHooks = new HostContextWrapper(this);

		// mainThread and mainHandler are first set here, so runOnMainThread and post cannot work
		// before onCreate.
		mainThread = Thread.currentThread();
		mainHandler = new BookOpenHandler();

		// A failure to load the native library is only printed, and startup continues.
		try {
			System.loadLibrary("msaoaidsec");
		} catch (Throwable e) {
			e.printStackTrace();
		}

		if ("com.vellelor.iReaderFree15".equals(processName)) { // 主进程处理
			// Kept if already non-zero, so an earlier launch timestamp wins.
			if (ActionTracker.launchTime == 0) {
				ActionTracker.launchTime = System.currentTimeMillis();
			}
			APP.initShuMeiSDK(this);
		}

		APP.initBEvent();

		HostContextWrapper.notifyApplicationCreated(this);
		APP.initWebViewThread();

		if ("com.vellelor.iReaderFree15".equals(processName)) { // 主进程处理
			PluginManager.installAssetPluginOnThread();
			AppBootstrap.init(this);
		}

		// Module setup, and APM once the network warning has been accepted, run on a TaskRunner
		// thread instead of blocking onCreate.
		if (isMainProcess) {
			TaskRunner.execute(new Runnable() {
				@Override
				public void run() {
					ModuleInitializer.init(instance);
					if (PrivacyDialogs.isNetWarnAccepted()) {
						APP.initAPM(instance);
					}
				}
			});
		}
	}


	@Override
	public void startActivity(Intent intent, Bundle options) {
		// Before delegating, it broadcasts through ActionManager a new intent carrying only the
		// extras, a hasComponent flag and the action "startActivity". The original intent is
		// passed on unchanged.
		Intent mIntent = new Intent();
		mIntent.putExtras(intent);
		mIntent.putExtra("hasComponent", intent.getComponent() != null);
		mIntent.setAction("startActivity");
		ActionManager.sendBroadcast(mIntent);
		super.startActivity(intent, options);
	}

	@Override
	public ComponentName startService(Intent serviceIntent) {
		// A null intent returns null. If the redirected start throws an Exception, the original
		// intent's component is returned as if the start had succeeded.
		if (serviceIntent == null) {
			return null;
		}
		try {
			return super.startService(IntentRedirector.redirect(this, serviceIntent));
		} catch (Exception e) {
		}
		return serviceIntent.getComponent();
	}

	@Override
	public boolean stopService(Intent serviceIntent) {
		// Uses the same IntentRedirector rewriting as startService and bindService.
		serviceIntent = IntentRedirector.redirect(this, serviceIntent);
		return super.stopService(serviceIntent);
	}


	@Override
	public void startActivity(Intent intent) {
		// Sends the same broadcast as the two-argument overload before delegating.
		Intent mIntent = new Intent();
		mIntent.putExtras(intent);
		mIntent.putExtra("hasComponent", intent.getComponent() != null);
		mIntent.setAction("startActivity");
		ActionManager.sendBroadcast(mIntent);
		super.startActivity(intent);
	}
}
