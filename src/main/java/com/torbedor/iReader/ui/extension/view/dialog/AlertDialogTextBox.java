/*
 * Alert dialog showing one message above the shared button row. show(String) stores the text. On
 * the first show, onCreate inflates alert_box_btn_text and fills the message view. It also applies
 * mGravity when non-zero and wires the row to the inherited dismiss-and-forward listener.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.ui.extension.view.GroupButtonUnSelected;

public class AlertDialogTextBox extends AlertDialogBase {
    private TextView mTitleTextView;
    private TextView mTextView;
    
    private String mContentText;
	public AlertDialogTextBox(Context context) {
		// This resolves to the theme constructor, so mGravity stays 0 and the message keeps its
		// layout gravity.
		this(context, R.style.alert_dialog);
	}
	
	public AlertDialogTextBox(Context context, int gravity, int dp_height)
	{
		super(context, gravity, dp_height);
	}
	
	public AlertDialogTextBox(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public AlertDialogTextBox(Context context, int theme) {
		super(context, theme);
	}
	
	protected void onCreate(Bundle savedInstanceState){
		// 对话框弹出动画
		getWindow().setWindowAnimations(R.style.Animation_Dialog_Default);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_box_btn_text);
		
		// 按钮
		mCompoundButton = (GroupButtonUnSelected) findViewById(R.id.alert_group_btn_id);
		mTitleTextView = (TextView) findViewById(R.id.alert_show_title_id);
		mTextView = (TextView) findViewById(R.id.alert_simple_confirm_tip);
		mTextView.setText(mContentText);
		if (mGravity != 0)
		{
			// The cast requires the message view's parent in alert_box_btn_text to be a
			// LinearLayout.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTextView.getLayoutParams();
			lp.gravity = mGravity;
			mTextView.setLayoutParams(lp);
		}
		mCompoundButton.setFontColor(R.color.general__color__title);
		// 按钮监听
		mCompoundButton.setCompoundChangeListener(compoundChangeListener);
		
	}
	
	public void show(String text)
	{
		// The text must be stored before super.show(), which triggers onCreate on the first call.
		// Dialog runs onCreate once, so later calls do not refresh the shown text.
		mContentText = text;
		super.show();
	}

	@Override
	public void setTitle(String text) {
	}
	
	@Override
	public void setCompoundButtonColor(int buttonColor) {
	}
}
