package com.torbedor.iReader.ui.window

/** The reader's code names the window base AbsWindow; it is WindowBase. */
typealias AbsWindow = WindowBase
