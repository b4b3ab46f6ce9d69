/*
 * Renders a parsed Opnp_Layout_Text in one of two ways. Without an action it becomes a single
 * styled label. With an action it becomes a clickable TextGrid, whose item clicks forward the
 * item's action, type and tag id to Opnp_View_Parser.sParser.
 */
package com.torbedor.iReader.online.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.ctrllor.TextGrid;
import com.torbedor.iReader.online.ctrllor.TextItem;
import com.torbedor.iReader.online.parser.Opnp_Layout_Text;

/**
 * 文字标签
 */
public class Opnp_View_Layout_Text extends LinearLayout{
	
	public Activity activity;
	public Context context;
	public Opnp_Layout_Text text;
	
	public Opnp_View_Layout_Text(Activity activity, Context context, Opnp_Layout_Text _text){
		super(context);
		this.activity = activity;
		this.context = context;
		this.text = _text;

		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(VERTICAL);
	}
	
	public LinearLayout render(){
		
		this.setPadding(text.getPaddingLeft(), text.getPaddingTop(), text.getPaddingRight(), text.getPaddingBottom());
		
		// A max of -2000 treats the background value as a colour; the -100 check below can then
		// replace it with the title drawable.
		if(text.getMax() == -2000){
			this.setBackgroundColor(Opnp_View_Parser.getColor(text.getBackGround()));
		}
		
		if(text.getTextAction() == null){
			if(text.getBackGround()== -100)
				this.setBackgroundResource(R.drawable.titlebg01);
			TextView mText = new TextView(context);
			mText.setTextColor(Opnp_View_Parser.getColor(text.getTextColor()));
			mText.setTextSize(text.getTextSize());
			mText.setText(text.getTextStr().trim());
			int bold = 0;
			if( text.getStyle() == 1101 ){
				bold = Typeface.BOLD;
			}
			mText.setTypeface(Typeface.MONOSPACE, bold);
			// 1200, 1201 and 1209 map to left, right and centre alignment; any other value keeps
			// the TextView's default gravity.
			switch(text.getAlgin()){
			    case 1200 : mText.setGravity(Gravity.LEFT);break;
			    case 1201 : mText.setGravity(Gravity.RIGHT);break;
			    case 1209 : mText.setGravity(Gravity.CENTER);break;
			}
			this.addView(mText);
		}else{
			TextGrid mTextGrid = new TextGrid(context);
			mTextGrid.addItem(text, text.getBackGround()==-100);
			mTextGrid.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Each grid cell carries its TextItem as the view tag, so the click reads the
					// clicked item's own text data rather than this element's. The execute flag is
					// always false.
					TextItem mItem = (TextItem) view.getTag();
					Opnp_View_Parser.sParser.onClick(
							mItem.text.getTextAction(),
							false,
							mItem.text.getTextType(),0,
							mItem.text.getTagId());
				}
			});
			this.addView(mTextGrid);
		}
		return this;
	}
}
