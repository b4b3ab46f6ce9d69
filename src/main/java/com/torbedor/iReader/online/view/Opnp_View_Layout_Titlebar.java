/*
 * Fills the titlebar1 layout from a parsed Opnp_Layout_TitleBar: its background, the optional left
 * and right buttons, and a cleaned-up title. A missing button is hidden but keeps its space. The
 * left button routes to sParser.onTitleBarLeftButtonClick; the right one sets
 * Opnp_View_Parser.isMyBookRight and then calls sParser.onClick.
 */
package com.torbedor.iReader.online.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.parser.Opnp_Layout_Button;
import com.torbedor.iReader.online.parser.Opnp_Layout_Text;
import com.torbedor.iReader.online.parser.Opnp_Layout_TitleBar;

/**
 *	标题栏标签
 *
 */
public class Opnp_View_Layout_Titlebar extends LinearLayout{

	public Activity activity;
	public Context context;
	public Opnp_Layout_TitleBar titlebar;

	public Opnp_View_Layout_Titlebar(Activity activity, Context context, Opnp_Layout_TitleBar _titlebar){
		super(context);
		this.activity = activity;
		this.context = context;
		this.titlebar = _titlebar;

		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(HORIZONTAL);
	}
	
	public LinearLayout render(){
		
		RelativeLayout tTitlebar = (RelativeLayout) activity.getLayoutInflater().
				inflate(R.layout.titlebar1, null);
		TextView text = (TextView) tTitlebar.findViewById(R.id.title);
		Button leftButton = (Button)tTitlebar.findViewById(R.id.leftButton);
		Button rightButton = (Button)tTitlebar.findViewById(R.id.rightButton);
		
		// Horizontal padding is fixed at 10, while the vertical padding comes from the parsed bar.
		tTitlebar.setPadding(10, titlebar.getPaddingTop(), 10, titlebar.getPaddingBottom());
		// -100 uses the nav drawable, -104 leaves the inflated background as it is, and any other
		// value is treated as a colour.
		switch(titlebar.getBackGround()){
			case -100: {
				tTitlebar.setBackgroundResource(R.drawable.nav);
				break;
			}
			// no background
			case -104: {
				break;
			}
			default : {
				tTitlebar.setBackgroundColor(Opnp_View_Parser.getColor(titlebar.getBackGround()));
			}
		}
		
		if( titlebar.getLeftButton() != null ){
			final Opnp_Layout_Button leftButton0 = titlebar.getLeftButton();
			if( leftButton0.getStr() != null ){
				leftButton.setText(leftButton0.getStr());
				leftButton.setTextColor(Color.WHITE);
			}
			// 1004: book shelf button
			if( leftButton0.getButtonType() == 1004 ){
				// Type 1004 replaces any parsed label with the fixed bookshelf text. The left
				// button keeps its inflated text colour unless a parsed label was given.
				leftButton.setText("我的书架");
			}
			leftButton.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Opnp_View_Parser.sParser.onTitleBarLeftButtonClick(leftButton0.getButtonAction(),
							leftButton0.getButtonType());
				}
			});
		}
		else{
			// INVISIBLE rather than GONE keeps the button's slot in the layout.
			leftButton.setVisibility(INVISIBLE);
		}

		if( titlebar.getTitle() != null ){
			Opnp_Layout_Text title = titlebar.getTitle();
			
			String str = title.getTextStr().trim();
			// The 《 and 》 book-title brackets are removed, so 《Name》 is shown as Name.
			str=str.replace("《", "");
			str=str.replace("》", "");
			int textColor = title.getTextColor();
			int textSize  = title.getTextSize();
			int bold      = 0;
			if( title.getStyle() == 1101 ){
				bold = Typeface.BOLD;
			}
			text.setText(str);
			text.setTextColor( Opnp_View_Parser.getColor(textColor) );
			text.setTextSize( textSize );
			text.setTypeface(Typeface.MONOSPACE, bold);
			text.setPadding(title.getPaddingLeft(),
						title.getPaddingTop(),
						title.getPaddingRight(),
						title.getPaddingBottom());

		}
		
		if( titlebar.getRightButton() !=null ){
			final Opnp_Layout_Button rightButton0 = titlebar.getRightButton();
			if( rightButton0.getStr() != null ){
				rightButton.setText(rightButton0.getStr());
				rightButton.setTextColor(Color.WHITE);
			}
			// Unlike the left button, the right button is also forced to white text for type 1004.
			if( rightButton0.getButtonType() == 1004 ){
				rightButton.setText("我的书架");
				rightButton.setTextColor(Color.WHITE);
			}
			rightButton.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					// The execute flag passed on is true whatever isSaveCondition returns, and
					// isMyBookRight is set to true before the call.
					boolean bexe = Opnp_View_Parser.sParser.isSaveCondition(rightButton0.getButtonAction());
					bexe=true;
					Opnp_View_Parser.isMyBookRight=true;
					Opnp_View_Parser.sParser.onClick(rightButton0.getButtonAction(), bexe, rightButton0.getButtonType(), 0, 0);
				}
			});
		}
		else{
			rightButton.setVisibility(INVISIBLE);
		}
		this.addView(tTitlebar);
		
		return this;
	}
}
