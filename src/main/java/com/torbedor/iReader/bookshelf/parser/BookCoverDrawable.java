/*
 * Renders one bookshelf cover as a drawable: a background bitmap, then either a cover image loaded
 * from a file or the wrapped book title, and optional overlays for download progress and online
 * status. Every layout constant is in dp; init converts them once to pixels for the given Context,
 * and draw reads those pixel fields. The constructors must call init before setBookCover, because
 * setBookCover sizes the loaded image with mBookCoverRect. The cover-flow flag changes where the
 * background, cover, title and serial badge are placed, and whether a white outline is drawn.
 */
package com.torbedor.iReader.bookshelf.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextPaint;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.BitmapMgr;
import com.torbedor.iReader.bookshelf.item.BookStatus;
import com.torbedor.iReader.tools.Util;

import java.io.File;

public class BookCoverDrawable extends BitmapDrawable {
	private static final int PADDING_ALL = 1;
	private static final int COVER_TOP = 4;
	private static final int SERIAL_TOP = 3;
	private static final int SERIAL_LEFT = 37;
	private static final int NAME_FONT_COLOR = 0xff743e23;
	private static final int NAME_FONT_SIZE = 12;
	private static final int STROKE_WIDTH = 2;

	private static final int DOWN_LINE_LEFT = 6;
	private static final int DOWN_LINE_TOP = 85;
	private static final int DOWN_LINE_WIDTH = 60;

	public static final int COVER_LEFT = PADDING_ALL;
	public static final int COVER_WIDTH = 71;
	public static final int COVER_HEIGHT = 96;

	private static final int NAME_LEFT = 20;
	private static final int NAME_TOP = 24;

	private static final int NAME_LEFT_COVER_FLOW = 15;
	private static final int NAME_TOP_COVER_FLOW = 43;

	private static final int NAME_WIDTH = 40;
	private static final int NAME_HEIGHT = 40;

	private static final int CENTER_X = 35;
	/**
	 * Vertical centre of the status circle: 4 + 96 / 2 = 52 dp.
	 */
	private static final int CENTER_Y = (COVER_TOP + COVER_HEIGHT / 2);
	private static final int RADIUS = 17;

	/**
	 * Triangle points relative to the title area: x1 = x3 = 31 dp and x2 = 44 dp; y runs 40, 48,
	 * 55 dp, and drawDownloadStatus adds mCoverTop to each y.
	 */
	private static final int DOWN_SANJIAO_X1 = NAME_LEFT + 11;
	private static final int DOWN_SANJIAO_X2 = NAME_LEFT + 24;
	private static final int DOWN_SANJIAO_X3 = NAME_LEFT + 11;
	private static final int DOWN_SANJIAO_Y1 = 40;
	private static final int DOWN_SANJIAO_Y2 = DOWN_SANJIAO_Y1 + 8;
	private static final int DOWN_SANJIAO_Y3 = DOWN_SANJIAO_Y2 + 7;

	private static final int SERIAL_LEFT_C = 36;
	private static final int SERIAL_TOP_C = 1;

	/**
	 * Pixel copies of the dp constants above, filled once by init for the constructor's Context.
	 */
	private int mCenter_x;
	private int mCenter_y;
	private int mdown_sanjiao_x1;
	private int mdown_sanjiao_x2;
	private int mdown_sanjiao_x3;
	private int mdown_sanjiao_y1;
	private int mdown_sanjiao_y2;
	private int mdown_sanjiao_y3;
	private int mDownloadAreaLeft;
	private int mDownloadAreaTop;
	private int mDownloadAreaWidth;
	private int mRadius;
	private int mCoverTop;
	private int mBookNameAreaLeft;
	private int mBookNameAreaTop;

	private int mBookNameAreaLeftCoverFlow;
	private int mBookNameAreaTopCoverFlow;

