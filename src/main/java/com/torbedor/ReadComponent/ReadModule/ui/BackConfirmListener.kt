/*
 * Handles the two button callbacks of the back-confirm window and reports each tap. The exit path
 * closes the window. On a real exit it also leaves the reader and clears the RecommendManager
 * singleton. The right-button path acts according to the window's view type. Both paths end with
 * one click report that carries the source and the shared ref's element, read at report time, so
 * the ref's value can change after construction.
 */
package com.torbedor.ReadComponent.ReadModule.ui

import app.beldavik.Contents
import app.beldavik.ReadingTracker.Companion as ReadingTracker
import com.torbedor.iReader.ui.fetcher.Model.TouFangBackConfirmBean
import com.torbedor.iReader.ui.window.WindowTouFangBackConfirm
import kotlin.jvm.internal.Ref
import promote.RecommendManager

class BackConfirmListener(
    private val confirm: WindowTouFangBackConfirm,
    private val fragment: BookBrowserFragment,
    private val source: String, private val ref: Ref.ObjectRef<String>
) :
    WindowTouFangBackConfirm.OnBottomBtnClickListener {
    /**
     * exit picks both the action and the reported label: true leaves the reader, false only closes
     * the window.
     */
    override fun onExitClick(exit: Boolean) {
        confirm.close()
        if (exit) {
            fragment.exitReader()
            RecommendManager.getInstance().clear()
        }
        ReadingTracker.reportWindowClick(
            source,
            "投放退出挽留弹窗",
            ref.element,
            arrayListOf(
                Contents(
                    if (exit) "退出阅读" else "关闭",
                    "",
                    "",
                    "button"
                )
            )
        )
    }

    override fun onRightButtonClick(
        viewType: RecommendManager.ViewType?,
        index: Int,
        list: List<TouFangBackConfirmBean.BodyBean.RecommendBookBean.RecommendBookItemBean>?
    ) {
        // Only the read-task and chapter-preview types close the window; the recommend-books type
        // keeps it open, and any other or null type reports an empty label.
        val name: String = when {
            RecommendManager.ViewType.VIEW_TYPE_READ_TASK == viewType -> {
                confirm.close()
                "继续阅读"
            }
            RecommendManager.ViewType.VIEW_TYPE_CHAP_PREVIEW == viewType -> {
                confirm.close()
                val layoutCore = fragment.layoutCore
                // Passes index minus one, e.g. index 3 gives 2.
                layoutCore.onGotoChap(index - 1)
                "去看看"
            }
            RecommendManager.ViewType.VIEW_TYPE_RECOMMEND_BOOKS == viewType -> {
                val list1 = ArrayList<Contents>()
                // Elvis binds before the comparison, so a null list counts as 0; only lists of
                // four or more items produce a show report, with one book entry per item.
                if (list?.size ?: 0 > 3) {
                    for (bean in list!!) {
                        list1.add(
                            Contents(
                                "",
                                "",
                                bean.id.toString(),
                                "book"
                            )
                        )
                    }
                    ReadingTracker.reportWindowShow(
                        source,
                        "投放退出挽留弹窗",
                        "不感兴趣猜您想看",
                        list1
                    )
                }
                "换一批"
            }
            else -> ""
        }
        ReadingTracker.reportWindowClick(
            source, "投放退出挽留弹窗", ref.element, arrayListOf(
                Contents(
                    name,
                    "",
                    "",
                    "button"
                )
            )
        )
    }
}
