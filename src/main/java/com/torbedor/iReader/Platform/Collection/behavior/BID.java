/*
 * Topics the behaviour events are filed under.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

public class BID {
	/** Topic of the real-time reading events. */
	public static String TOPIC_REALTIME = "android.ireader.user.readtime";

	/** Where a click was made, for its event's "pos" (the ordinal). */
	public enum Position {
		bookview_top_menu
	}

	/** Where reading aloud was stopped, for its event: audio focus lost, the menu, the status bar, or unrecorded. */
	public enum TtsStopPlace {
		audioFoucs, menu, statusbar, notRecord
	}

	/** What the user turned down, for its cancel event. */
	public enum Type {
		fee
	}
}