	private int mBookNameAreaWidth;
	private int mBookNameAreaHeight;
	private int mCoverWidth;
	private int mCoverHeight;
	private int mBookNameFontSize;
	private int mLineHeight;
	private int mSerial_Top;
	private int mSerial_Left;
	private int mSerial_Left_c;
	private int mSerial_Top_c;
	private int mPadding_all;
	private Rect mBookCoverRect;
	private boolean mIsOnline;

	/**
	 * Stop colours and positions for the two LinearGradients built in init, each spanning
	 * mLineHeight pixels vertically.
	 */
	private int[] colors_front = new int[] { 0x8800ECFF, 0x8800C2E8 };
	private float[] positions_front = new float[] { 0f, 1f };
	private int[] colors_back = new int[] { 0xffffffff, 0xccCCCCCC,
			0xffffffff, };
	private float[] positions_back = new float[] { 0f, 0.5f, 1f, };
	private GradientDrawable mFrontDrawable, mBackDrawable;
	private ShapeDrawable mFrontShapeDrawable, mBackShapeDrawable;
	private Paint mPaint;
	private LinearGradient mFrontGradient, mBackGradient;

	private BookStatus mbookStatus;

	private boolean mIsCoverFlow;
	private Bitmap mBackgroundBookCover;
	private BitmapDrawable mBookCoverDrawable;
	private String mBookName;
	private Bitmap mSerialBitmap;
	private ColorFilter mColorFilter;
	private Context mContext;

	public BookCoverDrawable(Context context, String bookName,
			Bitmap backgroundBookCover, BookStatus status, boolean isCoverFlow,
			boolean isOnLine) {
		super();
		mContext = context;
		mbookStatus = status;
		mIsCoverFlow = isCoverFlow;
		mIsOnline = isOnLine;
		init(context);
		mBackgroundBookCover = backgroundBookCover;
		mBookName = bookName;
	}

	public BookCoverDrawable(Context context) {
		super();
		mContext = context;
		init(context);
	}

	public BookCoverDrawable(Context context, String bookName,
			Bitmap backgroundBookCover, String cover, BookStatus status,
			boolean isCoverFlow, boolean isOnLine) {
		super();
		mContext = context;
		mbookStatus = status;
		mIsCoverFlow = isCoverFlow;
		mIsOnline = isOnLine;
		init(context);
		mBackgroundBookCover = backgroundBookCover;
		mBookName = bookName;
		setBookCover(cover);
	}

	/** 只有封面图、没有书名的封面 */
	public BookCoverDrawable(Context context, Bitmap backgroundBookCover, String cover, BookStatus status,
			boolean isCoverFlow, boolean isOnLine) {
		this(context, null, backgroundBookCover, cover, status, isCoverFlow, isOnLine);
	}

	public void setNewOnline() {
		mIsOnline = true;
	}

	/**
	 * If the file is missing or BitmapMgr returns no bitmap, the cover is cleared, so draw falls
	 * back to painting the title. mBookCoverRect must already be set, which init does.
	 */
	public final void setBookCover(String imgPath) {
		File f = new File(imgPath);
		if (f.exists()) {

			Bitmap book_cover_Bitmap = BitmapMgr.getInstance().getBitmap(
					imgPath, null, true);
			if (book_cover_Bitmap != null) {
				mBookCoverDrawable = new BitmapDrawable(book_cover_Bitmap);
				mBookCoverDrawable.setBounds(mBookCoverRect);// 调整尺寸
			}
			else {
				mBookCoverDrawable = null;
			}
		}
		else {
			mBookCoverDrawable = null;
		}
	}
	
