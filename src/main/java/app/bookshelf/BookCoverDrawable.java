/*
 * Paints one bookshelf cover as a BitmapDrawable. The layers are a rounded cover image over a
 * fallback bitmap with an author label, a wrapped title when there is no rounded cover, a download
 * veil and progress ring, corner tags, a voice icon or animated overlay, a badge and a selection
 * overlay. Callers set flags and bitmaps through setters, then call setLayoutBounds, which caches
 * the centre and the badge and voice rectangles that draw, setBadge and setVoiceOverlay read.
 * Paints are created lazily on first draw and take their sizes from isSmallMode at that moment, so
 * setSmallMode should come first. createSnapshot replays most draw steps into an off-screen
 * bitmap.
 */
package app.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.BookImageView;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

import app.loading.LoadingFrameDrawable;
import app.util.BitmapUtil;

import com.torbedor.iReader.bookshelf.item.BookStatus;

import voice.RecommendLoader;

public class BookCoverDrawable extends BitmapDrawable {

    /**
     * Pixel sizes are converted once, when the class loads, from the application context; every
     * instance reads these same values, and several are halved or scaled by 0.4 or 0.6 in small
     * mode.
     */
    public static final int THIN_STROKE = Util.dipToPixel(IreaderApplication.getInstance(), 0.7f);
    public static final int TINY_PADDING = Util.dipToPixel(IreaderApplication.getInstance(), 2);
    public static final int SMALL_BOTTOM_PADDING = Util.dipToPixel(IreaderApplication.getInstance(), 6);
    public static final int BOTTOM_PADDING = Util.dipToPixel(IreaderApplication.getInstance(), 10);
    public static final int LINE_HEIGHT_LARGE = Util.dipToPixel2(IreaderApplication.getInstance(), 15);
    public static final int TOP_AREA_HEIGHT = Util.dipToPixel2(IreaderApplication.getInstance(), 24);
    public static final int TITLE_TEXT_SIZE = Util.sp2px(IreaderApplication.getInstance(), 13.0F);
    public static final int TAG_TEXT_SIZE = Util.sp2px(IreaderApplication.getInstance(), 11.0F);
    public static final int PROGRESS_STROKE_SMALL = Util.dipToPixel2(IreaderApplication.getInstance(), 1);
    public static final int PROGRESS_STROKE = Util.dipToPixel2(IreaderApplication.getInstance(), 2);
    public static final int PROGRESS_RADIUS = Util.dipToPixel2(IreaderApplication.getInstance(), 17);
    public static final int OUTLINE_WIDTH = Util.dipToPixel2(IreaderApplication.getInstance(), 1);
    public static final int SMALL_MARGIN = Util.dipToPixel2(IreaderApplication.getInstance(), 5);
    public static final int ICON_PADDING = Util.dipToPixel2(IreaderApplication.getInstance(), 12);
    public static final int ICON_INSET = Util.dipToPixel2(IreaderApplication.getInstance(), 10);
    public static final int MEDIUM_MARGIN = Util.dipToPixel2(IreaderApplication.getInstance(), 6);
    public static final int TAG_X_OFFSET = Util.dipToPixel2(IreaderApplication.getInstance(), 0);
    public static final int TAG_Y_PADDING = Util.dipToPixel2(IreaderApplication.getInstance(), 4);
    public static final int CORNER_OFFSET = Util.dipToPixel2(IreaderApplication.getInstance(), 20);
    public static final int SHADOW_OFFSET = Util.dipToPixel2(IreaderApplication.getInstance(), 3);
    public static final int TAG_PADDING = Util.dipToPixel2(IreaderApplication.getInstance(), 4);
    public static final int SHADOW_STROKE = Util.dipToPixel2(IreaderApplication.getInstance(), 3);
    public static final int CHECK_SIZE = Util.dipToPixel2(IreaderApplication.getInstance(), 11);
    public static final int SHADOW_INSET = Util.dipToPixel2(APP.getAppContext(), 2);
    public static final int SHADOW_EXTRA = Util.dipToPixel2(APP.getAppContext(), 4);

