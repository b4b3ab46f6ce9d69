/*
 * The style of a run of text, applied to an Android Paint by getPaint relative to a base paint.
 * Size is a relative increase, and a font color of 0 means the base paint's color. or merges
 * another style in by replacing colors and adding flags. All instances share one static
 * FontMetricsInt.
 */
package com.torbedor.iReader.read.Core.Class;

import android.graphics.Paint;

import com.torbedor.iReader.app.FontMgr;

public class TextStyle {
	
	/**
	 * The fraction of the base size that is added: 0.5 on a 20px base gives 30px.
	 */
	float fontSizeIncrease;
	
	float textSize;
	
	String fontFamily;

	int fontColor;

	int bgColor;

	boolean bold;

	boolean italic;

	boolean underline;

	boolean strikeThru;
	
	static final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();

	public final int getBgColor()
	{
		return bgColor;
	}

	public final int getFontColor()
	{
		return fontColor;
	}
	
	public TextStyle()
	{
		fontSizeIncrease = 0;
		fontColor = 0;
		bgColor = 0;
	}

	public TextStyle(int fontSize, int fontColor, int bgColor, boolean bold, boolean italic,
			boolean underline, boolean strikeThru) {
		// fontSize is stored as the size increase, so 1 doubles the base size.
		this.fontSizeIncrease = fontSize;
		this.fontColor = fontColor;
		this.bgColor = bgColor;
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
		this.strikeThru = strikeThru;
	}

	public final Paint getPaint(Paint paint,Paint basePaint)
	{
		// textSize is taken from basePaint on every call, replacing any value set through
		// setFontSize.
		textSize = basePaint.getTextSize();
		float size = textSize + fontSizeIncrease * textSize;
		
		// The base color replaces 0 for this call only, so a change of base color is followed.
		int color = fontColor;
		if(color == 0) {
			color = basePaint.getColor();
		}
	
		paint.setTextSize(size);
		paint.setColor(color);
		paint.setFakeBoldText(bold);
		// Italic is imitated by skewing the glyphs, since the paint gets no italic typeface.
		paint.setTextSkewX(italic ? -0.25f : 0);
		// Strike-through is on if either this style or the base paint has it.
		paint.setStrikeThruText(strikeThru | basePaint.isStrikeThruText());
		paint.setUnderlineText(underline);
		paint.getFontMetricsInt(fontMetrics);
		// The base typeface is set first, so a null fontFamily still replaces whatever typeface
		// paint carried.
		paint.setTypeface(basePaint.getTypeface());
		
		if(fontFamily != null) {
			paint.setTypeface(FontMgr.getInstance().getTypeface(fontFamily));
		}
		
		return paint;
	}
	
	/**
	 * combine style to this style
	 */
	public final void or(TextStyle charStyle)
	{
		// Colors are replaced only when charStyle sets them. Flags can only turn on, and size and
		// font family are left as they were.
		if(charStyle.fontColor != 0) {
			fontColor = charStyle.fontColor;
		}
		if(charStyle.bgColor != 0) {
			bgColor = charStyle.bgColor;
		}
		bold |= charStyle.bold;
		italic |= charStyle.italic;
		underline |= charStyle.underline;
		strikeThru |= charStyle.strikeThru;
	}

	/**
	 * Clear up all styles
	 */
	public final void reset()
	{
		// fontFamily is not cleared.
		fontSizeIncrease = 0;
		fontColor = 0;
		bgColor = 0;
		bold = false;
		italic = false;
		underline = false;
		strikeThru = false;
	}
	
	/**
	 * set all styles
	 */
	public final void set(int fontSize, int fontColor, int bgColor, boolean bold, boolean italic,
			boolean underline, boolean strikeThru)
	{
		this.fontSizeIncrease = fontSize;
		this.fontColor = fontColor;
		this.bgColor = bgColor;
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
		this.strikeThru = strikeThru;
	}
	
	/**
	 * set all styles with same style
	 */
	public final void set(TextStyle charStyle)
	{
		// fontFamily and textSize are not copied.
		this.fontSizeIncrease = charStyle.fontSizeIncrease;
		this.fontColor = charStyle.fontColor;
		this.bgColor = charStyle.bgColor;
		this.bold = charStyle.bold;
		this.italic = charStyle.italic;
		this.underline = charStyle.underline;
		this.strikeThru = charStyle.strikeThru;
	}
	
	public final void setBgColor(int bgColor)
	{
		this.bgColor = bgColor;
	}
	
	public final void setBold(boolean blod)
	{
		this.bold = blod;
	}
		
	public final void setColor(int fontColor, int bgColor)
	{
		this.fontColor = fontColor;
		this.bgColor = bgColor;
	}
	
	public final void setFontColor(int fontColor)
	{
		this.fontColor = fontColor;
	}
	
	public final void setFontFamily(String fontFamily){
		this.fontFamily = fontFamily;
	}
	
	public final void setFontSize(float fontSize)
	{
		this.textSize = fontSize;
	}
	
	public final void setFontSizeIncrease(float fontSize)
	{
		this.fontSizeIncrease = fontSize;
	}

	public final void setItalic(boolean italic)
	{
		this.italic = italic;
	}
	
	public final void setStrikeThru(boolean strikeThru)
	{
		this.strikeThru = strikeThru;
	}
	
	public final void setUnderLine(boolean underline)
	{
		this.underline = underline;
	}
}
