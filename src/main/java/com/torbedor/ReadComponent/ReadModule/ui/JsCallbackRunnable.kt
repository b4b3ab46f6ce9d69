/*
 * Runs a JSON-described script sequence against the fragment's web window. It first calls an
 * optional before_close function, then removes the common window, then either navigates to
 * location or calls a callback function. Missing keys read as empty strings, and data, when
 * present, becomes the call's argument.
 */
package com.torbedor.ReadComponent.ReadModule.ui

import util.StringUtil
import com.torbedor.iReader.tools.LOG
import org.json.JSONException
import org.json.JSONObject
import ui.popup.CommonWindowManager

class JsCallbackRunnable(private val fragment: BookBrowserFragment, private val json: String) :
        Runnable {

    override fun run() {
        // Both windows are used below, so nothing runs if either is null.
        if (fragment.commonWindow == null || fragment.webWindow == null) {
            return
        }

        try {
            val jsObject = JSONObject(json)
            val callback = jsObject.optString("callback", "")
            val data = jsObject.optString("data", "")
            val beforeClose = jsObject.optString("before_close", "")
            val location = jsObject.optString("location", "")

            if (!StringUtil.isEmpty(beforeClose) && !StringUtil.isEmpty(data)) {
                fragment.webWindow!!.loadUrl("javascript:$beforeClose($data)")
            } else if (!StringUtil.isEmpty(beforeClose)) {
                fragment.webWindow!!.loadUrl("javascript:$beforeClose()")
            }

            CommonWindowManager.getInstance().removeWindow(4, fragment.commonWindow)

            // location wins over callback; e.g. {"callback":"cb","data":"1"} with no location
            // loads javascript:cb(1).
            when {
                !StringUtil.isEmpty(location) -> fragment.webWindow!!.loadUrl(location)
                !StringUtil.isEmpty(callback) && !StringUtil.isEmpty(data) -> fragment.webWindow!!.loadUrl("javascript:$callback($data)")
                !StringUtil.isEmpty(callback) -> fragment.webWindow!!.loadUrl("javascript:$callback()")
            }

        } catch (e: JSONException) {
            // Malformed JSON fails at parsing, so it is only logged and none of the steps run.
            LOG.e(e)
        }

    }
}
