/*
 * Shows a one-line summary strip that cycles through digest entries (minutes read, minutes
 * listened and a game entry) by sliding two stacked item views vertically. update() and theme
 * changes rebuild the entry list in buildDigests and rebind the views in updateViews. With more
 * than one entry, flipTask binds the next entry into the hidden view and animates both views up by
 * OFFSET_HEIGHT, then posts itself again after the animation ends. The visible view is identified
 * only by front's translationY being exactly 0, so clearAnimation's reset and the animator's end
 * values keep that test consistent. A click opens the shelf-sign web page and logs the text of the
 * visible entry.
 */
package app.bookshelf.sign;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.free.FreeControl;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import manor.ManorGameManager;
import pg.ReadTimeListener;
import util.StringUtil;

public class ReadTimeView extends FrameLayout implements OnThemeChangedListener, ReadTimeListener {

    /**
     * Pause in ms between flips. It is measured from the end of the previous slide, because
     * onAnimationEnd posts the next run, so flips are not a fixed period apart.
     */
    private static final int FLIP_INTERVAL = 2400;
    private static final int ANIMATION_DURATION = 400;

    /**
     * Slide distance in px, also used as the resting offset that parks the hidden view below the
     * visible one.
     */
    private static final int OFFSET_HEIGHT = Util.dipToPixel2(50);

