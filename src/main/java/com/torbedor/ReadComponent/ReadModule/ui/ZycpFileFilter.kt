/*
 * Directory filter that accepts only non-empty names ending in .zycp.
 */
package com.torbedor.ReadComponent.ReadModule.ui

import android.text.TextUtils
import java.io.File
import java.io.FilenameFilter

class ZycpFileFilter : FilenameFilter {
    override fun accept(file: File, s: String): Boolean {
        return !TextUtils.isEmpty(s) && s.endsWith(".zycp")
    }
}
