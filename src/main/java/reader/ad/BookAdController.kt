/*
 * Connects the reading page to its ads and to an audio-book entrance. The native layout core lists
 * ad items for each page, and onDrawPageAdItem sends each item to a view according to its item
 * type and a type code that AdIdSpec derives from its id. It then sizes that view to the item's
 * rectangle and adds it to the PageView. Presenter members not overridden here are forwarded to
 * viewPresenter through Kotlin delegation. drawVideoBitmap only draws the entity that
 * isNeedDrawVideoBitmap last cached in videoEntity, and drawing clears it, so each draw needs a
 * fresh lookup first. showAd creates the audio entrance, setAdCallback fills it, and
 * getAudioLayout detaches it for page-end items.
 */
package reader.ad

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.FrameLayout

import com.vellelor.iReaderFree.R
import book.Book
import book.TextBook as Book_TEXT
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserPresenter
import com.torbedor.ReadComponent.ReadModule.ui.ContainerFrameLayout
import com.torbedor.iReader.JNI.controler.PageView
import com.torbedor.iReader.JNI.core
import com.torbedor.iReader.JNI.runtime.LayoutCore
import com.torbedor.iReader.JNI.ui.JNIAdItem
import com.torbedor.iReader.chapFooterAd.ChapterFooterTextLinkView
import com.torbedor.iReader.coolcontent.ChapterFooterView
import com.torbedor.iReader.module.idriver.ad.AdIdSpec
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.module.idriver.ad.IAdView
import com.torbedor.iReader.module.idriver.ad.VideoDrawingCacheEntity
import com.torbedor.iReader.module.proxy.AdProxy
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.view.BookBrowserAudioLayout
import com.torbedor.iReader.ui.view.chaprec.ChapterEndRecommendView

import app.promo.VoicePlayInfo
import app.reader.browser.BookBrowserAdPresenter
import app.reader.browser.BookBrowserAdView
import app.reader.ReaderHost
import util.StringUtil
import app.ad.chapter.ChapterAdService
import config.ConfigCenter
import router.PluginRouter
import tracker.ActionTracker

