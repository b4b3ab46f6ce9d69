/*
 * Runs the launch screen: it shows a splash or ad view and opens the next screen once every
 * startup task it waits for has finished. Each task sets a bit in doneFlags, and message 15
 * launches only when doneFlags covers pendingFlags. The privacy dialog and permission stage end in
 * initAppServices, which counts down initLatch. That releases the background initThread, whose
 * posted runnable marks the bookshelf done and may add a pending login bit. Lifecycle callbacks
 * pause and retry the launch through inBackground. Several context overrides use reflection to
 * point resources, theme, class loader and inflater at the application's instances.
 */
package com.vellelor.iReader.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import app.init.AppInitializer;

import app.widget.CloudSyncGuide;

import com.vellelor.iReaderFree.R;
import com.umeng.message.PushAgent;
import com.torbedor.diagnosis.Diagnosis;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.DiagnosisManager;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.polyeye.PolyEyeTool;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.module.idriver.ad.ISplashView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import app.core.FontManager;
import app.core.StateRecover;

import dialog.DialogUtil;

import download.DownloadDispatcher;

import abtest.FeeAbTest;

import fontinfo.FontNameReader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import account.login.AccountRequest;
import login.GuestLogin;
import login.LoginListener;
import account.login.PlatformLoginRequest;

import app.clipboard.DebugDetector;
import app.clipboard.HwLeakFixer;

import night.NightModeHelper;

import permission.PermissionChecker;

import privacy.PrivacyDialogs;

import readstat.ReadStatistics;

import redirect.IntentRedirector;

import app.beldavik.AppStartReporter;

import app.bookshelf.IntentRouter;

import scheme.SchemeHandler;

import share.ShareConfig;

import splash.BookRecommendData;

import analytics.StatsReporter;

import task.TaskRunner;

import taskgroup.SdkInitHelper;

import app.ui.widget.ToastUtil;

import tracker.ActionTracker;

import app.util.AbTestManager;
import app.util.DeviceUtil;
import util.StringUtil;

/**
 *
 * 启动页，相应的启动页广告
 *
 * doneFlags包含pendingFlags中的所有任务后，启动书架页并退出启动页
 *
 */
