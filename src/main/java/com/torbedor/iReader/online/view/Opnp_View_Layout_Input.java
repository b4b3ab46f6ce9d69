/*
 * Renders an input row from a parsed Opnp_Layout_Input, choosing a submit variant or a search
 * variant by the button type. Both variants prefill the text box from the static lastInput and
 * forward button clicks, together with the clicked view, to Opnp_View_Parser.sParser.
 */
package com.torbedor.iReader.online.view;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.online.parser.Opnp_Layout_Input;

/**
 *	提交搜索标签
 */
public class Opnp_View_Layout_Input extends LinearLayout {
	
	public Activity activity;
	public Context context;
	public Opnp_Layout_Input input;
	public EditText et;
	public Button button;
	public Opnp_View_Layout_Input(Activity activity, Context context, Opnp_Layout_Input _input){
		super(context);
		this.activity = activity;
		this.context = context;
		this.input = _input;

		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.setOrientation(HORIZONTAL);
	}
	
	/**
	 * Shared by all instances. Nothing in this class writes it, so it only carries text that is
	 * set elsewhere.
	 */
	public static String lastInput = "";

	public LinearLayout render(){

		// Any type other than 1000 or 1002 adds no child, which leaves an empty row.
		switch(input.getButtonData().getButtonType()){
		// submit
		case 1000:{
			LinearLayout rSubmit = (LinearLayout) ((Activity) context).getLayoutInflater().
					inflate(R.layout.submit, null);
			et = (EditText) rSubmit.findViewById(R.id.submit);
			// Both variants show a Done action on the soft keyboard.
			et.setImeOptions(EditorInfo.IME_ACTION_DONE);
			et.setText(lastInput);

			button = (Button) rSubmit.findViewById(R.id.submitButton);
			button.setBackgroundResource(R.drawable.bun_submit_0);
			button.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Opnp_View_Parser.sParser.onClick(v);
				}
			});
			this.addView(rSubmit);
			break;
		}
		// search input
		case 1002:{
		
		try {
			// Looper.prepare throws when the thread already has a Looper; the empty catch lets
			// rendering continue in that case.
			Looper.prepare();
		} catch (Exception e) {
		}
			
			RelativeLayout rInput = (RelativeLayout) ((Activity) context).getLayoutInflater().
					inflate(R.layout.input, null);
			et = (EditText) rInput.findViewById(R.id.input);
			et.setImeOptions(EditorInfo.IME_ACTION_DONE);
			et.setText(lastInput);

			button = (Button) rInput.findViewById(R.id.inputButton);
			button.setBackgroundResource(R.drawable.bun_search_0);
			button.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Opnp_View_Parser.sParser.onClick(v);
				}
			});
			this.addView(rInput);
			break;
		}
		}
		return this;

	}
}
