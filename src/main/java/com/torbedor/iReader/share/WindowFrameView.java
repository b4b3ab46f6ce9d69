/*
 * A title bar whose back button finishes the given activity, above a content area. setContentView
 * replaces whatever the content area holds with a single view.
 */
package com.torbedor.iReader.share;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree15.R;

public class WindowFrameView extends RelativeLayout {
	private ViewGroup contentArea;
	private Activity mAct;
	private TextView tvTitle;
	
	/**
	 * The layout is inflated before mAct is set, but mAct is only read on a click, so it is set by
	 * then.
	 */
	public WindowFrameView(Context context, Activity act) {
		super(context);
		onInternalFlated();
		mAct = act;
	}

	
	private void onInternalFlated() {
		LayoutInflater.from(getContext()).inflate(R.layout.share_windowframe, this);
		contentArea = (ViewGroup) findViewById(R.id.contentArea);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAct.finish();
			}
		});
	}

	public void setContentView(View view) {
		contentArea.removeAllViews();
		contentArea.addView(view);
	}
	
	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	

}
