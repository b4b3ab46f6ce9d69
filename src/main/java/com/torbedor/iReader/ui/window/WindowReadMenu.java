/*
 * A bottom reading menu for a book reader, shown as a WindowBase window. It builds the chapter
 * jump seek bar, a brightness panel, a settings panel (font size, font family, backgrounds,
 * spacing styles, flip mode), a row of menu items, and a floating row with the listen button, a
 * circle entry, a play float view and a hot-chapter alert. Callers first fill its state through
 * the setters and initWindowReadProgress; build then inflates and wires the views and applies
 * colours through setReadTheme. Reading progress comes from the LayoutCore, either as a page index
 * or as a position fraction scaled by mPercentScale. User actions go back out through mWindowMenu,
 * mStyleListener, mFontListener, mBrightListener and mChangeSeekListener.
 */
package com.torbedor.iReader.ui.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import circle.CircleHelper;

import com.vellelor.iReaderFree.R;
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayFloatView;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.Line_SwitchCompat_Land;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.extension.view.ImageStyleView;
import com.torbedor.iReader.ui.extension.view.ImageView_TH;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import app.reader.style.CustomStyleSummary;
import readconfig.ReadThemeConfig;
import download.DownloadInfo2;
import switcher.SwitchListener;
import book.Book;
import config.ConfigCenter;
import listener.ChangeSeekListener;
import styleaction.ItemActionListener;

import analytics.EventLogger;
import app.playback.PlayFloatManager;
import app.beldavik.ReadingTracker;
import app.beldavik.Contents;
import app.core.FontManager;
import app.util.DeviceUtil;
import app.util.StorageUtils;
import util.StringUtil;
import app.reader.chapend.BookReadLogger;
import app.reader.chapend.ThemeColors;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Call setMenus, initWindowReadProgress, initBright, setListenerFont, setPreNextClickListener and
 * setListenerSeekBtnClick before build. build reads mMenuItems, mMuilt, mCurProgress,
 * mCurBrightProgress, mFontSize and the listeners directly, and onChangeDivideStatus dereferences
 * mLayoutCore.
 */
public class WindowReadMenu extends WindowBase {
    /**
     * CHANGE_THEME and CHANGE_STYLE are the action codes passed with a CustomStyleSummary to
     * mStyleListener.onAction. CHANGE_FONT_SIZE is the what code of the delayed message that
     * mFontHandler handles.
     */
    public static final int CHANGE_THEME = 1;
    public static final int CHANGE_STYLE = 2;
    public static final int CHANGE_FONT_SIZE = 3;
    /**
     * Fallback font label. It is used when the configured family is empty, as the first entry in
     * resolveFontDisplayName, and to skip mapped fonts that carry this same name.
     */
    public static final String DEFAULT_NAME = "系统默认";

    public String mChapterName;
    public ArrayList<MenuItem> mMenuItems;
    /**
     * Bounds of the jump seek bar. In page mode mMaxValue is the last page index (page count minus
     * one). In percent mode it is mPercentScale.
     */
    public int mMinValue, mMaxValue;
    /**
     * Step size of the minus and plus buttons on both seek bars. The minus button gets -mMuilt and
     * the plus button gets +mMuilt. initWindowReadProgress sets it, so that call must come before
     * build.
     */
    public int mMuilt = 1;
    public ListenerBright mBrightListener;
    public ListenerFont mFontListener;
    /**
     * The seek position. It stays -1 until setProgress, initWindowReadProgress or
     * onChangeDivideStatus writes it, and the seek listener updates it as the user drags.
     */
    public int mCurProgress = -1;
    public View mJumpLayout;
    public View mBrightLayout;
    public View mBottomPopView;
    public ViewGroup mSettingLayout;
    public Line_SeekBar mJumpSeekBar;
    public Line_SeekBar mBrightSeekBar;
    public SeekBar mDisableSeekBar;
    public View.OnClickListener mPreNextListener;
    public TextView mChapNameText;
    public TextView mPagePercentText;
    public TextView mFontSizeText;
    public TextView mPreChapText;
    public TextView mNextChapText;
    public ImageView mFontMinusView;
    public ImageView mFontAddView;
    public TextView mFontTextView;
    public ImageView mResetView;
    /**
     * Brightness seek value in the 10..100 range given to initSeek. It stays -1 until initBright
     * supplies it.
     */
    public int mCurBrightProgress = -1;
    public boolean mSysBright, mIsNight, mProtectEyesFlag;
    public Line_SwitchCompat_Land mSysBrightSwitch;
    public Line_SwitchCompat_Land mProtectEyesSwitch;

    public TextView mIfengTextSwitch;
    public ImageView mIfengImageSwitch;
    public ListenerSeekBtnClick mSeekBtnClick;
    public ChangeSeekListener mChangeSeekListener;
    public WindowReadFlipMode mWindowReadType;
    public boolean mShowAdFree = false;
    public ItemActionListener mStyleListener;
    public int mFontSizeMin, mFontSizeMax;
    public int mFontSize;
    public String mFontDisplayName;
    public boolean mIsTeenagersMode;

    public IWindowMenu mWindowMenu;
    public FrameLayout mMoreSettingLayout;
    public TextView mMoreSettingText;
    /**
     * A position fraction of 0.1234 maps to progress 1234, so the percent text has a resolution of
     * 0.01%.
     */
    public final int mPercentScale = 10000; /*百分比基数*/
    public Map<String, CustomStyleSummary> mStyles;
    public Map<String, CustomStyleSummary> mThemes;
    public Map<String, CustomStyleSummary> mLayouts;
    public CustomStyleSummary mDefaultStyle;
    public ViewGroup mThemeContainer;
    public ViewGroup mStyleContainer;
    public ImageStyleView mBackgroundView;
    public ImageStyleView mSpaceView;
    public ImageStyleView mLayoutStyleView;
    /**
     * The child index of the selected background swatch, written by changeThemeSelected.
     */
    public int mCurThemeIndex;
    public int mCurStyleIndex;
    public View mDividerView;

    public TextView mFontSizeLabel;
    public TextView mReadThemeLabel;
    public TextView mReadStyleLabel;
    public TextView mFlipModeText;
    public LayoutCore mLayoutCore;
    public boolean mIsPageMode;
    /**
     * Mirrors LayoutCore.isDividePageFinished. While it is false in page mode, the percent text
     * shows the paging notice instead of page numbers.
     */
    public boolean mIsDividePageFinished = true;

    public LinearLayout mMenuLayout;

    /**
     * The "0.00" formatter that setPagePercent uses. It is created only in initWindowReadProgress,
     * so percent-mode text needs that call first.
     */
    public DecimalFormat mPercentFormat;

    public RelativeLayout mFloatContainer;
    public RelativeLayout mHotAlertLayout;
    public View mHotAlertBackground;
    public TextView mHotAlertText;
    public ImageView mHotAlertArrow;
    public TextView mNightModeText;
    public ImageView_TH mNightModeImage;
    public ImageView mIdeaEntranceView;
    public boolean mIsOnlineBook;
    public View.OnClickListener mIdeaClickListener;

    public View mReadJumpView;
    public ImageView mCircleView;
    public String mCircleUrl, mCircleTag, mCircleTip;
    public TextView mTipView;
    public PlayFloatView mPlayFloatView;
    public FragmentPresenter mPresenter;
    public Book mBook;
    public String mUseStyle, mUseTheme, mUseLayout;
    public boolean mIsGiftSwitchOn;
    public boolean mIsNotCover;
    public int mBookId;
    /**
     * Removes the circle tip from the float row. It runs after 3000 ms, or immediately when the
     * window detaches.
     */
    public Runnable mDismissRunnable;
    public ImageView mTTSView; // 听书
    public List<String> mFontNames;
    public Line_SwitchCompat_Land mAutoScrollSwitch;


    public WindowReadMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WindowReadMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadMenu(Context context) {
        super(context);
    }

