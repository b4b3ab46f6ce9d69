/*
 * Callbacks: delayDo takes an int and a View, and invalidate takes a root object.
 */
package com.torbedor.iReader.ui.extension.view.listener;

import android.view.View;

public interface Listener_AdjustProgress {
	public void delayDo(int diffXwidthPercent, View view);
	public void invalidate(Object rootView);
}
