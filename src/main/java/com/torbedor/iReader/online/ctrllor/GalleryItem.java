/*
 * A gallery cell that inflates gallery_item, wraps it at full width, and lets callers set its
 * background bitmap, caption text and a row of page indicators. The action string is only stored
 * and returned here. The constructor casts the context to Activity to get its inflater, so the
 * cell must be built from an Activity.
 */
package com.torbedor.iReader.online.ctrllor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.tools.Tool;

public class GalleryItem extends LinearLayout
{
	TextView text;
	RelativeLayout rGallery;
	LinearLayout lImage;
	String action;
	public GalleryItem(Context context)
	{
		super(context);
		LayoutInflater inflater =((Activity)context).getLayoutInflater();
		RelativeLayout listItemView = (RelativeLayout)inflater.inflate(R.layout.gallery_item, null);
		rGallery = (RelativeLayout)listItemView.findViewById(R.id.rGallery);
		text=(TextView)listItemView.findViewById(R.id.title);
		lImage=(LinearLayout)listItemView.findViewById(R.id.lImage);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		listItemView.setLayoutParams(lp);
		this.addView(listItemView);
	}
	public void setImageAction(String action)
	{
		this.action=action;
	}
	public String getImageAction()
	{
		return action;
	}
	public void setBackImage(Bitmap bitmap)
	{
		// Reads the bitmap's size for logging before using it, so bitmap must not be null.
		Tool.print("#################gallery:w = "+bitmap.getWidth()+"|h = "+bitmap.getHeight());
		rGallery.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}
	public void setText(String str,int color,int size,int style,int paddingLeft,int paddingTop,int paddingRight,int paddingBottom)
	{
		this.text.setText(str);
		this.text.setTextColor(color);
		// With one argument, setTextSize treats size as scaled pixels.
		this.text.setTextSize(size);
		this.text.setTypeface(Typeface.MONOSPACE, style);
		this.text.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
	public void setLImage(int count,int currIndex)
	{
		// Clears the old indicator row first, so each call leaves exactly one row in lImage.
		lImage.removeAllViews();
		lImage.addView(getImageBar(count,currIndex));
		lImage.postInvalidate();
	}
	public void setDefaultHei(int hei)
	{
		// Fixes the rGallery area at hei pixels high and full width.
		rGallery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, hei));
	}
	/**
	 * Builds count indicator icons, and only index currIndex gets icon_turns_current. For count 4
	 * and currIndex 2 the third icon is highlighted. A currIndex outside 0..count-1 highlights
	 * none, and a count of 0 gives an empty row.
	 */
	private LinearLayout getImageBar(int count,int currIndex)
	{
		LinearLayout barLinear=new LinearLayout(this.getContext());
		barLinear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		barLinear.setOrientation(LinearLayout.HORIZONTAL);
		for(int i=0;i<count;i++)
		{
			ImageView imageBar=new ImageView(this.getContext());
			imageBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			if(i==currIndex)
				imageBar.setBackgroundResource(R.drawable.icon_turns_current);
			else
				imageBar.setBackgroundResource(R.drawable.icon_turns);
			barLinear.addView(imageBar);
		}
		return barLinear;
	}
}
