/*
 * A reading-aloud control menu that slides in as a top title bar and a bottom panel: the title bar
 * holds a playback indicator, an optional back button, and download and buy entries; the panel
 * holds a speed slider, a sleep-timer entry, voice choices and an exit entry. Callers first hand
 * over the speed, timer, voice arrays, supplier code and the three listen, relation and AI flags
 * through init and the setters, and then call build, which reads them once to inflate, theme and
 * show or hide the views. Every tap and slider move goes to a single TtsControlListener, and the
 * caller pushes state back through setSpeed, setTimeout, setCheckText and the visibility setters.
 */
package com.torbedor.iReader.ui.window;

import plugin.install.PluginInstaller;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ImageStyleView;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import app.listen.ActionBlocker;

import ie.TtsControlListener;

import app.reader.chapend.ThemeColors;

import player.PlayerManager;

import app.trends.PlayTrendsHelper;

import app.util.DeviceUtil;

/**
 * Menu window built on WindowBase, whose mInflater, mTitleBarLayout and animing fields it uses;
 * the view fields stay null until build runs, so methods that touch them without a null check need
 * build first.
 */
public class WindowReadTTS extends WindowBase {
    /**
     * Receiver of every user action; while it is null, clicks and slider moves are dropped.
     */
    private TtsControlListener twsListener;
    private RelativeLayout playTrendsLayout;
    private PlayTrendsView playTrendsView;
    private ImageView backButton;

    private LinearLayout downloadTingBookLayout;
    private ImageView downloadTingBookIcon;
    private TextView downloadTingBookText;

    private LinearLayout buyLayout;
    private ImageView buyIcon;
    private TextView buyTingBookText;
    private TextView discountText;

    private Line_SeekBar speedSeekBar;
    private LinearLayout timeoutLayout;
    private ImageView timeoutIcon;
    private TextView timeoutText;

    private LinearLayout modelMachineLayout;
    private ImageView listenRecommendIcon;
    private LinearLayout machineVoiceLayout;
    private TextView moreVoiceText;
    private ImageStyleView machineVoiceView;
    private TextView machineModeText;
    private View machineVoiceDivider;
    private TextView downloadMachineVoiceText;

    private LinearLayout realPersonModeLayout;
    private TextView realPersonModeText;
    private ImageStyleView realPersonVoice;

    private ImageStyleView aiVoice;

    private LinearLayout exitContainer;
    private ImageView exitIcon;
    private TextView exitText;

    /**
     * Starting slider position, read only when build initialises the seek bar.
     */
    private int speed;
    /**
     * Timer value in milliseconds; zero or less shows the default timing label instead of a
     * countdown.
     */
    private long mTime;
    /**
     * Voice ids matched by indexOfVoice; the matching Texts arrays below are display labels taken
     * at the same index.
     */
    private String[] machineVoiceNames;
    private String[] realPersonVoiceNames;
    private String[] machineVoiceTexts;
    private String[] realPersonVoiceTexts;

    private int ttsSupplier;// 1 百度，3 字节
    private TextView supplierText;
    /**
     * These three flags, set before build, decide whether the voice-mode row and its real-person
     * and AI items show.
     */
    private boolean isListenRead;
    private boolean isRelation;
    private boolean isAIRead;
    private int ttsSourceA;
    private int ttsSourceB;
    private String ttsVoiceId;

    public void setDiscountDesc(String desc) {

    }

    public WindowReadTTS(Context context) {
        super(context);
    }

