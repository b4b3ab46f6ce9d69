/*
 * Screen with no layout of its own that takes a book id from the launching intent, requests the
 * download endpoint for it and finishes once the listener gets event 0 or 5. On failure it shows a
 * toast chosen by network state. A response with code 0 hands body.cmd to the plugin's JavaScript
 * command handler, and any other code shows the server message. Each handled outcome hides the
 * progress dialog and finishes the activity.
 */
package com.torbedor.iReader.ui.activity

import android.os.Bundle
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.Util
import org.json.JSONException
import org.json.JSONObject

class ToufangRecommendActivity : ActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a bid extra no request is sent.
        intent.getStringExtra("bid")?.let {
            downloadBook(it)
        }
    }

    private fun downloadBook(bid: String) {
        val listener = object : PluginRely.IPluginHttpListener {
            override fun <T> onHttpEvent(event: Int, result: Any, vararg objects: Any) {
                when (event) {
                    // request failed
                    0 -> {
                        PluginRely.hideProgressDialog()
                        // A network-type value of -1 selects the first toast; any other value
                        // selects the second.
                        if (-1 == PluginRely.getNetTypeImmediately()) {
                            PluginRely.showToast("网络异常，稍后重试")
                        } else {
                            PluginRely.showToast("下载失败")
                        }
                        finish()
                    }
                    // response received
                    5 -> {
                        PluginRely.hideProgressDialog()
                        try {
                            val json = JSONObject(result.toString())
                            // getInt throws when code is missing, which lands in the catch below
                            // with the download-failed toast.
                            val code = json.getInt("code")
                            val msg = json.optString("msg")
                            if (code == 0) {
                                val data = json.optJSONObject("body")
                                // A missing body or cmd skips the command but still finishes.
                                val cmdJson = data?.optJSONObject("cmd")
                                cmdJson?.let { PluginRely.invokeJavascriptActionDoCommend(it.toString()) }
                                finish()
                            } else {
                                PluginRely.showToast(msg)
                                finish()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            PluginRely.showToast("下载失败")
                            finish()
                        }
                    }
                }
            }
        }

        var url = PluginRely.URL_BASE_PHP + "/zybk/api/down/index?"
        val map = HashMap<String, String>()
        map["bid"] = bid
        val usr = PluginRely.getUserName()
        map["usr"] = usr
        map["type"] = "100"
        // addSignParam sees bid, usr and type, since it runs after they are added and before the
        // map is encoded into the query.
        PluginRely.addSignParam(map)
        url += Util.getUrledParamStr(map, null)
        PluginRely.getUrlString(10, PluginRely.appendURLParam(url), listener, null)
    }
}
