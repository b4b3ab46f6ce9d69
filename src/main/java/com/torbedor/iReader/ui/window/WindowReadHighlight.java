/*
 * Shows the popup menu over a text selection: a scrolling row of actions (highlight colours,
 * underline or erase, note, copy, share, translate, dictionary, knowledge, error report) and a
 * dictionary panel that lookups fill in. The constructor records the anchor and sets the shared
 * static dictionary status. build inflates the menu, reads the flags set beforehand and routes
 * every button through menuClickListener, which turns a tap into a menu id for the listeners.
 * setDictText and translateSelection use views made in build, so they must come after it; results
 * arrive through DictTranslateWordListener, which rewrites dictContainer and triggers
 * layoutDictPopup.
 */
package com.torbedor.iReader.ui.window;

import plugin.install.DictPlugin;
import plugin.install.DictPluginBase;
import plugin.install.DictPluginV1;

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
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import tracker.ActionTracker;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BlockRes;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.dict.DictParaphrasisInfo;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.dict.TranslateWordListener;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.DictHighlightLinearLayout;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.ListenerScrollView;

import app.beldavik.Contents;
import app.util.NetworkState;
import util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import idea.ui2.Exposure;

import web.WebOpener;

/**
 * 划线菜单
 */
@SuppressLint("ViewConstructor")
public class WindowReadHighlight extends WindowBase {
    public static final int DICT_ANIMATION_DURATION = 100;
    /**
     * Set as view tags on baikeView and baiduView in build, so the single dictClickListener can
     * tell which of the two was tapped by reading getTag(). DICT_BAIKE_FLAG shares the value 3
     * with DICT_STATUS_INSTALLED_OLD, but the two constants belong to different sets.
     */
    public static final int DICT_BAIKE_FLAG = 3;
    public static final int DICT_ICIBA_FLAG = 4;
    /**
     * Values of mInstallDictStatus as set by checkDictStatus. When the dictionarySwitch preference
     * is on, build shows the dictionary entry for any status except DICT_STATUS_INSTALLED. It adds
     * dictPointView only for DICT_STATUS_INSTALLED_OLD and DICT_STATUS_UPDATE.
     */
    public static final int DICT_STATUS_INSTALLED = 4;
    public static final int DICT_STATUS_INSTALLED_OLD = 3;
    public static final int DICT_STATUS_UNINSTALL = 1;
    public static final int DICT_STATUS_UPDATE = 2;
    /**
     * Length cap on the stored selection for lookups. Both checks that use it, in setShowDictText
     * and translateSelection, apply it only when StringUtil.isEnglish rejects the text. For
     * example, a 301-character non-English selection is not sent and the panel ends in a cancel
     * state, while English text is never held back by this check.
     */
    public static final int DICT_TRANSLATE_EN_MAX_CHARACTER_COUNT = 300;
    public static final int DICT_YD_FLAG = 5;
    /**
     * Values of showPosition. setupPopAnimation loads anim_dict_pop_open_bottom for TOP and
     * anim_dict_pop_open_top for BOTTOM, and MIDDLE keeps the default loaded in build. During a
     * height animation, updateLayoutParams slides the top margin for TOP and MIDDLE but pins it
     * for BOTTOM.
     */
    public static final int SHOW_WINDOW_POS_BOTTOM = 1;
    public static final int SHOW_WINDOW_POS_MIDDLE = 2;
    public static final int SHOW_WINDOW_POS_TOP = 0;
    /**
     * translateSelection appends this to English text when the lookup comes from the translate
     * button, so "word" is sent as "word##_TRANSLATE_PREFIX_##". DictTranslateWordListener still
     * gets the bare text as its title, so the marker only reaches the provider or DictWrapper.
     */
    public static final String TRANSLATE_SUFFIX = "##_TRANSLATE_PREFIX_##";
    /**
     * Menu row height in dp. startHeight, the height reset in setParams and getMenuHeight all pass
     * it through Util.dipToPixel, so the collapsed menu has the same height on every path.
     */
    public static final int MENU_HEIGHT_DP = 81;
    /**
     * Delay before the dictionary guide popup appears. The auto-dismiss runnable in
     * showGuidePopWindow is posted at the same moment and waits four times as long, so the guide
     * stays up for at most about three seconds.
     */
    public static final int GUIDE_DELAY_MS = 1000;
    /**
     * Duration of the AnimatorSet in showColorAnimation that slides copyView, errorView and any
     * visible dictLayout or baikeView back into place. The four colour buttons are started from
     * that set's progress, so changing this value also spaces out their reveal.
     */
    public static final int COLOR_ANIMATION_DURATION = 400;
    /**
     * Static, so every instance shares it. Each constructor overwrites it through checkDictStatus,
     * and build reads whatever the latest construction left there.
     */
    public static int mInstallDictStatus;
    /**
     * Root of the inflated menu. Its RelativeLayout params carry the popup's place and size,
     * contains() hit-tests against its bounds, and isReady needs it to exist.
     */
    public View menuView;
    public DictHighlightLinearLayout dictMidLayout;
    public View dictSearchRow;
    public ImageView panView;
    public TextView colorSelector;
    public RelativeLayout colorLayout;
    public ImageView orangeButton;
    public ImageView greenButton;
    public ImageView blueButton;
    public ImageView purpleButton;
    public TextView lineClearView;
    public TextView noteView;
    public TextView copyView;
    public TextView errorView;
    public TextView knowledgeView;
    public TextView shareView;
    public TextView translateView;
    public TextView dictView;
    public View dictPointView;
    public RelativeLayout dictLayout;
    public TextView baikeView;
    public View contentView;
    public Animation popOpenAnimation;
    public PluginRely.IDict dictProvider;
    public View.OnClickListener dictClickListener;
    /**
     * The selection handed to setDictText. translateSelection and the length check in
     * setShowDictText read it, and getTranslateKeys returns it.
     */
    public String translateText;
    /**
     * Together with isEnglishText and translateWithSuffix, this decides in showSupportBy whether
     * the source line is clickable. It stays plain only for English text that came from a
     * selection and was looked up without the translate button's suffix.
     */
    public boolean isFromSelection;
    public boolean isEnglishText;
    public boolean translateWithSuffix;
    /**
     * Set by setDictText and translateSelection and never cleared in this class. isExpanded
     * reports it to the layout pass, and getDictMargin turns it into a 41 dp margin.
     */
    public boolean hasDictText;
    /**
     * Raised whenever the dictionary panel's content changes: each translation callback,
     * setDictText and translateSelection. checkDictStatus leaves it true only when neither
     * dictionary plugin counts as installed.
     */
    public boolean needsRelayout;
    public boolean dictGuide;
    /** Laid out from the top edge itself, without the status bar's room. */
    public boolean noPaddingTop;
    /**
     * State for updateLayoutParams. currentHeight and lastTopMargin hold what was last applied or
     * is being animated to, so the next call can tell growth from shrinking and slide from the old
     * top margin. heightAnimator is kept so a running growth is not restarted.
     */
    public int currentHeight;
    public ValueAnimator heightAnimator;
    public int lastTopMargin;
    /**
     * Current highlight colour, one of the four values written by the colour buttons or
     * setPaintColor. updateBackgrounds, updateSelectorDrawable and the line button's switch all
     * fall back to the orange value for any other number, so an unexpected colour shows and
     * reports as orange.
     */
    public int paintColor;
    /**
     * Set true by the seven-argument and twelve-argument constructors. When showRubber is false,
     * the line button then reports MENU_ID_COLOR_LINE instead of a colour id.
     */
    public boolean isLineMode;
    /**
     * Erase mode. build reads it for the line button's icon and label and to hide panView, and
     * updateSelectorDrawable shows the colour selector only in this mode, so setShowRubber must be
     * called before build.
     */
    public boolean showRubber;
    public boolean isNoteUpdate;
    public TextView baiduView;
    public View dictByView;
    public ScrollView dictScrollView;
    public TextView dictTitleView;
    public TextView dictSupportView;
    public LinearLayout dictContainer;
    public boolean showDictLayout = false;
    public boolean knowledgeEnabled = false;
    public OnHighlightClickListener highlightClickListener;
    public OnNewHighlightClickListener newHighlightClickListener;
    /**
     * Single handler for every menu button. It starts from MENU_ID_PAN with empty text, maps the
     * view id to a menu id, fills the text from the tapped TextView's label if nothing else set
     * it, and then calls both listeners with the same id. The colour selector returns early and
     * never reaches the listeners. The colour buttons are ImageViews, so they report an empty
     * text.
     */
    public View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            String text = "";
            int menuId = OnHighlightClickListener.MENU_ID_PAN;
            if (id == R.id.tex_read_highlight_pan) {
                menuId = OnHighlightClickListener.MENU_ID_PAN;
                ActionTracker.trackClick(pageKey, "", "button");

            } else if (id == R.id.highlight_color_selector) {
                updateBackgrounds();
                showColorAnimation();
                ActionTracker.trackClick(pageKey, "", "button");
                return;

            } else if (id == R.id.tex_read_highlight_orange) {
                // paintColor is written before updateBackgrounds so the white ring moves to the
                // button just tapped; the same order holds for the other three colours.
                paintColor = -36352;
                updateBackgrounds();
                menuId = OnHighlightClickListener.MENU_ID_COLOR_ORGANGE;

            } else if (id == R.id.tex_read_highlight_green) {
                paintColor = -11093194;
                updateBackgrounds();
                menuId = OnHighlightClickListener.MENU_ID_COLOR_GREEN;

            } else if (id == R.id.tex_read_highlight_blue) {
                paintColor = -12408335;
                updateBackgrounds();
                menuId = OnHighlightClickListener.MENU_ID_COLOR_BLUE;

            } else if (id == R.id.tex_read_highlight_purple) {
                paintColor = -6004769;
                updateBackgrounds();
                menuId = OnHighlightClickListener.MENU_ID_COLOR_PURPLE;

            } else if (id == R.id.tex_read_highlight_line_clear) {
                // Precedence is erase, then underline mode, then the current colour. For example,
                // with both flags false and paintColor -6004769 the tap reports
                // MENU_ID_COLOR_PURPLE, and any value outside the four known ones reports
                // MENU_ID_COLOR_ORGANGE.
                if (showRubber) {
                    menuId = OnHighlightClickListener.MENU_ID_RUBBER;
                    ActionTracker.trackClick(pageKey, "", "button");
                }else if(isLineMode) {
                    menuId = OnHighlightClickListener.MENU_ID_COLOR_LINE;
                    ActionTracker.trackClick(pageKey, "", "button");
                }else {
                    switch (paintColor) {
                        case -12408335:
                            menuId = OnHighlightClickListener.MENU_ID_COLOR_BLUE;
                            break;
                        case -11093194:
                            menuId = OnHighlightClickListener.MENU_ID_COLOR_GREEN;
                            break;
                        case -6004769:
                            menuId = OnHighlightClickListener.MENU_ID_COLOR_PURPLE;
                            break;
                        case -36352:
                        default:
                            menuId = OnHighlightClickListener.MENU_ID_COLOR_ORGANGE;
                            break;
                    }
                }

            } else if (id == R.id.tex_read_highlight_note) {
                menuId = OnHighlightClickListener.MENU_ID_NOTE;
                ActionTracker.trackClick(pageKey, "", "button");

            } else if (id == R.id.tex_read_highlight_copy) {
                menuId = OnHighlightClickListener.MENU_ID_COPY;
                ActionTracker.trackClick(pageKey, "", "button");

            } else if (id == R.id.tex_read_highlight_err) {
                menuId = OnHighlightClickListener.MENU_ID_ERROR;
                ActionTracker.trackClick(pageKey, "", "button");

            } else if (id == R.id.tex_read_highlight_share) {
                menuId = OnHighlightClickListener.MENU_ID_SHARE;
                ActionTracker.trackClick(pageKey, "", "button");

            } else if (id == R.id.tex_read_highlight_dict_layout) {
                // dictLayout is a RelativeLayout, not a TextView, so the label is taken from
                // dictView here. Otherwise the fallback below would leave the text empty for this
                // button.
                menuId = OnHighlightClickListener.MENU_ID_DICT;
                text = dictView.getText().toString();
                ActionTracker.trackClick(pageKey, "", "button");

            } else if (id == R.id.tex_read_highlight_knowledge) {
                menuId = OnHighlightClickListener.MENU_ID_KNOWLEDGE;
                ActionTracker.trackClick(pageKey, "", "button");

            } else if (id == R.id.tex_read_highlight_transalte) {  //划线弹窗-翻译
                // The lookup starts before the listeners hear of the tap. Passing true makes
                // English text carry TRANSLATE_SUFFIX.
                menuId = OnHighlightClickListener.MENU_ID_TRANSLATE;
                translateSelection(true);

                //划线弹窗-翻译 点击
                EventMapData eventMapData = new EventMapData();
                eventMapData.page_type = "reading";
                eventMapData.page_key = pageKey;
                eventMapData.page_name = pageName;

                eventMapData.cli_res_type = "btn";
                eventMapData.cli_res_name = "";
                eventMapData.block_type = "window";
                eventMapData.block_name = "划线主题弹窗";
                eventMapData.station_uid = "";
                Util.clickEvent(eventMapData, false);
                ActionTracker.trackClick(pageKey, "", "button");
            }
            // Runs for TextView buttons whose text is still empty. The button's label becomes the
            // text passed on, and a second trackClick is sent with that label.
            if (v instanceof TextView
                    && StringUtil.isEmpty(text)) {
                text = ((TextView) v).getText().toString();
                ActionTracker.trackClick(pageKey, text, "button");
            }
            // The older listener gets only the id. Both may be set at once, and then both are
            // called.
            if (highlightClickListener != null) {
                highlightClickListener.onClick(menuId);
            }


