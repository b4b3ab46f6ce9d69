/*
 * Feedback dialog with a phone box and a message box whose counter starts at 200. onCreate looks
 * up the inputs in the inherited mShowView, shows the remaining-character count and sends button
 * clicks to mRepListener. It also installs a text watcher that keeps the count current.
 * getInformation then checks the message and builds a query-style string from both boxes.
 */
package com.torbedor.iReader.ui.extension.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.extension.view.Button;
import com.torbedor.iReader.ui.extension.view.SearchEditText;

public class DialogAskServer extends DialogButtonBase{

	private EditText mPhoneNumBox;
	private EditText msgBox;
	private Button respBtn;
	private int maxInput = 200;
	private TextView inputLeftV;
	private int input_cur;

	private String mTitle;
	
	private String mContent;
	
	public DialogAskServer(Context context, View showView, String title, String content) {
		super(context, showView);
		mTitle =  title;
		mContent = content;
	}

	public DialogAskServer(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public DialogAskServer(Context context, int theme) {
		super(context, theme);
	}

	private TextView mTitleTextView;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mPhoneNumBox = (SearchEditText) mShowView.findViewById(R.id.phonenumbox);
		msgBox = (SearchEditText) mShowView.findViewById(R.id.messagebox);
		inputLeftV = (TextView) mShowView.findViewById(R.id.num);
		respBtn = (Button) mShowView.findViewById(R.id.my_feedback);
		input_cur = maxInput;
		inputLeftV.setText(String.valueOf(input_cur));
		respBtn.setTextColor(Color.BLACK);
		respBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click goes through whatever mRepListener holds at click time, so
				// setRepListener may be called before or after showing.
				mRepListener.onClick(v);
			}
		});
		msgBox.setHint(mContent);
		mTitleTextView = (TextView) findViewById(R.id.tip_head);
		mTitleTextView.setText(mTitle);
		setMaxInputListener();
	}
	
	public View.OnClickListener mRepListener;
	public void setRepListener(View.OnClickListener listener){
		mRepListener = listener;
	}
	/**
	 * respBtn is only assigned in onCreate, so this must be called once the dialog has been
	 * created.
	 */
	public void setLeftBtnText(String text){
		respBtn.setText(text);
	}
	private void setMaxInputListener(){
		msgBox.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				inputLeftV.setText(String.valueOf(input_cur));
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The count is recomputed from the whole text, so 150 characters leave 50. Nothing
				// clamps it here, and at 200 or more a toast warns the user.
				input_cur = maxInput - msgBox.getText().length();
				if (msgBox.getText().length()>=maxInput){
					APP.showToast(R.string.feedback_max);
				}
			}
			public void afterTextChanged(Editable s) {
				inputLeftV.setText(String.valueOf(input_cur) );
			}
			
		});
	}
	
	public String getInformation(){
		String tmpBox = null;
		// Only an empty box, or one holding carriage returns alone, counts as empty, because
		// newlines become spaces and still count. In that case the counter is reset and null is
		// returned.
		if (msgBox.getText().toString().replace("\r", "").replace("\n", " ").length() <= 0){
			APP.showToast(R.string.feedback_no_message);
			input_cur = maxInput;
			return tmpBox;
		}
		StringBuffer m = new StringBuffer();
		// The result looks like telphone=<phone>&message=<text>, with both values URL-encoded as
		// UTF-8.
		m.append("telphone=");
		m.append(encodeValue(mPhoneNumBox.getText().toString()));
		m.append("&message=");
		m.append(encodeValue(msgBox.getText().toString()));
		return m.toString();
	}

	private static String encodeValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
