// Stand-in for the native core's gesture detector of the page view.
package com.torbedor.iReader.JNI.controler;

import android.content.Context;
import android.view.GestureDetector;

public class MyGestureDetector extends GestureDetector {
    public MyGestureDetector(Context context, OnGestureListener listener) {
        super(context, listener);
    }
}
