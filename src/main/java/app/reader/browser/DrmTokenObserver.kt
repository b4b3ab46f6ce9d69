/*
 * Handles the end of a charge task for one chapter of a book and turns its outcome into reader
 * actions, always hiding the host's progress dialog first. On success a special book resumes,
 * through handler message 920037 when it is already open or through onBookReady when it is not. On
 * failure, code 20708 is passed to handleDrmErrorNeedBuy. Any other DrmResultInfo code shows the
 * error, posts message 405 and may be reported, and a failure without a DrmResultInfo tag posts
 * message 920035.
 */
package app.reader.browser

import android.os.Message
import android.support.v4.util.ArrayMap
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.DrmResultInfo
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.tools.LOG
import event.OpenBookEvent
import report.EventReporter
import task.ChargeResult
import task.TaskObserver
import logging.BehaviorLogger
import app.stat.BookFileChecker

public class DrmTokenObserver(
        private val host: BookBrowserFragment,
        private val eventHandler: BookBrowserEventHandler,
        val chapterId: Int,
        val bookId: Int
) : TaskObserver {
    override fun onTaskFinished(observable: ChargeResult, isSuc: Boolean, tag: Any?) {
        host.hideProgressDialog()
        if (isSuc) {
            // 恢复阅读
            try {
                val msg: Message
                // Special books record chapterId as lastOpenedChapter before either resume path
                // runs.
                if (host.isSpecialBook) {
                    eventHandler.lastOpenedChapter = chapterId
                    if (host.isBookOpened()) {
                        // The string names this path and the chapter; for example, chapterId 12
                        // gives onJNIEventDRMTokenInner,chapterId=12.
                        eventHandler.setSearchKeyword("onJNIEventDRMTokenInner,chapterId=$chapterId")
                        host.notifyChapterFinish()
                        msg = Message()
                        msg.what = 920037
                        msg.arg1 = chapterId
                        host.handler.sendMessage(msg)
                    } else {
                        host.onBookReady()
                    }
                } else {
                    host.isBookOpenFailed = true
                    host.handler.sendEmptyMessage(410)
                }
            } catch (ee: Exception) {
                // Any exception while resuming falls back to message 405 with the chapter id, the
                // same message the failure path posts.
                LOG.e(ee)
                val msg = Message()
                msg.what = 405
                msg.arg1 = chapterId
                host.handler.sendMessage(msg)
            }
        } else {
            if (tag is DrmResultInfo) {
                val code = (tag as DrmResultInfo).code
                // Code 20708 hands the case to handleDrmErrorNeedBuy and skips the error message,
                // message 405 and any reporting.
                if (20708 == code) {
                    eventHandler.handleDrmErrorNeedBuy(host, tag as DrmResultInfo)
                    return
                }
                host.failWithMessage(code, (tag as DrmResultInfo).msg)
                val msg = Message()
                msg.what = 405
                msg.arg1 = chapterId
                host.handler.sendMessage(msg)
                // Reporting runs only when the host has no registered receiver and BookFileChecker
                // accepts the book path, and never for codes -9527, 20706, 20707 or 20704.
                if (!host.hasRegisteredReceiver && BookFileChecker.check(host.bookPathOverride)) {
                    if ((-9527 != code) && (20706 != code) && (20707 != code) && (20704 != code)) {
                        val eventParams = ArrayMap<String, String>()
                        eventParams["book_id"] = bookId.toString()
                        if (host.isSpecialBook) {
                            eventParams["serialized_epub_mark"] = "1"
                            eventParams["chapter_id"] = chapterId.toString()
                        }
                        eventParams["bookPath"] = host.bookPathOverride
                        eventParams["scene_reason_code"] = (tag as DrmResultInfo).code.toString()
                        eventParams["error_msg"] = (tag as DrmResultInfo).msg
                        eventParams["scene_reason"] = "2"
                        // isOpenBook is "0" when the book is already open and "1" otherwise. The
                        // same check then picks a read-error report or an OPEN_BOOK event.
                        eventParams["isOpenBook"] = if (host.isBookOpened()) {
                            "0"
                        } else {
                            "1"
                        }

                        if (host.isBookOpened()) {
                            BehaviorLogger.getInstance().reportReadError(eventParams)
                        } else {
                            EventReporter.report(OpenBookEvent.OPEN_BOOK, eventParams)
                        }
                    }
                }
            } else {
                // A failure whose tag is not a DrmResultInfo, including a null tag, posts message
                // 920035 with the chapter id.
                val msg = Message()
                msg.what = 920035
                msg.arg1 = chapterId
                host.handler.sendMessage(msg)
            }
        }
    }

}
