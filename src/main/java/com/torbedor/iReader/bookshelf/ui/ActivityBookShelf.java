/*
 * Hosts the app's main tabbed screen: onCreate builds a root frame, starts a MainTabFragment in
 * it, runs startup, permission and reporting work, and keeps itself in a static weak reference so
 * that a newer instance finishes an older one. Deferred startup work is queued in onPostResume and
 * runs when the window gains focus. A back press goes first to the cover fragment stack, then
 * through a chain that may show a free-mode, reward-video or retain dialog before a two-press exit
 * whose counter lives in exitPressCount and resets after three seconds or on pause. The flags
 * isDialogShowing, exitDismissed and retainDismissed are shared by these dialogs, so only one
 * shows at a time and the guarded ones stop appearing once one has been dismissed.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import analytics.StatsReporter;

import abtest.FeeAbTest;
import abtest.VideoBackAbTest;

import app.alarm2.AlarmChannel;
import app.alarm2.TaskFileStore;

import alias.AliasManager;
import alias.AliasSync;

import back.BackPressHandler;

import boot.BootManager;

import app.clipboard.ClipboardBookHelper;

import cloudsync2.BookShelfCloudManager;
import cloudsync.BookshelfCloudSync;

import com.vellelor.iReader.ui.activity.SelectBook.SelectBookOldActivity;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.BroadcastReceiver.HomeKeyEventReceiver;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.item.RetainInfo;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.guide.GuideUtil;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.setting.ui.ActivityPersonalization;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.SwitchFreeModeAnimFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import config.ConfigCenter;

import container.RootViewProvider;

import app.core.LocalDataFiles;
import app.core.StateRecover;

import freemode.FreeModeRequest;
import freemode.PopupConfig;

import app.bookshelf.sync.AppStatus;
import home.ArrayIterators;
import app.bookshelf.sync.StartupReporter;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;

import launch.LaunchTasks;

import night.NightModeHelper;

import org.json.JSONObject;

import permission.PermissionChecker;

import player.AudioSession;
import floatview.FloatViewManager;
import player.PlayerManager;

import ui.popup.CommonWindowManager;

import privacy.PrivacyDialogs;

import reader.ReaderManager;

import resume.ResumeChecker;

import app.bookshelf.BookOpenHelper;
import app.bookshelf.BookShelfManager;
import app.bookshelf.FirstOpenBook;
import app.bookshelf.IntentRouter;

import taskgroup.SdkInitHelper;

import tracker.ActionTracker;

import task.TaskRunner;

import update.SoftUpdateManager;

import app.util.DeviceUtil;
import util.StringUtil;

/**
 * 书架
 *
 */
public class ActivityBookShelf extends ActivityBase implements RootViewProvider {
    /**
     * Filler view sized to the status bar height, created by addStatusBarView only when a
     * transparent status bar is possible; it stays null otherwise, which updateStatusBarBackground
     * checks.
     */
    public View statusBarView;
    /**
     * Set the first time the focus-queued task binds the alias manager, so that binding runs once
     * per activity instance even though the task is queued again on every resume.
     */
    public boolean isSessionReported = false;
    public MainTabFragment mainTabFragment;
    public NightAnimateMainTabFrameLayout rootLayout;
    /**
     * Static weak reference to the live instance; onCreate finishes any different instance it
     * still holds, and onDestroy clears it only if it still points to this one.
     */
    public static WeakReference<ActivityBase> sActiveInstance;
    /**
     * Back presses counted toward exit: handleExitPress exits once it reaches 2 or more, and it
     * drops back to 0 through exitTimeoutRunnable after three seconds and in onPause.
     */
    public int exitPressCount;
    /**
     * Holds DIALOG_EXIT, DIALOG_REWARD_VIDEO or 0 as chosen by resolveDialogPriority; the
     * retain-dialog constants are passed as variants instead and are never stored here.
     */
    public int exitDialogMode = 0;
    /**
     * True while one of the exit dialogs is up; each show method returns early while it is set,
     * and click and dismiss handlers clear it. It also suppresses the exit toast in
     * handleExitPress.
     */
    public boolean isDialogShowing = false;
    /**
     * Set by every exit dialog's dismiss listener and never cleared in this class, so after one
     * dismissal no guarded exit dialog shows again for this instance.
     */
    public boolean exitDismissed = false;
    /**
     * Set when a retain dialog is dismissed; handleExitFlow then goes straight to the exit
     * counter.
     */
    public boolean retainDismissed = false;
    /**
     * Filled by checkExitWindowNeeded from the ad proxy's bundle each time dialog priority is
     * resolved, and read when the reward dialog is built and clicked.
     */
    public String rewardBgUrl;
    public String rewardButtonText;
    public String rewardJumpUrl;
    /**
     * Set once when a reward-mode preload starts and never reset here, so preloadBackPressImage
     * does its work at most once per instance.
     */
    public boolean isPreloadingBackground = false;
    /**
     * Set when the one-second background timeout message fires; image callbacks that arrive
     * afterwards then skip showing a second dialog.
     */
    public boolean isBackgroundLoadTimeout = false;
    /**
     * Registered only during first load while no user name exists; null otherwise, see
     * updateAccountState and releaseAccountCallback.
     */
    @Nullable
    public IAccountChangeCallback accountCallback;
    /**
     * Kept so onDestroy can remove the same listener object that was registered.
     */
    public PlayStateListener playStateListener;

    /**
     * Result handler for the permission request: the request is marked finished first, then on
     * denial the real state of the storage and phone-state permissions is reported before the
     * denial hook runs; on grant both are reported as granted.
     */
    public PermissionChecker.RequestCallback permissionCallback = new PermissionChecker.RequestCallback() {
        @Override
        public void onRequested(boolean granted) {
            PermissionChecker.onRequestFinished();
            if (!granted) {
                PrivacyDialogs.trackAuthorityResult(PermissionChecker.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE"),
                        PermissionChecker.hasPermission("android.permission.READ_PHONE_STATE"));
                PermissionChecker.onPermissionDenied();
            } else {
                PrivacyDialogs.trackAuthorityResult(true, true);
            }
        }
    };

    /**
     * Values 1 and 2 are exit modes stored in exitDialogMode; values 3 to 7 select the layout and
     * text of showRetainDialog.
     */
    public static final int DIALOG_EXIT = 1;
    public static final int DIALOG_REWARD_VIDEO = 2;
    public static final int DIALOG_BASIC = 3;
    public static final int DIALOG_ACTIVITY = 4;
    public static final int DIALOG_SIGN = 5;
    public static final int DIALOG_VIP = 6;
    public static final int DIALOG_VOUCHER = 7;

    /**
     * These keys are stored with the current user name appended, so each account keeps its own
     * reward-dialog frequency state.
     */
    public static final String LAST_SHOW_TIMESTAMP_KEY = "last_show_timestamp_format";
    public static final String SHOW_REWARD_VIDEO_KEY = "show_reward_video";
    public static final String CLOSE_BY_USER_KEY = "close_by_user";

    /**
     * Registered for ACTION_CLOSE_SYSTEM_DIALOGS in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver homeKeyReceiver = new HomeKeyEventReceiver();

    /**
     * Requests the reward dialog's configured background image ahead of a back press. It resolves
     * the dialog mode first, which also refreshes rewardBgUrl; only DIALOG_REWARD_VIDEO with a
     * non-empty URL triggers a load, and both listeners only log. Called five seconds after the
     * focus-queued startup task runs.
     */
    private void preloadBackPressImage() {
        if (isPreloadingBackground) {
            return;
        }
        resolveDialogPriority();
        if (exitDialogMode == DIALOG_REWARD_VIDEO) {
            // The flag is set before the URL check, so an empty URL still uses up the single
            // preload attempt.
            isPreloadingBackground = true;
            if (!StringUtil.isEmpty(rewardBgUrl)) {
                LOG.D("backPress", "预加载配置的背景图片 " + rewardBgUrl);
                ZyImageLoader.getInstance().get(rewardBgUrl, new ZyImageLoaderListener() {
                    @Override
                    public void onResponse(Bitmap bitmap, String requestUrl, boolean immediate) {
                        LOG.D("backPress", "预加载配置的背景图片成功");
                    }

                    @Override
                    public void onError(Exception error, String requestUrl, Drawable drawable) {
                        LOG.D("backPress", "预加载配置的背景图片失败");
                    }
                }, 0, 0);
            }
        }
    }

    /**
     * Negative indexes and a missing tab fragment are ignored; the same guard appears in the other
     * tab switch helpers.
     */
    public void switchMainTab(int tabIndex) {
        if (0 <= tabIndex && mainTabFragment != null) {
            mainTabFragment.setPosition(tabIndex);
        }
    }

    /**
     * Like switchMainTab but also passes source, which onNewIntent takes from the
     * bookShelfFromType extra, to the tab fragment.
     */
    public void switchBookShelfTab(int tabIndex, int source) {
        if (0 <= tabIndex && mainTabFragment != null) {
            mainTabFragment.setPosition(tabIndex, source);
        }
    }

