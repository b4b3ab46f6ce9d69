/*
 * Draws one bookshelf grid cell as an ImageView. The cell is either a single large book cover or,
 * while isActive is set, a folder that shows up to four small covers in a two-by-two grid, with
 * badges, an optional background box and, when BookshelfSyncManager reports isDarkTheme, the title
 * and a count label under the cover. The first onMeasure that sees a positive width computes the
 * static geometry, which every instance then shares. Callers fill holders and call bindHolder for
 * each slot, which builds a BookCoverDrawable and loads its cover from the cache or through
 * VolleyLoader. setCover can start a fade-in through OffsetAnimation. The expand and shrink
 * animations write shared offset, rect and colour fields that onDraw reads, so the matching reset
 * or compute method must run before each animation starts.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.bookshelf.sync.BookshelfSyncManager;
import app.bookshelf.sync.ExpiringCache;
import app.bookshelf.sync.ShelfRecommendManager;

import app.bookshelf.BookCoverDrawable;
import app.bookshelf.FolderCountBadge;
import app.bookshelf.FolderDrawable;
import app.bookshelf.SelectIconDrawable;

import com.torbedor.iReader.bookshelf.item.BookStatus;
import app.download.fee.ReadRecordManager;
import tracker.ActionTracker;

import java.util.ArrayList;

import shelflistener.AnimCallback;
import shelflistener.AnimListener;
import shelflistener.ClickListener;
import shelflistener.DrawListener;

import app.util.BitmapUtil;
import util.StringUtil;

/**
 * Every static geometry field below belongs to the class, not to an instance, so all cells on a
 * shelf share the cover sizes worked out from the first measured width.
 */
public class BookImageView extends ImageView {
    public static final String SPACE_TEXT = " ";
    public static final String EMPTY_TEXT = "";
    public static final String ELLIPSIS = "...";
    public static final int ZERO_INDEX = 0;
    public static final int MAX_ROWS = 3;
    /**
     * Upper bound on holders, checked by addHolderToFront and addHolderIfRoom.
     */
    public static int MAX_HOLDERS = 4;
    /**
     * Slot index of the large single cover. It sits outside the grid slot range 0 to 3 so the slot
     * switches can tell it apart, and bindHolder and loadCover read holder 0 for it.
     */
    public static final int MAIN_INDEX = 10;
    public static final int SLOT_0 = 0;
    public static final int SLOT_1 = 1;
    public static final int SLOT_2 = 2;
    public static int TOP_PADDING_BASE = Util.dipToPixel2(APP.getAppContext(), 0);
    public static final int PADDING_SMALL = Util.dipToPixel2(APP.getAppContext(), 5);
    public static final int PADDING_MEDIUM = Util.dipToPixel2(APP.getAppContext(), 5);
    public static final int PADDING_LARGE = Util.dipToPixel2(APP.getAppContext(), 10);
    public static final int LEFT_PADDING = Util.dipToPixel2(APP.getAppContext(), 10);
    public static final int RIGHT_PADDING = LEFT_PADDING;
    public static final int TOP_PADDING = Util.dipToPixel2(APP.getAppContext(), 0);
    public static final int BOTTOM_PADDING = TOP_PADDING;
    public static final int EXPAND_OFFSET = Util.dipToPixel2(APP.getAppContext(), 5);
    public static final int TITLE_GAP = Util.dipToPixel2(APP.getAppContext(), 6);
    public static final int RIGHT_GAP = TITLE_GAP;
    public static int COVER_OFFSET_Y = RIGHT_GAP;
    public static int COVER_OFFSET_Y2 = RIGHT_GAP;
    public static final int COVER_GAP = Util.dipToPixel2(APP.getAppContext(), 5);
    public static final int COVER_BOTTOM_GAP = COVER_GAP;
    public static final int BADGE_GAP = Util.dipToPixel2(APP.getAppContext(), 2);
    /**
     * The size and position fields from here on start at -1 and keep that value until onMeasure
     * first runs with a positive width. The loading methods send 0 to the image loader while
     * COVER_WIDTH or COVER_HEIGHT is still -1.
     */
    public static int SMALL_COVER_WIDTH = -1;
    public static int SMALL_COVER_HEIGHT = -1;
    public static int COVER_WIDTH = -1;
    public static int COVER_HEIGHT = -1;
    public static int VIEW_WIDTH = -1;
    public static int ITEM_HEIGHT = -1;
    public static int CENTER_X = -1;
    public static int SMALL_CENTER_X = -1;
    /**
     * onMeasure overwrites this with SMALL_COVER_WIDTH / COVER_WIDTH. resetAnimOffsets uses it as
     * the end scale, so the large cover shrinks to exactly the size of a grid cover.
     */
    public static float SCALE_RATIO = 0.4022f;
    /**
     * Besides storing the cell height, this value acts as the "already measured" flag. While it is
     * -1, onMeasure recomputes the whole static layout.
     */
    public static int MEASURED_BOTTOM = -1;
    public static int ITEM_BASE_Y = -1;
    public static int HEIGHT_DIFF = -1;
    public static int SMALL_BASE_Y = -1;
    public static int topOffset = -1;
    /**
     * Item height saved by the first full measure. Later measures reuse it, so the text-height
     * adjustment runs only once.
     */
    public static int measuredItemHeight = -1;
    public static int NAME_TEXT_SIZE = Util.spToPixel(APP.getAppContext(), 12);
    public static int COUNT_TEXT_SIZE = Util.spToPixel(APP.getAppContext(), 10);
    public static int COUNT_TOP_GAP = Util.dipToPixel2(APP.getAppContext(), 5);
    public static int TEXT_TOP_MARGIN = Util.dipToPixel2(APP.getAppContext(), 10);
    public static int LINE_GAP = Util.dipToPixel2(APP.getAppContext(), 4);
    public static int SMALL_GAP = Util.dipToPixel2(APP.getAppContext(), 2);
    public static int TINY_GAP = Util.dipToPixel2(APP.getAppContext(), 3);
    public static int BOTTOM_TEXT_GAP = Util.dipToPixel2(APP.getAppContext(), 0);
    /**
     * These labels are resolved from the application context when the class loads, so they follow
     * the locale that is active at that moment.
     */
    public static final String READ_FINISH_TEXT = APP.getAppContext().getString(R.string.shelf_book_has_read_finish);
    public static final String READ_NEW_TEXT = APP.getAppContext().getString(R.string.shelf_book_has_read_new);
    //语音
    public static final String LISTEN_NEW_TEXT = APP.getAppContext().getString(R.string.shelf_voice_has_listen_new);
    public static final String NEVER_READ_TEXT = APP.getAppContext().getString(R.string.shelf_book_has_never_read);
    //语音
    public static final String NEVER_LISTEN_TEXT = APP.getAppContext().getString(R.string.shelf_book_has_never_listen);
    public static final String READ_TO_TEXT = APP.getAppContext().getString(R.string.shelf_book_has_read_to);
    public static final String READ_TO_CHAPTER_TEXT = APP.getAppContext().getString(R.string.shelf_book_has_read_to_chapter);
    //语音
    public static final String LISTEN_NOT_CHAPTER_TEXT = APP.getAppContext().getString(R.string.shelf_voice_chapter_not_listen);
    //语音
    public static final String LISTEN_CHAPTER_TEXT = APP.getAppContext().getString(R.string.shelf_voice_chapter_has_listen);
    //漫画
    public static final String CARTOON_NOT_READ_TEXT = APP.getAppContext().getString(R.string.shelf_cartoon_chapter_not_read);
    //漫画
    public static final String CARTOON_READ_TEXT = APP.getAppContext().getString(R.string.shelf_cartoon_chapter_has_read);
    public static final String READ_TO_PAGE_TEXT = APP.getAppContext().getString(R.string.shelf_book_has_read_to_page);
    //重读
    public static final String RE_READ_TO_TEXT = APP.getAppContext().getString(R.string.shelf_book_has_re_read_to);
    // 重读
    public static final String RE_READ_TO_CHAPTER_TEXT = APP.getAppContext().getString(R.string.shelf_book_has_re_read_to_chapter);
    /**
     * baseX and baseY are the start of the large cover's move in ExpandAnimation, and targetX1 and
     * targetY1 are its end. resetAnimOffsets sets all four.
     */
    public float baseX = 0;
    /**
     * Start positions of the four grid covers for FullExpandAnimation, set by computeOffsets.
     * Index n holds the position of slot n-1.
     */
    public float fromX1 = 0;
    public float fromX2 = 0;
    public float fromX3 = 0;
    public float fromX4 = 0;
    public float baseY = 0;
    public float fromY1 = 0;
    public float fromY2 = 0;
    public float fromY3 = 0;
    public float fromY4 = 0;
    /**
     * End positions for FullExpandAnimation. The targets are numbered one higher than the starts,
     * because each cover ends where the next slot began.
     */
    public float targetX1 = 0;
    public float targetX2 = 0;
    public float targetX3 = 0;
    public float targetX4 = 0;
    public float targetX5 = 0;
    public float targetY1 = 0;
    public float targetY2 = 0;
    public float targetY3 = 0;
    public float targetY4 = 0;
    public float targetY5 = 0;
    /**
     * Current animated translations. drawFolder reads offsetX and offsetY1, and drawLeft through
     * drawFourth read offsetX2..5 and offsetY2..5.
     */
    public float offsetX = 0;
    public float offsetX2 = 0;
    public float offsetX3 = 0;
    public float offsetX4 = 0;
    public float offsetX5 = 0;
    public float offsetY1 = 0;
    public float offsetY2 = 0;
    public float offsetY3 = 0;
    public float offsetY4 = 0;
    public float offsetY5 = 0;
    /**
     * mainItem is the large cover. firstItem through fourthItem fill grid slots 0 to 3, in reading
     * order.
     */
    public BookCoverDrawable mainItem;
    public BookCoverDrawable firstItem;
    public BookCoverDrawable secondItem;
    public BookCoverDrawable thirdItem;
    public BookCoverDrawable fourthItem;
    /**
     * Non-zero only while the showFolderBadge sequence is running. drawFolderBadge draws nothing
     * while it is 0.
     */
    public int folderCount = 0;
    public FolderDrawable shelfEdge;
    public int defaultSize = 64;
    public DisplayMode mode = DisplayMode.Normal;
    public String title;
    public int bookCount;
    public Rect contentRect = null;
    public AnimCallback animCallback;
    public ClickListener clickListener;
    public DrawListener drawListener;
    public AnimListener animListener;
    public int unreadCount = 0;
    /**
     * Read by drawByDrawMode. A value from 1 to 4 draws that many grid covers at their animated
     * offsets.
     */
    public int drawMode;
    public int centerY1 = -1;
    public int centerY2 = -1;
    public Bitmap folderBgBitmap;
    public Bitmap leftShader;
    public Bitmap rightShader;
    public Bitmap topShader;
    public Bitmap bottomShader;

