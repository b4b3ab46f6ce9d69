/*
 * A Drawable that draws a short text, such as a count, centered over a theme background tinted
 * with a theme color. setText stores the text and, when autoSize is on, sets square bounds fitted
 * to it. draw does nothing while the text is empty, and otherwise stretches the background to the
 * bounds and centers the white bold text. Alpha and color filter requests are ignored, and the
 * opacity is reported as UNKNOWN.
 */
package app.bookshelf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;

public class FolderCountBadge extends Drawable {
	public final Context context;
	public final Drawable background;
	public final Paint textPaint;
	public String text = "";
	public final int padding;
	public final boolean autoSize;

	public FolderCountBadge(Context context, boolean autoSize) {
		// The defaults are the bookshelf_edit_num background and 10dp text.
		this(context, autoSize, R.drawable.bookshelf_edit_num, Util.dipToPixel(context, 10));
	}

	public FolderCountBadge(Context context, boolean autoSize, int bgRes, int textSize) {
		this.context = context;
		this.autoSize = autoSize;
		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(textSize);

		// background
		background = ThemeManager.getInstance().getDrawable(bgRes);
		// SRC_ATOP tints only the opaque pixels of the background, so its shape is kept.
		background.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_image_color2), PorterDuff.Mode.SRC_ATOP);

		padding = Util.dipToPixel2(context, 1);
	}

	public void setText(String msg) {
		text = msg;

		if (autoSize) {
			Rect bounds = new Rect();
			// With autoSize on, msg must not be null, because its length is read here.
			textPaint.getTextBounds(msg, 0, msg.length(), bounds);
			int size = Math.max(bounds.width(), bounds.height());
			// The bounds are square, sized from the larger text dimension. Example: text measuring
			// 20 by 14 gives a side of 20 plus 8dp on each side, in both width and height.
			setBounds(new Rect(0, 0, size + Util.dipToPixel(APP.getAppContext(), 8) * 2, size + Util.dipToPixel(APP.getAppContext(), 8) * 2));
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (background == null || TextUtils.isEmpty(text)) {
			return;
		}

		Rect bounds = getBounds();
		background.setBounds(bounds);
		background.draw(canvas);
		RectF rectF = new RectF(bounds);
		UiUtil.drawTextLine(canvas, text, rectF, Gravity.CENTER, textPaint, -padding);
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}
}
