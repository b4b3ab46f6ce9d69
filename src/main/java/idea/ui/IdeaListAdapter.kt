/*
 * Binds a list of Annotation records into rows of an idea list inside a BookBrowserFragment and
 * reuses row views through a ViewHolderForIdeaList kept in each view's tag. getView fills the
 * texts, badges, avatar and like button and wires the clicks: the row goes to openIdea, the
 * avatar, nickname, level and vip badge go to AvatarClickListener, and the like icon goes through
 * setupLikeButton. A like first updates the row on screen, then posts to URL_PRAISE_IDEA, and then
 * either commits liked and likeNum or restores the row on the main handler. refreshItems replaces
 * or extends items and then calls notifyDataSetChanged.
 */
package idea.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import oi.Annotation
import book.Book
import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.account.Account
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.DeviceInfor
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.PATH
import com.torbedor.iReader.app.URL
import com.torbedor.iReader.cache.VolleyLoader
import com.torbedor.iReader.online.ui.ActivityOnline
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.extension.view.AnimateCircleImageView
import com.torbedor.iReader.ui.view.DrawableCover
import app.idea.IdeaDialog
import app.http.HttpRequest
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import account.login.AccountRequest
import org.json.JSONObject
import router.PluginRouter
import userinfo.UserInfoManager
import util.StringUtil
import util.VipUtil

/**
 * Rows read items and darkTheme at bind time, so changes to either show only after the list
 * rebinds its rows.
 */