    @ColorInt
    private int color;
    @ColorInt
    private int numColor;
    /**
     * The list actually cycled through, while src holds one pass of entries; buildDigests fills
     * both.
     */
    @NonNull
    private final List<Digest> digests = new ArrayList<>();
    @NonNull
    private final List<Digest> src = new ArrayList<>();
    /**
     * Position in digests of the entry now shown. updateViews resets it to 0 and flipTask advances
     * it before binding.
     */
    private int index = 0;
    /**
     * Each run first advances index and stops without reposting once index reaches digests.size().
     * With 4 entries it flips to 1, 2 and 3, and the fourth run sees index 4 and ends the cycle.
     */
    private Runnable flipTask = new Runnable() {
        // These are fields, not locals, because the animator listeners are created only on the
        // first run and must act on the pair chosen by the current run.
        private DigestItemView visibleView;
        private DigestItemView hiddenView;

        @Override
        public void run() {
            index++;
            if (digests.size() <= index) return;
            visibleView = getVisibleViewNow();
            hiddenView = getHiddenViewNow();
            hiddenView.bind(digests.get(index));
            // The animator is created once and reused by every later flip; clearAnimation cancels
            // it.
            if (animator == null) {
                animator = ValueAnimator.ofInt(0, 1).setDuration(ANIMATION_DURATION);
                animator.setInterpolator(new OvershootInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Snaps both views to their start positions, so a previous flip that ended
                        // early cannot leave them offset.
                        visibleView.setTranslationY(0);
                        hiddenView.setTranslationY(OFFSET_HEIGHT);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        postDelayed(flipTask, FLIP_INTERVAL);
                    }
                });
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float percent = animation.getAnimatedFraction();
                        // At fraction 0.5 with an OFFSET_HEIGHT of 100px, the visible view is at
                        // -50 and the hidden one at 50. The overshoot interpolator briefly pushes
                        // the fraction past 1 and then settles, and the final fraction of 1 leaves
                        // the incoming view at exactly 0, which getVisibleViewNow relies on.
                        visibleView.setTranslationY(-OFFSET_HEIGHT * percent);
                        hiddenView.setTranslationY((1 - percent) * OFFSET_HEIGHT);
                    }
                });
            }
            // Resets the range before each restart of the shared animator.
            animator.setIntValues(0, 1);
            animator.start();
        }
    };
    @NonNull
    private final DigestItemView front;
    @NonNull
    private final DigestItemView back;
    @Nullable
    private ValueAnimator animator;
    /**
     * Minute counts last passed to update(); refreshData rebuilds from these stored values.
     */
    private int read;
    private int listen;
    /**
     * Sticky flag, persisted under keyNeedShowListenTime. Once it is true the listen entry is
     * always built.
     */
    private boolean listenExpose;
    @NonNull
    private final ManorGameManager mManorGameManager = ManorGameManager.getInstance();

    public ReadTimeView(Context context) {
        super(context);
        // Front is added first, so back is drawn above it when their areas overlap during a slide.
        front = new DigestItemView(getContext());
        addView(front);
        back = new DigestItemView(getContext());
        addView(back);
        loadColors();
        listenExpose = SPHelper.getInstance().getBoolean("keyNeedShowListenTime", false);
    }

    /**
     * clearAnimation runs first so that a pending flip is dropped and front returns to translation
     * 0, which makes front the visible view before entry 0 is bound to it.
     */
    private void updateViews() {
        front.setVisibility(GONE);
        back.setVisibility(GONE);
        clearAnimation();
        if (digests.isEmpty()) return;
        front.setVisibility(VISIBLE);
        index = 0;
        front.bind(digests.get(0));
        // With a single entry, back stays hidden and no flip is scheduled.
        if (digests.size() > 1) {
            back.setVisibility(VISIBLE);
            postDelayed(flipTask, FLIP_INTERVAL);
        }
    }

    private void buildDigests() {
        src.clear();
        Digest readItem, listenItem, yuyueItem = null;
        // Decides whether every entry shows the arrow, so all entries share the same clickable
        // look.
        boolean hasAction = hasContent();

        readItem = Digest.readItem(read, color, numColor, hasAction);
        src.add(readItem);

        // The first time weekly listening reaches 4 minutes, the flag is saved. After that the
        // listen entry is shown even at 0 minutes.
        if (!listenExpose && listen >= 4) {
            listenExpose = true;
            SPHelper.getInstance().setBoolean("keyNeedShowListenTime", true);
        }
        listenItem = listenExpose ? Digest.listenItem(listen, color, numColor, hasAction) : null;
        if (listenItem != null) {
            // The larger count goes first. For example, read=10 and listen=12 gives [listen,
            // read], and read=12 and listen=12 gives [read, listen].
            if (listen > read) {
                src.add(0, listenItem);
            } else {
                src.add(listenItem);
            }
        }
        if (isManorGameShown()) {
            yuyueItem = Digest.yueyueItem(mManorGameManager.getDesc(), color, hasAction);
            src.add(yuyueItem);
        }

        // With more than one item the list is doubled so the flip runs through it twice.
        digests.clear();
        digests.addAll(src);
        if (src.size() > 1) {
            digests.addAll(src);
        }
    }

    private boolean hasContent() {
        // The arrow appears only outside free mode and only when the controller has a digest
        // result, which is the same result onClickReadTime needs to open a page.
        boolean shelfSign = !FreeControl.getInstance().isCurrentFreeMode() && ShelfSignController.getInstance().getDigestResult() != null;
        boolean gameValid = isManorGameShown();
        return gameValid || shelfSign;
    }

    private boolean isManorGameShown() {
        return false;
    }

    /**
     * One row of icon, text and arrow. ReadTimeView holds two of these and swaps which one is
     * visible.
     */
    private static class DigestItemView extends LinearLayout {
        private ImageView icon;
        private TextView text;
        private ImageView arrow;

        public DigestItemView(Context context) {
            super(context);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.read_time_item_view, this, true);
            icon = view.findViewById(R.id.icon);
            text = view.findViewById(R.id.text);
            arrow = view.findViewById(R.id.moreArrow);
        }

        public void bind(@NonNull Digest digest) {
            int iconRes = digest.getIconRes();
            // getIconRes returns 0 for the error type, and the icon is then removed from the
            // layout entirely.
            if (iconRes != 0) {
                icon.setVisibility(VISIBLE);
                icon.setImageResource(iconRes);
                icon.setColorFilter(digest.color);
            } else {
                icon.setVisibility(GONE);
            }

            if (digest.showArrow) {
                arrow.setVisibility(VISIBLE);
                arrow.setColorFilter(digest.color);
                MarginLayoutParams layoutParams = (MarginLayoutParams) arrow.getLayoutParams();
                // Entries without content (read and listen) get a 1dp bottom margin on the arrow,
                // and entries with content get 2dp.
                if (StringUtil.isEmpty(digest.content)) {
                    layoutParams.bottomMargin = Util.dipToPixel2(1);
                } else {
                    layoutParams.bottomMargin = Util.dipToPixel2(2);
                }
            } else {
                // INVISIBLE rather than GONE keeps the arrow's space in the row.
                arrow.setVisibility(INVISIBLE);
            }
            text.setTextColor(digest.color);

            text.setText(digest.buildText());
            // Game and error entries use 12sp text, and read and listen entries use 10sp because
            // their number is drawn larger by NumberSpan.
            if (digest.type == Digest.TYPE_YUEYUE || digest.type == Digest.TYPE_ERROR) {
                text.setTextSize(12f);
            } else {
                text.setTextSize(10f);
            }
        }
    }

    /**
     * One displayable entry. The type constant chooses the text, the icon and the text size, and
     * the colors are copied in at build time.
     */
    private static class Digest {
        private static final int TYPE_ERROR = -1;
        private static final int TYPE_READ = 1;
        private static final int TYPE_LISTEN = 2;
        private static final int TYPE_YUEYUE = 3;

        /**
         * Reused on every buildText call and cleared first, so the returned CharSequence is the
         * same object each time.
         */
        private final SpannableStringBuilder text = new SpannableStringBuilder();
        private int type;
        private int minute;
        @Nullable
        private String content;
        @ColorInt
        private int color;
        @ColorInt
        private int numberColor;
        private boolean showArrow;

        private Digest(int type, int minute, @Nullable String content, @ColorInt int color, @ColorInt int numberColor, boolean showArrow) {
            this.type = type;
            this.minute = minute;
            this.content = content;
            this.color = color;
            this.numberColor = numberColor;
            this.showArrow = showArrow;
        }

        public static Digest errorItem(@ColorInt int color) {
            return new Digest(TYPE_ERROR, 0, null, color, 0, false);
        }

        public static Digest listenItem(int minute, @ColorInt int color, @ColorInt int numberColor, boolean showArrow) {
            return new Digest(TYPE_LISTEN, minute, null, color, numberColor, showArrow);
        }

        public static Digest readItem(int minute, @ColorInt int color, @ColorInt int numberColor, boolean showArrow) {
            return new Digest(TYPE_READ, minute, null, color, numberColor, showArrow);
        }

        public static Digest yueyueItem(@NonNull String content, @ColorInt int color, boolean showArrow) {
            return new Digest(TYPE_YUEYUE, 0, content, color, 0, showArrow);
        }

        public CharSequence buildText() {
            text.clear();
            if (type == TYPE_READ) {
                // str is used only for its length, to locate where the number starts. For
                // minute=25, the text becomes the prefix plus "25", and the span covers its last 2
                // characters.
                String str = minute + "";
                text.append(APP.getString(R.string.shelf_digest_readtime_week)).append(String.valueOf(minute));
                text.setSpan(createSpan(numberColor), text.length() - str.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.append(APP.getString(R.string.shelf_digest_readtime_minute));
            } else if (type == TYPE_LISTEN) {
                String str = minute + "";
                // Same layout as the read entry, but with a literal prefix instead of a string
                // resource.
                text.append("本周听").append(String.valueOf(minute));
                text.setSpan(createSpan(numberColor), text.length() - str.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.append(APP.getString(R.string.shelf_digest_readtime_minute));
            } else if (type == TYPE_YUEYUE) {
                text.append(content);
            } else if (type == TYPE_ERROR) {
                // Used by reset(); error entries carry no number and no content.
                text.append(APP.getString(R.string.shelf_digest_readtime_error));
            }
            return text;
        }

        public int getIconRes() {
            if (type == Digest.TYPE_READ) {
                return R.drawable.icon_bookshelf_top_read;
            } else if (type == Digest.TYPE_LISTEN) {
                return R.drawable.icon_bookshelf_top_listen;
            } else if (type == Digest.TYPE_YUEYUE) {
                return R.drawable.icon_bookshelf_top_yueyue;
            } else {
                return 0;
            }
        }

        private NumberSpan createSpan(@ColorInt int color) {
            NumberSpan numberSpan = new NumberSpan();
            numberSpan.color = color;
            return numberSpan;
        }

        /**
         * Redraws the minute digits at 22sp in the number typeface and number color, padded 2dp on
         * each side.
         */
        public static class NumberSpan extends ReplacementSpan {
            @ColorInt
            private int color;
            /**
             * Written by getSize and read by draw. Layout measures a span before drawing it, so
             * draw uses the width from the latest measurement.
             */
            private float width;
            @Nullable
            private Typeface typeface = Util.getNumberTypeFace();
            private float textSize = Util.sp2px(APP.getAppContext(), 22);
            private int paddingStart = Util.dipToPixel2(2);
            private int paddingEnd = Util.dipToPixel2(2);
            private final RectF rect = new RectF();

            @Override
            public void draw(@NonNull Canvas canvas, CharSequence text,
                             int start, int end, float x,
                             int top, int y, int bottom, @NonNull Paint paint) {
                Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                paint.setAntiAlias(true);

                rect.setEmpty();
                rect.left = paddingStart + x;
                // The bounds use the metrics of the surrounding paint; only rect.left positions
                // the digits.
                rect.top = fm.top + y;
                rect.right = x + width - paddingEnd;
                rect.bottom = fm.bottom + y;

                paint.setColor(color);
                paint.setTextSize(textSize);
                if (typeface != null) paint.setTypeface(typeface);

                // Digits sit on the line's baseline y, shifted right by paddingStart.
                canvas.drawText(text, start, end, rect.left, y, paint);
            }

            @Override
            public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fontMetricsInt) {
                paint.setTextSize(textSize);
                if (typeface != null) paint.setTypeface(typeface);
                // For example, a measured 30px plus 2dp of padding on each side at density 3 (6px
                // each) gives a width of 42.
                width = paint.measureText(text, start, end) + paddingStart + paddingEnd;
                return (int) width;
            }
        }

    }

    /**
     * Chooses the text and number colors from the reader skin name. Only the first case and the
     * default use a separate number-color resource; the other cases use one resource for both.
     * Digests copy these colors when built, so callers must run this before refresh.
     */
    private void loadColors() {
        int textColor = 0, numberColor = 0;
        String value = ConfigMgr.getInstance().getGeneralConfig().mReaderSkin;
        switch (value) {
            case "经典白":
                textColor = APP.getResources().getColor(R.color.time_color_jingdianbai);
                numberColor = APP.getResources().getColor(R.color.time_num_color_jingdianbai);
                break;
            case "经典木纹":
                textColor = APP.getResources().getColor(R.color.time_color_jingdianmuwen);
                numberColor = APP.getResources().getColor(R.color.time_color_jingdianmuwen);
                break;
            case "鹅卵灰":
                textColor = APP.getResources().getColor(R.color.time_color_eluanhui);
                numberColor = APP.getResources().getColor(R.color.time_color_eluanhui);
                break;
            case "艾绿":
                textColor = APP.getResources().getColor(R.color.time_color_ailv);
                numberColor = APP.getResources().getColor(R.color.time_color_ailv);
                break;
            case "青蓝":
                textColor = APP.getResources().getColor(R.color.time_color_qinglan);
                numberColor = APP.getResources().getColor(R.color.time_color_qinglan);
                break;
            case "2019新春":
            case "2018新春":
                textColor = APP.getResources().getColor(R.color.time_color_xinchun);
                numberColor = APP.getResources().getColor(R.color.time_color_xinchun);
                break;
            case "原木简约":
                textColor = APP.getResources().getColor(R.color.time_color_yuanmujianyue);
                numberColor = APP.getResources().getColor(R.color.time_color_yuanmujianyue);
                break;
            case "缤纷粉":
                textColor = APP.getResources().getColor(R.color.time_color_binfencai);
                numberColor = APP.getResources().getColor(R.color.time_color_binfencai);
                break;
            // Unknown skin names fall back to the same colors as the first case.
            default:
                textColor = APP.getResources().getColor(R.color.time_color_jingdianbai);
                numberColor = APP.getResources().getColor(R.color.time_num_color_jingdianbai);
                break;
        }
        this.color = textColor;
        this.numColor = numberColor;
    }

    private void refresh() {
        buildDigests();
        updateViews();
    }

    @Override
    public void update(int todayReadingTime, int weekListenTime) {
        // Stores both counts before rebuilding, so later refreshData or theme changes reuse them.
        read = todayReadingTime;
        listen = weekListenTime;
        refresh();
    }

    @Override
    public void reset() {
        // Shows a single error entry. With one entry, updateViews schedules no flip.
        digests.clear();
        digests.add(Digest.errorItem(color));
        updateViews();
    }

    /**
     * Parks front at 0 and back at OFFSET_HEIGHT, so front counts as visible afterwards. cancel()
     * makes the animator call onAnimationEnd, which posts flipTask, so removeCallbacks must come
     * after it.
     */
    @Override
    public void clearAnimation() {
        front.setTranslationY(0);
        back.setTranslationY(OFFSET_HEIGHT);
        if (animator != null) animator.cancel();
        removeCallbacks(flipTask);
    }

    @Override
    public void onThemeChanged(boolean isNightTheme) {
        loadColors();
        refresh();
    }

    public void onClickReadTime(@NonNull BookShelfFragment fragment) {
        // Repeated fast taps are ignored and nothing is logged for them.
        if (Util.inQuickClick()) return;
        EventMapData eventMapData = new EventMapData();
        if (isManorGameShown()){
            openUrl(mManorGameManager.getUrl());
            mManorGameManager.resetFortuneChecked();
            eventMapData.cli_res_type = "simulgame";
        }else {
            ListenInfo listenInfo = ShelfSignController.getInstance().getDigestResult();
            // Without a digest result the method returns before logging, so no click event is
            // sent.
            if (listenInfo == null) return;
            Intent intent = new Intent(fragment.getActivity(), ActivityWeb.class);
            intent.putExtra("url", listenInfo.url);
            intent.putExtra("hideRightIcon", true);
            // The web page's result returns to the fragment under request code 8453.
            fragment.startActivityForResult(intent, 8453);
            Util.overridePendingTransition(fragment.getActivity(), R.anim.push_left_in, R.anim.push_left_out);
            eventMapData.cli_res_type = "read_time";
            eventMapData.cli_res_id = listenInfo.id;
        }

        try {
            eventMapData.station_uid = "11-201-301-400-501-c";
            eventMapData.page_type = "bookshelf";
            eventMapData.page_name = "书架页";
            // Uses the text of whichever view is at translation 0 at click time.
            eventMapData.cli_res_name = getVisibleViewNow().text.getText().toString();
            Map<String, String> ext = new HashMap<>();
            ext.put("click_pos", "bs_top_text");
            eventMapData.ext = ext;
            Util.clickEvent(eventMapData, true);
        } catch (Exception e) {
        }
    }

    private void openUrl(@Nullable String url) {
        try {
            // Null or empty URLs are ignored; the view's Context must be an Activity for the cast
            // to succeed.
            if (!StringUtil.isNotEmpty(url)) return;
            PluginRely.startActivityOrFragment(
                    (Activity) getContext(),
                    PluginRely.appendURLParam(url),
                    null);
        } catch (Exception e) {
        }
    }

    @NonNull
    private DigestItemView getVisibleViewNow() {
        // While a slide is running, front is usually off 0, so back is reported as the visible
        // view.
        if (front.getTranslationY() == 0) {
            return front;
        }
        return back;
    }

    @NonNull
    private DigestItemView getHiddenViewNow() {
        if (front.getTranslationY() == 0) {
            return back;
        }
        return front;
    }

    /**
     * Rebuilds from the stored minute counts without new data.
     */
    public void refreshData() {
        refresh();
    }

    @Override
    public void onStateChanged(ShelfSignController.SignBean bean) {
    }
}
