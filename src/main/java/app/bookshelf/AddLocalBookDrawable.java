/*
 * Draws a translucent filled rectangle with a centred text label, plus a small triangle that hangs
 * below the rectangle's bottom-right corner. The constructor loads the paints, colours and label
 * from app resources. setCompactSize then picks the text size and the corner and bottom-offset
 * sizes, and measures the label. onBoundsChange uses those values to build the corner path and
 * work out where the text goes, and draw only reads the results. setCompactSize must therefore run
 * before the bounds are set; otherwise textBounds stays all zero and the text is not centred.
 */
package app.bookshelf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import app.reader.chapend.ThemeColors;

// 添加本地书籍 ICON
public class AddLocalBookDrawable extends BitmapDrawable {

    public static final int ICON_SIZE = Util.dipToPixel2(APP.getAppContext(), 20);
    public static final int PADDING = Util.dipToPixel2(APP.getAppContext(), 5);
    public static final int RADIUS = Util.dipToPixel2(APP.getAppContext(), 3);
    public Paint bgPaint;
    public Path cornerPath;
    public TextPaint textPaint;
    public int cornerSize;
    public int bottomOffset;
    public String text;
    public Rect textBounds;
    public int textX;
    public int textY;

    public AddLocalBookDrawable() {
        initPaints();
    }

    public void initPaints() {
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(ThemeColors.withAlpha(APP.getAppContext().getResources().getColor(R.color.colorContent), .5f));

        cornerPath = new Path();
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getAppContext().getResources().getColor(R.color.color_fffcfcfc));
        textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 9));
        textBounds = new Rect();
        text = APP.getAppContext().getString(R.string.bookshelf_add_local_book);

    }

    /**
     * Photo mode measures the label at 5sp, otherwise at 9sp. The measured width in textBounds is
     * what onBoundsChange uses to centre the text horizontally.
     */
    public void setCompactSize(boolean photoMode, int cornerSize, int bottomOffset) {
        this.cornerSize = cornerSize;
        this.bottomOffset = bottomOffset;
        if (photoMode) {
            textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 5));
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        } else {
            textPaint.setTextSize(Util.sp2px(APP.getAppContext(), 9));
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The background stops bottomOffset pixels above the bottom of the bounds, leaving a strip
        // for the corner triangle.
        canvas.drawRect(getBounds().left, getBounds().top, getBounds().right, getBounds().bottom - bottomOffset, bgPaint);
        // textY marks the top of the text box. ascent() is negative, so subtracting it moves down
        // to the baseline.
        canvas.drawText(text, textX, textY - textPaint.ascent(), textPaint);
        canvas.drawPath(cornerPath, bgPaint);
    }


    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        cornerPath.reset();
        // The triangle is measured from height() rather than bottom. Its right angle sits at the
        // rectangle's bottom-right corner and its legs run cornerSize up to that corner from below
        // and cornerSize leftward along the edge.
        cornerPath.moveTo(getBounds().right, getBounds().height() - bottomOffset + cornerSize);
        cornerPath.lineTo(getBounds().right, getBounds().height() - bottomOffset);
        cornerPath.lineTo(getBounds().right - cornerSize, getBounds().height() - bottomOffset);
        cornerPath.close();
        int textWidth = getBounds().width();
        // Example: bounds 100 px wide and a label 60 px wide give textX = (100 - 60) / 2 = 20.
        textX = (textWidth - (textBounds.right - textBounds.left)) / 2;
        int textHeight = (int) (textPaint.descent() - textPaint.ascent());
        // Example: height 80, bottomOffset 10 and a text height of 12 give textY = (80 - 10 - 12)
        // / 2 = 29, which centres the text inside the drawn rectangle.
        textY = (getBounds().height() - bottomOffset - textHeight) / 2;
    }
}
