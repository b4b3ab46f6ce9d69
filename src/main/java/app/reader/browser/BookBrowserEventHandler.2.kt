package app.reader.browser

import account.AccountManager
import android.os.Message
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import bookfile.BookFileChecker
import callback.ReadCallback
import charge.ChapterFeeLogger
import com.torbedor.ReadComponent.CommonLayer.Download.serializedEpub.bean.ReadOrder
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.iReader.JNI.engine.ZLError
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.PATH
import com.torbedor.iReader.tools.FILE
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import event.OpenBookEvent
import model.BookReadModelExt
import app.util.t0_2
import report.EventReporter

class BookBrowserEventHandler : BookBrowserHandler, ReadCallback {
    @JvmField
    var chapIndex: Int = 0

    @JvmField
    var pageIndex: Int = 0

    @JvmField
    var isActive: Boolean = false

    companion object {
        @JvmStatic
        fun gotoSavedPosition(host: BookBrowserFragment) {
            // The saved position is applied only with a core and a book name that passes t0_2.q.
            if (host.mCore != null && !t0_2.q(host.mBookName)) {
                host.mCore.onGotoPosition(host.mBookName)
            }
        }

        @JvmStatic
        fun restartReading(host: BookBrowserFragment) {
            if (host.mCore != null) {
                host.mCore.onGotoChap(0)
            }

            // This is set before the delayed restore, so it holds during the 500 ms wait. The
            // restore runs even when mCore is null.
            host.mIsBuyDlgShow = true
            IreaderApplication.getInstance().mainHandler.postDelayed({
                restorePosition(host)
            }, 500)
        }

        @JvmStatic
        fun applyCurrentPosition(handler: BookBrowserEventHandler, host: BookBrowserFragment) {
            handler.setPageMode(host.bookInfo.currentPage)
        }
    }

