/*
 * Draws a shelf folder tile. It fills the bounds with the theme's folder color, cuts the title to
 * the leading characters that fit the width, and draws that text centered.
 */
package app.bookshelf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

/**
 * 书架定制文件夹背景
 */
public class FolderDrawable extends BitmapDrawable {
	public Paint fillPaint;
	public TextPaint textPaint;
	public String title;
	/**
	 * These pixel sizes are computed once when the class loads, using the application context, so
	 * that context must already exist by then.
	 */
	public static final int HORIZONTAL_PADDING = Util.dipToPixel2(APP.getAppContext(), 20);
	public static final int TEXT_PADDING = Util.dipToPixel2(APP.getAppContext(), 3 * 2);
	public int textX;
	public int textY;

	public FolderDrawable() {
		initPaints();
	}

	public void initPaints() {
		fillPaint = new Paint();
		fillPaint.setColor(ThemeManager.getInstance().getColor(R.color.theme_bookshelf_floder_color));
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_fffcfcfc));
		textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 12));
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRect(getBounds(), fillPaint);
		if (TextUtils.isEmpty(title)) {
			return;
		}
		int length = title.length();
		float[] widths = new float[length];
		textPaint.getTextWidths(title, widths);
		float textW = 0.0F;
		// Example: if maxW is 82 and every character is 12 wide, six characters fit (72 in total)
		// and the seventh (84) ends the loop.
		float maxW = getBounds().width() - TEXT_PADDING;
		// number of leading characters that fit into the available width
		int i = 0;
		for (int w = 0; w < length; w++) {
			textW += widths[w];
			if (textW > maxW) {
				break;
			}
			i++;
		}
		String t = title.substring(0, i);

		Rect rect = new Rect();
		textPaint.getTextBounds(t, 0, t.length(), rect);
		// textX and textY are recomputed on every draw. textY is the top of the vertically
		// centered line, and subtracting the negative ascent moves it down to the baseline.
		textX = (getBounds().width() - (rect.right - rect.left)) / 2;
		textY = (getBounds().height() - ((int) (textPaint.descent() - textPaint.ascent()))) / 2;
		canvas.drawText(t, textX, (float) textY - textPaint.ascent(), textPaint);
	}
}
