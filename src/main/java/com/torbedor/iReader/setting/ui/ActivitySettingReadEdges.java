/*
 * Settings screen for one reading-page edge option: it reads the option type and title from the
 * launching Intent, shows the title and closes on the back button. The GroupSeekBarLayout callback
 * delayDo and the lifecycle overrides add no behaviour of their own.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.GroupSeekBarLayout;

public class ActivitySettingReadEdges extends ActivityBase implements GroupSeekBarLayout.ListenerGroupSeekBar{
	private Button mBackButton;
	private int mEdgesType;

	private View.OnClickListener mBackOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_reader_book_edges);
		
		String title = "";
		Intent intent = getIntent();
		if(intent != null){
			// EdgesType falls back to -1 when absent; with no Intent the title stays "".
			mEdgesType = intent.getIntExtra("EdgesType", -1);
			title = intent.getStringExtra("EdgesTitle");
		}

		TextView activityTitle = (TextView) findViewById(R.id.public_top_text_Id);
		activityTitle.setText(title);
		mBackButton = (Button) findViewById(R.id.public_top_btn_l);
		mBackButton.setOnClickListener(mBackOnClickListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void delayDo(int pro, View pView) {
		
	}

	@Override
	public void finish() {
		super.finish();
		// The slide transition is applied after super.finish, so it replaces the default exit
		// animation for every way of closing, including the back button listener.
		Util.overridePendingTransition(ActivitySettingReadEdges.this, R.anim.push_right_in, R.anim.push_right_out);
	}
}
