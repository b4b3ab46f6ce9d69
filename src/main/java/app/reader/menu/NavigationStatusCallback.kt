/*
 * After successful navigation, sends the menu bar the fixed status 99, as division end does.
 */
package app.reader.menu

import com.torbedor.iReader.JNI.ui.JNINavigationCallback
import com.torbedor.iReader.ui.window.ReadMenu_Bar

class NavigationStatusCallback(private val bar: ReadMenu_Bar) : JNINavigationCallback {

    override fun onNavigationSuccess() {
        bar.onChangeDivideStatus(99)
    }
}
