/*
 * A clickable list row of one of three types, styled like ListItem but with type-specific
 * backgrounds and padding. When tapped, it adds its action string to the MainApp history and then
 * asks the load info to parse that action, showing the waitForLoadPageContent message. setImage
 * draws type 1300 covers on top of MList.defaultBack, so that static must already hold a bitmap.
 */
package com.torbedor.iReader.online.ctrllor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.activity.MainApp;
import com.torbedor.iReader.online.tools.BitmapTrans;
import com.torbedor.iReader.online.tools.Tool;

public class MListItem extends LinearLayout {
	/**
	 * Read when the row is tapped, not when the listener is made, so setAction can be called at
	 * any time before the tap.
	 */
	String action;
	private int type;
	private ImageView image;
	private TextView text1;
	private TextView text2;

	/**
	 * 添加列表项
	 * 
	 * @param context
	 *            上下文
	 * @param type
	 *            列表项类型
	 * */
	public MListItem(final Context context, int type) {
		super(context);
		this.type = type;
		LinearLayout listItemView = null;
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		// Type 1300 uses list_two_text on list_books_bg_0, 1301 uses list_one_text padded 10
		// pixels top and bottom on list_command_bg_0, and 1302 uses list_only_text on
		// list_command_bg_0. Views a layout lacks stay null.
		switch (type) {
		case 1300:
			listItemView = (LinearLayout) inflater.inflate(
					R.layout.list_two_text, null);
			image = (ImageView) listItemView.findViewById(R.id.listItemImg);
			text1 = (TextView) listItemView.findViewById(R.id.text1);
			text2 = (TextView) listItemView.findViewById(R.id.text2);
			this.addView(listItemView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			this.setBackgroundResource(R.drawable.list_books_bg_0);
			break;
		case 1301:
			listItemView = (LinearLayout) inflater.inflate(
					R.layout.list_one_text, null);
			image = (ImageView) listItemView.findViewById(R.id.listItemImg);
			text1 = (TextView) listItemView.findViewById(R.id.text1);
			listItemView.setPadding(0, 10, 0, 10);
			this.addView(listItemView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			this.setBackgroundResource(R.drawable.list_command_bg_0);
			break;
		case 1302:
			listItemView = (LinearLayout) inflater.inflate(R.layout.list_only_text,
					null);
			text1 = (TextView) listItemView.findViewById(R.id.text1);
			this.addView(listItemView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			this.setBackgroundResource(R.drawable.list_command_bg_0);
			break;
		}
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The cast needs the row's context to be MainApp. Any other context goes to
					// the catch, which only logs, so the tap loads nothing.
					MainApp activity = (MainApp) context;
					activity.getHistory().addHistory(action);
					activity.getLoadInfo().parseOPNP(action,
							R.string.waitForLoadPageContent, activity);
				} catch (ClassCastException e) {
					Tool.print("ClassCastException:内存不足或MainApp类转换错误");
				}
			}
		});
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * 设置图标
	 * 
	 * @param bitmap
	 *            图标
	 * **/
	public void setImage(Bitmap bitmap) {
		// A null bitmap is ignored and the row keeps its current image; type 1302 has no image
		// view and matches no case.
		if (bitmap != null) {
			switch (type) {
			case 1300:
				// Type 1300 shows the cover merged onto MList.defaultBack rather than the raw
				// bitmap.
				image.setImageBitmap(BitmapTrans.mergerTwoBitmap(MList.defaultBack, bitmap,5,0));
				break;
			case 1301:
				image.setImageBitmap(bitmap);
				break;
			}
		}
	}

	/**
	 * 设置图标的边距
	 * 
	 * @param left
	 *            左边距
	 * @param top
	 *            上边距
	 * @param right
	 *            右边距
	 * @param bottom
	 *            下边距
	 * */
	public void setImagePadding(int left, int top, int right, int bottom) {
		// Needs type 1300 or 1301, since image stays null for 1302.
		image.setPadding(left, top, right, bottom);
	}

	/**
	 * 设置列表项文本1
	 * */
	public void setText1(String str, int textColor, int textSize, int style) {
		this.text1.setText(str);
		this.text1.setTextColor(textColor);
		this.text1.setTextSize(textSize);
		this.text1.setTypeface(Typeface.MONOSPACE, style);
	}

	public void setText1Padding(int left, int top, int right, int bottom) {
		this.text1.setPadding(left, top, right, bottom);
	}

	/**
	 * 设置列表项文本2
	 * */
	public void setText2(String str, int textColor, int textSize, int style) {
		// Only type 1300 inflates text2.
		this.text2.setText(str);
		this.text2.setTextColor(textColor);
		this.text2.setTextSize(textSize);
		this.text2.setTypeface(Typeface.MONOSPACE, style);
	}

	public void setText2Padding(int left, int top, int right, int bottom) {
		this.text2.setPadding(left, top, right, bottom);
	}
}