	/**
	 * Draws nothing until a background bitmap is present. mbookStatus is read without a null
	 * check, so any instance that has a background also needs a status.
	 */
	@Override
	public void draw(Canvas canvas) {
		if (mBackgroundBookCover != null) {
			Paint paint = null;
			// A paint is built only when a colour filter has been set; a null paint draws the
			// bitmap unfiltered.
			if (mColorFilter != null) {
				paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
				paint.setColorFilter(mColorFilter);
			}
			Rect rect_s = new Rect(0, 0, mBackgroundBookCover.getWidth(),
					mBackgroundBookCover.getHeight());

			Rect r = getBounds();
			// Centres the bitmap horizontally in the bounds. For example, bounds 100 px wide and a
			// 80 px bitmap give (100 - 80) >> 1 = 10.
			int left = (((r.right - r.left) - (rect_s.right - rect_s.left)) >> 1);
			Rect rect = new Rect(
					left,
					2,
					left + mBackgroundBookCover.getWidth(),
					mBackgroundBookCover.getHeight() - 2);

			// Cover-flow scales the background into rect; otherwise it is drawn unscaled at the
			// origin.
			if (mIsCoverFlow) {
				canvas.drawBitmap(mBackgroundBookCover, rect_s, rect, paint);
			}
			else {
				canvas.drawBitmap(mBackgroundBookCover, 0, 0, paint);
			}

			if (mBookCoverDrawable != null) {
				// The filter is passed on every frame so that later setColorFilter calls reach the
				// cover image too.
				mBookCoverDrawable.setColorFilter(mColorFilter);
				if (mIsCoverFlow) {
					// In cover-flow the cover takes the same rect as the background, replacing the
					// mBookCoverRect bounds set in setBookCover.
					mBookCoverDrawable.setBounds(rect);
					mBookCoverDrawable.draw(canvas);
				}
				else {
					mBookCoverDrawable.draw(canvas);
				}

			}
			else if (mBookName != null) {
				drawBookName(canvas);
			}
			if (mIsCoverFlow) {
				Paint outline_paint = new Paint();
				outline_paint.setAntiAlias(true);
				outline_paint.setColor(0xffffffff);
				outline_paint.setStyle(Paint.Style.STROKE);
				outline_paint.setStrokeWidth(STROKE_WIDTH);
				// Grows the rect by half a pixel on each side and strokes it 2 px wide with 4 px
				// corner radii.
				canvas.drawRoundRect(new RectF(rect.left - 0.5f, rect.top - 0.5f, rect.right + 0.5f, rect.bottom + 0.5f), 4,
						4,
						outline_paint);
			}
			// A status of 0 draws no progress bar or icon.
			if (mbookStatus.status != 0) {
				drawDownloadStatus(canvas);
			}
			if (mIsOnline) {
				drawOnlineStatus(canvas);
			}
		}

	}

	public Bitmap getCoverBitmap() {
		return (mBookCoverDrawable != null) ? mBookCoverDrawable.getBitmap() : null;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mColorFilter = cf;
	}

	/**
	 * Both the intrinsic and the minimum size come from the background bitmap, or are 0 until one
	 * is set.
	 */
	@Override
	public int getIntrinsicWidth() {
		return mBackgroundBookCover == null ? 0 : mBackgroundBookCover.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBackgroundBookCover == null ? 0 : mBackgroundBookCover
				.getHeight();
	}

	@Override
	public int getMinimumWidth() {
		return mBackgroundBookCover == null ? 0 : mBackgroundBookCover.getWidth();
	}