    private fun onFeeDataSuccess(host: BookBrowserFragment, msg: Message) {
        // Only offline books are handled, and only when the order's book id matches the open book.
        // Orders for another book are dropped without touching the cache.
        if (msg.obj != null && host.bookInfo != null && !host.bookInfo.isOnline && ((msg.obj as ReadOrder).downloadInfo != null) && (msg.obj as ReadOrder).downloadInfo.bookId == host.bookInfo.bookItem.mBookID) {
            val keyOld = "" + (msg.obj as ReadOrder).downloadInfo.bookId + (msg.obj as ReadOrder).downloadInfo.chapterId
            val feeDataCache = msg.obj as ReadOrder
            LOG.D("new_charge", "onMsgFeeDataSucc()获取插页数据成功:" + feeDataCache.downloadInfo.chapterId)
            val oldFeeDataCache = BookBrowserPresenter.feeDataCacheMap.get(keyOld) as ReadOrder?
            if (oldFeeDataCache != null) {
                // The old entry is removed before its fields are read. The new order is always
                // stored afterwards under the same key.
                BookBrowserPresenter.feeDataCacheMap.remove(keyOld)
                // A cached preview is carried over unless it is empty or the
                // "fee_preview_load_error" marker. This keeps a failed preview from blocking a
                // reload.
                if (!TextUtils.isEmpty(oldFeeDataCache.mPreReadValue) && oldFeeDataCache.mPreReadValue != "fee_preview_load_error") {
                    feeDataCache.mPreReadValue = oldFeeDataCache.mPreReadValue
                }

                if (feeDataCache.mFeePreInfo != null && oldFeeDataCache.mFeePreInfo != null) {
                    // The old auto-buy switch overrides the new one, so refreshed fee data keeps
                    // the switch from the earlier cache.
                    feeDataCache.mFeePreInfo.mAutoBuySwitch = oldFeeDataCache.mFeePreInfo.mAutoBuySwitch
                }
            }

            BookBrowserPresenter.feeDataCacheMap.put("" + feeDataCache.downloadInfo.bookId + feeDataCache.downloadInfo.chapterId, feeDataCache)
            if (feeDataCache.downloadInfo != null) {
                val chargingInfo = feeDataCache.chargingInfo
                // Only priced chapters drive the fee page. A missing charging info or a price of 0
                // just refreshes the cache.
                if (chargingInfo != null && chargingInfo.price > 0) {
                    if (host.bookBrowserPresenter.status == 0) {
                        host.postPageUpdate(-2)
                    }

                    host.bookBrowserPresenter.setFeeUnit(feeDataCache.downloadInfo.feeUnit)
                    // With no preview yet, a chapter without a preview URL hides the preview and
                    // updates the page now. Otherwise the preview is loaded, and no page update is
                    // posted here.
                    if (TextUtils.isEmpty(feeDataCache.mPreReadValue)) {
                        if (TextUtils.isEmpty(feeDataCache.downloadInfo.chapterPreReadUrl)) {
                            host.bookBrowserPresenter.setPreReadVisible(false)
                            host.postPageUpdate(feeDataCache.downloadInfo.chapterId)
                        } else {
                            host.bookBrowserPresenter.setPreReadVisible(true)
                            host.bookBrowserPresenter.loadPreReadData(feeDataCache.downloadInfo.bookId.toString(), feeDataCache)
                        }
                    } else {
                        // This defaults to true, so there is a refresh when no earlier cache had
                        // fee buttons. It becomes false if the new data lost its buttons while the
                        // old had them.
                        var isFeeDataChange = true
                        try {
                            if (oldFeeDataCache != null && oldFeeDataCache.mFeePreInfo != null && oldFeeDataCache.mFeePreInfo.mFeeButtons != null) {
                                if (feeDataCache.mFeePreInfo == null || feeDataCache.mFeePreInfo.mFeeButtons == null) {
                                    isFeeDataChange = false
                                } else {
                                    // Amount and price count only when the new value is non-empty.
                                    // Old "10" and new "" is not a change, but old "10" and new
                                    // "12" is.
                                    isFeeDataChange = if (!TextUtils.isEmpty(feeDataCache.mFeePreInfo.mAmount) && feeDataCache.mFeePreInfo.mAmount != oldFeeDataCache.mFeePreInfo.mAmount) {
                                        true
                                    } else if (!TextUtils.isEmpty(feeDataCache.mFeePreInfo.mPrice) && feeDataCache.mFeePreInfo.mPrice != oldFeeDataCache.mFeePreInfo.mPrice) {
                                        true
                                    } else if (feeDataCache.mFeePreInfo.mFeeButtons.size != oldFeeDataCache.mFeePreInfo.mFeeButtons.size) {
                                        true
                                    } else if (feeDataCache.mFeePreInfo.mFeeButtons.size != 0 && feeDataCache.mFeePreInfo.mFeeButtons[0].mName != oldFeeDataCache.mFeePreInfo.mFeeButtons[0].mName) {
                                        true
                                    } else if (feeDataCache.mFeePreInfo.mFeeButtons.size >= 2 && feeDataCache.mFeePreInfo.mFeeButtons[1].mName != oldFeeDataCache.mFeePreInfo.mFeeButtons[1].mName) {
                                        true
                                    } else if (feeDataCache.mFeePreInfo.mAdInfo != null && oldFeeDataCache.mFeePreInfo.mAdInfo == null) {
                                        true
                                    } else if (feeDataCache.mFeePreInfo.mAdInfo == null && oldFeeDataCache.mFeePreInfo.mAdInfo != null) {
                                        true
                                    } else if (feeDataCache.mFeePreInfo.mAdInfo != null && oldFeeDataCache.mFeePreInfo.mAdInfo != null && (!TextUtils.isEmpty(feeDataCache.mFeePreInfo.mAdInfo.mName) && feeDataCache.mFeePreInfo.mAdInfo.mName != oldFeeDataCache.mFeePreInfo.mAdInfo.mName || (!TextUtils.isEmpty(oldFeeDataCache.mFeePreInfo.mAdInfo.mName) && oldFeeDataCache.mFeePreInfo.mAdInfo.mName != feeDataCache.mFeePreInfo.mAdInfo.mName))) {
                                        true
                                    } else if (feeDataCache.mFeePreInfo.mRechargeInfo != null && oldFeeDataCache.mFeePreInfo.mRechargeInfo == null) {
                                        true
                                    } else if (feeDataCache.mFeePreInfo.mRechargeInfo == null && oldFeeDataCache.mFeePreInfo.mRechargeInfo != null) {
                                        true
                                    } else if (feeDataCache.mFeePreInfo.mRechargeInfo != null && oldFeeDataCache.mFeePreInfo.mRechargeInfo != null) {
                                        if (!TextUtils.isEmpty(feeDataCache.mFeePreInfo.mRechargeInfo.mDesc) && feeDataCache.mFeePreInfo.mRechargeInfo.mDesc != oldFeeDataCache.mFeePreInfo.mRechargeInfo.mDesc) {
                                            true
                                        } else {
                                            !(TextUtils.isEmpty(oldFeeDataCache.mFeePreInfo.mRechargeInfo.mDesc) || oldFeeDataCache.mFeePreInfo.mRechargeInfo.mDesc == feeDataCache.mFeePreInfo.mRechargeInfo.mDesc)
                                        }
                                    } else {
                                        false
                                    }
                                }
                            }
                        } catch (e: Throwable) {
                            isFeeDataChange = true
                        }

                        LOG.D("new_charge", "onMsgFeeDataSucc()获取插页数据成功，确认是否刷新插页:" + ChapterFeeLogger.voucherStates.get(feeDataCache.downloadInfo.chapterId))
                        // Refresh the fee page when the chapter has no voucher support or the fee data changed
                        if (ChapterFeeLogger.voucherStates.get(feeDataCache.downloadInfo.chapterId) == ChapterFeeLogger.VoucherState.NotSupportVoucher || isFeeDataChange) {
                            host.postPageUpdate(feeDataCache.downloadInfo.chapterId)
                        }
                    }
                }
            }
        }
    }

