/*
 * Builds and drives a reading screen's top menu bar: a head layout holding back, more, TTS,
 * download, package-order, invite, gift and add-to-shelf controls, plus a jump-remind panel
 * anchored near the bottom. build inflates and tags these views and sends most of their clicks
 * through menuClickListener, which passes each view's tag as a menu id to menuBarListener. The
 * enter and close animation overrides report the bottom layout's height to menuOpenCloseListener
 * and start or cancel a gift shake. That shake runs at most once per book per calendar day, which
 * is tracked in a comma-separated cache file. Listeners must be set before build, and before the
 * menu opens or closes, because build reads redPointListener and audioEventListener and both
 * animation overrides call menuOpenCloseListener directly.
 */
package com.torbedor.iReader.ui.window;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tracker.ActionTracker;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.trends.PlayTrendsHelper;

import app.beldavik.ReadingTracker;
import app.beldavik.Contents;

import util.StringUtil;

import app.reader.chapend.ThemeColors;

@SuppressLint("ViewConstructor")
public class ReadMenu_Bar extends WindowReadMenu {

    /**
     * Holds entries of the form "bookId=millis", joined by commas with the newest first;
     * onlyShowOneTime is the only code here that reads and rewrites it.
     */
    public static final String EXTRA_GUIDE_SEND_GIFT = PATH.getCacheDirInternal() + ".key_send_gift_history";//记录礼物引导展示时间的cache文件

    public Button magazineHistoryButton; //杂志阅读历史
    public ImageView backView; // 返回
    public TextView inviteView; //邀请
    public ImageView downloadView; // 下载
    public TextView downloadText; // 下载
    public ImageView packageOrderView; //打包购买的图片
    public TextView packageOrderText; //打包购买的文字
    public ImageView moreView; // 更多
    public ImageView ttsView; // 朗读
    /**
     * Set only by the four-argument constructor, so the other constructors leave it false; build
     * uses it to choose the disabled TTS icon and the VIP download icon.
     */
    public boolean adFreeMode;
    public View headView; //操作条tile
    public View downloadLayout;
    public ImageView giftView; //礼物
    public LinearLayout menuBarLayout; //菜单按钮布局
    public boolean nightChecked;
    public ImageView addBookShelfView; // 添加书架
    public AnimatorSet addShelfAnimatorSet;
    /**
     * Read only inside build, so setAddBkVisible changes nothing until the bar is built again.
     */
    public boolean mIsAddBookShelfVisible;//代表是否显示加书架按钮,点击加入书架会消失
    /**
     * Built inside a try block in build and added to this view; showLayout, onEnterAnimation and
     * onCloseAnimation all animate it or change its visibility.
     */
    public NightShadowLinearLayout jumpRemindLayout;
    public ListenerMenuBar menuBarListener;
    public ListenerBright brightListener;
    public MenuOpenCloseListener menuOpenCloseListener;
    public WindowMenu_Bar.IRedPointListener redPointListener;
    public PlayTrendsView.IEventListener audioEventListener;
    public OnClickInviteListener inviteListener;
    public ViewGroup resetJumpLayout;
    public ImageView resetJumpButton;
    /**
     * Each view wired to this listener carries an Integer tag that is its menu id. x is always 0,
     * and y is the title bar's top plus its top padding, so top 0 with padding 72 gives y 72.
     * Clicks that come too fast after the previous one are dropped by Util.inQuickClick.
     */
    public View.OnClickListener menuClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Unboxing the tag throws if a view has no Integer tag, so every view given this
            // listener needs setTag first.
            int id = (Integer) v.getTag();
            int x = 0, y;
            y = mTitleBarLayout.getTop() + mTitleBarLayout.getPaddingTop();

