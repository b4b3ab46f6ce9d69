/*
 * Function object that closes whatever window it is invoked with.
 */
package com.torbedor.ReadComponent.ReadModule.ui

import com.torbedor.iReader.ui.window.AbsWindow

object CloseWindowAction : (AbsWindow) -> Unit {
    override fun invoke(window: AbsWindow) {
        closeWindow(window)
    }

    fun closeWindow(window: AbsWindow) {
        window.close()
    }

}
