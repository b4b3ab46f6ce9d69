/*
 * Window made of a half-transparent dark backdrop followed by an inflated layout. Its close and
 * read-now buttons each send a click report and then call onCloseListener. The listener's flag
 * tells the caller which button was used: true for close, false after the welfare page has been
 * opened. Enter and close animations share the isAnimating flag, so neither starts while that flag
 * is set.
 */
package com.torbedor.iReader.ui.window

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.beldavik.Contents
import com.vellelor.iReaderFree.R
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import promote.ClickReporter

private const val ID_BACK_CONFIRM_BG = R.id.id_back_confirm_bg

class WindowTouFangBenefits : AbsWindow {
    lateinit var mRootView: ConstraintLayout
    lateinit var imgClose: ImageView
    lateinit var txtReadNow: TextView
    private val TAG = WindowTouFangRecommend::class.java.simpleName
    /**
     * Only the listener constructor assigns this; with the attribute constructors it must be set
     * before a button is tapped, or the lateinit read throws.
     */
    lateinit var onCloseListener: (window: AbsWindow, clickCloseBtn: Boolean) -> Unit

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    constructor(context: Context, listener: ((window: AbsWindow, clickCloseBtn: Boolean) -> Unit)) : super(context) {
        this.onCloseListener = listener
        init()
    }

    /**
     * Called from init after mRootView is inflated, since both lookups search it.
     */
    private fun initViews() {
        imgClose = mRootView.findViewById<ImageView>(R.id.img_close)!!
        txtReadNow = mRootView.findViewById<TextView>(R.id.txt_read_now)!!

        imgClose.setOnClickListener {
            onCloseClick(this, it)
        }
        txtReadNow.setOnClickListener {
            onReadWelfareClick(this, it)
        }
    }

    companion object {
        fun onCloseClick(window: WindowTouFangBenefits, view: View) {
            ClickReporter.reportClick("退出阅读器引导福利页", arrayListOf(Contents("关闭", "", "", "button")))
            window.onCloseListener(window, true)
        }

        fun onReadWelfareClick(window: WindowTouFangBenefits, view: View) {
            // Opens the welfare page on the current activity with request code 9001, then reports
            // the tap and asks the caller to close with false.
            val welfareUrl = PluginRely.URL_BASE_PHP + "/activity/welfareIreader.html?ca=Welfare.Index"
            LOG.D("NewTouFangPop", welfareUrl)
            PluginRely.startActivityOrFragmentForResult(PluginRely.getCurrActivity(), PluginRely.appendURLParam(welfareUrl), null, 9001, true)

            ClickReporter.reportClick("退出阅读器引导福利页", arrayListOf(Contents("去福利页领取", "", "", "button")))
            window.onCloseListener(window, false)
        }
    }

    /**
     * Hit test with strict bounds: x must exceed left and stay under the root's width, and y must
     * lie between top and top plus height; e.g. top 200 and height 600 accept only y strictly
     * between 200 and 800.
     */
    override fun contains(x: Float, y: Float): Boolean {
        val left = mRootView.left
        val top = mRootView.top
        val height = mRootView.height
        return x > left && x < mRootView.width && y > top && y < top + height
    }

    /**
     * view init
     */
    fun init() {
        val backConfirmBg = View(context)
        backConfirmBg.id = ID_BACK_CONFIRM_BG
        var lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        backConfirmBg.layoutParams = lp
        // Alpha 128 of 255 makes the black backdrop about half opaque.
        backConfirmBg.setBackgroundColor(Color.argb(128, 0, 0, 0))
        addRoot(backConfirmBg)

        mRootView = RelativeLayout.inflate(context, R.layout.toufang_special_benefits, null) as ConstraintLayout
        // Backdrop and layout both fill the window, and the backdrop is added first.
        var params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mRootView.layoutParams = params
        addRoot(mRootView)

        initViews()
    }

    private var isAnimating = false
    override fun onCloseAnimation() {
        // Returns early while the flag is set; the flag is set only when loading succeeds, and the
        // enter listener clears it when its animation ends.
        if (isAnimating) {
            return
        }

        var animation = AnimationUtils.loadAnimation(context, R.anim.options_panel_exit);
        if (animation != null) {
            isAnimating = true
            // Both animations override the resource's duration to 200 ms.
            animation.duration = 200
            animation.setAnimationListener(mAnimationListener)
            mRootView.startAnimation(animation)
        }
    }

    override fun onEnterAnimation() {
        if (isAnimating) {
            return
        }

        var animation = AnimationUtils.loadAnimation(context, R.anim.options_panel_enter);
        if (animation != null) {
            isAnimating = true
            animation.duration = 200

            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    isAnimating = false
                }

                override fun onAnimationStart(animation: Animation) {
                }
            })

            mRootView.startAnimation(animation)
        }
    }
}
