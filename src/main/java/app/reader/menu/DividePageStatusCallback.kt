/*
 * Relays the engine's page-division status to the read menu bar; start is ignored, end sends the
 * fixed status 99.
 */
package app.reader.menu

import com.torbedor.iReader.JNI.engine.JNIDividePageCallback
import com.torbedor.iReader.ui.window.ReadMenu_Bar

class DividePageStatusCallback(private val bar: ReadMenu_Bar) : JNIDividePageCallback {

    override fun onStart() {
    }

    override fun onChange(status: Int) {
        bar.onChangeDivideStatus(status)
    }

    override fun onEnd() {
        bar.onChangeDivideStatus(99)
    }
}