	@Override
	public int getMinimumHeight() {
		return mBackgroundBookCover == null ? 0 : mBackgroundBookCover
				.getHeight();
	}

	
	private final void init(Context context) {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// mLineHeight sets the height of the progress bar and the span of both gradients, and it
		// is the base for the icon stroke widths.
		mLineHeight = Util.dipToPixel2(context, 10);
		mFrontGradient = new LinearGradient(0, 0, 0, mLineHeight, colors_front,
				positions_front, Shader.TileMode.CLAMP);
		mBackGradient = new LinearGradient(0, 0, 0, mLineHeight, colors_back,
				positions_back, Shader.TileMode.CLAMP);
		mBookCoverRect = new Rect();
		// Cover rectangle in pixels: it starts at (1, 4) dp and is 71 by 96 dp.
		mBookCoverRect.left = Util.dipToPixel2(context, COVER_LEFT);
		mBookCoverRect.top = Util.dipToPixel2(context, COVER_TOP);
		mBookCoverRect.right = mBookCoverRect.left + Util.dipToPixel2(context, COVER_WIDTH);
		mBookCoverRect.bottom = mBookCoverRect.top + Util.dipToPixel2(context, COVER_HEIGHT);

		mBookNameFontSize = Util.dipToPixel2(context, NAME_FONT_SIZE);

		mBookNameAreaLeft = Util.dipToPixel2(context, NAME_LEFT);
		mBookNameAreaTop = Util.dipToPixel2(context, NAME_TOP);

		mBookNameAreaLeftCoverFlow = Util.dipToPixel2(context, NAME_LEFT_COVER_FLOW);
		mBookNameAreaTopCoverFlow = Util.dipToPixel2(context, NAME_TOP_COVER_FLOW);

		mBookNameAreaWidth = Util.dipToPixel2(context, NAME_WIDTH);
		mBookNameAreaHeight = Util.dipToPixel2(context, NAME_HEIGHT);

		mDownloadAreaLeft = Util.dipToPixel2(context, DOWN_LINE_LEFT);
		mDownloadAreaTop = Util.dipToPixel2(context, DOWN_LINE_TOP);
		mDownloadAreaWidth = Util.dipToPixel2(context, DOWN_LINE_WIDTH);

		mCoverTop = Util.dipToPixel2(context, COVER_TOP);
		mCoverWidth = Util.dipToPixel2(context, COVER_WIDTH);
		mCoverHeight = Util.dipToPixel2(context, COVER_HEIGHT);

		mdown_sanjiao_x1 = Util.dipToPixel2(context, DOWN_SANJIAO_X1);
		mdown_sanjiao_x2 = Util.dipToPixel2(context, DOWN_SANJIAO_X2);
		mdown_sanjiao_x3 = Util.dipToPixel2(context, DOWN_SANJIAO_X3);
		mdown_sanjiao_y1 = Util.dipToPixel2(context, DOWN_SANJIAO_Y1);
		mdown_sanjiao_y2 = Util.dipToPixel2(context, DOWN_SANJIAO_Y2);
		mdown_sanjiao_y3 = Util.dipToPixel2(context, DOWN_SANJIAO_Y3);
		mCenter_x = Util.dipToPixel2(context, CENTER_X);
		mCenter_y = Util.dipToPixel2(context, CENTER_Y);
		mRadius = Util.dipToPixel2(context, RADIUS);

		mPadding_all = Util.dipToPixel2(context, PADDING_ALL);
		mSerial_Top = Util.dipToPixel2(context, SERIAL_TOP);
		mSerial_Left = Util.dipToPixel2(context, SERIAL_LEFT);

		mSerial_Left_c = Util.dipToPixel2(context, SERIAL_LEFT_C);
		mSerial_Top_c = Util.dipToPixel2(context, SERIAL_TOP_C);

		// The cast requires both progress resources to inflate as GradientDrawable.
		mFrontDrawable = (GradientDrawable) context.getResources()
				.getDrawable(R.drawable.progress_front_shape);
		mBackDrawable = (GradientDrawable) context.getResources().getDrawable(
				R.drawable.progress_back_shape);
	}