public class WelcomeActivity extends Activity
        implements GlobalObserver.NightChangeObserver {
    public static final String NEED_START_BOOKSHELF = "needStartBookShelf"; // 冷启动是否需要显示书架
    // 支付宝登录是否完成
    public final static int FLAG_LOGIN = 1;
    // 是否首屏广告有响应
    public final static int FLAG_AD = 2;
    // 书架是否加载完成
    public final static int FLAG_BOOKSHELF = 4;
    // 隐私弹框是否已处理
    public final static int FLAG_PRIVACY = 8;

    /**
     * Compared with pendingFlags in message 15. For example, with pendingFlags =
     * FLAG_BOOKSHELF|FLAG_PRIVACY = 12 and doneFlags = 4, 4 & 12 is 4, not 12, so nothing
     * launches. Once the privacy choice sets bit 8, doneFlags is 12 and the launch goes ahead.
     * Writes happen on the main thread: the init thread and the login result post their changes
     * through the handler.
     */
    public int doneFlags = 0;//所有显示任务完成的标记逻辑
    /**
     * Bits are added in onCreate (privacy, bookshelf), in initAppServices (ad) and by the init
     * thread through the handler (login). A bit added here must later be set in doneFlags, otherwise message 15 never
     * launches anything.
     */
    public int pendingFlags = 0;
    /**
     * Built while the activity is constructed, so the no-argument Handler binds to the main
     * looper. Everything it handles, including the flag checks, therefore runs on the UI thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            WelcomeActivity.this.dispatchMessage(msg);
        }
    };
    public Intent launchIntent;

    /**
     * Static, so it reflects the most recent onPause or onResume of any instance of this screen,
     * not just this one.
     */
    public static boolean paused;
    public boolean launched; // 是否已跳转主页面
    public boolean inBackground; // 是否在后台
    /**
     * Lets getClassLoader do the reflective field lookup once, even when the lookup finds no field
     * and classLoaderField stays null.
     */
    public boolean classLoaderFetched = false;
    public Field classLoaderField = null;
    /**
     * Holds the last application Resources pushed into this context. getTheme compares against it
     * to decide whether the cached theme must be reset.
     */
    public Resources cachedResources = null;
    public ISplashView splashView;
    public boolean hasStartedBefore; // 是否启动过
    public boolean jumpToScheme = false;
    /**
     * Has a count of one. initThread blocks on it until initAppServices counts it down, so
     * APP.initAPPOnWelcome runs only after the privacy and permission stage. Further countDown
     * calls leave it at zero.
     */
    public CountDownLatch initLatch = new CountDownLatch(1);

    public AlertDialogController tipDialog;

    /**
     * 是否允许开屏广告在桌面启动时生效
     */
    public boolean enableSplash;
    public boolean initFromIntent = false;

    public Dialog privacyDialog = null;

    /**
     * Set when an ad request is reported, and read and cleared to 0 by the expose and failure
     * reports. A value of 0 makes those reports return without sending anything.
     */
    public long adRequestTime;

    /**
     * Each outcome sets FLAG_LOGIN and sends message 15, so the launch waits for the platform
     * login only when initThread added FLAG_LOGIN to pendingFlags.
     */
    public LoginListener alipayListener = new LoginListener() {
        @Override
        public void onShowAlipayHint() {
            APP.showToast(APP.getString(R.string.use_alipay));
        }

        @Override
        public void onLoginCancel() {
            doneFlags |= FLAG_LOGIN;
            handler.sendEmptyMessage(15);
        }

        @Override
        public void onLoginResult(boolean isSuccess, int errCode, @Nullable String msg) {
            String toast = isSuccess ? APP.getString(R.string.alipay_login_success) : APP.getString(R.string.alipay_login_failed);
            APP.showToast(toast);
            // The result comes on the network thread; the bit is set on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    doneFlags |= FLAG_LOGIN;
                    handler.sendEmptyMessage(15);
                }
            });
        }

    };

    /**
     * Exposes the main-thread handler; the ad view is given the same handler in onCreate and talks
     * back through it.
     */
    public Handler getHandler() {
        return handler;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    /**
     * Message codes: 2 shows a toast with the string in obj. 15 is a launch attempt. 110 stores an
     * open-book bundle and reports the read duration once. 28, 27 and 29 report ad request,
     * exposure and failure. 24 retries the ad load. 22 marks the ad finished.
     */
    public void dispatchMessage(Message message) {
        switch (message.what) {
            case 2:
                ToastUtil.showToast((String) message.obj);
                break;
            case 15:
                // 开屏广告被点击后不再走后续的跳转流程
                if (splashView.isClickedAdv()) {
                    handler.removeMessages(15);
                    break;
                }
                // A clicked ad stops the launch path entirely; onResume then opens the bookshelf
                // instead. The launch needs every pending bit done and the activity in the
                // foreground.
                if ((doneFlags & pendingFlags) == pendingFlags && !inBackground) {
                    splashView.cancelAdlistener();
                    // Several completions each send 15, so launched keeps a later message from
                    // starting the target a second time.
                    if(!launched){//防止重复跳书架
                        launched = true;
                        Intent intent = splashView.getIntent();
                        // 开屏没有提供intent时使用书架的intent
                        Intent targetIntent = intent == null ? launchIntent : intent;
                        // The target is chosen in a fixed order: a scheme launch first, then a
                        // push jump, and otherwise the ad view's intent or the bookshelf intent
                        // built by initThread.
                        if (jumpToScheme) {
                            StateRecover.setRecoverState(1);
                            handleSchemeIntent();
                        } else if (isPushJumpIntent()) {
                            StateRecover.setRecoverState(1);
                            reportMainExpose();
                            IntentRouter.routeIntent(this, getIntent());
                        } else {
                            StateRecover.startActivityWithRecover(this, targetIntent);
                        }
                        // 开屏没有提供intent时去掉转场动画
                        if (intent == null) {
                            // Passing 0 and 0 removes the transition animation for the plain
                            // bookshelf launch.
                            overridePendingTransition(0, 0);
                        }
                        hideSplashLoading();
                    }
                }
                break;
            case 110:
                // The duration is reported only once, because the flag is cleared. The bundle is
                // kept on APP whether or not a report was sent.
                if (ActionTracker.needReportReadBook && ActionTracker.welcomeTime > 0) {
                    long operateTime = System.currentTimeMillis();
                    StatsReporter.reportDuration(ActionTracker.readBookSource, "readBook", operateTime - ActionTracker.welcomeTime);
                    ActionTracker.needReportReadBook = false;
                }
                APP.needOpenBookBundle = message.getData();
                break;
            case 28:
                reportAdRequest(message);
                break;
            case 27:
                reportAdExpose(message);
                break;
            case 24:
                // Message 24 asks for the ad again. If the view has no ad to show, FLAG_AD is
                // marked at once so the launch is not held up.
                if (!splashView.loadAd()) {
                    doneFlags |= FLAG_AD;
                    handler.sendEmptyMessage(15);
                }
                break;
            case 22:
                doneFlags |= FLAG_AD;
                handler.sendEmptyMessage(15);
                break;
            case 29:
                reportScreenFail(message);
                break;
            default:
                break;
        }
    }

    public void checkDownloadedBooks() {
        FileDownloadManager.getInstance().checkBookAndDeleteRecord();
    }

    /**
     * Before calling super, rewrites the base context's outer context and both contexts'
     * mResources to the application's Resources through reflection. It also seeds cachedResources
     * so the first getTheme call sees no change.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        APP.initBEvent();
        Util.setField(newBase, "mOuterContext", this);
        Util.setFieldAllClass(newBase, "mResources", IreaderApplication.getInstance().getResources());
        Util.setFieldAllClass(this, "mResources", IreaderApplication.getInstance().getResources());
        cachedResources = IreaderApplication.getInstance().getResources();
        super.attachBaseContext(newBase);
    }

    private void requestAlipayLoginInternal(String alipayUserId, String authCode) {
        // A request is made only when both the user id and the auth code are non-empty. Its result
        // goes to alipayListener.
        if (!StringUtil.isEmptyNull(alipayUserId) && !StringUtil.isEmptyNull(authCode)) {
            PlatformLoginRequest platformLoginRequest = new PlatformLoginRequest();
            platformLoginRequest.loginPlatform("alipay", 1, alipayUserId, authCode, "0", "");
            platformLoginRequest.setCallback(alipayListener);
        }
    }

    /**
     * 启动时的后台初始化线程
     */
    public Thread initThread = new Thread(new Runnable() {

        // Background startup work. Plugin loading for a new install happens before the latch wait,
        // so it overlaps with the privacy dialog. The rest waits for initAppServices.
        @Override
        public void run() {
            if (APP.isNewInstall) {
                APP.initPlugin();
                PluginManager.loadDiffPlugin("pluginwebdiff_config");
            }
            try {
                //等初始化广告之后才去初始化APP
                initLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            APP.initAPPOnWelcome();
            Uri data = null;
            String uid = "";
            String authCode = "";
            Bundle bundle = null;
            // Data, extras and the two login strings are read from the original intent before
            // launchIntent is replaced below.
            if (launchIntent != null) {
                data = launchIntent.getData();
                bundle = launchIntent.getExtras();
                uid = launchIntent.getStringExtra("alipay_user_id");
                authCode = launchIntent.getStringExtra("auth_code");
            }
            // The bookshelf intent carries the original data and extras. CLEAR_TOP|SINGLE_TOP
            // reuses an existing bookshelf instance instead of stacking a new one.
            launchIntent = new Intent(WelcomeActivity.this, ActivityBookShelf.class);
            if (data != null) {
                launchIntent.setData(data);
            }
            if (bundle != null) {
                launchIntent.putExtras(bundle);
            }
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            final boolean loginPending = !StringUtil.isEmptyNull(uid) && !StringUtil.isEmptyNull(authCode);
            // Runs on the main thread ahead of queued messages. Adding FLAG_LOGIN to pendingFlags
            // and setting FLAG_BOOKSHELF in the same runnable means no message 15 can see the
            // bookshelf done while the login bit is still missing.
            handler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    if (loginPending) {
                        pendingFlags |= FLAG_LOGIN;
                    }
                    doneFlags |= FLAG_BOOKSHELF;
                    Message msg = Message.obtain();
                    msg.what = 15;
                    handler.sendMessageAtFrontOfQueue(msg);
                }
            });
            LOG.time("welcome start Bookshelf");
            deleteOldNativeLibs();
            clearWebViewData();
            // Once the launch signal is posted, the remaining cleanup and setup run at the lowest
            // priority, leaving the CPU to the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
            try {
                Thread.yield();
            } catch (Throwable ignore) {
            }

            boolean isLoginAlipay = false;
            isLoginAlipay = loginPending;

            //点击点推进来，要把通知清除掉.
            if (bundle != null && bundle.containsKey("pushId")) {
                // A missing pushId string makes parseInt throw NumberFormatException, which is
                // logged, so the notification is simply not cancelled.
                try {
                    int notifyId = Integer.parseInt(bundle.getString("pushId"));
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(notifyId);
                } catch (NumberFormatException e) {
                    LOG.e(e);
                }
            }
            if (isLoginAlipay) {
                requestAlipayLoginInternal(uid, authCode);
            }
            //非支付宝登录时同步账号状态
            if (!isLoginAlipay) {
                // Either the platform login runs or the account state is synced, never both; the
                // choice is decided by loginPending.
                AccountRequest.syncAccountState();
            }

            // Each bundled font is installed at most once per stored flag. The flag is written
            // after the attempt whatever installFontFromAssetsInternal returns.
            if (!SPHelperTemp.getInstance().getBoolean("KEY_UZIP_FZYH", false)) {
                installFontFromAssetsInternal("FZYouH.ttf", "FZYouH", "FZYouH.ttf", 0);
                SPHelperTemp.getInstance().setBoolean("KEY_UZIP_FZYH", true);
            }

            if (!SPHelperTemp.getInstance().getBoolean("KEY_UZIP_NotoSerif", false)) {
                installFontFromAssetsInternal("Noto Serif.ttf", "Noto Serif", "Noto Serif.ftf", 1);
                SPHelperTemp.getInstance().setBoolean("KEY_UZIP_NotoSerif", true);
            }
            APP.initOnThread();

            //获取A/B Test分组id
            AbTestManager.fetchBubbleTextAbTestId();

            checkDownloadedBooks();

            // Stored download tasks are restored before they are updated.
            DownloadDispatcher.restoreTasks();
            DownloadDispatcher.updateTasks();
            //存储一下是否小米和魅族
            Util.isMIUI();
            // Called for their side effects only; the results are not used here.
            Util.isFlyme();
            CloudSyncGuide.saveNewUserTag(!Account.getInstance().isLastLoginSuccess());

            APP.registerBroadcastReceiversIfAboveAndroidN(APP.getAppContext());
        }
    });

    /**
     * Runs after the permission request. It shows loading again, records which permissions were
     * granted, and marks the request as asked when any were refused. Then it goes on to
     * initAppServices, which releases initThread.
     */
    public PermissionChecker.OnRequestListener permissionListener = new PermissionChecker.OnRequestListener() {
        @Override
        public void onRequested(boolean result) {
            showLoading();
            PermissionChecker.onRequestFinished();
            if (!result) {
                boolean isStorage = PermissionChecker.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                boolean isPhoneState = PermissionChecker.isGranted(Manifest.permission.READ_PHONE_STATE);
                PrivacyDialogs.trackAuthorityResult(isStorage, isPhoneState);
                PermissionChecker.markAsked();
            } else {
                PrivacyDialogs.trackAuthorityResult(true, true);
            }
            ActionTracker.permissionResultTime = System.currentTimeMillis();
            initAppServices();
        }
    };

    private boolean isLauncherIntent(Intent intent) {
        // Returns true only for an ACTION_MAIN intent that has the LAUNCHER category. A null
        // intent yields an empty action and returns false.
        String intentAction = (intent == null) ? "" : intent.getAction();
        Set category = (intent == null) ? null : intent.getCategories();
        return (!StringUtil.isEmptyNull(intentAction) && intentAction.equals(Intent.ACTION_MAIN)
                && category != null && category.contains(Intent.CATEGORY_LAUNCHER));
    }

    private void updateBarHeights() {
        try { // 计算状态栏和底部按钮的高度，某些特殊机型可能抛异常
            // The bar heights are measured only while MENU_HEAD_HEI is still 0, so later pauses
            // reuse the stored values.
            if (IMenu.MENU_HEAD_HEI == 0) {
                IMenu.MENU_HEAD_HEI = Util.getStatusBarHeight();
                IMenu.MENU_FOOT_HEI = Util.getBottomStatusHeight(this);
            }
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
    }

    /**
     * 判断是否scheme特殊处理方式启动
     */
    private boolean isSchemeLaunch() {
        // True only when the bookshelf is not active, the start state is not -1, and SchemeHandler
        // accepts the intent's data URI. Any exception returns false.
        try {
            boolean isBookShelfStarted = ActivityBookShelf.isBookShelfActive;
            boolean wakeUpByScheme = false;

            if (!isBookShelfStarted) {
                boolean isColdLaunch = (Device.getStartState() == -1);
                if (!isColdLaunch && getIntent() != null) {
                    Uri uri = getIntent().getData();
                    if (SchemeHandler.canHandle(uri)) {
                        wakeUpByScheme = true;
                    }
                }
            }

            return wakeUpByScheme;
        } catch (Exception e) {
            LOG.E("WelcomeActivity", Log.getStackTraceString(e));
        }
        return false;
    }

    private boolean isPushJumpIntent() {
        boolean wake = false;
        // Returns true when needSkipMain is set. It also returns true when the data URI starts
        // with the push prefix and the "action" extra parses to 2: "2" gives true, "1" gives
        // false, and a non-number throws, which is logged and gives false.
        try {
            boolean isBookShelfStarted = ActivityBookShelf.isBookShelfActive;
            if (!isBookShelfStarted) {
                boolean isColdLaunch = (Device.getStartState() == -1);
                if (!isColdLaunch) {
                    Intent intent = getIntent();
                    if (intent == null || intent.getData() == null
                            || getIntent().getExtras() == null) {
                        return false;
                    }

                    if (getIntent().getBooleanExtra("needSkipMain", false)) {
                        return true;
                    }
                    if (intent.getData().toString().toLowerCase().startsWith("three://push/getui")) {
                        String link = getIntent().getExtras().getString("action");
                        if (TextUtils.isEmpty(link)) {
                            return false;
                        }
                        if (2 == Integer.parseInt(link)) {
                            wake = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return wake;
    }

    private void handleSchemeIntent() {
        try {
            Intent intent = getIntent();
            SchemeHandler.handle(intent.getData(), jumpToScheme);
        } catch (Exception e) {
            LOG.E("WelcomeActivity", Log.getStackTraceString(e));
        }
    }

    /**
     * A small state machine. While privacy is pending and not done, it shows the agreement dialog
     * or the notice dialog, depending on shownCount. Once FLAG_PRIVACY is done, or was never
     * pending, it moves on to the permission stage and then initAppServices.
     */
    private void checkStartupDialogs() {
        if ((pendingFlags & FLAG_PRIVACY) == FLAG_PRIVACY && (doneFlags & FLAG_PRIVACY) != FLAG_PRIVACY) {
            if (PrivacyDialogs.shownCount == 0) {
                // onAttachedToWindow and onStart both call this method, so an agreement dialog
                // that is already open is not shown again.
                if (privacyDialog != null && privacyDialog.isShowing()) {
                    return;
                }
                if (PrivacyDialogs.isDisagreeExpired()) {
                    privacyDialog = PrivacyDialogs.showUserAgreementDialogWithAd(this, new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int what, Object data) {
                            if (what == APP.EVENT_BUTTON_RIGHT) {
                                PrivacyDialogs.trackAgreementClick(true);
                                PrivacyDialogs.acceptNetWarn();
                                PrivacyDialogs.netWarnAccepted = true;
                                // Setting the bit before the recursive call sends that call into
                                // the permission branch, which leads to initAppServices.
                                doneFlags |= FLAG_PRIVACY;
                                checkStartupDialogs();
                                showLoading();
                                SPHelperTemp.getInstance().setBoolean("KEY_PRIVACY_ACTION", true);
                                DialogUtil.setPrivacyAgreed(true);
                                if (!AppInitializer.isInitialized()) {
                                    AppInitializer.init(IreaderApplication.getInstance());
                                }
                                APP.initAPM(IreaderApplication.getInstance());
                                // Posted, so analytics and login setup run after the click
                                // handling has returned.
                                APP.getCurrHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        StatsReporter.init(IreaderApplication.getInstance());
                                        DiagnosisManager.init(IreaderApplication.getInstance());
                                        Diagnosis.codeLog("WelcomeActivity:showPrivacyDialog:agree", 3);
                                        if (!Account.getInstance().isLoggedIn()) {
                                            GuestLogin.start();
                                            Diagnosis.codeLog("WelcomeActivity:showPrivacyDialog:noAccount", 3);
                                        } else {
                                            LOG.D("fix_init_app_time","showPrivacyDialog -> BUTTON_YES -> init_app");
                                            AppStartReporter.Companion.reportInitApp(launchIntent,true);
                                            StatsReporter.onLoggedIn();
                                        }
                                    }
                                });
                            } else {
                                PrivacyDialogs.trackAgreementClick(false);
                                SPHelperTemp.getInstance().setBoolean("net_warn_disagree_key", true);
                                // 关闭个性化推荐功能，书城推荐使用不同意推荐的渠道号
                                SPHelperTemp.getInstance().setBoolean("PERSONAL_REC", false);
                                // Turns off personalized recommendations and switches the
                                // bookstore channel key, both in storage and in ChannelManager, to
                                // the value for users who declined.
                                SPHelperTemp.getInstance().setString("key_show_bookstore_recommend", "adzy202404");
                                ChannelManager.KEY_BOOKSTORE_PUBLISH = "adzy202404";
                                DialogUtil.setPrivacyAgreed(false);
                                PrivacyDialogs.recordDisagreeTime();
                                PrivacyDialogs.netWarnAccepted = true;
                                doneFlags |= FLAG_PRIVACY;
                                checkStartupDialogs();
                                showLoading();
                                SPHelperTemp.getInstance().setBoolean("KEY_PRIVACY_ACTION", true);
                                DiagnosisManager.init(IreaderApplication.getInstance());
                                Diagnosis.codeLog("WelcomeActivity:showPrivacyDialog:Disagree", 3);
                            }
                        }
                    });
                    // The loading indicator is hidden while the dialog is up; each choice calls
                    // showLoading again.
                    hideSplashLoading();
                    PrivacyDialogs.trackAgreementExposure();
                } else {
                    // If the earlier refusal has not yet expired, privacy counts as handled
                    // without showing a dialog.
                    PrivacyDialogs.netWarnAccepted = true;
                    doneFlags |= FLAG_PRIVACY;
                    checkStartupDialogs();
                }
            } else if (PrivacyDialogs.shownCount == 1) {
                if (tipDialog != null && tipDialog.isShowing()) {
                    return;
                }
                tipDialog = PrivacyDialogs.showNetWarnDialog(this, APP.getString(R.string.tanks_tip),
                        APP.getString(R.string.do_not_prompt), APP.getString(R.string.btn_cancel), APP.getString(R.string.btn_ok), new IDefaultFooterListener() {
                            @Override
                            public void onEvent(int what, Object data) {
                                // data carries the checkbox state, and null counts as unchecked.
                                // Only a checked box persists the acceptance; otherwise only
                                // netWarnAccepted is set. Cancel finishes the splash.
                                boolean checked = data == null ? false : (boolean) data;
                                if (what == APP.EVENT_BUTTON_RIGHT) {
                                    if (checked) {
                                        PrivacyDialogs.acceptNetWarn();
                                    }
                                    PrivacyDialogs.netWarnAccepted = true;
                                    doneFlags |= FLAG_PRIVACY;
                                    checkStartupDialogs();
                                } else {
                                    // Any button other than the right one closes the launch
                                    // screen.
                                    finish();
                                }
                            }
                        });
            }
        } else {
            String[] permissions = new String[0];
            if (PrivacyDialogs.isNetWarnAccepted()) {
                // Called for its side effect only; the result is ignored.
                APP.isTouFangChannel();
            }
            String[] denied = PermissionChecker.filterDenied(permissions);
            // Denied permissions that may still be requested are asked for after 100 ms through
            // PermissionRequestTask, which leads to permissionListener. Otherwise services start
            // at once.
            if (denied != null && denied.length > 0 && PermissionChecker.canRequest()) {
                handler.postDelayed(new PermissionRequestTask(this, permissions, denied), 100);
            } else {
                initAppServices();
            }
        }
    }

    private void updateCurrActivity() {
        // Called from onCreate, onStart, onRestart and onResume, so APP keeps pointing at this
        // screen while it is visible.
        APP.setCurrActivity(this);
        APP.welcomeActivity = this;
    }

    private void applyGrayTurn() {
        // Applies the stored gray-mode setting to the decor view. It returns early if there is no
        // window or no decor view yet.
        boolean isTurnGray = SPHelperTemp.getInstance().getBoolean("SP_KEY_TURN_GRAY_785", false);
        if (getWindow() == null) {
            return;
        }
        if (getWindow().getDecorView() == null) {
            return;
        }
        Util.performTurnGray(getWindow().getDecorView(), isTurnGray);
    }

    private void initAppServices() {
        // Device, account, A/B and analytics setup runs on the main thread. The ad decision comes
        // next, and the latch is counted down last so initThread's app initialization follows all
        // of this.
        APP.initShuMeiSDK(this);
        Device.initDevice();
        DeviceInfor.initOAID(APP.getAppContext());
        Account.getInstance().loadAccount(APP.getAppContext(), null);

        ShareConfig.load();
        AbTestManager.requestSignAbTest("f_A742EC39C91748BD9FDCCE65B11CB634");
        AbTestManager.requestBubbleAbTest("f_9DFBD1C1824C445EABBC4C6424090861");
        StatsReporter.prepare();

        if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
            StatsReporter.setUserName(Account.getInstance().getUserName());
        }

        // With the splash enabled, FLAG_AD joins pendingFlags and is marked done at once when no
        // ad loads. Otherwise it is marked later by message 22 or 24.
        if (enableSplash) {
            APP.initAdManager();

            pendingFlags |= FLAG_AD;
            // 没有开屏广告则标记广告已经完成
            if (!splashView.loadAd()) {
                doneFlags |= FLAG_AD;
            }
        }else {
            // Without a splash, ad manager setup is queued in a named task group instead of
            // running now.
            SdkInitHelper.getInstance().addTask("group_id_activitybookshelf_onwindowfocuschanged", new Runnable() {
                @Override
                public void run() {
                    APP.initAdManager();
                }
            });
        }
        initLatch.countDown();
        PolyEyeTool.resetShowPolyEyes();
    }

    private void clearCurrActivity() {
        // Cleared only if APP still points here, so a newer activity that has already registered
        // is left in place.
        if (APP.getCurrActivity() == this) {
            APP.setCurrActivity(null);
        }
    }

    private void hideSplashLoading() {
        // Loading is shown or hidden only for a new install that has a splash view.
        if (APP.isNewInstall && splashView != null) {
            splashView.hideLoading();
        }
    }

    private void showLoading() {
        if (APP.isNewInstall && splashView != null) {
            splashView.showLoading();
        }
    }

    private void deleteRecursively(File file) {
        // Walks directories depth-first but deletes only regular files, so the directory tree
        // itself is left in place. A null or missing file returns at once.
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        } else {
            LOG.D("xiaoming", "delete file " + file.getAbsolutePath());
            file.delete();
        }
    }

    private void deleteOldNativeLibs() {
        // 升级后删除之前版本安装的so包
        boolean isFirstInstallAfterUpgrade = APP.isFirstLaunchAfterUpdate;
        // Runs only on the first launch after an update. It deletes three named native libraries
        // from the app's "lib" directory if they exist.
        if (isFirstInstallAfterUpgrade) {
            Context context = APP.getAppContext();
            String soDirLocation = context.getDir("lib", 0).getAbsolutePath();
            File file1 = new File(soDirLocation + "/libBDSpeechDecoder_V1.so");
            File file2 = new File(soDirLocation + "/libgnustl_shared.so");
            File file3 = new File(soDirLocation + "/libbd_etts.so");
            if (file1.exists()) {
                file1.delete();
            }
            if (file2.exists()) {
                file2.delete();
            }
            if (file3.exists()) {
                file3.delete();
            }
        }
    }

    /**
     * 升级后清理WebView私有数据目录
     */
    private void clearWebViewData() {
        // Runs only on the first launch after an update. It clears the WebView preferences file,
        // then deletes the contents of every child of the app data directory whose absolute path
        // contains "webview" in any case, for example ".../app_webview". Any error is swallowed.
        if (!APP.isFirstLaunchAfterUpdate) {
            return;
        }
        try {
            // 先清理WebView用到的配置数据Key
            Context appContext = this.getApplicationContext();
            SharedPreferences sp = appContext.getSharedPreferences("WebViewChromiumPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            ed.clear().apply();
            // 清理升级前对应的WebView文件目录
            File dataFiles = getFilesDir();
            if (dataFiles != null && dataFiles.getParent() != null) {
                File dataDir = new File(dataFiles.getParent());
                if (dataDir.exists() && dataDir.isDirectory()) {
                    File[] children = dataDir.listFiles();
                    if (children != null) {
                        for (File child : children) {
                            String path = child.getAbsolutePath();
                            if (!TextUtils.isEmpty(path) && path.toLowerCase().contains("webview")) {
                                deleteRecursively(child);
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignore) {
        }
    }

    private void onPrivacyAgreed() {
        // Does the same work as the agree branch of the agreement dialog: records consent, marks
        // FLAG_PRIVACY, re-runs the dialog flow and starts analytics and guest login.
        PrivacyDialogs.trackAgreementClick(true);
        PrivacyDialogs.acceptNetWarn();
        PrivacyDialogs.netWarnAccepted = true;
        doneFlags |= FLAG_PRIVACY;
        checkStartupDialogs();
        showLoading();
        SPHelperTemp.getInstance().setBoolean("KEY_PRIVACY_ACTION", true);
        DialogUtil.setPrivacyAgreed(true);
        if (!AppInitializer.isInitialized()) {
            AppInitializer.init(IreaderApplication.getInstance());
        }
        APP.initAPM(IreaderApplication.getInstance());
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                StatsReporter.init(IreaderApplication.getInstance());
                DiagnosisManager.init(IreaderApplication.getInstance());
                Diagnosis.codeLog("WelcomeActivity:showPrivacyDialog:agree", 3);
                if (!Account.getInstance().isLoggedIn()) {
                    GuestLogin.start();
                    Diagnosis.codeLog("WelcomeActivity:showPrivacyDialog:noAccount", 3);
                } else {
                    LOG.D("fix_init_app_time", "showPrivacyDialog -> BUTTON_YES -> init_app");
                    AppStartReporter.Companion.reportInitApp(launchIntent, true);
                    StatsReporter.onLoggedIn();
                }
            }
        });
    }

    private void onPrivacyDisagreed() {
        // Records a refusal and allows the network notice, but unlike the dialog's refuse branch
        // it neither sets FLAG_PRIVACY nor changes the recommendation settings.
        PrivacyDialogs.trackAgreementClick(false);
        SPHelperTemp.getInstance().setBoolean("net_warn_disagree_key", true);
        DialogUtil.setPrivacyAgreed(false);
        PrivacyDialogs.recordDisagreeTime();
        PrivacyDialogs.netWarnAccepted = true;
        SPHelperTemp.getInstance().setBoolean("KEY_PRIVACY_ACTION", true);
        DiagnosisManager.init(IreaderApplication.getInstance());
        Diagnosis.codeLog("WelcomeActivity:showPrivacyDialog:Disagree", 3);
    }

    /**
     * 从assets中拷贝字体到字体目录并注册
     */
    private boolean installFontFromAssetsInternal(String assetName, String cacheName, String fontFileName, int fontType) {
        // Copies the asset to a cache path first and renames it into the font directory only after
        // a full copy, so no partial file appears at fontPath. The font is registered under the
        // name read from the file unless that name is already known. It returns true if the font
        // already exists, and false on a failed copy (-1) or any exception.
        String fontPath = PATH.getFontDir() + fontFileName;
        String cachePath = PATH.getCacheDir() + cacheName;
        if (!FILE.isExist(fontPath)) {
            try {
                FILE.delete(cachePath);
                if (FILE.copy(getResources().getAssets().open(assetName), cachePath) == -1) {
                    return false;
                }
                FILE.rename(cachePath, fontPath);
                String fontName = new FontNameReader().readName(fontPath);
                if (!FontManager.getInstance().containsFont(fontName)) {
                    TypefaceManager.getInstance().addNewFont(fontPath);
                    FontManager.getInstance().addFontToMap(fontName, fontPath, fontType);
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * On return from the background it retries the launch. If all work is done, or nothing is
     * pending, it sends 15; otherwise it re-runs the dialog flow unless required permissions are
     * still denied.
     */
    @Override
    public void onStart() {
        super.onStart();
        updateCurrActivity();
        showLoading();
        if (inBackground) {
            inBackground = false;
            if ((doneFlags & pendingFlags) == pendingFlags) {
                handler.sendEmptyMessage(15);
            } else {
                String[] denied = PermissionChecker.filterDenied(PermissionChecker.getRequiredPermissions());
                if (denied != null && denied.length != 0) {
                    if (denied != null && denied.length > 0) {
                        boolean isAccept = (pendingFlags & FLAG_PRIVACY) == FLAG_PRIVACY;
                    }
                } else if (pendingFlags == 0) {
                    handler.sendEmptyMessage(15);
                } else {
                    checkStartupDialogs();
                }
            }
        }
    }

    /**
     * The startup dialog flow starts here, once the activity's window is attached, and not in
     * onCreate.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkStartupDialogs();
    }

    /**
     * Dismissing and showing the dialog again lays it out for the new configuration.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
            privacyDialog.show();
        }
    }

    /**
     * Records cold launch and version state, chooses a real or dummy splash view, decides whether
     * privacy is pending, and always adds FLAG_BOOKSHELF. initThread is started here and blocks
     * until initAppServices runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        APP.isColdLaunch = (APP.getCurrActivity() == null) ? true : false;
        setTheme(R.style.welcome_style_onCreate);
        super.onCreate(savedInstanceState);
        // A launcher tap that only brought an existing task to the front finishes this new copy at
        // once.
        if ((getIntent() != null) && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && isLauncherIntent(getIntent())) {
            finish();
            return;
        }
        DebugDetector.startMonitor();
        reportWelcomeExpose();
        if (getIntent() != null) {
            boolean fromPush = getIntent().getBooleanExtra("fromPush", false);
            String msgId = getIntent().getStringExtra("pushId");
            if (fromPush && !TextUtils.isEmpty(msgId)) {
                BEvent.repostColdLaunch("push", msgId);
            }
        }

        updateCurrActivity();
        jumpToScheme = isSchemeLaunch();
        launchIntent = getIntent();
        if (launchIntent != null) {
            LOG.D("fix_init_app_time","welcomeActivity -> onCreate -> init_app");
            AppStartReporter.Companion.reportInitApp(launchIntent,false);
            initFromIntent = true;
        }

        SPHelper iReaderSp = SPHelper.getInstance();
        String iReaderVersion = iReaderSp.getString("iReader_version", "");
        // A stored code of 0 means a new install. A stored 120 against a current 121 means an
        // update, which sets isFirstLaunchAfterUpdate and resets A/B and shelf recommendation
        // data. Equal codes clear the flag.
        int iReaderVersionCode = iReaderSp.getInt("iReader_version_code", 0);
        // 如果是更新安装，必须保证codeVersion已经存在过
        boolean isUpdateInstall = iReaderVersionCode > 0;
        // 更新了版本，保存当前版本
        int newVersionCode = DeviceInfor.getAppVersionCode(this);
        if (iReaderVersionCode != newVersionCode) {
            iReaderSp.setInt("iReader_version_code", newVersionCode);
            if (isUpdateInstall) {
                // 是覆盖升级，非新安装
                APP.isFirstLaunchAfterUpdate = true;

                FeeAbTest.INSTANCE.resetAbResult();

                // 覆盖升级，重置书架推荐数据
                LOG.D("ShelfRecommend", "覆盖升级，重置推荐数据");
                SPHelper.getInstance().setString("shelfRecommend", "");
            } else {
                // 是新安装
                APP.isFirstLaunchAfterUpdate = false;
            }

            LOG.D("fix_init_app_time", "修正init_app埋点里的时间戳 -> sp 写入");
            iReaderSp.setLong("fix_init_app_timestamp", System.currentTimeMillis());
        } else {
            APP.isFirstLaunchAfterUpdate = false;
        }

        // 记录是否启动过
        hasStartedBefore = !TextUtils.isEmpty(iReaderVersion);
        // hasStartedBefore is true when any version string was stored before.
        iReaderSp.setBoolean("HAS_STARTED_APP", hasStartedBefore);

        boolean activated = isLauncherIntent(launchIntent);

        APP.isNewInstall = !isUpdateInstall;
        initThread.start();
        // The splash is enabled only for a launcher start of an updated install when the
        // recommendation data allows it. A scheme launch still gets the dummy view below.
        enableSplash = activated && isUpdateInstall;
        LOG.I("LOG", "enableSplash:" + enableSplash);
        boolean activateAdOption = BookRecommendData.isSplashEnabled();
        enableSplash = enableSplash && activateAdOption;
        LOG.d("ad2 welcome init enableSplash: " + enableSplash + "_isJumpToSchemePageDirect_" + jumpToScheme);
        if (!jumpToScheme && enableSplash) {

            //插件化管理开屏AD
            PluginManager.installAssetPlugin("pluginwebdiff_ad");
            boolean enableThirdAd = APP.enableThirdAdNotConsideringTime();
            boolean isInThirdTime = APP.isInThirdTime();
            LOG.d("ad2" + "enableThirdAd : " + enableThirdAd + " isInThirdTime : " + isInThirdTime);
            final String reason;
            if (enableThirdAd && isInThirdTime) {
                AdProxy adProxy = ProxyFactory.createProxy(AdProxy.class);
                if (adProxy != null) {
                    splashView = adProxy.getSplashView(this, handler);
                }
                if (splashView != null) {
                    // 广告拉取的超时时间设定
                    int duration = SPHelper.getInstance().getInt("thirdAdTimeOut", 1000);
                    splashView.setAdTimeout(duration);
                } else {
                    reason = "11-开屏广告View初始化失败";
                    BookRecommendData.reportNoSplash("11", reason);
                }
            } else {
                BookRecommendData.reportThirdAdState(enableThirdAd, isInThirdTime);
            }
            // Any missing proxy view, or one that is not a View, is replaced by WelcomeAdView,
            // because setContentView below casts splashView to View.
            if (splashView == null || !(splashView instanceof View)) {
                //防止开屏广告的proxy返回为空...
                splashView = new WelcomeAdView(this, handler);
            }
        } else {
            String reason;
            // The dummy view is used for every non-splash start; the chosen reason code is
            // reported to BookRecommendData.
            splashView = new WelcomeAdViewDummy(this, APP.isNewInstall);
            if (jumpToScheme) {
                reason = "7-scheme协议触发导致冷启动";
                BookRecommendData.reportNoSplash("7", reason);
            } else if (activateAdOption) {
                if (!activated) {
                    reason = "14-应用启动并非从桌面启动";
                    BookRecommendData.reportNoSplash("14", reason);
                } else if (!isUpdateInstall) {
                    reason = "8-新用户第一次启动、或覆盖升级安装";
                    BookRecommendData.reportNoSplash("8", reason);
                }
            }
        }
        splashView.startNightAnim();
        setContentView((View) splashView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        inBackground = false;
        NightModeHelper.apply(this, true);
        GlobalObserver.getInstance().registerNightChangeObserver(this);
        // A logged-in user without a stored refusal accepts the notice silently. A user who has
        // accepted nothing makes FLAG_PRIVACY pending. Anyone else only has the privacy action
        // recorded.
        if (Account.getInstance().isLoggedIn() && !SPHelperTemp.getInstance().getBoolean("net_warn_disagree_key", false)) {
            PrivacyDialogs.acceptNetWarn();
            SPHelperTemp.getInstance().setBoolean("KEY_PRIVACY_ACTION", true);
        } else if (!PrivacyDialogs.isNetWarnAcceptedAny()) {
            pendingFlags |= FLAG_PRIVACY;
        } else {
            SPHelperTemp.getInstance().setBoolean("KEY_PRIVACY_ACTION", true);
        }

        pendingFlags |= FLAG_BOOKSHELF;
        DeviceUtil.adaptWindow(getWindow(), (View) splashView);
        // The push agent's start call runs on TaskRunner, and only once the network notice is
        // accepted.
        if (PrivacyDialogs.isNetWarnAccepted()) {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    PushAgent.getInstance(WelcomeActivity.this).onAppStart();
                }
            });
        }
        applyGrayTurn();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the night observer registered in onCreate and clears jumpToScheme.
        clearCurrActivity();
        GlobalObserver.getInstance().unRegisterNightChangeObserver(this);
        // 重置scheme跳转标志
        jumpToScheme = false;
        HwLeakFixer.clearTextLineCache();
    }

    @Override
    public void onNightChanged() {
        splashView.startNightAnim();
    }

    /**
     * paused is static and shared. The bar heights are refreshed before super.onPause.
     */
    @Override
    public void onPause() {
        LOG.E("splash", "welcome onPause");
        paused = true;
        updateBarHeights(); // 更新状态栏、底部按钮高度变量
        super.onPause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        ReadStatistics.flush();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        updateCurrActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        updateCurrActivity();
        // A clicked ad stops message 15, so on return this opens the bookshelf directly, unless it
        // is already active.
        if (splashView.isEnterAd() && !ActivityBookShelf.isBookShelfActive) {
            Intent intent = new Intent(this, ActivityBookShelf.class);
            intent.putExtra("fromActivityWeb", true);
            startActivity(intent);
            Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Marks the screen as in the background and drops queued launch messages, so nothing launches
     * while it is hidden; onStart sends 15 again.
     */
    @Override
    public void onStop() {
        super.onStop();
        inBackground = true;
        handler.removeMessages(15);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // getNavigationBarColor exists only from API 21.
        if (hasFocus && Build.VERSION.SDK_INT >= 21) {
            SystemBarUtil.setDefaultNavigationBarColor(getWindow().getNavigationBarColor());
        }
    }

    private void reportWelcomeExpose() {
        // On a warm start with the bookshelf active, appCreateTime is zeroed, so app_to_wel is
        // reported as -1. Otherwise, with a create time of 1000 and now at 1350, it reports 350.
        if (ActivityBookShelf.isBookShelfActive) {
            ActionTracker.appCreateTime = 0;
        }
        ActionTracker.parseIntent(getIntent());
        EventMapData data = new EventMapData();
        data.page_type = "welcome";
        data.page_name = "欢迎页";
        data.cli_res_type = "expose";
        data.source = "start_time";
        Map<String, Object> map = new HashMap<>();
        map.putAll(ActionTracker.getCommonParams());
        if (ActionTracker.appCreateTime != 0) {
            map.put("app_to_wel", System.currentTimeMillis() - ActionTracker.appCreateTime);
        } else {
            map.put("app_to_wel", -1);
        }
        data.ext = map;
        //记录欢迎页的开始时间
        ActionTracker.welcomeTime = System.currentTimeMillis();
        // Both start times are set now; reportAdRequest and reportMainExpose measure from
        // welcomeToMainTime.
        ActionTracker.welcomeToMainTime = System.currentTimeMillis();
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                Util.showEvent(data, "0".equals(ActionTracker.launchType));
            }
        });
    }

    private void reportAdRequest(Message msg) {
        // The bundle's time becomes adRequestTime, falling back to now when it is 0. ad_strategy
        // is added only for the "business" ad type.
        if (isFinishing()) {
            return;
        }
        EventMapData data = new EventMapData();
        data.page_type = "ad";
        data.page_name = "广告开屏";
        data.cli_res_type = "request";
        data.source = "start_time";
        Map<String, Object> map = new HashMap<>();
        map.putAll(ActionTracker.getCommonParams());
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String adType = bundle.getString("ad_type", "");
            if (!TextUtils.isEmpty(adType)) {
                String adStrategy = bundle.getString("ad_strategy", "");
                if ("business".equals(adType) && !TextUtils.isEmpty(adStrategy)) {
                    map.put("ad_strategy", adStrategy);
                }
                map.put("ad_type", adType);
            }
            adRequestTime = bundle.getLong("time");
        }
        if (ActionTracker.welcomeToMainTime != 0) {
            map.put("wel_to_req", System.currentTimeMillis() - ActionTracker.welcomeToMainTime);
        }
        data.ext = map;
        if (adRequestTime == 0) {
            adRequestTime = System.currentTimeMillis();
        }
        map.put("operate_time", adRequestTime);
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                Util.showEvent(data);
            }
        });
    }

    private void reportAdExpose(Message msg) {
        // With a request at 5000 and an exposure time of 5800, req_to_ad is 800. adRequestTime is
        // then reset to 0, so only the first exposure after a request is reported.
        if (isFinishing() || adRequestTime == 0) {
            return;
        }

        EventMapData data = new EventMapData();
        data.page_type = "ad";
        data.page_name = "广告开屏";
        data.cli_res_type = "expose";
        data.source = "start_time";
        Map<String, Object> map = new HashMap<>();
        map.putAll(ActionTracker.getCommonParams());
        Bundle bundle = msg.getData();
        if (bundle != null && bundle.getLong("time") != 0) {
            map.put("operate_time", bundle.getLong("time"));
            map.put("req_to_ad", bundle.getLong("time") - adRequestTime);
            ActionTracker.adExposeTime = bundle.getLong("time");
        } else {
            map.put("req_to_ad", System.currentTimeMillis() - adRequestTime);
            ActionTracker.adExposeTime = System.currentTimeMillis();
        }

        adRequestTime = 0;
        data.ext = map;
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                Util.showEvent(data);
            }
        });
    }

    private void reportScreenFail(Message msg) {
        // Measured from the ad request time the same way as the exposure. Clearing adRequestTime
        // afterwards stops a later exposure report for the same request.
        if (isFinishing() || adRequestTime == 0) {
            return;
        }

        EventMapData data = new EventMapData();
        data.page_type = "screen_fail";
        data.page_name = "商业化开屏失败";
        data.cli_res_type = "expose";
        data.source = "start_time";
        Map<String, Object> map = new HashMap<>();
        map.putAll(ActionTracker.getCommonParams());
        Bundle bundle = msg.getData();
        if (bundle != null && bundle.getLong("time") != 0) {
            map.put("operate_time", bundle.getLong("time"));
            map.put("wel_to_screenfail_time", bundle.getLong("time") - adRequestTime);
            ActionTracker.screenFailTime = bundle.getLong("time");
        } else {
            map.put("wel_to_screenfail_time", System.currentTimeMillis() - adRequestTime);
            ActionTracker.screenFailTime = System.currentTimeMillis();
        }

        adRequestTime = 0;
        data.ext = map;
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                Util.showEvent(data);
            }
        });
    }

    private void reportMainExpose() {
        ActionTracker.mainExposed = true;
        EventMapData data = new EventMapData();
        data.page_type = "main";
        data.page_name = "主页面";
        data.cli_res_type = "expose";
        data.source = "start_time";
        Map<String, Object> map = new HashMap<>();
        long goalTime = System.currentTimeMillis();
        // Only a positive interval is reported. welcomeToMainTime is then zeroed, so a second call
        // adds no duration.
        if (ActionTracker.welcomeToMainTime != 0) {
            if (goalTime - ActionTracker.welcomeToMainTime > 0) {
                map.put("wel_to_main_time", goalTime - ActionTracker.welcomeToMainTime);
            }
            ActionTracker.welcomeToMainTime = 0;
        }
        map.putAll(ActionTracker.getCommonParams());
        data.ext = map;
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                Util.showEvent(data);
            }
        });
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Before starting, broadcasts a copy of the extras with the action "startActivity" and a
        // flag saying whether the intent names a component.
        Intent send = new Intent();
        send.putExtras(intent);
        send.putExtra("hasComponent", intent.getComponent() != null);
        send.setAction("startActivity");
        ActionManager.sendBroadcast(send);
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * The back key is consumed without reaching super, so back does nothing on this screen.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }

    /**
     * Each service intent is passed through IntentRedirector before the platform call; bindService
     * and stopService do the same.
     */
    @Override
    public ComponentName startService(Intent service) {
        return super.startService(IntentRedirector.redirect(this, service));
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return super.bindService(IntentRedirector.redirect(this, service), conn, flags);
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(IntentRedirector.redirect(this, name));
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Returns the application singleton instead of the base context's application context.
     */
    @Override
    public Context getApplicationContext() {
        return IreaderApplication.getInstance();
    }

    /**
     * Looks up the base context's mClassLoader field once. If the field holds a loader other than
     * the application's, it is replaced; reflection errors are ignored. The application's loader
     * is always returned.
     */
    @Override
    public ClassLoader getClassLoader() {
        if (!classLoaderFetched) {
            classLoaderField =
                    Util.getFieldInClass(
                            getBaseContext().getClass(),
                            "mClassLoader");
            classLoaderFetched = true;
        }
        if (null != classLoaderField) {
            try {
                Object obj = classLoaderField.get(getBaseContext());
                if (null != obj) {
                    if (obj != IreaderApplication.getInstance().getClassLoader()) {
                        classLoaderField.set(getBaseContext(), IreaderApplication.getInstance().getClassLoader());
                    }
                }
            } catch (Throwable e) {
            }
        }
        return IreaderApplication.getInstance().getClassLoader();
    }

    /**
     * If the framework's Resources differ from the application's, they are written into both
     * contexts' mResources, and the application's Resources are returned.
     */
    @Override
    public Resources getResources() {
        Resources mutable = IreaderApplication.getInstance().getResources();
        if (super.getResources() != mutable) {
            Util.setFieldAllClass(getBaseContext(), "mResources", mutable);
            Util.setFieldAllClass(this, "mResources", mutable);
        }
        return mutable;
    }

    /**
     * The layout inflater gets its mContext set to this activity through reflection before it is
     * returned; any other service name goes to super.
     */
    @Override
    public Object getSystemService(String name) {
        if ("layout_inflater".equals(name)) {
            LayoutInflater mInflater = (LayoutInflater) super.getSystemService(name);
            mInflater.cloneInContext(this);
            Util.setField(mInflater, "mContext", this);
            return mInflater;
        }
        return super.getSystemService(name);
    }

    /**
     * When the application's Resources have changed since cachedResources, the new Resources are
     * pushed in and both mTheme fields are nulled. super.getTheme then builds a new theme, all
     * under the activity's lock.
     */
    @Override
    public Resources.Theme getTheme() {
        synchronized (this) {
            Resources mutable = IreaderApplication.getInstance().getResources();
            if (null != mutable && cachedResources != mutable) {
                cachedResources = mutable;
                Util.setFieldAllClass(getBaseContext(), "mResources", mutable);
                Util.setFieldAllClass(getBaseContext(), "mTheme", null);
                Util.setFieldAllClass(this, "mResources", mutable);
                Util.setField(this, "mTheme", null);
            }
            return super.getTheme();
        }
    }
}
