package com.torbedor.iReader.ui.extension.view;

import android.view.View;

/** The next step of a held button, in the direction of the last one. */
class SeekBarRepeatRunnable implements Runnable {
	private final GroupSeekImageButton group;
	private final View view;

	SeekBarRepeatRunnable(GroupSeekImageButton group, View view) {
		this.group = group;
		this.view = view;
	}

	@Override
	public void run() {
		group.adjustWhilePressed(view, group.isZoom());
	}
}
