package com.torbedor.iReader.ui.extension.view;

import android.os.Handler;
import android.os.Message;

/** Tells the adjust listener the value once the delayed tap message arrives. */
class SeekBarRepeatHandler extends Handler {
	private final GroupSeekImageButton group;

	SeekBarRepeatHandler(GroupSeekImageButton group) {
		this.group = group;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == GroupButtonBase.MSG_SEEK_ONCLIK) {
			group.notifyAdjust();
		}
	}
}
