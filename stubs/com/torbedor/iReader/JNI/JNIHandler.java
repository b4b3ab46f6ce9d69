// Stand-in for the native core's handler hook: the core posts its messages to the Handler this
// returns.
package com.torbedor.iReader.JNI;

import android.os.Handler;

public abstract class JNIHandler {
    public abstract Handler getHandler();
}
