/*
 * Builds a white row of page-navigation buttons from a parsed Opnp_Layout_PreNextPage. Each click
 * is forwarded to Opnp_View_Parser.sParser with that button's action and type.
 */
package com.torbedor.iReader.online.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.parser.Opnp_Layout_Button;
import com.torbedor.iReader.online.parser.Opnp_Layout_PreNextPage;

/**
 *	上一页下一页标签
 */
public class Opnp_View_Layout_PreNextPage extends LinearLayout{
	
	public Activity activity;
	public Context context;
	public Opnp_Layout_PreNextPage preNextPage;
	
	public Opnp_View_Layout_PreNextPage( Activity activity, Context context, Opnp_Layout_PreNextPage _preNextPage){
		
		super(context);
		this.activity = activity;
		this.context = context;
		this.preNextPage = _preNextPage;

		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(HORIZONTAL);
	}
	
	public LinearLayout render(){
		LinearLayout pAndN= new LinearLayout(context);
		pAndN.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		pAndN.setOrientation(HORIZONTAL);	
		pAndN.setBackgroundColor(Color.WHITE);
		
		Opnp_Layout_Button[] item = preNextPage.getItem();
		// getItem must not return null, and every item needs a non-null label, because both are
		// dereferenced without checks.
		for(int i =0; i<item.length; i++){
			Button itemButton = new Button(context);
			itemButton.setBackgroundResource(R.drawable.bun_common_0);
			itemButton.setText(item[i].getStr().trim());
			
			final int finalj= i;
			final Opnp_Layout_Button[] finalItem = item;
			
			// A button without an action is built but never added, so it takes no space in the row
			// and has no click handler.
			if( item[i].getButtonAction() != null )
			{
				pAndN.addView(itemButton);	
				itemButton.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					// isSaveCondition decides the execute flag passed on; the index and tag
					// arguments are always 0 here.
					boolean bexe = Opnp_View_Parser.sParser.isSaveCondition(finalItem[finalj].getButtonAction());
					Opnp_View_Parser.sParser.onClick(finalItem[finalj].getButtonAction(), bexe, finalItem[finalj].getButtonType(), 0, 0);
				}
				});
			}
		}
			this.addView(pAndN);
		
		return this;
	}
}