            if (newHighlightClickListener != null) {
                newHighlightClickListener.onClick(menuId, text);
            }

        }
    };
    /**
     * Selection anchor from the constructor. mPoint1.y sets the initial top, and the anchor is
     * handed to dictMidLayout for the arrow and to the layout listener.
     */
    public TwoPointF anchorPoint;
    public int startLeft;
    public int startTop;
    public int startWidth;
    public int startHeight;
    /**
     * Area width and height stored by setParams and reused by layoutDictPopup whenever the panel's
     * content changes later.
     */
    public int anchorX;
    public int anchorY;
    /**
     * Target placement applied by updateLayoutParams. setParams sets the first values, and the
     * layout pass overwrites them through setPopupX, setPopupY, setPanelWidth and setPanelHeight.
     */
    public int leftMargin;
    public int topMargin;
    public int width;
    public int height;
    /**
     * One of the SHOW_WINDOW_POS_ values. setupPopAnimation reads it in build, and setParams and
     * setPlacement replace it.
     */
    public int showPosition;

    /**
     * Kept so the delayed auto-dismiss in showGuidePopWindow can close the guide it opened.
     */
    public DictGuidePopWindow guidePopWindow;

    /**
     * Adds the knowledge flag on top of the eight-argument constructor; isLineMode stays false
     * here.
     */
    public WindowReadHighlight(Context context, TwoPointF anchorPoint,
                               int startLeft, int startTop,
                               int startWidth, int startHeight,
                               int showPosition, final boolean knowledge, boolean error) {
        this(context, anchorPoint, startLeft, startTop, startWidth, startHeight, showPosition, error);
        this.knowledgeEnabled = knowledge;
    }
    /**
     * Turns on both the error button and underline mode.
     */
    public WindowReadHighlight(Context context, TwoPointF anchorPoint,
                               int startLeft, int startTop,
                               int startWidth, int startHeight,
                               int showPosition) {
        this(context, anchorPoint, startLeft, startTop, startWidth, startHeight, showPosition, true);
        this.isLineMode = true;
    }
    /**
     * Used where tracking needs page context. pageKey and pageName go into the click and exposure
     * events, and hideNote removes the note button in build.
     */
    public WindowReadHighlight(Context context, TwoPointF anchorPoint, boolean knowledge, String pageKeys, String pageNames,int flag,
                               int startLeft, int startTop,
                               int startWidth, int startHeight,
                               int showPosition,boolean hideNote) {
        this(context, anchorPoint, startLeft, startTop, startWidth, startHeight, showPosition, true);
        this.isLineMode = true;
        this.knowledgeEnabled = knowledge;
        pageKey = pageKeys;
        pageName= pageNames;
        extraFlag = flag;
        this.hideNoteButton = hideNote;

    }
    /**
     * Does the shared setup. startHeight is always the menu height from MENU_HEIGHT_DP and
     * startTop is mPoint1.y plus half of it, so anchorPoint must not be null. For example, with a
     * 162 px menu and mPoint1.y of 500, startTop is 581. checkDictStatus runs here so the status
     * is ready before build.
     */
    public WindowReadHighlight(Context context, TwoPointF anchorPoint,
                               int startLeft, int startTop,
                               int startWidth, int startHeight,
                               int showPosition, boolean error) {
        super(context);
        this.anchorPoint = anchorPoint;
        this.startLeft = startLeft;
        this.startWidth = startWidth;
        this.startHeight = Util.dipToPixel(APP.getAppContext(), MENU_HEIGHT_DP);
        this.startTop = (int) (anchorPoint.mPoint1.y + this.startHeight / 2);
        this.showPosition = showPosition;
        checkDictStatus();
        this.errorEnabled = error;
    }
    //知识点-pageKey
    public String pageKey;
    //知识点-pageName
    public String pageName;
    //知识点-extraFlag
    public Integer extraFlag;
    /**
     * 是否开启创建瓶子
     */
    public boolean creatBottleEnabled = false;

    /**
     * 隐藏划线笔记按钮
     */
    public boolean hideNoteButton=false;
    /** 是否显示纠错按钮*/
    public boolean errorEnabled=false;

    public void setEnableCreatBottle(boolean enableCreatBottle) {
        this.creatBottleEnabled = enableCreatBottle;
    }


    /**
     * Runs at the end of build, after popOpenAnimation was loaded with the top resource. It first
     * tells dictMidLayout the side so its arrow matches, and for SHOW_WINDOW_POS_MIDDLE it keeps
     * the default animation. The animation only plays when updateLayoutParams is called with
     * animation on.
     */
    private void setupPopAnimation() {
        dictMidLayout.setShowPosition(showPosition);
        switch (showPosition) {
            case SHOW_WINDOW_POS_TOP:
                popOpenAnimation = AnimationUtils.loadAnimation(
                        getContext(), R.anim.anim_dict_pop_open_bottom);
                popOpenAnimation.setDuration(300);
                break;
            case SHOW_WINDOW_POS_BOTTOM:
                popOpenAnimation = AnimationUtils.loadAnimation(
                        getContext(), R.anim.anim_dict_pop_open_top);
                popOpenAnimation.setDuration(300);
                break;
            case SHOW_WINDOW_POS_MIDDLE:

                break;
        }
    }

    /**
     * Gives 41 dp once a dictionary text is set and 0 before, and logs the value under the
     * dict_debug tag.
     */
    private int getDictMargin() {
        int value = 0;

        if (hasDictText) {
            value = Util.dipToPixel2(41);
        }
        LOG.D("dict_debug", "getDictLayoutChildrenViewMargins= " + value);
        return value;
    }

    /**
     * Shows the translate button only if plugin_dict2 can be created and isDictV2Installed holds,
     * meaning its plugin.meta file exists and isInstall reports true. Otherwise the button is
     * GONE.
     */
    private void updateTranslateButton() {
        DictPlugin p2 = (DictPlugin) PluginFactory.createPlugin("plugin_dict2");
        if (p2 == null) {
            translateView.setVisibility(GONE);
        } else {
            if (isDictV2Installed(p2)) {
                translateView.setVisibility(View.VISIBLE);
            } else {
                translateView.setVisibility(GONE);
            }
        }
    }

    /**
     * True when the current activity is not finishing and its local class name contains
     * ActivityPDF2; any exception is logged and counts as false. build, setShowDictText and the
     * scroll nudge use it to leave the dictionary out or skip relayout in that reader.
     */
    private boolean isPdfActivity() {
        Activity act = PluginRely.getCurrActivity();
        if (act != null) {
            try {
                if (!act.isFinishing() && act.getLocalClassName().contains("ActivityPDF2")) {
                    return true;
                }
            } catch (Throwable e) {
                LOG.E("WindowReadHighlight", e.getMessage());
            }
        }

        return false;
    }

    /**
     * One-time nudge showing that the action row scrolls. After layout it slides the row left by
     * its overflow and back over 1000 ms; a 600 px row in a 400 px scroll view moves to -200 and
     * returns. guideAnimating blocks touches meanwhile. guideHighlight is set only when the slide
     * ends, so a row with no overflow gets the nudge tried again on the next build. It assumes
     * lineClearView sits in a LinearLayout directly inside a HorizontalScrollView.
     */
    private void showDictGuideAnimation() {
        guideAnimating = false;

        if (!SPHelperTemp.getInstance().getBoolean("guideHighlight", false)) {
            lineClearView.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout linearLayout = (LinearLayout)lineClearView.getParent();
                    HorizontalScrollView horizontalScrollView = (HorizontalScrollView) linearLayout.getParent();
                    int grandFatherViewWidth = linearLayout.getWidth();
                    int myWidth = horizontalScrollView.getWidth();
                    final float moveX = grandFatherViewWidth - myWidth;
                    if (moveX > 0) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(linearLayout, "translationX", new float[]{0, -moveX, 0});
                        animator.setDuration(1000);
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                guideAnimating = false;
                                SPHelperTemp.getInstance().setBoolean("guideHighlight", true);
                            }
                        });
                        animator.start();
                        guideAnimating = true;
                    }
                }
            });
        }


    }

    /**
     * True only while the nudge slide runs. onInterceptTouchEvent and onTouchEvent use it to
     * swallow taps in the meantime.
     */
    public boolean guideAnimating;

    /**
     * Gives the drawable square iconSize bounds, which setCompoundDrawables needs because it does
     * not size the drawable itself, and puts it above the label.
     */
    private void setIconDrawable(TextView v, int iconID, int iconSize) {
        Drawable drawable = getResources().getDrawable(iconID);
        drawable.setBounds(0, 0, iconSize, iconSize);
        v.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Replaces the selector with the colour row and animates it open. moveX is one button's
     * diameter plus its margin, and the buttons to its right start 4 × moveX to the left and slide
     * back; a 30 px diameter and 10 px margin start them 160 px left. Green, blue and purple slide
     * in from one step left, and orange fades in. Scroll shadows are recomputed because the row
     * gets wider.
     */
    private void showColorAnimation() {
        colorSelector.setVisibility(View.GONE);
        colorLayout.setVisibility(View.VISIBLE);

        orangeButton.setVisibility(View.VISIBLE);
        greenButton.setVisibility(View.INVISIBLE);
        blueButton.setVisibility(View.INVISIBLE);
        purpleButton.setVisibility(View.INVISIBLE);

        bindScrollListeners();


        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        float moveX = APP.getResources().getDimensionPixelSize(R.dimen.highlight_color_diameter)
                + APP.getResources().getDimensionPixelSize(R.dimen.highlight_color_margin_left);
        // An array because the anonymous listener can only capture effectively final locals; each
        // flag makes its button start once.
        final boolean[] flags = new boolean[]{
                false, false, false, false
        };

        final ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(orangeButton, "alpha", 0, 1);
        objectAnimator1.setInterpolator(decelerateInterpolator);
        objectAnimator1.setDuration(100);

        final ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(greenButton, "translationX", -moveX, 0);
        objectAnimator2.setInterpolator(decelerateInterpolator);
        objectAnimator2.setDuration(100);

        final ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(blueButton, "translationX", -moveX, 0);
        objectAnimator3.setInterpolator(decelerateInterpolator);
        objectAnimator3.setDuration(100);

        final ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(purpleButton, "translationX", -moveX, 0);
        objectAnimator4.setInterpolator(decelerateInterpolator);
        objectAnimator4.setDuration(100);


        final ObjectAnimator buttonAnimator = ObjectAnimator.ofFloat(copyView, "translationX", -moveX * 4, 0);
        final ObjectAnimator buttonAnimator2 = ObjectAnimator.ofFloat(errorView, "translationX", -moveX * 4, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(COLOR_ANIMATION_DURATION);
        animatorSet.setInterpolator(decelerateInterpolator);

        AnimatorSet.Builder builder = animatorSet.play(buttonAnimator);
        if (dictLayout.getVisibility() == View.VISIBLE) {
            builder.with(ObjectAnimator.ofFloat(dictLayout, "translationX", -moveX * 4, 0));
        }
        if (baikeView.getVisibility() == View.VISIBLE) {
            builder.with(ObjectAnimator.ofFloat(baikeView, "translationX", -moveX * 4, 0));
        }
        builder.with(buttonAnimator2);

        // 按进度依次显示四个颜色按钮
        buttonAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                if (!flags[0]) {
                    flags[0] = true;
                    objectAnimator1.start();
                    orangeButton.setVisibility(View.VISIBLE);
                } else if (!flags[1] && value > 0.25) {
                    flags[1] = true;
                    objectAnimator2.start();
                    greenButton.setVisibility(View.VISIBLE);
                } else if (!flags[2] && value > 0.5) {
                    flags[2] = true;
                    objectAnimator3.start();
                    blueButton.setVisibility(View.VISIBLE);
                } else if (!flags[3] && value > 0.75) {
                    flags[3] = true;
                    objectAnimator4.start();
                    purpleButton.setVisibility(View.VISIBLE);
                }
            }
        });
        animatorSet.start();
    }


    /**
     * Hit test in menuView's parent coordinates against its bounds. The coordinates are truncated
     * to int, so x = 10.9 is tested as 10.
     */
    @Override
    public boolean contains(float x, float y) {
        return new Rect(menuView.getLeft(), menuView.getTop(), menuView.getRight(), menuView.getBottom()).contains((int) x, (int) y);
    }

    /**
     * Works out mInstallDictStatus. If plugin_dict2 is installed and ready, the status is
     * INSTALLED, lowered to UPDATE when the stored plugin_dict2_version is below the newest
     * version, a download property exists and hasUpdate agrees. Otherwise the older plugin_dict is
     * checked: with its plugin.meta file present and isInstall true, the status is INSTALLED_OLD
     * when the stored version is below the newest, and INSTALLED if not. A version never stored
     * reads as 0, so any positive newest version gives INSTALLED_OLD.
     */
    private void checkDictStatus() {
        DictPlugin p2 = (DictPlugin) PluginFactory.createPlugin("plugin_dict2");
        if (p2 == null) {
            mInstallDictStatus = DICT_STATUS_UNINSTALL;
        } else {

            if (p2.isInstall(0.0, false)
                    &&p2.isReady()) {
                mInstallDictStatus = DICT_STATUS_INSTALLED;

                float oldVersion = SPHelperTemp.getInstance().getFloat("plugin_dict2_version", 0.f);
                double newVersion = PluginUtil.getPluginNewestVersion("plugin_dict2");
                if (oldVersion < newVersion) {
                    String downLoadPath = FileDownloadConfig.getDownloadFullPath("plugin_dict2");
                    if (FileDownloadManager.getInstance().getProperty(downLoadPath) != null
                            && p2.hasUpdate(newVersion))
                        mInstallDictStatus = DICT_STATUS_UPDATE;
                }
            } else {
                //未安装
                mInstallDictStatus = DICT_STATUS_UNINSTALL;
            }
        }

        if (mInstallDictStatus == DICT_STATUS_UNINSTALL) {
            DictPluginBase p = (DictPluginV1) PluginFactory.createPlugin("plugin_dict");
            if (p != null) {
                if (FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta")
                        && p.isInstall(0.0, false)) {
                    float oldVersion = SPHelperTemp.getInstance().getFloat("plugin_dict2_version", 0.f);
                    double newVersion = PluginUtil.getPluginNewestVersion("plugin_dict2");

                    if (oldVersion < newVersion) {
                        mInstallDictStatus = DICT_STATUS_INSTALLED_OLD;
                    } else {
                        //旧版已安装，无需升级
                        mInstallDictStatus = DICT_STATUS_INSTALLED;
                    }
                }
            }
        }

        if (DICT_STATUS_UNINSTALL == mInstallDictStatus) {
            needsRelayout = true;
        } else {
            needsRelayout = false;
        }
    }

    /**
     * Keeps the edge shadows in step with the row's scroll. The touch listener returns false so
     * the scroll view still scrolls, and it shows the left shadow only once scrollX reaches 1
     * during a drag. The posted check runs after layout: if the row can scroll right, the right
     * shadow shows and the left one hides; if not, both are GONE.
     */
    private void bindScrollListeners() {
        iconScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE) {
                    if (v.getScrollX() < 1) {
                        shadowLeft.setVisibility(View.INVISIBLE);
                    } else {
                        shadowLeft.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });
        
        
        lineClearView.post(new Runnable() {
            @Override
            public void run() {
                if (iconScrollView.canScrollHorizontally(1)) {
                    shadowLeft.setVisibility(View.INVISIBLE);
                    shadowRight.setVisibility(View.VISIBLE);
                } else {
                    shadowLeft.setVisibility(View.GONE);
                    shadowRight.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * In erase mode the selector shows the current colour's swatch at 24 dp, using orange for
     * unknown values. Outside erase mode the selector is GONE.
     */
    private void updateSelectorDrawable() {
        if (showRubber) {
            colorSelector.setVisibility(View.VISIBLE);
            Drawable drawable = null;
            switch (paintColor) {
                case -36352:
                    drawable =  getResources().getDrawable(R.drawable.highlight_color_orange);
                    break;
                case -11093194:
                    drawable =  getResources().getDrawable(R.drawable.highlight_color_green);
                    break;
                case -12408335:
                    drawable =  getResources().getDrawable(R.drawable.highlight_color_blue);
                    break;
                case -6004769:
                    drawable =  getResources().getDrawable(R.drawable.highlight_color_purple);
                    break;
                default:
                    drawable =  getResources().getDrawable(R.drawable.highlight_color_orange);
                    break;
            }
            if (drawable != null) {
                int size = Util.dipToPixel(getContext(), 24);
                drawable.setBounds(0, 0, size, size);
                colorSelector.setCompoundDrawables(null, drawable, null, null);
            }
        } else {
            colorSelector.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the view tree in a set order. Flags and listeners set before this call are read here,
     * and menuView is added with addRoot before the optional buttons are hidden. The guide
     * animation, the exposure watch and the dictionary scroll come last, posted or delayed so they
     * see a laid-out row.
     */
    @Override
    public void build(int flag) {
        super.build(flag);

        popOpenAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_top);
        popOpenAnimation.setDuration(300);
        disableAnimation();       //去掉过场动画
        menuView = RelativeLayout.inflate(getContext(), R.layout.read_highlight_menu, null);
        // Kept invisible at the start rectangle until updateLayoutParams places it and makes it
        // visible.
        menuView.setVisibility(INVISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(startWidth, startHeight);
        params.leftMargin = startLeft;
        params.topMargin = startTop;
        menuView.setLayoutParams(params);

        panView = (ImageView) menuView.findViewById(R.id.tex_read_highlight_pan);
        iconScrollView = (ListenerScrollView) menuView.findViewById(R.id.highlight_icon_scroll_layout);
        shadowLeft = menuView.findViewById(R.id.scroll_shadow_left);
        shadowRight = menuView.findViewById(R.id.scroll_shadow_right);
        colorSelector = (TextView) menuView.findViewById(R.id.highlight_color_selector);
        colorLayout = (RelativeLayout) menuView.findViewById(R.id.color_layout);
        orangeButton = (ImageView) menuView.findViewById(R.id.tex_read_highlight_orange);
        greenButton = (ImageView) menuView.findViewById(R.id.tex_read_highlight_green);
        blueButton = (ImageView) menuView.findViewById(R.id.tex_read_highlight_blue);
        purpleButton = (ImageView) menuView.findViewById(R.id.tex_read_highlight_purple);
        lineClearView = (TextView) menuView.findViewById(R.id.tex_read_highlight_line_clear);
        noteView = (TextView) menuView.findViewById(R.id.tex_read_highlight_note);
        knowledgeView = (TextView) menuView.findViewById(R.id.tex_read_highlight_knowledge);
        copyView = (TextView) menuView.findViewById(R.id.tex_read_highlight_copy);
        translateView = (TextView) menuView.findViewById(R.id.tex_read_highlight_transalte);
        errorView = (TextView) menuView.findViewById(R.id.tex_read_highlight_err);
        shareView = (TextView) menuView.findViewById(R.id.tex_read_highlight_share);
        dictLayout = (RelativeLayout) menuView.findViewById(R.id.tex_read_highlight_dict_layout);
        dictPointView = menuView.findViewById(R.id.tex_read_highlight_dict_point);
        dictView = (TextView) menuView.findViewById(R.id.tex_read_highlight_dict);
        baikeView = (TextView) menuView.findViewById(R.id.tex_read_highlight_baike);
        dictMidLayout = (DictHighlightLinearLayout) menuView.findViewById(R.id.layout_read_hight_mid);
        dictScrollView = (ScrollView) menuView.findViewById(R.id.dict_scroll);

        dictContainer = (LinearLayout) menuView.findViewById(R.id.layout_dict);
        dictTitleView = (TextView) menuView.findViewById(R.id.dict_title);
        dictSearchRow = menuView.findViewById(R.id.dict_search_rl);
        baiduView = (TextView) menuView.findViewById(R.id.dict_baidu);
        dictByView = menuView.findViewById(R.id.dict_by);
        dictSupportView = (TextView) menuView.findViewById(R.id.dict_text);
        // Setting even an empty listener makes these views clickable, so taps on them are consumed
        // instead of reaching the views behind.
        dictByView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        final int smallImageIconWH = Util.dipToPixel(getContext(), 24);
        setIconDrawable(shareView, R.drawable.icon_hignlight_share, smallImageIconWH);

        setIconDrawable(noteView, R.drawable.icon_hignlight_idea, smallImageIconWH);

        setIconDrawable(knowledgeView, R.drawable.icon_hignlight_knowledge, smallImageIconWH);

        // The icon follows erase mode, which is why setShowRubber must come first.
        if (showRubber) {
            setIconDrawable(lineClearView, R.drawable.icon_hignlight_lineation_clear, smallImageIconWH);
        } else {
            setIconDrawable(lineClearView, R.drawable.icon_hignlight_lineation, smallImageIconWH);
        }

        setIconDrawable(colorSelector, R.drawable.highlight_color_orange, smallImageIconWH);

        setIconDrawable(copyView, R.drawable.icon_hignlight_copy, smallImageIconWH);

        setIconDrawable(translateView, R.drawable.icon_highlight_translate, smallImageIconWH);

        setIconDrawable(dictView, R.drawable.icon_hignlight_dict, smallImageIconWH);

        setIconDrawable(baikeView, R.drawable.icon_hignlight_baike, smallImageIconWH);

        setIconDrawable(errorView, R.drawable.icon_hignlight_recovery, smallImageIconWH);

        dictMidLayout.setAnchorPoint(anchorPoint);

        dictSearchRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The tags let dictClickListener tell the two views apart. The listener is bound only if
        // setDictListener ran before build, and a later call does not rebind it.
        baiduView.setText(R.string.high_line_dict_baidu);
        baiduView.setTag(DICT_YD_FLAG);

        baikeView.setTag(DICT_BAIKE_FLAG);

        if (dictClickListener != null) {
            baiduView.setOnClickListener(dictClickListener);
            baikeView.setOnClickListener(dictClickListener);
        }

        if (!showRubber) {
            lineClearView.setText(APP.getString(R.string.read_line));
        }

        // Erase mode relabels the button and hides panView; otherwise the underline label is set
        // again, matching the block above.
        if (showRubber) {
            lineClearView.setText(APP.getString(R.string.read_clear));
            panView.setVisibility(View.GONE);
        } else {
            lineClearView.setText(APP.getString(R.string.read_line));
        }

        // Sets the dictionary entry's visibility. With the dictionarySwitch preference on (its
        // default) and the plugin not fully installed, dictLayout shows, and dictPointView is
        // added for INSTALLED_OLD or UPDATE. Otherwise the PDF reader hides the whole entry and
        // records feature task 1 with TaskMgr, and elsewhere dictLayout keeps the visibility from
        // the layout file. baiduView ends GONE on every path here.
        if (SPHelperTemp.getInstance().getBoolean("dictionarySwitch", true)
                && mInstallDictStatus != DICT_STATUS_INSTALLED) {

            if (mInstallDictStatus == DICT_STATUS_INSTALLED_OLD
                    || mInstallDictStatus == DICT_STATUS_UPDATE) {
                dictLayout.setVisibility(View.VISIBLE);
                dictView.setVisibility(View.VISIBLE);
                dictPointView.setVisibility(View.VISIBLE);
                baiduView.setVisibility(GONE);
            } else {
                dictLayout.setVisibility(View.VISIBLE);
                dictView.setVisibility(View.VISIBLE);
                dictPointView.setVisibility(View.GONE);
                baiduView.setVisibility(GONE);
            }
        } else {
            if (isPdfActivity()) {
                TaskMgr.getInstance().addFeatureTask(1);
                dictLayout.setVisibility(GONE);
                dictView.setVisibility(View.GONE);
                dictPointView.setVisibility(View.GONE);
            }
            baiduView.setVisibility(View.GONE);
        }

        // The label switches to the update wording when setIsClickHighLightNote(true) ran before
        // build.
        noteView.setText(getResources().getString(isNoteUpdate ? R.string.high_line_update_idea
                : R.string.high_line_idea));

        // Shadows, selector and pop animation are set up after all the visibility changes above,
        // so they see the final row.
        bindScrollListeners();

        updateSelectorDrawable();

        setupPopAnimation();

        panView.setOnClickListener(menuClickListener);
        colorSelector.setOnClickListener(menuClickListener);
        orangeButton.setOnClickListener(menuClickListener);
        greenButton.setOnClickListener(menuClickListener);
        blueButton.setOnClickListener(menuClickListener);
        purpleButton.setOnClickListener(menuClickListener);
        lineClearView.setOnClickListener(menuClickListener);
        dictLayout.setOnClickListener(menuClickListener);
        noteView.setOnClickListener(menuClickListener);
        knowledgeView.setOnClickListener(menuClickListener);
        copyView.setOnClickListener(menuClickListener);
        translateView.setOnClickListener(menuClickListener);
        errorView.setOnClickListener(menuClickListener);
        shareView.setOnClickListener(menuClickListener);
        // The optional buttons are hidden only after addRoot. errorEnabled, knowledgeEnabled and
        // hideNoteButton are read only here; hideError is the one way shown to drop a button
        // later.
        addRoot(menuView);
        if(!errorEnabled){
            errorView.setVisibility(View.GONE);
        }
        if(!knowledgeEnabled){
            knowledgeView.setVisibility(View.GONE);
        }
        if(hideNoteButton){
            noteView.setVisibility(View.GONE);
        }

        showDictGuideAnimation();

        // Half a second after build, the row is handed to Exposure. Each index it reports is
        // recorded in exposedIds and handled once. resName is empty for every id except the line
        // button, which sends its current label, so only that button produces a trackExpose call.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (exposure != null && iconScrollView != null) {
                    exposure.watch(iconScrollView, new Exposure.OnExposeListener() {
                        @Override
                        public void onExpose(View view, int i) {
                            if (exposedIds.containsKey(i) && exposedIds.get(i)) {
                                return;
                            }
                            exposedIds.put(i, true);

                            String resName = "";
                            switch (view.getId()) {
                                case R.id.tex_read_highlight_pan:
                                    resName = "";
                                    break;
                                case R.id.highlight_color_selector:
                                    resName = "";
                                    break;
                                case R.id.tex_read_highlight_line_clear:
                                    if (lineClearView != null && lineClearView.getText() != null) {
                                        resName = lineClearView.getText().toString();
                                    }
                                    break;
                                case R.id.tex_read_highlight_note:
                                    resName = "";
                                    break;
                                case R.id.tex_read_highlight_copy:
                                    resName = "";
                                    break;
                                case R.id.tvCreatBottle:
                                    resName = "";
                                    break;
                                case R.id.tex_read_highlight_dict_layout:
                                    resName = "";
                                    break;
                                case R.id.tex_read_highlight_transalte:
                                    resName = "";
                                    break;
                                case R.id.tex_read_highlight_share:
                                    resName = "";
                                    break;
                                case R.id.tex_read_highlight_err:
                                    resName = "";
                                    break;
                                case R.id.tex_read_highlight_knowledge:
                                    resName = "";
                                    break;
                                case R.id.tex_read_highlight_baike:
                                    resName = "";
                                    break;
                            }
                            if (!TextUtils.isEmpty(resName)){
                                ActionTracker.trackExpose(pageKey, resName, "button");
                            }
                        }
                    });
                }
            }

        }, 500);
        // In the PDF reader the row is not scrolled to the dictionary entry, so the guide popup is
        // not offered there either.
        if (!isPdfActivity())
            scrollToDict();
    }

    /**
     * Indexes already reported by Exposure for this window. The map lives as long as the window,
     * so each index is reported once.
     */
    public Map<Integer, Boolean> exposedIds = new HashMap<>();
    public Exposure exposure = new Exposure();

    @Override
    public void onEnterAnimation() {

    }

    @Override
    public void onCloseAnimation() {

    }

    /**
     * While the nudge slides, every touch is taken from the children, so no button fires
     * mid-animation.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (guideAnimating)
            return true;
        return super.onInterceptTouchEvent(event);
    }
    /**
     * Taps inside the menu are also consumed during the nudge; taps outside go to WindowBase's
     * handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (guideAnimating
                && contains(event.getX(), event.getY()))
            return true;
        return super.onTouchEvent(event);
    }

    /**
     * Registers a layout listener with the stored anchor, area and placement, a 5 dp screen-edge
     * margin, a 10 dp default margin and reposition off. Each call adds another listener on
     * dictContainer's tree observer.
     */
    private void layoutDictPopup() {

        int marginDef = Util.dipToPixel(PluginRely.getAppContext(), 10);
        int marginDiv = Util.dipToPixel(PluginRely.getAppContext(), 60);
        int marginScreenEdge = Util.dipToPixel(PluginRely.getAppContext(), 5);
        addLayoutListener(anchorPoint, anchorX, anchorY, showPosition, marginScreenEdge, marginDef, false);

    }

    /**
     * Wraps the arguments in a HighlightLayoutListener attached to dictContainer's view tree
     * observer, so it runs on the container's next global layout.
     */
    private void addLayoutListener(final TwoPointF anchorPoint1,
                                   final int anchorX1, final int anchorY1,
                                   final int showPosition1,
                                   final int marginScreenEdge, final int marginDef, final boolean reposition) {
        dictContainer.getViewTreeObserver().addOnGlobalLayoutListener(new HighlightLayoutListener(
                this, anchorX1, marginDef, anchorY1, anchorPoint1, marginScreenEdge, reposition
        ));
    }

    /*
     * The layout pass classes (HighlightLayoutListener, HighlightLayoutTask) read and set the
     * popup through these: the dictionary panel and its scrolling body, the menu row's height, the
     * popup's size and place (width, height, leftMargin, topMargin), which side of the selection
     * it stands on (showPosition) and the arrows.
     */
    static boolean isReady(WindowReadHighlight h) {
        // Ready once build has run, the window is attached and dictContainer has been measured to
        // a non-zero height. The accessors below assume build has run.
        return h.menuView != null && h.getParent() != null && h.dictContainer.getHeight() > 0;
    }

    static View getPanelView(WindowReadHighlight h) {
        return h.dictContainer;
    }

    static View getBodyView(WindowReadHighlight h) {
        return h.dictScrollView;
    }

    static int getPanelPaddingTop(WindowReadHighlight h) {
        return h.dictContainer.getPaddingTop();
    }

    /**
     * Computed from MENU_HEIGHT_DP rather than measured, so it stays the collapsed row height even
     * while the panel is open.
     */
    static int getMenuHeight(WindowReadHighlight h) {
        return Util.dipToPixel(h.getContext(), MENU_HEIGHT_DP);
    }

    /**
     * Becomes true with the first dictionary text and is not reset in this class.
     */
    static boolean isExpanded(WindowReadHighlight h) {
        return h.hasDictText;
    }

    static int getPanelWidth(WindowReadHighlight h) {
        return h.width;
    }

    static void setPanelWidth(WindowReadHighlight h, int width) {
        h.width = width;
    }

    static void setPanelHeight(WindowReadHighlight h, int height) {
        h.height = height;
    }

    static int getPopupX(WindowReadHighlight h) {
        return h.leftMargin;
    }

    static void setPopupX(WindowReadHighlight h, int x) {
        h.leftMargin = x;
    }

    static int getPopupY(WindowReadHighlight h) {
        return h.topMargin;
    }

    static void setPopupY(WindowReadHighlight h, int y) {
        h.topMargin = y;
    }

    static void setPlacement(WindowReadHighlight h, int showPosition) {
        h.showPosition = showPosition;
    }

    static int getPlacement(WindowReadHighlight h) {
        return h.showPosition;
    }

    static View getTopArrow(WindowReadHighlight h) {
        return h.menuView.findViewById(R.id.highlight_arrow_top);
    }

    static View getBottomArrow(WindowReadHighlight h) {
        return h.menuView.findViewById(R.id.highlight_arrow_bottom);
    }

    static DictHighlightLinearLayout getArrowHelper(WindowReadHighlight h) {
        return h.dictMidLayout;
    }

    /**
     * dictMidLayout keeps its own copy of the side, so this pushes showPosition into it after
     * setPlacement changes it.
     */
    static void updateArrow(WindowReadHighlight h) {
        h.dictMidLayout.setShowPosition(h.showPosition);
    }

    /** The window is on its screen (the layout can be applied). */
    static Object getWindowParent(WindowReadHighlight h) {
        return h.getParent();
    }

    /**
     * Delegates to updateLayoutParams, which applies the stored size and margins to menuView.
     */
    static void updateLayout(WindowReadHighlight h, boolean animate, int placement) {
        h.updateLayoutParams(animate, placement);
    }

    /**
     * Set in build. bindScrollListeners shows and hides these shadows as iconScrollView scrolls.
     */
    public View shadowLeft;
    public View shadowRight;
    public ListenerScrollView iconScrollView;

    /**
     * Inflated once and reused for every lookup. showLoading gives it the
     * id_dict_translate_loading id each time, so the callbacks can find and remove it.
     */
    public View translateLoadingView;
    /**
     * True from showLoading until a callback settles the lookup; showSupportBy keeps the source
     * line hidden while it holds.
     */
    public boolean isTranslateLoading = false;

    /**
     * One listener per lookup, made by setShowDictText or translateSelection. word is the bare
     * text shown as the panel title and used in the source link. isCiBa is true when no provider
     * was given and DictWrapper does the lookup, and it leaves out the per-meaning words in
     * addMeanInfo. The callbacks replace dictContainer's children and ask for a new layout.
     */
    public class DictTranslateWordListener implements TranslateWordListener {

        public String word, supportBy;
        public boolean isCiBa;

        public DictTranslateWordListener(String word) {
            this.word = word;
        }

        /**
         * Removes the loading row by id, wherever it was added.
         */
        private void hideLoadingView() {
            isTranslateLoading = false;
            View loadingView = dictContainer.findViewById(R.id.id_dict_translate_loading);
            if (loadingView != null) {
                dictContainer.removeView(loadingView);
            }
            LOG.D("dict_debug", "hideTranslatingView mLayoutDict Height= " + dictContainer.getHeight());
        }

        /**
         * Keeps the loading row but turns it into a message. Offline, a tap retries through
         * translateSelection(false), which sends English text without the suffix; online, the text
         * is emptied and the tap listener removed.
         */
        private void showNetworkError() {
            isTranslateLoading = false;
            View loadingView = dictContainer.findViewById(R.id.id_dict_translate_loading);
            if (loadingView != null) {
                loadingView.findViewById(R.id.dict_lang).setVisibility(GONE);
                final TextView textView = (TextView) loadingView.findViewById(R.id.dict_content);
                if (NetworkState.isOffline()) {
                    textView.setText("网络不可用，点击重试");
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            translateSelection(false);
                        }
                    });
                } else {
                    textView.setText("");
                    textView.setOnClickListener(null);
                }
            }
        }

        /**
         * Error path: the panel is revealed with the message row, and auto_exp is sent with 0,
         * where the success paths send 1.
         */
        @Override
        public void TranslateError() {
            showNetworkError();
            showDictResult();

            needsRelayout = true;
            dictLayout.requestLayout();
            //曝点
            BEvent.event("auto_exp", 0);
        }

        /**
         * A null view just clears the loading row and relays out. Otherwise the provider's view is
         * appended below whatever dictContainer holds; addView itself requests a layout, so only
         * needsRelayout is raised here.
         */
        @Override
        public void TranslateOk(View view) {

            hideLoadingView();

            if (view == null) {
                needsRelayout = true;
                dictLayout.requestLayout();
                return;
            }
            //曝点
            BEvent.event("auto_exp", 1);

            dictContainer.addView(view);
            showDictResult();
            showSupportBy();

            needsRelayout = true;
        }

        /**
         * Fills the panel 100 ms later through the application's main handler instead of inside
         * the callback; info is captured as it stands at that moment.
         */
        @Override
        public void TranslateOk(DictParaphrasisInfo info) {

            IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showParaphrasis(info);
                }
            }, 100);

        }

        /**
         * Rebuilds the panel from a structured result, and removeAllViews drops the loading row
         * and any earlier result. mCCInfos entries come first, each non-null one with a divider
         * before all but the first, or else the single mCCInfo if it has spells. Each mYbsInfos
         * item then adds a pronunciation and meaning row. showDictResult, showSupportBy and
         * layoutDictPopup then reveal and place the panel.
         */
        private void showParaphrasis(DictParaphrasisInfo info) {
            hideLoadingView();
            if (info == null) {
                needsRelayout = true;
                dictLayout.requestLayout();
                return;
            }

            //曝点
            BEvent.event("auto_exp", 1);

            dictContainer.removeAllViews();
            if (info.mCCInfos != null) {
                for (int i = 0; i < info.mCCInfos.length; i++) {
                    if (info.mCCInfos[i] != null) {
                        addMeanInfo(info.mCCInfos[i], (i > 0));
                    }
                }
            } else if (info.mCCInfo != null
                    && info.mCCInfo.mSpells != null) {
                addMeanInfo(info.mCCInfo, false);
            }
            //add YBS
            if (info.mYbsInfos != null) {
                // The repeating dict_h_line divider goes between the two groups only when mCCInfo
                // has spells, even if the mCCInfos array supplied the rows above.
                if (info.mCCInfo != null && info.mCCInfo.mSpells != null) {
                    Bitmap dictLineBmp = BitmapFactory.decodeResource(getResources(), R.drawable.dict_h_line);
                    BitmapDrawable drawable = new BitmapDrawable(dictLineBmp);
                    drawable.setTileModeX(Shader.TileMode.REPEAT);
                    drawable.setDither(true);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    params.topMargin =  Util.dipToPixel(getContext(), 5);
                    params.bottomMargin =  Util.dipToPixel(getContext(), 5);
                    params.leftMargin = Util.dipToPixel(getContext(), 12);
                    params.rightMargin = Util.dipToPixel(getContext(), 12);
                    View lineView = new View(getContext());
                    lineView.setBackgroundDrawable(drawable);
                    lineView.setLayoutParams(params);
                    dictContainer.addView(lineView, params);
                }

                // Counts rows that have a pronunciation, so only the second and later such rows
                // get a top divider. With three items where only the last two have one, the second
                // item shows no divider and the third does.
                int spanK = 0;
                for (DictParaphrasisInfo.DictYbsInfo item : info.mYbsInfos) {
                     View view = View.inflate(getContext(), R.layout.read_highlight_dict_item, null);
                     TextView pronView = (TextView) view.findViewById(R.id.dict_pron);
                     View topDivider = view.findViewById(R.id.dict_top_divider);
                     String pron = "";
                     if (!TextUtils.isEmpty(item.mDjFy)) {
                          pron += "" + item.mDjFy + "] ";
                     }
                     if (!TextUtils.isEmpty(item.mKkFy)) {
                          pron += "" + item.mKkFy + "]";
                    }
                    if (!TextUtils.isEmpty(item.mCoFy)) {
                        pron += "[" + item.mCoFy + "]";
                    }
                    // Word forms come from info, not from the item, so every item row repeats
                    // them. They start on a new line only when at least one form is present.
                    if (info.mBxInfo != null) {
                        if (!TextUtils.isEmpty(info.mBxInfo.mPast)
                                || !TextUtils.isEmpty(info.mBxInfo.mIng)
                                || !TextUtils.isEmpty(info.mBxInfo.mDone)
                                || !TextUtils.isEmpty(info.mBxInfo.mThird)
                                || !TextUtils.isEmpty(info.mBxInfo.mPl)) {
                            pron += "\n";
                        }
                        if (!TextUtils.isEmpty(info.mBxInfo.mPast)) {
                            pron += "" + info.mBxInfo.mPast;
                        }
                        if (!TextUtils.isEmpty(info.mBxInfo.mIng)) {
                            pron += "" + info.mBxInfo.mIng;
                        }
                        if (!TextUtils.isEmpty(info.mBxInfo.mDone)) {
                            pron += "" + info.mBxInfo.mDone;
                        }
                        if (!TextUtils.isEmpty(info.mBxInfo.mThird)) {
                            pron += "" + info.mBxInfo.mThird;
                        }
                        if (!TextUtils.isEmpty(info.mBxInfo.mPl)) {
                            pron += "" + info.mBxInfo.mPl;
                        }
                     }
                    
                     if (TextUtils.isEmpty(pron)) {
                          pronView.setVisibility(GONE);
                    } else {
                          pronView.setText(pron);
                          if (spanK > 0) {
                               topDivider.setVisibility(View.VISIBLE);
                        } else {
                               topDivider.setVisibility(View.GONE);
                        }
                          spanK++;
                    }
                     String mean = "";
                     // Blocks are separated by a newline, a non-empty mCx goes on its own line,
                     // and the mJxs entries follow joined together. For blocks ("n.", ["a","b"])
                     // and ("v.", ["c"]) the text is "n.\nab\nv.\nc". mJxs must not be null.
                     // Without mCxsInfo, mean stays empty and the content view keeps its layout
                     // text.
                     if (item.mCxsInfo != null) {
                          int spanI = 0;
                          for (DictParaphrasisInfo.DictCxsInfo cxs : item.mCxsInfo) {
                               if (spanI != 0) {
                                    mean += ("\n");
                              }
                               if (!TextUtils.isEmpty(cxs.mCx)) {
                                    mean += (cxs.mCx + "\n");
                              }
                               for (int spanJ = 0;
                                    spanJ < cxs.mJxs.length;
                                    spanJ++) {
                                    mean += (cxs.mJxs[spanJ]);
                                    if (spanJ < cxs.mJxs.length - 1) {
                                         mean += ("");
                                   }
                              }
                               spanI++;
                         }
                          TextView content = (TextView) view.findViewById(R.id.dict_content);
                          View langView = view.findViewById(R.id.dict_lang);
                          langView.setVisibility(View.VISIBLE);
                          content.setText(mean);
                    }
                     // Rows with neither a pronunciation nor a meaning are left out.
                     if (!TextUtils.isEmpty(pron) || !TextUtils.isEmpty(mean)) {
                          dictContainer.addView(view);
                    }
                }
            }

            //展示词典字译结果
            showDictResult();
            //展示词典结果出处
            showSupportBy();

            needsRelayout = true;
            // 重新计算高开宽度
            layoutDictPopup();
        }

        /**
         * Adds one row per spell of an entry, shown as "[spell] " with the divider only when
         * hasDivider. Non-empty meanings are joined with newlines, so ["a", "", "b"] gives "a\nb",
         * but an empty first meaning makes the text start with a newline. Unless isCiBa, the
         * mWords entry at the same index follows each meaning on its own line, so mWords must be
         * at least as long as mMeans. Phrase, antonym, synonym, usage and sentences then follow,
         * each on a new line.
         */
        private void addMeanInfo(DictParaphrasisInfo.CCMeanInfo ccMeanInfo, boolean hasDivider) {
            if (ccMeanInfo.mSpells == null) {
                return;
            }
            for (int spanI = 0; spanI < ccMeanInfo.mSpells.length; ++spanI) {
                DictParaphrasisInfo.CCSpell ccSpell = ccMeanInfo.mSpells[spanI];
                View view = View.inflate(getContext(), R.layout.read_highlight_dict_item, null);
                View topDivider = view.findViewById(R.id.dict_top_divider);
                TextView spell = (TextView) view.findViewById(R.id.dict_pron);
                if (ccMeanInfo != null
                        && !TextUtils.isEmpty(ccSpell.mSpell)) {
                    spell.setText("[" + ccSpell.mSpell + "] ");
                    if (hasDivider) {
                        topDivider.setVisibility(View.VISIBLE);
                    } else {
                        topDivider.setVisibility(GONE);
                    }
                } else {
                    spell.setVisibility(View.GONE);
                    topDivider.setVisibility(GONE);
                }
                String mean = "";
                if (ccSpell.mMeans != null && ccSpell.mMeans.length > 0) {
                    for (int spanJ = 0; spanJ < ccSpell.mMeans.length; spanJ++) {
                        String m = ccSpell.mMeans[spanJ];
                        if (!TextUtils.isEmpty(m)) {
                            if (spanJ != 0) {
                                mean += ("\n");
                            }
                            mean += m;

                            if (!isCiBa) {
                                String word = ccSpell.mWords[spanJ];
                                if (!TextUtils.isEmpty(word)) {
                                    mean = mean + "\n";
                                    mean = mean + "";
                                    mean = mean + word;
                                }
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(ccSpell.mPhrase)) {
                    mean = mean + "\n";
                    mean = mean + "";
                    mean = mean + ccSpell.mPhrase;
                }

                if (!TextUtils.isEmpty(ccSpell.mAntonym)) {
                    mean = mean + "\n";
                    mean = mean + "";
                    mean = mean + ccSpell.mAntonym;
                }

                if (!TextUtils.isEmpty(ccSpell.mSynonym)) {
                    mean = mean + "\n";
                    mean = mean + "";
                    mean = mean + ccSpell.mSynonym;
                }

                if (!TextUtils.isEmpty(ccSpell.mUsage)) {
                    mean = mean + "\n";
                    mean = mean + "";
                    mean = mean + ccSpell.mUsage;
                }

                if (!TextUtils.isEmpty(ccSpell.mSentences)) {
                    mean = mean + "\n";
                    mean = mean + "";
                    mean = mean + ccSpell.mSentences;
                }

                TextView content = (TextView) view.findViewById(R.id.dict_content);
                View langView = view.findViewById(R.id.dict_lang);
                langView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mean)) {
                    content.setVisibility(View.GONE);
                } else {
                    content.setText(mean);
                }
                dictContainer.addView(view);
            }
        }

        /**
         * Reveals the panel: the title is set to word, the scroll view and title become visible,
         * the baike button's visibility is chosen, and scroll shadows are recomputed because the
         * row may have changed width. It runs several times for one lookup and each run sets the
         * same state again.
         */
        private void showDictResult() {
            if (dictTitleView != null) {
                dictTitleView.setText(word);
            }
            if (dictScrollView
                    != null) {
                dictScrollView.setVisibility(View.VISIBLE);
                if (dictTitleView != null) {
                    dictTitleView.setVisibility(View.VISIBLE);
                    if (baikeView != null) {
                        if (baiduView.getText().toString().contains("")) {
                            baikeView.setVisibility(GONE);
                        } else {
                            baikeView.setVisibility(View.VISIBLE);
                        }
                        bindScrollListeners();
                    }
                }
            }
        }

        /**
         * Shows the line naming the result's source. While loading, or when Device.getNetType() is
         * -1, it becomes INVISIBLE and keeps its space. Otherwise it appears 100 ms later if
         * hidden, takes its text from the provider or a default string, and records it with
         * setSupportBy. Except for English selection text looked up without the suffix, it also
         * gets a 12 dp click icon, sends an exposure event and opens a web page when tapped.
         */
        private void showSupportBy() {
            if (isTranslateLoading
                    || Device.getNetType()
                    == -1) {
                dictSupportView.setVisibility(INVISIBLE);
                return;
            }
            if (dictSupportView.getVisibility()
                    != View.VISIBLE) {
                IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dictSupportView.setVisibility(View.VISIBLE);
                    }
                }, 100);

            }
            String translateBy;
            if (dictProvider == null) {
                translateBy = PluginRely.getAppContext().getString(R.string.high_line_dict_by);
            } else {
                translateBy = dictProvider.translateSupportBy();
            }
            setSupportBy(translateBy);
            dictSupportView.setText(translateBy);
            if (isEnglishText &&
                    isFromSelection &&
                    !translateWithSuffix) {
                dictSupportView.setOnClickListener(null);
            } else {
                Drawable clickDrawable = getResources().getDrawable(R.drawable.icon_dict_click);
                clickDrawable.setBounds(0, 0, Util.dipToPixel2(12), Util.dipToPixel2(12));
                dictSupportView.setCompoundDrawables(null, null, clickDrawable, null);

                // 查看百度翻译曝点
                EventMapData eventMapData = new EventMapData();
                eventMapData.page_type = "reading";
                eventMapData.page_key = pageKey;
                eventMapData.page_name = pageName;

                eventMapData.cli_res_type = "expose";
                eventMapData.station_uid = "";
                ExposeBlock exposeBlock = new ExposeBlock();
                exposeBlock.id = "";
                exposeBlock.name = "查看百度翻译";
                exposeBlock.type = "window";
                exposeBlock.pos = "";
                exposeBlock.res = new ArrayList<BlockRes>();

                BlockRes blockRes = new BlockRes();
                blockRes.id = "";
                blockRes.name = "查看百度翻译";
                blockRes.type = "translate";
                blockRes.pos = "";
                exposeBlock.res.add(blockRes);

                eventMapData.blocks = new ArrayList<ExposeBlock>();
                eventMapData.blocks.add(exposeBlock);

                Util.showEvent(eventMapData, false);



                dictSupportView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "";
                        String source = isEnglishText ? "" : "";
                        String target = isEnglishText ? "" : "";
                        // URLEncoder.encode with "utf-8" turns a space into "+" and other reserved
                        // characters into percent escapes, so "a b" becomes "a+b". Every Java
                        // platform must support UTF-8, so the fallback to the raw word is not
                        // expected to run.
                        String keyEncoding = word;
                        try {
                            keyEncoding = URLEncoder.encode(word, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        url += "" + source + "/" + target + "/" + keyEncoding;




                        // hideRightIcon is passed to the web page, and the current activity gets
                        // the options_panel_enter transition. The click event sent afterwards is
                        // separate from the exposure sent when the link was set up.
                        Bundle args = new Bundle();
                        args.putBoolean("hideRightIcon", true);
                        WebOpener.open(PluginRely.getCurrActivity(), url, false, args);
                        Util.overridePendingTransition(PluginRely.getCurrActivity(), R.anim.options_panel_enter, 0);

                        EventMapData eventMapData = new EventMapData();
                        eventMapData.page_type = "reading";
                        eventMapData.page_key = pageKey;
                        eventMapData.page_name = pageName;

                        eventMapData.cli_res_type = "btn";
                        eventMapData.cli_res_name = "查看百度翻译";
                        eventMapData.cli_res_pos = "window";
                        eventMapData.block_name = "划线主题弹窗";
                        eventMapData.station_uid = "";
                        Util.clickEvent(eventMapData, false);
                    }
                });
            }
        }

        /**
         * Puts the panel into its loading state. One reused row, with its divider, pronunciation
         * and language label hidden and its content emptied, replaces every child, and the source
         * line is hidden. Does nothing before build has created dictContainer.
         */
        private void showLoading() {
            if (dictContainer
                    == null) {
                return;
            }
            if (translateLoadingView == null) {
                translateLoadingView = View.inflate(PluginRely.getAppContext(), R.layout.read_highlight_dict_item, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                translateLoadingView.setLayoutParams(layoutParams);
            }
            isTranslateLoading = true;
            translateLoadingView.setId(R.id.id_dict_translate_loading);
            View topDivider = translateLoadingView.findViewById(R.id.dict_top_divider);
            topDivider.setVisibility(GONE);
            View pronView = translateLoadingView.findViewById(R.id.dict_pron);
            pronView.setVisibility(GONE);
            TextView content = (TextView) translateLoadingView.findViewById(R.id.dict_content);
            View langView = translateLoadingView.findViewById(R.id.dict_lang);
            langView.setVisibility(GONE);
            content.setText("");
            dictContainer.removeAllViews();
            dictContainer.addView(translateLoadingView);
            dictSupportView.setVisibility(INVISIBLE);
        }

        public void setIsCiBa(boolean cb) {
            isCiBa = cb;
        }

        public void setSupportBy(String translateBy) {
            this.supportBy = translateBy;
        }

        /**
         * A blank or null msg just removes the loading row; setShowDictText uses this to drop a
         * lookup quietly. With a message, the loading row stays and shows it (or the offline retry
         * text), and the panel is revealed. Either way a relayout is requested.
         */
        public void TranslateCancel(String msg) {
            if (!StringUtil.isBlank(msg)) {
                isTranslateLoading = false;
                View loadingView = dictContainer.findViewById(R.id.id_dict_translate_loading);
                if (loadingView != null) {
                    TextView textView = (TextView) loadingView.findViewById(R.id.dict_content);
                    View langView = loadingView.findViewById(R.id.dict_lang);
                    langView.setVisibility(GONE);
                    if (NetworkState.isOffline()) {
                        textView.setText("网络不可用，点击重试");
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                translateSelection(false);
                            }
                        });
                    } else {
                        textView.setText(msg);
                        showSupportBy();
                    }
                }
                showDictResult();
            } else {
                hideLoadingView();
            }
            needsRelayout = true;
            dictLayout.requestLayout();
        }
    }

    /**
     * Both checks need the plugin object, its plugin.meta file in the plugin directory and
     * isInstall(0.0, false). checkDictStatus also requires isReady for plugin_dict2, so the
     * translate button and the status can answer differently.
     */
    private boolean isDictV1Installed(DictPluginV1 p) {
        return p != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta") && p.isInstall(0.0, false);
    }

    private boolean isDictV2Installed(DictPlugin p) {
        return p != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta") && p.isInstall(0.0, false);
    }

    /**
     * Applies the stored size and place to menuView. Growth without the pop animation is animated
     * over 100 ms, and a call made while that runs is dropped. TOP and MIDDLE slide the top margin
     * with the height, while BOTTOM keeps it fixed. Growing from 162 to 400 px with the top moving
     * from 300 to 100 gives height 281 and top 200 halfway. Shrinking or animated calls apply at
     * once and play popOpenAnimation when asked.
     */
    private void updateLayoutParams(boolean anim, final int placement) {
        if (!anim && currentHeight < height) {
            // 更新过程中 不做高度更新
            if (heightAnimator != null && heightAnimator.isRunning()) {
                return;
            }
            menuView.setVisibility(View.VISIBLE);
            final int lTopMargin = lastTopMargin;
            final int tMargin = topMargin;
            heightAnimator = ValueAnimator.ofFloat(currentHeight, height);
            final int _placement = placement;
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float h = (Float) animation.getAnimatedValue();
                    float value = animation.getAnimatedFraction();
                    RelativeLayout.LayoutParams lp =
                            new RelativeLayout.LayoutParams(width, (int) h);
                    lp.leftMargin = leftMargin;

                    if (_placement == SHOW_WINDOW_POS_TOP ||
                            _placement == SHOW_WINDOW_POS_MIDDLE) {
                        lp.topMargin = (int) (lTopMargin + (tMargin - lTopMargin) * value);
                    } else {
                        lp.topMargin = tMargin;
                    }

                    menuView.setLayoutParams(lp);
                }
            });
            heightAnimator.setDuration(100);
            heightAnimator.start();
            // currentHeight and lastTopMargin take the target at once, so the next call compares
            // against it, not against the animated value.
            currentHeight = height;
            lastTopMargin = topMargin;
            return;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;

        menuView.setLayoutParams(params);
        menuView.setVisibility(View.VISIBLE);

        if (anim) {
            menuView.startAnimation(popOpenAnimation);
        }

        currentHeight = height;
        lastTopMargin = topMargin;
    }

    /**
     * Sets the first placement from the caller: leftMargin from animValue, the given width, the
     * collapsed menu height, and a top margin at the anchor plus half the start height. A centre
     * outside 0..areaH is moved to the middle of the area; areaH 1920 with a 162 px menu gives
     * (1920 − 162) >> 1 = 879. It then registers a layout listener with reposition on.
     */
    public void setParams(int animValue, int enterType, int width, int height,
                          final TwoPointF p, int areaW, int areaH,
                          int showPos, int margin, int alphaDirection) {
        anchorX = areaW;
        anchorY = areaH;
        leftMargin = animValue;
        this.width = width;
        this.height = Util.dipToPixel(APP.getAppContext(), MENU_HEIGHT_DP);
        float rectCenter = p.mPoint1.y + startHeight / 2;
        if (rectCenter < 0 || rectCenter > areaH) {
            rectCenter = (float) ((areaH - this.height) >> 1);
        }
        topMargin = (int) rectCenter;
        showPosition = showPos;



        addLayoutListener(p, areaW, areaH, showPos, margin, showPos, true);

    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public void setIsClickHighLightNote(boolean isClick) {
        isNoteUpdate = isClick;
    }

    public String getTranslateKeys() {
        return translateText;
    }

    /**
     * Starts a lookup for a selection. The provider comes from plugin_dict2 when its isInstall
     * holds; otherwise it is null and DictWrapper is used. Nothing happens unless one plugin
     * passes its install check. The lookup is marked invalid when the dictionarySwitch preference
     * is off or plugin_dict2 reports a version below 4.0. setDictText runs first because
     * setShowDictText reads the stored translateText.
     */
    public void setDictText(String selectText) {
        DictPlugin p2 = (DictPlugin) PluginFactory.createPlugin("plugin_dict2");
        DictPluginV1 p1 = (DictPluginV1) PluginFactory.createPlugin("plugin_dict");
        PluginRely.IDict dict = null;
        if ((p2 != null) && p2.isInstall(0.0,false)) {
            dict = p2.getDict();
        }
        if (isDictV1Installed(p1)
                || isDictV2Installed(p2)) {


            boolean exception = !SPHelperTemp.getInstance().getBoolean("dictionarySwitch", true);
            if (!exception && p2 != null) {
                if (p2.getPluginInfo() != null
                        && p2.getPluginInfo().getVersion() < 4.0) {
                    exception = true;
                }
            }
            setShowDictLayout(true);
            setDictText(selectText, dict, true, exception);
            setShowDictText(selectText, dict, true, exception);
        }
    }

    public void setDictListener(View.OnClickListener dictListener) {
        this.dictClickListener = dictListener;
    }

    /**
     * Returns dictSearchRow's coordinates in the window, taken with getLocationInWindow.
     */
    public int[] getNoteLocationOnScreen() {
        int[] location = new int[2];
        dictSearchRow.getLocationInWindow(location);
        return location;
    }

    /** The window takes key events (the highlight menu keeps focus while it is shown). */
    public void enableFocus() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public void disableFocus() {
        clearFocus();
        setFocusable(false);
    }

    /**
     * Passing false records guideDict as done in the preferences for good; passing true only sets
     * the field.
     */
    public void setDictGuide(boolean dictGuide) {
        if (!dictGuide) {
            SPHelperTemp.getInstance().setBoolean("guideDict", true);
        }
        this.dictGuide = dictGuide;
    }

    /**
     * The two overloads keep separate listeners, and both fire. A bare null argument would be
     * ambiguous and not compile, so a cast is needed to clear one.
     */
    public void setListener(OnHighlightClickListener listener) {
        this.highlightClickListener = listener;
    }

    public void setListener(OnNewHighlightClickListener listener) {
        this.newHighlightClickListener = listener;
    }

    /**
     * Lists the buttons visible now, in a fixed order, with 1-based positions counted among the
     * visible ones. With share hidden and note and line shown, note is "1" and line is "2". The
     * dictionary entry uses dictView's label.
     */
    public ArrayList<Contents> getShowContents() {
        ArrayList<Contents> contentses = new ArrayList<Contents>();
        if (Util.isViewVisible(shareView)) {
            contentses.add(new Contents(shareView.getText().toString(), "" + (contentses.size() + 1), "", "button"));
        }
        if (Util.isViewVisible(noteView)) {
            contentses.add(new Contents(noteView.getText().toString(), "" + (contentses.size() + 1), "", "button"));
        }
        if (Util.isViewVisible(lineClearView)) {
            contentses.add(new Contents(lineClearView.getText().toString(), "" + (contentses.size() + 1), "", "button"));
        }
        if (Util.isViewVisible(colorSelector)) {
            contentses.add(new Contents(colorSelector.getText().toString(), "" + (contentses.size() + 1), "", "button"));
        }
        if (Util.isViewVisible(copyView)) {
            contentses.add(new Contents(copyView.getText().toString(), "" + (contentses.size() + 1), "", "button"));
        }
        if (Util.isViewVisible(dictLayout)) {
            contentses.add(new Contents(dictView.getText().toString(), "" + (contentses.size() + 1), "", "button"));
        }
        if (Util.isViewVisible(translateView)) {
            contentses.add(new Contents(translateView.getText().toString(), "" + (contentses.size() + 1), "", "button"));
        }


        if (Util.isViewVisible(baikeView)) {
            contentses.add(new Contents(baikeView.getText().toString(), "" + (contentses.size() + 1), "", "button"));
        }
        if (Util.isViewVisible(knowledgeView)) {
            contentses.add(new Contents(knowledgeView.getText().toString(), "" + (contentses.size() + 1), "", "button"));
        }
        if (Util.isViewVisible(errorView)) {
            contentses.add(new Contents(errorView.getText().toString(), "" + (contentses.size() + 1), "", "button"));
        }

        return contentses;
    }

    public void setShowDictLayout(boolean showDictLayout) {
        this.showDictLayout = showDictLayout;
    }

    /**
     * Decides whether a selection is looked up. Blank text does nothing. An invalid dictionary or
     * a single punctuation mark drops the lookup and hides translate. Text not from a selection is
     * never looked up: English hides translate, and other text may show it and reports exposure.
     * From a selection, English may show translate and is looked up, while other text hides
     * translate and is dropped when translateText exceeds the cap. A lookup shows the loading row,
     * goes to the provider or DictWrapper, and relays out outside the PDF reader.
     */
    public void setShowDictText(String selectText, PluginRely.IDict dictProvider, boolean isFromSelectText, boolean invalidDict) {
        if (StringUtil.isBlank(selectText)) {
            return;
        }
        baiduView.setText(dictProvider == null ? R.string.high_line_dict_baidu : R.string.yd_more_translate);
        DictTranslateWordListener listener = new DictTranslateWordListener(selectText);
        listener.setIsCiBa(dictProvider == null);
        // The isEnglishText set here is what showSupportBy reads later; translateSelection uses a
        // local of the same name and leaves this field alone.
        isEnglishText = StringUtil.isEnglish(selectText);
        if (invalidDict) {
            listener.TranslateCancel(null);
            translateView.setVisibility(View.GONE);
            return;
        }
        if (selectText.length() == 1 && StringUtil.isPunctuation(selectText.charAt(0))) {
            listener.TranslateCancel(null);
            translateView.setVisibility(View.GONE);
            return;
        }
        if (!isFromSelectText) {
            if (isEnglishText) {
                listener.TranslateCancel(null);
                translateView.setVisibility(View.GONE);
                return;
            }
            listener.TranslateCancel(null);
            updateTranslateButton();
            reportExpose();
            return;
        }
        if (isEnglishText) {
            updateTranslateButton();
            reportExpose();
        } else {
            translateView.setVisibility(View.GONE);
            if (!StringUtil.isBlank(translateText) && translateText.length() > DICT_TRANSLATE_EN_MAX_CHARACTER_COUNT) {
                listener.TranslateCancel(null);
                return;
            }
        }
        listener.showLoading();
        if (dictProvider == null) {
            DictWrapper.translateWord(selectText, listener);
        } else {
            dictProvider.translateWord(selectText, listener);
        }
        listener.showDictResult();
        if (!isPdfActivity()) {
            layoutDictPopup();
        }
    }

    /**
     * Only stores state for the lookup that follows. translateWithSuffix is reset so a new
     * selection starts without the suffix.
     */
    public void setDictText(String selectText, PluginRely.IDict dictProvider, boolean isFromSelectText, boolean invalidDict) {
        if (StringUtil.isBlank(selectText)) {
            return;
        }
        needsRelayout = true;
        translateText = selectText;
        isFromSelection = isFromSelectText;
        this.dictProvider = dictProvider;
        translateWithSuffix = false;
        hasDictText = true;
    }

    /**
     * Runs the lookup again from the stored text, with true from the translate button and false
     * from the retry tap. Non-English text over DICT_TRANSLATE_EN_MAX_CHARACTER_COUNT, such as 350
     * characters, shows a fixed message instead. English text of any length is sent, with
     * TRANSLATE_SUFFIX only when it comes from the button. The loading row is shown before the cap
     * check so the message has a row to appear in.
     */
    private void translateSelection(boolean fromTranslateClick) {
        if (StringUtil.isBlank(translateText)) {
            return;
        }
        needsRelayout = true;
        translateWithSuffix = fromTranslateClick;
        hasDictText = true;
        baiduView.setText(dictProvider == null ? R.string.high_line_dict_baidu : R.string.yd_more_translate);
        DictTranslateWordListener listener = new DictTranslateWordListener(translateText);
        listener.setIsCiBa(dictProvider == null);
        boolean isEnglishText = StringUtil.isEnglish(translateText);
        String translateWord = translateText;
        if (isEnglishText) {
            if (fromTranslateClick) {
                translateWord += TRANSLATE_SUFFIX;
            }
        }

        listener.showLoading();
        if (!isEnglishText && translateText.length() > DICT_TRANSLATE_EN_MAX_CHARACTER_COUNT) {
            listener.TranslateCancel("选中内容太多，请查看百度翻译。");
            layoutDictPopup();
            return;
        }
        if (dictProvider == null) {
            DictWrapper.translateWord(translateWord, listener);
        } else {
            dictProvider.translateWord(translateWord, listener);
        }
        layoutDictPopup();
    }

    /**
     * Can be called after build to drop the error button; before build, errorView is null and
     * nothing happens.
     */
    public void hideError(){
        if(errorView!=null){
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets every button to the blank selector, then gives the current colour's button the white
     * background; unknown values mark orange.
     */
    private void updateBackgrounds() {
        orangeButton.setBackgroundResource(R.drawable.img_color_btn_blank_bg_selector);
        greenButton.setBackgroundResource(R.drawable.img_color_btn_blank_bg_selector);
        blueButton.setBackgroundResource(R.drawable.img_color_btn_blank_bg_selector);
        purpleButton.setBackgroundResource(R.drawable.img_color_btn_blank_bg_selector);

        switch (paintColor) {
            case -36352:
                orangeButton.setBackgroundResource(R.drawable.img_color_white);
                break;
            case -11093194:
                greenButton.setBackgroundResource(R.drawable.img_color_white);
                break;
            case -12408335:
                blueButton.setBackgroundResource(R.drawable.img_color_white);
                break;
            case -6004769:
                purpleButton.setBackgroundResource(R.drawable.img_color_white);
                break;
            default:
                orangeButton.setBackgroundResource(R.drawable.img_color_white);
                break;
        }
    }

    public interface OnHighlightClickListener {

        /**
         * Listeners receive these numbers, so changing one changes what receivers see. MENU_ID_PAN
         * also serves as the default for any view id menuClickListener does not recognise.
         */
        int MENU_ID_PAN = 0;
        int MENU_ID_COLOR_ORGANGE = 1;
        int MENU_ID_COLOR_GREEN = 2;
        int MENU_ID_COLOR_BLUE = 3;
        int MENU_ID_COLOR_PURPLE = 4;
        int MENU_ID_RUBBER = 5;
        int MENU_ID_NOTE = 6;
        int MENU_ID_COPY = 7;
        int MENU_ID_ERROR = 8;
        int MENU_ID_SHARE = 9;
        int MENU_ID_DICT = 10;
        int MENU_ID_COLOR_LINE = 11;
        int MENU_ID_KNOWLEDGE = 12;
        int MENU_ID_TRANSLATE = 13;
        int MENU_ID_CREAT_BOTTLE = 14;

        void onClick(int id);

    }

    public interface OnNewHighlightClickListener {

        /**
         * s is the button's label, dictView's label for the dictionary entry, or empty for the
         * colour buttons.
         */
        void onClick(int id, String s);

    }

    /**
     * Must be called before build, which reads the mode.
     */
    public void setShowRubber(boolean showRubber) {
        this.showRubber = showRubber;
    }

    /**
     * Sends the exposure event for the popup block. setShowDictText calls it when it considers
     * showing the translate button.
     */
    private void reportExpose() {
       // 划线主题弹窗曝点
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "reading";
        eventMapData.page_key = pageKey;
        eventMapData.page_name = pageName;


        eventMapData.cli_res_type = "expose";
        eventMapData.station_uid = "";
        ExposeBlock exposeBlock = new ExposeBlock();
        exposeBlock.id = "";
        exposeBlock.name = "划线主题弹窗";
        exposeBlock.type = "window";
        exposeBlock.pos = "";
        exposeBlock.res = new ArrayList<BlockRes>();

        BlockRes blockRes = new BlockRes();
        blockRes.id = "";
        blockRes.name = "";
        blockRes.type = "btn";
        blockRes.pos = "";
        exposeBlock.res.add(blockRes);

        eventMapData.blocks = new ArrayList<ExposeBlock>();
        eventMapData.blocks.add(exposeBlock);

        Util.showEvent(eventMapData, false);
    }

    /**
     * Shows the dictionary guide until the is_show_dict_guide preference is set, which happens
     * only when the popup is actually shown. After GUIDE_DELAY_MS it checks that the activity and
     * anchor are still alive. It then builds a popup whose tap acts like the dictionary button,
     * places it, and dims the activity window until the popup is dismissed. A second runnable
     * closes it after four delays. Errors are logged.
     */
    public void showGuidePopWindow(final Activity activity, final View anchorView) {
        if (SPHelper.getInstance().getBoolean("is_show_dict_guide", false)) {
            return;
        }
        IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing() && anchorView != null && anchorView.isShown()) {
                    try {
                        guidePopWindow = new DictGuidePopWindow(IreaderApplication.getInstance(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (activity != null && !activity.isFinishing() && v != null && v.isShown()) {
                                    String text = dictView.getText().toString();
                                    if (highlightClickListener != null) {
                                        highlightClickListener.onClick(OnHighlightClickListener.MENU_ID_DICT);
                                    }

                                    if (newHighlightClickListener != null) {
                                        newHighlightClickListener.onClick(OnHighlightClickListener.MENU_ID_DICT, text);
                                    }

                                    ActionTracker.trackClick(pageKey, "", "button");
                                }
                            }
                        });

                        int[] location = new int[2];
                        if (dictLayout != null) {
                            dictLayout.getLocationOnScreen(location);
                            int[] loc = new int[2];
                            if (menuView != null) {
                                menuView.getLocationInWindow(loc);
                            }
                            int y = 0;
                            int x = 0;
                            // Landscape places the guide from menuView's window position, 47 dp to
                            // the right, moved 12 dp down when within 146 dp of the top. Portrait
                            // uses dictLayout's screen y, 54 dp right of the menu, and gives up
                            // when less than 146 dp remain below. On a 2000 px display a y of 1750
                            // leaves 250 px, under 292 px if 146 dp is 292 px, so nothing is shown
                            // and the preference stays unset.
                            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                y = loc[1];
                                x = loc[0] + Util.dipToPixel2(47);
                                if (y < Util.dipToPixel2(146)) {
                                    y = loc[1] + Util.dipToPixel2(12);
                                }
                            } else {
                                y = location[1];
                                x = loc[0] + Util.dipToPixel2(54);
                                if ((PluginRely.getDisplayHeight() - y < Util.dipToPixel2(146))) {
                                    // 离下面太近，不处理
                                    return;
                                }
                            }
                            // The window alpha drops to 0.5 while the guide shows, and the dismiss
                            // listener sets it back to 1 on the same activity.
                            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                            lp.alpha = 0.5f;
                            activity.getWindow().setAttributes(lp);

                            guidePopWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
                            guidePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                                    lp.alpha = 1f;
                                    activity.getWindow().setAttributes(lp);
                                }
                            });
                            SPHelper.getInstance().setBoolean("is_show_dict_guide", true);
                        }
                    } catch (Throwable e) {
                        LOG.E("popupwindow", e.getMessage());
                    }
                }
            }
        }, GUIDE_DELAY_MS);

        // 自动关闭显示
        IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing() && anchorView != null && anchorView.isShown()) {
                    try {
                        if (guidePopWindow != null && guidePopWindow.isShowing()) {
                            guidePopWindow.dismiss();
                        }
                    } catch (Throwable e) {
                        LOG.E("popupwindow", e.getMessage());
                    }
                }
            }
        }, GUIDE_DELAY_MS * 4);
    }

    /**
     * Until the guide has been shown, scrolls the row 100 ms later so dictLayout sits near 138 dp
     * from the menu's left edge, then offers the guide. The scroll distance is dictLayout's window
     * x minus 138 dp minus menuView's left margin; if 138 dp is 276 px, 700 − 276 − 40 scrolls 384
     * px.
     */
    public void scrollToDict() {
        if (SPHelper.getInstance().getBoolean("is_show_dict_guide", false)) {
            return;
        }
        IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (iconScrollView != null && dictLayout != null) {
                    int[] location = new int[2];
                    dictLayout.getLocationInWindow(location);
                    int leftMargin = 0;
                    if (menuView != null && menuView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        leftMargin = ((RelativeLayout.LayoutParams) menuView.getLayoutParams()).leftMargin;
                    }

                    iconScrollView.scrollBy(location[0] - Util.dipToPixel(getContext(),138) - leftMargin, 0);
                    showGuidePopWindow(PluginRely.getCurrActivity(), menuView);
                }
            }
        }, 100);
    }

}
