/*
 * Tells the registered screens when night mode is switched on or off.
 */
package com.torbedor.iReader.app;

import java.util.concurrent.CopyOnWriteArrayList;

public class GlobalObserver {
	public interface NightChangeObserver {
		void onNightChanged();
	}

	private static final GlobalObserver sInstance = new GlobalObserver();
	private final CopyOnWriteArrayList<NightChangeObserver> mNightObservers = new CopyOnWriteArrayList<NightChangeObserver>();

	public static GlobalObserver getInstance() {
		return sInstance;
	}

	public void registerNightChangeObserver(NightChangeObserver observer) {
		if (observer != null) {
			mNightObservers.addIfAbsent(observer);
		}
	}

	public void unRegisterNightChangeObserver(NightChangeObserver observer) {
		mNightObservers.remove(observer);
	}

	/** Night mode has changed: every registered screen hears it. */
	public void notifyNightChanged() {
		for (NightChangeObserver o : mNightObservers) {
			o.onNightChanged();
		}
	}
}