    /**
     * Handles taps on the bottom menu row. Each tap reads the MenuItem stored as the view's tag.
     * Items 3 and 1 only switch the brightness and settings panels and return without notifying
     * mWindowMenu. Item 14 toggles mIsNight in place and is forwarded without closing the window.
     * Any other id closes the window and is then forwarded.
     */
    public View.OnClickListener mMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MenuItem item = (MenuItem) v.getTag();
            int id = item.mId;
            // Flips only the local flag, icon and label here. Applying the night theme is left to
            // mWindowMenu.onClickItem below.
            if (id == 14) {
                // 日间/夜间切换
                mIsNight = !mIsNight;
                // Relies on the menu item layout having the icon as child 0 and the label as child
                // 1.
                ViewGroup group = (ViewGroup) v;
                ((ImageView_TH) group.getChildAt(0)).setImageResource(getNightModeIcon());
                ((TextView) group.getChildAt(1)).setText(mIsNight ? R.string.menu_setting_read_mode_day : R.string.menu_setting_read_mode_night);
                Util.setContentDesc(v, mIsNight ? "daylight_mode_button" : "night_mode_button");
                if (mIsNight) {
                    BookReadLogger.logNightMode(String.valueOf(mBookId), mLayoutCore.getBookInfo().mTitle);
                } else {
                    BookReadLogger.logDayMode(String.valueOf(mBookId), mLayoutCore.getBookInfo().mTitle);
                }
            } else {
                // The three branches pair a panel to expand with panels to collapse. Each view is
                // made VISIBLE first, because setViewHeight only animates visible views. Each
                // collapsed view ends GONE when the animation finishes.
                if (id == 3) {
                    // 亮度
                    boolean brightShown = mBrightLayout.getVisibility() == View.VISIBLE;
                    // Brightness is already open, so this collapses it and the settings panel and
                    // brings the jump panel back.
                    if (brightShown) {
                        mBrightLayout.setVisibility(View.VISIBLE);
                        mJumpLayout.setVisibility(View.VISIBLE);
                        mSettingLayout.setVisibility(View.GONE);
                        showLayout(mJumpLayout, mBrightLayout, mSettingLayout, 200);
                    } else if (mSettingLayout.getVisibility() == View.VISIBLE) {
                        mBrightLayout.setVisibility(View.VISIBLE);
                        mJumpLayout.setVisibility(View.GONE);
                        mSettingLayout.setVisibility(View.VISIBLE);
                        showLayout(mBrightLayout, mSettingLayout, mJumpLayout, 200);
                    } else {
                        mBrightLayout.setVisibility(View.VISIBLE);
                        mJumpLayout.setVisibility(View.VISIBLE);
                        mSettingLayout.setVisibility(View.GONE);
                        mHotAlertLayout.setVisibility(View.GONE);
                        showLayout(mBrightLayout, mJumpLayout, mSettingLayout, 200);
                    }
                    // Positions 1 and 3 are child positions in the row, not MenuItem ids, so they
                    // depend on the order of mMenuItems. The brightness icon shows its selected
                    // variant only when the panel is being opened.
                    ImageView_TH brightImage = getMenuItemImage((ViewGroup) v.getParent(), 1);
                    if (brightImage != null) {
                        brightImage.setImageResource(brightShown ? R.drawable.ic_read_item_bright : R.drawable.ic_read_item_bright_s);
                        ThemeColors.tintImage(brightImage);
                    }
                    ImageView_TH settingImage = getMenuItemImage((ViewGroup) v.getParent(), 3);
                    if (settingImage != null) {
                        settingImage.setImageResource(R.drawable.ic_read_setting);
                        ThemeColors.tintImage(settingImage);
                    }
                    BookReadLogger.logBrightMenu(String.valueOf(mBookId), mLayoutCore.getBookInfo().mTitle);
                    return;
                }
                if (id == 1) {
                    // 设置
                    boolean settingShown = mSettingLayout.getVisibility() == View.VISIBLE;
                    // Mirrors the brightness branch with the roles of the brightness and settings
                    // panels swapped. The settings icon takes its selected variant when opening,
                    // and the brightness icon is reset.
                    if (settingShown) {
                        mSettingLayout.setVisibility(View.VISIBLE);
                        mBrightLayout.setVisibility(View.GONE);
                        mJumpLayout.setVisibility(View.VISIBLE);
                        showLayout(mJumpLayout, mSettingLayout, mBrightLayout, 200);
                    } else if (mBrightLayout.getVisibility() == View.VISIBLE) {
                        mSettingLayout.setVisibility(View.VISIBLE);
                        mBrightLayout.setVisibility(View.VISIBLE);
                        mJumpLayout.setVisibility(View.GONE);
                        showLayout(mSettingLayout, mBrightLayout, mJumpLayout, 300);
                    } else {
                        mSettingLayout.setVisibility(View.VISIBLE);
                        mBrightLayout.setVisibility(View.GONE);
                        mJumpLayout.setVisibility(View.VISIBLE);
                        mHotAlertLayout.setVisibility(View.GONE);
                        showLayout(mSettingLayout, mJumpLayout, mBrightLayout, 300);
                    }
                    ImageView_TH settingImage = getMenuItemImage((ViewGroup) v.getParent(), 3);
                    if (settingImage != null) {
                        settingImage.setImageResource(settingShown ? R.drawable.ic_read_setting : R.drawable.ic_read_setting_s);
                        ThemeColors.tintImage(settingImage);
                    }
                    ImageView_TH brightImage = getMenuItemImage((ViewGroup) v.getParent(), 1);
                    if (brightImage != null) {
                        brightImage.setImageResource(R.drawable.ic_read_item_bright);
                        ThemeColors.tintImage(brightImage);
                    }
                    BookReadLogger.logSettingMenu(String.valueOf(mBookId), mLayoutCore.getBookInfo().mTitle);
                    return;
                }
                // Any other item dismisses the menu before the click is forwarded.
                close();
            }
            // Items 14 and every non-panel id reach this point. The panel items 3 and 1 returned
            // earlier.
            if (mWindowMenu != null) {
                mWindowMenu.onClickItem(item, v);
            }
        }
    };

    @Override
    @SuppressLint("RtlHardcoded")
    public void build(int windowStatus) {
        super.build(windowStatus);
        enableAnimation();
        // Cached here because setupThemeViews, setupStyleViews and setupStyleItem choose swatch
        // widths from it.
        this.mIsScreenPortrait = isScreenPortrait();
        ViewGroup vg = (ViewGroup) mInflater.inflate(R.layout.pop_adjust_bottom, null);
        // Left padding equal to the device's left inset keeps the panel content clear of it.
        vg.setPadding(DeviceUtil.getLeftInset(),0,0,0);
        mBottomPopView = vg;
        mJumpLayout = vg.findViewById(R.id.pop_adjust_jump3);
        mBrightLayout = vg.findViewById(R.id.ll_bright);
        mSettingLayout = (ViewGroup) vg.findViewById(R.id.ll_setting);
        // Screen direction 0 inflates pop_adjust_setting; any other value inflates
        // pop_adjust_setting_land. Either way the result goes into mSettingLayout, so initFontView
        // finds the same ids in both.
        if (ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0) {
            mSettingLayout.addView(LayoutInflater.from(getContext()).inflate(R.layout.pop_adjust_setting, null));
        } else {
            mSettingLayout.addView(LayoutInflater.from(getContext()).inflate(R.layout.pop_adjust_setting_land, null));
        }


        initBrightView(vg);
        initFontView(vg);
        mJumpSeekBar = (Line_SeekBar) vg.findViewById(R.id.read_jump_group_id);
        mJumpSeekBar.setBarDrawable(getResources().getDrawable(R.drawable.read_seek_bar_progress_drawable));
        mJumpSeekBar.setShowValue(false);
        mJumpSeekBar.setShowAdjustButton(true);
        // The adjust buttons step the seek position by mMuilt. With mMuilt = 1, one tap moves one
        // page in page mode or 0.01% in percent mode.
        Aliquot minusButton = new Aliquot(0, 0, 1);
        Aliquot plusButton = new Aliquot(0, 0, 0);
        minusButton.mAliquotValue = -mMuilt;
        plusButton.mAliquotValue = mMuilt;
        mDisableSeekBar = (SeekBar) vg.findViewById(R.id.disable_skbProgress);
        // Uses the values prepared by setProgress or initWindowReadProgress. If neither ran, the
        // position is still -1.
        mJumpSeekBar.initSeek(mMaxValue, mMinValue, mCurProgress, minusButton, plusButton, false);
        // In page mode a maximum of 0 or less means there is no page count yet, so dragging is
        // blocked. onChangeDivideStatus re-enables the bar once paging has finished.
        if (mIsPageMode && mMaxValue <= 0) {
        	mJumpSeekBar.setEnabled(false);
        }
    	// The overlay bar is made inert with an invisible thumb. onChangeDivideStatus hides it
    	// once paging is done.
    	if (mDisableSeekBar !=null){
    		mDisableSeekBar.setThumb(new ColorDrawable(Color.TRANSPARENT));
    		mDisableSeekBar.setEnabled(false);
    	}
        mJumpSeekBar.setListenerSeek(mProgressSeekListener);
        mJumpSeekBar.setListenerBtnSeek(mSeekBtnClick);

        mNextChapText = (TextView) vg.findViewById(R.id.read_next_Chap);
        mPreChapText = (TextView) vg.findViewById(R.id.read_pre_Chap);
        mNextChapText.setOnClickListener(mPreNextListener);
        mPreChapText.setOnClickListener(mPreNextListener);
        // These tags, together with "Reset" set in setReadJumpRemind, let the single
        // mPreNextListener tell the three buttons apart.
        mPreChapText.setTag("Pre");
        mNextChapText.setTag("Next");

        addButtonShadow(0);
        addButtom(vg, 1);
        // mMenuItems must already be set through setMenus, because its size is read without a null
        // check.
        int size = mMenuItems.size();
        mMenuLayout = new NightShadowLinearLayout(getContext());
        LinearLayout.LayoutParams menuLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(53));
        mMenuLayout.setLayoutParams(menuLp);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        for (int i = 0; i < size; i++) {
            View item = createMenuItemView(mMenuItems.get(i));
            // Each item view's id is its position in the row. The MenuItem.mId used by
            // mMenuClickListener comes from the tag instead.
            item.setId(i);
            item.setOnClickListener(mMenuClickListener);
            mMenuLayout.addView(item, i, lp);
        }
        addButtom(mMenuLayout, 2);
        Util.setContentDesc(mButtomLayout, "window_bottom_bar");
        Util.setContentDesc(mPreChapText, "pre_chapter_button");
        Util.setContentDesc(mNextChapText, "next_chapter_button");

        // A 60 dp RelativeLayout above the bottom bar. It holds the listen button, the circle
        // entry with its border and tip, the play float view and the hot-chapter alert.
        mFloatContainer = new RelativeLayout(getContext());
        mFloatContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(60)));
        addButtom(mFloatContainer, 0);

        // Teenagers mode leaves out the listen button. addFloatViewIfNeed also skips the play
        // float view in that mode.
        if (!mIsTeenagersMode) {
            mTTSView = new ImageView(getContext());
            // 听书
            mTTSView.setId(R.id.tts_view);
            mTTSView.setImageDrawable(getTTSDrawable());
            RelativeLayout.LayoutParams lp_TTSView = new RelativeLayout.LayoutParams(Util.dipToPixel2(48), Util.dipToPixel2(48));
            lp_TTSView.addRule(RelativeLayout.ALIGN_PARENT_END);
            lp_TTSView.rightMargin = Util.dipToPixel2(16);
            lp_TTSView.bottomMargin = Util.dipToPixel2(12);
            mTTSView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onclickTTS();
                }
            });
            mFloatContainer.addView(mTTSView, lp_TTSView);
            // Reports that the listen entry was shown each time the menu is built outside
            // teenagers mode.
            ReadingTracker.Companion.reportReadContent("听书浮层", mBookId, new ArrayList<Contents>() {{
                add(new Contents(null, null, null, "button"));
            }});
        }

        // The circle entry needs a non-empty mCircleUrl (from setShowCircle), the feature not
        // disabled in ConfigCenter, and the stored "guideNew12" flag set to true.
        if (!TextUtils.isEmpty(mCircleUrl) && !ConfigCenter.getInstance().isFeatureDisabled() && SPHelperTemp.getInstance().getBoolean("guideNew12", false)) {
            mCircleView = new ImageView(getContext());
            mCircleView.setId(R.id.interest_circle);
            mCircleView.setImageDrawable(getCircleDrawable());
            mCircleView.setBackgroundDrawable(getCircleBgDrawable());
            RelativeLayout.LayoutParams lpCircle = new RelativeLayout.LayoutParams(Util.dipToPixel2(48), Util.dipToPixel2(48));
            lpCircle.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (mTTSView != null) {
                // The circle sits left of the listen button when that exists. In teenagers mode it
                // has no horizontal rule and falls to the container's start.
                lpCircle.addRule(RelativeLayout.LEFT_OF, mTTSView.getId());
            }
            lpCircle.rightMargin = Util.dipToPixel2(16);
            lpCircle.bottomMargin = Util.dipToPixel2(12);
            mCircleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCircleActivity();
                    CircleHelper.openCircle(String.valueOf(mBookId), mCircleTag);
                }
            });
            mFloatContainer.addView(mCircleView, lpCircle);
            CircleHelper.reportCircleShow(String.valueOf(mBookId), mCircleTag);
            // A second ImageView with the same layout params draws the border on top of the circle
            // icon.
            ImageView iv = new ImageView(getContext());
            iv.setImageResource(R.drawable.circle_border);
            mFloatContainer.addView(iv, lpCircle);
            // The tip appears once. markCircleTipShown is called as soon as it is added, so later
            // builds skip it.
            if (!CircleHelper.isCircleTipShown()) {
                mTipView = new TextView(getContext());
                mTipView.setId(R.id.interest_circle_tip);
                mTipView.setText(mCircleTip);
                mTipView.setGravity(Gravity.CENTER);
                mTipView.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_circle_guide));
                mTipView.setTextColor(CircleHelper.getCircleTipColor(getResources()));
                mTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                mTipView.setTypeface(Typeface.DEFAULT_BOLD);
                mTipView.setPadding(Util.dipToPixel2(16), 0, Util.dipToPixel2(20), 0);
                RelativeLayout.LayoutParams tipLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(33));
                tipLp.addRule(RelativeLayout.LEFT_OF, mCircleView.getId());
                tipLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                tipLp.bottomMargin = Util.dipToPixel2(20);
                tipLp.rightMargin = Util.dipToPixel2(4);
                mTipView.setLayoutParams(tipLp);
                mFloatContainer.addView(mTipView);
                CircleHelper.markCircleTipShown();
                // Setting a listener makes the tip clickable, so taps on it are consumed instead
                // of reaching views beneath.
                mTipView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // Checks for null because releaseDismissRunnable may run this after the tip field
                // is cleared. removeView on a view that is already removed changes nothing.
                mDismissRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (mTipView == null) {
                            return;
                        }
                        mFloatContainer.removeView(mTipView);
                    }
                };
                // Posted on the application's main handler, so onDetachedFromWindow cancels it
                // explicitly through releaseDismissRunnable.
                IreaderApplication.getInstance().getMainHandler().postDelayed(mDismissRunnable, 3000);
            }
        }

        // The alert must exist before initProgressBarCoolAlertViewPosition, whose posted runnable
        // reads mHotAlertLayout. The alert is placed below the play float view's id, which
        // addFloatViewIfNeed assigns right after.
        createHotAlertView();
        initProgressBarCoolAlertViewPosition();
        addFloatViewIfNeed();
        setReadTheme();
    }


    /**
     * A play float view that still has a parent is handed back to PlayFloatManager to reattach
     * instead of creating a second one. A new view gets a fixed id and a 127x48 dp slot. Any
     * exception is logged and leaves the row without it.
     */
    public void addFloatViewIfNeed() {
        if (!mIsTeenagersMode) {
            try {
                if (mPlayFloatView != null && mPlayFloatView.getParent() != null) {
                    PlayFloatManager.getInstance().reattachView(mPlayFloatView);
                } else {
                    mPlayFloatView = PlayFloatManager.getInstance().createView((ActivityBase) getContext(), true, false);
                    if (mPlayFloatView != null) {
                        // This id is the anchor of the hot alert's RelativeLayout.BELOW rule in
                        // createHotAlertView.
                        mPlayFloatView.setId(R.id.id_hotchapter_for_floatview);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Util.dipToPixel2(127), Util.dipToPixel2(48));
                        params.leftMargin = Util.dipToPixel2(16);
                        params.topMargin = Util.dipToPixel2(3);
                        params.bottomMargin = Util.dipToPixel2(3);
                        mFloatContainer.addView(mPlayFloatView, params);
                    }
                }
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    /**
     * Night mode uses a separate background; day mode uses the themed background at 0.98 alpha.
     */
    private Drawable getCircleBgDrawable() {
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            return getResources().getDrawable(R.drawable.icon_circle_bg_night_v1);
        } else {
            return ThemeColors.applyDrawableAlpha(getResources().getDrawable(R.drawable.icon_circle_bg), 0.98f);
        }
    }

    /**
     * Returns null at night, so only the night background drawable shows.
     */
    private Drawable getCircleDrawable() {
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            return null;
        } else {
            return ThemeColors.applyDrawableTint(getResources().getDrawable(R.drawable.icon_circle), 1.0f);
        }
    }


    /**
     * Landscape with two-page reading always reports the page mode. Otherwise mBookEffectMode is
     * compared with integers parsed from the string resources. Scroll mode reports page mode for
     * books where isFlipPage is true, and an unmatched mode gives an empty label.
     */
    private String getPageTurnModeText() {
        boolean isTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
        Configuration conf = getResources().getConfiguration(); // 获取设备当前的设置
        boolean isLand = conf != null && conf.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLand && isTwoPage) {
            return APP.getString(R.string.flip_mode_page);
        }

        int mode = ConfigMgr.getInstance().getReadConfig().mBookEffectMode;
        if (mode == Integer.parseInt(APP.getString(R.string.pageturn_effect_page_value))) {
            return APP.getString(R.string.flip_mode_page);
        } else if (mode == Integer.parseInt(APP.getString(R.string.pageturn_effect_full_value))) {
            return APP.getString(R.string.flip_mode_full);
        } else if (mode == Integer.parseInt(APP.getString(R.string.pageturn_effect_scroll_value))) {
            if(mBook != null && mBook.isFlipPage()){
                return APP.getString(R.string.flip_mode_page);
            }
            return APP.getString(R.string.flip_mode_scroll);
        } else if (mode == Integer.parseInt(APP.getString(R.string.pageturn_effect_null_value))) {
            return APP.getString(R.string.flip_mode_null);
        } else if (mode == Integer.parseInt(APP.getString(R.string.pageturn_effect_translate_value))) {
            return APP.getString(R.string.flip_mode_translate);
        } else {
            return "";
        }
    }

    /**
     * Inflates one row cell, fills it from the MenuItem, and stores the item as the tag that
     * mMenuClickListener and showBrightness read. Item 14 also has its name and icon rewritten
     * from mIsNight, and its views are kept so that updateNightMenu can relabel them later.
     */
    private View createMenuItemView(MenuItem item) {
        if (item == null)
            return null;
        LinearLayout btnLayout = (LinearLayout) mInflater.inflate(R.layout.menu_item_defaut, null);
        btnLayout.setBackgroundDrawable(null);
        TextView textView = (TextView) btnLayout.findViewById(R.id.menu_item_text);
        ImageView_TH imageView = (ImageView_TH) btnLayout.findViewById(R.id.menu_item_image);
        switch (item.mId) {
            case 14://夜晚
                mNightModeText=textView;
                mNightModeImage=imageView;
                if (mIsNight==false){
                    item.mName = APP.getString(R.string.menu_setting_read_mode_night);
                    item.mImageId = getNightModeIcon();
                    Util.setContentDesc(btnLayout, "night_mode_button");
                }else {
                    item.mName = APP.getString(R.string.menu_setting_read_mode_day);
                    item.mImageId = getNightModeIcon();
                    Util.setContentDesc(btnLayout, "daylight_mode_button");
                }
                break;
            case 5:
                Util.setContentDesc(btnLayout, "catalogue_button");
                break;
            case 1:
                Util.setContentDesc(btnLayout, "settings_button");
                break;
            default:break;
        }
        // For item 14 these come from the values just rewritten above; for other items they come
        // from the MenuItem as given.
        textView.setText(item.mName);
        imageView.setImageResource(item.mImageId);
        btnLayout.setTag(item);
        //设置是否显示
        btnLayout.setVisibility(item.mVISIBLE);
        // theme
        ThemeColors.applyTextTheme(textView);
        ThemeColors.tintImage(imageView);
        return btnLayout;
    }

    /**
     * Copies the style, theme and layout maps and the keys currently in use from ConfigMgr.
     * setupThemeViews and setupStyleViews build their swatches from these.
     */
    public void initFontData() {
        mStyles = ConfigMgr.getInstance().getStyles();
        mThemes = ConfigMgr.getInstance().getThemes();
        mLayouts = ConfigMgr.getInstance().getLayouts();
        mUseStyle = ConfigMgr.getInstance().getReadConfig().mUseStyle;
        mUseLayout = ConfigMgr.getInstance().getReadConfig().mUseLayout;
        mUseTheme = ConfigMgr.getInstance().getReadConfig().mUseTheme;
    }

    /**
     * Fixes the font size range, wires the size buttons and font entry, and builds the background
     * and spacing swatches. It also sets up the auto-scroll switch and the flip-mode and
     * more-setting entries. It needs mFontSize and mFontDisplayName from setListenerFont.
     */
    public void initFontView(ViewGroup parentView) {
        initFontData();
        mFontSizeMin = 20;
        mFontSizeMax = 60;
        // Without a screen type the range stays 20..60. Otherwise the bounds are physical sizes,
        // with 0.08 inch as the minimum and 0.42 inch (0.6 inch on PAD) as the maximum, converted
        // to pixels.
        if (DeviceInfor.mScreenType != null) {
            switch (DeviceInfor.mScreenType) {
                case PHONE:
                    mFontSizeMin = Util.inToPixel(APP.getAppContext(), 0.08f);
                    mFontSizeMax = Util.inToPixel(APP.getAppContext(), 0.42f);
                    break;
                case PAD:
                    mFontSizeMin = Util.inToPixel(APP.getAppContext(), 0.08f);
                    mFontSizeMax = Util.inToPixel(APP.getAppContext(), 0.6f);
                    break;
                default:
                    mFontSizeMin = Util.inToPixel(APP.getAppContext(), 0.08f);
                    mFontSizeMax = Util.inToPixel(APP.getAppContext(), 0.42f);
                    break;
            }
        }
        mFontNames = FontManager.getInstance().listFontNames();
        // Lowers the minimum by 5, unless that would leave 0 or less, in which case the minimum
        // becomes 5. For example, 34 gives 29, 8 gives 3, and 5 gives 5.
        int dentalResult = (mFontSizeMin - 5) > 0 ? (mFontSizeMin - 5) : 5;
        mFontSizeMin = dentalResult;

        mFontSizeText = (TextView)parentView.findViewById(R.id.font_size_current);
        mFontMinusView = (ImageView)parentView.findViewById(R.id.font_size_minus);
        mFontAddView = (ImageView)parentView.findViewById(R.id.font_size_add);
        mFontMinusView.setOnClickListener(mFontClickListener);
        mFontAddView.setOnClickListener(mFontClickListener);
        mFontMinusView.setOnLongClickListener(mFontLongClickListener);
        mFontAddView.setOnLongClickListener(mFontLongClickListener);
        // Shows mFontSize as given. The minus and plus buttons are not enabled or disabled by
        // range until the first onAjust.
        setFontSizeText(mFontSize);

        mFontTextView = (TextView) parentView.findViewById(R.id.goto_font_textview);
        mFontTextView.setOnClickListener(mFontClickListener);
        // An empty display name shows the same literal as DEFAULT_NAME.
        mFontTextView.setText(TextUtils.isEmpty(mFontDisplayName) ? "系统默认" : mFontDisplayName);

        Util.setContentDesc(mFontTextView, "font_button");

        mThemeContainer = (ViewGroup) parentView.findViewById(R.id.read_Theme);
        mStyleContainer = (ViewGroup) parentView.findViewById(R.id.read_Style);

        mSpaceView = (ImageStyleView) parentView.findViewById(R.id.read_more_space);
        // The spacing and background swatches are fixed views in the layout. setupStyleViews and
        // setupThemeViews later bind them to the "theme_user" entries.
        setupStyleItem(mSpaceView, getResources().getString(R.string.read_setting_more_space));
        mBackgroundView = (ImageStyleView) parentView.findViewById(R.id.read_more_background);
        setupStyleItem(mBackgroundView, getResources().getString(R.string.read_setting_more_background));

        mAutoScrollSwitch = (Line_SwitchCompat_Land) parentView.findViewById(R.id.read_auto_scroll);
        /* title */
        mAutoScrollSwitch.setTitleText(APP.getString(R.string.menu_setting_auto_turn));
        /* 标题大小 12 */
        mAutoScrollSwitch.setTitleSize(12);
        /* listener */
        mAutoScrollSwitch.setListenerCheck(new SwitchListener() {
            @Override
            public void onCheck(View button, boolean checked) {
                // 将开关重置为OFF
                mAutoScrollSwitch.setChecked(false);
                // Any toggle is reverted to off at once and turned into a synthetic MenuItem with
                // id 4 for mWindowMenu, so the switch acts as a button.
                if (mWindowMenu != null) {
                    mWindowMenu.onClickItem(new MenuItem("", 0, 4), button);
                }
            }
        });

        mFontSizeLabel = (TextView) parentView.findViewById(R.id.tv_font_size);
        mReadStyleLabel = (TextView) parentView.findViewById(R.id.tv_read_style);
        mReadThemeLabel = (TextView) parentView.findViewById(R.id.tv_read_theme);
        mFlipModeText = (TextView) parentView.findViewById(R.id.read_flip_mode);
        mMoreSettingText = (TextView) parentView.findViewById(R.id.read_more_setting);
        mMoreSettingLayout = (FrameLayout) parentView.findViewById(R.id.fly_more_setting);
        // Teenagers mode hides the more-setting entry and never attaches its listener.
        if(mIsTeenagersMode){
            mMoreSettingLayout.setVisibility(GONE);
        }else {
            mMoreSettingLayout.setVisibility(VISIBLE);
            mMoreSettingText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWindowMenu != null) {
                        // Forwards a synthetic item with id 7 and closes the menu afterwards.
                        mWindowMenu.onClickItem(new MenuItem("", 0, 7), v);
                    }
                    close();
                    ReadingTracker.Companion.trackMoreSetting(false);
                }
            });
        }
        mFlipModeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWindowMenu != null) {
                    // Forwards a synthetic item with id 38 and leaves the menu open.
                    // setFlipChanged later updates the label.
                    mWindowMenu.onClickItem(new MenuItem("", 0, 38), v);
                }
            }
        });
        Context context = getContext();
        mFlipModeText.setText(getPageTurnModeText());
        // These depend on mIsScreenPortrait from build and on the maps that initFontData loaded.
        setupThemeViews(context);
        setupStyleViews(context);
    }

    /**
     * 初始化亮度相关控件
     *
     * @param parentView
     */
    public void initBrightView(ViewGroup parentView) {
        // Runs before the seek bar is shown, so mCurBrightProgress and mSysBright from initBright
        // must already be set. The seek bar range is fixed to 10..100.
        mBrightSeekBar = (Line_SeekBar) parentView.findViewById(R.id.read_bright_adjust_group_id);
        mSysBrightSwitch = (Line_SwitchCompat_Land) parentView.findViewById(R.id.read_bright_syslight);
        mProtectEyesSwitch = (Line_SwitchCompat_Land) parentView.findViewById(R.id.read_bright_proeye);

        Aliquot minusButton = new Aliquot(0, 0, 1);
        Aliquot plusButton = new Aliquot(0, 0, 0);
        minusButton.mAliquotValue = -mMuilt;
        plusButton.mAliquotValue = mMuilt;
        mBrightSeekBar.initSeek(100, 10, mCurBrightProgress, minusButton, plusButton, false);
        mBrightSeekBar.setListenerSeek(mBrightSeekListener);

        mBrightSeekBar.setShowValue(false);
        mBrightSeekBar.setShowAdjustButton(true);

        // 系统亮度
        mSysBrightSwitch.setTitleText(APP.getString(R.string.setting_read_bright));
        // 护眼模式
        mProtectEyesSwitch.setTitleText(APP.getString(R.string.setting_protect_eyes_model_text));

        // 系统亮度set
        mSysBrightSwitch.setChecked(mSysBright);
        // 护眼模式set
        mProtectEyesSwitch.setChecked(ConfigMgr.getInstance().getReadConfig().mProtectEyes);

        // 系统亮度listener
        mSysBrightSwitch.setListenerCheck(mSwitchListener);
        // 护眼模式listener
        mProtectEyesSwitch.setListenerCheck(mSwitchListener);

    }

    /**
     * Shared by the system-brightness and eye-protection switches and told apart by reference.
     * setReadTheme detaches it while it redraws the switches, so those redraws do not land here.
     */
    public SwitchListener mSwitchListener = new SwitchListener() {

        @Override
        public void onCheck(View button, boolean checked) {
            // 系统亮度listener
            if (button == mSysBrightSwitch) {
                // Records the choice and hands it to mBrightListener. mBrightListener must be set,
                // because it is called without a null check.
                mSysBright = checked;
                mBrightListener.onSwitchSys(mSysBright);
                BookReadLogger.logSysBright(String.valueOf(mBookId), mLayoutCore.getBookInfo().mTitle);

            } // 护眼模式listener
            else if (button == mProtectEyesSwitch) {
                // The eye-protection setting is read before and after changeProtectEyesMIUILocal.
                // If it is still off both times, the call did not turn it on, so the switch is put
                // back to off.
                boolean state = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
                Util.changeProtectEyesMIUILocal(checked);
                boolean changeState = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
                if (!state && !changeState) {
                    // 开关重置为OFF
                    mProtectEyesSwitch.setChecked(state);
                }
                BookReadLogger.logProtectEyes(String.valueOf(mBookId), mLayoutCore.getBookInfo().mTitle);
            }
        }
    };

    /**
     * Only stores the values. initBrightView and setReadTheme apply them, so this must come before
     * build.
     */
    public void initBright(int progress, boolean isSysBright) {
        mCurBrightProgress = progress;
        mSysBright = isSysBright;
    }

    /**
     * Attaches the jump-remind views owned by the caller. The reset view and its layout are tagged
     * "Reset" and routed to mPreNextListener. The immediate onChangeDivideStatus needs mLayoutCore
     * and the built seek views.
     */
    public void setReadJumpRemind(View readJumpView, ImageView resetView, TextView chapNameText, TextView pagePercentText, View resetLayout) {
        mReadJumpView = readJumpView;
        mResetView = resetView;
        mChapNameText = chapNameText;
        mPagePercentText = pagePercentText;
        resetView.setTag("Reset");
        resetLayout.setTag("Reset");
        resetLayout.setOnClickListener(mPreNextListener);
        onChangeDivideStatus(0);
    }

    /**
     * Posted on the seek bar so that it runs after layout, when the thumb bounds used by
     * updateHotAlertView are known.
     */
    public void initProgressBarCoolAlertViewPosition() {
        mJumpSeekBar.post(new Runnable() {
            @Override
            public void run() {
                // The alert is hidden while the jump panel is not showing or the jump-remind view
                // covers it, when there is no book, or when the presenter reports cool content
                // disabled.
                if (!isViewVisible(mJumpLayout) || isViewVisible(mReadJumpView)) {
                    mHotAlertLayout.setVisibility(View.GONE);
                    return;
                }
                if (mBook == null) {
                    mHotAlertLayout.setVisibility(View.GONE);
                    return;
                }
                // With any other presenter type, or with a distance of 0 or less, the visibility
                // is left unchanged.
                if (mPresenter instanceof BookBrowserPresenter) {
                    if (!((BookBrowserPresenter) mPresenter).isCoolContentEnabled()) {
                        mHotAlertLayout.setVisibility(View.GONE);
                        return;
                    }
                    int gap = ((BookBrowserPresenter) mPresenter).getNextCoolChapterDistance(mBook.getCurrentChapterId());
                    if (gap > 0) {
                        mHotAlertLayout.setVisibility(View.VISIBLE);
                        updateHotAlertView(gap);
                    }
                }
            }
        });
    }

    /**
     * Builds the hot-chapter bubble: text, a down arrow below it, and a night overlay aligned to
     * the text. It starts GONE and is added to the float row below the play float view.
     */
    private void createHotAlertView() {
        mHotAlertLayout = new RelativeLayout(getContext());
        mHotAlertText = new TextView(getContext());
        mHotAlertText.setBackgroundResource(R.drawable.bg_progressbar_cool_alert);
        mHotAlertText.setPadding(Util.dipToPixel2(12), Util.dipToPixel2(6), Util.dipToPixel2(12), Util.dipToPixel2(6));
        // The placeholder count 5 is replaced by updateHotAlertView before the bubble is ever
        // shown.
        String content = String.format(getResources().getString(R.string.read_hot_chapter_progress_content), 5);
        mHotAlertText.setText(content);

        mHotAlertText.setTextColor(Color.WHITE);
        mHotAlertText.setId(R.id.id_progressbar_hot_alert_title);
        mHotAlertLayout.addView(mHotAlertText);

        mHotAlertArrow = new ImageView(getContext());
        mHotAlertArrow.setImageResource(R.drawable.icon_down);
        RelativeLayout.LayoutParams arrowParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        arrowParam.addRule(RelativeLayout.BELOW, R.id.id_progressbar_hot_alert_title);
        arrowParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mHotAlertLayout.addView(mHotAlertArrow, arrowParam);

        mHotAlertBackground = new View(getContext());
        mHotAlertBackground.setBackgroundResource(R.drawable.bg_progressbar_cool_alert_night);
        RelativeLayout.LayoutParams nightBgParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nightBgParam.addRule(RelativeLayout.ALIGN_LEFT, R.id.id_progressbar_hot_alert_title);
        nightBgParam.addRule(RelativeLayout.ALIGN_END, R.id.id_progressbar_hot_alert_title);
        nightBgParam.addRule(RelativeLayout.ALIGN_START, R.id.id_progressbar_hot_alert_title);
        nightBgParam.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.id_progressbar_hot_alert_title);

        // The night overlay is toggled by updateProgressBarCoolAlertViewTheme.
        mHotAlertBackground.setVisibility(View.GONE);
        mHotAlertLayout.addView(mHotAlertBackground, nightBgParam);

        RelativeLayout.LayoutParams alertParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        alertParam.addRule(RelativeLayout.CENTER_VERTICAL);
        alertParam.addRule(RelativeLayout.BELOW, R.id.id_hotchapter_for_floatview);
        mHotAlertLayout.setVisibility(View.GONE);
        mFloatContainer.addView(mHotAlertLayout, alertParam);

    }

    /**
     * Centres the bubble over the seek thumb. The bubble width is the text width plus 24 dp of
     * horizontal padding. If the thumb lies further right than 25 dp plus half the bubble, the
     * left margin is thumbLeft - width/2 + 8 dp, capped at the display width minus 76 dp minus the
     * bubble width. At density 1, with width 100, a thumb at 300 and a 360 display, the margin is
     * 258 capped to 184.
     */
    public void updateHotAlertView(int gap) {
        String content = String.format(getResources().getString(R.string.read_hot_chapter_progress_content), gap);
        mHotAlertText.setText(content);
        Paint paint = mHotAlertText.getPaint();
        int width = (int) (paint.measureText(content) + Util.dipToPixel2(24));

        // The thumb's x position is measured in the row: the previous-chapter label, then an 18 dp
        // gap, then the thumb offset inside the seek bar.
        int thumbLeft = mPreChapText.getWidth()
                + Util.dipToPixel2(18) + mJumpSeekBar.getSeekBar().getThumb().getBounds().left;
        int leftMargin = Util.dipToPixel2(25);
        int safeZoneEnd = PluginRely.getDisplayWidth() - Util.dipToPixel2(76) - width;

        if (thumbLeft > leftMargin + width / 2) {
            leftMargin = thumbLeft - width / 2 + Util.dipToPixel2(8);
        }

        if (leftMargin > safeZoneEnd) {
            leftMargin = safeZoneEnd;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHotAlertLayout.getLayoutParams();

        params.leftMargin = leftMargin;
        mHotAlertLayout.setLayoutParams(params);

        updateProgressBarCoolAlertViewTheme();
    }

    /**
     * Only refreshes a bubble that is already visible: it updates the count while the distance is
     * positive and hides the bubble otherwise. It never shows the bubble; only
     * initProgressBarCoolAlertViewPosition does.
     */
    public void updateProgressBarCoolAlertView(int progress) {
        if (mJumpLayout != null && mJumpLayout.getVisibility() == View.VISIBLE) {
            if (mBook == null) {
                return;
            }
            if (mPresenter instanceof BookBrowserPresenter) {
                int gap = ((BookBrowserPresenter) mPresenter).getNextCoolChapterDistance(progress);
                if (mHotAlertLayout.getVisibility() == View.VISIBLE) {
                    if (gap > 0) {
                        updateHotAlertView(gap);
                    } else {
                        mHotAlertLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Uses the general night flag. Night swaps the arrow icon and shows the overlay behind the
     * text.
     */
    public void updateProgressBarCoolAlertViewTheme() {
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            mHotAlertArrow.setImageResource(R.drawable.icon_down_night);
            mHotAlertBackground.setVisibility(View.VISIBLE);
        } else {
            mHotAlertArrow.setImageResource(R.drawable.icon_down);
            mHotAlertBackground.setVisibility(View.GONE);
        }
    }

    public void setPreNextClickListener(View.OnClickListener preNextListener) {
        mPreNextListener = preNextListener;
    }

    public void setNightCheck(boolean check) {
        mIsNight = check;
    }

    public void setTeenagersMode(boolean isTeenagersMode) {
        mIsTeenagersMode = isTeenagersMode;
    }

    public void setMenus(ArrayList<MenuItem> menus) {
        mMenuItems = menus;
    }

    public ArrayList<MenuItem> getMenus() {
        return mMenuItems;
    }

    /**
     * Stores the seek bounds and position for build. initWindowReadProgress and
     * onChangeDivideStatus later overwrite them from the LayoutCore.
     */
    public void setProgress(int maxvalue, int minValue, int progress) {
        mMaxValue = maxvalue;
        mMinValue = minValue;
        mCurProgress = progress;
    }

    public void setListenerStyleItem(ItemActionListener listener) {
        mStyleListener = listener;
    }

    public void setListenerChangeSeek(ChangeSeekListener listener) {
        mChangeSeekListener = listener;
    }

    public void setListenerSeekBtnClick(ListenerSeekBtnClick listener) {
        mSeekBtnClick = listener;
    }

    /**
     * Resolves the display name now, so this must run before build, where initFontView writes it
     * into mFontTextView.
     */
    public void setListenerFont(int fontSize, ListenerFont fontListener, String fontFamilyName) {
        mFontSize = fontSize;
        mFontListener = fontListener;
        mFontDisplayName = resolveFontDisplayName(fontFamilyName);
    }

    public void setListenerBright(ListenerBright brightListener) {
        mBrightListener = brightListener;
    }

    /**
     * Index 0 expands the panel. Any other index passes it as a view to hide, so it collapses and
     * ends GONE.
     */
    public void showBottomLayout(int index) {
        mBottomPopView.setVisibility(VISIBLE);
        if (index == 0) {
            showLayout(mBottomPopView, null, null, 300);
        } else {
            showLayout(null, mBottomPopView, null, 300);
        }

    }

    public boolean isBottomLayoutVisible() {
        return mBottomPopView.getVisibility() == VISIBLE;
    }

    /**
     * Animates one panel open and up to two others shut together over the given duration, and
     * repositions the hot alert afterwards. Null views are skipped, and so are views not VISIBLE.
     * Callers therefore set visibility before calling.
     */
    public void showLayout(final View showView, final View hideView1, final View hideView2, int duration) {
        // Natural heights are measured before the animation starts, because the update callback
        // overwrites layout heights with fractions of them.
        final int showHeight = measureHeight(showView);
        final int hideHeight1 = measureHeight(hideView1);
        final int hideHeight2 = measureHeight(hideView2);
        // 高度动画：显示的布局展开，其余布局收起
        ValueAnimator heightAnimator = ValueAnimator.ofFloat(0f, 1f);
        // The shown view grows from 0 to its full height while the hidden ones shrink to 0. For
        // example, a 200 px panel is 100 px high halfway through.
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                setViewHeight(showView, value, showHeight);
                setViewHeight(hideView1, 1f - value, hideHeight1);
                setViewHeight(hideView2, 1f - value, hideHeight2);
            }
        });
        // At the end the shown view returns to WRAP_CONTENT, so later content changes can resize
        // it, and the hidden ones become GONE.
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (showView != null) {
                    ViewGroup.LayoutParams layoutParams = showView.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    showView.setLayoutParams(layoutParams);
                    showView.setVisibility(View.VISIBLE);
                }
                if (hideView1 != null) {
                    hideView1.setVisibility(View.GONE);
                }
                if (hideView2 != null) {
                    hideView2.setVisibility(View.GONE);
                }
            }
        });
        heightAnimator.setDuration(duration);
        // 透明度动画
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.3f, 1f);
        // The shown view fades from 0.3 to 1 while the hidden ones fade from 0.7 to 0.
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                setViewAlpha(showView, value, true);
                setViewAlpha(hideView1, 1f - value, false);
                setViewAlpha(hideView2, 1f - value, false);
            }
        });
        // Removes the temporary solid backgrounds that setViewAlpha added and restores the parent
        // background to full alpha. NightShadowLinearLayout views keep their own background.
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (showView != null && !(showView instanceof NightShadowLinearLayout)) {
                    showView.setBackground(null);
                    if (showView.getParent() != null && ((ViewGroup) showView.getParent()).getBackground() != null) {
                        ((ViewGroup) showView.getParent()).getBackground().setAlpha(255);
                    }
                }
                if (hideView1 != null && !(hideView1 instanceof NightShadowLinearLayout)) {
                    hideView1.setBackground(null);
                }
                if (hideView2 != null && !(hideView2 instanceof NightShadowLinearLayout)) {
                    hideView2.setBackground(null);
                }
            }
        });
        alphaAnimator.setDuration(duration);
        // The two animators run together so that height and alpha finish at the same moment.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(heightAnimator, alphaAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                initProgressBarCoolAlertViewPosition();
            }
        });
        set.start();
    }

    /**
     * UNSPECIFIED in both directions gives the height the view wants regardless of its current
     * layout height. A null view counts as 0.
     */
    private int measureHeight(View view) {
        if (view == null) {
            return 0;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * Views that are not VISIBLE are left alone, so a GONE panel is not resized.
     */
    private void setViewHeight(View view, float fraction, int height) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = (int) (fraction * height);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Other views get a solid menu background while they fade, so their contents do not show
     * through. For the shown view, the parent's background alpha follows too, from 0.3 to 1, which
     * is 76 to 255.
     */
    private void setViewAlpha(View view, float alpha, boolean withParent) {
        if (view != null && view.getParent() != null && view.getVisibility() == View.VISIBLE) {
            if (view instanceof NightShadowLinearLayout) {
                view.setAlpha(alpha);
                if (view.getBackground() != null) {
                    view.getBackground().setAlpha(255);
                }
            } else {
                view.setAlpha(alpha);
                view.setBackgroundColor(ThemeColors.getMenuBgColor());
                if (withParent && ((ViewGroup) view.getParent()).getBackground() != null) {
                    ((ViewGroup) view.getParent()).getBackground().setAlpha((int) (alpha * 255.0f));
                }
            }
        }
    }

    /**
     * A long press repeats steps of 1 through fontStepRepeat until the finger lifts. Returning
     * true stops a normal click from also firing.
     */
    public OnLongClickListener mFontLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (v == mFontMinusView) {
                fontStepRepeat(v, -1);
            } else if (v == mFontAddView) {
                fontStepRepeat(v, 1);
            }
            return true;
        }
    };
    /**
     * The font entry asks mFontListener to load fonts. The size buttons call onAjust and either
     * show a limit toast or schedule the delayed size change. Views with the read_style_h_v_layout
     * id are ignored.
     */
    public View.OnClickListener mFontClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.goto_font_textview) {
                BookReadLogger.logFontChange(String.valueOf(mBookId), mLayoutCore.getBookInfo().mTitle);
                BEvent.event("Typeface1");
                mFontListener.tryLoadFont();
            } else if (v.getId() != R.id.read_style_h_v_layout) {
                if (v.getId() == R.id.font_size_minus) {
                    // onAjust returns true only when the step was clamped, so the toast appears on
                    // a tap made while already at the limit. A step that lands exactly on the
                    // limit schedules an update.
                    if (onAjust(-1)) {
                        APP.showToast(R.string.toast_font_reach_min);
                    } else {
                        scheduleFontUpdate();
                    }
                    BookReadLogger.logFontChange(String.valueOf(mBookId), mLayoutCore.getBookInfo().mTitle);
                } else if (v.getId() == R.id.font_size_add) {
                    if (onAjust(1)) {
                        APP.showToast(R.string.toast_font_reach_max);
                    } else {
                        scheduleFontUpdate();
                    }
                    BookReadLogger.logFontChange(String.valueOf(mBookId), mLayoutCore.getBookInfo().mTitle);
                }
            }
        }
    };

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that constructs
     * the menu. It reports only the latest mFontSize, which is how several quick steps collapse
     * into one change.
     */
    public Handler mFontHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WindowReadMenu.CHANGE_FONT_SIZE) {
                if (mFontListener != null) {
                    mFontListener.onChangeFontSize(mFontSize);
                }
            }
        }

    };

    /**
     * Steps once, then every 100 ms while the view stays pressed. On release it schedules a single
     * font update, and no toast is shown at the limits.
     */
    private void fontStepRepeat(final View v, final int i) {
        onAjust(i);
        if (v.isPressed()) {
            v.postDelayed(new Runnable() {

                public void run() {
                    fontStepRepeat(v, i);
                }
            }, 100L);
        } else {
            scheduleFontUpdate();
        }
    }

    /**
     * Compares the size for equality with the bounds. onAjust clamps the size, so reaching a bound
     * disables that button and dims it to 0.35 alpha.
     */
    private void updateFontSizeButtons(int size) {
        if (size == mFontSizeMax) {
            mFontAddView.setEnabled(false);
            mFontMinusView.setEnabled(true);
            ThemeColors.setIconAlpha(mFontAddView, 0.35f);
            ThemeColors.setIconAlpha(mFontMinusView, 1);
        } else if (size == mFontSizeMin) {
            mFontMinusView.setEnabled(false);
            mFontAddView.setEnabled(true);
            ThemeColors.setIconAlpha(mFontMinusView, 0.35f);
            ThemeColors.setIconAlpha(mFontAddView, 1);
        } else {
            mFontMinusView.setEnabled(true);
            mFontAddView.setEnabled(true);
            ThemeColors.setIconAlpha(mFontMinusView, 1);
            ThemeColors.setIconAlpha(mFontAddView, 1);
        }
    }

    /**
     * Returns true when clamping happened. From 59 with a maximum of 60, +1 gives 60 and returns
     * false; another +1 gives 61, is clamped to 60 and returns true. It also refreshes the buttons
     * and the size label, but does not notify mFontListener.
     */
    public boolean onAjust(int num) {
        boolean ret = false;
        int fontSize = mFontSize;
        fontSize = fontSize + num;
        if (fontSize > mFontSizeMax) {
            ret = true;
            fontSize = mFontSizeMax;
        } else if (fontSize < mFontSizeMin) {
            fontSize = mFontSizeMin;
            ret = true;
        }
        mFontSize = fontSize;
        updateFontSizeButtons(mFontSize);
        setFontSizeText(mFontSize);
        return ret;
    }

    /**
     * Removing any pending message first means that only the last change within 100 ms reaches
     * mFontListener.
     */
    private void scheduleFontUpdate() {
        mFontHandler.removeMessages(WindowReadMenu.CHANGE_FONT_SIZE);
        mFontHandler.sendEmptyMessageDelayed(WindowReadMenu.CHANGE_FONT_SIZE, 100);
    }

    private void setFontSizeText(int size) {
        mFontSizeText.setText(String.valueOf(size));
    }

    /**
     * 将字体映射的键值反转
     *
     * @return new ArrayMap<ValueOld, KeyOld>
     */
    private ArrayMap<String, String> getFontNameMap(int property) {
        // Swaps keys and values of the FontManager map for the property. If two keys share a
        // value, only one of them survives as the new value.
        ArrayMap<String, String> pureResult = FontManager.getInstance().copyMap(property);
        ArrayMap<String, String> mapReverse = new ArrayMap<>();
        // Both null and empty give an empty map, so callers can iterate it without a check.
        if (pureResult == null || pureResult.isEmpty()) return mapReverse;
        for (Map.Entry<String, String> entry : pureResult.entrySet()) {
            mapReverse.put(entry.getValue(), entry.getKey());
        }
        return mapReverse;

    }

    /** Opens the brightness panel as the brightness item (id 3) of the bottom row does. */
    public void showBrightness() {
        // The null check sits in the loop condition, so calling this before build does nothing.
        // Only the first item with id 3 is clicked, through the same path as a real tap.
        for (int i = 0; mMenuLayout != null && i < mMenuLayout.getChildCount(); i++) {
            View v = mMenuLayout.getChildAt(i);
            if (v.getTag() instanceof MenuItem && ((MenuItem) v.getTag()).mId == 3) {
                mMenuClickListener.onClick(v);
                return;
            }
        }
    }

    private ImageView_TH getMenuItemImage(ViewGroup p, int childId) {
        if (p == null) {
            return null;
        }
        // Looks up the cell by child position and returns null when the position is past the end.
        return p.getChildAt(childId) == null ? null : ((ImageView_TH) p.getChildAt(childId).findViewById(R.id.menu_item_image));
    }

    private TextView getMenuItemText(ViewGroup p, int childId) {
        if (p == null) {
            return null;
        }
        return p.getChildAt(childId) == null ? null : ((TextView) p.getChildAt(childId).findViewById(R.id.menu_item_text));
    }


    /**
     * Shows the night icon while in day mode and the day icon while in night mode, so the icon
     * names the mode a tap switches to.
     */
    private int getNightModeIcon() {
        if (mIsNight==false){
            return R.drawable.menu_night_icon_p;
        }else {
            return R.drawable.menu_day_icon_p;
        }
    }

    /**
     * Dragging does nothing here; only adjust acts. A new brightness value goes to mBrightListener
     * and turns the system-brightness switch off.
     */
    public ListenerSeek mBrightSeekListener = new ListenerSeek() {

        @Override
        public void onSeek(View thumb, int thumbPos, int min) {
        }

        @Override
        public void adjust(View view, int pos, int min) {
            // Repeated values are ignored, so the listener sees each brightness value once.
            if (mCurBrightProgress != pos) {
                mCurBrightProgress = pos;
                if (mBrightListener != null) {
                    mBrightListener.onChangeBright(mCurBrightProgress);
                }
                if (mSysBrightSwitch.isChecked()) {
                    mSysBrightSwitch.setChecked(false);
                }
            }
        }
    };

    @Override
    public boolean contains(float x, float y) {
        // Starts from WindowBase's hit test. It then refines the band from the top of the bottom
        // layout down to 10 dp below the idea-entry or listen view. A hidden view, or a point left
        // of the view, counts as outside the window.
        boolean r = super.contains(x, y);
        int bottom;

        if (mIsOnlineBook && r && mIdeaEntranceView != null) {
            bottom = mButtomLayout.getTop() + mIdeaEntranceView.getBottom() + Util.dipToPixel(getContext(), 10);
            if ((y > mButtomLayout.getTop()) && (y < bottom)) {
                if (mIdeaEntranceView.getVisibility() != View.VISIBLE) {
                    return false;
                }
                if (x < mIdeaEntranceView.getLeft()) {
                    return false;
                }
            }
        }

        // The same band check as above, measured for the listen button.
        if (r && mTTSView != null) {
            bottom = mButtomLayout.getTop() + mTTSView.getBottom() + Util.dipToPixel(getContext(), 10);
            if ((y > mButtomLayout.getTop()) && (y < bottom)) {
                if (mTTSView.getVisibility() != View.VISIBLE) {
                    return false;
                }
                if (x < mTTSView.getLeft()) {
                    return false;
                }
            }
        }

        return r;
    }

    /**
     * Reads the configured family again on each call and substitutes DEFAULT_NAME when it is
     * empty.
     */
    private String getFontFamilyName() {
        String fontFamilyName = ConfigMgr.getInstance().getReadConfig().mFontFamily;
        return TextUtils.isEmpty(fontFamilyName) ? DEFAULT_NAME : fontFamilyName;

    }

    /**
     * Uses the display name when there is no save path. Otherwise it decodes the font name from
     * the path.
     */
    private String getFontNameOf(DownloadInfo2 p) {
        return TextUtils.isEmpty(p.fileInfo.savePath) ? p.showName :
                FontManager.getInstance().decodeFontName(p.fileInfo.savePath);
    }

    /**
     * Builds a candidate list with the default entry first, then valid downloaded fonts, then
     * mapped fonts with no download task. It returns the showName of the first one matching the
     * configured family, falling back to the given name.
     */
    private String resolveFontDisplayName(String fontFamilyName) {
        // Download tasks of property 1, and the reversed FontManager map for property 0, which is
        // keyed by the old values.
        ArrayList<DownloadInfo2> removeList = FileDownloadManager.getInstance().getFilePropertys(1);
        ArrayMap<String, String> markIDs_FontNameMap = getFontNameMap(0);
        ArrayList<DownloadInfo2> downloadInfoList = new ArrayList<>();
        ArrayList<DownloadInfo2> infoList = new ArrayList<>();
        LinkedHashMap<String, DownloadInfo2> _infoMap = new LinkedHashMap<>();

        int fontCount = removeList == null ? 0 : removeList.size();
        if (fontCount > 0) {
            for (int i = 0; i < fontCount; i++) {
                DownloadInfo2 info2 = removeList.get(i);

                // 若字体已在映射中，则标记状态并从映射中移除
                if (markIDs_FontNameMap != null && !markIDs_FontNameMap.isEmpty()
                        && markIDs_FontNameMap.containsKey(info2.fileInfo.savePath)) {
                    // Downloads already known to the map are marked with status 4 and removed from
                    // the map, so they are not added a second time below.
                    info2.fileInfo.status = 4;
                    markIDs_FontNameMap.remove(info2.fileInfo.savePath);
                }

                // 位于市场目录或不可读的字体，移除下载任务
                boolean isValidLocalPath = true;
                if (info2.fileInfo != null && info2.fileInfo.savePath != null) {
                    File file = new File(info2.fileInfo.savePath);
                    // Tasks saved under the market directory, or whose file exists but cannot be
                    // read, are cancelled and kept out of the list.
                    if (file.getAbsolutePath().startsWith(PATH.getMarketDir()) || file.exists() && !file.canRead()) {
                        FileDownloadManager.getInstance().cancel(info2.fileInfo.savePath, false);
                        isValidLocalPath = false;
                    }
                }

                if (!isValidLocalPath) {
                    continue;
                }

                // Entries are deduplicated by file name and keep their first insertion order. A later
                // duplicate replaces the stored one only when the stored one has no fileInfo, or
                // when the later path starts with StorageUtils.getBasePath().
                if (_infoMap.containsKey(info2.fileName)) {
                    DownloadInfo2 v = _infoMap.get(info2.fileName);
                    if (v == null || v.fileInfo == null) {
                        _infoMap.put(info2.fileName, info2);
                    } else if (info2.fileInfo.savePath.startsWith(StorageUtils.getBasePath())) {
                        _infoMap.put(info2.fileName, info2);
                    }
                } else {
                    _infoMap.put(info2.fileName, info2);
                }
            }
            // The LinkedHashMap keeps first-seen file-name order even when a later duplicate
            // replaces an entry.
            for (String key : _infoMap.keySet()) {
                infoList.add(_infoMap.get(key));
            }

        }

        if (!infoList.isEmpty()) {
            downloadInfoList.addAll(infoList);
        }
        // Map entries left over after matching become synthetic entries with status 4. Entries
        // whose name equals DEFAULT_NAME are skipped, because the default entry is added
        // separately.
        if (markIDs_FontNameMap != null && !markIDs_FontNameMap.isEmpty()) {
            for (Map.Entry<String, String> entry : markIDs_FontNameMap.entrySet()) {
                String saveName = entry.getValue();//getValue 显示名字
                String KEY = entry.getKey();
                if (DEFAULT_NAME.equals(saveName)) {
                    continue;
                }
                DownloadInfo2 info2 = new DownloadInfo2(4096, KEY, "",
                        "", "", "", 0, saveName, false);
                info2.fileInfo.status = 4;
                downloadInfoList.add(info2);

            }
        }

        // 始终保有默认数据
        DownloadInfo2 defaultFont = new DownloadInfo2(4096,
                "", "", "", "", "",
                0, DEFAULT_NAME, false);
        defaultFont.fileInfo.status = 4;
        // Inserted at index 0, so an empty configured family matches this entry first.
        downloadInfoList.add(0, defaultFont);

        // Matching uses the font family stored in the read config, or DEFAULT_NAME when it is
        // empty, not the fontFamilyName parameter. Each entry's name comes from decoding its
        // savePath, or from its showName when the path is empty. The first match returns that
        // entry's showName; with no match the parameter is returned unchanged.
        for (DownloadInfo2 info : downloadInfoList) {
            String displayName = getFontFamilyName();
            String fontpath = getFontNameOf(info);
            // Entries with an empty name are skipped and cannot match.
            if (TextUtils.isEmpty(fontpath) || TextUtils.isEmpty(displayName)) {
                continue;
            }
            if (fontpath.equals(displayName)) {
                return info.showName;
            }
        }
        return fontFamilyName;
    }

    private boolean isViewVisible(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /**
     * Relabels the item-14 cell kept by createMenuItemView. Before build, both references are null
     * and nothing happens.
     */
    public void updateNightMenu() {
        if (mNightModeText != null) {
            mNightModeText.setText(APP.getString(mIsNight ? R.string.menu_setting_read_mode_day : R.string.menu_setting_read_mode_night));
        }
        if (mNightModeImage != null) {
            mNightModeImage.setImageResource(getNightModeIcon());
        }
    }


    /**
     * Shows the current chapter name from the core, or an empty name when there is none, then
     * recomputes progress. It does nothing before initWindowReadProgress.
     */
    public void refreshChapUI() {
        core mReader = mLayoutCore;
        if (mReader == null) {
            return;
        }
        String chapName = mReader.getChapterNameCur();
        if (chapName != null) {
            mChapterName = chapName;
            setChapName(chapName);
        } else {
            setChapName("");
        }
        onChangeDivideStatus(0);
    }

    public void setIdeaEntranceVisibility(int visibility) {
        if (mIdeaEntranceView != null) {
            mIdeaEntranceView.setVisibility(visibility);
        }
    }

    public void setIdeaOnClickListener(View.OnClickListener listener) {
        mIdeaClickListener = listener;
    }

    /**
     * Only stores the values. build reads them, so this must come before build for the circle
     * entry to appear.
     */
    public void setShowCircle(String tag, String url, String tips) {
        mCircleTag = tag;
        mCircleUrl = url;
        mCircleTip = tips;
    }

    /**
     * Cancels the pending removal and runs it at once, so the tip is taken out of the float row
     * now instead of after the delay.
     */
    private void releaseDismissRunnable() {
        if (mDismissRunnable != null) {
            IreaderApplication.getInstance().getMainHandler().removeCallbacks(mDismissRunnable);
            mDismissRunnable.run();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Tied to detachment, so the delayed runnable does not outlive the window on the main
        // handler.
        releaseDismissRunnable();
    }

    /**
     * Does nothing when there is no URL or no current activity. Otherwise it opens the URL through
     * PluginRely.
     */
    private void openCircleActivity() {
        if (TextUtils.isEmpty(mCircleUrl)) {
            return;
        }

        Activity act = PluginRely.getCurrActivity();
        if (act == null) {
            return;
        }
        PluginRely.startActivityOrFragmentForResult(act, mCircleUrl, null, 0, true);
    }

    public void setShowAdFreeMode(boolean isAdFree) {
        mShowAdFree = isAdFree;
    }

    public boolean isShowAdFreeMode() {
        return mShowAdFree;
    }

    /**
     * Reloads the seek bounds and position from the LayoutCore and updates the chapter buttons and
     * labels. Page mode keeps the previous maximum and position when the core reports no pages or
     * a negative index.
     */
    public void onChangeDivideStatus(int percent) {
        if (mIsPageMode) {
            if (mLayoutCore.getBookPageCount() > 0) {
                mMaxValue = mLayoutCore.getBookPageCount() - 1;
            }
            if (mLayoutCore.getPageIndexCur() >= 0) {
                mCurProgress = mLayoutCore.getPageIndexCur();
            }
        } else {
            mMaxValue = mPercentScale;
            // Rounds up. A position of 0.12345 gives ceil(1234.5) = 1235, whereas
            // initWindowReadProgress truncates the same value to 1234.
            double ceil = Math.ceil(mPercentScale * mLayoutCore.getPositionPercent());
            mCurProgress = (int) ceil;
        }

        mIsDividePageFinished = mLayoutCore.isDividePageFinished();
        // Chapter buttons with nothing to move to are dimmed to 0.25 alpha but stay clickable.
        mPreChapText.setAlpha(mLayoutCore.hasPrevChap() ? 1.0f : 0.25f);
        mNextChapText.setAlpha(mLayoutCore.hasNextChap() ? 1.0f : 0.25f);
        // While paging is still running in page mode, only the notice is shown and the seek bar
        // keeps its current state.
        if(!mIsDividePageFinished && mIsPageMode){
            mPagePercentText.setVisibility(View.VISIBLE);
            mPagePercentText.setText(APP.getString(R.string.being_paged));
        }else{
            mJumpSeekBar.setEnabled(true);
            mDisableSeekBar.setVisibility(View.GONE);
            // A temporary chapter hides the percent text and shows a fixed chapter name instead of
            // a position.
            if (mLayoutCore.isTempChapterCur()) {
                mPagePercentText.setVisibility(View.GONE);
                setChapName("附章");
            } else {
                setPagePercent(mCurProgress, mMaxValue);
                mJumpSeekBar.updateSeek(mMaxValue, mMinValue, mCurProgress);
                // Repositions the hot alert only at progress 0.
                if (mCurProgress == 0) {
                    initProgressBarCoolAlertViewPosition();
                }
                mChapterName = mLayoutCore.getChapterNameCur();
                if (mChapterName == null) {
                    mChapterName = "附章";
                }
                setChapName(mChapterName);
                mJumpSeekBar.setVisibility(View.VISIBLE);
                if (mChapNameText != null) {
                    mChapNameText.setVisibility(View.VISIBLE);
                }
                // A maximum of 0 or more shows the percent text; a negative one keeps its space
                // but hides it.
                if (mMaxValue >= 0) {
                    mPagePercentText.setVisibility(View.VISIBLE);
                } else {
                    mPagePercentText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * onSeek commits a drag. adjust live-updates the labels and the jump-remind view while the
     * thumb moves; its min argument is the denominator used for the percent text.
     */
    public ListenerSeek mProgressSeekListener = new ListenerSeek() {

        @Override
        public void onSeek(View thumb, int thumbPos, int min) {
            // Only here does the chosen position leave the menu, through mChangeSeekListener.
            mCurProgress = thumbPos;
            if (mChangeSeekListener != null) {
                mChangeSeekListener.onChangeProgress(thumb, mCurProgress);
            }
            if (mLayoutCore.getBookInfo() != null) {
                EventLogger.logEvent("reading", mLayoutCore.getBookInfo().mTitle, mLayoutCore.getBookInfo().mBookID + "", "slide", "", "", "", null);
            }
        }

        @Override
        public void adjust(View thumb, int pos, int min) {
            // Rejects negative positions and denominators of 0 or less, which also keeps
            // setPagePercent from dividing by zero.
            if (pos < 0 || min <= 0) {
                return;
            }
            // In page mode the text is updated only after paging completes, so the paging notice
            // stays in place until then.
            if (mIsDividePageFinished || !mIsPageMode) {
                setPagePercent(pos, min);
            }
            // Any failure in the fade logic is swallowed so that the chapter name below still
            // updates.
            try {
                if (pos != 0) {
                    if (mReadJumpView != null && mJumpLayout.getVisibility() == View.VISIBLE) {
                        if (mReadJumpView.getVisibility() == View.GONE) {
                            View seekbar = thumb;
                            boolean isTracking = false;
                            // The seek bar stores a Boolean tag under this id. Without a Boolean
                            // tag the move counts as not tracking.
                            Object o = seekbar.getTag(R.id.id_read_menu_seekbar_tracking);
                            if (o != null && o instanceof Boolean) {
                                isTracking = (Boolean) o;
                            }
                            int duration = 400;
                            // During a drag the hot alert is hidden and the jump-remind view fades
                            // in over 400 ms, while a visible idea entry fades out. When not
                            // dragging, the hot alert is repositioned instead.
                            if (isTracking) {
                                // 拖动中显示跳转框
                                mHotAlertLayout.setVisibility(View.GONE);
                                mReadJumpView.setAlpha(0f);
                                mReadJumpView.setVisibility(View.VISIBLE);
                                ObjectAnimator.ofFloat(mReadJumpView, "alpha", 0f, 1f).setDuration(duration).start();
                                if (mIdeaEntranceView != null && mIdeaEntranceView.getVisibility() == View.VISIBLE) {
                                    ObjectAnimator.ofFloat(mIdeaEntranceView, "alpha", 1f, 0f).setDuration(duration).start();
                                }
                            } else {
                                initProgressBarCoolAlertViewPosition();
                            }
                        } else {
                            // When the jump-remind view is already showing, it is simply kept
                            // opaque.
                            mReadJumpView.setAlpha(1f);
                        }
                    }
                }
            } catch (Throwable e) {
            }

            String chapterName;
            if (mIsPageMode) {
                chapterName = mLayoutCore.getChapterNameByPageIndex(pos);
            } else {
                // Converts the position back to a fraction. For example, 2500 becomes 0.25.
                chapterName = mLayoutCore.getChapterNameByPercent((float) pos / mPercentScale);
            }

            if (chapterName != null) {
                mChapterName = chapterName;
                setChapName(chapterName);
            } else {
                setChapName("");
            }


        }

    };

    public void refreshFloatViewTheme() {
        if (mPlayFloatView != null) {
            mPlayFloatView.onThemeChanged(true);
        }
    }

    /**
     * Detaches the view through PlayFloatManager and drops the reference, so the next
     * addFloatViewIfNeed creates a new one.
     */
    public void removeFloatView() {
        if (mPlayFloatView != null) {
            PlayFloatManager.removeView(mPlayFloatView);
            mPlayFloatView = null;
        }
    }

    private void setChapName(String chapterName) {
        if (mChapNameText != null) {
            // When the read config's mLanguage flag is set, non-empty names are passed through
            // core.convertStrFanJian with mode 1 before display.
            if (!TextUtils.isEmpty(chapterName) && ConfigMgr.getInstance().getReadConfig().mLanguage) {
                chapterName = core.convertStrFanJian(chapterName, 1);
            }
            mChapNameText.setText(chapterName);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setPagePercent(int pos, int min) {
        if (mPagePercentText != null) {
            if(mIsPageMode){
                // Page mode shows 1-based numbers. Position 4 with a maximum of 99 shows "5/100".
                mPagePercentText.setText((pos + 1) + "/" + (min + 1));
            }else{
                // Percent mode has 0.01% resolution. Position 1235 out of 10000 gives floor(1235)
                // = 1235, which is 12.35, shown as "12.35%".
                double p = Math.floor(pos * 10000.0f / min);
                mPagePercentText.setText(mPercentFormat.format(p / 100.0) + "%");
            }
        }
    }

    /**
     * Adds one swatch per theme to mThemeContainer in map order. The "theme_user" entry binds to
     * the fixed background view instead, and entries with an empty key are skipped. A swatch is
     * marked selected when its key equals mUseTheme.
     */
    private void setupThemeViews(Context context) {
        boolean isNight = ConfigMgr.getInstance().getReadConfig().isNightMode();
        if (mThemes != null) {
            int index = 0;
            for (Map.Entry<String, CustomStyleSummary> entry : mThemes.entrySet()) {
                CustomStyleSummary custom = entry.getValue();
                LOG.I("LOG", "summary:" + custom.nameRes + " " + custom.key);
                boolean check = custom.key.equals(mUseTheme);
                if (TextUtils.isEmpty(custom.key)) {
                    continue;
                }
                if (custom.key.startsWith("theme_user")) {
                    mBackgroundView.setTag(custom);
                    mBackgroundView.setIsSelect(check);
                    mBackgroundView.setOnClickListener(mThemeClickListener);
                } else {
                    ImageStyleView iv = new ImageStyleView(context);
                    ReadThemeConfig config = ReadThemeConfig.getReadTheme(custom.key);
                    // The summary's own image, when cached, takes priority. Otherwise the theme's
                    // bitmap is used when the config says so, and the swatch always gets the
                    // theme's background colour as well.
                    Bitmap image = StringUtil.isEmpty(custom.imageUrl) ? null : VolleyLoader.getInstance().get(APP.getAppContext(), custom.imageUrl);
                    if (image != null) {
                        iv.setBitmap(image, true);
                    } else if (config.useBitmap) {
                        Bitmap bitmap = VolleyLoader.getInstance().get(APP.getAppContext(), config.bitmapUrl);
                        if (bitmap != null) {
                            iv.setBitmap(bitmap, true);
                        }
                    }
                    iv.setType(4);
                    // At night the colour is drawn at half alpha.
                    iv.setColor(ThemeColors.adjustColorAlpha(config.bgColor, isNight ? 0.5f : 1f));
                    iv.setIsSelect(check);
                    iv.setNeedStroke(true);
                    iv.setBorderPadding(Util.dipToPixel2(3));
                    // Keys starting with "theme_bg_yejian" also get the night icon drawn on the
                    // swatch.
                    if (custom.key.startsWith("theme_bg_yejian")) {
                        iv.setImageResource(R.drawable.ic_read_night);
                    }
                    // Widths are in dp: 36 or 40 in portrait and 31 or 35 in landscape, with the
                    // smaller value used at density 1.5 or below.
                    int width;
                    if (mIsScreenPortrait) {
                        if (APP.getResources().getDisplayMetrics().density <= 1.5) {
                            width = Util.dipToPixel2(getContext(), 36);
                        } else {
                            width = Util.dipToPixel2(getContext(), 40);
                        }
                    } else {
                        if (APP.getResources().getDisplayMetrics().density <= 1.5) {
                            width = Util.dipToPixel2(31);
                        } else {
                            width = Util.dipToPixel2(getContext(), 35);
                        }
                    }
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, APP.getResources().getDimensionPixelSize(R.dimen.menu_setting_new_item_height));
                    iv.setTag(custom);
                    iv.setOnClickListener(mThemeClickListener);
                    mThemeContainer.addView(iv, index, params);
                    index++;
                    // index was already incremented, so descriptions are numbered from 1.
                    Util.setContentDesc(iv, "bgcolor_" + index);
                }
            }
        }
    }

    /**
     * Recolours existing swatches after a theme change, using the general night flag. A selected
     * "theme_user" swatch shows its own bitmap or colour and text colour; an unselected one shows
     * the generic theme colour. Other swatches keep their background colour, at half alpha at
     * night.
     */
    private void refreshThemeColors() {
        boolean isNight = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        if (mThemeContainer != null) {
            for (int i = 0; i < mThemeContainer.getChildCount(); i++) {
                View child = mThemeContainer.getChildAt(i);
                if (child instanceof ImageStyleView) {
                    ImageStyleView view = (ImageStyleView) child;
                    CustomStyleSummary custom = (CustomStyleSummary) view.getTag();
                    if (custom != null) {
                        ReadThemeConfig config = ReadThemeConfig.getReadTheme(custom.key);
                        if (custom.key.startsWith("theme_user")) {
                            if (view.ismIsSelect()) {
                                if (config.useBitmap) {
                                    Bitmap bitmap = VolleyLoader.getInstance().get(APP.getAppContext(), config.bitmapUrl);
                                    if (bitmap != null) {
                                        view.setBitmap(bitmap, true);
                                    }
                                } else {
                                    view.setColor(config.bgColor);
                                }
                                view.setTextColor(config.textColor);
                            } else {
                                // 夜间模式? 半透:不透
                                view.setColor(ThemeColors.adjustColorAlpha(ThemeColors.getThemeColor(), isNight ? 0.5f : 1f));
                                view.setTextColor(ThemeColors.getTextColor());
                            }
                        } else {
                            // 夜间模式? 半透:不透
                            view.setColor(ThemeColors.adjustColorAlpha(config.bgColor, isNight ? 0.5f : 1f));
                            view.setTextColor(ThemeColors.getTextColor());
                        }
                    }
                    view.setType(4);
                    view.invalidate();
                }
            }
        }
    }

    /**
     * Adds a spacing swatch only for styles whose localized name equals one of four known names.
     * Any other non-"theme_user" style gets no view. The "theme_user" style binds to the fixed
     * spacing view.
     */
    private void setupStyleViews(Context context) {
        boolean isNight = ConfigMgr.getInstance().getReadConfig().isNightMode();
        int width;
        // Widths are in dp: 46 or 50 in portrait and 40 or 44 in landscape, with the smaller value
        // used at density 1.5 or below.
        if (mIsScreenPortrait) {
            if (APP.getResources().getDisplayMetrics().density <= 1.5) {
                width = Util.dipToPixel2(getContext(), 46);
            } else {
                width = Util.dipToPixel2(getContext(), 50);
            }
        } else {
            if (APP.getResources().getDisplayMetrics().density <= 1.5) {
                width = Util.dipToPixel2(getContext(), 40);
            } else {
                width = Util.dipToPixel2(getContext(), 44);
            }
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, APP.getResources().getDimensionPixelSize(R.dimen.menu_setting_new_item_height));

        params.gravity = Gravity.CENTER;
        if (mStyles != null) {
            int index = 0;
            for (Map.Entry<String, CustomStyleSummary> entry : mStyles.entrySet()) {
                CustomStyleSummary custom = entry.getValue();
                boolean check = custom.key.equals(mUseStyle);
                String name = APP.getString(custom.nameRes, APP.getString(R.string.def));
                int styleId = 0;
                if (custom.key.startsWith("theme_user")) {
                    mSpaceView.setTag(custom);
                    mSpaceView.setIsSelect(check);
                    mSpaceView.setOnClickListener(mStyleClickListener);
                } else {
                    ImageStyleView iv = new ImageStyleView(getContext());
                    if (name.equals(APP.getString(R.string.publish))) {
                        styleId = R.drawable.ic_read_style_2;
                    } else if (name.equals(APP.getString(R.string.web))) {
                        styleId = R.drawable.ic_read_style_3;
                    } else if (name.equals(APP.getString(R.string.fresh))) {
                        styleId = R.drawable.ic_read_style_4;
                    } else if (name.equals(APP.getString(R.string.def))) {
                        styleId = R.drawable.ic_read_style_1;
                        // The style named as default is remembered in mDefaultStyle when its
                        // swatch is built.
                        mDefaultStyle = custom;
                    }
                    if (styleId != 0) {
                        iv.setImageResource(styleId);
                        iv.setType(4);
                        iv.setIsSelect(check);
                        iv.setColor(ThemeColors.adjustColorAlpha(ThemeColors.getThemeColor(), isNight ? 0.5f : 1f));
                        iv.setBorderPadding(Util.dipToPixel2(3));
                        iv.setTag(custom);
                        iv.setOnClickListener(mStyleClickListener);
                        mStyleContainer.addView(iv, index, params);
                        index++;
                        Util.setContentDesc(iv, "horizontal_spacing_" + index + (check ? "/on" : "/off"));
                    }
                }
            }
        }
    }

    /**
     * Updates the swatch selection, except for the fixed background view, whose selection follows
     * the result, then notifies mStyleListener. The auto-brightness flag is read before the
     * callback and written back after it, so a theme change cannot alter it, and the activity then
     * reapplies brightness.
     */
    public OnClickListener mThemeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomStyleSummary custom = (CustomStyleSummary) v.getTag();
            logThemeClick(custom.key);
            if (v != mBackgroundView) {
                changeThemeSelected(custom);
            }

            boolean shouldAutoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            if (mStyleListener != null) {
                mStyleListener.onAction(custom, CHANGE_THEME);
            }
            ConfigMgr.getInstance().getReadConfig().enableAutoBrightness(shouldAutoBrightness);
            ((ActivityBase) getContext()).setBrightnessToConfig();
        }
    };

    /**
     * Updates the spacing selection, except for the fixed spacing view, and notifies
     * mStyleListener with CHANGE_STYLE.
     */
    public OnClickListener mStyleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomStyleSummary custom = (CustomStyleSummary) v.getTag();
            logStyleEvent(custom.key);
            if (v != mSpaceView) {
                changeStyleSelected(custom);
            }
            if (mStyleListener != null) {
                mStyleListener.onAction(custom, CHANGE_STYLE);
            }
        }
    };

    /**
     * Maps five known theme keys to their own log calls. Any other key uses logThemeOther.
     */
    private void logThemeClick(final String themeKey) {
        switch (themeKey) {
            case "theme_bg2":
                BookReadLogger.logThemeBg2(String.valueOf(mBookId), mLayoutCore.getBookInfo().mTitle);
                break;
            case "theme_pager":
                BookReadLogger.logThemePager(String.valueOf(mBookId), mLayoutCore.getBookInfo().mTitle);
                break;
            case "theme_bg1":
                BookReadLogger.logThemeBg1(String.valueOf(mBookId), mLayoutCore.getBookInfo().mTitle);
                break;
            case "theme_bg_huyan":
                BookReadLogger.logThemeHuyan(String.valueOf(mBookId), mLayoutCore.getBookInfo().mTitle);
                break;
            case "theme_bg3":
                BookReadLogger.logThemeBg3(String.valueOf(mBookId), mLayoutCore.getBookInfo().mTitle);
                break;
            default:
                BookReadLogger.logThemeOther(String.valueOf(mBookId), mLayoutCore.getBookInfo().mTitle);
                break;
        }
    }

    /**
     * Checks substrings in a fixed order, so a key containing both "theme_user" and another marker
     * is logged as the user style.
     */
    private void logStyleEvent(final String styleKey) {
        if (styleKey.contains("theme_user")) {
            BookReadLogger.logThemeUser(String.valueOf(mBookId), mLayoutCore.getBookInfo().mTitle);
        } else if (styleKey.contains("qingsuan")) {
            BookReadLogger.logThemeQingsuan(String.valueOf(mBookId), mLayoutCore.getBookInfo().mTitle);
        } else if (styleKey.contains("wangwen")) {
            BookReadLogger.logThemeWangwen(String.valueOf(mBookId), mLayoutCore.getBookInfo().mTitle);
        } else if (styleKey.contains("chuban")) {
            BookReadLogger.logThemeChuban(String.valueOf(mBookId), mLayoutCore.getBookInfo().mTitle);
        } else {
            BookReadLogger.logStyleDefault(String.valueOf(mBookId), mLayoutCore.getBookInfo().mTitle);
        }
    }

    /**
     * Selects the swatches whose tag key equals the given key and clears the rest. The fixed
     * spacing view is selected exactly when the key starts with "theme_user". A null summary is
     * ignored.
     */
    public void changeStyleSelected(CustomStyleSummary custom) {
        if (custom == null) {
            return;
        }
        int count = mStyleContainer == null ? 0 : mStyleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mStyleContainer.getChildAt(i);
            CustomStyleSummary tag = (CustomStyleSummary) view.getTag();
            ((ImageStyleView) view).setIsSelect(tag != null && custom.key != null && custom.key.equals(tag.key));
        }
        if (custom.key.startsWith("theme_user")) {
            mSpaceView.setIsSelect(true);
        } else {
            mSpaceView.setIsSelect(false);
        }
    }

    /**
     * Selects the matching swatch and records its index in mCurThemeIndex, then updates the fixed
     * background view. A "theme_user" key shows that theme's bitmap or colour there. Any other key
     * resets the view to the generic colour and, unless it contains "yejian", clears the general
     * night flag.
     */
    public void changeThemeSelected(CustomStyleSummary custom) {
        if (custom == null) {
            return;
        }
        int count = mThemeContainer == null ? 0 : mThemeContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mThemeContainer.getChildAt(i);
            CustomStyleSummary tag = (CustomStyleSummary) view.getTag();
            ImageStyleView iv = (ImageStyleView) view;
            boolean isSelected = tag != null && custom.key.equals(tag.key);
            iv.setIsSelect(isSelected);
            if (isSelected) {
                mCurThemeIndex = i;
            }
            iv.postInvalidate();
        }
        if (custom.key.startsWith("theme_user")) {
            ReadThemeConfig config = ReadThemeConfig.getReadTheme(custom.key);
            if (config.useBitmap) { // Image
                Bitmap bitmap = VolleyLoader.getInstance().get(APP.getAppContext(), config.bitmapUrl);
                if (bitmap != null) {
                    mBackgroundView.setBitmap(bitmap, true);
                }
            } else { // 自定义
                mBackgroundView.setBitmap(null, false);
                mBackgroundView.setColor(config.bgColor);
            }
            mBackgroundView.setTextColor(config.textColor);
            mBackgroundView.setIsSelect(true);
        } else {
            // This writes the global general config, so picking a day theme leaves night mode here
            // before the circle icons are refreshed.
            if (!custom.key.contains("yejian")) {
                ConfigMgr.getInstance().getGeneralConfig().mEnableNight = false;
            }
            mBackgroundView.setBitmap(null, false);
            boolean isNight = ConfigMgr.getInstance().getReadConfig().isNightMode();
            mBackgroundView.setColor(ThemeColors.adjustColorAlpha(ThemeColors.getThemeColor(), isNight ? 0.5f : 1f));
            mBackgroundView.setTextColor(ThemeColors.getTextColor());
            mBackgroundView.setIsSelect(false);
        }
        // The circle icons depend on the night flag, which may have just changed.
        refreshCircleTheme();
    }

    private void refreshCircleTheme() {
        if (mCircleView != null) {
            mCircleView.setImageDrawable(getCircleDrawable());
            mCircleView.setBackgroundDrawable(getCircleBgDrawable());
        }

        if (mTipView != null) {
            mTipView.setTextColor(CircleHelper.getCircleTipColor(getResources()));
        }
    }

    /**
     * Sizes and colours one fixed swatch. Widths are in dp: 70 or 76 in portrait and 62 or 75 in
     * landscape, with the smaller value used at density 1.5 or below.
     */
    private void setupStyleItem(ImageStyleView iv, String name) {
        int width;
        if (mIsScreenPortrait) {
            if (APP.getResources().getDisplayMetrics().density <= 1.5) {
                width = Util.dipToPixel2(getContext(), 70);
            } else {
                width = Util.dipToPixel2(getContext(), 76);
            }
        } else {
            if (APP.getResources().getDisplayMetrics().density <= 1.5) {
                width = Util.dipToPixel2(getContext(), 62);
            } else {
                width = Util.dipToPixel2(getContext(), 75);
            }
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, APP.getResources().getDimensionPixelSize(R.dimen.menu_setting_new_item_height));

        iv.setText(name);
        iv.setType(4);
        boolean isNight = ConfigMgr.getInstance().getReadConfig().isNightMode();
        iv.setColor(ThemeColors.adjustColorAlpha(ThemeColors.getThemeColor(), isNight ? 0.5f : 1f));
        iv.setBorderPadding(Util.dipToPixel2(3));
        iv.setLayoutParams(params);
        ThemeColors.setAlphaOf(iv, 1f);
    }

    /**
     * Refreshes the flip-mode label from IMenu.initEffectMode after the mode changes elsewhere.
     */
    public void setFlipChanged() {
        mFlipModeText.setText(IMenu.initEffectMode());
    }

    public void setIWindowMenu(IWindowMenu iWindowMenu) {
        mWindowMenu = iWindowMenu;
    }

    @VersionCode(750)
    public Drawable getIdeaEntranceDrawable() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight
                ? getResources().getDrawable(R.drawable.icon_idea_enter_night)
                : getResources().getDrawable(R.drawable.icon_idea_enter_selector);
    }

    public Drawable getTTSDrawable() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight
                ? getResources().getDrawable(R.drawable.ic_read_tts_night)
                : getResources().getDrawable(R.drawable.ic_read_tts);
    }

    /**
     * 刷新日间/夜间UI
     */
    public void refreshWhenNightChanged() {
        //更新样式
        CustomStyleSummary summary = new CustomStyleSummary();
        // The key to select comes from the night style file while mIsNight is set, and from the
        // current day style otherwise.
        if (mIsNight) {
            summary.key = ConfigMgr.getInstance().getReadConfig().mReadNightStyleFile;
        } else {
            summary.key = ConfigMgr.getInstance().getGeneralConfig().mReadCurrStyle;
        }
        //日间夜间切换
        updateNightMenu();
        // Goes through changeThemeSelected, so the swatches, the background view and the circle
        // icons follow the new mode.
        changeThemeSelected(summary);
    }

    public void setPresenter(FragmentPresenter presenter) {
        mPresenter = presenter;
    }

    public void setBook(Book book) {
        mBook = book;
    }

    /**
     * Binds the LayoutCore and loads the initial seek bounds. In page mode these are the last page
     * index and the current page; otherwise they are mPercentScale and the scaled position. It
     * also sets the percent formatter and mMuilt used later by build and setPagePercent.
     */
    public void initWindowReadProgress(LayoutCore mReader, boolean isvPageMode, int minValue, int muilt) {
        mPercentFormat = new DecimalFormat("0.00");
        mLayoutCore = mReader;
        mIsPageMode = isvPageMode;
        if (mIsPageMode) {
            if (mLayoutCore.getBookPageCount() > 0) {
                mMaxValue = mLayoutCore.getBookPageCount() - 1;
            }
            if (mLayoutCore.getPageIndexCur() >= 0) {
                mCurProgress = mLayoutCore.getPageIndexCur();
            }
        } else {
            mMaxValue = mPercentScale;
            // Truncates. A position of 0.12345 gives 1234.
            mCurProgress = (int) (mPercentScale * mLayoutCore.getPositionPercent());
        }
        mIsDividePageFinished = mLayoutCore.isDividePageFinished();
        mMuilt = muilt;
        mMinValue = minValue;
    }

    /**
     * Applies the current colours to every menu view: labels at 0.65 or 0.35 alpha for night or
     * day, arrows, seek bars, switches, menu cells, font controls and swatches. Each switch is
     * redrawn with its listener detached.
     */
    public void setReadTheme() {
        boolean isNight = ConfigMgr.getInstance().getReadConfig().isNightMode();
        ThemeColors.applyBottomShadow(mBottomPopView);
        ThemeColors.applyBottomShadow(mMenuLayout);
        ThemeColors.applyTextTheme(mPreChapText);
        ThemeColors.applyTextTheme(mNextChapText);
        ThemeColors.applyTextTheme(mFlipModeText);
        ThemeColors.applyTextTheme(mMoreSettingText);

        ThemeColors.setTextAlpha(mFontSizeLabel, isNight ? 0.65f : 0.35f);
        ThemeColors.setTextAlpha(mReadStyleLabel, isNight ? 0.65f : 0.35f);
        ThemeColors.setTextAlpha(mReadThemeLabel, isNight ? 0.65f : 0.35f);
        Drawable drawableRight = getContext().getResources().getDrawable(R.drawable.ic_read_menu_arrow);
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        mFlipModeText.setCompoundDrawables(null, null, ThemeColors.tintDrawable(drawableRight), null);
        mFlipModeText.setCompoundDrawablePadding(Util.dipToPixel2(2));

        Drawable arrow = getContext().getResources().getDrawable(R.drawable.ic_read_menu_arrow);
        arrow.setBounds(0,0,arrow.getMinimumWidth(),arrow.getMinimumHeight());
        mMoreSettingText.setCompoundDrawables(null,null,ThemeColors.tintDrawable(arrow),null);
        mMoreSettingText.setCompoundDrawablePadding(Util.dipToPixel2(2));

        if (mJumpSeekBar != null){
            mJumpSeekBar.setThumbSize(Util.dipToPixel2(20));
            Drawable seekBarDrawable = getResources().getDrawable(R.drawable.read_seek_bar_progress_drawable);
            mJumpSeekBar.setBarDrawable(seekBarDrawable);
            mJumpSeekBar.setThumbDrawable(ThemeColors.getSeekBarDrawable(mJumpSeekBar.getContext(),false,Util.dipToPixel2(20)));
            mJumpSeekBar.setProgressColor(ThemeColors.getThemeColor());
        }

        if (mAutoScrollSwitch != null) {
            mAutoScrollSwitch.setTitleColor(ThemeColors.getTextColor());
            // In setReadTheme the auto-scroll track uses the "off" drawable; onResume switches it
            // to the "on" drawable.
            mAutoScrollSwitch.setTrackDrawable(ThemeColors.getSwitchOffDrawable(mSysBrightSwitch.getContext()));
            mAutoScrollSwitch.setThumbDrawable(ThemeColors.getSwitchBorderDrawable(mSysBrightSwitch.getContext()));
        }

        if (mMenuLayout != null) {
            for (int i = 0; i < mMenuLayout.getChildCount(); i++) {
                ImageView_TH imageView = getMenuItemImage(mMenuLayout, i);
                TextView textView = getMenuItemText(mMenuLayout, i);
                ThemeColors.tintImage(imageView);
                ThemeColors.applyTextTheme(textView);
            }
        }
        if (mSysBrightSwitch != null) {
            mSysBrightSwitch.setTitleColor(ThemeColors.getTextColor());
            mSysBrightSwitch.setThumbDrawable(ThemeColors.getSwitchBorderDrawable(mSysBrightSwitch.getContext()));
            mSysBrightSwitch.setTrackDrawable(ThemeColors.getSwitchOffDrawable(mSysBrightSwitch.getContext()));
            boolean newCheck = mSysBright;
            // With the listener detached, flipping the state and setting it back makes the last
            // setChecked a real change to mSysBright, without calling mBrightListener.
            mSysBrightSwitch.setListenerCheck(null);
            mSysBrightSwitch.setChecked(!newCheck);
            mSysBrightSwitch.setChecked(newCheck);
            mSysBrightSwitch.setListenerCheck(mSwitchListener);
        }

        if (mProtectEyesSwitch != null) {
            mProtectEyesSwitch.setTitleColor(ThemeColors.getTextColor());
            mProtectEyesSwitch.setThumbDrawable(ThemeColors.getSwitchBorderDrawable(mSysBrightSwitch.getContext()));
            mProtectEyesSwitch.setTrackDrawable(ThemeColors.getSwitchOffDrawable(mSysBrightSwitch.getContext()));
            // The same detached redraw as above, restoring the stored eye-protection setting.
            boolean newCheck = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
            mProtectEyesSwitch.setListenerCheck(null);
            mProtectEyesSwitch.setChecked(!newCheck);
            mProtectEyesSwitch.setChecked(newCheck);
            mProtectEyesSwitch.setListenerCheck(mSwitchListener);
        }

        if (mBrightSeekBar != null){
            mBrightSeekBar.setThumbSize(Util.dipToPixel2(24));
            Drawable progressDrawable = getResources().getDrawable(R.drawable.read_seek_bar_progress_drawable);
            mBrightSeekBar.setBarDrawable(progressDrawable);
            mBrightSeekBar.setThumbDrawable(ThemeColors.getSeekBarDrawable(mBrightSeekBar.getContext(),false,Util.dipToPixel2(24)));
            mBrightSeekBar.setProgressColor(ThemeColors.getThemeColor());
            mBrightSeekBar.setRightIcon(ThemeColors.tintDrawable(getResources().getDrawable(R.drawable.ic_read_item_bright_hight)));
            mBrightSeekBar.setLeftIcon(ThemeColors.tintDrawable(getResources().getDrawable(R.drawable.ic_read_item_bright_low)));
        }

        ThemeColors.applyTextTheme(mFontSizeText);

        ThemeColors.setIconAlpha(mFontMinusView, 1);
        ThemeColors.setIconAlpha(mFontAddView, 1);

        // The background and spacing swatches are recoloured after the font icons are reset to
        // full alpha.
        refreshThemeColors();
        refreshStyleColors();
        
        // Font icons and the font entry are tinted at half strength at night.
        ThemeColors.setTintAlpha(mFontMinusView, isNight ? 0.5f : 1f);
        ThemeColors.setTintAlpha(mFontAddView, isNight ? 0.5f : 1f);
        ThemeColors.setTintAlpha(mFontTextView, !isNight ? 1f : 0.5f);
        ThemeColors.setTextAlpha(mFontTextView, 1f);
        Drawable drawableRightFont = getContext().getResources().getDrawable(R.drawable.ic_read_menu_next);
        drawableRightFont.setBounds(0, 0, drawableRightFont.getMinimumWidth(), drawableRightFont.getMinimumHeight());
        mFontTextView.setCompoundDrawables(null, null, ThemeColors.tintDrawable(drawableRightFont), null);
    }

    /**
     * Gives every spacing swatch the same theme colour, at half alpha at night, and the text
     * colour.
     */
    private void refreshStyleColors() {
        boolean isNight = ConfigMgr.getInstance().getReadConfig().isNightMode();
        if (mStyleContainer != null) {
            for (int i = 0; i < mStyleContainer.getChildCount(); i++) {
                View child = mStyleContainer.getChildAt(i);
                if (child instanceof ImageStyleView) {
                    ImageStyleView view = (ImageStyleView) child;
                    CustomStyleSummary custom = (CustomStyleSummary) view.getTag();
                    // 半透、不透
                    view.setColor(ThemeColors.adjustColorAlpha(ThemeColors.getThemeColor(), isNight ? 0.5f : 1f));
                    view.setTextColor(ThemeColors.getTextColor());
                    view.setType(4);
                    view.invalidate();
                }
            }
        }
    }

    /**
     * Refreshes the auto-scroll switch colours. The track uses the "on" drawable, which depends on
     * the ad-free flag. It reads its context from mSysBrightSwitch, so it must run after build.
     */
    public void onResume() {
        if (mAutoScrollSwitch != null) {
            mAutoScrollSwitch.setTitleColor(ThemeColors.getTextColor());
            mAutoScrollSwitch.setTrackDrawable(ThemeColors.getSwitchOnDrawable(mSysBrightSwitch.getContext(), isShowAdFreeMode()));
            mAutoScrollSwitch.setThumbDrawable(ThemeColors.getSwitchBorderDrawable(mSysBrightSwitch.getContext()));
        }
    }

    /** The eye-protection switch follows the setting again (it may have changed on another page). */
    public void refreshEyeProtectImage() {
        boolean on = ConfigMgr.getInstance().getReadConfig().mProtectEyes;
        if (mProtectEyesSwitch != null && mProtectEyesSwitch.isChecked() != on) {
            mProtectEyesSwitch.setChecked(on);
        }
    }

    /**
     * Re-resolves the label after a font change, with the configured family as the fallback name.
     */
    public void onFontFamilyChanged() {
        mFontTextView.setText(resolveFontDisplayName(ConfigMgr.getInstance().getReadConfig().mFontFamily));
    }

    public void addBottomBackground() {
    }

    public void onclickTTS() {
    }


}
