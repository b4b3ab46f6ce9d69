/*
 * Renders a segmented tab bar from a parsed Opnp_Layout_TabButton. render inflates the tabbutton
 * layout and builds one button per item, giving it a left, middle or right background by its
 * position, and starts with the first tab selected. Clicking a tab calls changeEnPressState to
 * move the selected look to that tab. It then forwards the tab's action, type and index to
 * Opnp_View_Parser.sParser.
 */
package com.torbedor.iReader.online.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.parser.Opnp_Layout_Button;
import com.torbedor.iReader.online.parser.Opnp_Layout_TabButton;

/**
 *	tab标签
 */
public class Opnp_View_Layout_TabButton extends LinearLayout{
	
	public Activity activity;
	public Context context;
	public Opnp_Layout_TabButton tabButton;
	public int prePos;
	public LinearLayout lTabContext;
	public RelativeLayout rTabButton;
	
	public Opnp_View_Layout_TabButton(Activity activity, Context context, Opnp_Layout_TabButton _tabButton){
		super(context);
		this.activity = activity;
		this.context = context;
		this.tabButton= _tabButton;

		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(HORIZONTAL);
	}
	
	/**
	 * position marks the pressed tab; prd is its text colour and ird is the colour for all the
	 * others. Index 0 gets the left edge image, the last index gets the right one, and the rest
	 * get the middle one. With a single tab, index 0 takes the left image.
	 */
	public void changeEnPressState(Button[] btn, int position, int prd, int ird){
		for(int i=0;i<btn.length; i++)
			if(i == position){
				//改变背景图片为第二种效果
				if( i == 0){
					btn[i].setBackgroundResource(R.drawable.tab_left_f);
					btn[i].setTextColor(prd);
				}
				else if(i == btn.length -1){
					btn[i].setBackgroundResource(R.drawable.tab_right_f);
					btn[i].setTextColor(prd);
				}
				else {
					btn[i].setBackgroundResource(R.drawable.tab_middle_f);
					btn[i].setTextColor(prd);
				}
			}
			else if(i != position){
				if( i == 0){
					btn[i].setBackgroundResource(R.drawable.tab_left);
					btn[i].setTextColor(ird);
				}
				else if(i == btn.length -1){
					btn[i].setBackgroundResource(R.drawable.tab_right);
					btn[i].setTextColor(ird);
				}
				else {
					btn[i].setBackgroundResource(R.drawable.tab_middle);
					btn[i].setTextColor(ird);
				}
			}
	}
	
	public LinearLayout render(){
		
		 rTabButton = (RelativeLayout) ((Activity) context).getLayoutInflater().
				inflate(R.layout.tabbutton, null);
		 lTabContext = (LinearLayout) rTabButton.findViewById(R.id.lTabContext);
		 lTabContext.setPadding(0, 5, 0, 5);
		
		// A background of -100 selects the tab_bg drawable; any other value gives plain white.
		if(tabButton.getBackGround() == -100)
			rTabButton.setBackgroundResource(R.drawable.tab_bg);	
		else
			rTabButton.setBackgroundColor(Color.WHITE);
		
		final Opnp_Layout_Button[] item = tabButton.getItem();
		// Every listener captures the same btn array, so a single click can restyle all the tabs.
		final Button [] btn = new Button[ item.length ];
		for(int i=0; i<item.length; i++){
			final int finalj= i;
			
			Button itemButton = new Button(context);
			btn[i] = itemButton;
			// The first tab starts out pressed with white text while the others use their
			// configured colours, which is the same state a click on tab 0 leaves behind.
			if(i == 0){
				prePos = 0;
				itemButton.setBackgroundResource(R.drawable.tab_left_f);
				itemButton.setText(item[i].getStr().trim());
				itemButton.setTextSize(14);
				itemButton.setTextColor(Color.WHITE);
				itemButton.setTag("" + i);
			}
			else if(i == item.length - 1){
				itemButton.setBackgroundResource(R.drawable.tab_right);
				itemButton.setText(item[i].getStr().trim());
				itemButton.setTextSize(14);
				itemButton.setTextColor(Opnp_View_Parser.getColor(item[i].getTextColor()));
				itemButton.setTag("" + i);
			}
			else {
				itemButton.setBackgroundResource(R.drawable.tab_middle);
				itemButton.setText(item[i].getStr().trim());
				itemButton.setTextSize(14);
				itemButton.setTextColor(Opnp_View_Parser.getColor(item[i].getTextColor()));
				itemButton.setTag("" + i);
			}
			
			lTabContext.addView(itemButton);	

			itemButton.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					
					// Every other tab keeps its own configured text color.
					changeEnPressState(btn, finalj, Color.WHITE, Opnp_View_Parser.getColor(item[finalj].getTextColor()));
					for(int k=0; k<btn.length; k++)
						if(k != finalj)
							btn[k].setTextColor(Opnp_View_Parser.getColor(item[k].getTextColor()));
					prePos = 0;
					// The save condition is worked out from the tab's action and passed on as the
					// execute flag, along with the tab index.
					boolean isSaveCondition = Opnp_View_Parser.sParser.isSaveCondition(item[finalj].getButtonAction());
					Opnp_View_Parser.sParser.onClick(item[finalj].getButtonAction(), isSaveCondition, item[finalj].getButtonType(), finalj, 0);
				}
			});
		}
			this.addView(rTabButton);	
		return this;
	}
}
