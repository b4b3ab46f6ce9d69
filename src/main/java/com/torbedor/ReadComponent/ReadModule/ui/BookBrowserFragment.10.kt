package com.torbedor.ReadComponent.ReadModule.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback
import com.torbedor.iReader.JNI.ui.JNIEventCallback
import com.torbedor.iReader.JNI.ui.JNITokenLoader
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.GlobalObserver
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.guide.GuideUI
import com.torbedor.iReader.guide.GuideUtil
import com.torbedor.iReader.idea.ActionObservable
import com.torbedor.iReader.module.idriver.ad.IAdView
import com.torbedor.iReader.module.idriver.business.IReadWidget
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.task.ReadDuration
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.fragment.base.BaseFragment
import com.torbedor.iReader.ui.view.chaprec.ChapterEndRecommendView
import com.torbedor.iReader.ui.window.WindowReadMenu
import app.ad.AdManager
import controller.ReadController
import layer.BookLayer
import popup.PopupState
import position.DuiPosition
import reader.BrowserEventCallbacks
import app.reader.PageAdListener
import recommend.RecommendHolder
import ui.popup.OnWebEventListener
import java.util.concurrent.CountDownLatch

/**
 * Reader fragment that takes JNI event, token and chapter keyword callbacks, page ad callbacks and
 * browser event callbacks.
 */