    /**
     * getContext() works in this field initializer because instance initializers run after the
     * ImageView super constructor has stored the context.
     */
    public final int badgeWidth = Util.dipToPixel2(getContext(), 32);
    public final int badgeHeight = Util.dipToPixel2(getContext(), 32);
    public FolderCountBadge folderBadge = null;
    public boolean showFolderCover;

    /**
     * Per-instance copy of the cover area height, set in both branches of onMeasure. drawFourth
     * clips to it and onDraw places the text at it.
     */
    public int measuredHeight = -1;
    public int heightDiff = -1;
    public boolean isActive = false;
    /**
     * onDraw rebuilds this square on every frame at the bottom-right corner of the cover,
     * touchRectSize pixels on a side. hitTestFolder tests touches against it.
     */
    public Rect touchRect;
    public int touchRectSize;


    /**
     * These initializers read COVER_WIDTH and COVER_HEIGHT when the instance is created, which can
     * still be -1. resetLayout and resetMirrorOffsets recompute them from the measured sizes.
     */
    public float startX1 = LEFT_PADDING;
    public float startY1 = TOP_PADDING;
    public float startX2 = LEFT_PADDING + COVER_WIDTH;
    public float startY2 = TOP_PADDING + COVER_HEIGHT;

    public float endX1 = 0;
    public float endY1 = 0;
    public float endX2 = LEFT_PADDING + COVER_WIDTH + RIGHT_PADDING;
    public float endY2 = TOP_PADDING + COVER_HEIGHT + BOTTOM_PADDING;

    /**
     * Current background rectangle, interpolated by the expand and shrink animations and filled by
     * drawBackground.
     */
    public float curX1 = 0;
    public float curX2 = 0;
    public float curY1 = 0;
    public float curY2 = 0;

    public int normalBgColor;
    public int altBgColor;

    /**
     * The animations blend from startColor to endColor through Util.getColor and store the result
     * in currentColor, which drawBackground paints.
     */
    public int startColor;
    public int endColor;
    public int currentColor;

    public RectF tempRectF;
    public RectF roundRect;
    public Rect tempRect;

    /**
     * Reused buffer that drawBadge and drawFolderBadge sample scaleAnim into on each frame.
     */
    public Transformation transformation = new Transformation();

    /**
     * Scale applied to mainItem in drawFolder. ExpandAnimation moves it from fromScale to toScale.
     */
    public float scale = 1.0f;
    public float fromScale = 1.0f;
    public float toScale = 1.0f;

    /**
     * These animation objects are created once and restarted by the start methods, which change
     * only their duration.
     */
    public FullExpandAnimation fullExpandAnim = new FullExpandAnimation();
    public ExpandAnimation expandAnim = new ExpandAnimation();
    public ShrinkAnimation shrinkAnim = new ShrinkAnimation();

    public Paint bgPaint;
    public Paint selectionPaint;
    public Paint textPaint;
    public Paint badgePaint;
    public Paint borderPaint;

    /**
     * Built on first use by initPressedFilter and then kept.
     */
    public ColorMatrixColorFilter pressedFilter;
    public Drawable backgroundDrawable = null;
    public boolean isSelected;
    public SelectIconDrawable badgeDrawable;
    /**
     * scaleAnim is never handed to startAnimation. The badge drawing methods set its start time
     * and sample it by hand on each draw.
     */
    public ScaleAnimation scaleAnim = null;
    public boolean showBackground;
    public boolean useAltLayout;
    /**
     * List positions match grid slots 0 to 3. Position 0 also supplies the book for the MAIN_INDEX
     * cover.
     */
    public ArrayList<BookHolder> holders = new ArrayList<BookHolder>();
    /**
     * splitTitle sets these. fullName is the last title it split; line1Text and line2Text are the
     * one or two lines that drawTexts renders.
     */
    public String fullName;
    public String line1Text;
    public String line2Text;
    public String countText;
    /**
     * Set on ACTION_DOWN. onTouchEvent returns it for every event of the gesture.
     */
    public boolean isPressedInside = false;
    public OffsetAnimation offsetAnim = new OffsetAnimation();
    /**
     * Last interpolated time of offsetAnim, from 0 to 1.
     */
    public float animProgress;
    /**
     * Fade start offsets, one per cover. Index 0 is mainItem and indices 1 to 4 are slots 0 to 3.
     * -1 means the cover is not fading.
     */
    public float[] itemOffsets = new float[]{-1f, -1f, -1f, -1f, -1f};

