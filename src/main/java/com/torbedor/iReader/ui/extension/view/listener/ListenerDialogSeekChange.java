/*
 * Callbacks from a PopSeekBar for progress changes and touch start, plus delayDo, which receives a
 * progress value.
 */
package com.torbedor.iReader.ui.extension.view.listener;

import com.torbedor.iReader.ui.extension.view.PopSeekBar;

public interface ListenerDialogSeekChange
{
	public void onProgressChanged(PopSeekBar rootView, int progress, boolean fromUser);
	public void onStartTrackingTouch(PopSeekBar rootView);
	public void delayDo(int progress);
}
