package com.torbedor.iReader.cartoon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.promo.VipPopupFetcher;
import app.readtime.ReadTimeTracker;
import app.payment.CloseOrderHelper;
import account.login.LoginHelper;

import comic.ArrayIterators;
import comic.ComicNavigator;
import comic.CartoonChapter;
import comic.CartoonReader;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.view.CartoonInfoView;
import com.torbedor.iReader.cartoon.view.CartoonListView;
import com.torbedor.iReader.cartoon.view.CartoonPageView;
import com.torbedor.iReader.cartoon.view.CartoonSaleView;
import com.torbedor.iReader.cartoon.view.CartoonViewPager;
import com.torbedor.iReader.cartoon.view.DanmuInfoView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.setting.ui.ActivitySettingProtectEyes;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.ListenerBright;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowCartoonRead;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.WindowReadBright;

import base.BaseActivity;
import base.ListenInfo;

import barrage.BarrageController;

import display.DeviceUtil;
import display.InsetsHelper;

/**
 * 卡通阅读界面
 */

public class ActivityCartoon extends BaseActivity implements ListenInfo, CartoonSaleView.SaleListener {

    public static final int CARTOON_STATE_READY = 2;
    public static final int LOAD_STATE_END = 1;
    public static final int ORDER_REVERSE = 2;
    public static long lastCartoonId = -1;

    public RelativeLayout bottomLayout;
    public NightShadowFrameLayout nightShadowLayout;
    public SystemBarTintManager systemBarTint;
    public int screenOffTimeout;
    public CartoonReader cartoonReader;
    public SparseArray<CartoonChapter> cartoonArray;
    public CartoonListView listView;
    public CartoonViewPager viewPager;
    public CartoonPagerAdaper cartoonAdaper;
    public CartoonPageView pageView;
    public CartoonPageView currentPageView;
    public CartoonInfoView infoView;
    public WindowCartoonRead mCartoonMenuWindow;
    public DanmuInfoView danmuView;
    public View rootView;

    public BroadcastReceiver screenReceiver;
    public BarrageController danmuCtrl;
    public boolean isPendingRequest;
    public boolean hasLoadFailed;
    public VipPopupFetcher model;
    public ArrayIterators bookInfo;
    public boolean autoOrientation = true;
    public boolean canLoad = true;
    public CartoonObservable observable = new CartoonObservable();

