/*
 * Receives the new and the previous width and height after a size change.
 */
package com.torbedor.iReader.ui.extension.view.listener;

public interface OnSizeChangedListener {
	public void onSizeChanged(int w, int h, int oldw, int oldh);
}
