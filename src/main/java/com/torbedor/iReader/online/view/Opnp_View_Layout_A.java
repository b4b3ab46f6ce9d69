/*
 * Renders one link-or-text element from a parsed Opnp_Layout_A. The constructor sets up a
 * full-width vertical container, and render fills it with either a plain label or a button whose
 * click passes the link to the shared Opnp_View_Parser.e_act executor.
 */
package com.torbedor.iReader.online.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.activity.Explainer;
import com.torbedor.iReader.online.parser.Opnp_Layout_A;

/**
 *	A标签
 */
public class Opnp_View_Layout_A extends LinearLayout{
	
	public Activity activity;
	public Context context;
	public Opnp_Layout_A text;

	public Opnp_View_Layout_A(Activity activity, Context context, Opnp_Layout_A _text){
		super(context);
		this.activity = activity;
		this.context = context;
		this.text = _text;

		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(VERTICAL);
	}
	
	public LinearLayout render(){
		this.setPadding(6, 3, 6, 3);
		// Only a null href gives a plain label; any non-null href, even an empty one, produces a
		// button.
		if(text.getHref() == null){
			TextView mText = new TextView(context);
			mText.setTextColor(Opnp_View_Parser.getColor(text.getTextColor()));
			mText.setTextSize(text.getTextSize());
			mText.setText(text.getTextStr().trim());
			this.addView(mText);			
		}else{
			Button bText = new Button(context);
			bText.setBackgroundResource(R.drawable.bun_common_0);
			// Unlike the label text, the button text is not trimmed; the href is trimmed only when
			// the button is clicked, both for the log line and for the executor call.
			bText.setText(text.getTextStr());
			bText.setTextColor(Color.BLACK);
			bText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			bText.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Log.i("Text(Button)", text.getHref().trim());
					Opnp_View_Parser.e_act.exeise(text.getHref().trim(), Explainer.NO_GET, Explainer.NO_POST);
				}
			});
			this.addView(bText);
		}
		return this;
	}
}
