/*
 * Adds no behavior to TextView; its three constructors forward unchanged to the matching TextView
 * constructors.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ToastTextView extends TextView {

	public ToastTextView(Context context) {
		super(context); 
	}
	
	public ToastTextView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	public ToastTextView(Context context, AttributeSet attrs, int defStyle ){
		super(context,attrs,defStyle);
	}
	
}