    private void registerCartoonReceivers() {
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_TIME_TICK.equals(action))
                    getInfoView(ActivityCartoon.this).updateTime();
                else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    int level = intent.getIntExtra("level", 0);
                    int total = intent.getIntExtra("scale", 100);
                    getInfoView(ActivityCartoon.this).updateBattery(level, total);
                } else if ("showPayCloseDialog".equals(intent.getAction())) {
                    LOG.D("CloseOrder", "onReceive");
                    boolean isBalanceEnough = intent.getBooleanExtra("isBalanceEnough", true);
                    String closeDialogOrderUrl = intent.getStringExtra("closeDialogOrderUrl");
                    String closeDialogPicUrl = intent.getStringExtra("closeDialogPicUrl");
                    String closeDialogWindowId = intent.getStringExtra("closeDialogWindowId");
                    if (getBookController(ActivityCartoon.this) != null) {
                        try {
                            CloseOrderHelper.showCloseDialog(ActivityCartoon.this, getBookController(ActivityCartoon.this).getBookId()
                                    , String.valueOf(getBookController(ActivityCartoon.this).cartoonId)
                                    , isBalanceEnough, closeDialogOrderUrl, closeDialogPicUrl, closeDialogWindowId);
                        } catch (Exception e) {
                            LOG.e(e);
                        }
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction("showPayCloseDialog");
        registerReceiver(screenReceiver, intentFilter);
    }

    private void initBrightnessWindow(final WindowReadBright window) {
        window.isImmersive = isEnableImmersive();
        window.setListenerWindowStatus(new ListenerWindowStatus() {
            @Override
            public void onOpened(int windowId) {

            }

            @Override
            public void onClosed(int windowId) {
                SystemBarUtil.closeNavigationBar(ActivityCartoon.this);
            }
        });
        // 夜间模式和日间模式下亮度存储不同
        boolean isAutoBright;
        float brightValue;
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            isAutoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightValue = ConfigMgr.getInstance().getReadConfig().mBrightnessForNight;
        } else {
            isAutoBright = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightValue = ConfigMgr.getInstance().getReadConfig().mBrightness;
        }
        window.init(100, 10, (int) (brightValue * 100), 1, isAutoBright);
        if (!ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme);
        }
        window.setListenerBright(new ListenerBright() {

            @Override
            public void onSwitchSys(boolean isOpen) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    getConfigChanger(ActivityCartoon.this).enableNeightAutoBrightness(isOpen);
                } else {
                    getConfigChanger(ActivityCartoon.this).enableAutoBrightness(isOpen);
                }
                if (isOpen) {
                    setBrightnessToSystem();
                } else {
                    setBrightnessToConfig();
                }
            }

            @Override
            public void onSwitchNight(boolean isNight) {

            }

            @Override
            public void onChangeBright(float progress) {
                if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
                    getConfigChanger(ActivityCartoon.this).neightBrightnessTo(progress / 100);
                    getConfigChanger(ActivityCartoon.this).enableNeightAutoBrightness(false);
                    window.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight);
                } else {
                    getConfigChanger(ActivityCartoon.this).brightnessTo(progress / 100);
                    getConfigChanger(ActivityCartoon.this).enableAutoBrightness(false);
                    window.onChangeSysSwitch(ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness);
                }
                window.setEnableSysBright(false);
                setBrightnessToConfig();
                setPaySaleShown(ActivityCartoon.this, true);
            }
        });

        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("tg", !ConfigMgr.getInstance().getReadConfig().mProtectEyes ? "1" : "0");
                map.put("bid", getBookController(ActivityCartoon.this).getBookId());
                BEvent.event("eyeProtec_open", map);
                Util.changeProtectEyesMIUILocal(!ConfigMgr.getInstance().getReadConfig().mProtectEyes);
                if (ConfigMgr.getInstance().getReadConfig().mProtectEyes) {
                    window.setEyeProctectBg(R.drawable.menu_eyes_icon2, "#888bb900");
                } else {
                    window.setEyeProctectBg(R.drawable.menu_eyes_icon1, "#999999");
                }
            }
        });

        window.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                getWindowControl2(ActivityCartoon.this).dissmiss(window.getId());
                APP.startActivity(new Intent(ActivityCartoon.this, ActivitySettingProtectEyes.class));
                Util.overridePendingTransition(ActivityCartoon.this, R.anim.push_left_in, R.anim.push_left_out);
                return false;
            }
        });
    }

    public static WindowControl getWindowControl2(ActivityCartoon context) {
        return context.mControl;
    }

    private void setDanmuVisibility(int visibility) {
        View view = danmuView;
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private void setupDanmuButton() {
        danmuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Util.inQuickClick(800)) {
                    return;
                }
                if (getBookController(ActivityCartoon.this) != null && getBookController(ActivityCartoon.this).getCurrentInfo() != null) {
                    reportClickEvent(ActivityCartoon.this, "reading", getBookController(ActivityCartoon.this).getCurrentInfo().mName, getBookController(ActivityCartoon.this).getBookId(), isRequestPending(ActivityCartoon.this) ? "danmaku_edit" : "danmaku_open", null);
                }
                if (isRequestPending(ActivityCartoon.this)) {
                    if (PluginRely.isLoginSuccess()) {
                        getEditorView(ActivityCartoon.this).setVisibility(View.VISIBLE);
                    } else {
                        LoginHelper.startLogin(ActivityCartoon.this);
                    }
                } else {
                    finishPendingWork(ActivityCartoon.this);
                }
            }

        });
    }

    private void showNetAlertDialog() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.cartoon_window_net_alert, null);
        Util.applyAlertDialogCenterMargin(root);
        ((TextView) root.findViewById(R.id.delete_source_show)).setText(R.string.chapter_net_not_remind);
        ((CheckBox) root.findViewById(R.id.delete_source_checkbox)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(!view.isSelected());
                CartoonHelper.setNetAlertRemind(!view.isSelected());
            }
        });

        getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object data) {
                getDanmuCtrl(ActivityCartoon.this).delay(5000L);
                boolean isCheck = which == 11;
                if (which == 1) {
                    getBookController(ActivityCartoon.this).settings.setTipShown(false);
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("set", "2");
                    BEvent.event("readTip_click", map);
                    applyWindowFlag(ActivityCartoon.this, 8);
                    return;
                }
                if (isCheck) {
                    getBookController(ActivityCartoon.this).settings.setTipShown(true);
                    applyWindowFlag(ActivityCartoon.this, 0);
                } else {
                    getBookController(ActivityCartoon.this).settings.setTipShown(false);
                }
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("set", isCheck ? "1" : "2");
                BEvent.event("readTip_click", map);
            }
        });
        getAlertDialogController().showDialog(this, root, "", R.array.cartoon_net_alert, true, false);
    }

    private void initViews() {

        nightShadowLayout = (NightShadowFrameLayout) findViewById(R.id.layout_cartoon_browser);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            nightShadowLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    boolean isInsetsChanged = false;
                    if (insets == null) {
                        Config_Read.mSystemWindowInsetRight = 0;
                        Config_Read.mSystemWindowInsetLeft = 0;
                        Config_Read.mSystemWindowInsetBottom = 0;
                    } else {
                        isInsetsChanged = (Config_Read.mSystemWindowInsetRight != insets.getSystemWindowInsetRight()
                                && Config_Read.mSystemWindowInsetLeft != insets.getSystemWindowInsetLeft()) ? true
                                : false;
                        Config_Read.mSystemWindowInsetRight = insets.getSystemWindowInsetRight();
                        Config_Read.mSystemWindowInsetLeft = insets.getSystemWindowInsetLeft();
                        Config_Read.mSystemWindowInsetBottom = insets.getSystemWindowInsetBottom();
                    }

                    if (getCartoonWindow(ActivityCartoon.this) != null && isInsetsChanged) {
                        getCartoonWindow(ActivityCartoon.this).adjustPadding();
                    }
                    if (DeviceUtil.isInsetsSupported()) {
                        InsetsHelper.getInstance().setInsets(insets);
                        refreshLayout(ActivityCartoon.this);
                    }

                    return insets;
                }
            });
        }
        infoView = (CartoonInfoView) findViewById(R.id.cartoon_bottom_info_layout);
        danmuView = (DanmuInfoView) findViewById(R.id.tv_cartoon_bottom_danmu_info);
        pageView = (CartoonPageView) findViewById(R.id.cartoon_loading_error_view);

        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_view);
        danmuCtrl = new BarrageController();
        danmuOpened = ConfigMgr.getInstance().getReadConfig().isCartoonDanmuOpened();
        danmuView.setClosed(!danmuOpened);
        setupDanmuButton();
    }

    public boolean danmuOpened;

    private void updateCurrentPage(final boolean autoOrientation) {
        ViewGroup container = getPageContainer();
        if (container != null) {
            if (autoOrientation) {
                if (container instanceof CartoonViewPager) {
                    CartoonPageView current = cartoonAdaper.getCurrentView();
                    showPageView((CartoonPageView) current);
                } else if (container instanceof CartoonListView) {
                    CartoonListView listView = this.listView;
                    CartoonPageView current = (CartoonPageView) listView.getChildAt(listView.getFirstVisiblePosition());
                    showPageView((CartoonPageView) current);
                }
            } else {
                int childCount = container.getChildCount();
                if (childCount > 0) {
                    // 从最后一个子页向前查找当前页
                    for (int i = childCount - 1; i >= 0; i--) {
                        CartoonPageView pageView = (CartoonPageView) container.getChildAt(i);
                        CartoonChapter.ChapterTag tag = (CartoonChapter.ChapterTag) pageView.getTag(R.id.tag_key);
                        handleTag(tag);
                        if (!autoOrientation && ComicNavigator.isNavigable(tag) && pageView.getPageIndex() == bookInfo.pageIndex) {
                            pageView.bind(cartoonReader, bookInfo, this);
                            setDanmuVisibility(View.GONE);
                            boolean isPortrait = CartoonHelper.isAutoOrientation(bookInfo.readMode);
                            setOrientationLock(isPortrait);
                            pageView.setPortrait(isPortrait);
                            currentPageView = pageView;
                            return;
                        }
                    }
                } else {
                    showPageView(pageView);
                }
            }
        } else {
            showPageView(pageView);
        }
    }

    private void initReadStat() {
        if (readStat == null && cartoonReader != null) {
            int mBookId = (int) cartoonReader.cartoonId;
            readStat = new ReadTimeTracker(28, Util.getIntValue(cartoonReader.getBookId()), mBookId, 0, 0, 0);
        }
    }

    private void initRestTimer() {
        // 451: 休息提醒消息，mRestMindTime 以分钟为单位
        getHandler().removeMessages(451);
        long restMindTime = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        if (restMindTime > 0) {
            getHandler().sendEmptyMessageDelayed(451, restMindTime * 60000);
        }
        try {
            screenOffTimeout = Settings.System.getInt(getContentResolver(), "screen_off_timeout");
            restScreenOn();
        } catch (Settings.SettingNotFoundException e) {
            LOG.e(e);
        }
    }

    public static void callSetPageOffset(ActivityCartoon cartoon, int width, int height) {
        cartoon.setPageOffset(width, height);
    }

    public static ConfigChanger getConfigChanger(ActivityCartoon cartoon) {
        return cartoon.configChanger;
    }

    public static void callRefreshCartoon(ActivityCartoon cartoon) {
        cartoon.refreshCartoon();
    }

    public static SystemBarTintManager getSystemBarTint(ActivityCartoon cartoon) {
        return cartoon.systemBarTint;
    }

    public static ArrayIterators getBookInfo(ActivityCartoon cartoon) {
        return cartoon.bookInfo;
    }

    public static WindowControl getWindowController(ActivityCartoon cartoon) {
        return cartoon.mControl;
    }

    public static CartoonPageView getCurrentPageView(ActivityCartoon cartoon) {
        return cartoon.currentPageView;
    }

    public static boolean setHasLoadFailed(ActivityCartoon cartoon, boolean failed) {
        cartoon.hasLoadFailed = failed;
        return failed;
    }

    public static boolean getCanLoad(ActivityCartoon cartoon) {
        return cartoon.canLoad;
    }

}