            if (menuBarListener != null && !Util.inQuickClick()) {
                menuBarListener.onMenuBar(getId(), id, x, y);
                //支持在外部限制显示红点的条件，4为「更多」按钮
                if (redPointListener != null && redPointMoreView != null) {
                    if (id == 4) {
                        redPointListener.onViewShow(4, redPointMoreView);
                    }
                }
                //修改阅读页书架按钮为绿色打钩标志，随后消失
                if (id == 18) {
                    setAddShelfSuccessLayout();
                }
            }
        }
    };

    /**
     * Kept so a new shake can cancel the old one and so onCloseAnimation can stop it.
     */
    public ObjectAnimator giftAnimator;
    public View redPointMoreView;
    public PlayTrendsView playTrendsView;

    public ReadMenu_Bar(Activity a, AttributeSet attrs, int defStyle) {
        super(a, attrs, defStyle);
    }

    public ReadMenu_Bar(Activity a, AttributeSet attrs) {
        super(a, attrs);
    }

    public ReadMenu_Bar(Activity a) {
        super(a);
    }


    /**
     * A positive book id marks the book as online, and only online books can get the gift shake.
     */
    public ReadMenu_Bar(Activity a, int mBookId, boolean mIsNotCover, boolean mIsGiftSwitchOn) {
        super(a);
        this.mBookId = mBookId;
        mIsOnlineBook = mBookId > 0;
        this.mIsNotCover = mIsNotCover;
        this.mIsGiftSwitchOn = mIsGiftSwitchOn;
        adFreeMode = isShowAdFreeMode();
    }

    /**
     * Returns the inherited mPlayFloatView field unchanged.
     */
    public View getFloatView() {
        return mPlayFloatView;
    }

    public void setAudioShowClickListener(PlayTrendsView.IEventListener listener) {
        this.audioEventListener = listener;
    }

    /**
     * Runs only for an online book whose gift view is not GONE. The shake moves the view through
     * keyframes 0, -d, d, -d, 0 on translationX over 300 ms, after a 200 ms delay. Any earlier
     * animator is cancelled first so two animators never drive the same property.
     */
    private void setGiftAnimator() {
        if (mIsOnlineBook && giftView.getVisibility() != View.GONE) {
            // onlyShowOneTime rewrites the cache even when it returns false, so the check itself
            // counts as a showing for today.
            if (!onlyShowOneTime(mBookId)) return;

            if (giftAnimator != null) {
                giftAnimator.cancel();
                giftAnimator = null;
            }

            int distance = getResources().getDimensionPixelOffset(R.dimen.item_book_shadow_top); // 左右抖动的距离

            giftAnimator = ObjectAnimator.ofFloat(giftView, "translationX", 0, -distance, distance, -distance, 0);
            giftAnimator.setDuration(300);
            giftAnimator.setStartDelay(200);
            giftAnimator.start();

        }
    }

    /**
     * 判断当天是否首次展示，并记录展示时间
     */
    private boolean onlyShowOneTime(int bookId) {
        // Returns true when bookId has no entry dated today, and in that case puts "bookId=now" at
        // the front of the list. Example: with file "12=<yesterday>,7=<today>", book 12 loses its
        // old entry, gets a new one at the front, and the method returns true; book 7 returns
        // false and the file is written back unchanged.
        String str = FILE.read(EXTRA_GUIDE_SEND_GIFT);
        List<String> bookIds = new ArrayList<>();
        // An empty or blank file gives an empty list. Empty tokens from split are kept but skipped
        // below, because they do not split into two parts.
        if (!StringUtil.isEmpty(str) && !StringUtil.isEmpty(str.trim())) {
            bookIds.addAll(Arrays.asList(str.split(",")));
        }
        boolean needRef = true;

        boolean hasBook = false;
        for (String bookLine : bookIds) {
            String pairs[] = bookLine.split("=");
            // Entries with another shape or another id are kept as they are; a time part that is
            // not numeric makes Long.parseLong throw out of this method.
            if (pairs.length == 2 && pairs[0].equals(String.valueOf(bookId))) {
                if (!StringUtil.isEmpty(pairs[1])) {
                    hasBook = true;
                    if (!isToday(Long.parseLong(pairs[1]))) {
                        // Removing inside the for-each loop works only because break follows at
                        // once; if the loop went on, its iterator would throw
                        // ConcurrentModificationException.
                        bookIds.remove(bookLine);
                        needRef = true;
                    } else {
                        needRef = false;
                    }
                    break;
                }
            }
        }
        // A book with no usable entry counts as a first showing.
        if (!hasBook) {//之前没有数据
            needRef = true;
        }


        if (needRef) {
            // Drops index 99 before the prepend, so a full list of 100 stays at 100 and loses its
            // oldest entry.
            if (bookIds.size() >= 100) {
                bookIds.remove(99);//默认只存储100本
            }
            bookIds.add(0, bookId + "=" + System.currentTimeMillis());
        }


        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bookIds.size(); i++) {

            if (i != 0) sb.append(",");
            sb.append(bookIds.get(i));

        }

        // The file is rewritten on every call, including when nothing changed.
        FILE.writeFile(sb.toString().getBytes(), EXTRA_GUIDE_SEND_GIFT);

        return needRef;
    }

    /**
     * Compares yyyy-MM-dd strings in the default time zone, so 23:59 yesterday and 00:01 today
     * count as different days even though they are two minutes apart.
     */
    public boolean isToday(long l) {
        // 1处获得毫秒转换成的date
        Date date = new Date(l);
        // 2处获得date格式化为字符串的形式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // 3处是将date转换成的年月日的形式和当前时间转换的date年月日形式进行比较
        boolean istoday = (sdf.format(date).equals(sdf.format(new Date())));
        return istoday;
    }


    private Drawable getAddBookShelfDrawable() {

        // Picks the night drawable whenever the general config has night mode enabled.
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? getResources().getDrawable(R.drawable.menu_add_to_bookshelf_night) : getResources().getDrawable(R.drawable.menu_add_to_bookshelf);
    }

    @Override
    public void setNightCheck(boolean isNightChecked) {
        super.setNightCheck(isNightChecked);
        nightChecked = isNightChecked;
    }

    /**
     * Below API level R (30) the padding is applied at once. On R and newer it is posted to run
     * after layout, and applied only while the bar sits at y 0 and only if the padding actually
     * differs, which avoids an extra relayout.
     */
    public void setBarPadding(final int topPadding) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            mTitleBarLayout.setPadding(0, topPadding, 0, 0);
        } else {
            mTitleBarLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (mTitleBarLayout.getY() == 0) {
                        if (mTitleBarLayout.getPaddingTop() != topPadding) {
                            mTitleBarLayout.setPadding(0, topPadding, 0, 0);
                        }
                    }
                }
            });

        }
    }

    @Override
    public void build(int type) {
        super.build(type);

        // The head layout is inflated without a parent and attached later by addTitleBar, after
        // all of its children have been set up.
        headView = mInflater.inflate(R.layout.read_menu_head, null);
        backView = (ImageView) headView.findViewById(R.id.read_back);
        moreView = (ImageView) headView.findViewById(R.id.read_more);
        packageOrderText = (TextView) headView.findViewById(R.id.menu_head_item_packageOrder);
        // VISIBLEPackOrder shows only the image view, so this text stays hidden.
        packageOrderText.setVisibility(View.GONE);
        packageOrderView = (ImageView) headView.findViewById(R.id.iv_menu_head_item_packageOrder);

        magazineHistoryButton = (Button) headView.findViewById(R.id.menu_head_magazine_history);
        ttsView = (ImageView) headView.findViewById(R.id.menu_head_item_tts);
        inviteView = (TextView) headView.findViewById(R.id.menu_head_item_invite);

        inviteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // inviteListener is called without a null check, so setOnClickInviteListener must
                // run before the user can tap invite.
                inviteListener.onClick(v); // 邀请友人监听
                trackInviteEvent("click_Readpage_Invite_Button",true,mBookId,inviteView.getText().toString()); //阅读器_邀请按钮_点击率

                // Takes the book id at the moment of the click for the report.
                final int finalMBookId = mBookId;
                ReadingTracker.Companion.reportReadContentClick("顶部按钮", finalMBookId, new ArrayList<Contents>() {{
                          add(new Contents(inviteView.getText().toString(),null,null,"button"));
                                                                                        }});

            }
        });

        // In ad-free mode the TTS view only changes its icon; it still gets the shared click
        // listener below.
        if (adFreeMode) {
            ttsView.setImageResource(R.drawable.img_tts_disable);
        } else {
            ttsView.setImageResource(R.drawable.img_tts);
        }

        giftView = (ImageView) headView.findViewById(R.id.menu_head_item_gift);
        giftView.setVisibility(View.GONE);

        menuBarLayout = (LinearLayout) headView.findViewById(R.id.ll_menu_bar);

        // 书架添加
        addBookShelfView = (ImageView) headView.findViewById(R.id.menu_head_item_add_bookshelf);
        addBookShelfView.setImageResource(R.drawable.ic_read_add_bookshelf);
        addBookShelfView.setVisibility(View.VISIBLE);
        // Tag 18 is what menuClickListener checks before running the success animation.
        addBookShelfView.setTag(18);
        addBookShelfView.setOnClickListener(menuClickListener);
        // Visibility is decided twice: book id 0 hides the view, and a false
        // mIsAddBookShelfVisible then hides it anyway. For example, book 5 with the flag false
        // ends GONE. The exposure report is still sent whenever the book id is nonzero.
        if (mBookId != 0) {
            //有bookid显示，否则不显示
            addBookShelfView.setVisibility(View.VISIBLE);
            final int finalMBookId = mBookId;
            ReadingTracker.Companion.reportReadContent("顶部按钮", finalMBookId, new ArrayList<Contents>() {{
                add(new Contents("加入书架",null,null,"button"));
            }});

        } else {
            addBookShelfView.setVisibility(View.GONE);
        }
        if (mIsAddBookShelfVisible) {
            addBookShelfView.setImageResource(R.drawable.ic_read_add_bookshelf);
        } else {
            addBookShelfView.setVisibility(View.GONE);
        }
        // The download layout starts hidden, and its icon is chosen only when a book id is set.
        downloadLayout = headView.findViewById(R.id.ll_download);
        downloadLayout.setVisibility(View.GONE);
        downloadView = (ImageView) headView.findViewById(R.id.menu_head_item_download);
        downloadText = (TextView) headView.findViewById(R.id.menu_head_item_download_tv);
        if (mBookId != 0) {
            if (adFreeMode) {
                downloadView.setImageResource(R.drawable.ic_read_download_vip);
            } else {
                downloadView.setImageResource(R.drawable.ic_read_item_download);
            }
        }
        backView.setImageResource(R.drawable.ic_read_menu_back);
        moreView.setImageResource(R.drawable.ic_read_menu_more);
        redPointMoreView = headView.findViewById(R.id.redpoint_more);

        // The More red point goes to the listener here at build time, and again after each More
        // click.
        if (redPointListener != null) {
            redPointListener.onViewShow(4, redPointMoreView);
        }
        playTrendsView = (PlayTrendsView) headView.findViewById(R.id.audio_playentry_read_txt);
        initPlayTrendsView();
        backView.setOnClickListener(menuClickListener);
        moreView.setOnClickListener(menuClickListener);
        packageOrderView.setOnClickListener(menuClickListener);
        packageOrderText.setOnClickListener(menuClickListener);
        magazineHistoryButton.setOnClickListener(menuClickListener);
        ttsView.setOnClickListener(menuClickListener);
        downloadLayout.setOnClickListener(menuClickListener);

        // 菜单项id
        backView.setTag(1);
        moreView.setTag(4);
        packageOrderView.setTag(6);
        packageOrderText.setTag(6);
        magazineHistoryButton.setTag(10);
        ttsView.setTag(9);
        downloadView.setTag(47);
        downloadLayout.setTag(47);
        // -1 is MATCH_PARENT for both width and height.
        addTitleBar((ViewGroup) headView, new LinearLayout.LayoutParams(-1, -1));

        // Any Throwable while building the jump-remind panel is swallowed, so the rest of build,
        // including the content descriptions and the theme, still runs.
        try {
            jumpRemindLayout = (NightShadowLinearLayout) inflate(getContext(), R.layout.read_jump_remind2, null);
            jumpRemindLayout.setShadowSize(Util.dipToPixel2(37),Util.dipToPixel(getResources(), 37 ));//添加阴影
            jumpRemindLayout.setVisibility(View.GONE);
            resetJumpLayout = (ViewGroup) jumpRemindLayout.findViewById(R.id.ll_read_jump_reset);
            resetJumpButton = (ImageView)jumpRemindLayout.findViewById(R.id.read_jump_reset);
            setResetButtonStatus(false);
            TextView currJumpView = (TextView) jumpRemindLayout.findViewById(R.id.read_chap_currJump); //当前进度
            TextView chapNameView = (TextView) jumpRemindLayout.findViewById(R.id.read_chap_Name); //章节名
            setReadJumpRemind(jumpRemindLayout,  resetJumpButton,  chapNameView, currJumpView, resetJumpLayout);
            RelativeLayout.LayoutParams relateParams = new RelativeLayout.LayoutParams(
                    Util.dipToPixel(getResources(), 240), Util.dipToPixel(getResources(), 56));

            relateParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relateParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            relateParams.leftMargin = relateParams.rightMargin = Util.dipToPixel2(20);
            // The base bottom margin is 181 dp. When immersive mode is both supported and enabled,
            // the navigation bar height is added, so p = 543 px with a 126 px bar gives 669.
            int p = Util.dipToPixel(getContext(), 181);
            //判断是否支持沉浸式
            relateParams.bottomMargin = DeviceInfor.isCanImmersive(APP.getAppContext()) && ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive ? (p + DeviceInfor.getNavigationBarHeight(APP.getCurrActivity())) : p;
            addView(jumpRemindLayout, relateParams);
        } catch (Throwable e) {
        }

        Util.setContentDesc(headView, "window_title_bar");
        Util.setContentDesc(backView, "back_button");
        Util.setContentDesc(moreView, "more_button");
        Util.setContentDesc(ttsView, "TTS");
        Util.setContentDesc(packageOrderText, "order");
        Util.setContentDesc(resetJumpButton, "progress_restore_button");
        // Theme is applied last so that every view it tints already exists.
        setReadTheme();
    }

    /**
     * audioEventListener is read only here, so setAudioShowClickListener must be called before
     * build to reach the view. attach here pairs with detach in onCloseAnimation.
     */
    private void initPlayTrendsView() {
        //阅读器入口添加类型
        playTrendsView.setTag(R.id.playentryview_jump_activity,new Object());
        playTrendsView.setDefaultPadding();//设置默认padding
        playTrendsView.setApplyTheme(false);
        playTrendsView.setViewBig();//书籍大icon
        playTrendsView.setEventListener(audioEventListener);
        playTrendsView.setColorFilter(ThemeColors.getIconColor());
        PlayTrendsHelper.attach(playTrendsView);
    }

    /**
     * Ignored while the previous animation is still running. After 500 ms, over 200 ms, the icon
     * fades out while the whole menu bar slides right by the icon's measured width plus its side
     * margins (48 + 8 + 8 = 64 px), closing the gap. When it ends, the icon becomes INVISIBLE.
     */
    private void setAddShelfSuccessLayout() {
        if (addBookShelfView == null) {
            return;
        }
        if (addShelfAnimatorSet != null && addShelfAnimatorSet.isRunning()) {
            return;
        }
        addBookShelfView.setImageResource(R.drawable.ic_read_add_bookshelf_success);
        ThemeColors.tintIcon(addBookShelfView);
        // The cast assumes the add-shelf icon sits directly in a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addBookShelfView.getLayoutParams();
        int translationX = addBookShelfView.getMeasuredWidth() + params.leftMargin + params.rightMargin;

        ObjectAnimator alpha = ObjectAnimator.ofFloat(addBookShelfView, "alpha", 1.0f, 0.0f);
        alpha.setStartDelay(500);

        ObjectAnimator translation = ObjectAnimator.ofFloat(menuBarLayout, "translationX", 0, translationX);
        translation.setStartDelay(500);

        addShelfAnimatorSet = new AnimatorSet();
        addShelfAnimatorSet.playTogether(alpha, translation);
        // The set's duration overrides the children's durations, but each child keeps its own 500
        // ms start delay.
        addShelfAnimatorSet.setDuration(200);
        addShelfAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (addBookShelfView != null) {
                    addBookShelfView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        addShelfAnimatorSet.start();
    }

    @Override
    public void setReadTheme() {
        super.setReadTheme();
        ThemeColors.applyBackground(headView);
        ThemeColors.tintIcon(backView);
        ThemeColors.tintIcon(moreView);
        ThemeColors.tintIcon(downloadView);
        ThemeColors.tintIcon(addBookShelfView);
        ThemeColors.tintIcon(giftView);
        ThemeColors.tintIcon(packageOrderView);
        ThemeColors.tintText(downloadText);
        ThemeColors.tintText(packageOrderText);
        ThemeColors.tintButtonText(inviteView, true);

        // Guarded because playTrendsView exists only after build has run.
        if (null!=playTrendsView){
            playTrendsView.setColorFilter(ThemeColors.getIconColor());
        }

    }

    @Override
    public void refreshWhenNightChanged() {
        super.refreshWhenNightChanged();

        // Only visible views are redrawn; hidden ones draw with the new colors when they are next
        // shown.
        if (jumpRemindLayout != null && jumpRemindLayout.getVisibility() == View.VISIBLE) jumpRemindLayout.invalidate();
        if (mIdeaEntranceView != null && mIdeaEntranceView.getVisibility() == View.VISIBLE) {
            mIdeaEntranceView.setImageDrawable(getIdeaEntranceDrawable());
        }

        if (mTTSView != null && mTTSView.getVisibility() == View.VISIBLE) mTTSView.setImageDrawable(getTTSDrawable());

        if (mJumpLayout != null) mJumpLayout.invalidate();

        int childCount;
        // Invalidates each direct child of the title bar so they redraw in the new night state.
        if (mTitleBarLayout != null && mTitleBarLayout.getVisibility() == View.VISIBLE) {
            childCount = mTitleBarLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = mTitleBarLayout.getChildAt(i);
                view.invalidate();
            }
        }

        if (mButtomLayout != null && mButtomLayout.getVisibility() == View.VISIBLE) {
            childCount = mButtomLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = mButtomLayout.getChildAt(i);
                view.invalidate();
            }
        }
        updateProgressBarCoolAlertViewTheme();
    }

    @Override
    public void showLayout(View bottomMenuView, View jumpMenuView, View topMenuView, int metrics) {
        super.showLayout(bottomMenuView, jumpMenuView, topMenuView, metrics);

        // Fades the jump-remind panel out over 200 ms and sets it GONE when the fade ends, so it
        // stops taking touches.
        ObjectAnimator hideYinYin = ObjectAnimator.ofFloat(jumpRemindLayout, "alpha", 1f, 0);
        hideYinYin.setDuration(200);
        hideYinYin.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                jumpRemindLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        hideYinYin.start();
    }


    @Override
    public void onEnterAnimation() {
        // Skipped while a menu animation is running. The title slides in from the top and the
        // jump-remind panel is hidden at once.
        if (animing) return;
        Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        super.onEnterAnimation();
        onStartTitleAnimation(inAnimation);
        jumpRemindLayout.setVisibility(View.GONE);
        // Posted so the bottom layout has been measured before its height is reported; the gift
        // shake also starts here.
        mButtomLayout.post(new Runnable() {
            @Override
            public void run() {
                int height = mButtomLayout.getMeasuredHeight();
                menuOpenCloseListener.menuOpen(height);
                setGiftAnimator();
            }
        });
    }

    @Override
    public void onCloseAnimation() {
        // The bottom layout's height is reported before the slide-out starts. The jump-remind
        // panel only fades here and keeps its visibility, and the gift animator is cancelled but
        // kept.
        if (animing) return;
        PlayTrendsHelper.detach(playTrendsView);
        int height = mButtomLayout.getMeasuredHeight();
        menuOpenCloseListener.menuClose(height);
        Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
        super.onCloseAnimation();
        outAnimation.setAnimationListener(mAnimationListener);
        onCloseTitleAnimation(outAnimation);
        ObjectAnimator hideYinYin = ObjectAnimator.ofFloat(jumpRemindLayout, "alpha", 1f, 0);
        hideYinYin.setDuration(200);
        hideYinYin.start();
        if (mIdeaEntranceView != null) {
            mIdeaEntranceView.setAlpha(255);
        }
        if (giftAnimator != null) {
            giftAnimator.cancel();
        }

    }

    @Override
    public void onclickTTS() {
        super.onclickTTS();
        if (menuBarListener != null && !Util.inQuickClick()) {
            // Uses menu id 9, the same id as the ttsView tag, and is dropped under quick repeated
            // clicks.
            menuBarListener.onMenuBar(getId(), 9, 0, 0);
            final int finalMBookId = mBookId;
            ReadingTracker.Companion.reportReadContentClick("听书浮层", finalMBookId, new ArrayList<Contents>() {{
                add(new Contents(null,null,null,"button"));
            }});

        }
    }


    @Override
    public void setListenerBright(ListenerBright listenerBright) {
        super.setListenerBright(listenerBright);
        this.brightListener = listenerBright;
    }

    /**
     * Acts only when the icon is visible and goes through its click listener, so the id 18 success
     * animation runs as well.
     */
    public void performAddShelf() {
        if (addBookShelfView != null && addBookShelfView.getVisibility() == View.VISIBLE) {
            addBookShelfView.performClick();
        }
    }

    public void GonePackOrder() {
        if (packageOrderText != null) {
            packageOrderText.setVisibility(View.GONE);
        }
        if (packageOrderView != null) {//打包购买
            packageOrderView.setVisibility(View.GONE);
        }
    }


    /**
     * Sends an exposure report on every call in which the view exists.
     */
    public void VISIBLEPackOrder() {
        //多章节购买
        if (packageOrderView != null) {
            packageOrderView.setVisibility(View.VISIBLE);
            final int finalMBookId = mBookId;
            ReadingTracker.Companion.reportReadContent("顶部按钮", finalMBookId, new ArrayList<Contents>() {{
                add(new Contents("购物车",null,null,"button"));
            }});

        }
    }

    public void GoneMore() {
        if (moreView != null) {
            moreView.setVisibility(View.GONE);
        }
    }

    public void goneTTS() {
        if (ttsView != null) {
            ttsView.setVisibility(View.GONE);
        }
    }

    public boolean isGiftShown() {
        return giftView != null && giftView.getVisibility() == View.VISIBLE;
    }

    /**
     * 是否杂志阅读历史导航
     */
    public void isMagazine(boolean isMagazine) {
        // Does nothing when called before build, because the button does not exist yet.
        if (magazineHistoryButton == null) return;
        if (isMagazine) {
            magazineHistoryButton.setVisibility(View.VISIBLE);
        } else {
            magazineHistoryButton.setVisibility(View.GONE);
        }

    }

    public void setListenerMenuBar(ListenerMenuBar listener) {
        menuBarListener = listener;
    }

    public void setMenuOpenCloseListener(MenuOpenCloseListener listener) {
        menuOpenCloseListener = listener;
    }

    public void setIRedPointListener(WindowMenu_Bar.IRedPointListener listener) {
        redPointListener = listener;
    }

    public void setOnClickInviteListener(OnClickInviteListener listener) {
        inviteListener = listener;
    }

    public interface MenuOpenCloseListener {
        public void menuOpen(int mainMenuHeight);

        public void menuClose(int mainMenuHeight);
    }

    public interface OnClickInviteListener { //點擊邀请友人
        public void onClick(View view);
    }

    /**
     * Only stores the flag; it takes effect at the next build.
     */
    public void setAddBkVisible(boolean isAddBookShelfVisible) {
        mIsAddBookShelfVisible = isAddBookShelfVisible;
    }


    /*设置阅读器顶部「邀请友人」
  不为空，就显示，若为空不显示*/

    public void setTvInvite(String inviteString) {
        //「邀请友人」显示文字
        if (TextUtils.isEmpty(inviteString) && inviteView != null || PluginRely.isCurrentTeenagersMode()) {
            // Because && binds tighter than ||, the view is hidden when the text is empty and the
            // view exists, or whenever teenagers mode is on. Otherwise it is shown and both
            // trackers report an exposure on every call.
            inviteView.setVisibility(View.GONE);
        } else {
            inviteView.setVisibility(View.VISIBLE);
            inviteView.setText(inviteString);
            final int finalMBookId = mBookId;
            ReadingTracker.Companion.reportReadContent("顶部按钮", finalMBookId, new ArrayList<Contents>() {{
                add(new Contents(inviteView.getText().toString(),null,null,"button"));
               }});
            trackInviteEvent("get_Readpage_Invite_Button",false,mBookId,inviteString); //曝光_阅读器页_邀请按钮_样式曝光率
        }

    }

    private void trackInviteEvent(String  name,boolean click, int bookId, String  content) {
        //阅读器_邀请按钮_曝光及点击打点

        JSONObject data = new JSONObject();
        try {
            // The point id differs only by the click flag. A JSONException is logged and the event
            // is still sent with the fields already put.
            data.put("pointId",click?466:465);
            data.put("page", "阅读器");
            data.put("block", "顶部");
            data.put("position", " ");
            data.put("page_key", bookId);
            data.put("page_type", "reading");
            data.put("content",content);

        } catch (JSONException e) {
            LOG.e(e);
        }
        ActionTracker.trackEvent(name,data);

    }

    /**
     * build calls this with false, so the reset control starts dimmed until it is enabled.
     */
    public void setResetButtonStatus(boolean enable) {
        // Alpha is applied even while the button is hidden or detached. 0.15 dims the reset
        // control when it is disabled.
        if(null != resetJumpButton){
            if (enable) {
                resetJumpLayout.setAlpha(1f);
            } else {
                resetJumpLayout.setAlpha(0.15f);
            }
        }
    }

}