class IdeaListAdapter(
    var items: ArrayList<Annotation>?,
    var darkTheme: Boolean,
    val showDetail: Boolean,
    val fragment: BookBrowserFragment
) : BaseAdapter() {
    /**
     * One listener serves every row: it reads the Annotation from the clicked view's tag, so
     * getView must set that tag before the listener is attached.
     */
    val clickListener: AvatarClickListener = AvatarClickListener()

    /**
     * Only stores the flag and does not notify the list, so the caller must trigger a rebind to
     * recolour the visible rows.
     */
    fun updateDarkTheme(darkTheme: Boolean) {
        this.darkTheme = darkTheme
    }

    /**
     * A null list counts as zero rows, so getView is never asked for a position while items is
     * null.
     */
    override fun getCount(): Int = if (items == null) 0 else items!!.size

    /**
     * Returns the position itself rather than the Annotation, so callers that need the record must
     * index items directly.
     */
    override fun getItem(position: Int): Any = position

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Requires items to be non-null and position to be in range, because the first line
     * dereferences with !!.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val poplistItem: Annotation = items!![position]
        val holder: ViewHolderForIdeaList
        // A fresh view gets its holder built and stored in its tag by initViewHolder, and a
        // recycled view hands that same holder back through its tag.
        val useConvertView: View = if (convertView == null) {
            holder = ViewHolderForIdeaList()
            val view: View = View.inflate(fragment.getActivity(), R.layout.list_item_idea, null)
            initViewHolder(holder, view)
            view
        } else {
            holder = convertView.tag as ViewHolderForIdeaList
            convertView
        }
        // The dark and light branches differ only in colours: VipUtil gets the base nickname
        // colour to use for the given vip status, and the content text gets its own colour.
        if (darkTheme) {
            VipUtil.applyVipTextColor(
                holder.nickname,
                poplistItem.userVipStatus,
                APP.getResources().getColor(R.color.color_dark_text_tertiary)
            )
            holder.content!!.setTextColor(APP.getResources().getColor(R.color.color_dark_text_secondary))
        } else {
            VipUtil.applyVipTextColor(
                holder.nickname,
                poplistItem.userVipStatus,
                APP.getResources().getColor(R.color.color_common_text_tertiary)
            )
            holder.content!!.setTextColor(APP.getResources().getColor(R.color.color_common_text_primary))
        }
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout stays the same
        // whether or not the idea is private.
        holder.permissionIcon!!.visibility =
            if (poplistItem.isPrivate()) View.VISIBLE else View.INVISIBLE
        // Private ideas, and every row when showDetail is false, hide all social widgets, and none
        // of the like or badge listeners are attached in that case.
        if (poplistItem.isPrivate() || !showDetail) {
            holder.upIcon!!.visibility = View.INVISIBLE
            holder.upCount!!.visibility = View.INVISIBLE
            holder.authorIcon!!.visibility = View.INVISIBLE
            holder.vipIcon!!.visibility = View.INVISIBLE
            holder.level!!.visibility = View.INVISIBLE
        } else {
            holder.vipIcon!!.visibility = View.VISIBLE
            holder.level!!.visibility =
                if (poplistItem.level > 0) View.VISIBLE else View.INVISIBLE
            val lp: RelativeLayout.LayoutParams =
                holder.vipIcon!!.layoutParams as RelativeLayout.LayoutParams
            // An empty status and the status "1" both clear the icon and zero its right margin.
            // Any other value loads the icon with a 5dp margin; for example, status "2" gets the
            // icon plus a 5dp gap.
            if (!TextUtils.isEmpty(poplistItem.userVipStatus)) {
                if (poplistItem.userVipStatus != "1") {
                    VipUtil.loadVipIcon(holder.vipIcon, poplistItem.userVipStatus)
                    lp.rightMargin = Util.dipToPixel2(fragment.getActivity(), 5)
                } else {
                    holder.vipIcon!!.setImageDrawable(null)
                    lp.rightMargin = 0
                }
            } else {
                holder.vipIcon!!.setImageDrawable(null)
                lp.rightMargin = 0
            }
            holder.level!!.text = "LV" + poplistItem.level
            // The like controls appear only when both cycleId and topicId are present, because the
            // like request sends both as parameters.
            if (!TextUtils.isEmpty(poplistItem.cycleId) && !TextUtils.isEmpty(poplistItem.topicId)) {
                holder.upIcon!!.visibility = View.VISIBLE
                holder.upCount!!.visibility = View.VISIBLE
                if (poplistItem.isAuthor) {
                    holder.authorIcon!!.visibility = View.VISIBLE
                    var authorLp: RelativeLayout.LayoutParams =
                        holder.authorIcon!!.layoutParams as RelativeLayout.LayoutParams
                    // Passing 0 removes ALIGN_PARENT_RIGHT, and LEFT_OF then places the author
                    // badge just left of the like icon so the two do not overlap.
                    authorLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
                    authorLp.addRule(RelativeLayout.LEFT_OF, holder.upIcon!!.id)
                } else {
                    holder.authorIcon!!.visibility = View.INVISIBLE
                }
                if (poplistItem.liked) {
                    holder.upIcon!!.setImageResource(R.drawable.up_press)
                    holder.upCount!!.setTextColor(
                        fragment.getResources().getColor(R.color.color_common_text_accent)
                    )
                } else {
                    holder.upIcon!!.setImageResource(R.drawable.up_default)
                    holder.upCount!!.setTextColor(
                        fragment.getResources().getColor(R.color.color_common_text_secondary)
                    )
                }
                // setupLikeButton disables the icon while a request is pending, and rebinding a
                // recycled row turns it back on.
                holder.upIcon!!.isClickable = true
                // A new click listener is attached on every bind, so it always captures the item
                // and position this row now shows.
                setupLikeButton(holder.upIcon, holder.upCount, holder.countAnim, poplistItem, position)
                holder.upCount!!.text = Util.getFormatNum(poplistItem.likeNum)
                // These tags are what AvatarClickListener reads when the level or vip badge is
                // tapped.
                holder.level!!.tag = poplistItem
                holder.vipIcon!!.tag = poplistItem
                holder.level!!.setOnClickListener(clickListener)
                holder.vipIcon!!.setOnClickListener(clickListener)
            } else {
                holder.upIcon!!.visibility = View.INVISIBLE
                holder.upCount!!.visibility = View.INVISIBLE
                if (poplistItem.isAuthor) {
                    holder.authorIcon!!.visibility = View.VISIBLE
                    var authorLp: RelativeLayout.LayoutParams =
                        holder.authorIcon!!.layoutParams as RelativeLayout.LayoutParams
                    // With no like icon shown, the author badge takes the right edge of the row.
                    authorLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                } else {
                    holder.authorIcon!!.visibility = View.INVISIBLE
                }
            }
        }
        holder.nickname!!.text = poplistItem.nickName
        // The formatted remark is used whenever it is non-null, and the plain remark is the
        // fallback.
        if (poplistItem.remarkFormat == null){
            holder.content!!.text = poplistItem.remark
        } else {
            holder.content!!.text = poplistItem.remarkFormat
        }

        // The last divider is hidden only when the list is short
        val lineVisibility: Int
        // Example: with 5 items, position 4 hides its divider; with 25 items, position 24 keeps
        // it.
        if (position == count - 1 && count < 20) {
            lineVisibility = View.INVISIBLE
        } else {
            lineVisibility = View.VISIBLE
        }
        holder.divideLine!!.visibility = lineVisibility
        bindAvatar(holder, poplistItem)
        holder.nickname!!.tag = poplistItem
        holder.avatar!!.tag = poplistItem
        holder.nickname!!.setOnClickListener(clickListener)
        holder.avatar!!.setOnClickListener(clickListener)
        val layoutRoot: ViewGroup? = holder.layoutRoot
        // The lambda captures this bind's item and position, so a recycled row opens the idea it
        // currently shows.
        layoutRoot!!.setOnClickListener {
            openIdea(poplistItem, position)
        }
        return useConvertView
    }

    /**
     * Called once for each inflated view. It looks up every child view, shows a default avatar
     * cover straight away and stores the holder in the view's tag, which getView reads back when
     * the view is recycled.
     */
    fun initViewHolder(holder: ViewHolderForIdeaList, view: View) {
        val book: BookBrowserFragment = this.fragment
        holder.layoutRoot = view.findViewById<View>(R.id.layoutRoot) as ViewGroup
        holder.nickname = view.findViewById<View>(R.id.tv_user) as TextView
        holder.avatar = view.findViewById<View>(R.id.iv_avatar) as AnimateCircleImageView
        holder.permissionIcon = view.findViewById<View>(R.id.iv_permission) as ImageView
        holder.upCount = view.findViewById<View>(R.id.tv_up) as TextView
        holder.upIcon = view.findViewById<View>(R.id.iv_up) as ImageView
        holder.vipIcon = view.findViewById<View>(R.id.iv_vip) as ImageView
        holder.level = view.findViewById<View>(R.id.tv_level) as TextView
        holder.authorIcon = view.findViewById<View>(R.id.iv_author) as ImageView
        holder.content = view.findViewById<View>(R.id.tv_content) as TextView
        holder.divideLine = view.findViewById(R.id.divide_line)
        holder.countAnim = view.findViewById<View>(R.id.tv_count_anim) as TextView
        // The default avatar bitmap is wrapped in a DrawableCover so the AnimateCircleImageView
        // has a drawable before bindAvatar runs.
        val defAvatar: Bitmap =
            VolleyLoader.getInstance().get(book.getActivity(), R.drawable.idea_default_avatar)
        val defCover: DrawableCover =
            DrawableCover(book.getActivity() as Context?, null as Drawable?, defAvatar, null, -1)
        holder.avatar!!.setImageDrawable(defCover)
        view.tag = holder
    }

    /**
     * Quick repeat taps are ignored. A private idea opens an IdeaDialog for the user's own note,
     * and any other idea opens ActivityOnline on a detail URL. Both paths then send two analytics
     * events that use the row position.
     */
    fun openIdea(poplistItem: Annotation, position: Int) {
        if (Util.inQuickClick()) {
            return
        }
        val host: BookBrowserFragment = this.fragment
        var uniqueId: String? = null
        if (poplistItem.isPrivate()) {
            val isPublicIdea: Boolean = !poplistItem.isPrivate()
            val isAutoCompose: Boolean = TextUtils.isEmpty(poplistItem.getRemark())
            val summary = poplistItem.getSummary()
            val remark = poplistItem.getRemark()
            val info: Book? = host.getBookInfo()
            var hasBookId: Boolean = false
            // hasBookId is true only when the book info and its item both exist and the book id is
            // positive.
            if (info != null && info.getBookItem() != null && info.getBookItem().mBookID > 0) {
                hasBookId = true
            }
            val localArguments: Bundle = IdeaDialog.createBaseArgs(
                summary,
                remark,
                true,
                hasBookId
            )
            // The presenter adds its own data to the arguments before the dialog is built from
            // them.
            host.getBrowserPresenter().fillBundle(localArguments)
            val localIdeaDialog: IdeaDialog = IdeaDialog(
                host.getActivity(),
                NoteSaveListener(poplistItem, host, isPublicIdea, isAutoCompose),
                localArguments
            )
            // The dialog is stored on the presenter and then read back from it, so it is shown
            // only if the presenter returns it.
            host.getBrowserPresenter().setHighlightStyle(localIdeaDialog)
            val dialog: IdeaDialog? = host.getBrowserPresenter().getHighlightStyle()
            dialog?.show()
            host.mControl.dissmiss(900000002)
        } else {
            val intent: Intent = Intent(host.getActivity(), ActivityOnline::class.java)
            // For another user's idea, the detail URL is formatted with four values in order:
            // remark id, circle id, book id as text, and the UTF-8 URL-encoded unique value.
            if (poplistItem.isOrthersIdea()) {
                try {
                    val remarkId = poplistItem.getId()
                    val document = poplistItem.getUnique()
                    val circleId = poplistItem.getCycleId()
                    // getBookInfo()!! throws if the fragment has no book info, and the analytics
                    // code below depends on it in the same way.
                    val bookId = host.getBookInfo()!!.bookItem.mBookID
                    val args: Array<Any?> = arrayOfNulls(4)
                    args[0] = remarkId
                    args[1] = circleId
                    args[2] = bookId.toString()
                    args[3] = URLEncoder.encode(document, "utf-8")
                    val detailUrl = java.lang.String.format(URL.URL_IDEA_OTHER_DETAIL + "&key=BIDEA" + remarkId, *Arrays.copyOf(args, args.size))
                    intent.putExtra("url", URL.appendURLParam(detailUrl))
                } catch (e: UnsupportedEncodingException) {
                    LOG.e(e)
                }
            } else {
                try {
                    val bookId: Int = host.getBookInfo()!!.getBookItem().mBookID
                    uniqueId = poplistItem.unique
                    // For the user's own idea, two values are formatted in: the book id as text
                    // and the encoded unique value. The book id is also appended after the key.
                    val detailUrl = java.lang.String.format(URL.URL_IDEA_OWNER_DETAIL + "&key=BIDEA" + bookId, *Arrays.copyOf(arrayOf<Any?>(bookId.toString(), URLEncoder.encode(uniqueId, "utf-8")), 2))
                    intent.putExtra("url", URL.appendURLParam(detailUrl))
                } catch (e: UnsupportedEncodingException) {
                    LOG.e(e)
                }
            }
            // The result comes back to the host fragment under this request code.
            host.startActivityForResult(intent, 4099)
            Util.overridePendingTransition(host.getActivity(), R.anim.push_left_in, R.anim.push_left_out)
        }
        // This runs after both branches, so every accepted tap sends the entry event and the click
        // event with the row position.
        val map: ArrayMap<String, String> = ArrayMap()
        map.put("idear id", poplistItem.id)
        map.put("pca", "readingMenu")
        BEvent.event("contEntra_user", map)
        val map3: ArrayMap<String, String> = ArrayMap()
        map3.put("page_type", "reading")
        map3.put("page_name", "书籍阅读页")
        map3.put("page_key", host.getBookInfo()!!.getBookItem().mBookID.toString())
        map3.put("cli_res_type", "note")
        map3.put("cli_res_name", "想法")
        map3.put("block_type", "window")
        map3.put("block_name", "想法弹窗")
        map3.put("cli_res_pos", position.toString() + "")
        map3.put("cli_res_id", poplistItem.id)
        BEvent.clickEvent(map3, true, null)
    }

    /**
     * Your own ideas use the signed-in account's avatar and the user's avatar frame, and other
     * users' ideas use the icon and frame stored on the item. The default image is set first so a
     * recycled row never shows a previous user's face while the load runs.
     */
    fun bindAvatar(holder: ViewHolderForIdeaList?, poplistItem: Annotation) {
        val userIcon: String? = if (poplistItem.isOrthersIdea()) poplistItem.getUserIcon() else
            Account.getInstance().getAvatar()
        val avatarFrame: String? = if (poplistItem.isOrthersIdea()) poplistItem.getUserAvatarUrl() else
            UserInfoManager.getInstance().getUser().avatarFrame
        // The local head-picture path derived from the icon is passed to VolleyLoader as the cache
        // path, and CoverImageListener then receives the loaded image for this holder.
        holder?.headPicPath = PATH.getUsrHeadPicPath(userIcon)
        holder?.avatar?.setImageResource(R.drawable.idea_default_avatar)
        holder?.avatar?.setFrame(avatarFrame)
        // Nothing is loaded when the icon is empty, or when the idea is your own and no account is
        // logged in.
        if (!StringUtil.isEmpty(userIcon) && (poplistItem.isOrthersIdea() || Account.getInstance().isLoggedIn())) {
            VolleyLoader.getInstance().get(userIcon, holder?.headPicPath, CoverImageListener(holder))
        }
    }

    /**
     * The view changes at once while the item keeps its old liked and likeNum until the server
     * answers. Success flips the item, and failure redraws the view from the unchanged item.
     */
    fun setupLikeButton(likeButton: ImageView?, likeCount: TextView?, likeBadge: TextView?, poplistItem: Annotation, position: Int) {
        likeButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // When the network type check returns -1, the tap only shows a failure toast and
                // changes nothing.
                if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
                    APP.showToast(APP.getString(R.string.booklist_detail_do_like_fail))
                    return
                }
                val host: BookBrowserFragment = fragment
                // The icon stays unclickable until a response comes back, which blocks a second
                // request for the same tap.
                likeButton.isClickable = false
                // The count shown is derived from the unchanged likeNum. For example, with likeNum
                // 10, unliking shows 9 and liking shows 11.
                if (poplistItem.liked) {
                    likeCount!!.text = Util.getFormatNum(poplistItem.likeNum - 1)
                    likeButton.setImageResource(R.drawable.up_default)
                    likeCount.setTextColor(host.getResources().getColor(R.color.color_common_text_secondary))
                } else {
                    likeBadge!!.visibility = View.VISIBLE
                    likeCount!!.text = Util.getFormatNum(poplistItem.likeNum + 1)
                    likeButton.setImageResource(R.drawable.up_press)
                    likeCount.setTextColor(host.getResources().getColor(R.color.color_common_text_accent))
                    // Over 300 ms the badge rises 20dp and fades from alpha 1 to 0. Halfway
                    // through, it sits at -10dp with alpha 0.5, and FadeHideListener hides it at
                    // the end.
                    val offsetDistance: Int = Util.dipToPixel2(APP.getAppContext(), 20)
                    val animator: ValueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
                    animator.duration = 300
                    animator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
                        likeBadge!!.translationY = (-offsetDistance.toFloat()) * (animation.animatedValue as Float)
                        likeBadge!!.alpha = 1.0f - (animation.animatedValue as Float)
                    })
                    animator.addListener(FadeHideListener(likeBadge))
                    animator.start()
                }
                // circleId and topicId are signed by AccountRequest.signParams before the post,
                // which is why the URL below is built with the no-sign variant.
                val params: MutableMap<String, String> = HashMap()
                val cycleId: String = poplistItem.getCycleId()
                params["circleId"] = cycleId
                val topicId: String = poplistItem.topicId
                params["topicId"] = topicId
                AccountRequest.signParams(params)
                val request: HttpRequest = HttpRequest()
                // An eventCode of 5 carries response data, and 0 goes to the restore branch below.
                // All UI work is posted to the main handler.
                request.setListener { _, eventCode, data ->
                    if (eventCode != 0) {
                        if (eventCode == 5) {
                            IreaderApplication.getInstance().getMainHandler().post {
                                likeButton.isClickable = true
                            }
                            if (data != null) {
                                val respons: String = data as String
                                IreaderApplication.getInstance().getMainHandler().post {
                                    try {
                                        val jsonObject: JSONObject = JSONObject(respons)
                                        // A response code of 0 commits the change. For example,
                                        // liked false and likeNum 10 become liked true and likeNum
                                        // 11, which matches the 11 shown earlier.
                                        if (jsonObject.optInt("code") == 0) {
                                            if (poplistItem.liked) {
                                                poplistItem.liked = false
                                                APP.showToast(R.string.detail_vote_cancel_success)
                                                // let decrements likeNum in place and returns the
                                                // new value, so the assignment writes back that same
                                                // number.
                                                poplistItem.likeNum = poplistItem.let { --it.likeNum; it.likeNum }
                                                val map: ArrayMap<String, String> = ArrayMap()
                                                map.put("page_type", "reading")
                                                map.put("page_name", "书籍阅读页")
                                                map.put("page_key", host.getBookInfo()!!.getBookItem().mBookID.toString())
                                                map.put("cli_res_type", "unlike")
                                                map.put("cli_res_name", "取消点赞")
                                                map.put("cli_res_id", poplistItem.getId())
                                                map.put("cli_res_pos", position.toString() + "")
                                                map.put("block_type", "window")
                                                map.put("block_name", "想法弹窗")
                                                BEvent.clickEvent(map, true, null)
                                            } else {
                                                poplistItem.liked = true
                                                APP.showToast(R.string.detail_vote_success)
                                                poplistItem.likeNum = poplistItem.let { ++it.likeNum; it.likeNum }
                                                val map3: ArrayMap<String, String> = ArrayMap()
                                                map3.put("page_type", "reading")
                                                map3.put("page_name", "书籍阅读页")
                                                map3.put("page_key", host.getBookInfo()!!.getBookItem().mBookID.toString())
                                                map3.put("cli_res_type", "like")
                                                map3.put("cli_res_name", "点赞")
                                                map3.put("cli_res_pos", position.toString() + "")
                                                map3.put("cli_res_id", poplistItem.getId())
                                                map3.put("block_type", "window")
                                                map3.put("block_name", "想法弹窗")
                                                BEvent.clickEvent(map3, true, null)
                                            }
                                        } else {
                                            // Any other response code redraws the count, icon and
                                            // colour from the item, which was never changed, so
                                            // the earlier on-screen update is undone.
                                            likeCount?.text = Util.getFormatNum(poplistItem.likeNum)
                                            if (poplistItem.liked) {
                                                likeButton.setImageResource(R.drawable.up_press)
                                                likeCount?.setTextColor(host.getResources().getColor(R.color.color_common_text_accent))
                                                APP.showToast(R.string.detail_vote_cancel_fail)
                                            } else {
                                                likeButton.setImageResource(R.drawable.up_default)
                                                likeCount?.setTextColor(host.getResources().getColor(R.color.color_common_text_secondary))
                                                APP.showToast(R.string.detail_vote_fail)
                                            }
                                        }
                                    } catch (e: Exception) {
                                        likeCount?.text = Util.getFormatNum(poplistItem.likeNum)
                                        if (poplistItem.liked) {
                                            likeButton.setImageResource(R.drawable.up_press)
                                            likeCount?.setTextColor(host.getResources().getColor(R.color.color_common_text_accent))
                                            APP.showToast(R.string.detail_vote_cancel_fail)
                                        } else {
                                            likeButton.setImageResource(R.drawable.up_default)
                                            likeCount?.setTextColor(host.getResources().getColor(R.color.color_common_text_secondary))
                                            APP.showToast(R.string.detail_vote_fail)
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // The view is restored from the unchanged liked and likeNum.
                        IreaderApplication.getInstance().getMainHandler().post {
                            likeButton.isClickable = true
                            likeCount?.text = Util.getFormatNum(poplistItem.likeNum)
                            if (poplistItem.liked) {
                                likeButton.setImageResource(R.drawable.up_press)
                                likeCount?.setTextColor(host.getResources().getColor(R.color.color_common_text_accent))
                            } else {
                                likeButton.setImageResource(R.drawable.up_default)
                                likeCount?.setTextColor(host.getResources().getColor(R.color.color_common_text_secondary))
                            }
                        }
                        // The toast wording depends on which action failed, and liked still holds
                        // the state from before the tap.
                        if (poplistItem.liked) {
                            PluginRely.showToast(R.string.detail_vote_cancel_fail)
                        } else {
                            PluginRely.showToast(R.string.detail_vote_fail)
                        }
                    }
                }
                // The request is posted without waiting, and the listener above handles every
                // outcome.
                request.post(URL.appendURLParamNoSign(URL.URL_PRAISE_IDEA), params)
            }
        })
    }

    /**
     * Synchronized, so two refreshes cannot interleave their reads and writes of items. The list
     * is replaced when the new list is null, the current list is null or empty, or pageIndex is 1.
     * Otherwise the new entries are appended.
     */
    @Synchronized fun refreshItems(items: ArrayList<Annotation>?, pageIndex: Int) {
        if (items == null || this.items == null || this.items!!.size == 0 || pageIndex == 1) {
            if (items == null) {
                this.items = null
            }
            // An empty incoming list leaves the current items in place. A non-empty one is stored
            // as a shallow copy, so later changes to the caller's list do not reach the adapter's
            // list.
            if (items != null && items.size > 0) {
                this.items = items.clone() as ArrayList<Annotation>
            }
            notifyDataSetChanged()
        } else {
            // On later pages only what Util.getDifferent returns is appended. For example, page 2
            // adds just those entries after the rows already shown.
            val diff: ArrayList<Annotation> = Util.getDifferent(
                this.items, items.clone() as ArrayList<Annotation>)
            this.items!!.addAll(diff)
            notifyDataSetChanged()
        }
    }

    /**
     * Keeps a reference to the like badge so the badge can be hidden once the rise-and-fade
     * animation ends. A null badge is tolerated.
     */
    class FadeHideListener internal constructor(likeBadge: TextView?) : AnimatorListenerAdapter() {
        private val likeBadge: TextView?

        init {
            this.likeBadge = likeBadge
        }

        override fun onAnimationEnd(animation: Animator) {
            likeBadge?.visibility = View.INVISIBLE
        }
    }

    /**
     * Builds a Bundle from the tapped item (the user id under "userName", the icon and the avatar
     * frame) and opens the personal page in the plugin. Your own ideas use the account avatar and
     * the user's frame, as bindAvatar does.
     */
    inner class AvatarClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            val fragment: BookBrowserFragment = this@IdeaListAdapter.fragment
            val poplistItem: Annotation = v.tag as Annotation
            val topic: Bundle = Bundle()
            topic.putString("userName", poplistItem.getUserId())
            topic.putString("userIcon", if (poplistItem.isOrthersIdea()) poplistItem.getUserIcon() else 
                Account.getInstance().getAvatar())
            topic.putString("avatarFrame", if (poplistItem.isOrthersIdea()) poplistItem.getUserAvatarUrl() else
                UserInfoManager.getInstance().getUser().avatarFrame)
            // The target page is the plugin's root path followed by "/PersonalFragment".
            val path: String = PluginRouter.getPluginPath("pluginwebdiff_bookdetail") + "/PersonalFragment"
            PluginRouter.openUrl(fragment.getActivity(), path, topic, -1, true)
        }
    }
}