class BookBrowserFragment : BaseFragment<BookBrowserPresenter>(), GlobalObserver.EpubFontSwitchObserver,
    JNIEventCallback,
    JNITokenLoader,
    PageAdListener,
    JNIChapterGraphKeywordCallback,
    BrowserEventCallbacks{


    @JvmField
    var gestureDetector: GestureDetector? = null
    @JvmField
    var bookView: BookView? = null
    @JvmField
    var bottomBar: LinearLayout? = null
    @JvmField
    var frameLayout: FrameLayout? = null
    @JvmField
    var guideUI: GuideUI? = null
    @JvmField
    var guideDismissed = false
    @JvmField
    var hasNoteRecord = false
    @JvmField
    var adView: IAdView? = null

    @JvmField
    var openFlags = 0

    @JvmField
    var readArguments: Bundle? = null
    @JvmField
    var loadLatch: CountDownLatch? = null

    /**
     * Written by setLayoutPending, so it holds the layout-pending flag despite its name.
     */
    @JvmField
    var getPixelPadding = false
    @JvmField
    var recommendCache: RecommendHolder? = null
    @JvmField
    var isPaused = false
    @JvmField
    var isBookOpened = false
    @JvmField
    var initDone = false
    @JvmField
    var hasPendingChapter = false
    @JvmField
    var dirty = false
    @JvmField
    var fontScale = 0f
    @JvmField
    var isAutoScrolling = false
    @JvmField
    var hasOpenError = false

    @JvmField
    var bookLayer: BookLayer<*, *, *>? = null

    @JvmField
    var longPressRunnable: RefreshRunnable? = null
    @JvmField
    var isMenuShown = false
    @JvmField
    var hasTopInfo: Boolean = false
    @JvmField
    var chapterTitle: String? = null
    @JvmField
    var chapterEndRecommendView: ChapterEndRecommendView? = null

    @JvmField
    var browserActivity: Activity_BookBrowser_TXT? = null
    @JvmField
    var isDrawing: Boolean = false

    @JvmField
    var readWidget: IReadWidget? = null
    @JvmField
    var readDuration: ReadDuration? = null
    lateinit var readController: ReadController
    lateinit var actionId: String
    @JvmField
    val actionListener: OnWebEventListener = OnWebEventListener()
    @JvmField
    val actionReceiver: ActionObservable.ActionReceiver = ActionObservable.ActionReceiver()

    @JvmField
    val bookPresenter: BookBrowserPresenter = BookBrowserPresenter(this)
    /**
     * Set once at construction from isAdDisabled(); isDeviceCompatible returns this value.
     */
    @JvmField
    var isCompatibleDevice: Boolean = isAdDisabled()

    /**
     * The presenter sees every result before the per-request handling below. All paths end with
     * the system bar update and refreshDisplayMode(-2), except the early return for request 37683.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Set for every result, whatever the request code.
        isMenuShown = true
        mPresenter!!.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            9 -> {
                mPresenter!!.reloadConfig()
                checkAutoHideAd()
                if (getBackgroundTheme() != null) {
                    getBackgroundTheme()!!.resetCurrentTheme()
                    (mControl!!.getWindow(900000000) as WindowReadMenu).changeThemeSelected(getBackgroundTheme()!!.getCustomSummary())
                }
                bindBook()
            }

            8451 -> {
                // Auto scroll stops whatever the result; presenter state is cleared only on
                // RESULT_OK.
                getLayoutCore().onStopAutoScroll()
                if (Activity.RESULT_OK == resultCode) {
                    clearPresenterState()
                }
            }

            9001 -> {
                exitReader()
            }

            12289 -> {
                bookPresenter.handleRequestResult(resultCode, data)
            }

            12291 -> {
                PluginRely.hideProgressDialog(getActivity())
                PluginRely.pauseBookClub()
            }

            12294 -> {
                // The reader jumps only when the result carries a position extra.
                if (data?.getStringExtra(DuiPosition.EXTRA_POSITION) != null) getLayoutCore().onGotoPosition(data.getStringExtra(DuiPosition.EXTRA_POSITION))
            }

            // The dialog gets the result only if it exists, is showing and is waiting for one.
            // Presenter state is cleared on RESULT_OK even with no dialog.
            28672 -> if (resultCode == Activity.RESULT_OK) {
                val dialog = bookPresenter.getResultDialog()
                val showing = dialog != null && dialog.isShowing
                if (showing && bookPresenter.getResultDialog().isWaitingResult) {
                    bookPresenter.getResultDialog().handleResult()
                }
                clearPresenterState()
            }

            31745 -> {
                bookPresenter.handleExtraResult(resultCode, data)
            }

            37683 -> {
                // The view refreshes only when the cached recommendation has a positive chapter
                // interval and a non-empty book list. Otherwise the method returns here, skipping
                // the ad report, updateSystemBar and refreshDisplayMode.
                if (recommendCache != null && recommendCache!!.info != null
                    && recommendCache!!.info.getChapterInterval() > 0
                    && recommendCache!!.info.getBooks() != null
                    && recommendCache!!.info.getBooks().size != 0
                ) {
                    chapterEndRecommendView?.refresh()
                } else {
                    return
                }
            }

            // These three requests share the reload, layout and rebind steps. Request 17 also
            // compares current settings with the values saved under the
            // "...ChangeOnActivityResult" keys, and acts only on those that differ.
            25, 17, 18 -> {
                mPresenter!!.reloadConfig()
                getLayoutCore().applyConfigChange()
                closeNavigationBarIfNeeded()
                checkAutoHideAd()
                bookView!!.requestLayout()
                bindBook()
                if (17 == requestCode) {
                    val sharedPreferences =
                        APP.getAppContext().getSharedPreferences("ReadSetting", APP.getPreferenceMode())
                    val screenDirection = sharedPreferences.getInt("ScreenDirection", 0)
                    val hvLayout = sharedPreferences.getBoolean("KEY_HVLAYOUT", false)
                    if (screenDirection != SPHelperTemp.getInstance().getInt("ScreenDirectionChangeOnActivityResult", 0)) {
                        // Resuming is deferred by one second rather than run inline when the
                        // screen direction differs from the saved one.
                        handler.postDelayed(Runnable { resumePresenter() }, 1000L)
                    }
                    if (SPHelperTemp.getInstance().getBoolean("FanTiChangeOnActivityResult", false) != ConfigMgr.getInstance()
                            .getReadConfig().mLanguage
                    ) {
                        mPresenter!!.switchLanguage(ConfigMgr.getInstance().getReadConfig().mLanguage)
                    }
                    if (hvLayout != SPHelperTemp.getInstance().getBoolean("isVLayoutChangeOnActivityResult", false)) {
                        mPresenter!!.switchVerticalLayout(hvLayout)
                    }
                }
            }
        }

        // This tests resultCode, not requestCode, so any request returning 8449 sends the report.
        if (resultCode == 8449) {
            // 获取书籍信息,看书页面广告
            var hashMap = DeviceInfor.getBaseParams(getActivity())
            hashMap["p1"] = Account.getInstance().getUid()
            hashMap["user"] = Account.getInstance().getUserName()
            hashMap["type"] = "1"
            hashMap["adid"] = chapterTitle
            // Built as the book ID, "_pos_" and the position, e.g. book 123 gives "123_pos_"
            // followed by the position. Throws if no book info is loaded.
            hashMap["posid"] = getBookInfo()!!.getBookItem().mBookID.toString() + "_pos_" + getBookInfo()!!.getPosition()
            AdManager.getInstance().reportLog(getActivity(), 4, hashMap)
        }

        updateSystemBar()
        refreshDisplayMode(-2)
    }


    fun setAdView(iAdView: IAdView?) {
        adView = iAdView
    }

    fun setLatch(latch: CountDownLatch?) {
        this.loadLatch = latch
    }

    // True when a window control exists and none of the read menu windows or popups is showing
    fun isNoWindowShowing(): Boolean {
        // Copied to a local so the null check covers every isShowing call; a mutable property
        // cannot be smart-cast.
        val mControl = this.mControl
        return mControl != null && !mControl.isShowing(900000001) && !mControl.isShowing(900000000)
                && !mControl.isShowing(800000000) && !mControl.isShowing(900000004) && !PopupState.isShowing()
    }

    fun doResetReadMode() {
        LOG.E("750_read_tool_unlock", " >>>>>>>>> doResetReadMode <<<<<<<< ")
        resetReadMode()
    }

    fun isDeviceCompatible(): Boolean {
        return isCompatibleDevice
    }

    /**
     * The leave-page event is posted only when book info exists. Back is always consumed and the
     * fragment finishes.
     */
    override fun onBackPress(): Boolean {
        if (getBookInfo() != null) {
            BEvent.postLeaveReadPage(
                this.readArguments,
                getBookInfo()!!.getBookItem(), getChapterName(),
                getChapterNumber(), getLayoutCore().getPositionPercent()
            )
        }
        finish()
        return true
    }

    val zoomScale: Float
        get() = fontScale

    /**
     * Layout work is staged: message 910038 after 100 ms, refreshBook on the main handler after
     * 200 ms, refreshAfterLayout after 500 ms. The superclass runs last, after the presenter has
     * handled the change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (!browserActivity!!.isInMultiWindow) {
            bookPresenter.onSingleWindow()
        } else {
            bookPresenter.onMultiWindow()
            bookPresenter.refreshMultiWindowLayout()
        }
        checkAutoHideAd()
        handler.sendEmptyMessageDelayed(910038, 100)
        handler.postDelayed(Runnable { refreshAfterLayout() }, 500)
        bookPresenter.updateLayoutState(0)
        bookPresenter.refreshLayout(true, true)
        readWidget?.onConfigurationChanged(newConfig)
        IreaderApplication.getInstance().getMainHandler().postDelayed(Runnable { refreshBook() }, 200L)
        if (APP.isInMultiWindowMode && mPresenter.getMultiWindowController() != null) {
            mPresenter.getMultiWindowController()!!.onConfigurationChanged(newConfig)
        }

        refreshDisplayMode(-1)
        mPresenter?.onConfigChanged()
        super.onConfigurationChanged(newConfig)
    }

    /**
     * A new gesture detector is always created, but the touch listener is attached only when both
     * book info and bookView exist.
     */
    fun setupTouchListener() {
        gestureDetector = JniGestureDetector(BrowserGestureListener())
        if (getBookInfo() != null && bookView != null) {
            bookView!!.isLongClickable = true
            bookView!!.setOnTouchListener(object : View.OnTouchListener {
                @SuppressLint("ClickableViewAccessibility")
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    val result: Boolean
                    val res: Boolean
                    // Masking strips the pointer index, so a second finger going down still
                    // compares equal to ACTION_POINTER_DOWN.
                    val action = event.action and MotionEvent.ACTION_MASK
                    if (action == MotionEvent.ACTION_DOWN && getReadWidget() != null) getReadWidget()!!.closeMenu()
                    val pointCount = event.pointerCount

                    // With several fingers, presenter multi-touch handling wins, then gesture
                    // interception, then the layout core's two-finger press.
                    if (pointCount >1) {
                        if (getBrowserPresenter().isMultiTouchIntercepted()) {
                            result = getBrowserPresenter().onMultiTouch(view, event, action)
                            return result
                        } else  if (getBrowserPresenter().isGestureIntercepted()) {
                            result = getBrowserPresenter().onGestureTouch(event)
                            return result
                        }else if (action == MotionEvent.ACTION_POINTER_DOWN) {
                            if (pointCount == 2) {
                                run {
                                    if (getLayoutCore().onTwoFingerPress(
                                            event.getX(0).toInt(),
                                            event.getY(0).toInt(),
                                            event.getX(1).toInt(),
                                            event.getY(1).toInt()
                                        )
                                    ) {
                                        if (action == MotionEvent.ACTION_POINTER_DOWN) {
                                            // Turning the event into a cancel makes the gesture
                                            // detector drop any single-finger gesture in progress.
                                            event.action = MotionEvent.ACTION_CANCEL
                                            getGestureDetector()!!.onTouchEvent(event)
                                        }
                                        // Copies are kept because the framework may reuse the
                                        // passed event. Both are reset to POINTER_DOWN because the
                                        // original now holds CANCEL.
                                        downEvent = MotionEvent.obtain(event)
                                        downEvent?.action = MotionEvent.ACTION_POINTER_DOWN
                                        upEvent = MotionEvent.obtain(event)
                                        upEvent?.action = MotionEvent.ACTION_POINTER_DOWN
                                        return true
                                    }
                                }
                            }

                        }
                    }
                    if (pointCount == 1) {
                        if (getBrowserPresenter().shouldHandleTouch(event)) {
                            val backRes = getBrowserPresenter().handleTouch(event)
                            //设置拦截东东，设置了这个false会继续后续操作，true为拦截不向下走
                            if (backRes == true) {
                                run {
                                    // Stays true while the consumed gesture continues and turns
                                    // false once it ends with cancel, up or outside. The raw
                                    // action is used here, not the masked one.
                                    isLoading2 =
                                        !(event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_OUTSIDE)
                                    return true
                                }
                            }
                        } else {
                            isLoading2 = false
                        }

                        if (action == MotionEvent.ACTION_DOWN && pointCount == 1) {
                            // A copy of the single-finger down is kept, for the same reuse reason
                            // as above.
                            lastEvent = MotionEvent.obtain(event)
                            lastEvent?.action = MotionEvent.ACTION_DOWN
                        }

                    }

                    // While touch is blocked, false is returned so the view does not consume the
                    // event.
                    res = if (getBrowserPresenter().isTouchBlocked()) {
                        false
                    } else {
                        getGestureDetector()!!.onTouchEvent(event)
                    }
                    return res
                }
            })
        }
    }


    fun setLayoutPending(layoutPending: Boolean) {
        this.getPixelPadding = layoutPending
    }

    fun setBottomBar(linearLayout: LinearLayout?) {
        this.bottomBar = linearLayout
    }

    fun showReadGuide() {
        // Returns early unless GuideUtil says the guide is due. The GuideUI is created lazily and
        // reused on later calls.
        if (!GuideUtil.needShowGuide("guideOld19", 1001)) {
            return
        }
        if (guideUI == null) {
            guideUI = GuideUI()
        }
        guideUI!!.postShow(getActivity(), frameLayout, "guideOld19")
    }


}
