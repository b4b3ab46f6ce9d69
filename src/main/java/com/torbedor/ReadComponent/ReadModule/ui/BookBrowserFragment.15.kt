package com.torbedor.ReadComponent.ReadModule.ui

import android.content.BroadcastReceiver
import android.support.v4.util.ArrayMap
import android.text.format.Time
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ListView
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback
import com.torbedor.iReader.JNI.ui.JNIEventCallback
import com.torbedor.iReader.JNI.ui.JNITokenLoader
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.GlobalObserver
import com.torbedor.iReader.app.ui.SystemBarTintManager
import com.torbedor.iReader.guide.GuideUI
import com.torbedor.iReader.idea.ActionObservable
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import ui.popup.EventDispatcher
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import idea.ui2.ReaderState
import nh.RecommendHolder
import oi.Annotation
import pc.ReadStateManager
import sc.Book
import app.reader.PageAdListener
import app.reader.ReaderHost
import app.tts.playback.BookFileUtils

class BookBrowserFragment : BaseFragment<BookBrowserPresenter>(), GlobalObserver.EpubFontSwitchObserver,
        JNIEventCallback, PageAdListener, JNITokenLoader, JNIChapterGraphKeywordCallback, ReaderHost {
    object ArgKeys {
        const val BEFORE_CLOSE_KEY: String = "before_close"
        const val CALLBACK_KEY: String = "callback"
        const val LOCATION_KEY: String = "location"
        const val DATA_KEY: String = "data"
    }
    var guideUI: GuideUI? = null
    var extraText: String? = null
    var tintManager: SystemBarTintManager? = null
    protected var fullScreen: Boolean = false
    var recommendHolder: RecommendHolder? = null
    var lastText: String? = null

    private var isNightMode: Boolean = false
    protected lateinit var layoutCore: LayoutCore
    protected lateinit var presenter: BookBrowserPresenter
    protected var book: Book? = null
    var hasStarted: Boolean = false
    var hasLoaded: Boolean = false
    var needRefresh: Boolean = false
    var lastTimestamp: Long = 0L
    var isExiting: Boolean = false
    var receiver: BroadcastReceiver? = null
    val time: Time = Time()

    protected var margins: IntArray = intArrayOf(0, 0, 0, 0)
    var readerState: ReaderState
    var currentState: Int = 0
    var currentText: String
    val eventDispatcher: EventDispatcher
    val actionReceiver: ActionObservable.ActionReceiver

    inner class BrowserGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            if (e == null) return false
            // Touch coordinates are truncated to whole pixels before being passed to the layout
            // core.
            if (layoutCore.onSingleTap(e.x.toInt(), e.y.toInt())) return true
            return super.onSingleTapUp(e)
        }

        override fun onLongPress(e: MotionEvent?) {
            if (e == null) return
            if (layoutCore.onLongPress(e.x.toInt(), e.y.toInt())) return
            super.onLongPress(e)
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            if (e1 != null && e2 != null) {

                var flag = false
                // Any exception from the layout core is logged and counted as unhandled, so the
                // gesture falls back to the default listener.
                try {
                    flag = layoutCore.onFliping(e1.x.toInt(), e1.y.toInt(), e2.x.toInt(), e2.y.toInt(), velocityX,
                            velocityY)
                } catch (e: Throwable) {
                    LOG.e(e)
                }

                return if (flag) true else super.onFling(e1, e2, velocityX, velocityY)
            } else {
                return false
            }
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            if (e1 != null && e2 != null) {
                var flag = false
                try {
                    flag = layoutCore.onScroll(e1.x.toInt(), e1.y.toInt(), e2.x.toInt(), e2.y.toInt(), distanceX,
                            distanceY)
                } catch (e: Throwable) {
                    LOG.e(e)
                }

                return if (flag) true else super.onScroll(e1, e2, distanceX, distanceY)
            } else {
                return false
            }
        }

    }

    inner class BookBrowserKeyListener : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            // Volume keys are left unhandled here while a popup window is showing or the book is a
            // special book, so the system or the popup receives them instead of the layout core.
            if ((mControl != null && mControl.hasShowWindow() || BookFileUtils.isSpecialBook(getBookFilePath()))//弹窗存在
                && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                return false
            }

            val keyAction = Util.getJNIKeyEventCode(event)
            val keyActionType = Util.getJNIKeyEventAction(event)
            // The layout core decides whether the key is consumed, so any key it rejects falls
            // through to the default view handling.
            return layoutCore!!.onKey(keyAction, keyActionType)
        }
    }


    /**
     * 用户取消操作的回调
     */
    inner class CancelCallback : APP.DialogCancelListener {
        override fun onCancel(`object`: Any?) {
            // Result code 2 is recorded before the host activity is finished.
            finishWithCode(2)
            activity.finish()
        }
    }

    inner class DownloadCancelCallback : APP.DialogCancelListener {

        override fun onCancel(`object`: Any?) {
            val helper = ReadStateManager.getDownloadHelper()
            // The cancel payload is cast to String, which is used as the key of the download to
            // cancel.
            helper.cancelDownload(`object` as String)
            // Auto scroll is stopped first, then the core is told that the chapter download did
            // not finish (false).
            layoutCore!!.onStopAutoScroll()
            layoutCore!!.notifyDownLoadChapFinish(false)
        }

    }


    /**
     * Holds the fragment only weakly so the callback does not keep a closed fragment alive; once
     * the fragment is collected, keyword lookups return null.
     */
    class KeywordCallbackWrapper(fragment: BookBrowserFragment) : JNIChapterGraphKeywordCallback {
        val fragmentRef: WeakReference<BookBrowserFragment>

        init {
            fragmentRef = WeakReference(fragment)
        }

        override fun loadChapterGraphKeyword(chapterIndex: Int): List<String>? {
            val fragment = fragmentRef.get()
            return fragment?.loadChapterGraphKeyword(chapterIndex)
        }

    }

    object BrightnessHelper {
        var brightnessField: Field? = null

        /**
         * The reflected field is cached after the first successful lookup. A failed lookup leaves
         * it null, so a later call tries again.
         */
        fun initBrightnessField(): Boolean {
            if (brightnessField != null) {
                return true
            }
            try {
                // The buttonBrightness field of WindowManager.LayoutParams is looked up by name
                // through reflection rather than accessed directly.
                brightnessField = Class.forName("android.view.WindowManager\$LayoutParams").getField("buttonBrightness")
                return brightnessField != null
            } catch (e: ClassNotFoundException) {
                LOG.e(e)
            } catch (e: NoSuchFieldException) {
                LOG.e(e)
            }

            return false
        }

        /**
         * Does nothing until initBrightnessField has succeeded. Reflection errors are logged and
         * the value is simply not applied.
         */
        fun setButtonBrightness(lp: WindowManager.LayoutParams?, value: Float) {
            if (brightnessField == null) {
                return
            }
            try {
                brightnessField!!.setFloat(lp, value)
            } catch (e: IllegalArgumentException) {
                LOG.e(e)
            } catch (e: IllegalAccessException) {
                LOG.e(e)
            }

        }
    }

    /**
     * These values are static and therefore shared by every fragment instance for the life of the
     * process.
     */
    companion object ReadStatHelper {
        private var savedTimestamp: Long = 0L
        private var staticFlag: Boolean = false

        fun getSavedTime(): Long {
            return savedTimestamp
        }

        fun getSavedFlag(): Boolean {
            return staticFlag
        }

        /**
         * Returns null for a null or empty array. Each entry is trimmed before parsing and an
         * unparseable entry becomes -1, so [" 3", "x"] gives [3, -1].
         */
        fun parseIntArray(src: Array<String?>?): IntArray? {
            if (src == null || src.isEmpty()) {
                return null
            }
            val result = IntArray(src.size)

            for (i in src.indices) {
                try {
                    result[i] = Integer.parseInt((src[i] as CharSequence).trim().toString())
                } catch (e: NumberFormatException) {
                    result[i] = -1
                }

            }
            return result
        }

        fun setSavedTime(savedTime: Long) {
            savedTimestamp = savedTime
        }

        fun setSavedFlag(savedFlag: Boolean) {
            staticFlag = savedFlag
        }

        fun sendUpdateNoticeEvent(page_key: String?, page_name: String?, open: Boolean) {
            val data = EventMapData()
            data.page_type = "reading"
            data.page_name = page_name
            data.page_key = page_key
            data.cli_res_type = "update_notice"
            val map = ArrayMap<String, String>()
            // The ext map carries "open" or "close" under the key "type", depending on the open
            // flag.
            val type = if (open) "open" else "close"
            map["type"] = type
            data.ext = map
            Util.clickEvent(data)
        }
    }

    interface ChapterListCallback {
        fun onChaptersLoaded(menuView: ListView?, groups: ArrayList<Annotation>?)

        fun onReset()
    }
}
