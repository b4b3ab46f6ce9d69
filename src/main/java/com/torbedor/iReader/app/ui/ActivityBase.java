package com.torbedor.iReader.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.WindowControl;

/**
 * The base of the app's screens. It gives each screen a main-thread handler whose messages reach
 * handleMessage, a WindowControl for the windows shown over it, a CoverFragmentManager for its
 * stacked pages, the progress dialog and the alert dialog, and the toolbar found in its layout.
 * Its content is laid in a night-shadow frame, which darkens it in night mode.
 */
public class ActivityBase extends FragmentActivity implements Handler.Callback {

    /**
     * Pages hosted by hand (CoverFragmentManager, MainTabFragment's tabs) each set their child
     * factory on the inflater their host gives them, so each caller gets its own copy.
     */
    @Override
    public Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            return ((LayoutInflater) super.getSystemService(name)).cloneInContext(this);
        }
        return super.getSystemService(name);
    }


    protected Handler mHandler;
    /** Messages the screen leaves (dialogs, toasts, book opening, payment results...) go on to it. */
    protected HandlerMessageHelper<ActivityBase> mHandlerHelper;
    protected WindowControl mControl;
    protected CoverFragmentManager mFragmentManager;
    protected Toolbar mToolbar;
    /**
     * Set by a screen when a new intent reached it; cleared once the screen has resumed.
     */
    protected boolean mHasNewIntent;
    private NightShadowFrameLayout mNightShadowView;
    private DialogProgress mDialogProgress;
    private AlertDialogController mAlertDialogController;
    private boolean mIsNight;
    /** The floating button of the book read aloud; made on resume while one plays or is paused. */
    public com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayFloatView mPlayFloatView;
    /** Told when a share started from this screen is done. */
    protected com.torbedor.iReader.Platform.Share.OnShareSuccessListener mShareSuccessListener;

    public void setOnShareListener(com.torbedor.iReader.Platform.Share.OnShareSuccessListener listener) {
        mShareSuccessListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mHandlerHelper = new HandlerMessageHelper<>(this, this, this);
        mHandler = new Handler(Looper.getMainLooper(), mHandlerHelper);
        mControl = new WindowControl(this);
        mFragmentManager = new CoverFragmentManager(this);
        beforeOnCreate();
        if (isSupportTranslucentBar()) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setCurrAcvitity();
        mIsNight = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    /**
     * Gives the window the reading brightness: the system's when it follows the system, else the
     * stored one.
     */
    public void setBrightnessToConfig() {
        com.torbedor.iReader.read.Config.Config_Read config = ConfigMgr.getInstance().getReadConfig();
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = config.mEnableAutoBrightness
                ? android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : config.mBrightness;
        getWindow().setAttributes(lp);
    }

    /** Gives the window back the system brightness. */
    public void setBrightnessToSystem() {
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(lp);
    }

    /** The system's screen-off timeout in ms as a reading screen last read it (0: not known). */
    public int mScreenTimeOut;

    /** A touch on a reading screen: the screen is kept on again, until the screen-off timeout when it is known. */
    public void restScreenOn() {
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View decor = getWindow().getDecorView();
        decor.removeCallbacks(mOffScreenRunnable);
        if (mScreenTimeOut > 0) {
            decor.postDelayed(mOffScreenRunnable, mScreenTimeOut);
        }
    }

    /** While true (auto reading) offScreenOn leaves the screen on. */
    public boolean mForceScreenOn;

    public final Runnable mOffScreenRunnable = this::offScreenOn;

    /** The screen may go off again after the system timeout. */
    public void offScreenOn() {
        if (!mForceScreenOn) {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void showSystemStatusBar() {
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void hideSystemStatusBar() {
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** The screen has a navigation bar of its own. */
    public boolean phoneHasNav() {
        return com.torbedor.iReader.app.DeviceInfor.getNavigationBarHeight(this) > 0;
    }

    public boolean isScreenPortrait() {
        return getResources().getConfiguration().orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isInMultiWindow() {
        return android.os.Build.VERSION.SDK_INT >= 24 && isInMultiWindowMode();
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Returns true when the message was handled; the base screen handles none and passes each on
     * to onHandleMessage.
     */
    public boolean handleMessage(Message msg) {
        onHandleMessage(msg);
        return false;
    }

    /** A screen's own handling of the messages sent to its handler (the base screen has none). */
    protected void onHandleMessage(Message msg) {
    }

    public WindowControl getWindowControl() {
        return mControl;
    }

    public CoverFragmentManager getCoverFragmentManager() {
        return mFragmentManager;
    }

    public AlertDialogController getAlertDialogController() {
        if (mAlertDialogController == null) {
            mAlertDialogController = new AlertDialogController();
        }
        return mAlertDialogController;
    }

    /**
     * Shows the loading dialog with msg (the default loading text when msg is empty).
     */
    public void showProgressDialog(String msg) {
        if (isFinishing()) {
            return;
        }
        if (mDialogProgress == null) {
            mDialogProgress = new DialogProgress();
        }
        mDialogProgress.init();
        mDialogProgress.show(msg);
    }

    /**
     * As showProgressDialog(msg); when the user cancels the dialog, listener gets param.
     */
    public void showProgressDialog(String msg, APP.OnDialogEventListener listener, Object param) {
        if (mDialogProgress == null) {
            mDialogProgress = new DialogProgress();
        }
        mDialogProgress.setDialogListener(listener, param);
        showProgressDialog(msg);
    }

    public void showProgressDialog(String msg, Bundle data) {
        showProgressDialog(msg, null, data);
    }

    public boolean isDialogProgressShown() {
        return getProgressTip() != null;
    }

    /** listener hears param when the user cancels the progress dialog. */
    public void setDialogListener(APP.OnDialogEventListener listener, Object param) {
        if (mDialogProgress == null) {
            mDialogProgress = new DialogProgress();
        }
        mDialogProgress.setDialogListener(listener, param);
    }

    /** listener hears the buttons of the next alert dialog (message 3103), with param as their data. */
    public void setDialogEventListener(final IDefaultFooterListener listener, final Object param) {
        getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int event, Object data) {
                listener.onEvent(event, param);
            }
        });
    }

    /** The cancel listener of the progress dialog when it is a DialogCancelListener. */
    public APP.DialogCancelListener getDialogProgressListener() {
        APP.OnDialogEventListener listener = mDialogProgress == null ? null : mDialogProgress.getDialogListener();
        return listener instanceof APP.DialogCancelListener ? (APP.DialogCancelListener) listener : null;
    }

    /** The text of the progress dialog showing, null when none shows. */
    public String getProgressTip() {
        return mDialogProgress == null ? null : mDialogProgress.getShowingText();
    }

    public void hideProgressDialog() {
        if (mDialogProgress != null) {
            mDialogProgress.hide();
        }
    }

    /** Cancels the progress dialog: its cancel listener is told, as on the Back key. */
    public void cancelProgressDialog() {
        if (mDialogProgress != null) {
            mDialogProgress.cancel();
        }
    }

    /** A screen's own step before the window is made (it may read its intent); none here. */
    public void beforeOnCreate() {
    }

    /** Whether the screen's content goes under a translucent status bar. */
    public boolean isSupportTranslucentBar() {
        return false;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        onCustomMultiWindowChanged(isInMultiWindowMode);
    }

    /** The split screen was entered or left. */
    public void onCustomMultiWindowChanged(boolean isInMultiWindowMode) {
        APP.isInMultiWindowMode = isInMultiWindowMode;
    }

    /**
     * Whether a swipe from the left edge may close this screen.
     */
    public boolean isEnableGuesture() {
        return mFragmentManager == null || mFragmentManager.getFragmentCount() <= 1;
    }

    /**
     * Whether the screen follows the night mode; screens whose content keeps its own colours
     * answer false.
     */
    public boolean isSupportNight() {
        return true;
    }

    /**
     * True for the PDF reading screen, which keeps its own system bars.
     */
    public boolean isActivityPDF() {
        return getClass().getName().endsWith(".ActivityPDF2");
    }

    /**
     * Whether the status bar can be drawn over the content (API 19 and up).
     */
    public boolean isTransparentStatusBarAble() {
        return android.os.Build.VERSION.SDK_INT >= 19;
    }

    /**
     * The day/night mode or the skin changed; the screen and its pages redraw themselves.
     */
    public void onThemeChanged(boolean themeChanged) {
        if (mFragmentManager != null && mFragmentManager.getTopFragment() != null) {
            mFragmentManager.getTopFragment().onThemeChanged(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
        }
        getWindow().getDecorView().invalidate();
    }

    /**
     * Called from onResume when the night mode changed while the screen was in the background.
     */
    public void onNightChanged() {
        if (mNightShadowView != null && isSupportNight()) {
            mNightShadowView.startNightAnim(ConfigMgr.getInstance().getGeneralConfig().mEnableNight);
        }
        onThemeChanged(true);
    }

    /**
     * Fills the toolbar of the layout; the base screen shows its title there.
     */
    public void assembleToolbar() {
        mToolbar.setTitle(getTitle());
    }

    @Override
    public void setContentView(int layoutResID) {
        mNightShadowView = new NightShadowFrameLayout(this);
        getLayoutInflater().inflate(layoutResID, mNightShadowView, true);
        super.setContentView(mNightShadowView);
        initToolbar();
    }

    @Override
    public void setContentView(View view) {
        if (view instanceof NightShadowFrameLayout) {
            mNightShadowView = (NightShadowFrameLayout) view;
        } else {
            mNightShadowView = new NightShadowFrameLayout(this);
            mNightShadowView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        super.setContentView(mNightShadowView);
        initToolbar();
    }

    /**
     * The frame around the content that darkens it in night mode; null before setContentView.
     */
    public NightShadowFrameLayout getNightShadowView() {
        return mNightShadowView;
    }

    /**
     * Finishes the launch screen once this screen can be seen.
     */
    protected void closeWelcomeActivity() {
        DeviceInfor.closeWelcomeActivity();
    }

    /**
     * Tells the user when the external storage (where books are kept) cannot be used.
     */
    protected void alertSdcard() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            APP.showToast(R.string.tip_sdcard_error);
        }
    }

    /** Finds the layout's toolbar and wires it; a screen without one skips this. */
    public void initToolbar() {
        findToolbar();
    }

    /** Makes this screen the app's current one (on create and on resume). */
    public void setCurrAcvitity() {
        APP.setCurrActivity(this);
    }

    /** Whether the start ad may show over this screen when the app comes back to the front. */
    public boolean isSupportStartShowAd() {
        return true;
    }

    private void findToolbar() {
        mToolbar = findToolbar(getWindow().getDecorView());
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigationClick(v);
                }
            });
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(android.view.MenuItem item) {
                    return onToolMenuItemClick(item);
                }
            });
            assembleToolbar();
        }
    }

    /** A toolbar menu item was tapped; true when it was handled. */
    public boolean onToolMenuItemClick(android.view.MenuItem item) {
        return false;
    }

    /** Closes the soft keyboard over the activity's window. */
    public void hideSoftInput(android.app.Activity activity) {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /** The toolbar's back button: goes back. */
    public void onNavigationClick(View v) {
        onBackPressed();
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar found = findToolbar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return (mControl != null && mControl.dispathKey(event)) || super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        if (mFragmentManager != null && mFragmentManager.onBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        mFragmentManager.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        setCurrAcvitity();
        mFragmentManager.onResume();
        mHasNewIntent = false;
        if (mPlayFloatView == null && app.playback.PlayFloatManager.getInstance().getPlayState() != app.playback.PlayFloatManager.STATE_NONE) {
            mPlayFloatView = app.playback.PlayFloatManager.getInstance().createView(this, false, false);
            int size = com.torbedor.iReader.tools.Util.dipToPixel(this, 48);
            addContentView(mPlayFloatView, new android.widget.FrameLayout.LayoutParams(size, size, android.view.Gravity.BOTTOM | android.view.Gravity.END));
        }
        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        if (night != mIsNight) {
            mIsNight = night;
            onNightChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mFragmentManager.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mFragmentManager.onStop();
    }

    @Override
    public void onDestroy() {
        hideProgressDialog();
        if (mAlertDialogController != null) {
            mAlertDialogController.dismiss();
        }
        mControl.dismissAll();
        mFragmentManager.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        mHandlerHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mFragmentManager.onActivityResult(requestCode, resultCode, data);
        mHandlerHelper.onActivityResult(requestCode, resultCode, data);
    }
}
