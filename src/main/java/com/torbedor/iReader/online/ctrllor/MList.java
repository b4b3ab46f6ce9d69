/*
 * A vertical list of MListItem rows built from parsed Opnp_Layout_ListItem data. addItem creates
 * and styles a row, registers its image source with Opnp_View_Parser.imgStruct and tags it with a
 * running index. It does not add the row to this layout; setAdapter adds a list of such rows as
 * child views, in order. The constructor also decodes the static defaultBack bitmap that MListItem
 * draws type 1300 covers onto, so an MList must exist before those covers are set.
 */
package com.torbedor.iReader.online.ctrllor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.parser.Opnp_Layout_ListItem;
import com.torbedor.iReader.online.view.Opnp_View_Parser;

import java.util.ArrayList;

public class MList extends LinearLayout
{
	/**
	 * The next tag to hand out, which rises by one on each getTagIndex call.
	 */
	private int tagIndex = 0;
	public static Bitmap defaultBack;
	public MList(Context context)
	{
		super(context);
		// Every new MList decodes this again into the static field, and all rows use the latest
		// copy.
		defaultBack=BitmapFactory.decodeResource(getResources(), R.drawable.list_default_book);
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(LinearLayout.VERTICAL);
	}
	/**
	 *添加列表项
	 *@param listItem 列表项元素
	 **/
	public MListItem addItem(Opnp_Layout_ListItem listItem,int type,int listItemImgWid,int listItemImgHei)
	{
		MListItem item = new MListItem(this.getContext(),type);
		switch(type)
		{
		case 1300:
			// For type 1300 a null listItem leaves the row unstyled, but the row is still tagged
			// and returned. Types 1301 and 1302 read listItem without a check, so they need a
			// non-null one.
			if(listItem!=null)
			{
				// Registers the image source with the requested width and height; this method does
				// not put a bitmap on the row.
				Opnp_View_Parser.imgStruct.addImage(listItem.getImage().getImageSrc(), listItemImgWid, 0, listItemImgHei);
				
				// For example, " 《Title》 " becomes "Title" after the trim and both replacements.
				String txt1 = listItem.getText1().getTextStr().trim().replace("《","").replace("》","");//去掉“《”和“》”
				int color1 = listItem.getText1().getTextColor();
				int size1 = listItem.getText1().getTextSize();
				// Style code 1101 maps to bold, and any other value maps to normal.
				int style1 = listItem.getText1().getStyle()==1101?Typeface.BOLD:Typeface.NORMAL;
				
				
				String txt2 = listItem.getText2().getTextStr().trim().replace("《","").replace("》","");//去掉“《”和“》”
				int color2 = listItem.getText2().getTextColor();
				int size2 = listItem.getText2().getTextSize();
				int style2 = listItem.getText2().getStyle()==1101?Typeface.BOLD:Typeface.NORMAL;
				
				item.setText1(txt1, Opnp_View_Parser.getColor(color1), size1, style1);
				item.setText2(txt2, Opnp_View_Parser.getColor(color2), size2, style2);
				
			
				item.setText1Padding(listItem.getText1().getPaddingLeft(),listItem.getText1().getPaddingTop(),
						listItem.getText1().getPaddingRight(),listItem.getText1().getPaddingBottom());
				
				item.setText2Padding(listItem.getText2().getPaddingLeft(),listItem.getText2().getPaddingTop(),
						listItem.getText2().getPaddingRight(),listItem.getText2().getPaddingBottom());
				item.setImagePadding(listItem.getImage().getPaddingLeft(),listItem.getImage().getPaddingTop(),
						listItem.getImage().getPaddingRight(),listItem.getImage().getPaddingBottom());
				
			}
			
			break;
		case 1301:
			Opnp_View_Parser.imgStruct.addImage(listItem.getImage().getImageSrc(), listItemImgWid, 0, listItemImgHei);
			String txt = listItem.getText1().getTextStr().trim().replace("《","").replace("》","");//去掉“《”和“》”
			int color = listItem.getText1().getTextColor();
			int size = listItem.getText1().getTextSize();
			int style = listItem.getText1().getStyle()==1101?Typeface.BOLD:Typeface.NORMAL;
			item.setText1(txt, Opnp_View_Parser.getColor(color), size, style);
			item.setText1Padding(listItem.getText1().getPaddingLeft(),listItem.getText1().getPaddingTop(),
					listItem.getText1().getPaddingRight(),listItem.getText1().getPaddingBottom());
			item.setImagePadding(listItem.getImage().getPaddingLeft(),listItem.getImage().getPaddingTop(),
					listItem.getImage().getPaddingRight(),listItem.getImage().getPaddingBottom());
			break;
		case 1302:
			String txt3 = listItem.getText1().getTextStr().trim().replace("《","").replace("》","");//去掉“《”和“》”
			int color3 = listItem.getText1().getTextColor();
			int size3 = listItem.getText1().getTextSize();
			int style3 = listItem.getText1().getStyle()==1101?Typeface.BOLD:Typeface.NORMAL;
			item.setText1(txt3, Opnp_View_Parser.getColor(color3), size3, style3);
			item.setText1Padding(listItem.getText1().getPaddingLeft(),listItem.getText1().getPaddingTop(),
					listItem.getText1().getPaddingRight(),listItem.getText1().getPaddingBottom());
			break;
		}
		// Tags run 0, 1, 2 and onward in call order, across all row types.
		item.setTag(this.getTagIndex());
		
		return item;
	}
	/**
	 * 添加适配器
	 * 
	 * @param listDatas
	 * */
	public void setAdapter(ArrayList listDatas)
	{
		for(int i=0;i<listDatas.size();i++)
		{
			// Each element must be a View that has no parent yet, or addView throws.
			this.addView((View)listDatas.get(i));
		}
	}
	public int getTagIndex()
	{
		// Post-increment returns the current value before raising it, so the first call gives 0
		// and the next gives 1.
		return this.tagIndex++;
	}
}