    /**
     * Picks the status bar background: none for the default theme; the bookshelf drawable only for
     * a wood theme on tab 0, because the default theme has already been handled; otherwise none
     * where isTransparentBarAllowed is true and the theme's status bar drawable for tabs 0 and 4.
     */
    public void updateStatusBarBackground(int tabIndex) {
        if (statusBarView == null) return;

        if (ThemeManager.getInstance().isDefaultTheme()) {
            statusBarView.setBackgroundDrawable(null);
        } else if ((ThemeManager.getInstance().isDefaultTheme() || ThemeManager.getInstance().getBoolean(R.bool.is_wood)) && tabIndex == 0) {
            statusBarView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.theme_statusbar_background_bookshelf));
        } else {
            if (isTransparentBarAllowed(tabIndex)) {
                statusBarView.setBackgroundDrawable(null);
            } else {
                statusBarView.setBackgroundDrawable(ThemeUtil.getStatusBarBackground());
            }
        }
    }

    /**
     * Returns to tab 0 whenever any first-enter index has been stored, whatever its value.
     */
    public void restoreFirstEnterTab() {
        if (SPHelper.getInstance().getInt("first_enter_index", -1) >= 0) {
            mainTabFragment.setPosition(0);
        }
    }

    /**
     * Runs on a TaskRunner thread from updateBookShelfAsync; the sync is posted five seconds later
     * through getHandler, so it runs on that handler's looper, and only when automatic bookshelf
     * sync is on.
     */
    public void scheduleBackgroundTask() {
        if (BookshelfCloudSync.isAutoSyncBookShelf()) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookShelfCloudManager.getInstance().scheduleSync();
                }
            }, 5000);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The base class's mControl gets each key first; the framework only sees keys it does not
        // consume.
        return (mControl != null && mControl.dispathKey(event)) || super.dispatchKeyEvent(event);
    }

    /**
     * Posts and messages sent through this handler go to the top cover fragment's handler whenever
     * one exists, and only fall back to the activity's own handler when none does.
     */
    @Override
    public Handler getHandler() {
        if (getCoverFragmentManager() != null && getCoverFragmentManager().getTopFragment() != null) {
            return getCoverFragmentManager().getTopFragment().getHandler();
        }
        return super.getHandler();
    }

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    /**
     * isReadyRemove true means the message is consumed here: the night animation and push-status
     * cases return true, while the mine-tab, background-timeout and unknown messages also go on to
     * the base handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean isReadyRemove = true;
        switch (msg.what) {
            case 8000001:
                if (msg.obj != null) {
                    openMineTab((Bundle) msg.obj);
                } else {
                    openMineTab(null);
                }
                isReadyRemove = false;
                break;
            case 910029:
                // The sender must put a Boolean in obj; the unboxing cast fails on null.
                boolean isNight = (boolean) (msg.obj);
                getNightShadowView().startNightAnim(isNight);
                break;
            case MSG_WAY:
                // Sent ten seconds after onCreate; reports whether system notifications and in-app
                // push are on.
                ActionTracker.reportPushStatus(buildPushStatusMap());
                break;
            case 120000:
                // Fired one second after loadRewardBackground starts a load that has not answered
                // yet: the dialog shows with the default background and the flag makes the late
                // image callback skip a second dialog.
                LOG.D("backPress", "背景图片加载超时，显示默认");
                showRewardDialog(null);
                isBackgroundLoadTimeout = true;
                isReadyRemove = false;
                break;
            default:
                isReadyRemove = false;
                break;
        }
        // Same as returning true when consumed, otherwise the base class's answer.
        return isReadyRemove ? isReadyRemove : super.handleMessage(msg);
    }

    public void switchTabWithBundle(int tabIndex, Bundle bundle) {
        if (0 <= tabIndex && mainTabFragment != null) {
            mainTabFragment.setPosition(tabIndex, bundle);
        }
    }

    /**
     * Index 3 is used only when the tab list has more than three entries, so that tab exists; the
     * bundle, when given, goes to that tab.
     */
    public void openMineTab(Bundle bundle) {
        if (AppStatus.getTabs().size() > 3 && mainTabFragment != null) {
            if (bundle == null) {
                mainTabFragment.setPosition(3);
            } else {
                mainTabFragment.setPosition(3, bundle);
            }
        }
    }

    /**
     * Any earlier status bar view is removed before a new one is added, so repeated calls keep a
     * single filler view; width -1 is MATCH_PARENT and the height is the system status bar height.
     */
    public void addStatusBarView() {
        if (isTransparentStatusBarAble()) {
            if (statusBarView != null) {
                rootLayout.removeView(statusBarView);
            }
            statusBarView = new TextView(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, Util.getStatusBarHeight());
            statusBarView.setLayoutParams(lp);
            updateStatusBarBackground(AppStatus.currentTab);
            rootLayout.setStatusBarView(statusBarView);
            rootLayout.addView(statusBarView);
        }
    }

    /**
     * Clipboard and intent routing runs only on a fresh start, not when the activity is recreated
     * from saved state. Above API 28 it is delayed 50 ms, through the root layout if it exists or
     * else the handler, and skipped if the activity is finishing by then.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState == null) {
            if (Build.VERSION.SDK_INT > 28) {
                if (rootLayout != null) {
                    rootLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ActivityBookShelf.this.isFinishing()) {
                                return;
                            }
                            handleStartClipboard();
                        }
                    },50);
                } else if (getHandler() != null) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ActivityBookShelf.this.isFinishing()) {
                                return;
                            }
                            handleStartClipboard();
                        }
                    },50);
                }
            } else {
                handleStartClipboard();
            }
        }
    }

    /**
     * Setup order matters: the content view holds rootLayout before initView starts the main tab
     * fragment in it, and addStatusBarView then adds its filler to the same layout. An isExit
     * extra finishes the activity and kills the process on a later handler turn, returning before
     * any of that setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.E("LOG","onActivityCreate " + this);
        LOG.time("ActivityBookshelf onCreate");
        super.onCreate(savedInstanceState);
        // When started from the web activity, the window is converted from translucent first.
        if (getIntent().getBooleanExtra("fromActivityWeb", false)) {
            convertActivityFromTranslucent();
        }
        isBookShelfActive = true;
        LOG.time("ActivityBookshelf NightAnimateMainTabFrameLayout1");
        rootLayout = new NightAnimateMainTabFrameLayout(this);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LOG.time("ActivityBookshelf NightAnimateMainTabFrameLayout2");
        setContentView(rootLayout);
        LOG.time("ActivityBookshelf setContentView");
        // Once the root layout reports ready, the welcome screen is closed 20 ms later.
        rootLayout.setOnReadyListener(new NightAnimateMainTabFrameLayout.OnReadyListener() {
            @Override
            public void onReady() {
                rootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeWelcomeActivity();
                    }
                }, 20);
            }
        });

        APP.isStartBookShelf = true;
        Intent intent = getIntent();
        BEvent.event("open", Account.getInstance().getAccountParams() + "&" + Device.getDeviceInfo());
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().getBoolean("isExit")) {
                finish();
                // The kill is posted, so it runs after this onCreate returns and finish() has been
                // requested.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        APP.killProcessWhenExit();
                    }
                });
                return;
            }
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        reportMainStartEvent();
        LOG.time("ActivityBookshelf sp_version");
        // The stored version is written here, before initView calls runVersionUpgradeTasks, which
        // compares the same key with the current version.
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        ChannelManager.getInstance().fetchChannelData(null);
        ChannelManager.getInstance(ChannelManager.KEY_BOOKSTORE_PUBLISH).fetchChannelData(null);
        ChannelManager.getInstance("PRVIP").fetchChannelData(null);

        updateAccountState();
        applyGrayTheme();
        initView();
        addStatusBarView();
        // A second instance finishes the first, keeping a single bookshelf activity alive;
        // onDestroy clears the reference only when it still points to itself.
        if (sActiveInstance != null && sActiveInstance.get() != null && sActiveInstance.get() != this) {
            sActiveInstance.get().finish();
        }
        sActiveInstance = new WeakReference<ActivityBase>(this);
        registerHomeKeyReceiver();
        LOG.time("ActivityBookshelf onCreate end");
        ActivityWeb.preload();
        DeviceUtil.adaptWindow(getWindow(), rootLayout);
        // Permission prompts are throttled with a 48-hour timestamp: 48 * 60 * 60 * 1000 =
        // 172,800,000 ms. When nothing is stored yet, only the next allowed time is saved and no
        // prompt runs. Later, once that time has passed and requests are not blocked, the time
        // moves 48 hours ahead and the request runs one second later. Example: a first launch at
        // time t stores t + 48 h; a launch at t + 49 h requests and stores t + 97 h.
        final String[] permissions = PermissionChecker.getRequiredPermissions();
        String[] no_grant = PermissionChecker.getDeniedPermissions(permissions);
        if (no_grant != null && no_grant.length > 0) {
            long now = System.currentTimeMillis();
            long hou48 = now + 48 * 60 * 60 * 1000;
            long day = SPHelper.getInstance().getLong("custom_permission_day_time", -1);
            if (day == -1) {
                SPHelper.getInstance().setLong("custom_permission_day_time", hou48);
            } else if (day < now) {
                if (!PermissionChecker.isRequestBlocked(this, permissions)) {
                    SPHelper.getInstance().setLong("custom_permission_day_time", hou48);
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkNessaryPermisson(permissions);
                        }
                    }, 1000);
                }
            }
        }
        if (getHandler() != null) {
            getHandler().sendEmptyMessageDelayed(MSG_WAY,10000);
        }

        // The push agent starts on a TaskRunner thread, and only after the network warning has
        // been accepted.
        if (PrivacyDialogs.isNetWarnAccepted()) {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    com.umeng.message.PushAgent pushAgent = com.umeng.message.PushAgent.getInstance(ActivityBookShelf.this);
                    pushAgent.onAppStart();
                }
            });
        }
        // Paired with removePlayStateListener in onDestroy.
        registerPlayStateListener();
        updateBookShelfAsync();
    }

    /**
     * The field is assigned inside the call so the registered object is the one later removed.
     */
    private void registerPlayStateListener() {
        PluginRely.addPlayStateCallback(playStateListener = new PlayStateListener());
    }

    /**
     * Failures are logged and swallowed; unregisterHomeKeyReceiver likewise tolerates a receiver
     * that was never registered.
     */
    private void registerHomeKeyReceiver() {
        try {
            IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeKeyReceiver, homeFilter);
        } catch (Exception e2) {
            LOG.E("log", e2.getMessage());
        }
    }

    /**
     * Unregistering and then nulling makes repeated calls harmless; updateAccountState and
     * onDestroy both call it.
     */
    private void releaseAccountCallback() {
        if (accountCallback != null) {
            Account.getInstance().unregisterChangeCallback(accountCallback);
            accountCallback = null;
        }
    }

    /**
     * The task file keyed 9 is deleted when the stored task version differs from the current one.
     * Then two low bits of oldUsrAndFirstShow pick the alarm channel flag: both set gives N and
     * returns early. When the stored app version differs, a successful last login stores 1 and
     * picks Y, else N. Otherwise 0 picks N, and a value with bit 0 set picks N if the named task
     * file has text, else Y. Example: value 2 gives 2 & 3 = 2 and 2 & 1 = 0, so no name is set
     * before enabling.
     */
    private void runVersionUpgradeTasks() {
        String app_update_info = SPHelper.getInstance().getString("iReader_version_task_use", "");
        if (!app_update_info.equals(Device.APP_UPDATE_VERSION)) {
            TaskFileStore.getInstance().deleteFile(String.valueOf(9));
            SPHelper.getInstance().setString("iReader_version_task_use", Device.APP_UPDATE_VERSION);
        }
        boolean not_first_open = SPHelper.getInstance().getString("iReader_version", "").equals(Device.APP_UPDATE_VERSION);
        int docExist = SPHelperTemp.getInstance().getInt("oldUsrAndFirstShow", 0);
        int mBit = docExist & 3;
        if (mBit == 3) {
            AlarmChannel.getInstance().initChannelNamed(getApplicationContext(), new ArrayIterators(), "N");
            AlarmChannel.getInstance().enableAlarmChannel();
            return;
        }

        if (!not_first_open) {
            if (Account.getInstance().isLastLoginSuccess()) {
                SPHelperTemp.getInstance().setInt("oldUsrAndFirstShow", 1);
                AlarmChannel.getInstance().initChannelNamed(getApplicationContext(), new ArrayIterators(), "Y");
            } else {
                AlarmChannel.getInstance().initChannelNamed(getApplicationContext(), new ArrayIterators(), "N");
            }
        } else {
            if (docExist == 0) {

                AlarmChannel.getInstance().initChannelNamed(getApplicationContext(), new ArrayIterators(), "N");
            } else {
                if (mBit == 3) {
                    AlarmChannel.getInstance().initChannelNamed(getApplicationContext(), new ArrayIterators(), "N");
                } else {
                    mBit = docExist & 1;
                    if (mBit == 1) {
                        String readNameTask = TaskFileStore.getInstance().readFile("10oduf");
                        if (!TextUtils.isEmpty(readNameTask)) {
                            AlarmChannel.getInstance().initChannelNamed(getApplicationContext(), new ArrayIterators(), "N");
                        } else {
                            AlarmChannel.getInstance().initChannelNamed(getApplicationContext(), new ArrayIterators(), "Y");
                        }
                    }
                }
            }
        }
        AlarmChannel.getInstance().enableAlarmChannel();
    }

    /**
     * Clears both per-user reward flags; isFrequencyAllowed does this once the day difference
     * reaches its limit.
     */
    private void resetCloseFlagsForUser() {
        SPHelperTemp.getInstance().setBoolean(CLOSE_BY_USER_KEY + Account.getInstance().getUserName(), false);
        SPHelperTemp.getInstance().setBoolean(SHOW_REWARD_VIDEO_KEY + Account.getInstance().getUserName(), false);
    }

    private void resetExitDialogMode() {
        exitDialogMode = 0;
    }

    /**
     * Recomputes exitDialogMode from the free-control mode. In mode 0 the free-mode exit dialog
     * wins when it is due, otherwise the reward dialog when checkExitWindowNeeded allows it; in
     * mode 2 only the reward dialog is possible; any other mode leaves 0. checkExitWindowNeeded
     * also refreshes the reward URL and button fields.
     */
    private void resolveDialogPriority() {
        resetExitDialogMode();
        int currentFreeType = FreeControl.getInstance().getCurrentMode();
        switch (currentFreeType) {
            case 0:
                boolean freeExitAllowed = FreeControl.getInstance().needShowExitDialog();
                boolean globalExitAllowed = checkExitWindowNeeded();
                if (freeExitAllowed) {
                    exitDialogMode = DIALOG_EXIT;
                } else if (globalExitAllowed) {
                    exitDialogMode = DIALOG_REWARD_VIDEO;
                }
                break;
            case 2:
                boolean globalAllowed = checkExitWindowNeeded();
                if (globalAllowed) {
                    LOG.D("backPress", "resolveDialogPriority -> show");
                    exitDialogMode = DIALOG_REWARD_VIDEO;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The four reward report helpers send the same window properties and differ only in
     * cli_res_type; expose goes through showEvent, the others through clickEvent.
     */
    private void reportRewardClose() {
        ArrayMap<String, String> properties = new ArrayMap<>();
        properties.put("page_type", "window");
        properties.put("page_name", "激励视频引导弹窗");
        properties.put("page_key", "");
        properties.put("cli_res_type", "close");
        BEvent.clickEvent(properties, true, null);
    }

    private void reportRewardDraw() {
        ArrayMap<String, String> properties = new ArrayMap<>();
        properties.put("page_type", "window");
        properties.put("page_name", "激励视频引导弹窗");
        properties.put("page_key", "");
        properties.put("cli_res_type", "draw");
        BEvent.clickEvent(properties, true, null);
    }

    private void reportRewardQuit() {
        ArrayMap<String, String> properties = new ArrayMap<>();
        properties.put("page_type", "window");
        properties.put("page_name", "激励视频引导弹窗");
        properties.put("page_key", "");
        properties.put("cli_res_type", "quit");
        BEvent.clickEvent(properties, true, null);
    }

    private void reportRewardExpose() {
        ArrayMap<String, String> properties = new ArrayMap<>();
        properties.put("page_type", "window");
        properties.put("page_name", "激励视频引导弹窗");
        properties.put("page_key", "");
        properties.put("cli_res_type", "expose");
        BEvent.showEvent(properties, true, null);
    }

    /**
     * Clears the bookstore recommendation flag and shows a two-choice dialog. The left button
     * turns personal recommendation off: it stores the fixed bookstore publish key and also
     * assigns it to ChannelManager's static key, which changes it for the whole process, then
     * sends the free-mode action as a local broadcast. Any other button turns recommendation on.
     */
    private void showPersonalizedRecommendDialog() {
        SPHelper.getInstance().setBoolean("key_show_bookstore_recommend", false);
        IDefaultFooterListener listener = new IDefaultFooterListener() {
            @Override
            public void onEvent(int id, Object data) {
                if (id == APP.EVENT_BUTTON_LEFT) {
                    SPHelperTemp.getInstance().setString("key_show_bookstore_recommend", "adzy202404");
                    ChannelManager.KEY_BOOKSTORE_PUBLISH = "adzy202404";
                    Intent mIntent = new Intent();
                    mIntent.setAction("com.torbedor.iReader.free.FreeModeBroadCast");
                    LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(mIntent);
                    SPHelperTemp.getInstance().setBoolean("PERSONAL_REC", false);
                    ActivityPersonalization.updateRecommendStatus(false, null);
                } else {
                    SPHelperTemp.getInstance().setBoolean("PERSONAL_REC", true);
                    ActivityPersonalization.updateRecommendStatus(true, null);
                }
            }
        };
        APP.showDialog_custom("个性化推荐", "我们将收集您的操作记录（包括搜索、浏览记录），用于向您推荐您可能感兴趣的书籍。", R.array.alert_bookstore_recommend, listener, false, null);
    }

    /**
     * Returns at once while another exit dialog is up or after one was dismissed. The basic and
     * activity variants use ids 3 and 4; sign, VIP and voucher share one layout, where sign and a
     * zero target give id 1 and VIP or voucher with a reading target keep id 2, which also picks
     * the button label. Every exit click increments the counter before handleExitPress, so from a
     * count of 0 it reaches 2 and the app exits on that click.
     */
    private void showRetainDialog(int variant, RetainInfo retainInfo, Bitmap bitmap) {
        if (isDialogShowing || exitDismissed) {
            return;
        }
        isDialogShowing = true;
        ZYDialog dialog = null;
        int window_id = 0;
        String window_name = "";
        switch (variant) {
            case DIALOG_BASIC:
                window_id = 3;
                window_name = "基础样式弹窗";
                dialog = BookOpenHelper.showBasicExitDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isDialogShowing = false;
                        if (view.getId() == R.id.exit_app) {
                            exitPressCount++;
                            handleExitPress();
                            reportExitWindowClick("继续退出", DIALOG_BASIC, "基础样式弹窗");
                        } else if (view.getId() == R.id.stay_app) {
                            reportExitWindowClick("留在书架", DIALOG_BASIC, "基础样式弹窗");
                        } else if (view.getId() == R.id.app_exit_close) {
                            reportExitWindowClick("关闭", DIALOG_BASIC, "基础样式弹窗");
                        }
                    }
                });
                break;
            case DIALOG_ACTIVITY:
                window_id = 4;
                window_name = "重点运营活动弹窗";
                // bitmap is null when the image failed or no image was set, since
                // showRetainDialogDefault passes null.
                dialog = BookOpenHelper.showActivityExitDialog(this, bitmap, retainInfo.desc, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isDialogShowing = false;
                        if (view.getId() == R.id.exit_app) {
                            exitPressCount++;
                            handleExitPress();
                            reportExitWindowClick("继续退出", DIALOG_ACTIVITY, "重点运营活动弹窗");
                        } else if (view.getId() == R.id.stay_app) {
                            if (!StringUtil.isEmpty(retainInfo.jumpUrl)) {
                                // 跳转连接
                                PluginRely.startActivityOrFragment(PluginRely.getCurrActivity(), retainInfo.jumpUrl, null);
                            }
                            reportExitWindowClick("进入活动", DIALOG_ACTIVITY, "重点运营活动弹窗");
                        } else if (view.getId() == R.id.app_exit_close) {
                            reportExitWindowClick("关闭", DIALOG_ACTIVITY, "重点运营活动弹窗");
                        }
                    }
                });
                break;
            case DIALOG_SIGN:
            case DIALOG_VIP:
            case DIALOG_VOUCHER:
                window_name = "留在书架";
                window_id = 2;
                int icon = 0;
                SpannableString span = null;
                if (variant == DIALOG_SIGN) {
                    icon = R.drawable.app_exit_sign_dialog;
                    // Colours from index 6 to four before the end. With giftNum 5 the text has 14
                    // characters, so indexes 6 to 10 cover the number and the three characters
                    // after it.
                    span = new SpannableString(String.format("今日签到福利%d代金劵还未领取", retainInfo.giftNum));
                    span.setSpan(new ForegroundColorSpan(0xFFE8554D), 6, span.length() - 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    window_name = "福利未领取弹窗";
                    window_id = 1;
                } else if (variant == DIALOG_VIP) {
                    icon = R.drawable.app_exit_vip_dialog;
                    if (retainInfo.target != 0) {
                        // The first span covers the target digits right after the two-character
                        // prefix; the second ends three characters before the end and starts the
                        // gift number's length earlier. Example: target 30 and giftNum 7 give 13
                        // characters, so spans 2 to 4 cover "30" and 9 to 10 cover "7".
                        span = new SpannableString(String.format("再读%d分钟可领取%d天会员", retainInfo.target, retainInfo.giftNum));
                        span.setSpan(new ForegroundColorSpan(0xFFE8554D), 2, (String.valueOf(retainInfo.target)).length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.setSpan(new ForegroundColorSpan(0xFFE8554D), span.length() - 3 - (String.valueOf(retainInfo.giftNum)).length(), span.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        window_name = "推荐阅读弹窗";
                    } else {
                        // With giftNum 7 the text has 9 characters, so indexes 2 to 6 colour the
                        // number and the three characters after it.
                        span = new SpannableString(String.format("还有%d天会员未领取", retainInfo.giftNum));
                        span.setSpan(new ForegroundColorSpan(0xFFE8554D), 2, span.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        window_name = "福利未领取弹窗";
                        window_id = 1;
                    }
                } else {
                    icon = R.drawable.app_exit_voucher;
                    if (retainInfo.target != 0) {
                        // Same span arithmetic as the VIP case: this format also has a
                        // two-character prefix and three characters after the gift number.
                        span = new SpannableString(String.format("再读%d分钟可领取%d代金劵", retainInfo.target, retainInfo.giftNum));
                        span.setSpan(new ForegroundColorSpan(0xFFE8554D), 2, (String.valueOf(retainInfo.target)).length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.setSpan(new ForegroundColorSpan(0xFFE8554D), span.length() - 3 - (String.valueOf(retainInfo.giftNum)).length(), span.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        window_name = "推荐阅读弹窗";
                    } else {
                        span = new SpannableString(String.format("还有%d代金劵未领取", retainInfo.giftNum));
                        span.setSpan(new ForegroundColorSpan(0xFFE8554D), 2, span.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        window_name = "福利未领取弹窗";
                        window_id = 1;
                    }

                }

                // Copied into finals so the click listener reports the id and name chosen above.
                final int id = window_id;
                final String name = window_name;
                // The label follows the id, id 2 versus the others, and the click report below
                // uses the matching label text.
                dialog = BookOpenHelper.showRetainExitDialog(this, window_id == 2 ? "留在书架" : "去领取", icon, span, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isDialogShowing = false;
                        if (view.getId() == R.id.exit_app) {
                            exitPressCount++;
                            handleExitPress();
                            reportExitWindowClick("继续退出", id, name);
                        } else if (view.getId() == R.id.stay_app) {
                            if (!StringUtil.isEmpty(retainInfo.jumpUrl)) {
                                // 跳转连接
                                PluginRely.startActivityOrFragment(PluginRely.getCurrActivity(), retainInfo.jumpUrl, null);
                            }
                            if (id == 2) {
                                reportExitWindowClick("留在书架", id, name);
                            } else {
                                reportExitWindowClick("去领取", id, name);
                            }
                        } else if (view.getId() == R.id.app_exit_close) {
                            reportExitWindowClick("关闭", id, name);
                        }
                    }
                });
                break;
        }
        if (dialog != null) {
            // Dismissal blocks later exit and retain dialogs and adds one to today's counter under
            // appexit plus the formatted date; handleExitFlow stops offering retain dialogs once
            // that counter reaches 3.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isDialogShowing = false;
                    exitDismissed = true;
                    retainDismissed = true;
                    SPHelperTemp.getInstance().setInt("appexit" + Util.getDateFormatStr(new Date()), SPHelperTemp.getInstance().getInt("appexit" + Util.getDateFormatStr(new Date()), 0) + 1);
                }
            });
        }
        reportWindowShow(window_id, window_name);
    }

    /** 申请 permissions 中还没有给的 */
    private void checkNessaryPermisson(String[] permissions) {
        // The denied subset is read again when the delayed task runs, so permissions granted in
        // the meantime are not requested; request code 0 and the shared permissionCallback handle
        // the answer.
        String[] no_granted = PermissionChecker.getDeniedPermissions(permissions);
        if (no_granted != null && no_granted.length > 0) {
            PermissionChecker.requestPermissions(no_granted, 0, permissionCallback);
        }
    }

    /**
     * The list stays empty unless the network warning is accepted and the channel check passes, in
     * which case it holds only the phone-state permission. The request is posted two seconds later
     * through mHandler, and only when PermissionChecker says a request may be made now.
     */
    private void requestStartPermissions() {
        String[] permissions = new String[]{};
        if (PrivacyDialogs.isNetWarnAccepted() && APP.isTouFangChannel()) {
            // 投放渠道申请 READ_PHONE_STATE 权限
            permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        }
        String[] no_granted = PermissionChecker.getDeniedPermissions(permissions);
        if (no_granted != null && no_granted.length > 0) {
            if (PermissionChecker.canRequest()) {
                mHandler.postDelayed(new PermissionRequestTask(this, permissions, no_granted), 2000);
            }
        }
    }

    /**
     * Records the show time with FreeControl before building the dialog. The open button asks to
     * switch to free mode with argument 5; on success the switch animation shows after 200 ms and
     * the mode changes 5 seconds after that, while a failure does nothing. Any other button counts
     * as an exit press.
     */
    private void showFreeModeDialog() {
        if (isDialogShowing || exitDismissed) {
            return;
        }
        isDialogShowing = true;
        FreeControl.getInstance().saveExitDialogShowTime();
        ZYDialog dialog = BookOpenHelper.showFreeModeExitDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDialogShowing = false;
                if (view.getId() == R.id.open_free_bt) {
                    FreeControl.getInstance().requestSetFree(5, new FreeModeRequest.Callback() {
                        @Override
                        public void onSuccess(final PopupConfig config) {
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SwitchFreeModeAnimFragment.show();
                                    getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            FreeControl.getInstance().changeMode(config);
                                        }
                                    }, 5000);
                                }
                            }, 200);
                        }

                        @Override
                        public void onFail(String msg) {

                        }
                    });
                } else {
                    exitPressCount++;
                    handleExitPress();
                }
            }
        });

        // Unlike the retain dialog, this dismissal does not count toward the daily limit or set
        // retainDismissed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDialogShowing = false;
                exitDismissed = true;
            }
        });
    }

    /**
     * window_id goes in as a number here but as a string in reportWindowShow.
     */
    private void reportExitWindowClick(String button, int type, String window_name) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", "书架");
            jsonObject.put("position", "书架");
            jsonObject.put("window_name", window_name);
            jsonObject.put("content_type", "button");
            jsonObject.put("content", button);
            jsonObject.put("window_id", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatsReporter.track("click_window", jsonObject);
    }

    /**
     * Applies or removes the grayscale effect on the decor view from the stored flag; without a
     * window or decor view nothing happens.
     */
    private void applyGrayTheme() {
        boolean enableGray = SPHelperTemp.getInstance().getBoolean("SP_KEY_TURN_GRAY_785", false);
        LOG.D("debug_gray", "书架 enableGray " + enableGray);
        if (getWindow() == null) {
            return;
        }
        if (getWindow().getDecorView() == null) {
            return;
        }
        Util.performTurnGray(getWindow().getDecorView(), enableGray);
    }

    private void reportWindowShow(int window_id, String window_name) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", "书架");
            jsonObject.put("position", "书架");
            jsonObject.put("window_name", window_name);
            jsonObject.put("window_id", String.valueOf(window_id));
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatsReporter.track("pop_window", jsonObject);
    }

    /**
     * A positive stored first-enter index combined with the StateRecover flag sends the user back
     * to tab 0 once, after which the flag is cleared.
     */
    @Override
    public void onStart() {
        super.onStart();
        int index = SPHelper.getInstance().getInt("first_enter_index", -1);
        if (index >= 0 && index != 0 && StateRecover.compatApplied) {
            switchMainTab(0);
            StateRecover.compatApplied = false;
        }
    }

    /**
     * Queued work runs when onWindowFocusChanged gains focus. It binds the alias manager once per
     * instance, starts boot work, reports daily init, checks for updates and preloads the
     * back-press image after five seconds. Unless the bookshelf shows a dialog, the clipboard is
     * read at once when the personal clipboard flag is on; when off, only after the 48-hour tip
     * check passes, on a non-first load, with this activity current and the main tab on top.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        SdkInitHelper.getInstance().addTask("group_id_activitybookshelf_onwindowfocuschanged", new Runnable() {
            @Override
            public void run() {
                if (!isSessionReported) {
                    AliasManager.getInstance().attach(ActivityBookShelf.this);
                    AliasManager.getInstance().bind(ActivityBookShelf.this, Device.channelId);
                    isSessionReported = true;
                }
                BootManager.getInstance().start(APP.getAppContext());

                // 系统初始化接口
                StartupReporter.reportDailyInit(URL.URL_SYS_INIT);
                SoftUpdateManager.checkUpdateInBackground();

                // 延迟加载广告图片加载
                IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        preloadBackPressImage();
                    }
                }, 5000);
                if (!GlobalFieldRely.isShowingDialogOnBookshelf()) {
                    if (!SPHelperTemp.getInstance().getBoolean("PERSONAL_CLIPBOARD", false)) {
                        if (Util.isAbove48HourClipboardTipShow() && !APP.isFirstLoadApp && PluginRely.getCurrActivity() instanceof ActivityBookShelf && getCoverFragmentManager().getTopFragment() instanceof MainTabFragment) {
                            openClipboardUrl();
                        }
                    }else {
                            openClipboardUrl();
                    }
                }
            }
        });
    }

    /**
     * Nothing happens when the clipboard has no text; otherwise the helper looks up book info for
     * that text.
     */
    private void openClipboardUrl() {
        String startLink = IntentRouter.readClipboardText(ActivityBookShelf.this);
        if (!TextUtils.isEmpty(startLink)) {
            new ClipboardBookHelper().fetchBookInfo(ActivityBookShelf.this, startLink);
        }
    }

    /**
     * The A/B requests and resume check are wrapped so a failure there only logs, and the
     * eye-protection filter and SD card alert still run.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            VideoBackAbTest.INSTANCE.requestVideoBackAb();
            FeeAbTest.INSTANCE.requestAbTest();
            ResumeChecker.check(getApplicationContext());
        } catch (Exception e2) {
            LOG.E("log", e2.getMessage());
        }
        if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
            ScreenFilterService.start(this);
        }
        alertSdcard();
    }

    /**
     * The new intent replaces getIntent so later routing sees it. isOnline opens a web fragment on
     * top and isExit finishes and kills the process. navPosition then picks the tab: 3 opens the
     * mine tab with the extras, 2 passes the extras to tab 2, and any other non-negative index
     * switches with the bookShelfFromType source; -1 leaves the tabs alone but is still passed to
     * AppStatus.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mHasNewIntent = true;
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if (extras.getBoolean("isOnline", false)) {
                getCoverFragmentManager().startFragment(WebFragment.newInstance(extras));
            }
            if (extras.getBoolean("isExit")) {
                finish();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        APP.killProcessWhenExit();
                    }
                });
            }
        }
        NightModeHelper.refresh(this, true);
        closeWelcomeActivity();
        APP.setCurrActivity(this);
        IntentRouter.routeIntent(this, intent);
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        final Bundle extras = intent.getExtras();
        int navPosition = extras.getInt("navPosition", -1);
        AppStatus.onTabSelected(navPosition, mainTabFragment != null ? mainTabFragment.getTabFragment(navPosition) : null);

        if (navPosition > -1) {
            // Fragments stacked over the tabs are cleared before the switch.
            getCoverFragmentManager().clearTop();
            switch (navPosition) {
                case 3:
                    openMineTab(extras);
                    break;
                case 2:
                    switchTabWithBundle(navPosition, extras);
                    break;
                default:
                    switchBookShelfTab(navPosition, extras.getInt("bookShelfFromType", -1));
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 16 is the one initGuideAndChannels uses for book selection; its result
        // triggers the clipboard jump whatever the result code, before the base class sees it.
        if (requestCode == 16) {
            IntentRouter.handleClipboardJump(this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isActivityPDF() {
        return false;
    }

    @Override
    public CoverFragmentManager getCoverFragmentManager() {
        return mFragmentManager;
    }

    @Override
    public ViewGroup getRootLayout() {
        return rootLayout;
    }

    /**
     * Teardown releases what onCreate set up: the receiver, audio session, pending push-status
     * message, static active flag, account callback and play listener are released before the base
     * class is destroyed.
     */
    @Override
    public void onDestroy() {
        unregisterHomeKeyReceiver();
        AudioSession.getInstance().release();
        if (getHandler() != null) {
            getHandler().removeMessages(MSG_WAY);
        }
        isBookShelfActive = false;
        releaseAccountCallback();
        removePlayStateListener();
        super.onDestroy();

        // A newer instance may already have replaced the reference in its onCreate, so it is
        // cleared only when it still names this one.
        if (sActiveInstance != null && sActiveInstance.get() == this) {
            sActiveInstance = null;
        }
    }

    private void unregisterHomeKeyReceiver() {
        try {
            unregisterReceiver(homeKeyReceiver);
        } catch (Exception ex) {
            LOG.E("log", ex.getMessage());
        }
    }

    private void removePlayStateListener() {
        if (playStateListener != null) {
            PluginRely.removePlayStateCallback(playStateListener);
            playStateListener = null;
        }
    }

    /**
     * Leaving the screen resets the double-press exit, so the first press after returning shows
     * the toast again.
     */
    @Override
    public void onPause() {
        super.onPause();
        convertActivityFromTranslucent();
        exitPressCount = 0;
        getHandler().removeCallbacks(exitTimeoutRunnable);
    }

    /**
     * Resets the exit counter; scheduled three seconds after the first press and cancelled on exit
     * or pause.
     */
    public Runnable exitTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            exitPressCount = 0;
        }
    };

    /**
     * The top-visibility flag goes to the tab fragment before super, and the startup group queued
     * in onPostResume runs each time focus is gained.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mainTabFragment != null) {
            mainTabFragment.setTopVisible(hasFocus);
        }
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            SdkInitHelper.getInstance().runTasks("group_id_activitybookshelf_onwindowfocuschanged");
        }
    }

    @Override
    public void onThemeChanged(boolean themeChanged) {
        super.onThemeChanged(themeChanged);
        updateStatusBarBackground(AppStatus.currentTab);
    }


    /**
     * Both start overrides convert the window from translucent before launching and set the static
     * hasStartedActivity afterwards.
     */
    @Override
    public void startActivity(Intent intent) {
        convertActivityFromTranslucent();
        super.startActivity(intent);
        hasStartedActivity = true;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        convertActivityFromTranslucent();
        super.startActivityForResult(intent, requestCode);
        hasStartedActivity = true;
    }

    /**
     * 该tab下状态栏是否使用透明背景
     *
     * @param tabIndex
     * @return true,使用透明背景
     */
    private boolean isTransparentBarAllowed(int tabIndex) {
        // Returns false for tabs 0 and 4 and true for every other tab, whatever the current mode.
        int currentMode = PluginRely.getCurrentMode();
        boolean isTransparentBarAllowedInner = true;
        if (currentMode == 5) {
            isTransparentBarAllowedInner = !(tabIndex == 0 || tabIndex == 4);
        } else {
            isTransparentBarAllowedInner = !(tabIndex == 0 || tabIndex == 4);
        }
        return isTransparentBarAllowedInner;
    }

    /**
     * Only first load matters: without a user name one callback is registered that runs this check
     * again when an account change leaves the new name empty; once a name exists the callback is
     * released and the first book is requested with getHandler. Outside first load the callback is
     * released.
     */
    private void updateAccountState() {
        if (FirstOpenBook.isFirstLoad()) {
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                if (accountCallback == null) {
                    accountCallback = new IAccountChangeCallback() {
                        @Override
                        public boolean onBeforeAccountChange(String newAccount,
                                                             String oldAccount) {
                            return false;
                        }

                        @Override
                        public boolean onAfterAccountChange(String newAccount, String oldAccount) {
                            if (TextUtils.isEmpty(newAccount)) {
                                updateAccountState();
                            }
                            return false;
                        }

                    };
                    Account.getInstance().registerChangeCallback(accountCallback);
                }
            } else {
                releaseAccountCallback();
                FirstOpenBook.requestFirstOpenBook(getHandler());
            }
        } else {
            releaseAccountCallback();
        }
    }

    /**
     * Returns false without an ad proxy or its bundle. Otherwise it copies the picture, jump URL
     * and button text into the reward fields, even when the answer turns out false, and requires
     * both a location match for the current tab and the frequency check with a limit of one.
     */
    private boolean checkExitWindowNeeded() {
        AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
        if (adProxy == null) {
            return false;
        }
        Bundle bundle = adProxy.getPopExitWindowParams();
        if (bundle == null) {
            LOG.D("backPress", "bundle is null");
            return false;
        }
        PopExitParams popExitParams = new PopExitParams();
        popExitParams.picUrl = bundle.getString("picUrl");
        popExitParams.jumpUrl = bundle.getString("jumpUrl");
        popExitParams.buttonText = bundle.getString("buttonText");
        popExitParams.locations = bundle.getStringArray("locations");
        rewardBgUrl = popExitParams.picUrl;
        rewardButtonText = popExitParams.buttonText;
        rewardJumpUrl = popExitParams.jumpUrl;
        String[] loc = popExitParams.locations;
        if (loc != null) {
            LOG.D("backPress", "checkShowLocationAllowed " + loc.toString());
        } else {
            LOG.D("backPress", "locations is null");
        }

        boolean showLocationAllowed = checkShowLocationAllowed(loc);
        boolean showFrequencyAllowed = isFrequencyAllowed(1);
        if (!showFrequencyAllowed) {
            LOG.D("backPress", "checkShowFrequencyAllowed 今天已经弹完了！");
        }
        LOG.D("backPress", "location allowed= " + showLocationAllowed + ", frequencyAllowed= " + showFrequencyAllowed);
        return showLocationAllowed && showFrequencyAllowed;
    }

    /**
     * Outside tab 0 a back press only returns to tab 0. On tab 0 the exit counter is used directly
     * after a retain dismissal or three dismissals today; otherwise the bookshelf fragment's
     * retain info picks the dialog from sign, read with vip or voucher, ad, or other, and unknown
     * types or missing info fall to the exit counter. The stored retain info is cleared after any
     * choice.
     */
    private void handleExitFlow() {
        if (AppStatus.currentTab != 0) {
            switchMainTab(0);
        } else {
            if (retainDismissed || SPHelperTemp.getInstance().getInt("appexit" + Util.getDateFormatStr(new Date()), 0) >= 3) {
                handleExitPress();
            } else {
                RetainInfo retainInfo = null;
                if (mainTabFragment != null && mainTabFragment.getTabFragment(0) instanceof BookShelfFragment) {
                    BookShelfFragment fragment = (BookShelfFragment) mainTabFragment.getTabFragment(0);
                    if (fragment != null) {
                        retainInfo = fragment.getRetainInfo();
                    } else {
                        retainInfo = null;
                    }
                }
                if (retainInfo != null) {
                    if (TextUtils.equals(retainInfo.retainType, "sign")) {
                        showRetainDialogDefault(DIALOG_SIGN, retainInfo);
                    } else if (TextUtils.equals(retainInfo.retainType, "read")) {
                        if (TextUtils.equals(retainInfo.giftType, "vip")) {
                            showRetainDialogDefault(DIALOG_VIP, retainInfo);
                        } else if (TextUtils.equals(retainInfo.giftType, "voucher")) {
                            showRetainDialogDefault(DIALOG_VOUCHER, retainInfo);
                        } else {
                            handleExitPress();
                        }
                    } else if (TextUtils.equals(retainInfo.retainType, "ad")) {
                        if (!TextUtils.isEmpty(retainInfo.image)) {
                            final RetainInfo adRetainInfo = retainInfo;
                            // The ad variant loads its image first; success shows the dialog with
                            // it, failure shows the dialog without an image.
                            ZyImageLoader.getInstance().get(retainInfo.image, new ZyImageLoaderListener() {
                                @Override
                                public void onResponse(Bitmap bitmap, String requestUrl, boolean immediate) {
                                    showRetainDialog(DIALOG_ACTIVITY, adRetainInfo, bitmap);
                                }

                                @Override
                                public void onError(Exception error, String requestUrl, Drawable errorDrawable) {
                                    showRetainDialogDefault(DIALOG_ACTIVITY, adRetainInfo);
                                }
                            }, 0, 0);
                        } else {
                            showRetainDialogDefault(DIALOG_ACTIVITY, retainInfo);
                        }
                    } else if (TextUtils.equals(retainInfo.retainType, "other")) {
                        showRetainDialogDefault(DIALOG_BASIC, retainInfo);
                    } else {
                        handleExitPress();
                    }
                    SPHelper.getInstance().setString("retainInfo", "");
                } else {
                    handleExitPress();
                }
                // exitDismissed can only be set here by an earlier dialog's dismissal; in that
                // case the app exits after whatever the branch above did.
                if (exitDismissed) {
                    getHandler().removeCallbacks(exitTimeoutRunnable);
                    APP.onAppExit();
                    CommonWindowManager.getInstance().setWindow(null);
                    CommonWindowManager.getInstance().setNavigateListener(null);
                }
            }
        }
    }

    /**
     * The first press from 0 shows the exit toast unless a dialog is up and arms a three-second
     * reset; a second press within that window cancels the reset and exits. Dialog handlers
     * increment before calling, so from 0 the count reaches 2 and one click exits.
     */
    private void handleExitPress() {
        if ((exitPressCount += 1) == 1) {
            if (!isDialogShowing) {
                APP.showToast(R.string.app_exist);
            }
            getHandler().postDelayed(exitTimeoutRunnable, 3000);
        } else {
            getHandler().removeCallbacks(exitTimeoutRunnable);
            APP.onAppExit();
            CommonWindowManager.getInstance().setWindow(null);
            CommonWindowManager.getInstance().setNavigateListener(null);
        }
    }

    /**
     * Users whose last login failed or whose stored version is empty go to book selection with
     * request code 16 and no transition, saving new-user properties; others get the version
     * written, saved to local data slot 2, old-user properties saved and the three channel lists
     * fetched. Returns whether the last login failed.
     */
    private boolean initGuideAndChannels() {
        boolean firstEnter = !Account.getInstance().isLastLoginSuccess();
        boolean isUpdate = StringUtil.isEmpty(SPHelper.getInstance().getString("iReader_version", ""));
        if (firstEnter || isUpdate) {
            Intent bookIntent = new Intent(this, SelectBookOldActivity.class);
            bookIntent.putExtra("from", "main");
            startActivityForResult(bookIntent, 16);
            Util.overridePendingTransition(this, 0, 0);
            GuideUtil.saveNewUserProp();
        } else {
            SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
            LocalDataFiles.saveData(2, Device.APP_UPDATE_VERSION);
            GuideUtil.saveOldUserProp(SPHelper.getInstance().getString("iReader_version", ""));
            ChannelManager.getInstance().fetchChannelData(null);
            ChannelManager.getInstance(ChannelManager.KEY_BOOKSTORE_PUBLISH).fetchChannelData(null);
            ChannelManager.getInstance("PRVIP").fetchChannelData(null);
        }
        LOG.I("TAG", "initGuidView resuNt:" + firstEnter);
        return firstEnter;
    }

    /**
     * Both settings end in routing the current intent; afterwards HAS_STARTED_APP is set.
     */
    private void handleStartClipboard() {
        if (!SPHelperTemp.getInstance().getBoolean("PERSONAL_CLIPBOARD", false)) {
            IntentRouter.routeIntent(this, getIntent());
        } else {
            handleClipboardIntent();
        }
        SPHelper.getInstance().setBoolean("HAS_STARTED_APP", true);
    }

    private void handleClipboardIntent() {
        IntentRouter.routeIntent(this, getIntent());
    }

    /**
     * The main tab fragment becomes the first cover fragment in rootLayout, the shelf is cleared
     * and set to normal mode, and the run counter moves from 0 to 1 and from 1 to 2 and then
     * stays, so it only tells the first two runs apart.
     */
    private void initView() {
        LOG.time("ActivityBookshelf initView");
        mainTabFragment = new MainTabFragment();
        getCoverFragmentManager().startFragment(mainTabFragment, rootLayout, true);
        BookShelfManager.getInstance().clearBooks();
        BookShelfManager.getInstance().setDisplayMode(BookShelfFragment.ShelfMode.Normal);
        int id = SPHelper.getInstance().getInt(CONSTANT.IREADER_RUN_TIMES, 0);
        if (id == 1) {
            SPHelper.getInstance().setInt(CONSTANT.IREADER_RUN_TIMES, 2);
        } else if (id == 0) {
            SPHelper.getInstance().setInt(CONSTANT.IREADER_RUN_TIMES, 1);
        }
        runVersionUpgradeTasks();
        AliasSync.getInstance().sync();
        LaunchTasks.start();
    }

    /**
     * Null or empty locations and free mode always block. "all" allows any tab; otherwise tab 0
     * needs "bookShelf", tab 4 "mine", tab 2 "bookStore", and any other tab is blocked. Example:
     * ["mine"] gives true on tab 4 and false on tab 1.
     */
    private boolean checkShowLocationAllowed(String[] locations) {
        if (locations == null) {
            return false;
        }

        if (locations.length == 0) {
            return false;
        }

        if (FreeControl.getInstance().isCurrentFreeMode()) {
            return false;
        }

        // 如果包括all，所有tab页面不限制，均可显示
        if (containsAllLocation(locations)) {
            LOG.D("backPress", "checkAllShowLocationAllowedInner true");
            return true;
        }

        switch (AppStatus.currentTab) {
            case 0:
                return containsLocation(locations, "bookShelf");
            case 4:
                return containsLocation(locations, "mine");
            case 2:
                return containsLocation(locations, "bookStore");
            default:
                return false;
        }
    }

    /**
     * 判断是否包含表示所有页面的tag：all
     */
    private boolean containsAllLocation(String[] locations) {
        // Empty entries are skipped, and the match is exact and case-sensitive.
        if (locations == null || locations.length == 0) {
            return false;
        }
        for (String location : locations) {
            if (StringUtil.isEmpty(location)) {
                continue;
            }
            if ("all".equals(location)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as containsAllLocation but for the given tag; an empty tag never matches.
     */
    private boolean containsLocation(String[] locations, String tag) {
        if (locations == null || locations.length == 0 || StringUtil.isEmpty(tag)) {
            return false;
        }

        for (String location : locations) {
            if (StringUtil.isEmpty(location)) {
                continue;
            }
            if (tag.equals(location)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the dialog as showing before the background loads, so guarded exit dialogs requested
     * during the load return early.
     */
    private void showRewardVideoDialog(String bgUrl) {
        if (isDialogShowing || exitDismissed) {
            return;
        }
        LOG.D("backPress", "showRewardVideoDialog " + bgUrl);
        isDialogShowing = true;
        loadRewardBackground(bgUrl);
    }

    /**
     * Allows the reward window when the date difference from the last show, under the current
     * user's key, is below max and neither per-user flag is set; at or above max it clears both
     * flags and allows. With max 1, only a difference of 0 checks the flags.
     */
    private boolean isFrequencyAllowed(int max) {
        long timestamp = getTodayTimeStamp();
        long lastShowTimestamp = SPHelperTemp.getInstance().getLong(LAST_SHOW_TIMESTAMP_KEY + Account.getInstance().getUserName(), 0);
        boolean showRewardVideo = SPHelperTemp.getInstance().getBoolean(SHOW_REWARD_VIDEO_KEY + Account.getInstance().getUserName(), false);
        boolean closeByUser = SPHelperTemp.getInstance().getBoolean(CLOSE_BY_USER_KEY + Account.getInstance().getUserName(), false);
        long diff = Util.dateDiff(timestamp, lastShowTimestamp);
        if (lastShowTimestamp != 0 && diff < max || diff < max) {
            if (!showRewardVideo && !closeByUser) {
                return true;
            }
        } else {
            resetCloseFlagsForUser();
            return true;
        }
        return false;
    }

    /**
     * 获取当天的时间戳
     */
    private long getTodayTimeStamp() {
        // A zero time is only logged and still returned.
        long timestamp = Util.getServerTimeOrPhoneTime();
        if (timestamp == 0) {
            LOG.D("backPress", "getTodayTimeStamp timestamp -> 0");
        }
        return timestamp;
    }

    /**
     * Builds the reward dialog with the given bitmap or none. A click clears the showing flag and
     * dispatches, dismissal blocks later exit dialogs, and a cancel, such as the back key, counts
     * as an exit press. The expose event is sent every time the dialog is built.
     */
    private void showRewardDialog(Bitmap bitmap) {
        ZYDialog dialog = BookOpenHelper.showRewardVideoDialog(this, bitmap, rewardButtonText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDialogShowing = false;
                handleRewardVideoClick(view);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDialogShowing = false;
                exitDismissed = true;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exitPressCount++;
                handleExitPress();
            }
        });
        reportRewardExpose();
    }

    /**
     * The exit button and any unknown view count as exit presses. The background and open buttons
     * follow the jump URL when set and store the current time with both per-user flags true, so
     * isFrequencyAllowed refuses until the day difference reaches its limit.
     */
    private void handleRewardVideoClick(View view) {
        switch (view.getId()) {
            case R.id.exit_video_bt:
                exitPressCount++;
                handleExitPress();
                reportRewardQuit();
                break;
            case R.id.iv_video_default_bg:
            case R.id.open_video_bt:
                if (!StringUtil.isEmpty(rewardJumpUrl)) {
                    PluginRely.startActivityOrFragment(PluginRely.getCurrActivity(), rewardJumpUrl, null);
                }

                long timestamp = getTodayTimeStamp();
                SPHelperTemp.getInstance().setLong(LAST_SHOW_TIMESTAMP_KEY + Account.getInstance().getUserName(), timestamp);
                SPHelperTemp.getInstance().setBoolean(SHOW_REWARD_VIDEO_KEY + Account.getInstance().getUserName(), true);
                SPHelperTemp.getInstance().setBoolean(CLOSE_BY_USER_KEY + Account.getInstance().getUserName(), true);
                reportRewardDraw();
                break;
            default:
                exitPressCount++;
                handleExitPress();
                break;
        }
    }

    private void showRetainDialogDefault(int variant, RetainInfo retainInfo) {
        showRetainDialog(variant, retainInfo, null);
    }

    /**
     * With a URL, a one-second timeout message is queued before the load; whichever comes first,
     * image callback or timeout, shows the dialog, and the callback removes the timeout message.
     * Without a URL the default background shows at once.
     */
    private void loadRewardBackground(String url) {
        // 加载配置的背景图片，url为空或加载失败时使用默认背景
        if (!StringUtil.isEmpty(url)) {
            Handler handler = getHandler();
            if (handler != null) {
                Message message = Message.obtain();
                message.what = 120000;
                handler.sendMessageDelayed(message, 1000);
                // The flag is cleared only after the message is queued; only the timeout handler
                // sets it again.
                isBackgroundLoadTimeout = false;
            }
            ZyImageLoader.getInstance().get(url, new ZyImageLoaderListener() {

                @Override
                public void onResponse(Bitmap bitmap, String requestUrl, boolean immediate) {
                    if (handler != null) {
                        handler.removeMessages(120000);
                    }
                    if (!isBackgroundLoadTimeout) {
                        LOG.D("backPress", "alertRewardVideoDialog 显示配置的背景图片");
                        showRewardDialog(bitmap);
                    }
                }

                @Override
                public void onError(Exception error, String requestUrl, Drawable errorDrawable) {
                    if (handler != null) {
                        handler.removeMessages(120000);
                    }
                    if (!isBackgroundLoadTimeout) {
                        LOG.D("backPress", "alertRewardVideoDialog 使用默认的背景图片");
                        showRewardDialog(null);
                    }
                }
            }, 0, 0);
        } else {
            LOG.D("backPress", "alertRewardVideoDialog 使用默认的背景图片");
            showRewardDialog(null);
        }
    }

    /**
     * The shadow view refresh is wrapped so any failure in the cast or invalidate is ignored.
     */
    @Override
    public void onNightChanged() {
        super.onNightChanged();
        NightModeHelper.refresh(this, true);
        try {
            View shadowView = (View) getNightShadowView();
            if (shadowView != null) {
                shadowView.invalidate();
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * The back handler and the cover fragment stack go first, and a consumed press stops there.
     * Then the mode's exit dialog may show, and the retain flow or exit counter still runs in the
     * same press unless the config disables retain dialogs. Because each dialog checks
     * isDialogShowing, the first one shown blocks the others.
     */
    @Override
    public void onBackPressed() {

        BackPressHandler.getInstance().handle();

        if (getCoverFragmentManager() != null && getCoverFragmentManager().onBackPress()) {
            return;
        }

        resolveDialogPriority();
        switch (exitDialogMode) {
            case DIALOG_EXIT:
                showFreeModeDialog();
                break;
            case DIALOG_REWARD_VIDEO:
                showRewardVideoDialog(rewardBgUrl);
                break;
            default:
                break;
        }
        boolean refuseRetainDialog = ConfigCenter.getInstance().isRetainDisabled();
        if (!refuseRetainDialog) {
            handleExitFlow();
        } else {
            handleExitPress();
        }
    }

    /**
     * Message id for the delayed push-status report, sent from onCreate and removed in onDestroy.
     */
    private static final int MSG_WAY = 1694001;

    /**
     * push_status is 0 when system notifications are off and app_notice is 0 when the EnablePush
     * setting, true by default, is off; any error is swallowed and leaves the map partly or fully
     * empty.
     */
    private HashMap<String, String> buildPushStatusMap() {
        HashMap<String, String> map = new HashMap<>();
        try {
            SharedPreferences sp = APP.getAppContext().getSharedPreferences("GeneralSetting", APP.getPreferenceMode());
            boolean isPushOn = sp.getBoolean("EnablePush", true);
            boolean isNotOn = !Util.isNotificationEnabled(this);
            map.put("push_status", "" + (isNotOn ? "0" : "1"));
            map.put("app_notice", "" + (!isPushOn ? "0" : "1"));
        } catch (Throwable e) {
        }
        return map;
    }

    /**
     * Reports one start exposure with the milliseconds from each recorded earlier stage to now.
     * skipStartEvent suppresses one report and is reset. Each stage time is zeroed after use so it
     * is counted once, and only positive gaps are kept; both ad stages write ad_to_main_time, so
     * the second wins. Example: welcomeTime 1000 and now 3500 give wel_to_main_time 2500. The
     * event is sent on a TaskRunner thread.
     */
    private void reportMainStartEvent() {
        if (ActionTracker.skipStartEvent) {
            ActionTracker.skipStartEvent = false;
            return;
        }
        EventMapData data = new EventMapData();
        data.page_type = "main";
        data.page_name = "主页面";
        data.cli_res_type = "expose";
        data.source = "start_time";
        HashMap<String, Object> map = new HashMap<>();
        long mainTime = System.currentTimeMillis();
        // 计算开屏时间
        if (ActionTracker.welcomeTime != 0) {
            long ao_main_time = (mainTime - ActionTracker.welcomeTime);
            if (ao_main_time > 0) {
                map.put("wel_to_main_time", ao_main_time);
            }
            ActionTracker.welcomeTime = 0;
        }
        if (ActionTracker.authTime != 0) {
            long au_main_time = (mainTime - ActionTracker.authTime);
            if (au_main_time > 0) {
                map.put("aut_to_main_time", au_main_time);
            }
            ActionTracker.authTime = 0;
        }
        if (ActionTracker.adTime != 0) {
            long ad_main_time = (mainTime - ActionTracker.adTime);
            if (ad_main_time > 0) {
                map.put("ad_to_main_time", ad_main_time);
            }
            ActionTracker.adTime = 0;
        }
        if (ActionTracker.secondAdTime != 0) {
            long ad_main_time = (mainTime - ActionTracker.secondAdTime);
            if (ad_main_time > 0) {
                map.put("ad_to_main_time", ad_main_time);
            }
            ActionTracker.secondAdTime = 0;
        }
        // 添加一些数据
        HashMap<String, Object> other = ActionTracker.getStartExtras();
        map.putAll(other);
        data.ext = map;
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                Util.showEvent(data);
            }
        });
    }

    private void convertActivityFromTranslucent() {
        Util.convertActivityFromTranslucent(this);
    }

    /**
     * The database update and the sync scheduling run together on a TaskRunner thread.
     */
    private void updateBookShelfAsync() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                DBAdapter.getInstance().updateBookShelfNewParameter();
                scheduleBackgroundTask();
            }
        });
    }

    /**
     * 二次激励引导弹窗
     */
    private void reportSecondRewardClose() {
        // The four second-dialog helpers send the same properties as the reward helpers under a
        // different page name.
        ArrayMap<String, String> properties = new ArrayMap<>();
        properties.put("page_type", "window");
        properties.put("page_name", "激励视频二次弹窗");
        properties.put("page_key", "");
        properties.put("cli_res_type", "close");
        BEvent.clickEvent(properties, true, null);
    }

    private void reportSecondRewardBookstore() {
        ArrayMap<String, String> properties = new ArrayMap<>();
        properties.put("page_type", "window");
        properties.put("page_name", "激励视频二次弹窗");
        properties.put("page_key", "");
        properties.put("cli_res_type", "bookstore");
        BEvent.clickEvent(properties, true, null);
    }

    private void reportSecondRewardQuit() {
        ArrayMap<String, String> properties = new ArrayMap<>();
        properties.put("page_type", "window");
        properties.put("page_name", "激励视频二次弹窗");
        properties.put("page_key", "");
        properties.put("cli_res_type", "quit");
        BEvent.clickEvent(properties, true, null);
    }

    private void reportSecondRewardExpose() {
        ArrayMap<String, String> properties = new ArrayMap<>();
        properties.put("page_type", "window");
        properties.put("page_name", "激励视频二次弹窗");
        properties.put("page_key", "");
        properties.put("cli_res_type", "expose");
        BEvent.showEvent(properties, true, null);
    }

    /**
     * Public holder of a rule's name, description, count limit, current count and tags.
     */
    public static class ShowRuleParams {
        public String name;
        public String desc;
        public int maxCount;
        public int count;
        public String[] tags;
    }

    /**
     * Filled from the ad proxy bundle's picUrl, jumpUrl, buttonText and locations keys in
     * checkExitWindowNeeded.
     */
    public static class PopExitParams {
        public String jumpUrl;
        public String picUrl;
        public String buttonText;
        public String[] locations;
    }

    /**
     * Set true in onCreate and false in onDestroy.
     */
    public static boolean isBookShelfActive = false;

    /**
     * Set after either start override and never cleared in this class.
     */
    public static boolean hasStartedActivity = false;

    /**
     * Only onPlayerStateChanged does anything; the other callbacks are empty.
     */
    public class PlayStateListener implements PluginRely.OnPlayStateChangedListener {

        @Override
        public void onBufferingProgressChanged(Bundle datas, int buffingProgress) {

        }

        @Override
        public void onMediaParepared(Bundle data, int currentState) {

        }

        @Override
        public void cancel(int bookType, int bookId) {

        }

        @Override
        public void loadPlayTasker(int bookType, int bookId) {

        }

        @Override
        public void loadFeeTasker(Bundle data) {

        }

        @Override
        public void loadPlayTaskerFinish(Bundle data) {

        }

        @Override
        public void onPlayPositionChanged(Bundle data, int position) {

        }

        @Override
        public void onMediaError(int errCode, int retryTimes, Exception e) {

        }

        @Override
        public void onPlayerStateChanged(Bundle data, int currentState) {
            // State 0 means not playing, and any other state counts as playing. Listen type 2
            // stops after this flag update. State 3 with data stores the album type and book id
            // and attaches the float view to the main tab fragment unless one is already attached.
            if (currentState == 0) {
                PlayerManager.getInstance().setPlaying(false);
            } else {
                PlayerManager.getInstance().setPlaying(true);
            }
            if (data != null && data.getInt("listenType") == 2) {
                return;
            }
            if (currentState == 3 && data != null) {
                int albumType = data.getInt("mType");
                int albumID = data.getInt("mBookId");
                ReaderManager.getInstance().putInt("SP_TING_LAST_ALBUM_TYPE",
                        albumType);
                ReaderManager.getInstance().putInt("SP_TING_LAST_TASK_BOOKID",
                        albumID);
                if (FloatViewManager.getInstance().floatView == null
                        || FloatViewManager.getInstance().floatView.getParent() == null) {
                    FloatViewManager.getInstance().attach(mainTabFragment);
                }
            }
        }
    }
}