    /**
     * Paints the fallback coverBitmap; it is created in initPaints and receives the colour filter
     * from setColorFilter, so it is non-null once a constructor has run.
     */
    public Paint bitmapPaint;
    public int shadowRadius = 90;
    public int coverHeightDefault = 120;
    /**
     * Scratch rectangles reused by drawDownloadProgress on every draw; their contents mean nothing
     * outside that call.
     */
    public Rect tempRect = new Rect();
    public RectF tempRectF = new RectF();
    /**
     * Centre of the bounds, cached by setLayoutBounds; the progress ring is placed here, so it
     * stays at the old centre if setBounds is called directly instead.
     */
    public int centerX;
    public int centerY;
    public Paint progressPaint;
    public Paint fillPaint;
    public Paint strokePaint;
    public Rect shadowRect = new Rect();
    public Rect originalBounds;
    public Paint shadowPaint;
    public RoundedBitmapDrawable coverDrawable;
    public Context context;
    public ColorFilter colorFilter;
    public Paint glossPaint;
    public float scale = 1f;
    public int paddingLeft = 0;
    public int paddingTop = 0;
    public Rect badgeBounds;
    /**
     * Opacity of the rounded cover from 0 to 1. Below 1 the fallback bitmap and author label are
     * painted underneath, so values between 0 and 1 cross-fade; values above 1 are clamped in
     * drawCover.
     */
    public float coverAlpha;
    public Rect voiceBounds;
    public String authorText;
    /**
     * Values 26 and 27 enable the voice icon and voiceBounds, 29 suppresses drawVoiceIndicator,
     * and the value is also passed to BitmapUtil.getCoverLabel.
     */
    public int displayType;
    public Bitmap coverBitmap;
    public String titleText;
    public String tagLabel;
    /**
     * Null, or status 0 or 4, hides the progress ring; its progress is clamped to 1 in place while
     * drawing.
     */
    public BookStatus downloadTask;
    public boolean hasUpdate;
    public boolean isFree;
    public boolean isPriceDrop;
    public boolean isFinished;
    public boolean isBadgeShown;
    public LoadingFrameDrawable badgeView;
    public AddLocalBookDrawable voiceIndicator;
    public Rect progressBounds;
    public TextPaint tagPaint;
    public TextPaint subtitlePaint;
    public int bookType;
    public boolean isVoiceEnabled;
    /**
     * Any mode but Normal turns on the selection overlay in draw, outside small mode.
     */
    public BookImageView.DisplayMode coverMode = BookImageView.DisplayMode.Normal;
    public boolean isRecommended;
    public boolean isShelfRecommend;
    public Paint hightPaint;
    /**
     * A value of 1 hides the update tag even when hasUpdate is true.
     */
    public int updateStatus;
    public String extraText;
    public TextPaint titlePaint;
    public Bitmap voiceBitmap;
    public RecommendLoader voiceOverlay;
    public boolean isVoiceOverlayShown;
    public Rect textBounds;
    public Rect tagBounds;
    /**
     * Set by initTitlePaint; drawTitle uses it as the left text margin and, with the factor 5/3,
     * to derive textMaxWidth, while drawTitle's own local lineHeight is the font height.
     */
    public int lineHeight;
    public int topOffset;
    public int titleTextSize;
    /**
     * Fixed from getBounds().right at the first title draw, so later bound changes do not rewrap
     * the title.
     */
    public int textMaxWidth;
    public boolean isSmallMode;
    public Path clipPath;
    /**
     * Ring stroke width, arrow geometry and ring radius in pixels, chosen once by
     * initProgressPaint from isSmallMode.
     */
    public int PROGRESS_STROKE_WIDTH;
    public Paint innerShadowPaint;
    public RectF coverRect;
    public int pendingState;
    public Bitmap pendingBitmap;
    public int subType;
    public int PROGRESS_RADIUS_PX;
    public GradientDrawable progressDrawable;
    public String extraInfo;
    public boolean hasActions;
    public int ARROW_OFFSET;
    public int ARROW_WIDTH;

    public int cornerRadiusPx;
    public Bitmap innerShadowRightBitmap;
    public Bitmap innerShadowLeftBitmap;
    public Bitmap innerShadowBottomBitmap;
    public Bitmap placeholderBitmap;
    public Bitmap innerShadowTopBitmap;
    public Bitmap overlayBitmap;
    public Bitmap maskBitmap;
    public Bitmap frameBitmap;

    public boolean isSmallMode() {
        return isSmallMode;
    }

    /**
     * Centre and radius are recomputed by every drawGloss, but glossGradient is built only on the
     * first call and keeps the first geometry.
     */
    public int GLOSS_START_COLOR;
    public int GLOSS_END_COLOR;
    public float GLOSS_RADIUS;
    public float GLOSS_CENTER_X;
    public float GLOSS_CENTER_Y;
    public RadialGradient glossGradient;

    /**
     * Stops the overlay animation but keeps the loader, so startVoice can resume it; releaseVoice
     * drops it instead.
     */
    public void pauseVoice() {
        if (voiceOverlay != null) {
            voiceOverlay.stop();
        }
    }

    /**
     * Clears the shown flag before dropping the loader, so drawVoiceIcon falls back to the static
     * voice bitmap.
     */
    public void releaseVoice() {
        if (voiceOverlay != null) {
            isVoiceOverlayShown = false;
            voiceOverlay.stop();
            voiceOverlay = null;
        }
    }

    public void startVoice() {
        if (voiceOverlay != null) {
            voiceOverlay.start();
        }
    }

    /**
     * Fetches each of the four edge shadow bitmaps through VolleyLoader on first need; only
     * entries still null are fetched again, so a failed load is retried on the next call.
     */
    private void loadInnerShaders() {
        if (innerShadowLeftBitmap == null) {
            innerShadowLeftBitmap = VolleyLoader.getInstance().get(
                    APP.getAppContext(), R.drawable.bookshelf_inner_shader_left);
        }
        if (innerShadowRightBitmap == null) {
            innerShadowRightBitmap = VolleyLoader.getInstance().get(
                    APP.getAppContext(), R.drawable.bookshelf_inner_shader_right);
        }
        if (innerShadowTopBitmap == null) {
            innerShadowTopBitmap = VolleyLoader.getInstance().get(
                    APP.getAppContext(), R.drawable.bookshelf_inner_shader_top);
        }
        if (innerShadowBottomBitmap == null) {
            innerShadowBottomBitmap = VolleyLoader.getInstance().get(
                    APP.getAppContext(), R.drawable.bookshelf_inner_shader_bottom);
        }
    }

    public void setExtraText(String text) {
        this.extraText = text;
    }

    public void setBookType(byte type) {
        this.bookType = type;
    }

    /**
     * An invalid bitmap leaves coverDrawable null, which makes draw show coverBitmap, the author
     * label and the wrapped title instead; coverBitmap itself is not changed here.
     */
    public void setCoverBitmap(Bitmap bitmap) {
        coverDrawable = null;
        if (!BitmapUtil.isInvalid(bitmap)) {
            coverDrawable = RoundedBitmapDrawableFactory.create(
                    PluginRely.getAppContext().getResources(), bitmap);
        }
    }