    private void loadShaderBitmaps() {
        if (leftShader == null)
            leftShader = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bookshelf_shader_left);
        if (rightShader == null)
            rightShader = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bookshelf_shader_right);

        if (topShader == null)
            topShader = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bookshelf_shader_top);
        if (bottomShader == null)
            bottomShader = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bookshelf_shader_bottom);
    }

    /**
     * Each draw method first calls the one below it, so mode n draws the first n grid covers. Any
     * value outside 1 to 4 draws none.
     */
    public void drawByDrawMode(Canvas canvas) {
        switch (drawMode) {
            case 1:
                drawLeft(canvas);
                break;
            case 2:
                drawCenter(canvas);
                break;
            case 3:
                drawThird(canvas);
                break;
            case 4:
                drawFourth(canvas);
                break;
        }
    }

    /**
     * Runs when OffsetAnimation ends and calls startVoice on every cover that exists.
     */
    private void recycleItems() {
        if (mainItem != null) {
            mainItem.startVoice();
        }
        if (thirdItem != null) {
            thirdItem.startVoice();
        }
        if (fourthItem != null) {
            fourthItem.startVoice();
        }
        if (firstItem != null) {
            firstItem.startVoice();
        }
        if (secondItem != null) {
            secondItem.startVoice();
        }
    }

    public enum DisplayMode {
        Normal,
        Edit,
        Selected
    }

    /**
     * Only in Edit or Selected mode on a folder. It overlays the cover area with selectionPaint,
     * whose default fill style covers the whole rounded rectangle.
     */
    private void drawSelectionBorder(Canvas canvas) {
        if (mode != DisplayMode.Normal && isActive) {
            canvas.save();
            canvas.translate(LEFT_PADDING, TOP_PADDING);
            roundRect.set(0, 0, COVER_WIDTH, COVER_HEIGHT);
            canvas.drawRoundRect(roundRect, Util.dipToPixel2(2), Util.dipToPixel2(2), selectionPaint);
            canvas.restore();
        }
    }

    private void drawTexts(Canvas canvas) {
        if (isActive) {
            splitTitle(title, COVER_WIDTH);
        }
        String line1 = line1Text;
        String line2 = line2Text;
        int y = 0;
        if (!StringUtil.isEmpty(line1)) {
            canvas.save();
            canvas.translate(LEFT_PADDING, TEXT_TOP_MARGIN);
            textPaint.setColor(getResources().getColor(R.color.color_FF181A22));
            textPaint.setTextSize(NAME_TEXT_SIZE);
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            y = y + fontMetricsInt.descent - fontMetricsInt.ascent;
            // Drawing at a baseline of -ascent puts the top of the glyphs at the translated origin
            // rather than above it.
            canvas.drawText(line1, 0, -fontMetricsInt.ascent, textPaint);
            canvas.restore();
        }
        if (!StringUtil.isEmpty(line2)) {
            canvas.save();
            canvas.translate(LEFT_PADDING, TEXT_TOP_MARGIN + y + LINE_GAP);
            textPaint.setColor(getResources().getColor(R.color.color_FF181A22));
            textPaint.setTextSize(NAME_TEXT_SIZE);
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            y = y + fontMetricsInt.descent - fontMetricsInt.ascent;
            canvas.drawText(line2, 0, -fontMetricsInt.ascent, textPaint);
            y = y + LINE_GAP;
            canvas.restore();
        }
        // A folder always gets a count label from bookCount, even when countText was set.
        String cTxt = countText;
        if (isActive) {
            cTxt = "共" + bookCount + "本";
        }
        if (!StringUtil.isEmpty(cTxt)) {
            textPaint.setColor(getResources().getColor(R.color.color_4D171F2B));
            textPaint.setTextSize(COUNT_TEXT_SIZE);
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            canvas.save();
            canvas.translate(LEFT_PADDING, TEXT_TOP_MARGIN + y + COUNT_TOP_GAP);
            canvas.drawText(cTxt, 0, -fontMetricsInt.ascent, textPaint);
            canvas.restore();
        }
    }

    /**
     * Slides the grid covers one position along reading order: top-left to top-right, top-right to
     * bottom-left, and bottom-left to bottom-right, while the bottom-right cover slides toward
     * VIEW_WIDTH. drawFourth's clip hides the cover as it leaves the cell. The same frame also
     * interpolates the background box and its colour.
     */
    public class FullExpandAnimation extends Animation {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Each offset is a linear blend of its start and end, for example fromX1 + (targetX2 -
            // fromX1) * t. The interpolator set in initialize shapes t.
            offsetX2 = fromX1 + ((targetX2 - fromX1) * interpolatedTime);
            offsetX3 = fromX2 + ((targetX3 - fromX2) * interpolatedTime);
            offsetX4 = fromX3 + ((targetX4 - fromX3) * interpolatedTime);
            offsetX5 = fromX4 + ((targetX5 - fromX4) * interpolatedTime);

            offsetY2 = fromY1 + ((targetY2 - fromY1) * interpolatedTime);
            offsetY3 = fromY2 + ((targetY3 - fromY2) * interpolatedTime);
            offsetY4 = fromY3 + ((targetY4 - fromY3) * interpolatedTime);
            offsetY5 = fromY4 + ((targetY5 - fromY4) * interpolatedTime);

            curX1 = startX1 + ((endX1 - startX1) * interpolatedTime);
            curX2 = startX2 + ((endX2 - startX2) * interpolatedTime);
            curY1 = startY1 + ((endY1 - startY1) * interpolatedTime);
            curY2 = startY2 + ((endY2 - startY2) * interpolatedTime);
            currentColor = Util.getColor(interpolatedTime, startColor, endColor);
            invalidateView();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setInterpolator(new AccelerateDecelerateInterpolator());
            setAnimationListener(new AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    if (animCallback != null) {
                        animCallback.onStateChange(1);
                    }
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    if (animCallback != null) {
                        animCallback.onStateChange(2);
                    }
                }
            });

        }

    }

    /**
     * Moves the large cover from the padding origin to the top-right grid slot while shrinking it
     * by scale, so it ends looking like a grid cover. It also animates the background box and its
     * colour. resetAnimOffsets must supply the start and end values first.
     */
    public class ExpandAnimation extends Animation {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            offsetX = baseX + ((targetX1 - baseX) * interpolatedTime);
            offsetY1 = baseY + ((targetY1 - baseY) * interpolatedTime);
            // For example, with fromScale 1 and toScale 0.45, the scale at t = 0.5 is 0.725.
            scale = fromScale + ((toScale - fromScale) * interpolatedTime);
            curX1 = startX1 + ((endX1 - startX1) * interpolatedTime);
            curX2 = startX2 + ((endX2 - startX2) * interpolatedTime);
            curY1 = startY1 + ((endY1 - startY1) * interpolatedTime);
            curY2 = startY2 + ((endY2 - startY2) * interpolatedTime);
            currentColor = Util.getColor(interpolatedTime, startColor, endColor);
            invalidateView();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setInterpolator(new AccelerateDecelerateInterpolator());
            setAnimationListener(new AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    if (animCallback != null) {
                        animCallback.onStateChange(1);
                    }
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    if (animCallback != null) {
                        animCallback.onStateChange(2);
                    }
                }
            });
        }
    }

    /**
     * Animates only the background box and its colour. Unlike the other two animations, it reports
     * its start and end to animListener rather than animCallback.
     */
    public class ShrinkAnimation extends Animation {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            curX1 = startX1 + ((endX1 - startX1) * interpolatedTime);
            curX2 = startX2 + ((endX2 - startX2) * interpolatedTime);
            curY1 = startY1 + ((endY1 - startY1) * interpolatedTime);
            curY2 = startY2 + ((endY2 - startY2) * interpolatedTime);
            currentColor = Util.getColor(interpolatedTime, startColor, endColor);
            ViewCompat.postInvalidateOnAnimation(BookImageView.this);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setInterpolator(new AccelerateDecelerateInterpolator());
            setAnimationListener(new AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    if (animListener != null) {
                        animListener.onStateChange(1);
                    }
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    if (animListener != null) {
                        animListener.onStateChange(2);
                    }
                }
            });
        }

    }

    /**
     * Shared setup for all three constructors. It loads the background bitmaps through
     * VolleyLoader and prepares the paints and reusable rects before any draw.
     */
    public void init(Context context) {
        this.normalBgColor = getResources().getColor(R.color.color_fffcfcfc);
        this.altBgColor = getResources().getColor(R.color.color_fff0f0f0);

        this.tempRectF = new RectF();
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(normalBgColor);

        leftShader = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_left);
        rightShader = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_right);
        topShader = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_top);
        bottomShader = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_bottom);

        folderBgBitmap = VolleyLoader.getInstance().get(context, R.drawable.book_folder_bg);
        tempRect = new Rect();
        touchRect = new Rect();
        // Side length of the touch square that onDraw places at the cover's bottom-right corner.
        touchRectSize = Util.dipToPixel(getResources(), 40);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);


        badgePaint = new Paint();
        badgePaint.setAntiAlias(true);
        badgePaint.setStyle(Paint.Style.FILL);
        badgePaint.setColor(getResources().getColor(R.color.color_FFE8554D));

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        // One-pixel outline that drawShadow strokes around the cover.
        borderPaint.setStrokeWidth(1f);
        borderPaint.setColor(getResources().getColor(R.color.color_26171F2B));

        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint.setColor(context.getResources().getColor(R.color.color_99000000));

        roundRect = new RectF();
    }

    public BookImageView(Context context) {
        super(context);
        init(context);
    }

    public BookImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BookImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * startAnimation replaces any animation already running on the view. Reusing the same object
     * means only the duration has to be reset.
     */
    public void startFullExpandAnimation(long duration) {
        fullExpandAnim.setDuration(duration);
        startAnimation(fullExpandAnim);
    }

    public void startExpandAnimation(long duration) {
        expandAnim.setDuration(duration);
        startAnimation(expandAnim);
    }

    public void startShrinkAnimation(long duration) {
        shrinkAnim.setDuration(duration);
        startAnimation(shrinkAnim);
    }

    public void invalidateView() {
        ViewCompat.postInvalidateOnAnimation(BookImageView.this);
    }

    /**
     * Maps a slot index to its cover: 0 to 3 are the grid slots and MAIN_INDEX is the large cover.
     * Any other index returns null.
     */
    public BookCoverDrawable getItem(int slot_index) {
        switch (slot_index) {
            case SLOT_0:
                return firstItem;
            case SLOT_1:
                return secondItem;
            case SLOT_2:
                return thirdItem;
            case 3:
                return fourthItem;
            case MAIN_INDEX:
                return mainItem;
        }
        return null;
    }

    public BookCoverDrawable getMainItem() {
        return mainItem;
    }

    /**
     * Built once and reused for every later press. In ColorMatrix's four-row by five-column
     * layout, the red, green and blue rows each scale their own channel and add a constant, and
     * the alpha row passes alpha through unchanged.
     */
    public final void initPressedFilter() {
        if (pressedFilter != null) {
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[]{0.8f, 0f, 0f, 0f, 0.7f, 0f, 0.8f, 0f, 0f, 0.7f, 0f, 0f, 0.8f, 0f, 0.7f, 0f, 0f, 0f,
                1.0f, 0f});
        pressedFilter = new ColorMatrixColorFilter(matrix);
    }

    /**
     * Sets each cover's bounds at the origin. The draw methods move the canvas into place instead
     * of moving bounds. onMeasure calls this on every pass so the bounds follow the current static
     * sizes.
     */
    public void layoutItems() {
        if (mainItem != null) {
            mainItem.setLayoutBounds(0, 0, COVER_WIDTH, COVER_HEIGHT);
        }
        if (firstItem != null) {
            firstItem.setLayoutBounds(0, 0, SMALL_COVER_WIDTH, SMALL_COVER_HEIGHT);
        }
        if (secondItem != null) {
            secondItem.setLayoutBounds(0, 0, SMALL_COVER_WIDTH, SMALL_COVER_HEIGHT);
        }
        if (thirdItem != null) {
            thirdItem.setLayoutBounds(0, 0, SMALL_COVER_WIDTH, SMALL_COVER_HEIGHT);
        }
        if (fourthItem != null) {
            fourthItem.setLayoutBounds(0, 0, SMALL_COVER_WIDTH, SMALL_COVER_HEIGHT);
        }
        if (shelfEdge != null) {
            shelfEdge.setBounds(0, 0, COVER_WIDTH, FolderDrawable.HORIZONTAL_PADDING);
        }
    }

    public void setDrawMode(int mode) {
        drawMode = mode;
    }

    public void setBookCount(int count) {
        bookCount = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMTitle() {
        return title;
    }

    public void setFirstItem(BookCoverDrawable first) {
        firstItem = first;
    }

    public void setSecondItem(BookCoverDrawable second) {
        secondItem = second;
    }

    public void setThirdItem(BookCoverDrawable third) {
        thirdItem = third;
    }

    /**
     * postInvalidate also works when called off the UI thread.
     */
    public void setMode(DisplayMode mode) {
        this.mode = mode;
        this.postInvalidate();
    }

    /**
     * Sets up FullExpandAnimation. For example, with LEFT_PADDING 20, TITLE_GAP 12,
     * SMALL_COVER_WIDTH 143 and COVER_GAP 10 (in px), the left column is at x 32 and the right
     * column at x 185. The fourth cover's end x is VIEW_WIDTH, just past the cell's right edge.
     */
    public void computeOffsets() {
        fromX1 = TITLE_GAP + LEFT_PADDING;
        fromX2 = TITLE_GAP + LEFT_PADDING + SMALL_COVER_WIDTH + COVER_GAP;
        fromX3 = TITLE_GAP + LEFT_PADDING;
        fromX4 = TITLE_GAP + LEFT_PADDING + SMALL_COVER_WIDTH + COVER_GAP;
        fromY1 = TOP_PADDING + COVER_OFFSET_Y;
        fromY2 = TOP_PADDING + COVER_OFFSET_Y;
        fromY3 = TOP_PADDING + COVER_OFFSET_Y + SMALL_COVER_HEIGHT + COVER_BOTTOM_GAP;
        fromY4 = TOP_PADDING + COVER_OFFSET_Y + SMALL_COVER_HEIGHT + COVER_BOTTOM_GAP;
        targetX2 = fromX2;
        targetX3 = fromX3;
        targetX4 = fromX4;
        targetX5 = VIEW_WIDTH;
        targetY2 = fromY2;
        targetY3 = fromY3;
        targetY4 = fromY4;
        targetY5 = fromY4;
    }

    /**
     * Sets up ExpandAnimation. The large cover moves from the padding corner to the top-right grid
     * slot and shrinks to SCALE_RATIO, and the background colour moves from normalBgColor to
     * altBgColor.
     */
    public void resetAnimOffsets() {
        baseX = LEFT_PADDING;
        baseY = TOP_PADDING;
        targetX1 = TITLE_GAP + LEFT_PADDING + SMALL_COVER_WIDTH + COVER_GAP;
        targetY1 = TOP_PADDING + COVER_OFFSET_Y;
        fromScale = 1.0f;
        toScale = SCALE_RATIO;
        startColor = normalBgColor;
        endColor = altBgColor;
    }

    /**
     * Runs resetLayout's box in reverse: the box shrinks from EXPAND_OFFSET outside the cover back
     * to the cover edges, and the colour returns from altBgColor to normalBgColor.
     */
    public void resetMirrorOffsets() {
        startX1 = LEFT_PADDING - EXPAND_OFFSET;
        startX2 = LEFT_PADDING + COVER_WIDTH + EXPAND_OFFSET;
        startY1 = TOP_PADDING - EXPAND_OFFSET;
        startY2 = TOP_PADDING + COVER_HEIGHT + EXPAND_OFFSET;

        endX1 = LEFT_PADDING;
        endX2 = LEFT_PADDING + COVER_WIDTH;
        endY1 = TOP_PADDING;
        endY2 = TOP_PADDING + COVER_HEIGHT;
        startColor = altBgColor;
        endColor = normalBgColor;
    }

    /**
     * The background box grows EXPAND_OFFSET beyond each cover edge. For example, with
     * LEFT_PADDING 20, COVER_WIDTH 320 and EXPAND_OFFSET 10, x moves from 20..340 to 10..350.
     */
    public void resetLayout() {
        startX1 = LEFT_PADDING;
        startX2 = LEFT_PADDING + COVER_WIDTH;
        startY1 = TOP_PADDING;
        startY2 = TOP_PADDING + COVER_HEIGHT;

        endX1 = LEFT_PADDING - EXPAND_OFFSET;
        endX2 = LEFT_PADDING + COVER_WIDTH + EXPAND_OFFSET;
        endY1 = TOP_PADDING - EXPAND_OFFSET;
        endY2 = TOP_PADDING + COVER_HEIGHT + EXPAND_OFFSET;
        startColor = normalBgColor;
        endColor = altBgColor;
    }

    public void setBackgroundRes(int id) {
        backgroundDrawable = IreaderApplication.getInstance().getResources().getDrawable(id);
    }

    public void setMaxSize(int size) {
        this.defaultSize = size;
    }

    /**
     * When the list is full and lacks the holder, the last holder is dropped and the new one goes
     * to the front, so [A,B,C,D] plus E gives [E,A,B,C]. Below capacity the holder is inserted at
     * the front even if it is already in the list. When the list is full and already holds it,
     * nothing changes and the method returns false.
     */
    public boolean addHolderToFront(BookHolder holder) {
        boolean added = false;
        if (holders.size() == MAX_HOLDERS && !holders.contains(holder)) {
            holders.remove(MAX_HOLDERS - 1);
            holders.add(0, holder);
            added = true;
        } else if (holders.size() < MAX_HOLDERS) {
            holders.add(0, holder);
            added = true;
        }
        return added;
    }

    /**
     * Appends only when there is room and the holder is not already in the list. Otherwise it
     * returns false and leaves the list as it was.
     */
    public boolean addHolderIfRoom(BookHolder holder) {
        boolean added = false;
        if (holders.size() < MAX_HOLDERS && !holders.contains(holder)) {
            holders.add(holder);
            added = true;
        }
        return added;
    }

    public boolean isDeleteEnabled() {
        return false;
    }

    /**
     * Returns contentRect, which stays null until onMeasure has run, so touch tests need a
     * measured view.
     */
    public Rect getTouchRect() {
        return contentRect;
    }

    public void setAnimListener(AnimListener animListener) {
        this.animListener = animListener;
    }

    public void setAnimCallback(AnimCallback animCallback) {
        this.animCallback = animCallback;
    }

    /**
     * Increases by one with no upper bound. drawUnreadBadge caps only the text it shows.
     */
    public void addUnread() {
        unreadCount++;
    }

    /**
     * A null source rect draws the whole bitmap, stretched to fill the cover area.
     */
    public void drawFolderBg(Canvas canvas) {
        canvas.save();
        canvas.translate(LEFT_PADDING, TOP_PADDING);
        tempRectF.set(0, 0, COVER_WIDTH, COVER_HEIGHT);
        canvas.drawBitmap(folderBgBitmap, null, tempRectF, null);
        canvas.restore();
    }

    /**
     * Folder only. An unread count above zero draws a count badge at the cover's bottom-right;
     * otherwise Edit mode draws the selected icon in the same place. The label shows counts up to
     * 99 as they are, so 7 gives "7", and any count of 100 or more gives "99+". A new badge is
     * built on every draw.
     */
    public void drawUnreadBadge(Canvas canvas) {
        if (!isActive) {
            return;
        }
        canvas.save();
        if (unreadCount > 0) {
            String text;
            int iconSize = SelectIconDrawable.ICON_WIDTH;
            FolderCountBadge badge = new FolderCountBadge(this.getContext(), false);
            badge.setBounds(ZERO_INDEX, ZERO_INDEX, iconSize, iconSize);
            text = "";
            if (unreadCount < 100) {
                text = text + unreadCount;
            } else {
                text = text + "99+";
            }
            badge.setText(text);

            // Insets the badge from the cover's right and bottom edges by its own size plus 5dp.
            // drawBadge uses the same position, so both icons share one spot.
            final int badgeTotalWidth = SelectIconDrawable.ICON_WIDTH + Util.dipToPixel2(5);

            canvas.translate(COVER_WIDTH - badgeTotalWidth + LEFT_PADDING, COVER_HEIGHT - SelectIconDrawable.ICON_HEIGHT - Util.dipToPixel2(5));
            badge.draw(canvas);
        }else if(mode == DisplayMode.Edit ){
            drawBadge(canvas,R.drawable.bookshelf_edit_selected);
        }
        canvas.restore();
    }

    public void setCountText(String text) {
        this.countText = text;
    }

    /**
     * Returns the item height once text is added. It takes contentTop, adds two name lines with
     * LINE_GAP between them, then COUNT_TOP_GAP, the count line, BOTTOM_TEXT_GAP and
     * TEXT_TOP_MARGIN. For example, 400 + 16 + 4 + 16 + 5 = 441, then 441 + 14 + 0 + 10 = 465. Two
     * name lines are always reserved, however short the title is.
     */
    public int calcItemHeight(int contentTop) {
        splitTitle(fullName, COVER_WIDTH);
        textPaint.setTextSize(NAME_TEXT_SIZE);
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        final int topH = (contentTop + (fontMetricsInt.descent - fontMetricsInt.ascent)) + LINE_GAP + (fontMetricsInt.descent - fontMetricsInt.ascent) + COUNT_TOP_GAP;
        LOG.D("BookImageView", "nameHeight " + (fontMetricsInt.descent - fontMetricsInt.ascent));
        textPaint.setTextSize(COUNT_TEXT_SIZE);
        Paint.FontMetricsInt countMetrics = textPaint.getFontMetricsInt();
        int totalH = (topH + (countMetrics.descent - countMetrics.ascent)) + BOTTOM_TEXT_GAP + TEXT_TOP_MARGIN;
        return totalH;
    }

    private void splitTitle(String title, int width) {
        if (StringUtil.isEmpty(title) || width <= 0) {
            return;
        }
        fullName = title;
        line1Text = title;
        line2Text = EMPTY_TEXT;
        textPaint.setTextSize(NAME_TEXT_SIZE);
        float totalW = textPaint.measureText(title);
        float drawW = width;
        if (totalW <= drawW) {
            return;
        }
        // Adds character widths one at a time. idx stops at the first character that would push
        // the line past the width, so it equals the number of characters that fit.
        float lenSum = 0;
        int idx = ZERO_INDEX;
        for (; idx < title.length(); idx++) {
            String str = title.substring(idx, idx + 1);
            float len = textPaint.measureText(str);
            if (lenSum + len > drawW) {
                break;
            }
            lenSum = lenSum + len;
        }
        // no single character overflowed the width: the first line stays empty
        if (idx >= title.length()) {
            idx = ZERO_INDEX;
        }
        line1Text = title.substring(0, idx);
        String rest = title.substring(idx, title.length());

        lenSum = textPaint.measureText(rest);
        if (lenSum > drawW) {
            int secondIdx = ZERO_INDEX;
            lenSum = 0;
            drawW = width - textPaint.measureText(ELLIPSIS);
            for (int i = idx; i < title.length(); i++) {
                String str = title.substring(i, i + 1);
                float len = textPaint.measureText(str);
                lenSum = lenSum + len;
                if (lenSum > drawW) {
                    secondIdx = i;
                    break;
                }
            }
            line2Text = title.substring(idx, secondIdx) + ELLIPSIS;
        } else {
            line2Text = rest;
        }
    }

    /**
     * Marks every cover as not fading and resets progress. Covers keep the alpha they already had.
     */
    public void resetOffsets() {
        for (int i = 0; i < itemOffsets.length; i++) {
            itemOffsets[i] = -1f;
        }
        animProgress = 0f;
    }

    public void setEditMode(boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * Draws a status icon at the cover's bottom-right, tinted with the theme colour each time.
     * While scaleAnim is running or holds its end state, the method samples the animation at the
     * current time, resizes the bounds about their centre and invalidates so that frames keep
     * coming. The size is taken from ICON_WIDTH each time, so scaling does not build on the bounds
     * from the previous frame.
     */
    public void drawBadge(Canvas canvas, int resId) {
        if (badgeDrawable == null) {
            badgeDrawable = new SelectIconDrawable();
        }
        int color = ThemeManager.getInstance().getColor(R.color.bookshelf_download_cicle);
        badgeDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        canvas.save();
        final int badgeTotalWidth = SelectIconDrawable.ICON_WIDTH + Util.dipToPixel2(5);
        canvas.translate(COVER_WIDTH - badgeTotalWidth + LEFT_PADDING, COVER_HEIGHT - SelectIconDrawable.ICON_HEIGHT - Util.dipToPixel2(5));

        Rect bounds = new Rect(badgeDrawable.getBounds());
        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        if (scaleAnim != null) {
            if ((!scaleAnim.hasEnded()) || scaleAnim.getFillAfter()) {
                if (!scaleAnim.hasStarted()) {
                    scaleAnim.setStartTime(currentTime);
                }

                float[] mVec = new float[2];
                mVec[0] = 1.0f;
                mVec[1] = 1.0f;
                scaleAnim.getTransformation(currentTime, transformation);
                // A four-argument ScaleAnimation pivots at (0,0), so its matrix is a pure scale,
                // and mapping the point (1,1) yields the x and y factors directly.
                transformation.getMatrix().mapPoints(mVec);
                int nWith = Math.round(SelectIconDrawable.ICON_WIDTH * mVec[0]);
                int nHeight = Math.round(SelectIconDrawable.ICON_HEIGHT * mVec[1]);
                LOG.E("BookImageView", "new With : " + nWith + "newHeight :　" + nHeight);

                int cenX = bounds.centerX();
                int cenY = bounds.centerY();
                int wX = nWith / 2;
                int hY = nHeight / 2;

                bounds.set(cenX - wX, cenY - hY, cenX + wX, cenY + hY);
                invalidate();
            }
        }
        badgeDrawable.setBounds(bounds);

        badgeDrawable.drawIcon(canvas, resId);
        canvas.restore();
    }

    /**
     * The large cover drawn at the padding corner and told the current mode. Edit mode adds the
     * selected icon and Selected mode adds the unselected icon.
     */
    public void drawNormal(Canvas canvas) {
        if (mainItem != null) {
            canvas.save();
            canvas.translate(LEFT_PADDING, TOP_PADDING);
            mainItem.setCoverMode(mode);
            mainItem.draw(canvas);
            canvas.restore();
        }
        if (mode == DisplayMode.Edit) {
            drawBadge(canvas, R.drawable.bookshelf_edit_selected);
        } else if (mode == DisplayMode.Selected) {
            drawBadge(canvas, R.drawable.bookshelf_edit_unselected);
        }
    }

    public void drawLeft(Canvas canvas) {
        if (firstItem != null) {
            canvas.save();
            canvas.translate(offsetX2, offsetY2);
            firstItem.draw(canvas);
            canvas.restore();
        }
    }

    public void drawCenter(Canvas canvas) {
        drawLeft(canvas);
        if (secondItem != null) {
            canvas.save();
            canvas.translate(offsetX3, offsetY3);
            secondItem.draw(canvas);
            canvas.restore();
        }
    }

    public void drawThird(Canvas canvas) {
        drawCenter(canvas);
        if (thirdItem != null) {
            canvas.save();
            canvas.translate(offsetX4, offsetY4);
            thirdItem.draw(canvas);
            canvas.restore();
        }
    }

    public void drawFourth(Canvas canvas) {
        drawThird(canvas);
        if (fourthItem != null) {
            canvas.save();
            // Limits the fourth cover to the region from the bottom-right slot's corner to the
            // right padding and the cover bottom, so its slide toward VIEW_WIDTH in
            // FullExpandAnimation is cut off inside the cell.
            canvas.clipRect(TITLE_GAP + LEFT_PADDING + SMALL_COVER_WIDTH + COVER_GAP, TOP_PADDING + COVER_OFFSET_Y + SMALL_COVER_HEIGHT + COVER_BOTTOM_GAP, VIEW_WIDTH - RIGHT_PADDING - RIGHT_GAP, measuredHeight);
            canvas.translate(offsetX5, offsetY5);
            fourthItem.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Translate comes before scale, so the cover shrinks toward its own top-left corner, which
     * stays at (offsetX, offsetY1).
     */
    public void drawFolder(Canvas canvas) {
        if (mainItem != null) {
            canvas.save();
            canvas.translate(offsetX, offsetY1);
            canvas.scale(scale, scale);
            mainItem.draw(canvas);
            canvas.restore();
        }
    }

    public void setItemPressed(boolean pressed) {
        setPressed(pressed);
    }

    /**
     * Centred on the cover. showFolderBadge creates bounds of ±half the badge width around the
     * origin, so translating to the cover centre puts the badge in the middle. While scaleAnim
     * runs, the method samples it the same way drawBadge does.
     */
    public void drawFolderBadge(Canvas canvas) {
        if (!isActive) {
            return;
        }
        if (folderCount > 0) {
            canvas.save();
            Rect bounds = new Rect(folderBadge.getBounds());
            canvas.translate((COVER_WIDTH >> 1) + LEFT_PADDING, (COVER_HEIGHT >> 1) + TOP_PADDING);
            long currentTime = AnimationUtils.currentAnimationTimeMillis();
            if (scaleAnim != null) {
                if ((!scaleAnim.hasEnded()) || scaleAnim.getFillAfter()) {
                    if (!scaleAnim.hasStarted()) {
                        scaleAnim.setStartTime(currentTime);
                    }

                    float[] mVec = new float[2];
                    mVec[0] = 1.0f;
                    mVec[1] = 1.0f;
                    scaleAnim.getTransformation(currentTime, transformation);
                    transformation.getMatrix().mapPoints(mVec);
                    int nWith = Math.round(badgeWidth * mVec[0]);
                    int nHeight = Math.round(badgeHeight * mVec[1]);
                    LOG.E("BookImageView", "new With : " + nWith + "newHeight :　" + nHeight);

                    int cenX = bounds.centerX();
                    int cenY = bounds.centerY();
                    int wX = nWith / 2;
                    int hY = nHeight / 2;

                    bounds.set(cenX - wX, cenX - hY, cenX + wX, cenX + hY);
                    invalidate();
                }
            }
            folderBadge.setBounds(bounds);
            folderBadge.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Replaces scaleAnim with a new 200ms scale animation, then invalidates so the next draw sets
     * its start time and begins sampling it. At the end, the callback is posted to the view's
     * message queue, so it runs after the current animation step and not inside it.
     */
    public void startScaleAnimation(float fromX, float toX, float fromY, float toY, float fromAlpha, float toAlpha,
            final Runnable callback) {
        scaleAnim = new ScaleAnimation(fromX, toX, fromY, toY);
        scaleAnim.setDuration(200);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                LOG.E("BookShelf", "animation onAnimationEnd");
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                LOG.E("BookShelf", "animation Repeat");
            }

            @Override
            public void onAnimationStart(Animation animation) {
                LOG.E("BookShelf", "animation onAnimationStart");
            }
        });
        invalidate();
    }

    /**
     * Shows a "+n" badge at the folder's centre, or "99+" for 100 and above, so 5 gives "+5". The
     * badge grows from 0 to 1.3 and then settles to 1, each step taking 200ms. After a further
     * 300ms the badge is cleared and the callback runs.
     */
    public void showFolderBadge(int count, final Runnable callback) {
        this.folderCount = count;
        int step = badgeWidth >> 1;
        folderBadge = new FolderCountBadge(getContext(), false, R.drawable.bookshelf__folder_grid_view__num_background, Util.sp2px(getContext(), 15.0f));
        folderBadge.setBounds(-step, -step, step, step);
        String fCount = "";
        if (count < 100) {
            fCount += ("+" + count);
        } else {
            fCount += ("99+");
        }
        folderBadge.setText(fCount);
        startScaleAnimation(0f, 1.3f, 0f, 1.3f, 255f, 255f, new Runnable() {
            @Override
            public void run() {
                startScaleAnimation(1.3f, 1f, 1.3f, 1f, 255f, 255f, new Runnable() {

                    @Override
                    public void run() {
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                folderCount = 0;
                                folderBadge = null;
                                invalidate();
                                if (callback != null) {
                                    callback.run();
                                }
                            }
                        }, 300);

                    }
                });
            }
        });

    }

    /**
     * Splits the title only once COVER_WIDTH is known. Before that, calcItemHeight and drawTexts
     * split it later.
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
        if (COVER_WIDTH > 0) {
            splitTitle(fullName, COVER_WIDTH);
        }

    }

    /**
     * Sizes the cell from its width alone. The height spec is ignored and the measured height is
     * always ITEM_HEIGHT.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Only the first measure with a positive width computes the shared static geometry.
        // MEASURED_BOTTOM then stops it from running again, so a view measured later at another
        // width still uses the first sizes.
        if (widthSize > 0 && MEASURED_BOTTOM == -1) {
            // Worked example in px, with width 360, side padding 20, TITLE_GAP and RIGHT_GAP 12,
            // and COVER_GAP 10: COVER_WIDTH is 320 and COVER_HEIGHT is 426, because integer
            // division drops the remainder.
            COVER_WIDTH = widthSize - LEFT_PADDING - RIGHT_PADDING;
            COVER_HEIGHT = COVER_WIDTH * 4 / 3;
            // Continuing the example, (320 - 12 - 12 - 10) >> 1 gives a small cover of 143 by 190.
            SMALL_COVER_WIDTH = (COVER_WIDTH - TITLE_GAP - RIGHT_GAP - COVER_GAP) >> 1;
            SMALL_COVER_HEIGHT = SMALL_COVER_WIDTH * 4 / 3;
            // Centres the two-row grid vertically in the cover. Continuing the example, (426 - 380
            // - 10) >> 1 gives 18.
            COVER_OFFSET_Y = (COVER_HEIGHT - (SMALL_COVER_HEIGHT << 1) - COVER_BOTTOM_GAP) >> 1;
            COVER_OFFSET_Y2 = COVER_OFFSET_Y;
            topOffset = TOP_PADDING_BASE;
            centerY1 = topOffset + TOP_PADDING + (COVER_HEIGHT >> 1);
            ITEM_BASE_Y = centerY1;
            CENTER_X = widthSize >> 1;
            SCALE_RATIO = SMALL_COVER_WIDTH / (float) COVER_WIDTH;
            measuredHeight = TOP_PADDING_BASE + TOP_PADDING + COVER_HEIGHT + BOTTOM_PADDING;
            MEASURED_BOTTOM = measuredHeight;
            VIEW_WIDTH = widthSize;
            heightDiff = measuredHeight - centerY1;
            SMALL_CENTER_X = LEFT_PADDING + TITLE_GAP + (SMALL_COVER_WIDTH >> 1);
            SMALL_BASE_Y = TOP_PADDING + COVER_OFFSET_Y + topOffset + (SMALL_COVER_HEIGHT >> 1);
            centerY2 = SMALL_BASE_Y;
            contentRect = new Rect(LEFT_PADDING, TOP_PADDING_BASE + TOP_PADDING, VIEW_WIDTH - RIGHT_PADDING, measuredHeight - BOTTOM_PADDING);

            ITEM_HEIGHT = measuredHeight;
            // Extra room for the text is added only under this combined condition. onDraw draws
            // the text whenever isDarkTheme is true, even without the skin check.
            if (BookshelfSyncManager.getInstance().isDarkTheme() && ThemeManager.isDefaultSkin()) {
                ITEM_HEIGHT = calcItemHeight(measuredHeight);
            }
            measuredItemHeight = ITEM_HEIGHT;
            LOG.D("BookImageView", "mItemViewHeight:" + ITEM_HEIGHT + " mImageViewHeight:" + measuredHeight);

        } else {
            centerY1 = TOP_PADDING_BASE + TOP_PADDING + (COVER_HEIGHT >> 1);
            measuredHeight = TOP_PADDING_BASE + TOP_PADDING + BOTTOM_PADDING + COVER_HEIGHT;
            heightDiff = measuredHeight - centerY1;
            centerY2 = TOP_PADDING + COVER_OFFSET_Y + TOP_PADDING_BASE + (SMALL_COVER_HEIGHT >> 1);
            contentRect = new Rect(LEFT_PADDING, TOP_PADDING_BASE + TOP_PADDING, VIEW_WIDTH - RIGHT_PADDING, measuredHeight - BOTTOM_PADDING);
            ITEM_HEIGHT = measuredItemHeight;
        }
        layoutItems();
        setMeasuredDimension(widthSize, ITEM_HEIGHT);
    }

    /**
     * Gives the edge the cover's width and FolderDrawable's strip height. The edge must not be
     * null here.
     */
    public void setShelfEdge(FolderDrawable edge) {
        shelfEdge = edge;
        edge.setBounds(0, 0, COVER_WIDTH, FolderDrawable.HORIZONTAL_PADDING);
    }

    /**
     * Not drawn in dark theme. The strip sits directly above the bottom padding, and with onDraw's
     * topOffset translation it ends at the bottom of the cover.
     */
    public void drawShelfEdge(Canvas canvas) {
        if (shelfEdge == null) {
            return;
        }
        if( BookshelfSyncManager.getInstance().isDarkTheme()){
            return;
        }
        canvas.save();
        canvas.translate(LEFT_PADDING, MEASURED_BOTTOM - TOP_PADDING_BASE - BOTTOM_PADDING - FolderDrawable.HORIZONTAL_PADDING);
        shelfEdge.draw(canvas);
        canvas.restore();
    }

    /**
     * MAIN_INDEX reads holder 0, and a missing holder makes the call do nothing. The method copies
     * the download id and cover path into the holder, works out the recommend and finished flags,
     * builds the slot's cover, and then starts loading its image.
     */
    public void bindHolder(Context context, int index, Bitmap coverBitmap, String coverPath, boolean isLocalFolder, boolean isPlayingFader, boolean isPlayingTitle, boolean shouldDrawPlayTag) {
        int position = index;
        if (position == MAIN_INDEX) {
            position = 0;
        }
        BookHolder holder = getHolder(position);
        if (holder == null) {
            return;
        }

        if (holder.bookStatus != null) {
            holder.mdownloadId = holder.bookStatus.downloadId;
        }

        holder.mCoverPath = coverPath;

        // A book id of 0 never counts as recommended, and the same test later marks the book as
        // local.
        boolean isRecommendBook = (holder.mBookId != 0) && ShelfRecommendManager.getInstance().isRecommendBook(String.valueOf(holder.mBookId));
        boolean isReadRecommend = (holder.mBookId != 0) && ExpiringCache.getInstance().isInEffect(String.valueOf(holder.mBookId));
        // A book that is in the expiring cache but is not a recommended book loses its shelf
        // recommend flag.
        if (!isRecommendBook && isReadRecommend) {
            holder.mIsShelfRecommend = false;
        }
        // 获取文件是否完全阅读
        ReadRecordManager manager = ReadRecordManager.getInstance();
        boolean isFinished = false;
        // The finished flag needs a non-empty read position string. Then a read record in
        // ReadRecordManager, the fixed marker text or a single space each count as finished.
        if ((manager != null) && (holder.mReadPositionStr != null) && (holder.mReadPositionStr.length() > 0)) {
            if (manager.hasReadRecord(holder.mBookId, holder.mBookName) || "已读完".equals(holder.mReadPositionStr) || SPACE_TEXT.equals(holder.mReadPositionStr)) {
                isFinished = true;
            }
        }

        createItem(context, index, holder.mBookName, holder.mBookPath, coverBitmap, holder.bookStatus, isPlayingFader, isPlayingTitle, holder.mBookEditType, holder.mBookType, holder.mResourceType, holder.mResourceId, holder.mResourceName, holder.mIsShelfRecommend, holder.mIsPlayingVoice, holder.mBookId == 0, isRecommendBook || isReadRecommend, holder.mIsShowRemindTag, isFinished);
        if (holder.mIsShowRemindTag) {
            ActionTracker.reportRemindTag("" + holder.mBookId, holder.mBookName);
        }
        loadCoverForHolder(holder, index);
    }

    /**
     * Builds a fresh cover for the slot, replacing whatever was there. Grid slots get small mode,
     * a shadow radius of 35, a default cover height of 48 and small bounds. The main slot gets
     * full-size bounds. Local books get a badge and other books get the voice overlay. Any other
     * index does nothing.
     */
    public void createItem(Context context, int index, String bookName, String bookPath, Bitmap coverBitmap,
            BookStatus bookStatus, boolean isPlayingFader, boolean isPlayingTitle, byte editType, int bookType,
            int resourceType, int resourceId, String resourceName, boolean isShelfRecommend, boolean isPlayingVoice,
            boolean isLocalBook, boolean isRecommended, boolean showRemindTag, boolean isReadFinished) {
        switch (index) {
            case SLOT_0:
                firstItem = new BookCoverDrawable(context, bookName, bookPath, coverBitmap, bookStatus, isPlayingFader, isPlayingTitle, editType, bookType, resourceType, resourceId, resourceName, isLocalBook);
                firstItem.shadowRadius = 35;
                firstItem.coverHeightDefault = 48;
                firstItem.setSmallMode(true);
                firstItem.setRecommended(isRecommended);
                firstItem.setShelfRecommend(isShelfRecommend);
                firstItem.setFinished(isReadFinished);
                firstItem.setPriceDrop(showRemindTag);
                firstItem.setLayoutBounds(0, 0, SMALL_COVER_WIDTH, SMALL_COVER_HEIGHT);
                if (isLocalBook) {
                    firstItem.setBadge(true, this);
                } else {
                    firstItem.setVoiceOverlay(isPlayingVoice, this);
                }
                break;
            case SLOT_1:
                secondItem = new BookCoverDrawable(context, bookName, bookPath, coverBitmap, bookStatus, isPlayingFader, isPlayingTitle, editType, bookType, resourceType, resourceId, resourceName, isLocalBook);
                secondItem.shadowRadius = 35;
                secondItem.coverHeightDefault = 48;
                secondItem.setSmallMode(true);
                secondItem.setRecommended(isRecommended);
                secondItem.setFinished(isReadFinished);
                secondItem.setShelfRecommend(isShelfRecommend);
                secondItem.setPriceDrop(showRemindTag);
                secondItem.setLayoutBounds(0, 0, SMALL_COVER_WIDTH, SMALL_COVER_HEIGHT);
                if (isLocalBook) {
                    secondItem.setBadge(true, this);
                } else {
                    secondItem.setVoiceOverlay(isPlayingVoice, this);
                }
                break;
            case SLOT_2:
                thirdItem = new BookCoverDrawable(context, bookName, bookPath, coverBitmap, bookStatus, isPlayingFader, isPlayingTitle, editType, bookType, resourceType, resourceId, resourceName, isLocalBook);
                thirdItem.shadowRadius = 35;
                thirdItem.coverHeightDefault = 48;
                thirdItem.setSmallMode(true);
                thirdItem.setRecommended(isRecommended);
                thirdItem.setShelfRecommend(isShelfRecommend);
                thirdItem.setFinished(isReadFinished);
                thirdItem.setPriceDrop(showRemindTag);
                thirdItem.setLayoutBounds(0, 0, SMALL_COVER_WIDTH, SMALL_COVER_HEIGHT);
                if (isLocalBook) {
                    thirdItem.setBadge(true, this);
                } else {
                    thirdItem.setVoiceOverlay(isPlayingVoice, this);
                }
                break;
            case 3:
                fourthItem = new BookCoverDrawable(context, bookName, bookPath, coverBitmap, bookStatus, isPlayingFader, isPlayingTitle, editType, bookType, resourceType, resourceId, resourceName, isLocalBook);
                fourthItem.shadowRadius = 35;
                fourthItem.coverHeightDefault = 48;
                fourthItem.setSmallMode(true);
                fourthItem.setRecommended(isRecommended);
                fourthItem.setShelfRecommend(isShelfRecommend);
                fourthItem.setFinished(isReadFinished);
                fourthItem.setPriceDrop(showRemindTag);
                fourthItem.setLayoutBounds(0, 0, SMALL_COVER_WIDTH, SMALL_COVER_HEIGHT);
                if (isLocalBook) {
                    fourthItem.setBadge(true, this);
                } else {
                    fourthItem.setVoiceOverlay(isPlayingVoice, this);
                }
                break;
            case MAIN_INDEX:
                mainItem = new BookCoverDrawable(context, bookName, bookPath, coverBitmap, bookStatus, isPlayingFader, isPlayingTitle, editType, bookType, resourceType, resourceId, resourceName, isLocalBook);
                mainItem.setSmallMode(false);
                mainItem.setRecommended(isRecommended);
                mainItem.setShelfRecommend(isShelfRecommend);
                mainItem.setFinished(isReadFinished);
                mainItem.setPriceDrop(showRemindTag);
                mainItem.setLayoutBounds(0, 0, COVER_WIDTH, COVER_HEIGHT);
                if (isLocalBook) {
                    mainItem.setBadge(true, this);
                } else {
                    mainItem.setVoiceOverlay(isPlayingVoice, this);
                }
                break;
        }
    }

    /**
     * contentRect must already exist, which requires onMeasure to have run.
     */
    public boolean isTouchInside(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        return getTouchRect().contains(x, y);
    }

    /**
     * Hits count only on a folder outside Normal mode, inside the bottom-right touch square.
     */
    public boolean hitTestFolder(int x, int y) {
        return isActive && (touchRect != null) && (mode != DisplayMode.Normal) && touchRect.contains(x, y);
    }

    /**
     * The result of ACTION_DOWN decides whether the view keeps the gesture: returning false there
     * means the later events of that gesture are not delivered. A click needs both DOWN and UP
     * inside the square and a non-empty title, and it passes the title to the listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isPressedInside = hitTestFolder(x, y);
                break;

            case MotionEvent.ACTION_UP:
                if (hitTestFolder(x, y) && (clickListener != null) && (!TextUtils.isEmpty(title))) {
                    clickListener.onClick(title);
                }
                break;
        }
        result = isPressedInside;
        return result;
    }

    /**
     * Acts only inside an AbsViewGridBookShelf parent; under any other parent even
     * super.setPressed is skipped. Repeated calls with the same state return early. While the
     * parent is dragging, the tint is cleared instead of applied.
     */
    @Override
    public void setPressed(boolean pressed) {
        if (getParent() != null && getParent() instanceof AbsViewGridBookShelf) {
            AbsViewGridBookShelf parent = (AbsViewGridBookShelf) getParent();
            if (isPressed() == pressed) {
                return;
            }
            super.setPressed(pressed);
            if (mainItem == null) {
                return;
            }
            if (parent.isDragging) {
                mainItem.setColorFilter(null);
                return;
            }
            // only the child at the pressed list position shows the pressed tint
            if (parent.pressedPosition != parent.indexOfChild(this) + parent.getFirstVisiblePosition()) {
                return;
            }
            if (pressed) {
                initPressedFilter();
                mainItem.setColorFilter(pressedFilter);
            } else {
                mainItem.setColorFilter(null);
            }
            mainItem.setState(pressed ? PRESSED_STATE_SET : EMPTY_STATE_SET);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * A real change of visibility cancels any running animation. The main cover loses its pressed
     * tint, pauses its voice when INVISIBLE and starts it when VISIBLE. GONE leaves the voice as
     * it is.
     */
    @Override
    public void setVisibility(int visibility) {
        if (getVisibility() != visibility) {
            clearAnimation();
        }
        if (mainItem != null) {
            mainItem.setColorFilter(null);
            if (View.INVISIBLE == visibility) {
                mainItem.pauseVoice();
            } else if (visibility == View.VISIBLE) {
                mainItem.startVoice();
            }
        }
        super.setVisibility(visibility);
    }

    public void setUnreadCount(int count) {
        unreadCount = count;
    }

    /**
     * Never goes below zero, so extra calls leave the count at 0.
     */
    public void decrementUnread() {
        --unreadCount;
        if (unreadCount < 0) {
            unreadCount = 0;
        }
    }

    public void setDrawListener(DrawListener drawListener) {
        this.drawListener = drawListener;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public float getTopOffset() {
        return topOffset;
    }

    public DisplayMode getMode() {
        return mode;
    }

    /**
     * Returns null for a position at or past the end of holders.
     */
    public BookHolder getHolder(int position) {
        if (holders.size() > position) {
            return holders.get(position);
        } else {
            return null;
        }
    }

    public int getHolderCount() {
        return holders.size();
    }

    /** How many books the folder holds now. */
    public int getFolderState() {
        return getHolderCount();
    }

    /** Lays the folder out again for count books, before a book is dropped into it. */
    public void restoreFolderState(int count) {
        setBookCount(count);
        layoutItems();
    }

    /**
     * Derives the cover path from the book type and id when the holder has none. Type 13 only
     * triggers a redraw. Other types use a cached bitmap straight away without a fade, or fall
     * back to loading it asynchronously.
     */
    public void loadCoverForHolder(BookHolder holder, int slot_index) {
        if (TextUtils.isEmpty(holder.mCoverPath)) {
            holder.mCoverPath = FileDownloadConfig.getDownloadFullIconPathHashCode(BookshelfSyncManager.getCoverUrl(holder.mBookType, holder.mBookId));
        }
        if (holder.mBookType == 13) {
            invalidateView();
        } else {
            Bitmap b = VolleyLoader.getInstance().getCachedBitmap(holder.mCoverPath, (COVER_WIDTH == -1) ? 0 : COVER_WIDTH, (COVER_HEIGHT == -1) ? 0 : COVER_HEIGHT);
            if (!BitmapUtil.isInvalid(b)) {
                setCover(slot_index, b, false);
            } else {
                loadCover(holder, slot_index);
            }
        }
    }

    /**
     * Requests the cover through VolleyLoader. The listener keeps the result only if its cache key
     * still equals the cover path of the holder now in that slot, so a response for a book that
     * has since been rebound is dropped. Images not served from the cache fade in, and errors are
     * ignored.
     */
    public void loadCover(BookHolder holder, final int slot_index) {
        VolleyLoader loader = VolleyLoader.getInstance();
        String key = BookshelfSyncManager.getCoverUrl(holder.mBookType, holder.mBookId);
        String coverPath = holder.mCoverPath;
        ImageListener listener = new ImageListener() {
            @Override
            public void onResponse(ImageContainer container, boolean isImmediate) {
                if (BitmapUtil.isInvalid(container.mBitmap)) {
                    return;
                }
                BookHolder current;
                if (slot_index == MAIN_INDEX) {
                    current = getHolder(0);
                } else {
                    current = getHolder(slot_index);
                }
                if (container != null) {
                    String cacheKey = container.mCacheKey;
                    if (cacheKey != null && current != null && cacheKey.equals(current.mCoverPath)
                            && !BitmapUtil.isInvalid(container.mBitmap)) {
                        setCover(slot_index, container.mBitmap, !container.isCache);
                    }
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        };
        loader.get(this, key, coverPath, listener, (COVER_WIDTH == -1) ? 0 : COVER_WIDTH, (COVER_HEIGHT == -1) ? 0 : COVER_HEIGHT, slot_index);
    }


    /**
     * Updates the first holder whose book path matches and refreshes its cover. With only one
     * holder, the cell shows mainItem, so the index becomes MAIN_INDEX. Returns true on any path
     * match, even if no drawable exists yet.
     */
    public boolean updateCoverForPath(String bookPath, String coverPath) {
        if (StringUtil.isEmpty(bookPath)) {
            return false;
        }
        BookHolder holder;
        int holderCount = getHolderCount();
        for (int i = 0; i < holderCount; i++) {
            holder = getHolder(i);
            LOG.I("LOF", "holder.mBookPath:" + holder.mBookPath + " bookPath:" + bookPath);
            int index = i;
            if (holderCount == 1) {
                index = MAIN_INDEX;
            }
            String holderPath = holder.mBookPath;
            if (holderPath.equals(bookPath)) {
                holder.mCoverPath = coverPath;
                BookCoverDrawable drawable = getItem(index);
                if (drawable != null) {
                    Bitmap b = VolleyLoader.getInstance().get(coverPath, COVER_WIDTH, COVER_HEIGHT);
                    drawable.setCoverBitmap(b);
                    invalidateView();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Calls releaseVoice on every cover that exists, including mainItem.
     */
    public void releaseVoices() {
        if (mainItem != null) {
            mainItem.releaseVoice();
        }

        if (thirdItem != null) {
            thirdItem.releaseVoice();
        }

        if (fourthItem != null) {
            fourthItem.releaseVoice();
        }

        if (firstItem != null) {
            firstItem.releaseVoice();
        }

        if (secondItem != null) {
            secondItem.releaseVoice();
        }

    }

    /**
     * Duration is fixed at 500ms in initialize, replacing any value set before. Each frame stores
     * the progress, updates cover alphas and redraws, and the end triggers recycleItems.
     */
    public class OffsetAnimation extends Animation {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            animProgress = interpolatedTime;
            applyAnimOffsets();
            invalidate();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setDuration(500);
            setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    recycleItems();
                }
            });
        }

    }

    /**
     * Each fading cover's alpha is its stored offset plus the current progress, capped at 1. For
     * example, a cover whose offset is 0.4 at progress 0.7 gets 1.1, which is cut to 1.
     */
    public void applyAnimOffsets() {
        if ((itemOffsets[0] != -1f) && (mainItem != null)) {
            mainItem.coverAlpha = itemOffsets[0] + animProgress;
            if (mainItem.coverAlpha > 1f) {
                mainItem.coverAlpha = 1f;
            }
        }
        if ((itemOffsets[1] != -1f) && (firstItem != null)) {
            firstItem.coverAlpha = itemOffsets[1] + animProgress;
            if (firstItem.coverAlpha > 1f) {
                firstItem.coverAlpha = 1f;
            }
        }
        if ((itemOffsets[2] != -1f) && (secondItem != null)) {
            secondItem.coverAlpha = itemOffsets[2] + animProgress;
            if (secondItem.coverAlpha > 1f) {
                secondItem.coverAlpha = 1f;
            }
        }
        if ((itemOffsets[3] != -1f) && (thirdItem != null)) {
            thirdItem.coverAlpha = itemOffsets[3] + animProgress;
            if (thirdItem.coverAlpha > 1f) {
                thirdItem.coverAlpha = 1f;
            }
        }
        if ((itemOffsets[4] != -1f) && (fourthItem != null)) {
            fourthItem.coverAlpha = itemOffsets[4] + animProgress;
            if (fourthItem.coverAlpha > 1f) {
                fourthItem.coverAlpha = 1f;
            }
        }
    }

    /**
     * Translates the slot into an itemOffsets index (MAIN_INDEX becomes 0, slot k becomes k+1) and
     * starts the fade. Without animation, the cover is simply made fully opaque.
     */
    private void startItemAnim(int slot_index, boolean checkAnimationEnable) {
        switch (slot_index) {
            case SLOT_0:
                if (firstItem != null) {
                    if (checkAnimationEnable) {
                        startItemAnimation(offsetAnim, SLOT_0 + 1);
                    } else {
                        firstItem.coverAlpha = 1;
                    }
                }
                break;
            case SLOT_1:
                if (secondItem != null) {
                    if (checkAnimationEnable) {
                        startItemAnimation(offsetAnim, SLOT_1 + 1);
                    } else {
                        secondItem.coverAlpha = 1;
                    }
                }
                break;
            case SLOT_2:
                if (thirdItem != null) {
                    if (checkAnimationEnable) {
                        startItemAnimation(offsetAnim, SLOT_2 + 1);
                    } else {
                        thirdItem.coverAlpha = 1;
                    }
                }
                break;
            case 3:
                if (fourthItem != null) {
                    if (checkAnimationEnable) {
                        startItemAnimation(offsetAnim, 4);
                    } else {
                        fourthItem.coverAlpha = 1;
                    }
                }
                break;
            case MAIN_INDEX:
                if (mainItem != null) {
                    if (checkAnimationEnable) {
                        startItemAnimation(offsetAnim, ZERO_INDEX);
                    } else {
                        mainItem.coverAlpha = 1;
                    }
                }
                break;
        }
    }


    /**
     * Sets the bitmap on the slot's cover if it exists. The fade or full-alpha step runs either
     * way, and then a redraw is queued.
     */
    public void setCover(int slot_index, Bitmap bitmap, boolean checkAnimationEnable) {

        switch (slot_index) {
            case SLOT_0:
                if (firstItem != null) {
                    firstItem.setCoverBitmap(bitmap);
                }
                break;
            case SLOT_1:
                if (secondItem != null) {
                    secondItem.setCoverBitmap(bitmap);
                }
                break;
            case SLOT_2:
                if (thirdItem != null) {
                    thirdItem.setCoverBitmap(bitmap);
                }
                break;
            case 3:
                if (fourthItem != null) {
                    fourthItem.setCoverBitmap(bitmap);
                }
                break;
            case MAIN_INDEX:
                if (mainItem != null) {
                    mainItem.setCoverBitmap(bitmap);
                }
                break;
        }
        startItemAnim(slot_index, checkAnimationEnable);
        invalidateView();
    }

    /**
     * Paint order is outline, background, covers, shelf edge, selection overlay and then badges,
     * so each layer covers the one before it. The cover content is shifted by topOffset, and that
     * shift is undone before the text is drawn.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Rebuilt on each frame from the measured width, so the touch square follows the current
        // size.
        final Rect rect = touchRect;
        if (rect != null) {
            rect.set(this.getMeasuredWidth() - RIGHT_PADDING - touchRectSize, COVER_HEIGHT - touchRectSize, this.getMeasuredWidth(), COVER_HEIGHT);
        }
        canvas.translate(0, getTopOffset());

        drawShadow(canvas);

        if (isActive) {
            if (showBackground) {
                drawBackground(canvas);
            } else {
                drawFolderBg(canvas);
            }
            if (useAltLayout) {
                drawByDrawMode(canvas);
            } else {
                drawItems(canvas);
            }
            drawShelfEdge(canvas);
            drawSelectionBorder(canvas);
            drawUnreadBadge(canvas);
            drawFolderBadge(canvas);
        } else {
            if (showBackground) {
                drawBackground(canvas);
            }
            if (showFolderCover) {
                drawFolder(canvas);
            } else {
                drawNormal(canvas);
            }
        }
        canvas.translate(0, -getTopOffset());
        // The title and count text go below the cover area, at measuredHeight.
        if (BookshelfSyncManager.getInstance().isDarkTheme()) {
            canvas.save();
            canvas.translate(0,measuredHeight);
            drawTexts(canvas);
            canvas.restore();
        }
        // The listener is told after every frame, always with the value 1.
        if (drawListener != null) {
            drawListener.onDrawn(1);
        }
    }

    /**
     * Every cover already fading first folds the current progress into its offset, so restarting
     * the shared animation from 0 continues its fade instead of making it jump back. For example,
     * a cover at progress 0.4 keeps alpha 0.4 as its new offset, while the new cover starts at 0.
     * While the view is not visible, the offsets change but no animation starts.
     */
    public void startItemAnimation(Animation anim, int slot_index) {
        for (int i = 0; i < itemOffsets.length; i++) {
            if (itemOffsets[i] != -1f) {
                itemOffsets[i] += animProgress;
            }
        }
        itemOffsets[slot_index] = 0f;

        if (getVisibility() == View.VISIBLE)
            super.startAnimation(anim);
    }


    /**
     * Strokes a one-pixel rounded outline around the cover area with borderPaint.
     */
    public void drawShadow(Canvas mCanvas) {
        mCanvas.save();
        mCanvas.translate(LEFT_PADDING, TOP_PADDING);
        RectF roundRect = new RectF();
        roundRect.set(0, 0, COVER_WIDTH, COVER_HEIGHT);
        mCanvas.drawRoundRect(roundRect, Util.dipToPixel2(2), Util.dipToPixel2(2), borderPaint);
        mCanvas.restore();
    }

    /**
     * Static two-by-two grid used when no animation layout is active. The bottom row sits
     * BADGE_GAP lower than the positions computeOffsets gives FullExpandAnimation.
     */
    public void drawItems(Canvas mCanvas) {
        mCanvas.save();
        if (firstItem != null) {
            mCanvas.save();
            mCanvas.translate(TITLE_GAP + LEFT_PADDING, TOP_PADDING + COVER_OFFSET_Y + 0);
            firstItem.setCoverMode(mode);
            firstItem.draw(mCanvas);
            mCanvas.restore();
        }
        if (secondItem != null) {
            mCanvas.save();
            mCanvas.translate(TITLE_GAP + LEFT_PADDING + SMALL_COVER_WIDTH + COVER_GAP, TOP_PADDING + COVER_OFFSET_Y + 0);
            secondItem.setCoverMode(mode);
            secondItem.draw(mCanvas);
            mCanvas.restore();
        }
        if (thirdItem != null) {
            mCanvas.save();
            mCanvas.translate(TITLE_GAP + LEFT_PADDING, TOP_PADDING + COVER_OFFSET_Y + SMALL_COVER_HEIGHT + COVER_BOTTOM_GAP + 0 + BADGE_GAP);
            thirdItem.setCoverMode(mode);
            thirdItem.draw(mCanvas);
            mCanvas.restore();
        }
        if (fourthItem != null) {
            mCanvas.save();
            mCanvas.translate(TITLE_GAP + LEFT_PADDING + SMALL_COVER_WIDTH + COVER_GAP, TOP_PADDING + COVER_OFFSET_Y + SMALL_COVER_HEIGHT + COVER_BOTTOM_GAP + 0 + BADGE_GAP);
            fourthItem.setCoverMode(mode);
            fourthItem.draw(mCanvas);
            mCanvas.restore();
        }
        mCanvas.restore();
    }

    public void drawBackground(Canvas mCanvas) {
        // The float rect is cut to whole pixels before drawing.
        tempRectF.set((int)curX1, (int)curY1, (int)curX2, (int)curY2);
        bgPaint.setColor(currentColor);
        mCanvas.drawRect(tempRectF, bgPaint);
    }

    /**
     * Clears holders and the grid covers and returns the background and mode to their rest state.
     * mainItem, drawMode and the unread count are left as they are.
     */
    public void reset(){
        this.holders.clear();
        firstItem = null;
        secondItem = null;
        thirdItem = null;
        fourthItem = null;
        curX1 = 0.f;
        curX2 = 0.f;
        curY1 = 0.f;
        curY2 = 0.f;
        startColor = normalBgColor;
        currentColor = normalBgColor;
        endColor = altBgColor;
        isSelected = false;
        showBackground = false;
        mode = DisplayMode.Normal;
    }

}
