/*
 * Tells the registered screens when night mode is switched on or off, and when the switch that lets
 * EPUB books use the chosen font instead of their own is changed.
 */
package com.torbedor.iReader.app;

import java.util.concurrent.CopyOnWriteArrayList;

public class GlobalObserver {
	public interface NightChangeObserver {
		void onNightChanged();
	}

	public interface EpubFontSwitchObserver {
		void onEpubFontSwitchRefresh(boolean isSwitchOn);
	}

	private static final GlobalObserver sInstance = new GlobalObserver();
	private final CopyOnWriteArrayList<NightChangeObserver> mNightObservers = new CopyOnWriteArrayList<NightChangeObserver>();

	private final CopyOnWriteArrayList<EpubFontSwitchObserver> mEpubFontObservers = new CopyOnWriteArrayList<EpubFontSwitchObserver>();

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

	public void registerEpubFontSwitchObserver(EpubFontSwitchObserver observer) {
		if (observer != null) {
			mEpubFontObservers.addIfAbsent(observer);
		}
	}

	public void unRegisterEpubFontSwitchObserver(EpubFontSwitchObserver observer) {
		mEpubFontObservers.remove(observer);
	}

	/** The EPUB font switch has changed: every registered reader hears the new state. */
	public void notifyEpubFontSwitch(boolean isSwitchOn) {
		for (EpubFontSwitchObserver o : mEpubFontObservers) {
			o.onEpubFontSwitchRefresh(isSwitchOn);
		}
	}
}
