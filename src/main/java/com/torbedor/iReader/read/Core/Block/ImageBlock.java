/*
 * An image record, one unit long: the picture's bytes start at mStartByte in the book's file and
 * are read through the reader's file. It lays out on a line of its own, scaled down to fit the
 * page.
 */
package com.torbedor.iReader.read.Core.Block;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.torbedor.iReader.JNI.IJniFile;
import com.torbedor.iReader.read.Core.AbsPainter;
import com.torbedor.iReader.read.Core.Class.AlignType;
import com.torbedor.iReader.read.Core.Class.Positon;
import com.torbedor.iReader.read.Core.CoreContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ImageBlock extends AbsStreamBlock
{
	/** The most bytes one picture may take. */
	private static final int MAX_IMAGE_BYTES = 4 << 20;
	private int mWidth, mHeight;
	private AlignType mAlign = AlignType.center;
	private String mNote, mLink, mSource, mTitle;
	private Bitmap mBitmap;
	private IJniFile mFile;

	public ImageBlock(long startByte, ImageStyle style)
	{
		mStartByte = startByte;
	}

	public void setImageWidth(int width)
	{
		mWidth = width;
	}

	public void setImageHeight(int height)
	{
		mHeight = height;
	}

	public void setWidth(int width)
	{
		setImageWidth(width);
	}

	public void setHeight(int height)
	{
		setImageHeight(height);
	}

	/** 0 none, 1 left, 2 right, 3 center (AlignType's order). */
	public void setImageAlign(byte align)
	{
		mAlign = align >= 0 && align < AlignType.values().length ? AlignType.values()[align] : AlignType.center;
	}

	public void setAlign(byte align)
	{
		setImageAlign(align);
	}

	public void setNote(String note)
	{
		mNote = note;
	}

	public void setLink(String link)
	{
		mLink = link;
	}

	public void setSource(String source)
	{
		mSource = source;
	}

	public void setTitle(String title)
	{
		mTitle = title;
	}

	@Override
	public int getLength()
	{
		return 1;
	}

	private byte[] read()
	{
		ByteBuffer buf = mFile == null ? null : mFile.readBuffer(mStartByte, MAX_IMAGE_BYTES);
		if (buf == null)
			return null;
		byte[] data = new byte[buf.remaining()];
		buf.get(data);
		return data;
	}

	private Bitmap load(CoreContext ctx)
	{
		mFile = ctx.mReader.getJniFile();
		if (mBitmap == null)
		{
			byte[] data = read();
			if (data != null)
				mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return mBitmap;
	}

	@Override
	public int buildAbsBlock(CoreContext ctx, Positon p, String searchWords, int len)
	{
		AbsPainter painter = ctx.mPainter;
		LinePaintBlockManager lines = painter.mLinePaintBlockManager;
		Bitmap bitmap = load(ctx);
		float w = mWidth > 0 ? mWidth : bitmap != null ? bitmap.getWidth() : 0;
		float h = mHeight > 0 ? mHeight : bitmap != null ? bitmap.getHeight() : 0;
		float maxW = painter.getCanPaintWidth() - mMarginLeft - mMarginRight;
		float maxH = painter.getCanPaintHeight() - mMarginTop - mMarginBottom;
		float scale = Math.min(1f, Math.min(w > 0 ? maxW / w : 1f, h > 0 ? maxH / h : 1f));
		if (lines.mCurLine.getLineWidth() > 0)
			lines.addNewLinePaintBlock(false);
		Picture picture = new Picture(p, bitmap, mAlign, mMarginLeft, w * scale, h * scale,
				mNote != null ? mNote : mTitle != null ? mTitle : mSource, mLink);
		picture.mBlock = new AbsPaintBlock.Source();
		picture.mBlock.mStreamBlock = this;
		picture.mBlock.mPosition = Positon.createFromString(p.getPositionString());
		lines.addPaintBlock(picture, false);
		lines.mCurLine.mMarginTop = mMarginTop;
		lines.mCurLine.mMarginBottom = mMarginBottom;
		lines.addNewLinePaintBlock(false);
		painter.mX = 0;
		return 1;
	}

	/** The laid-out picture: zoomable, and it shows its note or title when tapped. */
	private static class Picture extends PaintBlock_Text
	{
		private final Bitmap mBitmap;
		private final float mLead;
		private final String mTip;

		Picture(Positon p, Bitmap bitmap, AlignType align, float lead, float width, float height, String tip, String link)
		{
			super(p.mChapIndex, p.mStreamBlockIndex, "", new int[] { 0, 1 }, null, link, align, false, 0, lead + width, height);
			mBitmap = bitmap;
			mLead = lead;
			mTip = tip;
		}

		@Override
		public void drawToCanvas(Canvas canvas, Paint p, float x, float y)
		{
			mLeft = x + mLead;
			mTop = y - getPaintHeight();
			if (mBitmap != null)
				canvas.drawBitmap(mBitmap, null, new RectF(mLeft, mTop, x + getPaintWidth(), y), null);
		}

		@Override
		public boolean canAlignCenter_SingleInline()
		{
			return true;
		}

		@Override
		public InputStream getImageInputStream()
		{
			byte[] data = ((ImageBlock) mBlock.mStreamBlock).read();
			return data == null ? null : new ByteArrayInputStream(data);
		}

		@Override
		public boolean canZoom()
		{
			return mBitmap != null;
		}

		@Override
		public boolean canShowByImg()
		{
			return mBitmap != null;
		}

		@Override
		public boolean canShowTip()
		{
			return mTip != null;
		}

		@Override
		public String getPaintBlockTipString()
		{
			return mTip;
		}
	}
}
