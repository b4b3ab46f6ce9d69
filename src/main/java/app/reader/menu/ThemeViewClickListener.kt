/*
 * Applies choices made in the custom background theme window. onItemClick marks the theme as
 * selected in the read menu and saves its file. It then sets a font color for type 1, or sets
 * night or day state plus a background color or image for type 2. onViewClick schedules an image
 * update and logs a custom-background click for type 3. For type 4 it reapplies the user's stored
 * background and font color. Types 1, 2 and 4 each post a page update with -2 and schedule a
 * refresh after changing settings.
 */
package app.reader.menu

import android.support.v4.util.ArrayMap
import android.view.View
import com.torbedor.ReadComponent.ReadModule.ui.BookBrowserFragment
import com.torbedor.iReader.Platform.Collection.behavior.BEvent
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.read.Config.ConfigMgr
import com.torbedor.iReader.tools.Util
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme
import com.torbedor.iReader.ui.window.WindowReadMenu
import com.torbedor.iReader.ui.window.WindowUtil
import app.reader.style.CustomStyleSummary
import readconfig.ReadThemeConfig
import app.reader.chapend.BookReadLogger

class ThemeViewClickListener(private val fragment: BookBrowserFragment, private val presenter: ReadMenuPresenterImpl) : WindowCustomBackgroundTheme.OnViewClickListener {

    override fun onItemClick(v: View, viewType: Int, summary: CustomStyleSummary) {
        // Casting to a nullable type lets a missing menu window pass as null, so the selection
        // update is then skipped.
        val window = fragment.mControl.getWindow(WindowUtil.ID_WINDOW_MENU) as WindowReadMenu?
        window?.changeThemeSelected(summary)
        // The theme is saved for every viewType, including values no branch below handles.
        presenter.configChanger.themeTo(summary.file)
        when (viewType) {
            1 -> {
                // For type 1 the view's tag must hold the color as an Int, or the cast throws.
                val cor = v.tag as Int
                presenter.configChanger.fontColorTo(cor)
                val data = ArrayMap<String, String>()
                data["ztys"] = cor.toString()
                BEvent.event("bkmu060301", data)

                fragment.postPageUpdate(-2)
                fragment.layoutCore.reloadChapterPatchItem(false)
                fragment.scheduleRefresh()
            }
            2 -> {
                // Theme files containing theme_bg_yejian put both the read and general configs
                // into night mode. Any other theme records mUseTheme as the read style and turns
                // night mode off.
                if (summary.file.contains("theme_bg_yejian")) {         //夜间模式
                    ConfigMgr.getInstance().getReadConfig().changeReadNight(summary.file)
                    ConfigMgr.getInstance().getGeneralConfig().changeNight(true)
                } else {
                    ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme)
                    ConfigMgr.getInstance().getGeneralConfig().changeNight(false)
                }
                // An Int tag is used as the background color. Any other tag must be a
                // ReadThemeConfig, whose bitmapUrl becomes the background image, or the cast
                // throws.
                when (val obj = v.tag) {        //背景颜色或背景图片
                    is Int -> {
                        presenter.configChanger.bgColorTo(obj)
                    }
                    else -> {
                        val theme = obj as ReadThemeConfig
                        presenter.configChanger.useBgImg(true)
                        presenter.configChanger.bgImgTo(theme.bitmapUrl)
                    }
                }

                // Only this background branch refreshes the system bar and status bar mode before
                // redrawing.
                fragment.refreshSystemBar()
                fragment.updateStatusBarMode()
                fragment.postPageUpdate(-2)
                fragment.layoutCore.reloadChapterPatchItem(false)
                fragment.scheduleRefresh()
            }
        }
    }

    override fun onViewClick(v: View, viewType: Int, summary: CustomStyleSummary) {
        when (viewType) {
            3 -> {
                BEvent.event("bkmu_bkg")
                // Removing the task before posting leaves at most one pending update, provided
                // createUpdateImageTask returns the same Runnable on each call. The update then
                // runs after 200 ms.
                fragment.getHandler().removeCallbacks(presenter.createUpdateImageTask(fragment))
                fragment.getHandler().postDelayed(presenter.createUpdateImageTask(fragment), 200)

                val data = EventMapData()
                data.page_type = "reading"
                data.page_name = "书籍阅读页"
                data.page_key = fragment.getBookIdString()
                data.cli_res_type = "image"
                data.block_type = "background"
                data.block_name = "自定义背景"
                Util.clickEvent(data)
                BookReadLogger.logCustomBackground(fragment.getBookIdString(), fragment.getBookName2())
            }
            4 -> {
                presenter.configChanger.themeTo(summary.file)
                if (summary.file.contains("theme_bg_yejian")) {         //夜间模式
                    ConfigMgr.getInstance().getReadConfig().changeReadNight(summary.file)
                    ConfigMgr.getInstance().getGeneralConfig().changeNight(true)
                } else {
                    ConfigMgr.getInstance().getGeneralConfig().changeReadStyleRec(ConfigMgr.getInstance().getReadConfig().mUseTheme)
                    ConfigMgr.getInstance().getGeneralConfig().changeNight(false)
                }
                fragment.postPageUpdate(-2)
                val userStore = ConfigMgr.getInstance().getConfig_UserStore()

                // The stored useBgImage flag chooses between the stored image and the stored
                // color. The stored font color is applied in both cases.
                if (userStore.useBgImage) {          //用户自定义背景图片字体颜色
                    presenter.configChanger.useBgImg(true)
                    presenter.configChanger.bgImgTo(userStore.bgImage)
                } else {
                    presenter.configChanger.bgColorTo(userStore.bgColor)
                }
                presenter.configChanger.fontColorTo(userStore.fontColor)
                // Unlike onItemClick, this cast is non-null, so the menu window must be present
                // here.
                val window = fragment.mControl.getWindow(WindowUtil.ID_WINDOW_MENU) as WindowReadMenu
                window.changeThemeSelected(summary)

                fragment.scheduleRefresh()
                APP.showToast("设置成功")
                val data = EventMapData()
                data.page_type = "reading"
                data.page_name = "书籍阅读页"
                data.page_key = fragment.getBookIdString()
                data.cli_res_type = "recovery"
                data.block_type = "background"
                data.block_name = "自定义背景"
                Util.clickEvent(data)
            }
        }
    }

}