class BookAdController(
    val bookBrowserFragment: BookBrowserFragment,
    private val viewPresenter: BookBrowserAdPresenter
) : BookBrowserAdPresenter by viewPresenter, BookBrowserAdView, ReaderHost {

    init {
        // Kotlin runs init blocks and property initializers in declaration order, so drawFilter
        // and videoBitmapCallback below are still unset while attachListener runs.
        viewPresenter.attachListener(this)
    }

    /**
     * Clears no paint flags and adds anti-aliasing and bitmap filtering, so scaled video frames
     * and rounded clip edges are smoothed.
     */
    val drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /**
     * Written by isNeedDrawVideoBitmap or setVideoEntity, and reset to null by drawVideoEntity and
     * clearAd.
     */
    private var videoEntity: VideoDrawingCacheEntity? = null
    /**
     * Created on first use in addChapterFooterAd from the fragment's book id string.
     */
    private var chapterPages: ChapterAdService? = null
    private var audioLayout: BookBrowserAudioLayout? = null
    private var mAudioBean: VoicePlayInfo? = null
    /**
     * Stays null until ensureFillPaint runs, unless setFillPaint supplies one.
     */
    private var fillPaint: Paint? = null

    private val videoBitmapCallback: PageView.AdPageVideoBitmapCallback = object : PageView.AdPageVideoBitmapCallback {
        override fun drawVideoBitmap(canvas: Canvas, index: Int): Boolean {
            // With no cached entity, nothing has been looked up for this page, so the caller is
            // told nothing was drawn.
            val entity = videoEntity ?: return false

            // A placeholder rectangle needs no frame; otherwise a missing frame bitmap gives false
            // without drawing.
            if (!entity.isDrawDefaultRect) {
                if (videoEntity == null || videoEntity!!.videoBitmap == null) {
                    return false
                }
            }

            // Drawing also clears videoEntity, so a repeat call without a new lookup returns
            // false.
            return drawVideoEntity(canvas, videoEntity!!)
        }

        override fun isNeedDrawVideoBitmap(index: Int): Boolean {

            // Only page-effect mode 1 on a ready reader does the lookup; otherwise videoEntity
            // keeps whatever it held.
            if (ConfigMgr.getInstance().readConfig.mBookEffectMode != 1 || !bookBrowserFragment.isReadyToRead()) {
                return false
            }

            // A null list gives false; an empty list falls through to the false at the end.
            val adList = bookBrowserFragment.layoutCore.getPageAdList(index) ?: return false
            if (adList.isNotEmpty()) {

                // Only the first between-page ad of the page decides whether a video frame is drawn
                for (item in adList) {
                    if (item != null && item.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
                        // One type code reads the cache from prefaceAdManager and every other code
                        // reads it from bannerPosManager.
                        if (AdIdSpec.getAdType(item.adId) == 50331648) {
                            videoEntity = AdUtil.getAdVideoDrawingCache(prefaceAdManager, bookBrowserFragment.activity, item.adId)
                        } else {
                            videoEntity = AdUtil.getAdVideoDrawingCache(bannerPosManager, bookBrowserFragment.activity, item.adId)
                        }

                        // A placeholder entity always needs drawing; a real one only once its
                        // frame bitmap exists.
                        if (videoEntity != null) {
                            return if (videoEntity!!.isDrawDefaultRect) {
                                true
                            } else {
                                videoEntity!!.videoBitmap != null
                            }
                        }
                        // Reached only when the lookup gave null, which leaves videoEntity null
                        // and the result false.
                        break
                    }
                }
            }
            return false
        }
    }

    /**
     * Returns a view only while the "READ_CPT_END" switch is on. It passes a null handler, unlike
     * createAdView, and returns null when adProxy is null.
     */
    override fun getPageAdView(): IAdView? {
            adProxy?.let {
                if (AdUtil.isSwitchAd(it, "READ_CPT_END")) {
                    return it.getAdView("READ_CPT_END", bookBrowserFragment.activity, null)
                }
            }
            return null
        }

    override fun getBookPath(): String? {
        return bookBrowserFragment.getBookPath()
    }

    override fun getPresenter(): BookBrowserPresenter {
        return bookBrowserFragment.getBrowserPresenter()
    }

    override fun isReadyToRead(): Boolean {
        return bookBrowserFragment.isReadyToRead()
    }

    override fun getLayoutCore(): LayoutCore = bookBrowserFragment.layoutCore

    /**
     * Read from the fragment on every access, so it follows book changes without being cached
     * here.
     */
    val mBook: Book?
        get() = bookBrowserFragment.mBook

    override fun getBookInfo(): Book? = mBook

    fun getAudioBean(): VoicePlayInfo? {
        return mAudioBean
    }

    fun setAudioBean(audioBean: VoicePlayInfo?) {
        mAudioBean = audioBean
    }

    override fun getAdItems(pageIndex: Int, chapterStartIndex: Int, chapterEndIndex: Int, adType: Int, forceReload: Boolean, isCurAd: Boolean): Array<JNIAdItem>? {
        return viewPresenter.getAdItems(pageIndex, chapterStartIndex, chapterEndIndex, adType, forceReload, isCurAd)
    }

    /**
     * A switched-off position gives null. Only a "READ_END" view gets the bottom id and is
     * attached to group, which must then be non-null or the !! throws. Views for other positions
     * are returned unattached.
     */
    override fun createAdView(mAdProxy: AdProxy, pos: String, group: ViewGroup?): IAdView? {
        if (!AdUtil.isSwitchAd(mAdProxy, pos)) {
            return null
        }
        val adView = mAdProxy.getAdView(pos, bookBrowserFragment.activity, bookBrowserFragment.handler)
        if (adView != null && "READ_END" == pos) {
            val view = adView as View
            view.id = R.id.id_ad_type_read_bottom
            group!!.addView(view)
        }
        return adView
    }

    /**
     * Works only for text books whose footer view is a ChapterFooterTextLinkView. If the loader
     * reports the link unavailable for this file and layout, the view is hidden and no show event
     * is tracked. Otherwise the view fills adRect exactly: a 1000×120 rect at top 1500 is laid out
     * from y 1500 to 1620. It takes the reader's left and right padding and is added to the page
     * before the show is tracked.
     */
    private fun addChapterFooterTextLink(pageView: PageView, textLinkAd: JNIAdItem) {
        val o = mBook
        if (o !is Book_TEXT) {
            return
        }
        val view = bookBrowserFragment.footerAdManager?.getChapterView(textLinkAd.adId)
        if (view is ChapterFooterTextLinkView) {
            val loader = bookBrowserFragment.footerAdManager?.cpsAdLoader ?: return
            if (!loader.isAvailable(bookBrowserFragment.bookFilePath, bookBrowserFragment.layoutCore)) {
                view.visibility = View.GONE
                return
            }
            val vl = FrameLayout.LayoutParams(textLinkAd.adRect.width().toInt(), textLinkAd.adRect.height().toInt())
            vl.topMargin = textLinkAd.adRect.top.toInt()
            val renderConfig = ConfigMgr.getInstance().readConfig.buildRenderConfig()
            view.setPadding(renderConfig.getPaddingLeft(), 0, renderConfig.getPaddingRight(), 0)
            view.measure(MeasureSpec.makeMeasureSpec(textLinkAd.adRect.width().toInt(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(textLinkAd.adRect.height().toInt(), MeasureSpec.EXACTLY))
            // Measuring and laying out by hand gives the view the same bounds its params describe.
            view.layout(0, vl.topMargin, view.measuredWidth, vl.topMargin + view.measuredHeight)
            pageView.addView(view, vl)
            // The view carries its chapter index in this tag; the cast throws if the tag is
            // missing or not an Int.
            val chapterId = view.getTag(R.id.id_chapter_index) as Int
            val chapterName = bookBrowserFragment.getChapterName(chapterId)
            val text = bookBrowserFragment.footerAdManager!!.cpsAdLoader.textLink.chapterAdText.content
            ActionTracker.trackTextLinkShow(bookBrowserFragment.getBookPath(), chapterId.toString(), chapterName, text)
        }
    }

    /**
     * Works only for text books whose footer view is a ChapterFooterView. When isAdShowing is
     * false the view is hidden and nothing is added or tracked.
     */
    private fun addChapterFooterAd(pageView: PageView, chapterAd: JNIAdItem) {
        val o = mBook
        if (o !is Book_TEXT) {
            return
        }
        // The service is built once and then reused for every chapter footer.
        if (getChapterPages() == null) {
            setChapterPages(ChapterAdService(bookBrowserFragment.bookIdString))
        }
        val pagesNew = bookBrowserFragment.footerAdManager
        val view = pagesNew?.getChapterView(chapterAd.adId)
        val pageEnd = view as? ChapterFooterView ?: return
        if (!isAdShowing) {
            pageEnd.visibility = View.GONE
            return
        }
        val chapIndex = pageEnd.chapIndex
        val parent = pageEnd.parent as ViewGroup?
        parent?.removeView(pageEnd)
        // The lookup and the tracking both use chapIndex + 1 (index 4 queries 5). With no info
        // found, orderID falls back to 0 and null is bound.
        val chapterInfo = getChapterPages()!!.getAdInfo(chapIndex + 1, false)
        val orderID = if (chapterInfo != null) chapterInfo.orderId else 0
        bookBrowserFragment.bindChapterFooter(pageEnd, chapterInfo, chapIndex)
        pageEnd.refresh()
        val vl = FrameLayout.LayoutParams(chapterAd.adRect.width().toInt(), chapterAd.adRect.height().toInt())
        vl.topMargin = chapterAd.adRect.top.toInt()
        val renderConfig = ConfigMgr.getInstance().readConfig.buildRenderConfig()
        pageEnd.setPadding(renderConfig.getPaddingLeft(), 0, renderConfig.getPaddingRight(), 0)
        // Width comes from the book view's measured width, unlike the text link, which uses
        // adRect's width. Height still comes from adRect.
        pageEnd.measure(MeasureSpec.makeMeasureSpec(bookBrowserFragment.bookView!!.measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(chapterAd.adRect.height().toInt(), MeasureSpec.EXACTLY))
        pageEnd.layout(0, vl.topMargin, pageEnd.measuredWidth, vl.topMargin + pageEnd.measuredHeight)
        pageView.addView(pageEnd, vl)
        ActionTracker.trackChapterFooterShow(bookBrowserFragment.bookIdString, bookBrowserFragment.bookName2, chapIndex + 1, orderID)
    }

    /**
     * Works only for text books. The recommend view is detached from its old parent and stored on
     * the fragment. Show events are tracked only when the fragment's recommend holder has recData.
     * The view keeps its own layout params, and only the top margin is set from adRect.
     */
    private fun addChapterEndRecommend(pageView: PageView, chapterAd: JNIAdItem) {
        val o = mBook
        if (o !is Book_TEXT) {
            return
        }
        val view = bookBrowserFragment.footerAdManager?.getChapterView(chapterAd.adId)
        val recommendView = view as? ChapterEndRecommendView ?: return
        val parent = recommendView.parent as ViewGroup?
        parent?.removeView(recommendView)
        bookBrowserFragment.chapterEndRecommendView = recommendView
        if (mBook != null && bookBrowserFragment.getRecommendHolder() != null && bookBrowserFragment.getRecommendHolder()!!.recData != null) {
            val book = (mBook as Book_TEXT).bookItem
            recommendView.setChapterInfo(book.mName, bookBrowserFragment.getRecommendHolder()!!.recData.getRecType())
            val innerParams = ArrayMap<String, String>()
            // Reports "1" when the view shows tags and "0" otherwise.
            if (recommendView.hasTags()) {
                innerParams["is_tag"] = "1"
            } else {
                innerParams["is_tag"] = "0"
            }
            innerParams["policy"] = bookBrowserFragment.getRecommendHolder()!!.recData.getRecType()
            ActionTracker.trackRecommendShow((mBook as Book_TEXT?)?.bookItem?.mName, recommendView.getBook(), innerParams)
            // The tracked position is one-based: view position 0 is reported as "1".
            ActionTracker.trackRecommendItemShow((mBook as Book_TEXT?)?.bookItem?.mName, (recommendView.getPosition() + 1).toString(), recommendView.getBook())
        }
        // The view's existing params must be FrameLayout.LayoutParams; null or any other kind
        // makes this cast throw.
        val pageParams = recommendView.layoutParams as FrameLayout.LayoutParams
        pageParams.topMargin = chapterAd.adRect.top.toInt()
        recommendView.layoutParams = pageParams
        pageView.addView(recommendView)
    }

    /**
     * Handles three item types: between-page, page-end (the audio entrance) and chapter-end. A
     * null item or any other type adds nothing.
     */
    override fun onDrawPageAdItem(pageView: PageView, item: JNIAdItem?) {
        if (item == null) {
            return
        }
        if (item.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_BETWEEN_PAGE.value) {
            val adView: View?
            val videoAd: Boolean
            // The id's type code picks the manager: one code uses prefaceAdManager, one uses
            // adPosManager, and all others use bannerPosManager.
            if (AdIdSpec.getAdType(item.adId) == 50331648) {
                adView = AdUtil.getAdView(prefaceAdManager, bookBrowserFragment.activity, item.adId, null)
                videoAd = AdUtil.isVideoAd(prefaceAdManager, bookBrowserFragment.activity, item.adId)
            } else if (AdIdSpec.getAdType(item.adId) == 83886080) {
                adView = AdUtil.getAdView(bannerPosManager, bookBrowserFragment.activity, item.adId, null)
                videoAd = AdUtil.isVideoAd(bannerPosManager, bookBrowserFragment.activity, item.adId)
            } else if (AdIdSpec.getAdType(item.adId) == 33554432) {
                // This branch also passes the next chapter's index (current + 1) and its name in a
                // Bundle; mBook must be non-null here.
                val chapterIndex = bookBrowserFragment.mBook!!.curChapterIndex + 1
                val chapterName = bookBrowserFragment.getChapterName(chapterIndex)
                LOG.E("JTY", "\u7ae0\u8282\u540d\u79f0\uff1a$chapterName")
                val args = Bundle()
                args.putInt("chapter_index", chapterIndex)
                args.putString("chapter_name", chapterName)
                adView = AdUtil.getAdView(bannerPosManager, bookBrowserFragment.activity, item.adId, args)
                videoAd = AdUtil.isVideoAd(bannerPosManager, bookBrowserFragment.activity, item.adId)
            } else if (AdIdSpec.getAdType(item.adId) == 67108864) {
                adView = AdUtil.getAdView(adPosManager, bookBrowserFragment.activity, item.adId, null)
                // Only views from adPosManager are detached from a previous parent before being
                // added.
                adView?.parent?.let {
                    (it as ViewGroup).removeView(adView)
                }
                videoAd = AdUtil.isVideoAd(adPosManager, bookBrowserFragment.activity, item.adId)
            } else {
                adView = AdUtil.getAdView(bannerPosManager, bookBrowserFragment.activity, item.adId, null)
                videoAd = AdUtil.isVideoAd(bannerPosManager, bookBrowserFragment.activity, item.adId)
            }

            if (adView == null) {
                return
            }
            // In real-book mode the params are copied, or default to MATCH_PARENT both ways (-1,
            // -1), and the right margin reserves the book side width. Otherwise any right margin
            // left from an earlier real-book pass is reset to 0.
            if (ConfigMgr.getInstance().readConfig.mEnableRealBook && bookBrowserFragment.presenter.configChanger != null) {
                val realBookParams = if (adView.layoutParams != null) FrameLayout.LayoutParams(adView.layoutParams) else FrameLayout.LayoutParams(-1, -1)
                realBookParams.rightMargin = bookBrowserFragment.presenter.configChanger!!.bookSideWidth
                adView.layoutParams = realBookParams
            } else if (adView.layoutParams is FrameLayout.LayoutParams) {
                val defaultParams = adView.layoutParams as FrameLayout.LayoutParams
                if (defaultParams.rightMargin != 0) {
                    defaultParams.rightMargin = 0
                }
                adView.layoutParams = defaultParams
            }
            pageView.addView(adView)
            // The view is added in every case. The frame callback is installed only for video ads
            // in page-effect mode 1.
            if (!videoAd || ConfigMgr.getInstance().readConfig.mBookEffectMode != 1) {
                return
            }
            pageView.setAdPageVideoBitmapCallback(videoBitmapCallback)
        } else if (item.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value) {
            // Returns without adding anything if the entrance was never created, for example when
            // ConfigCenter hides it.
            val adView = bookBrowserFragment.browserPresenter.getAudioLayout() ?: return
            // Relies on the FrameLayout params that showAd sets.
            val pageParams = adView.layoutParams as FrameLayout.LayoutParams
            if (ConfigMgr.getInstance().readConfig.mEnableRealBook && bookBrowserFragment.presenter.configChanger != null) {
                // Adds the 20dp side gap on top of the book side width in real-book mode.
                pageParams.rightMargin = bookBrowserFragment.presenter.configChanger!!.bookSideWidth + Util.dipToPixel2(20)
            } else {
                pageParams.rightMargin = Util.dipToPixel2(20)
            }
            adView.layoutParams = pageParams
            pageView.addView(adView)
        } else {
            // Chapter-end items apply only to text books, and a type code not listed here is
            // ignored.
            if (item.adType == JNIAdItem.JNIAdItemType.AD_ITEM_PAGE_CHAPTER_END.value) {
                val o = bookBrowserFragment.mBook
                if (o !is Book_TEXT) {
                    return
                }
                if (AdIdSpec.getAdType(item.adId) == 33554432) {
                    addChapterFooterAd(pageView, item)
                } else if (AdIdSpec.getAdType(item.adId) == 50331648) {
                    addChapterAdView(pageView)
                } else if (AdIdSpec.getAdType(item.adId) == 16777216) {
                    addChapterEndRecommend(pageView, item)
                } else if (AdIdSpec.getAdType(item.adId) == 67108864) {
                    addChapterFooterTextLink(pageView, item)
                }
            }
        }
    }

    /**
     * Adds the footer manager's ad view only for text books. Its height follows display width in
     * the ratio 608:1080, so a display 720 wide gives 720*608/1080 = 405 after integer division. A
     * parentless view is wrapped in a new ContainerFrameLayout, sized to the book view's width and
     * laid out along its bottom strip. A view that already has a detached container is re-added
     * through that container.
     */
    private fun addChapterAdView(pageView: PageView) {
        val adView = (mBook as? Book_TEXT)?.let { bookBrowserFragment.footerAdManager }?.getAdView() ?: return
        val adContentView = adView as View
        val old = adContentView.parent
        // Already attached inside a container that sits in a page: nothing to do
        if (old != null && old.parent != null) {
            return
        }
        val adViewHeight = PluginRely.getDisplayWidth() * 608 / 1080
        val pageParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adViewHeight)
        pageParams.gravity = Gravity.BOTTOM
        if (old == null) {
            val container = ContainerFrameLayout(bookBrowserFragment.context)
            container.addView(adContentView, pageParams)
            container.measure(MeasureSpec.makeMeasureSpec(bookBrowserFragment.bookView!!.measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(adViewHeight, MeasureSpec.EXACTLY))
            // The container covers the last adViewHeight pixels: a book view 1920 high with height
            // 608 spans y 1312 to 1920.
            container.layout(0, bookBrowserFragment.bookView!!.measuredHeight - adViewHeight, PluginRely.getDisplayWidth(), bookBrowserFragment.bookView!!.measuredHeight)
            pageView.addView(container, pageParams)
        } else {
            pageView.addView(old as View, pageParams)
        }
        // The show command and the shown flag are sent only when this call attached the view, not
        // after the early return.
        val args = Bundle()
        args.putString("transact_command", "chapterAdShow")
        adView.transact(args, null)
        (mBook as? Book_TEXT)?.let { bookBrowserFragment.footerAdManager }?.setChapterAdShown(true)
    }

    /**
     * Clips to the entity's rectangle with rounded corners. A placeholder entity fills that shape
     * with fillPaint. Otherwise a frame that is not recycled is drawn scaled into the rectangle. A
     * play button, if present, is centred on top. The call always returns true and consumes
     * videoEntity.
     */
    private fun drawVideoEntity(canvas: Canvas, entity: VideoDrawingCacheEntity): Boolean {
        // Corner radii pairs (x, y) for the rounded clip path
        val rids = FloatArray(8)
        // Each corner value is used for both x and y, so every corner is a circular arc.
        rids[0] = entity.leftTopCorner
        rids[1] = entity.leftTopCorner
        rids[2] = entity.rightTopCorner
        rids[3] = entity.rightTopCorner
        rids[4] = entity.leftBottomCorner
        rids[5] = entity.leftBottomCorner
        rids[6] = entity.rightBottomCorner
        rids[7] = entity.rightBottomCorner
        canvas.drawFilter = drawFilter
        val path = Path()
        val rectF = entityToRect(entity)
        path.addRoundRect(rectF, rids, Path.Direction.CW)
        var bitmap = entity.videoBitmap
        if (entity.isDrawDefaultRect) {
            ensureFillPaint()
            canvas.drawPath(path, fillPaint!!)
        } else if (bitmap != null && !bitmap.isRecycled) {
            canvas.save()
            canvas.clipPath(path)
            // A null source rect draws the whole bitmap, scaled to fill rectF.
            canvas.drawBitmap(bitmap, null as Rect?, rectF, null as Paint?)
            canvas.restore()
        }

        bitmap = entity.playBtnBitmap
        if (bitmap != null && !bitmap.isRecycled) {
            // Centres the button. For a rect from x 100 to 500 and an 80px button, left = 100 +
            // 200 - 40 = 260. Values are truncated to whole pixels.
            canvas.drawBitmap(bitmap, (entity.leftX + (entity.rightX - entity.leftX) * 1.0f / 2.0f - bitmap.width * 1.0f / 2.0f).toInt().toFloat(),
                    (entity.leftY + (entity.rightY - entity.leftY) * 1.0f / 2.0f - bitmap.height * 1.0f / 2.0f).toInt().toFloat(), null as Paint?)
        }
        // Consumes the cached entity, so the next frame needs a new isNeedDrawVideoBitmap lookup
        // or setVideoEntity.
        videoEntity = null
        return true
    }

    private fun entityToRect(entity: VideoDrawingCacheEntity): RectF {
        return RectF(entity.leftX, entity.leftY, entity.rightX, entity.rightY)
    }

    /**
     * Creates the paint once, opaque black and anti-aliased, then reuses it for every placeholder.
     */
    private fun ensureFillPaint() {
        if (fillPaint == null) {
            fillPaint = Paint()
            fillPaint!!.color = Color.parseColor("#000000")
            fillPaint!!.isAntiAlias = true
        }
    }

    fun getFillPaint(): Paint? {
        return fillPaint
    }

    /**
     * Sends adView the chapter index of the book's current position, with negative results clamped
     * to 0 (-1 becomes 0). It also sends the fragment's token-expired and annotation flags.
     */
    override fun hideAdView() {
        val pageIndex = core.getPositionChapIndex(bookBrowserFragment.mBook?.position)
        AdUtil.notifyChapIndex2Ad(adView, if (pageIndex < 0) 0 else pageIndex, bookBrowserFragment.isTokenExpired, bookBrowserFragment.canShowAnnotation())
    }

    /**
     * section only gates the call: null or empty returns early, and the value itself is never
     * sent. The command carries the book view's measured size when a view exists, the system-bar
     * flag, and the edge width in real-book mode.
     */
    override fun setPageAdTag(section: String?) {
        if (adPosManager == null || TextUtils.isEmpty(section)) {
            return
        }
        val args = Bundle()
        args.putString("transact_command", "command_measure_view")
        bookBrowserFragment.bookView?.let {
            args.putInt("book_measure_width", it.measuredWidth)
        }
        bookBrowserFragment.bookView?.let {
            args.putInt("book_measure_height", it.measuredHeight)
        }
        args.putBoolean("book_enable_show_system_bar", ConfigMgr.getInstance().readConfig.mEnableShowSysBar)
        if (ConfigMgr.getInstance().readConfig.mEnableRealBook && bookBrowserFragment.presenter.configChanger != null) {
            bookBrowserFragment.presenter.configChanger?.let {
                args.putInt("book_edge_width", it.bookSideWidth)
            }
        }
        adPosManager?.transact(args, null)
    }

    /**
     * Creates the layout through showAd if needed, then detaches it from its current parent so the
     * caller can add it to a new page. Still returns null when showAd returns early.
     */
    override fun getAudioLayout(): BookBrowserAudioLayout? {
        if (audioLayout == null) {
            showAd()
        }
        audioLayout?.let {
            it.parent?.let { parent ->
                (parent as ViewGroup).removeView(audioLayout)
            }
        }
        return audioLayout
    }

    /** Drops the audio book and hides its entrance and any video frame still to draw. */
    override fun clearAd() {
        mAudioBean = null
        audioLayout?.visibility = View.INVISIBLE
        videoEntity = null
    }

    /**
     * Returns false with no audio bean. Otherwise it opens the player page for the bean and
     * returns true. bookId must parse as an Int, or toInt throws. dataIsSupportTts is true only
     * when the current page is not an HTML fee page and the book allows TTS; a missing book counts
     * as allowed.
     */
    override fun isPageAdVisible(): Boolean {
        if (mAudioBean == null) {
            return false
        }
        val args = Bundle()
        args.putInt("albumId", mAudioBean!!.bookId.toInt())
        args.putInt("reqType", 26)
        args.putBoolean("dataIsSupportTts", !bookBrowserFragment.layoutCore.isHtmlFeePageCur() && if (bookBrowserFragment.mBook != null) bookBrowserFragment.mBook!!.isTtsEnabled() else true)
        args.putInt("plugin_version", 0)
        args.putBoolean("isPlay", true)
        PluginRouter.openUrl(bookBrowserFragment.activity, PluginRouter.getPluginPath("pluginwebdiff_bookstore") + "/ClubPlayerFragment", args, -1, true)
        return true
    }

    /**
     * Forwards the theme change to adView and adPosManager, each only when present, always with 0
     * and false.
     */
    override fun onThemeChange() {
        if (adView != null) {
            AdUtil.onThemeChangeAd(adView, 0, false)
        }
        if (adPosManager != null) {
            AdUtil.onThemeChangeAd(adPosManager, 0, false)
        }
    }

    /**
     * The delegate is torn down first, then the audio layout is released.
     */
    override fun onDestroy() {
        super<BookBrowserAdPresenter>.onDestroy()
        audioLayout?.release()
    }

    /**
     * Creates the audio entrance once the view exists, so page-end items can find it.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super<BookBrowserAdPresenter>.onViewCreated(view, savedInstanceState)
        showAd()
    }

    /**
     * Accepts only a bean with a non-empty id that parses as an Int greater than 0 and a non-blank
     * name. Emptiness is checked before toInt, but a non-numeric id still throws. The bean is
     * stored even without a layout. With a layout, the click listener opens the detail page with
     * the id, name, reqType 26 and the autoplay flag, then reports the click. Exposure is reported
     * once the layout is made visible.
     */
    override fun setAdCallback(audioBean: VoicePlayInfo?) {
        if (audioBean != null && !(TextUtils.isEmpty(audioBean.bookId) || audioBean.bookId.toInt() <= 0 || StringUtil.isBlank(audioBean.bookName))) {
            setAudioBean(audioBean)
            if (audioLayout2 != null) {
                audioLayout2?.bindAudio(audioBean)
                audioLayout2?.setOnClickListener {
                    PluginRouter.openUrl(bookBrowserFragment.activity, "plugin://pluginwebdiff_bookstore/ClubDetailFragment?id=" + audioBean.bookId + "&name=" + audioBean.bookName + "&reqType=26" + "&tryPlay=" + audioBean.isAutoPlay(), null, -1, true)
                    bookBrowserFragment.presenter!!.clickListenBook(bookBrowserFragment.bookIdString, bookBrowserFragment.bookName2, audioBean.bookId, audioBean.bookName, "bk")
                }
                audioLayout2!!.setOnAudioListener(AudioLayoutListener(audioBean, this, bookBrowserFragment))
                audioLayout2!!.visibility = View.VISIBLE
                bookBrowserFragment.presenter!!.exposeListenBook(bookBrowserFragment.bookIdString, bookBrowserFragment.bookName2, audioBean.bookId)
            }
        }
    }

    /**
     * Read-only alias for audioLayout.
     */
    val audioLayout2: BookBrowserAudioLayout?
        get() = audioLayout

    /**
     * Returns without changes when ConfigCenter hides the audio entrance. Otherwise each call
     * replaces audioLayout with a new, invisible layout pinned to the bottom with 20dp side
     * margins.
     */
    override fun showAd() {
        if (ConfigCenter.getInstance().isAudioEntranceHidden()) {
            return
        }
        audioLayout = BookBrowserAudioLayout(bookBrowserFragment.context)
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.rightMargin = Util.dipToPixel2(20)
        layoutParams.leftMargin = Util.dipToPixel2(20)
        layoutParams.gravity = Gravity.BOTTOM
        var mBottomMargin: Int
        // Screens under 900px tall use 22% of the height and taller ones 25%: 800 gives 176 and
        // 1920 gives 480.
        mBottomMargin = if (PluginRely.getDisplayHeight() < 900) {
            (PluginRely.getDisplayHeight() * 0.22f).toInt()
        } else {
            (PluginRely.getDisplayHeight() * 0.25f).toInt()
        }
        layoutParams.bottomMargin = mBottomMargin
        audioLayout!!.layoutParams = layoutParams
        // Stays invisible until setAdCallback binds a valid bean.
        audioLayout!!.visibility = View.INVISIBLE
    }

    fun setAudioLayout(audioLayout: BookBrowserAudioLayout?) {
        this.audioLayout = audioLayout
    }

    fun getChapterPages(): ChapterAdService? {
        return chapterPages
    }

    fun setChapterPages(mChapterPages: ChapterAdService?) {
        this.chapterPages = mChapterPages
    }

    fun getVideoEntity(): VideoDrawingCacheEntity? {
        return videoEntity
    }

    /**
     * An entity set here is drawn by drawVideoBitmap even without a prior isNeedDrawVideoBitmap
     * lookup.
     */
    fun setVideoEntity(videoEntity: VideoDrawingCacheEntity?) {
        this.videoEntity = videoEntity
    }

    fun setFillPaint(paint: Paint?) {
        fillPaint = paint
    }
}
