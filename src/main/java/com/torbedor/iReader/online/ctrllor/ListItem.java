/*
 * A list row whose layout depends on its type. Type 1300 inflates list_two_text with an image and
 * two texts, 1301 inflates list_one_text with an image and one text, and 1302 inflates
 * list_only_text with text only. The setters then style the views found in that layout. A view the
 * layout lacks stays null, so setImage and setImagePadding need type 1300 or 1301, and setText2
 * and setText2Padding need 1300.
 */
package com.torbedor.iReader.online.ctrllor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;

public class ListItem extends LinearLayout
{
	private ImageView image;
	private TextView text1;
	private TextView text2;
	
	/**
	 * 添加列表项
	 * 
	 * @param context 上下文
	 * @param type 列表项类型
	 * */
	public ListItem(Context context,int type)
	{
		super(context);
		LinearLayout listItemView=null;
		// Casts context to Activity for its inflater, so the row must be created from an Activity.
		LayoutInflater inflater =((Activity)context).getLayoutInflater();	
		switch(type)
		{
		case 1300:
			listItemView = (LinearLayout)inflater.inflate(R.layout.list_two_text, null);
			image = (ImageView)listItemView.findViewById(R.id.listItemImg);
			text1=(TextView)listItemView.findViewById(R.id.text1);
			text2=(TextView)listItemView.findViewById(R.id.text2);
			break;
		case 1301:
			listItemView = (LinearLayout)inflater.inflate(R.layout.list_one_text, null);
			image = (ImageView)listItemView.findViewById(R.id.listItemImg);
			text1=(TextView)listItemView.findViewById(R.id.text1);
			break;
		case 1302:
			listItemView = (LinearLayout)inflater.inflate(R.layout.list_only_text, null);
			text1=(TextView)listItemView.findViewById(R.id.text1);
			break;
		}
		// The chosen layout fills the row's width and wraps its height, over the list_books_bg_0
		// background for every type.
		this.addView(listItemView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.setBackgroundResource(R.drawable.list_books_bg_0);
		
	}
	
	/**
	 * 设置图标
	 * 
	 * @param bitmap 图标
	 * **/
	public void setImage(Bitmap bitmap)
	{
		this.image.setImageBitmap(bitmap);
	}
	
	/**
	 *  设置图标的边距
	 *  
	 *  @param left 左边距
	 *  @param top  上边距
	 *  @param right 右边距
	 *  @param bottom 下边距
	 *  */
	public void setImagePadding(int left,int top,int right,int bottom)
	{
		image.setPadding(left,top,right,bottom);
	}
	
	/**
	 * 设置列表项文本1
	 * */
	public void setText1(String str,int textColor,int textSize,int style)
	{
		this.text1.setText(str);
		this.text1.setTextColor(textColor);
		// With one argument, setTextSize treats textSize as scaled pixels.
		this.text1.setTextSize(textSize);
		// style is a Typeface style constant such as Typeface.BOLD, and the family is always
		// monospace.
		this.text1.setTypeface(Typeface.MONOSPACE, style);
	}
	
	public void setText1Padding(int left,int top,int right,int bottom)
	{
		this.text1.setPadding(left, top, right, bottom);
	}
	
	/**
	 * 设置列表项文本2
	 * */
	public void setText2(String str,int textColor,int textSize,int style)
	{
		// Only type 1300 finds a text2 view.
		this.text2.setText(str);
		this.text2.setTextColor(textColor);
		this.text2.setTextSize(textSize);
		this.text2.setTypeface(Typeface.MONOSPACE, style);
	}
	
	public void setText2Padding(int left,int top,int right,int bottom)
	{
		this.text2.setPadding(left, top, right, bottom);
	}
}