    private void initFillPaint() {
        if (fillPaint != null) {
            return;
        }
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Size and stroke are fixed by isSmallMode at first use; the stroke width also sets the
     * thickness of the dashes drawn beside the author label.
     */
    private void initTagPaint() {
        if (tagPaint != null) {
            return;
        }
        tagPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        if (isSmallMode) {
            tagPaint.setTextSize(TAG_TEXT_SIZE / 2);
            tagPaint.setStrokeWidth(THIN_STROKE / 2);
        } else {
            tagPaint.setTextSize(TAG_TEXT_SIZE);
            tagPaint.setStrokeWidth(THIN_STROKE);
        }
        tagPaint.setTextAlign(Paint.Align.CENTER);
        tagPaint.setColor(context.getResources().getColor(R.color.color_book_type_color));
    }

    // Wraps the title into lines, preferring breaks after spaces, and ends with ".." when space runs out.
    private void drawTitle(Canvas canvas) {
        // Any rounded cover that has been set suppresses the title, even while it is faded below
        // full alpha.
        if (coverDrawable != null) {
            return;
        }
        if (TextUtils.isEmpty(titleText)) {
            return;
        }
        initTitlePaint();

        // Works on a copy so the truncation dots never change titleText; widths holds the advance
        // of each character for the running line width.
        StringBuilder text = new StringBuilder(titleText);
        int length = text.length();
        float[] widths = new float[length];
        titlePaint.getTextWidths(titleText, widths);

        Paint.FontMetricsInt metrics = titlePaint.getFontMetricsInt();
        // This local font height shadows the lineHeight field, which is used below only as the
        // left margin.
        int lineHeight = metrics.bottom - metrics.top;

        int startX = this.lineHeight;
        int startY = this.topOffset + getBounds().top;
        // Lines start topOffset below the top; no line is started once its baseline would reach
        // topOffset plus one font height above the bottom.
        int endY = getBounds().bottom - topOffset - lineHeight;

        int lineStart = 0;
        int lineEnd = -1;
        float lineWidth = 0;
        int i;

        // Trace: with textMaxWidth 225 px, the loop adds widths until the sum passes 225, then
        // breaks after the last space seen; lineEnd holds the index just past that space, or -1
        // when none has been seen on this line.
        for (i = 0; i < length; i++) {
            if (startY >= endY) {
                break;
            }
            char currentChar = text.charAt(i);
            lineWidth += widths[i];
            // On overflow at character i, either the next line would fall below endY, so this line
            // is truncated, or the line is emitted and i rewinds to the new lineStart.
            if (lineWidth > textMaxWidth) {
                int nextY = startY + lineHeight;
                // Last line: characters i-1 and i become '.', and i moves one past them, so the
                // drawn range ends with the two dots. For example, overflow at i 9 turns 8 and 9
                // into dots and draws up to index 10 exclusive; the loop then stops because startY
                // has passed endY.
                if (nextY > endY) {
                    if (length < i - 2) {
                        text.append("..");
                    } else if (i >= 1) {
                        int prev = i - 1;
                        text.setCharAt(i, '.');
                        text.setCharAt(prev, '.');
                        lineEnd = prev - 1;
                        i = lineEnd + 3;
                    }
                    canvas.drawText(text, lineStart, i, startX, startY, titlePaint);
                    lineStart = i;
                } else {
                    // A space at the overflow point, or no break point on this line, breaks right
                    // before the current character; otherwise the line ends just after the last
                    // space and the following word moves to the next line.
                    if (currentChar == ' ' || lineEnd < 0) {
                        canvas.drawText(text, lineStart, i, startX, startY, titlePaint);
                        lineStart = i;
                    } else if (lineEnd > lineStart) {
                        canvas.drawText(text, lineStart, lineEnd, startX, startY, titlePaint);
                        lineStart = lineEnd;
                    } else {
                        currentChar = text.charAt(lineStart);
                    }
                }
                // Resets for the new line; setting i to lineStart-1 makes the loop's i++
                // re-measure from lineStart.
                lineEnd = -1;
                lineWidth = 0;
                startY = nextY;
                i = lineStart - 1;
            }
            // Spaces record a break point. Any character above 255 clears it, so text with such
            // characters breaks at the overflow character rather than at an earlier space.
            if (currentChar == ' ') {
                lineEnd = i + 1;
            } else if (currentChar > 255) {
                lineEnd = -1;
            }
        }
        // Draws whatever remains after the loop ends, as long as its baseline still fits.
        if (lineStart < i && startY < endY) {
            canvas.drawText(text, lineStart, i, startX, startY, titlePaint);
        }
    }

    /**
     * Uses the same top-left corner as the other tags; it comes after the update tag in draw, so
     * it covers that tag when both apply.
     */
    private void drawRecommendTag(Canvas canvas) {
        if (!isRecommended) {
            return;
        }
        drawCornerTag(canvas, PluginRely.getAppContext().getResources().getColor(R.color.color_ff6348), "推荐");
    }

    /**
     * The label is computed once from displayType and authorText and cached in tagLabel, so later
     * changes to authorText are not picked up; an empty result draws nothing.
     */
    private void drawAuthorLabel(Canvas canvas) {
        if (tagLabel == null) {
            tagLabel = BitmapUtil.getCoverLabel(displayType, authorText);
        }
        if (TextUtils.isEmpty(tagLabel)) {
            return;
        }
        initTagPaint();
        int centerX = getBounds().width() / 2;
        // The baseline is raised by the text descent plus 6 dp in small mode or 10 dp otherwise;
        // centre alignment puts the text on width/2.
        int labelY = getBounds().bottom - (int) tagPaint.descent() - (isSmallMode ? SMALL_BOTTOM_PADDING : BOTTOM_PADDING);
        canvas.drawText(tagLabel, centerX, labelY, tagPaint);

        Rect textBounds = new Rect();
        tagPaint.getTextBounds(tagLabel, 0, tagLabel.length(), textBounds);
        int textWidth = textBounds.width();
        int textHeight = (int) (Math.abs(tagPaint.ascent()) + tagPaint.descent());

        int lineLength = isSmallMode ? TAG_PADDING / 2 : TAG_PADDING;
        // Short dashes flank the text. With a 200 px wide cover and 60 px of text, startX is 70,
        // so the left dash ends padding px before 70 and the right one starts padding px after
        // 130, each lineLength long.
        int startX = (getBounds().width() - textWidth) / 2;
        int padding = isSmallMode ? TINY_PADDING / 2 : TINY_PADDING;

        // Vertical middle of the glyph box: the baseline plus the negative ascent gives the top,
        // then half the ascent-to-descent height is added.
        float lineY = labelY + tagPaint.ascent() + textHeight / 2;
        canvas.drawLine(startX - padding - lineLength, lineY, startX - padding, lineY, tagPaint);

        int rightStart = startX + textWidth + padding;
        canvas.drawLine(rightStart, lineY, rightStart + lineLength, lineY, tagPaint);
    }

    /**
     * Fallback and rounded cover are layered. The fallback and label are painted whenever there is
     * no valid rounded cover or it is translucent, and then the rounded cover goes on top.
     */
    private void drawCover(Canvas canvas) {
        Bitmap drawable = coverDrawable == null ? null : coverDrawable.getBitmap();
        if (BitmapUtil.isInvalid(drawable) || coverAlpha < 1.0f) {
            if (coverBitmap != null && bitmapPaint != null) {
                canvas.drawBitmap(coverBitmap, null, getBounds(), bitmapPaint);
            }
            drawAuthorLabel(canvas);
        }
        if (!BitmapUtil.isInvalid(drawable) && coverDrawable != null) {
            coverDrawable.setColorFilter(colorFilter);
            coverDrawable.setBounds(getBounds());
            // Colour filter, bounds, a 2 dp corner radius and alpha are reapplied on every draw,
            // so changes to colorFilter or coverAlpha show at the next draw.
            coverDrawable.setCornerRadius(Util.dipToPixel2(2));
            if (coverAlpha > 1.0f) {
                coverAlpha = 1.0f;
            }
            // For example, coverAlpha 0.5 gives alpha 127, letting the fallback show through by
            // about half.
            coverDrawable.setAlpha((int) (coverAlpha * 255f));
            // Any Throwable from drawing is swallowed, and the gloss is then skipped because it
            // follows in the same try.
            try {
                coverDrawable.draw(canvas);
                drawGloss(canvas);

            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Darkens the cover with a radial gradient from transparent to the end colour. It is centred
     * 30% of the width across and 27.5% of the width down, and reaches the bottom-right corner:
     * 200 by 280 gives centre (60, 55) and radius sqrt(140²+225²) = 265.
     */
    private void drawGloss(Canvas canvas) {
        int width = getBounds().width();
        int height = getBounds().height();
        float w = width;
        float h = height;
        GLOSS_CENTER_X = 0.3f * w;
        GLOSS_CENTER_Y = 0.275f * w;
        GLOSS_RADIUS = (float) Math.sqrt((w - GLOSS_CENTER_X) * (w - GLOSS_CENTER_X) + (h - GLOSS_CENTER_Y) * (h - GLOSS_CENTER_Y));
        // RadialGradient rejects a radius that is not positive, so nothing is drawn for such
        // bounds.
        if (GLOSS_RADIUS > 0) {
            if (glossGradient == null) {
                glossGradient = new RadialGradient(GLOSS_CENTER_X, GLOSS_CENTER_Y, GLOSS_RADIUS, GLOSS_START_COLOR, GLOSS_END_COLOR, Shader.TileMode.CLAMP);
                glossPaint.setShader(glossGradient);
            }
            canvas.drawRect(getBounds(), glossPaint);
        }
    }

    /**
     * Covers the cover with translucent white, then draws a background disc, a full track ring
     * and, depending on status, a progress arc with a glyph.
     */
    private void drawDownloadProgress(Canvas canvas) {
        if (downloadTask == null) {
            return;
        }
        if (downloadTask.status == 0 || downloadTask.status == 4) {
            return;
        }
        // initProgressPaint must run before initStrokePaint: it sets PROGRESS_STROKE_WIDTH, which
        // initStrokePaint copies when it creates strokePaint.
        initProgressPaint();
        initFillPaint();
        initStrokePaint();
        // tempRect starts at 0,0 rather than at the bounds' left and top, so the white veil is
        // placed for bounds at the origin.
        tempRect.set(0, 0, getBounds().width(), getBounds().height());
        fillPaint.setColor(0xB2FFFFFF);
        canvas.drawRect(tempRect, fillPaint);
        // progressPaint is reset each time so that settings from an earlier draw do not carry into
        // the glyph strokes.
        progressPaint.reset();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        // Progress is clamped in the shared BookStatus object itself, not in a local copy.
        if (downloadTask.progress > 1.0f) {
            downloadTask.progress = 1.0f;
        }
        if (progressDrawable == null) {
            progressDrawable = (GradientDrawable) APP.getResources().getDrawable(R.drawable.progress_bookshelf_cicle);
        }
        tempRect.set(centerX - PROGRESS_RADIUS_PX, centerY - PROGRESS_RADIUS_PX, centerX + PROGRESS_RADIUS_PX, centerY + PROGRESS_RADIUS_PX);
        progressDrawable.setBounds(tempRect);
        progressDrawable.draw(canvas);

        strokePaint.setStrokeWidth(PROGRESS_STROKE_WIDTH);
        strokePaint.setColor(context.getResources().getColor(R.color.search_harf_transparent_bg));
        // The ring rectangle grows by half the stroke, so the stroke's inner edge lies on the disc
        // radius and the ring hugs the disc.
        tempRectF.set(centerX - PROGRESS_RADIUS_PX - PROGRESS_STROKE_WIDTH / 2, centerY - PROGRESS_RADIUS_PX - PROGRESS_STROKE_WIDTH / 2, centerX + PROGRESS_RADIUS_PX + PROGRESS_STROKE_WIDTH / 2, centerY + PROGRESS_RADIUS_PX + PROGRESS_STROKE_WIDTH / 2);
        canvas.drawArc(tempRectF, -90, 360, false, strokePaint);

        progressPaint.setShader(null);
        progressPaint.setMaskFilter(null);
        progressPaint.setStrokeWidth(PROGRESS_STROKE_WIDTH);
        progressPaint.setColor(ThemeManager.getInstance().getColor(R.color.theme_book_cover_download_color));

        // Arcs start at -90 degrees, the top, and sweep clockwise by progress times 360, so 0.25
        // ends at the three o'clock point. Status 2 adds a right-pointing triangle and 1 adds two
        // vertical bars a quarter radius either side of centre. Status 3 draws two lines from the
        // centre with no arc, and any other status shows only the veil, disc and track.
        switch (downloadTask.status) {
            case 2:
                strokePaint.setColor(ThemeManager.getInstance().getColor(R.color.theme_book_cover_download_color));
                canvas.drawArc(tempRectF, -90, downloadTask.progress * 360, false, strokePaint);
                canvas.drawLine(centerX - ARROW_OFFSET, centerY - (PROGRESS_RADIUS_PX * 2 / 5), centerX - ARROW_OFFSET + ARROW_WIDTH, centerY, progressPaint);
                canvas.drawLine(centerX - ARROW_OFFSET + ARROW_WIDTH, centerY, centerX - ARROW_OFFSET, centerY + (PROGRESS_RADIUS_PX * 2 / 5), progressPaint);
                canvas.drawLine(centerX - ARROW_OFFSET, centerY + (PROGRESS_RADIUS_PX * 2 / 5), centerX - ARROW_OFFSET, centerY - (PROGRESS_RADIUS_PX * 2 / 5), progressPaint);
                break;
            case 1:
                strokePaint.setColor(ThemeManager.getInstance().getColor(R.color.theme_book_cover_download_color));
                canvas.drawArc(tempRectF, -90, downloadTask.progress * 360, false, strokePaint);
                canvas.drawLine(centerX - (PROGRESS_RADIUS_PX / 4), centerY + (PROGRESS_RADIUS_PX * 2 / 5), centerX - (PROGRESS_RADIUS_PX / 4), centerY - (PROGRESS_RADIUS_PX * 2 / 5), progressPaint);
                canvas.drawLine(centerX + (PROGRESS_RADIUS_PX / 4), centerY + (PROGRESS_RADIUS_PX * 2 / 5), centerX + (PROGRESS_RADIUS_PX / 4), centerY - (PROGRESS_RADIUS_PX * 2 / 5), progressPaint);
                break;
            case 3:
                canvas.drawLine(centerX, centerY, centerX, centerY - (PROGRESS_RADIUS_PX * 2 / 3), progressPaint);
                canvas.drawLine(centerX, centerY, centerX + (PROGRESS_RADIUS_PX / 2), centerY + (PROGRESS_RADIUS_PX / 3), progressPaint);
                break;
            default:
                break;
        }
    }

    /**
     * Hidden whenever isRecommended or hasUpdate is set, even if the update tag itself is
     * suppressed by updateStatus.
     */
    private void drawFreeTag(Canvas canvas) {
        if (isRecommended || hasUpdate || !isFree) {
            return;
        }
        drawCornerTag(canvas, PluginRely.getAppContext().getResources().getColor(R.color.color_ff4757), "免费");
    }

    /**
     * Needs hasActions, a badge created by setBadge and the shown flag; the canvas is shifted to
     * badgeBounds' top-left corner before the badge draws.
     */
    private void drawBadge(Canvas canvas) {
        if (!hasActions) {
            return;
        }
        if (badgeView != null && isBadgeShown) {
            canvas.save();
            canvas.translate(badgeBounds.left, badgeBounds.top);
            badgeView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Places an AddLocalBookDrawable in a strip along the bottom right. Its width is a fraction of
     * the cover: 2/3 or 8/9 in small mode and 1/2 or 3/5 otherwise, the larger one when density is
     * 1.5 or lower. It is shifted so its right edge meets the cover's right edge.
     */
    private void drawVoiceIndicator(Canvas canvas) {
        if (!hasActions || coverMode == BookImageView.DisplayMode.Normal || displayType == 29) {
            return;
        }
        if (voiceIndicator == null) {
            voiceIndicator = new AddLocalBookDrawable();
        }
        canvas.save();
        if (isSmallMode) {
            voiceIndicator.setCompactSize(isSmallMode, AddLocalBookDrawable.RADIUS * 3 / 4, AddLocalBookDrawable.PADDING * 3 / 4);
            if (APP.getResources().getDisplayMetrics().density > 1.5) {
                voiceIndicator.setBounds(0, 0, getBounds().width() * 2 / 3, AddLocalBookDrawable.ICON_SIZE * 3 / 4);
                canvas.translate(getBounds().width() / 3, getBounds().height() - AddLocalBookDrawable.ICON_SIZE * 3 / 4);
            } else {
                voiceIndicator.setBounds(0, 0, getBounds().width() * 8 / 9, AddLocalBookDrawable.ICON_SIZE * 3 / 4);
                canvas.translate(getBounds().width() / 9, getBounds().height() - AddLocalBookDrawable.ICON_SIZE * 3 / 4);
            }
        } else {
            voiceIndicator.setCompactSize(isSmallMode, AddLocalBookDrawable.RADIUS, AddLocalBookDrawable.PADDING);
            if (APP.getResources().getDisplayMetrics().density > 1.5) {
                voiceIndicator.setBounds(0, 0, getBounds().width() / 2, AddLocalBookDrawable.ICON_SIZE);
                canvas.translate(getBounds().width() / 2, getBounds().height() - AddLocalBookDrawable.ICON_SIZE);
            } else {
                voiceIndicator.setBounds(0, 0, getBounds().width() * 3 / 5, AddLocalBookDrawable.ICON_SIZE);
                canvas.translate(getBounds().width() * 2 / 5, getBounds().height() - AddLocalBookDrawable.ICON_SIZE);
            }
        }
        voiceIndicator.draw(canvas);
        canvas.restore();
    }

    /**
     * Shown only when hasUpdate is set and updateStatus is not 1.
     */
    private void drawUpdateTag(Canvas canvas) {
        if (updateStatus == 1) {
            return;
        }
        if (!hasUpdate) {
            return;
        }
        drawCornerTag(canvas, PluginRely.getAppContext().getResources().getColor(R.color.color_2ed573), "更新");
    }

    /**
     * Gives way to the recommend, update and free tags, so at most one of free and price drop
     * appears.
     */
    private void drawPriceDropTag(Canvas canvas) {
        if (isRecommended || hasUpdate || isFree || !isPriceDrop) {
            return;
        }
        drawCornerTag(canvas, PluginRely.getAppContext().getResources().getColor(R.color.color_ff4757), "降价");
    }

    /**
     * Not suppressed by the other flags; as the last tag in draw it covers any of them in the
     * shared corner.
     */
    private void drawFinishedTag(Canvas canvas) {
        if (!isFinished) {
            return;
        }
        drawCornerTag(canvas, PluginRely.getAppContext().getResources().getColor(R.color.color_A5222222), "读完");
    }

    /**
     * Builds a new rounded rectangle at the top-left corner of the bounds on every call and
     * centres the text in it.
     */
    private void drawCornerTag(Canvas canvas, int backgroundColor, String text) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(backgroundColor);
        drawable.setStroke(0, 0);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(PluginRely.getAppContext().getResources().getColor(R.color.item_book_tv_tag_operation_color));
        Rect bounds;
        int width, height;
        if (!isSmallMode) {
            width = Util.dipToPixel2(28);
            height = Util.dipToPixel2(14);
            // Radii run top-left, top-right, bottom-right, bottom-left as x,y pairs: here the
            // top-left corner is 2 px, the bottom-right 8 dp, and the others square.
            drawable.setCornerRadii(new float[]{2.0F, 2.0F, 0, 0, Util.dipToPixel2(8), Util.dipToPixel2(8), 0, 0});
            textPaint.setTextSize(Util.dipToPixel2(9));
            // TAG_X_OFFSET is 0 dp, so the tag starts at the bounds' left edge; the normal tag is
            // 28 by 14 dp, the small one 22.58 by 11 dp.
            bounds = new Rect(getBounds().left + TAG_X_OFFSET, getBounds().top, getBounds().left + TAG_X_OFFSET + width, getBounds().top + height);
        } else {
            width = Util.dipToPixel(PluginRely.getAppContext(), 22.58F);
            height = Util.dipToPixel(PluginRely.getAppContext(), 11.0F);
            drawable.setCornerRadii(new float[]{Util.dipToPixel2(2), Util.dipToPixel2(2), 0, 0, Util.dipToPixel2(6), Util.dipToPixel2(6), 0, 0});
            textPaint.setTextSize(Util.dipToPixel2(7));
            bounds = new Rect(getBounds().left + (int) (TAG_X_OFFSET * 0.4f), getBounds().top, getBounds().left + (int) (TAG_X_OFFSET * 0.4f) + width, getBounds().top + height);
        }
        drawable.setBounds(bounds);
        drawable.draw(canvas);
        // Centres the text vertically: font metrics top is negative and bottom positive, so
        // subtracting their mean from the box centre puts the glyphs' middle there.
        int baseline = (int) (bounds.centerY() - (textPaint.getFontMetrics().top + textPaint.getFontMetrics().bottom) / 2);
        int textStart = bounds.centerX() - (int) (textPaint.measureText(text)) / 2;
        canvas.drawText(text, textStart, baseline, textPaint);
    }

    /**
     * Only for display types 26 and 27, whose voiceBounds setLayoutBounds creates. A running
     * overlay from setVoiceOverlay wins over the static bitmap, which is loaded once and cached.
     */
    private void drawVoiceIcon(Canvas canvas) {
        if (displayType != 26 && displayType != 27) {
            return;
        }
        if (isVoiceOverlayShown && voiceOverlay != null) {
            canvas.save();
            canvas.translate(voiceBounds.left, voiceBounds.top);
            voiceOverlay.draw(canvas);
            canvas.restore();
            return;
        }
        if (voiceBitmap == null) {
            voiceBitmap = VolleyLoader.getInstance().get(context, R.drawable.cover_voice);
        }
        if (voiceBitmap != null) {
            canvas.drawBitmap(voiceBitmap, null, voiceBounds, null);
        }
    }

    /**
     * Outside Normal mode, and not in small mode, fills the whole cover with shadowPaint, a
     * translucent black from initPaints, with 2 dp rounded corners.
     */
    private void drawSelectionBorder(Canvas canvas) {
        if (coverMode == BookImageView.DisplayMode.Normal || isSmallMode) {
            return;
        }
        canvas.save();
        RectF rect = new RectF();
        rect.set(getBounds());
        canvas.drawRoundRect(rect, Util.dipToPixel2(2), Util.dipToPixel2(2), shadowPaint);
        canvas.restore();
    }

    /**
     * Small mode only: stretches the four edge bitmaps into strips just outside the bounds,
     * SHADOW_INSET thick; the left and right strips also extend SHADOW_EXTRA above and below.
     */
    private void drawInnerShadow(Canvas canvas) {
        if (!isSmallMode) {
            return;
        }
        loadInnerShaders();
        shadowRect.set(
                getBounds().left - SHADOW_INSET,
                getBounds().top - SHADOW_EXTRA,
                getBounds().left,
                getBounds().bottom + SHADOW_EXTRA
        );
        canvas.drawBitmap(innerShadowLeftBitmap, null, shadowRect, null);
        shadowRect.set(
                getBounds().right,
                getBounds().top - SHADOW_EXTRA,
                getBounds().right + SHADOW_INSET,
                getBounds().bottom + SHADOW_EXTRA
        );
        canvas.drawBitmap(innerShadowRightBitmap, null, shadowRect, null);
        shadowRect.set(
                getBounds().left,
                getBounds().top - SHADOW_INSET,
                getBounds().right,
                getBounds().top
        );
        canvas.drawBitmap(innerShadowTopBitmap, null, shadowRect, null);
        shadowRect.set(
                getBounds().left,
                getBounds().bottom,
                getBounds().right,
                getBounds().bottom + SHADOW_INSET
        );
        canvas.drawBitmap(innerShadowBottomBitmap, null, shadowRect, null);
    }

    /**
     * Layers in this order, later ones painting over earlier: cover, title, download veil and
     * ring, update tag, voice icon, badge, the remaining corner tags and finally the selection
     * overlay.
     */
    @Override
    public void draw(Canvas canvas) {
        drawCover(canvas);
        drawTitle(canvas);
        drawDownloadProgress(canvas);
        drawUpdateTag(canvas);
        drawVoiceIcon(canvas);
        drawBadge(canvas);
        drawRecommendTag(canvas);
        drawFreeTag(canvas);
        drawPriceDropTag(canvas);
        drawFinishedTag(canvas);
        drawSelectionBorder(canvas);
    }

    public void setVoiceEnabled(boolean enabled) {
        this.isVoiceEnabled = enabled;
    }

    public void setPriceDrop(boolean priceDrop) {
        this.isPriceDrop = priceDrop;
    }

    public void setFinished(boolean finished) {
        this.isFinished = finished;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setHasUpdate(boolean update) {
        hasUpdate = update;
    }

    /**
     * Alpha requests are ignored; fading goes through coverAlpha, which only affects the rounded
     * cover.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    /**
     * Called by every constructor. It sets the gloss colours from transparent to black at alpha
     * 0x1e and starts coverAlpha at 1, so the rounded cover is opaque until changed.
     */
    private void initPaints(Context context) {
        bitmapPaint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glossPaint = new Paint();
        GLOSS_START_COLOR = 0x0;
        GLOSS_END_COLOR = 0x1e000000;
        coverAlpha = 1;
        shadowPaint.setColor(context.getResources().getColor(R.color.color_99000000));
    }

    /**
     * Runs once, with sizes halved in small mode. textMaxWidth is the right bound minus 5/3 of the
     * line height: right 300 and line height 45 give 225.
     */
    private void initTitlePaint() {
        if (titlePaint != null) {
            return;
        }
        if (isSmallMode) {
            titleTextSize = TITLE_TEXT_SIZE / 2;
            lineHeight = LINE_HEIGHT_LARGE / 2;
            topOffset = TOP_AREA_HEIGHT / 2;
            textMaxWidth = getBounds().right - lineHeight * 5 / 3;
        } else {
            titleTextSize = TITLE_TEXT_SIZE;
            lineHeight = LINE_HEIGHT_LARGE;
            topOffset = TOP_AREA_HEIGHT;
            textMaxWidth = getBounds().right - lineHeight * 5 / 3;
        }
        titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setColor(context.getResources().getColor(R.color.color_book_name_color));
    }

    /**
     * Chooses ring geometry once per instance. In small mode the radius and arrow width are 0.4 of
     * the normal ones, the arrow offset 0.45, and the thin stroke is used.
     */
    private void initProgressPaint() {
        if (progressPaint != null) {
            return;
        }
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        if (isSmallMode) {
            PROGRESS_STROKE_WIDTH = PROGRESS_STROKE_SMALL;
            ARROW_OFFSET = (int) (SHADOW_STROKE * 0.45f);
            ARROW_WIDTH = (int) (CHECK_SIZE * 0.4f);
            PROGRESS_RADIUS_PX = (int) (PROGRESS_RADIUS * 0.4f);
        } else {
            PROGRESS_STROKE_WIDTH = PROGRESS_STROKE;
            ARROW_OFFSET = SHADOW_STROKE;
            ARROW_WIDTH = CHECK_SIZE;
            PROGRESS_RADIUS_PX = PROGRESS_RADIUS;
        }
    }

    private void initStrokePaint() {
        if (strokePaint != null) {
            return;
        }
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(PROGRESS_STROKE_WIDTH);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Leaves title, author, fallback bitmap and download task null; the draw steps that check them
     * then skip their layers.
     */
    public BookCoverDrawable(Context context) {
        this.context = context;
        initPaints(context);
    }

    /**
     * Delegates with updateStatus 0, subType 0 and an empty extraInfo.
     */
    public BookCoverDrawable(Context context, String title, String author, Bitmap cover,
                             BookStatus downloadTask, boolean isFree, boolean hasUpdate,
                             byte bookType, int displayType, boolean hasActions) {
        this(context, title, author, cover, downloadTask, isFree, hasUpdate,
                bookType, displayType, 0, 0, "", hasActions);
    }

    /**
     * Stores the arguments and builds the paints; setLayoutBounds is still needed before drawing,
     * since the centre and badge rectangles come from it.
     */
    public BookCoverDrawable(Context context, String title, String author, Bitmap cover,
                             BookStatus downloadTask, boolean isFree, boolean hasUpdate,
                             byte bookType, int displayType, int updateStatus,
                             int subType, String extraInfo, boolean hasActions) {
        this.context = context;
        this.downloadTask = downloadTask;
        this.hasUpdate = hasUpdate;
        this.titleText = title;
        this.authorText = author;
        this.bookType = bookType;
        this.displayType = displayType;
        this.coverBitmap = cover;
        this.updateStatus = updateStatus;
        this.subType = subType;
        this.extraInfo = extraInfo;
        this.hasActions = hasActions;
        initPaints(context);
    }

    /**
     * Intrinsic and minimum sizes all come from the fallback coverBitmap and are 0 when it is
     * null, regardless of the rounded cover.
     */
    @Override
    public int getIntrinsicHeight() {
        if (coverBitmap == null) {
            return 0;
        }
        return coverBitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        if (coverBitmap == null) {
            return 0;
        }
        return coverBitmap.getWidth();
    }

    @Override
    public int getMinimumHeight() {
        if (coverBitmap == null) {
            return 0;
        }
        return coverBitmap.getHeight();
    }

    @Override
    public int getMinimumWidth() {
        if (coverBitmap == null) {
            return 0;
        }
        return coverBitmap.getWidth();
    }

    public void setCoverMode(BookImageView.DisplayMode mode) {
        this.coverMode = mode;
    }

    /**
     * The 0.6 scale is read by setLayoutBounds, setBadge and setVoiceOverlay, and small mode by
     * the lazy paint setups, so call this before those and before the first draw.
     */
    public void setSmallMode(boolean small) {
        this.isSmallMode = small;
        scale = small ? 0.6f : 1f;
    }

    public void setRecommended(boolean recommended) {
        isRecommended = recommended;
    }

    public void setShelfRecommend(boolean shelfRecommend) {
        isShelfRecommend = shelfRecommend;
    }

    /**
     * Showing creates a new LoadingFrameDrawable each time with the current scale and badgeBounds,
     * so setLayoutBounds must have run; hiding only clears the flag and keeps the old badge.
     */
    public void setBadge(boolean show, View parent) {
        isBadgeShown = show;
        if (show) {
            badgeView = new LoadingFrameDrawable(parent, scale);
            badgeView.setBounds(badgeBounds);
        }
    }

    /**
     * Showing always creates and starts a new loader. The previous one is stopped and released first.
     */
    public void setVoiceOverlay(boolean show, View parent) {
        // Releasing first stops any running loader, so at most one is animating; voiceBounds must
        // exist, which setLayoutBounds ensures only for display types 26 and 27.
        releaseVoice();
        isVoiceOverlayShown = show;
        if (show) {
            voiceOverlay = new RecommendLoader(parent, scale);
            voiceOverlay.setBounds(voiceBounds);
            voiceOverlay.start();
        }
    }

    /**
     * Renders into a new ARGB_8888 bitmap of the fixed cover size with no colour filter and full
     * alpha. The cleared filter, full alpha and the new bounds stay after the call. Unlike draw,
     * it leaves out the finished tag and the selection overlay.
     */
    public Bitmap createSnapshot() {
        setColorFilter(null);
        coverAlpha = 1.0f;
        int width = BookImageView.COVER_WIDTH;
        int height = BookImageView.COVER_HEIGHT;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        setLayoutBounds(0, 0, width, height);
        drawCover(canvas);
        drawTitle(canvas);
        drawDownloadProgress(canvas);
        drawUpdateTag(canvas);
        drawVoiceIcon(canvas);
        drawBadge(canvas);
        drawRecommendTag(canvas);
        drawFreeTag(canvas);
        drawPriceDropTag(canvas);
        return bitmap;
    }

    /**
     * Stored for the rounded cover, which applies it at its next draw, and set at once on
     * bitmapPaint for the fallback bitmap.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        bitmapPaint.setColorFilter(colorFilter);
    }

    public int getBoundsHeight() {
        return getBounds().height();
    }

    public int getBoundsWidth() {
        return getBounds().width();
    }

    /**
     * Use this rather than setBounds: it also caches the centre for the progress ring and builds
     * the badge and voice rectangles.
     */
    public void setLayoutBounds(int left, int top, int right, int bottom) {
        setBounds(left, top, right, bottom);
        centerX = getBounds().centerX();
        centerY = getBounds().centerY();
        originalBounds = new Rect(left, top, right, bottom);
        // A badge square of CORNER_OFFSET times scale sits at the bottom-left corner, nudged right
        // and up by SHADOW_OFFSET times scale. With 60 and 9 px, scale 0.6 and bounds
        // (0,0,300,400): (0,364,36,400) offset by 5 gives (5,359,41,395).
        badgeBounds = new Rect(left, (int) (bottom - CORNER_OFFSET * scale), (int) (left + CORNER_OFFSET * scale), bottom);
        badgeBounds.offset((int) (SHADOW_OFFSET * scale), (int) (-SHADOW_OFFSET * scale));

        // Voice display types get the same rectangle for the voice icon and overlay.
        if (displayType == 26 || displayType == 27) {
            voiceBounds = new Rect(left, (int) (bottom - CORNER_OFFSET * scale), (int) (left + CORNER_OFFSET * scale), bottom);
            voiceBounds.offset((int) (SHADOW_OFFSET * scale), (int) (-SHADOW_OFFSET * scale));
        }

        // For those types the cover rectangle, a scaled 2 dp corner radius and an opaque black
        // dithered paint are also prepared.
        if (displayType == 26 || displayType == 27) {
            coverRect = new RectF(voiceBounds);
            cornerRadiusPx = (int) (Util.dipToPixel2(IreaderApplication.getInstance(), 2) * scale);
            innerShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            innerShadowPaint.setColor(0xff000000);
            innerShadowPaint.setDither(true);
        }
    }
}
