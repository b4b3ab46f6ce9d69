/*
 * Draws a book cover with optional drop shadows, a spine strip, a right edge strip, a bottom line,
 * a radial highlight, a rank badge, a bottom-left tag or voice icon and a listen icon. The
 * constructor loads paints, drawables and sizes once. onLayout then derives every rectangle from
 * the view size through layoutRects, and onDraw stacks the layers in a fixed order over those
 * rectangles. A loaded cover bitmap fades in over the default cover: CoverFadeAnimation feeds the
 * interpolated time into setFadeProgress, which splits alpha between the two bitmap paints.
 * Setters change flags and redraw; layout-affecting flags only take effect at the next layout
 * pass.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

/**
 * 封面显示组件
 * <p>
 * 支持圆角，阴影，排行角标等功能
 */
public class BookCoverView extends CoverView {

    /**
     * 封面淡入动画，取消时直接显示完整封面
     */
    public class CoverFadeAnimation extends Animation {
        /**
         * Called once per animation frame; the interpolated time (0 to 1) becomes the fade
         * progress, so the cover's alpha follows the accelerate-decelerate curve.
         */
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            applyFadeProgress(BookCoverView.this, interpolatedTime);
        }

        /**
         * Cancelling jumps the fade to its end (progress 1), so an interrupted fade still leaves
         * the full cover visible rather than a half-transparent one.
         */
        @Override
        public void cancel() {
            super.cancel();
            applyFadeProgress(BookCoverView.this, 1.0f);
        }

