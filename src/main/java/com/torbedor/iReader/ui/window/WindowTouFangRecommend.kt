/*
 * Shows a popup that recommends one book at a time from the list held by RecommendManager, with
 * its cover, details and a first-chapter preview, and a no-data panel for when loading fails. init
 * adds a dimmed background and the inflated layout, then findViews wires the buttons. It then
 * copies the books into two lists and calls bindRecommendData. Each bind picks a random book from
 * list and fetches its chapter info; each result removes that book, and oraglelist refills list
 * once it runs out. The close buttons hand the window to onCloseListener, and close() then calls
 * swapBackListener.
 */
package com.torbedor.iReader.ui.window

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import app.beldavik.Contents
import com.vellelor.iReaderFree.R
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.batch.ui.view.BookCoverView
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.activity.ToufangRecommendActivity
import com.torbedor.iReader.ui.fetcher.Model.TouFangBackConfirmBean.BodyBean.RecommendBookBean
import app.promo.ChapterApi
import promote.ClickReporter
import promote.RecommendManager
import router.PluginRouter
import app.util.RoundedImageUtils

@Suppress("PrivatePropertyName")
class WindowTouFangRecommend: AbsWindow {
    private lateinit var rootView: ConstraintLayout
    /**
     * Guards both animations against starting over each other; it is set when either animation
     * starts, but only the enter animation's own listener clears it here.
     */
    private var isAnimating: Boolean = false
    /**
     * Working pool of books still waiting to be shown; it shrinks by one on every fetch result,
     * success or failure.
     */
    var list = ArrayList<RecommendBookBean.RecommendBookItemBean>()
    /**
     * Full copy filled once in init and never changed, used only to refill list when it empties.
     */
    var oraglelist = ArrayList<RecommendBookBean.RecommendBookItemBean>()
    private lateinit var onCloseListener: (AbsWindow) -> Unit
    private lateinit var swapBackListener: () -> Unit
    private lateinit var txtBookName: TextView
    private lateinit var txtAuthor: TextView
    private lateinit var txtType: TextView
    private lateinit var txtMore: TextView
    private lateinit var imgClose: ImageView
    private lateinit var imgCloseNoData: ImageView
    private lateinit var txtChapter: TextView
    private lateinit var txtContext: TextView
    private lateinit var linChange: LinearLayout
    private lateinit var txtReadNow: TextView
    private lateinit var txtIntroduce: TextView
    private lateinit var bookCover: BookCoverView
    private lateinit var scrollView: ScrollView
    /**
     * Set on ACTION_DOWN so a lift at the bottom only opens the book after a touch that began in
     * the scroll view; it is cleared once the jump fires.
     */
    var down = false
    /**
     * True only after a tap on the no-data panel, so the network toast appears for a user retry
     * and not for automatic loads.
     */
    var needShowNoNet = false
    private lateinit var conHasData:ConstraintLayout
    private lateinit var conNoData:ConstraintLayout
    /**
     * Incremented on each failed fetch and reset to 0 on each success.
     */
    var reTryCount = 0

