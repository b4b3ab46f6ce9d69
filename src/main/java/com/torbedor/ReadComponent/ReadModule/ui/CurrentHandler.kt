/*
 * JNI handler that returns the application's current Handler each time it is asked.
 */
package com.torbedor.ReadComponent.ReadModule.ui

import android.os.Handler
import com.torbedor.iReader.JNI.JNIHandler
import com.torbedor.iReader.app.APP

class CurrentHandler : JNIHandler() {
    override fun getHandler(): Handler {
        return APP.getCurrHandler()
    }

}
