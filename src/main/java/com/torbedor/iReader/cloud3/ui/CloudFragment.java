package com.torbedor.iReader.cloud3.ui;

/** The my-cloud screen; its import threads (BookInsertThread, AlbumSaveThread) report to it. */
public class CloudFragment {

	/** An import's state: 0 started, 1 cancelled, 2 finished. */
	public interface ImportCallback {
		void onStateChanged(int state);
	}
}