    /**
     * The listeners are stored before init runs, because init ends in a bind that can lead to
     * close handling.
     */
    constructor(context: Context, onCloseListener: (AbsWindow) -> Unit, swapBackListener: () -> Unit) : super(context) {
        this.onCloseListener = onCloseListener
        this.swapBackListener = swapBackListener

        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    /**
     * Picks a random book from list and fills the views through three fetch callbacks. For
     * example, with books A, B and C, showing A leaves B and C in list. After all three are shown,
     * list is refilled with three books from oraglelist and the call recurses once. If oraglelist
     * is empty too, it returns and leaves the views unchanged.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun bindRecommendData(){
        //现在如果没有推单数据了
        if (list.isEmpty()){
            //原始数据也为空时不再递归
            if (oraglelist.isEmpty()) return
            for (bookItemBean in oraglelist) {
                list.add(bookItemBean)
            }
            // This recursion goes only one level deep, because list is no longer empty at this
            // point.
            bindRecommendData()
            return
        }

        //随机选出一本书
        val bookItemBean = list.random()
        // The chosen book stays in list until a callback removes it, so Swap can pick it again
        // before its fetch returns.
        LOG.D("NewTouFangPop",bookItemBean.toString())

        //点击阅读推荐书籍
        fun onReadNowClick(v: View) {
            // 1、连击判定
            if (PluginRely.inQuickClick()) return

            // 2、跳转新节点
            val intent = Intent(PluginRely.getCurrActivity(), ToufangRecommendActivity::class.java)
            // The id is passed as a string extra, and the quick-click check above stops repeated
            // taps from opening it twice.
            intent.putExtra("bid", "${bookItemBean.id}")
            APP.startActivity(intent)


            //日志打印
            ClickReporter.report("退出阅读器推单本书", arrayListOf(
                Contents("立即阅读", "", "", "button")
            ))


        }

        // The first lambda fills the views, the second counts a failure and drops the book, and
        // the trailing one switches to the no-data panel. list.remove drops the first element
        // equal to the chosen book.
        ChapterApi.service.fetchChapterContent(bookItemBean.id.toString(),"1",
            { bookInfo ->
                //没有异常，初始化重试
                reTryCount = 0

                LOG.D("NewTouFangPop",bookInfo.toString())
                conHasData.visibility = View.VISIBLE
                conNoData.visibility = View.GONE

                //点击跳转更多
                txtMore.setOnClickListener{
                    // Does nothing when the book has no url.
                    if (!TextUtils.isEmpty(bookItemBean.url)) {
                        PluginRouter.openUrl(APP.getCurrActivity(), bookItemBean.url, null, -1, true)
                        ClickReporter.report("退出阅读器推单本书", arrayListOf(
                            Contents("作品详情", "", "", "button")
                        ))
                    }
                }


                //点击立即阅读
                txtReadNow.setOnClickListener{
                    onReadNowClick(it)
                }

                // 滚动页面
                scrollView.scrollTo(0, 0)
                // Returns false at the end, so the ScrollView still scrolls normally; the listener
                // only watches gestures and is replaced on each bind, so it always refers to the
                // current book.
                scrollView.setOnTouchListener {v,event->
                    when(event.action){
                        MotionEvent.ACTION_DOWN -> {
                            down = true

                        }
                        MotionEvent.ACTION_UP -> {
                            val scrollY = v.scrollY //滑动距离
                            val height = v.height //scrollView的高度
                            // If the scroll view has no child, the event is passed on without
                            // consuming it.
                            val scrollViewMeasuredHeight = scrollView.getChildAt(0)?.measuredHeight ?: return@setOnTouchListener false  //表示内部布局总高度
                            // Bottom is an exact match, for example scrollY 800 plus height 400
                            // equal to a content height of 1200. One pixel short does not count.
                            if((scrollY + height == scrollViewMeasuredHeight) && down){
                                down = false
                                LOG.D("NewTouFangPop","滑动到了底部 scrollY=$scrollY"+" height="+height+" scrollViewMeasuredHeight="+scrollViewMeasuredHeight)
                                // This opens the same screen as Read Now, but without the
                                // quick-click check.
                                val intent = Intent(PluginRely.getCurrActivity(), ToufangRecommendActivity::class.java)
                                intent.putExtra("bid", "${bookItemBean.id}")
                                APP.startActivity(intent)
                                //日志打印
                                ClickReporter.report("退出阅读器推单本书", arrayListOf(
                                    Contents("第一章内容下滑至底部", "", "", "button")
                                ))

                            }
                        }

                    }
                    false
                }

                //加载封面
                RoundedImageUtils.loadCoverImage(bookCover, bookItemBean.pic,null)
                //书籍名称
                txtBookName.text = bookItemBean.name

                //作者名称
                txtAuthor.text = bookItemBean.author

                //书籍简介，去掉空白字符
                txtIntroduce.text = Regex("\\s").replace(bookItemBean.desc, "")

                //加载第一章预览
                ChapterApi.service.fetchFirstChapterPreview(bookInfo.body.chapter_url) { preview -> val chapterName = preview.substringBefore('\n'); val chapterContent = preview.substringAfter('\n')
                    // The preview is split at its first newline, so "Title\nText" gives "Title"
                    // and "Text". With no newline, both views show the whole preview.
                    txtChapter.text = chapterName
                    txtContext.text = chapterContent
                }

                // 3、完结状态
                if (bookInfo.body.complete_state=="Y"){
                    // Only the value "Y" counts as finished; any other value, including an empty
                    // one, shows unfinished.
                    txtType.text = "完结"
                }else{
                    txtType.text = "未完结"
                }

                //删除已经展示的书籍
                list.remove(bookItemBean);

            },
            {
                //加载失败，计数并去掉这本书
                reTryCount++
                list.remove(bookItemBean)
            }
        ) {
            // Shows the toast only when this load came from a tap on the no-data panel.
            if(needShowNoNet){
                PluginRely.showToast("网络异常，稍后重试")
            }

            // The flag is reset so later failures from Swap or init show no toast.
            needShowNoNet = false
            conHasData.visibility = View.GONE
            conNoData.visibility = View.VISIBLE
        }

    }



    /**
     * Must run after rootView is inflated in init. Each !! throws if the layout lacks that id.
     */
    private fun findViews(){
        txtBookName = rootView.findViewById<TextView>(R.id.txt_book_name)!! //书籍名称
        txtAuthor = rootView.findViewById<TextView>(R.id.txt_author)!! //书籍作者
        txtType = rootView.findViewById<TextView>(R.id.txt_type)!! //书籍完结状态
        txtMore = rootView.findViewById<TextView>(R.id.Txt_more)!! //查看更多

        imgClose = rootView.findViewById<ImageView>(R.id.img_close)!! //关闭按钮
        imgCloseNoData = rootView.findViewById<ImageView>(R.id.img_close_no_data)!!
        txtChapter = rootView.findViewById<TextView>(R.id.txt_chapter)!! //书籍第一章标题
        txtContext = rootView.findViewById<TextView>(R.id.txt_context)!! //书籍第一章内容
        linChange = rootView.findViewById<LinearLayout>(R.id.Lin_change)!! //换一换按钮
        txtReadNow = rootView.findViewById<TextView>(R.id.txt_read_now)!! //立即阅读
        bookCover = rootView.findViewById<BookCoverView>(R.id.book_cover)!! //书籍封面
        txtIntroduce = rootView.findViewById<TextView>(R.id.txt_introduce)!! //书籍简介
        scrollView = rootView.findViewById<ScrollView>(R.id.sc_context)!!
        conHasData = rootView.findViewById<ConstraintLayout>(R.id.con_has_data)!! //有数据是的容器
        conNoData = rootView.findViewById<ConstraintLayout>(R.id.con_no_data)!! //无数据时的容器



        bookCover.disableShadows()
        bookCover.setRoundCorners(true)
        linChange.setOnClickListener {
            onChangeClick(it)
        }

        imgClose.setOnClickListener {
            onCloseClick(it)
        }

        imgCloseNoData.setOnClickListener {
            onCloseNoDataClick(it)
        }


        // The whole no-data panel acts as a retry button.
        conNoData.setOnClickListener {
           onNoDataClick(it)
        }


    }


    /**
    * 点击了换一换
    *
    * **/
    private fun onChangeClick(it: View) {

        //重新绑定数据
        bindRecommendData();

        //日志打印
        ClickReporter.report("退出阅读器推单本书", arrayListOf(
            Contents("换一换", "", "", "button")
        ))

    }

    /**
     * Takes the same path as imgClose and sends the same report.
     */
    private fun onCloseNoDataClick(it: View) {
        this.onCloseListener.invoke(this)
        //日志打印
        ClickReporter.report("退出阅读器推单本书", arrayListOf(
            Contents("关闭", "", "", "button")
        ))
    }

    /**
     * 无数据时又点击
     *
     * **/

    private fun onNoDataClick(it: View) {
        //无数据时就重新加载
        bindRecommendData();
        // The flag is read by the trailing fetch callback, which shows the toast and then clears
        // it.
        needShowNoNet = true

    }


    /**
     * 点击了关闭
     *
     * **/
    private fun onCloseClick(it: View) {
        // Closing is left to the owner through the listener; close() below then calls
        // swapBackListener.
        this.onCloseListener.invoke(this)

        //日志打印
        ClickReporter.report("退出阅读器推单本书", arrayListOf(
            Contents("关闭", "", "", "button")
        ))
    }


    /**
     * super.close() runs first, then swapBackListener is called.
     */
    override fun close() {
        super.close()

        swapBackListener.invoke()



    }

    /**
     * Uses strict bounds, so the edges count as outside. With left 0 and width 1080, x = 0 is
     * false and x = 540 is true.
     */
    override fun contains(x: Float, y: Float): Boolean {
        val left = rootView.getLeft()
        val top = rootView.getTop()
        val height = rootView.getHeight()
        if (x > left.toFloat() && x < (left + rootView.getWidth()).toFloat() && y > top.toFloat() && y < (top + height).toFloat()) {
            return true
        }
        return false
    }

    /**
     * Order matters. The background is added before the root so it sits underneath it. findViews
     * must come before the bind, which writes to the views.
     */
    fun init(){

        //初始化一个背景
        val pixelBgView = View(getContext())
        pixelBgView.id = R.id.id_back_confirm_bg
        pixelBgView.layoutParams = RelativeLayout.LayoutParams(-1, -1)
        pixelBgView.setBackgroundColor(-0x80000000)

        //添加背景，再加载配置文件中写的基础布局
        this.addRoot(pixelBgView)
        rootView = inflate(
            getContext(), R.layout.dialog_toufang_recommend, null
        ) as ConstraintLayout
        val rootLayoutParams = RelativeLayout.LayoutParams(-1, -1)
        rootView.layoutParams = rootLayoutParams
        // This listener does nothing, but setting it makes the background clickable, so taps
        // outside the card are consumed there.
        pixelBgView.setOnClickListener {
            onBackgroundClick(it)
        }
        this.addRoot(rootView)

        //初始化控件
        findViews()

        //遍历整个数组进行随机，本身的数组不变
        val recommendData = RecommendManager.getInstance().recommendBookBean.books
        for (bookItemBean in recommendData) {
            list.add(bookItemBean)
            oraglelist.add(bookItemBean)
        }

        //绑定数据
        bindRecommendData()
    }


    // 关闭动画
    override fun onCloseAnimation() {
        // Skips the exit animation if any animation is already running.
        if (isAnimating) {
            return
        }
        val animationExit =
            AnimationUtils.loadAnimation(getContext(), R.anim.options_panel_exit)

        animationExit?.let {
            isAnimating = true
            // The duration set here replaces the one from the animation resource.
            animationExit.setDuration(200)
            // Completion is handled by mAnimationListener from AbsWindow.
            animationExit.setAnimationListener(mAnimationListener)
            rootView.startAnimation(animationExit)

        }

    }

    override fun onEnterAnimation() {
        //如果动画已经启动直接跳过即可
        if (isAnimating) {
            return
        }

        val animationEnter =
            AnimationUtils.loadAnimation(getContext(), R.anim.options_panel_enter)

        animationEnter?.let {
            isAnimating = true
            animationEnter.setDuration(200)
            //设置动画事件监听
            animationEnter.setAnimationListener(object :Animation.AnimationListener{
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    // Clearing the flag here lets a later close animation start.
                    isAnimating = false
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
            rootView.startAnimation(animationEnter)
        }
    }


    /**
     * Holds the no-op background click handler, which needs no instance state.
     */
    companion object{
        // 背景点击，拦截点击不做处理
        private fun onBackgroundClick(view: View) {}
    }

}