    public WindowReadTTS(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadTTS(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Returns false so this window reports that it needs no shadow.
     */
    @Override
    public boolean isNeedShadow() {
        return false;
    }

    @Override
    public void build(int dir) {
        setNeedBottomShow(true);
        super.build(dir);
        enableAnimation();
        ViewGroup menuView = (ViewGroup) mInflater.inflate(R.layout.pop_read_tws, null);
        // Entries 0 and 2 of the screen insets become the panel's left and right padding; top and
        // bottom stay zero.
        menuView.setPadding(DeviceUtil.getScreenInsets()[0], 0, DeviceUtil.getScreenInsets()[2], 0);
        speedSeekBar = menuView.findViewById(R.id.tws_speed);

        timeoutLayout = menuView.findViewById(R.id.ll_timeout);
        timeoutIcon = menuView.findViewById(R.id.tws_timeout_icon);
        timeoutText = menuView.findViewById(R.id.tws_timeout_str);

        modelMachineLayout = menuView.findViewById(R.id.ll_tws_model_machine);
        machineVoiceLayout = menuView.findViewById(R.id.ll_tws_machine_voice);
        moreVoiceText = menuView.findViewById(R.id.tws_more_voice);
        machineVoiceView = menuView.findViewById(R.id.tws_machine_voice);
        machineModeText = menuView.findViewById(R.id.tws_mode_machine_text);
        machineVoiceDivider = menuView.findViewById(R.id.tws_machine_voice_divider);
        downloadMachineVoiceText = menuView.findViewById(R.id.tws_download_machine_voice);

        realPersonModeLayout = menuView.findViewById(R.id.ll_tws_mode_real_person);
        realPersonModeText = menuView.findViewById(R.id.tws_mode_real_person_text);
        realPersonVoice = menuView.findViewById(R.id.tws_real_person_read);
        aiVoice = menuView.findViewById(R.id.tws_ai_read);

        exitContainer = menuView.findViewById(R.id.tws_exit);
        exitIcon = menuView.findViewById(R.id.iv_tws_exit);
        exitText = menuView.findViewById(R.id.tv_tws_exit);
        supplierText = menuView.findViewById(R.id.supplier);

        realPersonModeLayout.setVisibility(VISIBLE);
        // A code of 0 or less keeps the label in its layout state; codes other than 1 and 3 show
        // it with empty text, because getSupplierName returns "" for them.
        if (ttsSupplier > 0) {
            supplierText.setVisibility(VISIBLE);
            supplierText.setText(getSupplierName());
        }

        listenRecommendIcon = menuView.findViewById(R.id.iv_listen_recommend);
        Aliquot right = new Aliquot("", 0, 1, 14, getResources().getColor(R.color.color_A5FCFCFC));
        Aliquot left = new Aliquot("", 0, 0, 14, getResources().getColor(R.color.color_A5FCFCFC));
        right.mAliquotValue = -1;
        left.mAliquotValue = 1;
        // Uses the speed stored by init, so init must come before build or the slider starts from
        // 0.
        speedSeekBar.initSeek(100, 1, speed, right, left, false);
        Drawable progressDrawable = getResources().getDrawable(R.drawable.read_seek_bar_progress_drawable);
        speedSeekBar.setBarDrawable(progressDrawable);
        speedSeekBar.setThumbDrawable(ThemeColors.createThumbDrawable(speedSeekBar.getContext(), false, Util.dipToPixel2(24)));
        speedSeekBar.setShowValue(false);
        speedSeekBar.setShowAdjustButton(true);
        speedSeekBar.setThumbSize(Util.dipToPixel2(24));
        // The slider ends read slow on the left and fast on the right.
        speedSeekBar.setLeftText("慢");
        speedSeekBar.setRightText("快");
        // Example: only isAIRead true gives a visible row and divider, the AI item shown and the
        // real-person item hidden; all three false hide the row and divider.
        if (hasVoiceMode()) {
            realPersonModeLayout.setVisibility(VISIBLE);
            machineVoiceDivider.setVisibility(VISIBLE);
            if(isAIRead){
                aiVoice.setVisibility(VISIBLE);
            }else{
                aiVoice.setVisibility(GONE);
            }
            if (isListenRead || isRelation) {
                realPersonVoice.setVisibility(VISIBLE);
            } else {
                realPersonVoice.setVisibility(GONE);
            }
        } else {
            realPersonModeLayout.setVisibility(GONE);
            machineVoiceDivider.setVisibility(GONE);
        }
        ViewGroup titleBarView = (ViewGroup) mInflater.inflate(R.layout.read_tws_menu_head, null);
        backButton = titleBarView.findViewById(R.id.back);
        backButton.setVisibility(GONE);
        playTrendsLayout = titleBarView.findViewById(R.id.rl_play_trends_view);
        playTrendsView = titleBarView.findViewById(R.id.tws_play_view);
        // Runs after playTrendsLayout is assigned, since the view's first-visible callback makes
        // that layout visible.
        initPlayTrends();
        downloadTingBookLayout = titleBarView.findViewById(R.id.lly_tws_download_ting_book);
        downloadTingBookIcon = titleBarView.findViewById(R.id.iv_tws_download_ting_book);
        downloadTingBookText = titleBarView.findViewById(R.id.tws_download_ting_book);
        buyLayout = titleBarView.findViewById(R.id.lly_buy);
        buyIcon = titleBarView.findViewById(R.id.iv_tws_buy_ting_book);
        buyTingBookText = titleBarView.findViewById(R.id.tws_buy_ting_book);
        discountText = titleBarView.findViewById(R.id.tws_discount);
        backButton.setBackground(ThemeColors.createPressedBackground(ThemeColors.getPressedColor()));
        playTrendsView.setColorFilter(ThemeColors.getIconColor());
        playTrendsLayout.setBackground(ThemeColors.createPressedBackground(ThemeColors.getPressedColor()));
        downloadTingBookLayout.setBackground(ThemeColors.createPressedBackground(ThemeColors.getPressedColor()));
        buyLayout.setBackground(ThemeColors.createPressedBackground(ThemeColors.getPressedColor()));
        ThemeColors.tintIcon(backButton);
        ThemeColors.tintIcon(downloadTingBookIcon);
        ThemeColors.tintIcon(buyIcon);
        ThemeColors.tintText(downloadTingBookText);
        ThemeColors.tintText(buyTingBookText);
        addTitleBar(titleBarView, new LinearLayout.LayoutParams(-1, -1));
        addButtom(menuView);
        // Must follow the lookup of machineVoiceLayout, moreVoiceText and
        // downloadMachineVoiceText, which the posted runnable changes.
        initVoiceSelection();
        // Needs timeoutText already found, so it cannot move above the findViewById calls.
        refreshTimeoutText();

        // All clickable views share one listener, which tells them apart by identity, so a new
        // button must also get a branch there.
        moreVoiceText.setOnClickListener(clickListener);
        exitContainer.setOnClickListener(clickListener);
        realPersonVoice.setOnClickListener(clickListener);

        downloadMachineVoiceText.setOnClickListener(clickListener);
        speedSeekBar.setListenerSeek(seekListener);
        timeoutLayout.setOnClickListener(clickListener);
        machineVoiceView.setOnClickListener(clickListener);

        backButton.setOnClickListener(clickListener);
        downloadTingBookText.setOnClickListener(clickListener);
        buyTingBookText.setOnClickListener(clickListener);

        aiVoice.setOnClickListener(clickListener);

        // setCompoundDrawables uses the drawable's existing bounds, so without setBounds the arrow
        // would have zero size and not appear.
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_read_menu_arrow);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        moreVoiceText.setCompoundDrawables(null, null, ThemeColors.tintDrawable(drawable), null);
        moreVoiceText.setCompoundDrawablePadding(Util.dipToPixel2(2));
        ThemeColors.tintMenuBackground(menuView);
        ThemeColors.tintIcon(timeoutIcon);
        ThemeColors.tintText(timeoutText);

        ThemeColors.tintTextWithAlpha(machineModeText, 0.65f);
        ThemeColors.tintText(downloadMachineVoiceText);
        ThemeColors.tintText(moreVoiceText);

        ThemeColors.tintTextWithAlpha(realPersonModeText, 0.65f);
        ThemeColors.tintIcon(exitIcon);
        ThemeColors.tintText(exitText);
        ThemeColors.tintTextWithAlpha(supplierText, 0.35f);

        // Gives the machine, real-person and AI items the same text type, border padding and
        // primary-colour tint.
        styleVoiceItem(machineVoiceView, getResources().getString(R.string.tws_menu_voice_man));
        styleVoiceItem(realPersonVoice, getResources().getString(R.string.tws_menu_voice_real_person_read));
        styleVoiceItem(aiVoice, getResources().getString(R.string.tws_menu_voice_ai_read));
        menuView.findViewById(R.id.line).setBackgroundColor(ThemeColors.getDividerColor(0.1f));
        menuView.findViewById(com.apm.applog.R.id.line1).setBackgroundColor(ThemeColors.getDividerColor(0.1f));
    }

    /**
     * Linear search returning the first index whose name equals the wanted voice; null input or no
     * match gives 0, so an unknown voice falls back to the first entry. Example: names {"a","b"}
     * with "b" gives 1, with "c" gives 0.
     */
    private int indexOfVoice(String defaultVoice, String[] machineVoiceNames) {
        if (defaultVoice == null || machineVoiceNames == null) {
            return 0;
        }

        int count = machineVoiceNames.length;

        for (int i = 0; i < count; i++) {
            if (machineVoiceNames[i].equals(defaultVoice.toString())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Hooks the playback indicator to the helper; onCloseAnimation detaches it again.
     */
    private void initPlayTrends() {
        playTrendsView.setTag(R.id.playentryview_jump_activity, new Object());
        // 颜色在 build 中单独设置
        playTrendsView.setApplyTheme(false);
        // Cover radius is 19 dp converted to pixels, minus one pixel.
        playTrendsView.setmMaxCoverRadius(Util.dipToPixel(getResources(), 19) - 1);
        playTrendsView.setEventListener(new PlayTrendsView.IEventListener() {
            @Override
            public void onFirstVisible() {
                playTrendsLayout.setVisibility(VISIBLE);
                // The tip check runs on the indicator's first appearance, so it is tied to the
                // title bar being shown.
                showTipPopWindow();
            }

            @Override
            public void onClick() {
                // Rapid repeat taps are ignored before reaching the listener.
                if (Util.inQuickClick()) {
                    return;
                }
                if (twsListener != null) {
                    twsListener.onPlayViewClick();
                }


            }

        });
        PlayTrendsHelper.attach(playTrendsView);
    }

    private void styleVoiceItem(ImageStyleView text, String desc) {
        text.setText(desc);
        text.setType(4);
        // Night mode draws the item colour at half alpha; day mode uses full alpha.
        boolean nightMode = ConfigMgr.getInstance().getReadConfig().isNightMode();
        text.setColor(ThemeColors.withAlpha(ThemeColors.getPrimaryColor(), nightMode ? 0.5f : 1.0f));
        text.setBorderPadding(Util.dipToPixel2(3));
        ThemeColors.applyAlpha(text, 1.0f);
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The global blocker is checked first, so a blocked state swallows every tap even with
            // a listener set.
            if (ActionBlocker.isBlocked()) {
                return;
            }
            if (twsListener == null) {
                return;
            }
            if (v == downloadMachineVoiceText) {
                twsListener.onDownloadMachineVoice();
            } else if (v == machineVoiceView) {
                twsListener.onMachineVoiceClick();
            } else if (v == realPersonVoice) {
                // The real-person item reports voice source 1 in listen-read mode and 0 otherwise;
                // the AI item below always reports 2.
                twsListener.onSelectVoice(isListenRead ? 1 : 0);
            } else if (v == exitContainer) {
                twsListener.onExit();
            } else if (v == timeoutLayout) {
                twsListener.onTimeout();
                // The timing event is logged after the listener call, and only for the timer
                // entry.
                BEvent.event("TTS_timing");
            } else if (v == moreVoiceText) {
                twsListener.onMoreVoice();
            } else if (v == backButton) {
                twsListener.back();
            } else if (v == downloadTingBookText) {
                twsListener.onDownloadTingBook();
            } else if (v == buyTingBookText) {
                twsListener.onBuyTingBook();
            } else if (v == aiVoice) {
                twsListener.onSelectVoice(2);
            }
        }

    };

    /**
     * Forwards the raw progress as the new speed; the fromUSer argument is not checked, and the
     * adjust-button callback does nothing.
     */
    private ListenerSeek seekListener = new ListenerSeek() {

        @Override
        public void onSeek(View view, int progress, int fromUSer) {
            if (twsListener != null) {
                twsListener.onSpeedChange(progress);
            }
        }

        @Override
        public void adjust(View view, int value, int aliquotPosition) {

        }
    };

    /**
     * True when any of the four voice arrays is null, that is before init or after init with a
     * null array.
     */
    public boolean unInit() {
        return !(machineVoiceNames != null && realPersonVoiceNames != null && machineVoiceTexts != null && realPersonVoiceTexts != null);
    }

    /**
     * Only stores values without touching views; the second and fourth arrays are the display
     * texts parallel to the id arrays. The int time is widened to long milliseconds.
     */
    public void init(int speed, int time, String[] machineVoiceNames, String[] machineVoiceNames2, String[] realPersonVoiceNames, String[] realPersonVoiceNames2, int ttsSupplier) {
        this.speed = speed;
        this.mTime = time;
        this.machineVoiceNames = machineVoiceNames;
        this.realPersonVoiceNames = realPersonVoiceNames;
        this.machineVoiceTexts = machineVoiceNames2;
        this.realPersonVoiceTexts = realPersonVoiceNames2;
        this.ttsSupplier = ttsSupplier;
    }

    /**
     * Writes to the seek bar, so this throws if called before build.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
        speedSeekBar.setProgress(speed);
    }

    /**
     * The logged value is whole minutes by integer division: 150000 ms gives 150000/60/1000 = 2.
     * Logging needs both a positive time and isCheckout true; clearing the timer with 0 logs
     * nothing.
     */
    public void setTimeout(long time, boolean isCheckout) {
        mTime = time;
        refreshTimeoutText();
        if (time > 0 && isCheckout) {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("set", String.valueOf((time / 60 / 1000)));//分 向下取整
            BEvent.event("TTS_timing_select",params);
        }
    }

    /**
     * True if any of the three reading modes is on.
     */
    private boolean hasVoiceMode() {
        return isListenRead || isRelation || isAIRead;
    }

    // 插件已安装时显示发音人选择，否则显示下载入口
    private void setVoiceModeVisible(final boolean hasVoice) {
        // Posted to the main handler so it can be called from any thread; the change therefore
        // appears after the current message, not at once.
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (hasVoice) {
                    machineVoiceLayout.setVisibility(View.VISIBLE);
                    moreVoiceText.setVisibility(View.VISIBLE);
                    downloadMachineVoiceText.setVisibility(View.GONE);
                } else {
                    machineVoiceLayout.setVisibility(View.GONE);
                    moreVoiceText.setVisibility(View.GONE);
                    downloadMachineVoiceText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Example: mTime 0 shows the default timing string; a positive value is formatted by
     * Util.timeToMediaString.
     */
    private void refreshTimeoutText() {
        if (mTime <= 0) {
            timeoutText.setText(getResources().getString(R.string.menu_window_tws_timing));
        } else {
            timeoutText.setText(Util.timeToMediaString(mTime));
        }
    }

    /**
     * Also decides how onCloseAnimation closes: a hidden title bar closes without the slide-out.
     */
    public void setTitleBarVisible(boolean currentShow) {
        if (currentShow) {
            mTitleBarLayout.setVisibility(VISIBLE);
        } else {
            mTitleBarLayout.setVisibility(GONE);
        }
    }

    public void setBackButtonVisible(boolean currentShow) {
        backButton.setVisibility(currentShow ? VISIBLE : GONE);
    }

    /**
     * Sets only the top padding to the status bar height and resets the other sides to zero.
     */
    public void setBarPadding(int statusBarHeight) {
        mTitleBarLayout.setPadding(0, statusBarHeight, 0, 0);
    }

    public void setTwsListener(TtsControlListener twsListener) {
        this.twsListener = twsListener;
    }

    @Override
    public void onEnterAnimation() {
        // Ignored while the base window reports an animation in progress, so overlapping taps do
        // not restart it.
        if (animing) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        mTitleBarLayout.startAnimation(anim);
        super.onEnterAnimation();
    }

    @Override
    public void onCloseAnimation() {
        if (animing) {
            return;
        }

        // A hidden title bar is detached and closed at once, with no slide-out animation.
        if (mTitleBarLayout.getVisibility() != VISIBLE) {
            PlayTrendsHelper.detach(playTrendsView);
            playTrendsLayout.setVisibility(GONE);
            super.onCloseAnimation();
            return;
        }

        // The indicator is detached before the slide-out starts; its layout is hidden only when
        // the animation ends, so it stays visible while moving.
        PlayTrendsHelper.detach(playTrendsView);
        Animation hiddenAction = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
        mTitleBarLayout.startAnimation(hiddenAction);
        hiddenAction.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (playTrendsLayout != null) {
                    playTrendsLayout.setVisibility(GONE);
                }
            }
        });
        super.onCloseAnimation();
    }

    private void initVoiceSelection() {
        // Checks the plugin's install state once, during build; a later install is not picked up
        // until the next build.
        setVoiceModeVisible(new PluginInstaller("plugin_tts").isInstall(0.0, false));
    }

    public void showTipPopWindow() {
        // Shows the tip only in listen-read mode, when the stored flag is still false and the
        // player's play mode is 3.
        if (isListenRead && !SPHelper.getInstance().getBoolean("tws_show_same_audio_tip", false) && PlayerManager.getInstance().getPlayMode() == 3) {
            // The popup is focusable and touchable outside, so a tap elsewhere closes it before
            // the timed dismissal.
            final PopupWindow popWindow = new PopupWindow(PluginRely.getAppContext());
            popWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            final TextView textView = new TextView(PluginRely.getAppContext());
            textView.setText(getResources().getString(R.string.tws_enter_same_name_audio));
            textView.setTextColor(getResources().getColor(com.apm.applog.R.color.white));
            textView.setTextSize(12);
            textView.setGravity(Gravity.CENTER);
            textView.setBackground(getResources().getDrawable(R.drawable.icon_tws_pop_window));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            textView.setLayoutParams(lp);

            popWindow.setContentView(textView);
            popWindow.setOutsideTouchable(true);
            popWindow.setFocusable(true);
            popWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            if (playTrendsLayout != null) {
                // Shown 50 ms later below playTrendsLayout, shifted -2 dp horizontally and 8 dp
                // down, after the layout has had time to be laid out.
                playTrendsLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (playTrendsLayout != null) {
                            popWindow.showAsDropDown(playTrendsLayout, Util.dipToPixel(WindowReadTTS.this.getResources(), -2), Util.dipToPixel(WindowReadTTS.this.getResources(), 8));
                        }
                    }
                }, 50);
            }

            popWindow.update();

            //5s后消失
            IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checks isShowing because the popup may already be gone from an outside tap.
                    if (popWindow != null && popWindow.isShowing()) {
                        popWindow.dismiss();
                    }
                }
            }, 5000);
        }

        // Written outside the if, so any call marks the tip as shown, even a call that displayed
        // nothing.
        SPHelper.getInstance().setBoolean("tws_show_same_audio_tip", true);
    }

    private String getSupplierName() {
        String supplierName = "";
        // Only codes 1 and 3 map to a string; any other code yields "".
        switch (ttsSupplier) {
            case 1:
                supplierName = getResources().getString(R.string.tts_baidu_support);
                break;
            case 3:
                supplierName = getResources().getString(R.string.tts_zijie_support);
                break;
        }
        return supplierName;
    }

    /**
     * Updates the displayed voice name first, then the selection marks and supplier label.
     */
    public void setCheckText(int ttsSource, String ttsSourceA, String ttsSourceB, int ttsSupplier) {
        setTtsText(ttsSource, ttsSourceA, ttsSourceB);
        changeVoiceUI(ttsSupplier);
    }

    public void changeVoiceUI(int ttsSupplier) {
        // Code 3 selects the machine item and shows the supplier label; 2 selects the AI item; any
        // other value, such as 1, selects the real-person item. Both non-3 cases hide the label.
        boolean needShowSource = ttsSupplier == 3;
        if (needShowSource) {
            machineVoiceView.setIsSelect(true);
            realPersonVoice.setIsSelect(false);
            aiVoice.setIsSelect(false);
            supplierText.setVisibility(VISIBLE);
        } else {
            machineVoiceView.setIsSelect(false);
            if (ttsSupplier == 2 ) {
                aiVoice.setIsSelect(true);
                realPersonVoice.setIsSelect(false);
            } else {
                aiVoice.setIsSelect(false);
                realPersonVoice.setIsSelect(true);
            }
            supplierText.setVisibility(GONE);

        }
    }


    public void showRealPersonVoice() {
        // Null checks let this run before build without failing.
        if(realPersonModeLayout != null) {
            realPersonModeLayout.setVisibility(VISIBLE);
        }
        if (machineVoiceDivider != null) {
            machineVoiceDivider.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置发音人相关参数
     *
     * @param ttsSource 0：机器发音人，1：真人发音人
     */
    public void setTtsText(int ttsSource, String ttsSourceA, String ttsSourceB) {

        // Source 0 looks up the A id among machine names; any other source looks up the B id among
        // real-person names, with 0 as the fallback index.
        int index = 0;
        if (ttsSource == 0) {
            index = indexOfVoice(ttsSourceA, machineVoiceNames);
        } else {
            index = indexOfVoice(ttsSourceB, realPersonVoiceNames);
        }

        String[] machineVoiceNames2 = this.machineVoiceTexts;
        String[] realPersonVoiceNames2 = this.realPersonVoiceTexts;
        int machineVoiceLen;
        int realPersonVoiceLen;
        // Both text arrays must be non-null or the label is left unchanged; the text always goes
        // into machineVoiceView, even for a real-person source.
        if (machineVoiceNames2 != null && realPersonVoiceNames2 != null){
            machineVoiceLen = machineVoiceNames2.length;
            realPersonVoiceLen = realPersonVoiceNames2.length;
            if (ttsSource == 0) {
                // The modulo wraps the index into the text array: with 5 names, 3 texts and index
                // 4, it shows texts[1].
                machineVoiceView.setText(machineVoiceNames2[index % machineVoiceLen]);
            } else {
                machineVoiceView.setText(realPersonVoiceNames2[index % realPersonVoiceLen]);
            }
        }
    }

    /**
     * Read by build for visibility, by the click handler to pick source 1 or 0, and by
     * showTipPopWindow, so set it before build.
     */
    public void setIsListenRead(boolean isListenRead) {
        this.isListenRead = isListenRead;

    }

    public void setIsRelation(boolean isRelation) {
        this.isRelation = isRelation;
    }

    public void setIsAIRead(boolean AIRead) {
        this.isAIRead = AIRead;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    /**
     * Touches buyLayout without a null check, so it is only valid after build.
     */
    public void isShowBuyButton(boolean shown) {
        buyLayout.setVisibility(shown ? VISIBLE : GONE);
    }
}
