package com.torbedor.iReader.ui.extension.view;

import android.view.View;

/** A tap steps the value once (tag 1 up, else down); the listener is told 300 ms after the last tap. */
class SeekBarClickListener implements View.OnClickListener {
	private final GroupSeekImageButton group;

	SeekBarClickListener(GroupSeekImageButton group) {
		this.group = group;
	}

	@Override
	public void onClick(View v) {
		group.handler.removeMessages(GroupButtonBase.MSG_SEEK_ONCLIK);
		group.adjustOnce(Integer.valueOf(1).equals(v.getTag()));
		group.handler.sendEmptyMessageDelayed(GroupButtonBase.MSG_SEEK_ONCLIK, 300);
	}
}
