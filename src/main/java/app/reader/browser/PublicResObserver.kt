/*
 * Completes a resource-file task for a book. On success it moves the file to a path that carries
 * the version read from the file, then either opens the book or signals that the chapter download
 * finished. The local flag renamed holds the outcome. When it ends false, an unopened book's
 * screen closes with a diagnostic message, or an open book stops auto-scroll and reports the
 * chapter download as failed. The progress dialog is hidden first in every case.
 */
package app.reader.browser

import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.PATH
import com.torbedor.iReader.tools.FILE
import com.torbedor.iReader.tools.Util
import record.ReadTimeRecorder
import task.ChargeResult
import task.TaskObserver

public class PublicResObserver(
        private val host: BookBrowserFragment,
        private val newFile: String,
        private val bookId: Int
) : TaskObserver {

    override fun onTaskFinished(observable: ChargeResult, isSuc: Boolean, tag: Any?) {
        APP.hideProgressDialog()
        // renamed starts as the task result, so a failed task skips the rename and goes straight
        // to the failure path with rename and target still empty.
        var renamed = isSuc
        var rename = ""
        var target = ""
        if (isSuc) {
            // An unopened book whose file is missing but which has a read-time record is opened
            // directly, leaving renamed true.
            if (!host.isBookOpened() && !FILE.isExist(newFile) && ReadTimeRecorder.hasRecord(bookId)) {
                host.onBookReady()
            } else {
                val version = core.getSerialEpubPubResVersion(newFile)
                target = PATH.getSerializedEpubResPathName(bookId, version);
                // Rename info is built with flag true before the rename; the failure message adds
                // another one built with false.
                rename = host.buildRenameInfo(newFile, target, true)
                renamed = FILE.rename(newFile, target)
                // A failed rename still counts as success when the target file already exists.
                if (!renamed) {
                    // 此时应该检查下目标文件是否存在，如果存在则可忽略该错误
                    renamed = FILE.isExist(target)
                }
                if (renamed) {
                    if (!host.isBookOpened()) {
                        host.onBookReady()
                    } else {
                        host.layoutCore.notifyDownLoadChapFinish(true)
                    }
                }
            }
        }
        if (!renamed) {
            if (!host.isBookOpened()) {
                // Example for a failed task: the message reads taskFinish=false ; data= followed
                // by the tag or null, then ends with ::, and goes out with result code 9 before
                // the screen finishes.
                val sb = StringBuilder().append("on case MSG.MSG_JNI_NEED_DOWN_PUBLIC_RES -- taskFinish=").append(isSuc)
                if (!isSuc) {
                    sb.append(" ; data=").append(tag?.toString() ?: "null")
                } else {
                    sb.append(" ； ").append(Util.testWriteFile())
                            .append(" ； ").append(rename)
                            .append(" ； ").append(host.buildRenameInfo(newFile, target, false))
                }
                sb.append("::")
                host.finishWithResult(9, null, sb.toString())
                host.finish()
            } else {
                host.layoutCore.onStopAutoScroll()
                host.layoutCore.notifyDownLoadChapFinish(false)
            }
        }
    }

}