	/**
	 * Wraps the title into a 40 by 40 dp box, centred on x, one line per text height, and ends
	 * with two dots when the text runs past the last line that fits.
	 */
	private void drawBookName(Canvas canvas) {
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(NAME_FONT_COLOR);
		textPaint.setTextSize(mBookNameFontSize);
		textPaint.setTextAlign(Paint.Align.CENTER);

		StringBuilder sb = new StringBuilder(mBookName);
		int nameLen = sb.length();
		// Per-character widths, summed to decide where each line breaks.
		float[] widths = new float[nameLen];
		textPaint.getTextWidths(mBookName, widths);
		int x, baseLineY, breakY;
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		int blankIndex = -1;
		int startIndex = 0;
		float textWidth = 0;
		// breakY is the last baseline that still leaves a full line height in the box. For
		// example, top 24, height 40 and text height 16 give breakY 48: lines sit at 24 and 40,
		// and the loop stops at 56.
		int texthight = (fm.bottom - fm.top);
		if (mIsCoverFlow) {
			x = mBookNameAreaLeftCoverFlow + mBookNameAreaWidth / 2;
			baseLineY = mBookNameAreaTopCoverFlow;
			breakY = mBookNameAreaTopCoverFlow + mBookNameAreaHeight
					- texthight;
		}
		else {
			x = mBookNameAreaLeft + mBookNameAreaWidth / 2;
			baseLineY = mBookNameAreaTop;
			breakY = mBookNameAreaTop + mBookNameAreaHeight - texthight;
		}
		int i = 0;
		for (; i < widths.length; i++) {
			// Stops once the baseline has reached breakY, so no line is drawn below the box.
			if (baseLineY >= breakY) {
				break;
			}
			int c = sb.charAt(i);
			textWidth += widths[i];
			// The current line has overflowed with character i, so it must end before i, unless
			// this is the last line.
			if (textWidth > mBookNameAreaWidth) {
				// The next line would pass breakY: characters i and i+1 become dots (appended if i
				// is the last one), and the text is drawn up to i+2.
				if (baseLineY + texthight > breakY) {
					// 最后一行放不下时以省略号结尾
					int endIndex = i + 1;
					sb.setCharAt(i, '.');
					if (nameLen < (endIndex + 1)) {
						sb.append('.');
					}
					else {
						sb.setCharAt((i + 1), '.');
					}
					canvas.drawText(sb, startIndex, (i + 1 + 1), x, baseLineY,
							textPaint);
					i = endIndex;
				}
				else if (c != 0x0020 && blankIndex >= 0) {
					if (blankIndex > startIndex) {
						// The line ends at the space, and i restarts from there.
						i = blankIndex;
						canvas.drawText(sb, startIndex, i, x, baseLineY,
								textPaint);
					}
					else {
						// The break would fall at the line start, so i goes back to startIndex and
						// the line is redrawn from there.
						i = startIndex;
						c = sb.charAt(i);
					}
				}
				else {
					canvas.drawText(sb, startIndex, i, x, baseLineY, textPaint);
				}

				// Advances one line and resets the width sum and break point for the text that
				// follows.
				baseLineY += texthight;
				startIndex = i;
				textWidth = 0;
				blankIndex = -1;
			}
			// A space marks a break point after itself. A character above 0xff clears it, so text
			// of such characters wraps at any character.
			if (c == 0x0020) {
				blankIndex = i + 1;
			}
			else if (c > 0xff) {
				blankIndex = -1;
			}
		}
		// Draws any characters left after the loop, provided a line is still free.
		if (startIndex < i && baseLineY < breakY) {
			canvas.drawText(sb, startIndex, i, x, baseLineY, textPaint);
		}
	}