    private fun onChapDownloadFinish(host: BookBrowserFragment, msg: Message) {
        try {
            if (host.isSpecialBook) {
                val path = msg.obj as String
                if (!t0_2.r(path) && FILE.isExist(path)) {
                    host.mCore.notifyDownLoadChapFinish(true)
                } else if (!host.isBookEnd) {
                    // For special books, a missing chapter file before the book end closes the
                    // reader with result 9.
                    host.finishWithResult(9, null, "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::")
                    host.finish()
                } else {
                    host.mCore.onStopAutoScroll()
                    host.mCore.notifyDownLoadChapFinish(false)
                }

                host.postPageUpdate(-1)
            } else {
                val specialChapPathName = msg.obj as String
                val chapID = PATH.getChapIDByChapPathName(specialChapPathName)
                // Only the chapter being waited for is appended. Resetting chapIndex to -1 stops a
                // repeated finish message from appending it twice.
                if (chapID == chapIndex) {
                    chapIndex = -1
                    val chapPath = PATH.getChapPathName(host.bookInfo.bookItem.mBookID, chapID)
                    LOG.E("LOG", "append chap:$chapPath")
                    val errorResult = ZLError()
                    val isAdded = host.mCore.appendChap(chapPath, host.bookInfo.bookItem.mType, errorResult)
                    host.mCore.notifyDownLoadChapFinish(isAdded)
                    // Failures are reported only when the book file passes the check and the error
                    // code is not 205.
                    if (BookFileChecker.check(host.bookPathOverride) && !isAdded && errorResult.code != 205) {
                        val eventMap: MutableMap<String, String> = ArrayMap()
                        eventMap["book_id"] = host.bookIdString
                        eventMap["bookPath"] = host.bookPathOverride
                        // If a ".error" copy of the chapter exists, the report points to it
                        // instead.
                        eventMap["chapPath"] = if (FILE.isExist("$chapPath.error")) "$chapPath.error" else chapPath
                        eventMap["scene_reason_code"] = errorResult.code.toString()
                        eventMap["error_msg"] = "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::$errorResult"
                        eventMap["scene_reason"] = "4"
                        EventReporter.report(OpenBookEvent.OPEN_BOOK, eventMap)
                    }

                    host.postPageUpdate(-1)
                }
            }
        } catch (e: Exception) {
            LOG.e(e)
        }

        host.hideProgressDialog()
    }

    private fun updateReadState(host: BookBrowserFragment) {
        if (host.isBookEnd) {
            host.hideProgressDialog()
        }

        if (!host.isFinishing) {
            if (host.isDownloading) {
                host.hideProgressDialog()
                host.onBookReady()
            } else if (host.isBookEnd) {
                // The cast below throws if bookInfo is not a BookReadModelExt. The catalog status
                // follows isOver, and the book item gets 1 or 0.
                if (canScrollPage()) {
                    val isBookOver = (host.bookInfo as BookReadModelExt).isOver
                    if (host.bookInfo.bookItem != null) {
                        host.bookInfo.bookItem.mBookOverStatus = if (isBookOver) 1 else 0
                    }

                    host.mCore.setCatalogStatus(isBookOver)
                    host.mCore.setCatalogUpdated()
                }

                host.checkCloudProgress()
                host.bookBrowserPresenter.showBuyDialog()
            }

            val chapterListPanel = host.presenter.chapterListPanel
            if (chapterListPanel != null) {
                chapterListPanel.showChapterWindow(host.mControl, host.bookInfo, host.mCore, host.presenter.configChanger.renderConfig, if (host.mContentContainer != null) host.mContentContainer.width else 0, if (host.mContentContainer != null) host.mContentContainer.height else 0, host.isNewBook)
            }

            // The chapter count is copied to the book item first, because the read duration takes
            // its maximum from it.
            host.bookInfo.bookItem.mChapterCount = host.bookInfo.chapterCount
            host.readDuration.setMaxChapterCount(host.bookInfo.bookItem.mChapterCount)
        }
    }

    private fun onKeywordClicked(host: BookBrowserFragment, nAreaId: Int) {
        if (host.isLayoutReady && host.bookInfo != null && !TextUtils.isEmpty(host.filePath)) {
            // A user who is not logged in only leaves the highlight. Nothing is saved or logged.
            if (!AccountManager.getInstance().isLogin) {
                if (host.isLayoutReady) {
                    host.mCore.exitHighlight()
                }
            } else {
                val keyword = host.mCore.getGraphKeywordContent(nAreaId)
                // An empty keyword saves no highlight and sends no click event.
                if (!TextUtils.isEmpty(keyword)) {
                    host.bookBrowserPresenter.saveHighlight(false, host.filePath, "" + host.bookInfo.currentPage, keyword)
                    val data = EventMapData()
                    data.page_type = "reading"
                    data.page_name = if (host.bookInfo.bookItem != null) host.bookInfo.bookItem.mName else ""
                    data.page_key = host.filePath
                    data.cli_res_type = "bt"
                    data.cli_res_name = keyword
                    data.cli_res_pos = host.mCore.chapterNameCur
                    data.block_type = "kws"
                    data.block_name = "实体词区"
                    data.station_uid = "S156522787854147"
                    Util.clickEvent(data)
                }
            }
        }
    }
}
