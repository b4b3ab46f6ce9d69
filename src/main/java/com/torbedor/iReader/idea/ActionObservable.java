package com.torbedor.iReader.idea;

import android.content.BroadcastReceiver;

/**
 * The app's in-process broadcasts as receivers see them (see ActionManager).
 */
public class ActionObservable {
    /** A receiver of in-process broadcasts; register it with ActionManager. */
    public abstract static class ActionReceiver extends BroadcastReceiver {
        /** Set by abortBroadcastImp; ActionManager's ordered delivery clears it and stops on it. */
        volatile boolean aborted;

        /** Keeps an ordered broadcast from the receivers after this one; others reach everyone. */
        public void abortBroadcastImp() {
            if (isOrderedBroadcast()) {
                abortBroadcast();
            }
            aborted = true;
        }
    }
}