        /**
         * The listener is attached here rather than in a constructor; it keeps the outer view's
         * animating flag true from start to end, which onDetachedFromWindow reads to decide
         * whether to cancel.
         */
        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    setAnimating(BookCoverView.this, false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    setAnimating(BookCoverView.this, true);
                }
            });
        }
    }

    /**
     * @see #setDisplayMode(int)
     */
    public static final int STYLE_PLAIN = 0;
    /**
     * 高度未指定时封面为正方形，并显示语音icon
     *
     * @see #setDisplayMode(int)
     */
    public static final int STYLE_SHADOW = 1;
    /**
     * 显示语音icon
     *
     * @see #setDisplayMode(int)
     */
    public static final int STYLE_ROUND = 2;
    /**
     * 封面动画时长，单位：毫秒
     *
     * @see #startFadeAnimation()
     */
    public static final int FADE_DURATION_MS = 500;
    /**
     * 右侧边缘的立体阴影宽度
     */
    public static int RIGHT_EDGE_WIDTH = Util.dipToPixel(PluginRely.getAppContext(), 1.3f);
    /**
     * 封面底部线的高度
     */
    public static int BOTTOM_LINE_HEIGHT = Util.dipToPixel(PluginRely.getAppContext(), 0.2f);
    /**
     * Tag 内部竖向Padding
     */
    public static int TAG_PADDING_VERTICAL = Util
            .dipToPixel(PluginRely.getAppContext(), 1);
    /**
     * Tag 内部横向Padding
     */
    public static int TAG_PADDING_HORIZONTAL = Util
            .dipToPixel(PluginRely.getAppContext(), 3);
    /**
     * Tag距离左下角的Margin距离
     */
    public static int TAG_MARGIN = Util
            .dipToPixel(PluginRely.getAppContext(), 4);
    /**
     * 语音icon大小
     */
    public static int VOICE_ICON_SIZE = Util.dipToPixel(PluginRely.getAppContext(), 20);
    /**
     * 可听icon距封面顶部的间距
     */
    public static int LISTEN_ICON_TOP_MARGIN = Util
            .dipToPixel(PluginRely.getAppContext(), 8);
    /**
     * The four shadow paddings come from dimension resources and are read once when the class
     * loads; layoutRects subtracts each one from the bounds only when that side's shadow flag is
     * on and a background drawable is set.
     */
    public static final int SHADOW_RIGHT_PADDING = PluginRely.getAppContext().getResources()
            .getDimensionPixelSize(R.dimen.item_book_shadow_r);
    public static final int SHADOW_LEFT_PADDING = PluginRely.getAppContext().getResources()
            .getDimensionPixelSize(R.dimen.item_book_shadow_lr);
    public static final int SHADOW_TOP_PADDING = PluginRely.getAppContext().getResources()
            .getDimensionPixelSize(R.dimen.item_book_shadow_top);
    public static final int SHADOW_BOTTOM_PADDING = PluginRely.getAppContext().getResources()
            .getDimensionPixelSize(R.dimen.item_book_shadow_bottom);
    /**
     * These dp sizes are converted once at class load using the application context, so they do
     * not follow later density changes.
     */
    public static int COVER_SIDE_INSET = Util.dipToPixel(PluginRely.getAppContext(), 8);
    public static int COVER_BOTTOM_INSET = Util.dipToPixel(PluginRely.getAppContext(), 6);
    public static int COVER_STROKE_WIDTH = Util.dipToPixel(PluginRely.getAppContext(), 2);
    /**
     * Copies the value at class initialisation; reassigning COVER_BOTTOM_INSET later does not
     * change this field, and the same holds for EDGE_SIDE_INSET.
     */
    public static int EDGE_BOTTOM_INSET = COVER_BOTTOM_INSET;
    public static int EDGE_SIDE_INSET = COVER_SIDE_INSET;
    /**
     * One of STYLE_PLAIN, STYLE_SHADOW or STYLE_ROUND; read by onMeasure (STYLE_SHADOW gives a
     * square) and by drawTag (ROUND or SHADOW show the voice icon in place of the tag).
     */
    public int displayMode = STYLE_PLAIN;
    /**
     * Null or non-empty; setTagText stores null for hidden or empty text, so drawTag only needs an
     * emptiness check.
     */
    public String tagText;
    public Bitmap spineShadowBitmap;
    public Rect tagRect;
    /**
     * Whether the cover is drawn with rounded corners.
     */
    public boolean roundCorners;
    public boolean voiceIconEnabled = true;
    public Paint tagTextPaint;
    public Drawable tagBackground;
    public Drawable voiceIcon;
    public int tagTextY;
    public int tagTextX;
    public RectF coverImageRect;
    public RectF leftEdgeRect;
    public RectF rightEdgeRect;
    public RectF bottomRect;
    public boolean shadowEnabled = true;
    /**
     * The loaded cover; while null only the default cover is drawn, and the shader and matrix
     * below are rebuilt whenever it is replaced.
     */
    public Bitmap coverBitmap;
    public PaintFlagsDrawFilter drawFilter;
    public Rect coverRect;
    public Paint bitmapPaint;
    public Paint coverPaint;
    public Paint bottomLinePaint;
    public Paint rightShadowPaint;
    public RectF bottomLineRect;
    public Rect boundsRect;
    /**
     * When true, onMeasure uses a fixed 970:1240 width-to-height ratio instead of the
     * shadow-dependent ratios.
     */
    public boolean fixedRatio = false;
    public int rankIconWidth;
    public int rankIconHeight;
    public int rankIconMarginRight;
    public int gradientStartColor;
    public int gradientEndColor;
    public Rect rankRect;
    public BitmapShader bitmapShader;
    /**
     * rankValue and rankLevel are stored and set rankVisible, but the badge drawn is chosen only
     * by rankIcon, which setRankIcon sets.
     */
    public int rankValue;
    public int rankLevel;
    public boolean rankVisible;
    public boolean listenVisible;
    public Drawable listenIcon;
    public Drawable rankIcon;
    public Drawable bottomShadow;
    public Drawable rightShadow;
    public Drawable leftShadow;
    public Drawable topShadow;
    public boolean gradientEnabled = true;
    public boolean innerShadowEnabled = true;
    public Bitmap defaultCoverBitmap;
    public boolean bottomEnabled;
    public boolean spineEnabled;
    public boolean bottomLineEnabled;
    /**
     * Ranges from 0 (only the default cover) to 1 (only the loaded cover); setFadeProgress keeps
     * the two paint alphas in step with it.
     */
    public float fadeProgress;
    public float gradientCenterX;
    public float gradientCenterY;
    public float gradientRadius;
    public CoverFadeAnimation fadeAnimation;
    public boolean animating = false;
    /**
     * Built lazily on the first draw from the gradient centre and radius that layoutRects
     * computed, then kept in this field for later draws.
     */
    public RadialGradient gradient;
    public Paint gradientPaint;
    public boolean rightEdgeEnabled;
    public Drawable coverBackground;
    public boolean rightShadowEnabled = true;
    public boolean leftShadowEnabled = true;
    public boolean topShadowEnabled = true;
    public boolean bottomShadowEnabled = true;
    public boolean pressedEffectEnabled = true;
    public float cornerRadius;
    /**
     * roundCornerRadius is the radius used whenever roundCorners is on; cornerRadius is only the
     * alternative in expressions that are reached with roundCorners on.
     */
    public float roundCornerRadius;
    public Matrix shaderMatrix;
    /**
     * Set to coverRect at layout and again before drawing the gradient; it is both the clip shape
     * and the shader origin for rounded covers.
     */
    public RectF roundRect;
    public Resources resources;
    public RectF bottomInsetRect;
    public RectF leftEdgeBottomRect;
    public RectF rightEdgeBottomRect;

    //-------------------------------------  构造方法  --------------------------------------------------

    public BookCoverView(Context context) {
        // Both shorter constructors delegate down to the three-argument one, so every instance
        // runs initPaintsAndResources exactly once.
        this(context, null);
    }

    public BookCoverView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookCoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaintsAndResources();
    }

    /**
     * Static helpers called from the inner animation class; they write the outer view's state
     * through the given instance.
     */
    public static boolean setAnimating(BookCoverView view, boolean animating) {
        view.animating = animating;
        return animating;
    }

    public static void applyFadeProgress(BookCoverView view, float progress) {
        view.setFadeProgress(progress);
    }

    /**
     * Everything here is allocated once per view so the draw methods reuse the same paints and
     * rectangles on every frame instead of allocating.
     */
    private void initPaintsAndResources() {
        resources = getResources();
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rightShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        tagTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tagTextPaint.setTextSize(Util.dipToPixel(getContext(), 10));
        tagTextPaint.setColor(resources.getColor(R.color.item_book_tv_tag_operation_color));

        // The tag background is a filled rounded rectangle with a zero-width transparent stroke
        // and a fixed ARGB fill.
        tagBackground = createRoundedDrawable(0, resources.getColor(R.color.transparent),
                resources.getDimensionPixelSize(R.dimen.round_corner_radius_2),
                Color.parseColor("#CCE8554D"));

        // The drawable is cast to BitmapDrawable; the null check only guards a missing result, and
        // a resource of another drawable type would throw on the cast.
        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.cover_default);
        if (bd != null) {
            defaultCoverBitmap = bd.getBitmap();
        }

        // Bitmap stretched over leftEdgeRect by drawSpine to draw the spine.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.book_left_shadow);
        if (bitmapDrawable != null) {
            spineShadowBitmap = bitmapDrawable.getBitmap();
        }

        // Four separate shadow drawables are kept so drawShadows can size each side independently
        // around coverRect.
        coverBackground = getResources().getDrawable(R.drawable.base_shadow_bg);
        leftShadow = getResources().getDrawable(R.drawable.book_shadow_left);
        topShadow = getResources().getDrawable(R.drawable.book_shadow_top);
        rightShadow = getResources().getDrawable(R.drawable.book_shadow_right);
        bottomShadow = getResources().getDrawable(R.drawable.book_shadow_bottom);
        listenIcon = getResources().getDrawable(R.drawable.ic_can_listen);
        voiceIcon = getResources().getDrawable(R.drawable.cover_voice);

        bottomLinePaint.setColor(resources.getColor(R.color.color_book_bottom_line));
        rightShadowPaint.setColor(resources.getColor(R.color.color_book_bottom_shadow));

        boundsRect = new Rect();
        coverRect = new Rect();
        coverImageRect = new RectF();
        rightEdgeRect = new RectF();
        leftEdgeRect = new RectF();
        bottomRect = new RectF();
        bottomLineRect = new RectF();

        tagRect = new Rect();
        rankRect = new Rect();
        gradientStartColor = resources.getColor(R.color.item_book_cover_gradient_start_color);
        gradientEndColor = resources.getColor(R.color.item_book_cover_gradient_end_color);
        rankIconWidth = getResources().getDimensionPixelSize(R.dimen.item_book_horizontal_iv_rank_width);
        rankIconHeight = getResources().getDimensionPixelSize(R.dimen.item_book_horizontal_iv_rank_height);
        rankIconMarginRight = getResources()
                .getDimensionPixelSize(R.dimen.item_book_horizontal_iv_rank_right_margin);
        leftEdgeBottomRect = new RectF();
        rightEdgeBottomRect = new RectF();
        bottomInsetRect = new RectF();

        roundRect = new RectF();
        // 6 dp and 2 dp in pixels; on a density of 2.0 these would be 12 and 4 pixels.
        cornerRadius = Util.dipToPixel(getContext(), 6);
        roundCornerRadius = Util.dipToPixel(getContext(), 2);

        // 绘制位图时抗锯齿并过滤
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Recomputes every layout rectangle from the view size; each draw method only reads these, so
     * this must run before any draw, which onLayout guarantees.
     */
    private void layoutRects(int width, int height) {
        boundsRect.set(0, 0, width, height);

        // With a background set, each enabled shadow side is inset by its padding; with none, the
        // cover fills the whole view regardless of the shadow flags.
        if (coverBackground != null) {
            coverRect.set(boundsRect.left + (leftShadowEnabled ? SHADOW_LEFT_PADDING : 0),
                    boundsRect.top + (topShadowEnabled ? SHADOW_TOP_PADDING : 0),
                    boundsRect.right - (rightShadowEnabled ? (SHADOW_RIGHT_PADDING) : 0),
                    boundsRect.bottom - (bottomShadowEnabled ? (SHADOW_BOTTOM_PADDING) : 0));
        } else {
            coverRect.set(boundsRect);
        }

        // The right edge strip is carved out of the cover area, so the cover itself narrows by
        // RIGHT_EDGE_WIDTH and rightEdgeRect is placed against the new right side.
        if (rightEdgeEnabled) {
            coverRect.right -= RIGHT_EDGE_WIDTH;
        }

        if (bottomEnabled) {
            // Integer arithmetic on the bottom coordinate, not the height: a cover bottom of 190
            // gives a strip from 160 to 190.
            bottomRect.set(coverRect.left, coverRect.bottom * 16 / 19, coverRect.right, coverRect.bottom);

            bottomInsetRect.set(coverRect.left + EDGE_SIDE_INSET, coverRect.bottom * 16 / 19,
                    coverRect.right - EDGE_SIDE_INSET, coverRect.bottom);
        }

        if (spineEnabled) {
            // The spine covers the leftmost tenth of the cover width, for example 23 pixels of a
            // 230-pixel cover.
            leftEdgeRect.set(coverRect.left, coverRect.top, coverRect.left + coverRect.width() / 10,
                    coverRect.bottom);

            leftEdgeBottomRect.set(coverRect.left, coverRect.top, coverRect.left + coverRect.width() / 10,
                    coverRect.bottom - EDGE_BOTTOM_INSET);
        }

        // right edge
        if (rightEdgeEnabled) {
            rightEdgeRect.set(coverRect.right - RIGHT_EDGE_WIDTH, coverRect.top, coverRect.right,
                    coverRect.bottom);

            rightEdgeBottomRect.set(coverRect.right - RIGHT_EDGE_WIDTH, coverRect.top, coverRect.right,
                    coverRect.bottom - EDGE_BOTTOM_INSET);
        }

        if (bottomLineEnabled) {
            bottomLineRect.set(coverRect.left, coverRect.bottom - BOTTOM_LINE_HEIGHT, coverRect.right,
                    coverRect.bottom);
        }

        // The default cover image is centred with 15/23 of the cover width at a 3:4
        // width-to-height ratio; 15/23 is integer division, so a width of 230 gives 150 wide and
        // 200 tall.
        float realWidth = coverRect.width() * 15 / 23;
        coverImageRect.set((coverRect.centerX() - realWidth / 2),
                (coverRect.centerY() - (4 * realWidth / 3) / 2),
                (coverRect.centerX() + realWidth / 2),
                (coverRect.centerY() + (4 * realWidth / 3) / 2));

        // The highlight centre sits at 30% and 27.5% of the width, both measured from width; the
        // radius reaches the far bottom-right corner. For 230x300 the centre is (69, 63.25) and
        // the radius is about 286.3.
        gradientCenterX = coverRect.width() * 0.3f;
        gradientCenterY = coverRect.width() * 0.275f;
        gradientRadius = (float) Math
                .sqrt((coverRect.width() - gradientCenterX) * (coverRect.width() - gradientCenterX)
                        + (coverRect.height() - gradientCenterY)
                        * (coverRect.height() - gradientCenterY));

        roundRect.set(coverRect);

        // Pivot is the view centre so scale or rotation applied to the view turns around its
        // middle.
        setPivotX(getMeasuredWidth() / 2);
        setPivotY(getMeasuredHeight() / 2);
    }

    public int getRankValue() {
        return rankValue;
    }

    /**
     * Ranks 1, 2 and 3 get their own badge; any other value, including 0 or negatives, falls back
     * to the rank 1 badge. The drawable is fetched from the application resources on every call.
     */
    public Drawable getRankIcon(int rankValue) {
        Drawable bitmap = null;
        if (rankValue == 1) {
            bitmap = PluginRely.getAppContext().getResources().getDrawable(R.drawable.icon_rank_1);
        } else if (rankValue == 2) {
            bitmap = PluginRely.getAppContext().getResources().getDrawable(R.drawable.icon_rank_2);
        } else if (rankValue == 3) {
            bitmap = PluginRely.getAppContext().getResources().getDrawable(R.drawable.icon_rank_3);
        } else {
            bitmap = PluginRely.getAppContext().getResources().getDrawable(R.drawable.icon_rank_1);
        }
        return bitmap;
    }

    public int getRankLevel() {
        return rankLevel;
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    /**
     * Builds a rectangle drawable with uniform corner radius, solid fill and a stroke of the given
     * width; a stroke width of 0 draws no visible border.
     */
    public Drawable createRoundedDrawable(int strokeWidth, int strokeColor, float cornerRadius, int fillColor) {
        GradientDrawable bd = new GradientDrawable();
        bd.setShape(GradientDrawable.RECTANGLE);
        bd.setCornerRadius(cornerRadius);
        bd.setColor(fillColor);
        bd.setStroke(strokeWidth, strokeColor);
        return bd;
    }

    public boolean isRankVisible() {
        return rankVisible;
    }

    public boolean isListenVisible() {
        return listenVisible;
    }

    /**
     * Only a redraw is needed because drawShadows checks this flag at draw time; the shadow
     * padding in layoutRects does not depend on it.
     */
    public void setShadowEnabled(boolean enabled) {
        shadowEnabled = enabled;
        invalidate();
    }

    /**
     * The per-side shadow flags change coverRect in layoutRects and the height in onMeasure, so
     * they need a new layout; requestLayout is overridden empty, so that happens at the next
     * layout pass started by something else.
     */
    public void setRightShadowEnabled(boolean rightShadowEnabled) {
        this.rightShadowEnabled = rightShadowEnabled;
        requestLayout();
    }

    public void setShadowsEnabled(boolean left, boolean right, boolean top, boolean bottom) {
        this.leftShadowEnabled = left;
        this.rightShadowEnabled = right;
        this.topShadowEnabled = top;
        this.bottomShadowEnabled = bottom;
        requestLayout();
    }

    /**
     * Cancelling first lets CoverFadeAnimation set the progress to 1 before the reference is
     * dropped, so a new fade or a detach never leaves the cover half drawn.
     */
    public void cancelFadeAnimation() {
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
            fadeAnimation = null;
        }
    }

    public void setRankVisible(boolean rankVisible) {
        this.rankVisible = rankVisible;
    }

    /**
     * Redraw only; the listen icon bounds are already set in onLayout whether or not it is
     * visible.
     */
    public void setListenVisible(boolean listenVisible) {
        this.listenVisible = listenVisible;
        invalidateCover();
    }

    public void setFixedRatio(boolean fixed) {
        fixedRatio = fixed;
        requestLayout();
    }

    //------------------------------  公共方法  --------------------------------------------------
    public void setRankValue(int rankValue) {
        this.rankValue = rankValue;
        rankVisible = true;
        invalidate();
    }

    public void setInnerShadowEnabled(boolean enabled) {
        this.innerShadowEnabled = enabled;
        invalidateCover();
    }

    /** 0 a book; 1 a listening book and 2 an album carry the voice icon */
    public void setBookType(int type) {
        // Any non-zero type, not just 1 or 2, turns the voice icon on.
        setVoiceIconEnabled(type != 0);
    }

    public void setVoiceIconEnabled(boolean voiceIconEnabled) {
        this.voiceIconEnabled = voiceIconEnabled;
        invalidate();
    }

    /**
     * 禁用阴影
     */
    public void disableShadows() {
        setShadowsEnabled(false, false, false, false);
    }

    public void setRankLevel(int rankLevel) {
        this.rankLevel = rankLevel;
        rankVisible = true;
        invalidate();
    }

    /**
     * Sets the four decorations and keeps the highlight gradient on.
     */
    public void setEdges(boolean spine, boolean rightEdge, boolean bottom, boolean bottomLine) {
        setEdgesAndGradient(spine, rightEdge, bottom, bottomLine, true);
    }

    /**
     * Only invalidates, but the edge and bottom rectangles are computed in layoutRects only for
     * flags that were on at the last layout, so newly enabled parts use the rectangles from that
     * last layout until the next layout pass.
     */
    public void setEdgesAndGradient(boolean spine, boolean rightEdge, boolean bottom, boolean bottomLine,
            boolean gradient) {
        spineEnabled = spine;
        rightEdgeEnabled = rightEdge;
        bottomEnabled = bottom;
        bottomLineEnabled = bottomLine;
        gradientEnabled = gradient;
        invalidate();
    }

    /**
     * No redraw is requested; the new value shows on the next draw.
     */
    public void setRoundCorners(boolean roundCorners) {
        this.roundCorners = roundCorners;
    }

    public void setRoundCornersWithRadius(boolean roundCorners, float radius) {
        this.roundCorners = roundCorners;
        this.roundCornerRadius = radius;
    }

    /**
     * Any running fade is cancelled first (which jumps it to full cover) before a fresh 500 ms
     * fade is started from the animation's beginning.
     */
    public void startFadeAnimation() {
        cancelFadeAnimation();

        fadeAnimation = new CoverFadeAnimation();
        fadeAnimation.setDuration(FADE_DURATION_MS);
        fadeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        startAnimation(fadeAnimation);
    }

    /**
     * 清除封面
     */
    @Override
    public void clearCover() {
        // After clearing, setFadeProgress(0) makes coverPaint fully opaque so the default cover
        // shows; clearAnimation stops any running fade.
        coverBitmap = null;
        rankIcon = null;
        tagText = null;
        clearAnimation();
        setFadeProgress(0);
    }

    /**
     * 显示封面
     *
     * @param bitmap      封面图片
     * @param shouldFade  是否需要执行动画
     */
    @Override
    public void setCoverBitmap(Bitmap bitmap, boolean shouldFade) {
        coverBitmap = bitmap;
        // The shader is bound to the previous bitmap, so both it and its matrix are dropped here
        // and rebuilt by drawCover for the new one.
        bitmapShader = null;
        shaderMatrix = null;
        if (shouldFade) {
            startFadeAnimation();
        } else {
            // Without a fade, the cover is shown at full alpha immediately and the default cover
            // is fully hidden.
            setFadeProgress(1f);
            invalidate();
        }
    }

    /**
     * 设置默认图片
     *
     * @param bitmap
     */
    @Override
    public void setDefaultCoverBitmap(Bitmap bitmap) {
        defaultCoverBitmap = bitmap;
        invalidate();
    }

    /**
     * 设置默认图片
     *
     * @param bitmap
     */
    @Override
    public void setDefaultCoverDrawable(BitmapDrawable bitmap) {
        if (bitmap != null) {
            defaultCoverBitmap = bitmap.getBitmap();
        } else {
            defaultCoverBitmap = null;
        }
        invalidate();
    }

    /**
     * 设置排行榜icon
     *
     * @param visible   boolean
     * @param rankValue rankValue
     */
    public void setRankIcon(boolean visible, int rankValue) {
        // Visible picks the badge for rankValue through getRankIcon; hidden clears it so
        // drawRankIcon skips it.
        if (visible) {
            rankIcon = getRankIcon(rankValue);
        } else {
            rankIcon = null;
        }
        invalidate();
    }

    /**
     * 设置左下角tag
     *
     * @param visible   boolean
     * @param TagString String
     */
    public void setTagText(boolean visible, String TagString) {
        // A hidden flag, null or empty text all store null, which drawTag treats as no tag.
        if (visible && !TextUtils.isEmpty(TagString)) {
            this.tagText = TagString;
        } else {
            this.tagText = null;
        }

        invalidate();
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        // forceLayout only marks the view for re-layout on the next pass; it does not schedule
        // one, so the new mode changes size and layout only when a parent lays out again.
        forceLayout();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancelling a running fade on detach jumps it to progress 1, so a view reattached or
        // reused shows the full cover rather than a frozen partial fade.
        if (animating && fadeAnimation != null) {
            fadeAnimation.cancel();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Layers are drawn bottom to top: shadows, default cover, loaded cover with spine,
        // highlight, rank badge, tag or voice icon, inner shadow, right edge, bottom line, listen
        // icon. Reordering changes which parts cover which.
        drawShadows(canvas);
        drawDefaultCover(canvas);
        drawCover(canvas);
        drawGradient(canvas);
        drawRankIcon(canvas);
        drawTag(canvas);
        drawInnerShadow(canvas);
        drawRightEdge(canvas);
        drawBottomLine(canvas);
        drawListenIcon(canvas);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The actual size, not the l/t/r/b arguments, drives layoutRects; all drawing rectangles
        // are fixed here.
        layoutRects(getWidth(), getHeight());
        // Listen icon bounds are set only here, whether or not the icon is visible at layout time.
        if (listenIcon != null) {
            // The icon sits flush with the cover's left edge at its intrinsic size,
            // LISTEN_ICON_TOP_MARGIN below the cover top.
            listenIcon.setBounds(coverRect.left,
                    coverRect.top + LISTEN_ICON_TOP_MARGIN,
                    coverRect.left + listenIcon.getIntrinsicWidth(),
                    coverRect.top + LISTEN_ICON_TOP_MARGIN + listenIcon.getIntrinsicHeight());
        }
    }


    /**
     * The drawable is kept in coverBackground instead of being passed to the superclass; whether
     * it is null decides, at the next layout, whether shadow padding is reserved.
     */
    @Override
    public void setBackground(Drawable background) {
        coverBackground = background;
        invalidate();
    }

    /**
     * Empty body: calls to requestLayout, from this class or elsewhere, schedule no layout through
     * this view.
     */
    @Override
    public void requestLayout() {
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The given height is kept only when it is exact and the mode is not STYLE_SHADOW;
        // otherwise the height is derived from the width.
        if (heightMode != MeasureSpec.EXACTLY || displayMode == STYLE_SHADOW) {
            if (fixedRatio) {
                // Example: a width of 970 gives a height of 1240.
                height = width * 1240 / 970;
            } else {
                // Integer math, left to right: width 920 with right shadow gives 920*1240/920 =
                // 1240; with the bottom strip it is 920*4/5 = 736, then 736*1240/920 = 992.
                height = bottomEnabled
                        ? width * 4 / 5 * 1240 / (rightShadowEnabled ? 920 : 860)
                        : width * 1240 / (rightShadowEnabled ? 920 : 860);
                // STYLE_SHADOW overrides the ratio with a square, but only when fixedRatio is off.
                if (displayMode == STYLE_SHADOW) {
                    height = width;
                }
            }
        }

        setMeasuredDimension(width, height);
    }

    /**
     * 绘制内阴影
     */
    private void drawInnerShadow(Canvas canvas) {
    }

    /**
     * 绘制封面左上方可听icon
     *
     * @param canvas
     */
    public void drawListenIcon(Canvas canvas) {
        // The bounds come from onLayout, so the icon appears at its laid-out position as soon as
        // it is made visible.
        if (listenVisible && listenIcon != null) {
            listenIcon.draw(canvas);
        }
    }

    private void drawShadows(Canvas canvas) {
        if (!shadowEnabled) {
            return;
        }

        // The two branches are mutually exclusive: with the inner shadow off, all four shadows
        // fill the full padding around coverRect.
        if (!innerShadowEnabled) {
            leftShadow.setBounds(boundsRect.left, coverRect.top, coverRect.left, coverRect.bottom);
            leftShadow.draw(canvas);

            topShadow.setBounds(boundsRect.left, boundsRect.top, boundsRect.right, coverRect.top);
            topShadow.draw(canvas);

            rightShadow.setBounds(coverRect.right, coverRect.top, boundsRect.right, coverRect.bottom);
            rightShadow.draw(canvas);

            bottomShadow.setBounds(boundsRect.left, coverRect.bottom, boundsRect.right, boundsRect.bottom);
            bottomShadow.draw(canvas);
        }

        if (innerShadowEnabled) {
            // With rounded corners, the side shadows stop EDGE_BOTTOM_INSET above the cover bottom
            // and the bottom shadow is narrowed by EDGE_SIDE_INSET on each side, so shadow edges
            // do not stick out past the rounded corners.
            if (roundCorners) {
                leftShadow.setBounds(boundsRect.left, coverRect.top, coverRect.left,
                        coverRect.bottom - EDGE_BOTTOM_INSET);
            } else {
                leftShadow.setBounds(boundsRect.left, coverRect.top, coverRect.left, coverRect.bottom);

            }
            leftShadow.draw(canvas);

            topShadow.setBounds(boundsRect.left, boundsRect.top, boundsRect.right, coverRect.top);
            topShadow.draw(canvas);

            if (roundCorners) {
                rightShadow.setBounds(coverRect.right, coverRect.top, boundsRect.right,
                        coverRect.bottom - EDGE_BOTTOM_INSET);
            } else {
                rightShadow.setBounds(coverRect.right, coverRect.top, boundsRect.right, coverRect.bottom);
            }

            rightShadow.draw(canvas);

            if (roundCorners) {
                bottomShadow.setBounds(boundsRect.left + EDGE_SIDE_INSET, coverRect.bottom,
                        boundsRect.right - EDGE_SIDE_INSET, boundsRect.bottom);
            } else {
                bottomShadow.setBounds(boundsRect.left, coverRect.bottom, boundsRect.right,
                        boundsRect.bottom);
            }

            bottomShadow.draw(canvas);
        }
    }

    private void drawBottomLine(Canvas canvas) {
        if (bottomLineEnabled) {
            canvas.drawRect(bottomLineRect, bottomLinePaint);
        }
    }

    /**
     * 绘制封面
     */
    private void drawCover(Canvas canvas) {
        if (coverBitmap == null) {
            return;
        }

        // The draw filter stays set on the canvas for every later layer in this draw.
        canvas.setDrawFilter(drawFilter);
        if (roundCorners) {
            if (bitmapShader == null) {
                bitmapShader = new BitmapShader(coverBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }

            if (shaderMatrix == null) {
                shaderMatrix = new Matrix();
            }

            // scaleX holds the vertical factor and scaleY the horizontal one; setScale takes
            // horizontal first, so the bitmap is stretched to exactly fill coverRect. A 300x400
            // bitmap in a 150x200 cover scales by 0.5 in both directions.
            final float scaleX = (float) coverRect.height() / coverBitmap.getHeight();
            final float scaleY = (float) coverRect.width() / coverBitmap.getWidth();

            shaderMatrix.setScale(scaleY, scaleX);
            // The shader works in canvas coordinates, so the scaled bitmap is moved to the rounded
            // rectangle's top-left corner to line up with it.
            shaderMatrix.postTranslate(roundRect.left, roundRect.top);
            bitmapShader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader(bitmapShader);

            // The shader clipped by a rounded rectangle gives rounded corners; in this branch both
            // radius arguments are roundCornerRadius.
            canvas.drawRoundRect(roundRect, roundCorners ? roundCornerRadius : cornerRadius,
                    roundCorners ? roundCornerRadius : cornerRadius, bitmapPaint);
        } else {
            // Without rounded corners the whole bitmap is stretched into coverRect; bitmapPaint
            // still carries the fade alpha and any pressed tint.
            canvas.drawBitmap(coverBitmap, null, coverRect, bitmapPaint);
        }

        // The spine is drawn only after a loaded cover, so it never appears over the default cover
        // alone.
        drawSpine(canvas);
    }

    private void drawGradient(Canvas canvas) {
        // A zero radius means no layout has run yet (or the cover has no size), and RadialGradient
        // needs a positive radius.
        if (!gradientEnabled || gradientRadius <= 0) {
            return;
        }

        if (gradient == null) {
            gradient = new RadialGradient(gradientCenterX, gradientCenterY, gradientRadius,
                    gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
            gradientPaint.setShader(gradient);
        }

        if (roundCorners) {
            roundRect.set(coverRect);
            canvas.drawRoundRect(roundRect, roundCorners ? roundCornerRadius : cornerRadius,
                    roundCorners ? roundCornerRadius : cornerRadius, gradientPaint);
        } else {
            canvas.drawRect(coverRect, gradientPaint);
        }
    }

    private void drawDefaultCover(Canvas canvas) {
        // && binds tighter than ||: the default cover is drawn when nothing is loaded, or during a
        // fade while the gradient is on. Once progress reaches 1 with a loaded cover, it is
        // skipped.
        if (defaultCoverBitmap != null && (coverBitmap == null || fadeProgress != 1f
                && gradientEnabled)) {
            // With no loaded cover the alpha is forced back to full, overriding any fade alpha
            // left by setFadeProgress.
            if (coverBitmap == null)
                coverPaint.setAlpha(255);
            canvas.drawBitmap(defaultCoverBitmap, null, coverImageRect, coverPaint);
        }
    }

    private void drawSpine(Canvas canvas) {
        if (spineEnabled) {
            if (spineShadowBitmap != null) {
                // A null paint draws the spine at full opacity, unaffected by the fade or pressed
                // tint.
                canvas.drawBitmap(spineShadowBitmap, null, leftEdgeRect, null);
            }
        }
    }

    private void drawRankIcon(Canvas canvas) {
        if (rankIcon != null) {
            // The badge is pinned to the cover's top edge, rankIconMarginRight in from the right,
            // at the fixed dimension size, not the drawable's intrinsic size.
            rankRect.set(coverRect.right - rankIconMarginRight - rankIconWidth, coverRect.top,
                    coverRect.right - rankIconMarginRight, coverRect.top + rankIconHeight);
            rankIcon.setBounds(rankRect);
            rankIcon.draw(canvas);
        }
    }

    private void drawRightEdge(Canvas canvas) {
        if (rightEdgeEnabled) {
            canvas.drawRect(rightEdgeRect, rightShadowPaint);
        }
    }


    /**
     * 绘制图标
     */
    private void drawTag(Canvas canvas) {
        // The voice icon replaces the tag only in STYLE_ROUND or STYLE_SHADOW with the voice icon
        // enabled; in every other case the tag is drawn if there is text.
        if ((displayMode != STYLE_ROUND && displayMode != STYLE_SHADOW) || !voiceIconEnabled) {
            if (!TextUtils.isEmpty(tagText)) {
                // The tag box is the font's ascent-to-descent height plus vertical padding, and
                // the text width plus horizontal padding, anchored TAG_MARGIN in from the cover's
                // bottom-left corner.
                int textHeight = (int) (tagTextPaint.getFontMetrics().descent - tagTextPaint
                        .getFontMetrics().ascent) + TAG_PADDING_VERTICAL * 2;
                int textWidth = TAG_PADDING_HORIZONTAL * 2 + (int) tagTextPaint.measureText(tagText);
                tagRect.set(coverRect.left + TAG_MARGIN,
                        coverRect.bottom - TAG_MARGIN - textHeight,
                        coverRect.left + TAG_MARGIN + textWidth,
                        coverRect.bottom - TAG_MARGIN);
                // Subtracting the midpoint of the font's top and bottom from the box centre puts
                // the baseline where the glyph box is vertically centred.
                tagTextY = (int) (tagRect.centerY() - (tagTextPaint.getFontMetrics().top + tagTextPaint
                        .getFontMetrics().bottom) / 2);
                tagTextX = tagRect.centerX() - (int) tagTextPaint.measureText(tagText) / 2;
                tagBackground.setBounds(tagRect);
                tagBackground.draw(canvas);
                canvas.drawText(tagText, tagTextX, tagTextY, tagTextPaint);
            }
        } else {
            // A square icon of VOICE_ICON_SIZE anchored at the same bottom-left margin as the tag.
            voiceIcon.setBounds(coverRect.left + TAG_MARGIN,
                    coverRect.bottom - TAG_MARGIN - VOICE_ICON_SIZE,
                    coverRect.left + TAG_MARGIN + VOICE_ICON_SIZE, coverRect.bottom - TAG_MARGIN);
            voiceIcon.draw(canvas);
        }
    }

    /**
     * On API 16 and later the redraw is deferred to the next animation frame; older versions
     * invalidate at once.
     */
    private void invalidateCover() {
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            postInvalidateOnAnimation();
        } else {
            this.invalidate();
        }
    }

    /**
     * Alphas add up to about 255: progress 0.5 gives 127 to each paint, and progress 1 makes the
     * default cover transparent and the loaded cover opaque.
     */
    private void setFadeProgress(float progress) {
        fadeProgress = progress;
        coverPaint.setAlpha((int) (255 * (1 - progress)));
        bitmapPaint.setAlpha((int) (255 * progress));
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Routes the standard ImageView-style call through setCoverBitmap without a fade, so the
        // shader reset and full alpha apply.
        setCoverBitmap(bm, false);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        if (!pressedEffectEnabled) {
            return;
        }

        // SRC_ATOP tints only pixels the two cover paints draw, so the pressed color covers the
        // cover images but not the shadows or transparent areas.
        if (pressed) {
            bitmapPaint.setColorFilter(new PorterDuffColorFilter(resources.getColor(R.color.item_pressed_color),
                    PorterDuff.Mode.SRC_ATOP));
            coverPaint.setColorFilter(new PorterDuffColorFilter(resources.getColor(R.color.item_pressed_color),
                    PorterDuff.Mode.SRC_ATOP));
        } else {
            bitmapPaint.setColorFilter(null);
            coverPaint.setColorFilter(null);
        }

        invalidate();
    }

}
