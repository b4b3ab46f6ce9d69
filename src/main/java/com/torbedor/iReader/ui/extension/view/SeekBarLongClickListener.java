package com.torbedor.iReader.ui.extension.view;

import android.view.View;

/** A long press keeps stepping while the button stays pressed (tag 1 up, else down). */
class SeekBarLongClickListener implements View.OnLongClickListener {
	private final GroupSeekImageButton group;

	SeekBarLongClickListener(GroupSeekImageButton group) {
		this.group = group;
	}

	@Override
	public boolean onLongClick(View v) {
		group.adjustWhilePressed(v, Integer.valueOf(1).equals(v.getTag()));
		return true;
	}
}