	private void drawDownloadStatus(Canvas canvas) {
		Path path = new Path();
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(mLineHeight);
		// Right edge of the fill. For example, left 6, width 60, mPercent 0.5 and padding 1 give 6
		// + 30 - 1 = 35. Negative values are clamped to 0.
		int len = (int) (mDownloadAreaLeft + mDownloadAreaWidth
				* mbookStatus.progress - mPadding_all);
		if (len <= 0) {
			len = 0;
		}
		// The track spans the full width. The fill is inset by mPadding_all at its left, top and
		// bottom, and its right edge is len.
		mBackDrawable.setBounds(new Rect(mDownloadAreaLeft, mDownloadAreaTop,
				mDownloadAreaLeft + mDownloadAreaWidth, mDownloadAreaTop
						+ mLineHeight));
		mFrontDrawable.setBounds(new Rect(mDownloadAreaLeft + mPadding_all,
				mDownloadAreaTop + mPadding_all, len, mDownloadAreaTop
						+ mLineHeight
						- mPadding_all));

		mBackDrawable.draw(canvas);
		mFrontDrawable.draw(canvas);

		mPaint.setShader(null);
		mPaint.setMaskFilter(null);
		mPaint.setColor(0x99009900);
		// Each status draws a translucent dark circle at the cover centre, then an overlay in
		// translucent white: a triangle for 2, two vertical bars for 1, and two clock hands for 3.
		if (mbookStatus.status == 2) {
			mPaint.setColor(0x88000000);
			canvas.drawCircle(mCenter_x, mCenter_y, mRadius, mPaint);
			mPaint.setStrokeWidth(mLineHeight / 2);
			path.reset();
			path.moveTo(mdown_sanjiao_x1, mdown_sanjiao_y1 + mCoverTop);
			path.lineTo(mdown_sanjiao_x2, mdown_sanjiao_y2 + mCoverTop);
			path.lineTo(mdown_sanjiao_x3, mdown_sanjiao_y3 + mCoverTop);

			path.close();
			mPaint.setColor(0x88ffffff);
			canvas.drawPath(path, mPaint);
		}
		else if (mbookStatus.status == 1) {
			mPaint.setColor(0x88000000);
			canvas.drawCircle(mCenter_x, mCenter_y, mRadius, mPaint);
			mPaint.setStrokeWidth(mLineHeight / 2);

			mPaint.setColor(0x88ffffff);

			// The bars sit a quarter radius left and right of centre and reach half a radius up
			// and down.
			canvas.drawLine(mCenter_x - mRadius / 4, mCenter_y + mRadius / 2,
					mCenter_x - mRadius / 4, mCenter_y - mRadius / 2, mPaint);

			canvas.drawLine(mCenter_x + mRadius / 4, mCenter_y + mRadius / 2,
					mCenter_x + mRadius / 4, mCenter_y - mRadius / 2, mPaint);
		}
		else if (mbookStatus.status == 3) {
			mPaint.setColor(0x88000000);
			canvas.drawCircle(mCenter_x, mCenter_y, mRadius, mPaint);
			mPaint.setStrokeWidth(mLineHeight / 3);
			mPaint.setColor(0x88ffffff);
			// The hands run from the centre up, and to the right, for 5/6 of the radius.
			canvas.drawLine(mCenter_x, mCenter_y, mCenter_x, mCenter_y - mRadius
					* 5 / 6,
					mPaint);
			canvas
					.drawLine(mCenter_x, mCenter_y, mCenter_x + mRadius * 5
							/ 6,
							mCenter_y, mPaint);

		}
	}

	/**
	 * 绘制连载标记
	 */

	private void drawOnlineStatus(Canvas canvas) {
		// The badge bitmap is fetched once and cached on this instance; if the fetch returns null,
		// it is tried again on the next draw.
		if (mSerialBitmap == null) {
			mSerialBitmap = BitmapMgr.getInstance().getBitmap(R.drawable.cover_serial, null);
		}
		if (mSerialBitmap != null && !mIsCoverFlow) {
			canvas.drawBitmap(mSerialBitmap, mSerial_Left, mSerial_Top, null);
		}
		else if (mSerialBitmap != null) {
			canvas.drawBitmap(mSerialBitmap, mSerial_Left_c, mSerial_Top_c, null);
		}

	}

	/**
	 * Static forms of the cover geometry for callers without an instance. They convert the same dp
	 * constants with Util.dipToPixel.
	 */
	public static int getBookCoverRectLeft(Context context) {
		return Util.dipToPixel(context, COVER_LEFT);
	}

	public static int getBookCoverWidth(Context context) {
		return Util.dipToPixel(context, COVER_WIDTH);
	}

	public static int getBookCoverTop(Context context) {
		return Util.dipToPixel(context, COVER_TOP);
	}

	public static int getBookCoverHeight(Context context) {
		return Util.dipToPixel(context, COVER_HEIGHT);
	}

}
