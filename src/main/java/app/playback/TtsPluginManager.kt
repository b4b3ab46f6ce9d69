/*
 * Manages the text-to-speech plugin and its separately downloaded voice data package ("dat"), and
 * shows their progress in one reusable dialog. checkUpdate and checkAndStartDat decide, from
 * persisted versions and URLs in SPHelperTemp, whether the plugin must be (re)installed through
 * TtsDownloadHelper or the dat zip fetched with HttpRequest. Plugin status arrives through
 * onDownloadStatus and dat events through onDatDownloadCallback; both post progress text to the
 * main thread, where updateProgress throttles it. A finished plugin install leads to
 * onPluginReady, which may start the dat download. All state lives in one lazily created shared
 * instance, so flags such as isDownloading, isUpdate and needRetry carry across calls.
 */
package app.playback

import android.content.ContextWrapper
import android.content.DialogInterface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.vellelor.iReaderFree.R
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSDownloadBean
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.TTSDownloadPluginView
import com.torbedor.iReader.DB.SPHelperTemp
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.app.Device
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.app.ui.ActivityBase
import com.torbedor.iReader.plugin.PluginUtil
import com.torbedor.iReader.tools.FILE
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog
import app.http.HttpEvent
import app.http.HttpRequest
import app.http.ServerInfo
import app.tts.playback.BookFileUtils
import app.tts.playback.TtsPlaybackController
import plugin.install.DictPluginBase
import plugin.install.PluginInstaller
import analytics.StatsReporter
import kotlin.jvm.internal.Ref
import java.io.File
import org.json.JSONObject

/**
 * Only reachable through the companion's instance, so every caller shares the flags and dialog
 * below.
 */
class TtsPluginManager private constructor() {

    /**
     * Last text and time shown by updateProgress, used to skip repeats and throttle;
     * resetDownloadState clears both.
     */
    private var lastProgressText: String? = null
    private var lastProgressTime: Long = 0
    /**
     * Bytes of the dat zip already on disk when the download started; added to both byte counts in
     * progress events so the percentage covers the whole file.
     */
    private var downloadedSize: Int = 0
    /**
     * Assigned only in startDatDownload and read only by its download callback, so it is set
     * before use.
     */
    private lateinit var datZipPath: String
    private var dialog: ZYDialog? = null
    private var pluginView: TTSDownloadPluginView? = null
    private var downloadTask: HttpRequest? = null

    // 下载状态
    var isDownloading = false
        /**
         * Kept true from startDatDownload until the completion, failure or cancel path clears it;
         * checkAndStartDat returns early while it is true, so a second download does not start.
         */
        private set
    /**
     * Set by cancelDownload and cleared by resetDownloadState; while true, updateProgress drops
     * every update.
     */
    private var isCancelled = false
    /**
     * True when the plugin was already installed at the last check, which picks the "update"
     * wording instead of the "download" wording in status texts.
     */
    private var isUpdate = false
    /**
     * isFirstInstall and plugName are only read by reportDownloadResult, which sends them with the
     * result event.
     */
    var isFirstInstall = true
    /** The reader has a book open (the reader sets it when its book is ready). */
    private var readerOpen = false

    /**
     * Stores the flag in readerOpen.
     */
    fun setReading(reading: Boolean) {
        readerOpen = reading
    }

    /** An update of the plugin was installed; the player page says so once. */
    var isUpgradeFinished = false
    /**
     * Set by needDatDownload or needPluginUpdate when an installed dat or plugin is older than the
     * newest; after the dat or plugin is ready outside offline mode it turns on the silent toast
     * flag and is then cleared.
     */
    private var needRetry = false
    var plugName = ""
    private var silentResource: String?

    private var datDir = ""

    /**
     * Dat paths are computed only when a silent resource name was stored before; otherwise datDir
     * stays empty until updateDatPaths runs.
     */
    init {
        silentResource = getSilentResource()

        if (!TextUtils.isEmpty(silentResource)) {
            updateDatPaths()
        }

        isFirstInstall = true
        plugName = ""
    }

    /**
     * 重置下载状态
     */
    private fun resetDownloadState() {
        lastProgressText = null
        lastProgressTime = 0
        isCancelled = false
    }

    /**
     * 保存已下载的版本信息
     * 
     * @param version dat 版本号
     */
    private fun saveDownloadedVersion(version: Int) {
        // The key is suffixed with the current TTS type, so each type keeps its own downloaded
        // version.
        SPHelperTemp.getInstance().setInt("sp_tts_dat_downloaded_version" + TtsPlaybackController.getTtsType(), version)
    }

    /**
     * Opens the dialog first, so a status text always appears even if no dialog was showing.
     */
    fun updateStatusText(status: String?) {
        showDialog()
        pluginView?.statusText?.text = status
    }

    /**
     * Runs after a plugin install: records the newest plugin version so needPluginUpdate no longer
     * reports this version as outdated, then either continues to the dat download or sends message
     * 90075 to the current handler.
     */
    fun onPluginReady() {
        dismissDialog()

        val version = PluginUtil.getPluginNewestVersion("plugin_tts")
        SPHelperTemp.getInstance().setFloat("tts_plug_version", version.toFloat())

        logMessage("最新插件：$version")

        if (canUseDatDownload()) {
            checkAndStartDat()
        } else {
            if (!isOfflineMode() && needRetry) {
                setSilentToast(true)
                needRetry = false
            }
            APP.getCurrHandler().sendEmptyMessage(90075)
        }
    }

    /**
     * 在主线程更新进度
     * 
     * @param text 下载文本
     */
    private fun postProgress(text: String) {
        // Hops to the main thread so download callbacks can report progress without touching views
        // themselves.
        IreaderApplication.getInstance().runOnMainThread { updateProgress(text) }
    }

    /**
     * 更新下载进度（带节流优化）
     * 
     * @param text 下载文本
     */
    fun updateProgress(text: String) {
        // The dialog is shown before the duplicate check, so a repeated text still reopens it.
        if (isCancelled) return

        showDialog()

        if (text == lastProgressText) return

        // 节流控制：避免频繁更新 UI
        val now = System.currentTimeMillis()
        // With throttling on, an update within 500 ms of the last one is dropped: last shown at
        // 1000, a new text at 1300 is skipped, one at 1600 is shown. lastProgressTime of 0 lets
        // the first update through.
        if (TtsUtil.isThrottled() && lastProgressTime > 0 
            && now - lastProgressTime < 500L) {
            return
        }

        // The cancel button is shown again here because hideIcon may have set it to GONE.
        if (pluginView?.cancelButton?.visibility != View.VISIBLE) {
            pluginView?.cancelButton?.visibility = View.VISIBLE
        }

        lastProgressTime = System.currentTimeMillis()
        lastProgressText = text
        pluginView?.statusText?.text = text
    }

    /**
     * 开始下载离线包（dat）
     * 
     * @param url dat 下载地址
     */
    private fun startDatDownload(url: String) {
        isDownloading = true
        // The zip name carries the target dat version, so a partial file is only resumed for the
        // same version.
        datZipPath = datDir + "dat_v" + getDatVersion() + ".zip"

        downloadTask = HttpRequest()
        // Resumes a partial download: with 2048 bytes already on disk the request asks for
        // "bytes=2048-".
        downloadedSize = FILE.getSize(datZipPath).toInt()

        val rangeHeader = "bytes=" + downloadedSize + "-"

        // Shared by every callback of this download; it is zeroed after the first report so the
        // duration is sent once.
        val downloadStartTime = Ref.LongRef()
        downloadStartTime.element = System.currentTimeMillis()

        downloadTask?.addHeader("Range", rangeHeader)
        downloadTask?.setListener { event, code, data -> onDatDownloadCallback(downloadStartTime, event, code, data) }
        downloadTask?.downloadFile(url, datZipPath)

        // Runs after the request is issued and clears isCancelled, so progress from this new
        // download is shown even after an earlier cancel.
        resetDownloadState()
    }

    /**
     * dat 下载回调
     * 
     * @param downloadStartTime 下载开始时间
     * @param event 下载事件
     * @param code 下载状态码
     * @param data 数据对象
     */
    private fun onDatDownloadCallback(downloadStartTime: Ref.LongRef, event: HttpEvent, code: Int, data: Any?) {
        // Codes other than 7, 0 and 8 are ignored.
        when (code) {

            // 下载完成
            7 -> {
                logMessage("下载 dat 完成")

                val pluginDir = PluginUtil.getPlugDir("plugin_tts")
                // The directory named by the silent resource inside the plugin directory is
                // deleted before the new zip is unzipped.
                val oldVersionPath = pluginDir + silentResource
                FILE.deleteDirectory(File(oldVersionPath))

                // The downloaded version is stored only after a successful unzip.
                hideIconAsync()

                if (isOfflineMode()) {
                    showStatusText("升级完成，正在准备播放")
                }

                // Extracts into datDir; the downloaded version is saved only when this returns
                // true, so a failed unzip leaves needDatDownload reporting a download is needed.
                val result = TtsUtil.unzip(datZipPath, datDir, true)
                if (result) {
                    saveDownloadedVersion(getDatVersion())
                }

                dismissDialog()
                logMessage("解压结果：$result")

                // Message 90075 is sent only for a good unzip in offline mode; outside offline
                // mode a pending needRetry instead turns on the silent toast flag.
                if (result && isOfflineMode()) {
                    APP.getCurrHandler().sendEmptyMessage(90075)
                }
                else if (!isOfflineMode() && needRetry){
                    setSilentToast(true)
                }

                needRetry = false

                if (result && downloadStartTime.element > 0L) {
                    reportDatDownloadTrack(
                        getDatVersion().toString(),
                        System.currentTimeMillis() - downloadStartTime.element,
                        "dev_Tts_Track_DAT_Download",
                        true
                    )
                    downloadStartTime.element = 0L
                }
                isDownloading = false
            }

            // 下载失败
            0 -> {
                dismissDialog()
                if (isOfflineMode()) {
                    APP.showToast("语音包更新失败，请稍后重试")
                }
                // Deleting datDir on failure means needDatDownload's directory check fails next
                // time, so a later check downloads again.
                FILE.deleteDirectory(File(datDir))
                isDownloading = false

                if (downloadStartTime.element > 0L) {
                    reportDatDownloadTrack(
                        getDatVersion().toString(),
                        System.currentTimeMillis() - downloadStartTime.element,
                        "dev_Tts_Track_DAT_Download",
                        false
                    )
                    downloadStartTime.element = 0L
                }
                needRetry = false

            }

            // 下载进度
            8 -> {
                // Progress adds the resumed bytes to both fields: timeoutMs 300, port 800,
                // downloadedSize 200 gives ceil(500 * 100 / 1000) = 50%.
                val process = data as ServerInfo

                logMessage((process.timeoutMs + downloadedSize).toString() + " ----------------- " + (process.port + downloadedSize))

                if (isOfflineMode()) {
                    val percent =
                        Math.ceil((process.timeoutMs + downloadedSize) * 100.0 / (process.port + downloadedSize)).toInt()
                    postProgress("离线语音体验升级中($percent%)")
                }
            }

        }
    }

    /**
     * 重置下载状态并重置插件下载
     */
    private fun resetTtsEngine() {
        // Clears cancel and throttle state before TtsDownloadHelper restarts the plugin download,
        // so its progress is shown.
        resetDownloadState()
        TtsDownloadHelper.getInstance().reset()
    }

    /**
     * 上报 dat 下载耗时
     * 
     * @param version dat 版本
     * @param durationMs 耗时（毫秒）
     * @param eventId 事件 ID
     * @param made 是否成功
     */
    private fun reportDatDownloadTrack(version: String, durationMs: Long, eventId: String, made: Boolean) {
        // Every track is sent under one event name; eventId only goes into "track_type". JSON
        // errors are logged, not thrown.
        try {
            val params = JSONObject()
            params.put("version", version)
            params.put("duration", durationMs)
            params.put("tts_source", TtsPlaybackController.getTtsType())
            params.put("is_success", made)
            params.put("track_type", eventId)
            StatsReporter.report("dev_Tts_Voice_Online_Request", params)
        } catch (e: Exception) {
            LOG.e(e)
        }
    }

    /**
     * 取消下载
     */
    private fun cancelDownload() {
        // Stops both the dat request and the plugin download, then clears isDownloading so a later
        // checkAndStartDat can start again.
        downloadTask?.cancel()
        isCancelled = true
        isDownloading = false
        TtsDownloadHelper.getInstance().cancel()
        dismissDialog()
    }

    /**
     * 创建下载进度视图
     * 
     * @return TTSDownloadPluginView 实例
     */
    private fun createPluginView(): TTSDownloadPluginView {
        // The view is kept in pluginView, which progress and status updates write to; the dialog
        // owns it.
        val view = TTSDownloadPluginView(APP.getAppContext())
        pluginView = view
        view.cancelButton?.setOnClickListener { onCancelClick(it) }
        return view
    }

    /**
     * 取消按钮点击事件
     * 
     * @param view 取消按钮
     */
    fun onCancelClick(view: View?) {
        cancelDownload()
    }

    /**
     * 获取已下载的 dat 版本
     * 
     * @return 已下载版本号，-1 表示未下载
     */
    private fun getDownloadedVersion(): Int {
        // -1 means no dat version has been saved, either never or after clearAll.
        return SPHelperTemp.getInstance().getInt("sp_tts_dat_downloaded_version" + TtsPlaybackController.getTtsType(), -1)
    }

    /**
     * 获取 dat 下载地址
     * 
     * @return dat 下载 URL
     */
    private fun getDatUrl(): String? {
        return SPHelperTemp.getInstance().getString("sp_tts_dat_url", null)
    }

    /**
     * 获取 dat 版本
     * 
     * @return dat 版本号
     */
    private fun getDatVersion(): Int {
        // Read per TTS type, like the downloaded version; -1 when nothing is stored.
        return SPHelperTemp.getInstance().getInt("sp_tts_dat_version" + TtsPlaybackController.getTtsType(), -1)
    }

    /**
     * 获取静默插件资源名
     * 
     * @return 静默插件资源名
     */
    private fun getSilentResource(): String? {
        return SPHelperTemp.getInstance().getString("sp_tts_slient_resource", null)
    }

    /**
     * 异步隐藏下载进度
     */
    private fun hideIconAsync() {
        // Like postProgress, lets background callbacks hide the cancel button on the main thread.
        IreaderApplication.getInstance().runOnMainThread { hideIcon() }
    }

    /**
     * 隐藏下载进度按钮
     */
    fun hideIcon() {
        pluginView?.cancelButton?.visibility = View.GONE
    }

    /**
     * 更新 dat 存储路径
     */
    private fun updateDatPaths() {
        // silentResource is re-read so datDir follows the latest stored name.
        val pluginDir = PluginUtil.getPlugDir("plugin_tts")
        silentResource = getSilentResource()

        // Drops the last character of the plugin directory string, then appends "model/" and the
        // resource name to form datDir.
        val pluginDirName = pluginDir.substring(0, pluginDir.length - 1)
        datDir = pluginDirName + "model/" + silentResource
    }

    /**
     * 显示下载进度对话框
     */
    private fun showDialog() {
        // The dialog and its view are built once and reused while their activity is not
        // finishing. Back-cancelling it cancels the download the same way as the cancel button.
        if (((dialog?.context as? ContextWrapper)?.baseContext as? ActivityBase)?.isFinishing == true) {
            // Dropping the reference here forces a new dialog bound to the current activity.
            dialog = null
        }
        if (dialog == null) {
            dialog = ZYDialog.newDialog(APP.getCurrActivity())
                .setTheme(R.style.DialogFullScreen)
                .setGravity(Gravity.CENTER)
                .setUseAnimation(false)
                .setWindowWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackgroundResource(R.color.transparent)
                .setCanceledOnTouchOutside(false)
                .setRootView(createPluginView())
                .create()

            dialog?.setOnCancelListener { onDialogCancel(it) }
        }

        // Calling show only when not already showing lets updates call showDialog on every tick.
        if (!(dialog?.isShowing ?: false)) {
            dialog?.show()
        }
    }

    /**
     * 对话框取消事件
     * 
     * @param dialog 对话框
     */
    fun onDialogCancel(dialog: DialogInterface?) {
        cancelDownload()
    }

    /**
     * 检查是否可以使用 dat 下载
     * 
     * @return true 可以使用
     */
    private fun canUseDatDownload(): Boolean {
        // All three settings must be stored; the dat version must also be above 0.
        return !TextUtils.isEmpty(getDatUrl()) && getDatVersion() > 0 && !TextUtils.isEmpty(getSilentResource())
    }

    /**
     * 检查是否离线模式
     * 
     * @return true 离线模式
     */
    private fun isOfflineMode(): Boolean {
        return BookFileUtils.isOffline()
    }

    /**
     * 设置是否静默提示
     * 
     * @param silent 是否静默提示
     */
    fun setSilentToast(silent: Boolean) {
        // Stored as a persisted flag read back through isSilentToast.
        SPHelperTemp.getInstance().setBoolean("sp_tts_slient_toast", silent)
    }

    /**
     * 设置 dat 下载地址
     * 
     * @param url dat 下载 URL
     */
    fun setDatUrl(url: String?) {
        // setDatUrl and setDatVersion together with setSilentResource supply what
        // canUseDatDownload requires.
        SPHelperTemp.getInstance().setString("sp_tts_dat_url", url)
    }

    /**
     * 设置 dat 版本
     * 
     * @param version dat 版本号
     */
    fun setDatVersion(version: Int) {
        // Stored per TTS type, like the downloaded version.
        SPHelperTemp.getInstance().setInt("sp_tts_dat_version" + TtsPlaybackController.getTtsType(), version)
    }

    /**
     * 在主线程显示状态文本
     * 
     * @param text 状态文本
     */
    fun showStatusText(text: String?) {
        IreaderApplication.getInstance().runOnMainThread { updateStatusText(text) }
    }

    /**
     * 设置静默插件资源名
     * 
     * @param name 静默插件资源名
     */
    fun setSilentResource(name: String?) {
        SPHelperTemp.getInstance().setString("sp_tts_slient_resource", name)
    }


    /**
     * 显示安装成功提示并通知播放器
     */
    fun showInstallSuccess() {
        showDialog()

        // showDialog can leave dialog null only if ZYDialog creation returns null; pluginView is
        // set whenever a dialog was created here.
        if (dialog != null) {
            val text = if (isUpdate) "语音朗读插件更新安装成功" else "语音朗读插件安装成功"
            // Carries isUpdate forward so an upgrade, not a first install, is marked.
            isUpgradeFinished = isUpdate
            pluginView!!.statusText.text = text

            // Waits one second so the success text is visible before onPluginReady dismisses the
            // dialog.
            APP.getCurrHandler().postDelayed({ onPluginReady() }, 1000)
        }
    }

    /**
     * 上报下载结果埋点
     * 
     * @param status 下载结果状态
     */
    fun reportDownloadResult(status: Boolean) {
        try {
            val params = JSONObject()
            params.put("is_first", if (isFirstInstall) "yes" else "no")
            params.put("plug_name", plugName)
            params.put("tts_source", TtsPlaybackController.getTtsType())
            params.put("status", if (status) "success" else "failed")
            StatsReporter.report("tts_download_result", params)
        } catch (e: Exception) {
            LOG.e(e)
        }
    }

    /**
     * 上报插件下载耗时
     * 
     * @param durationMs 耗时（毫秒）
     * @param status 下载状态
     */
    fun reportPluginDownload(durationMs: Long, status: Boolean) {
        // Reuses the dat track report with the newest plugin version and a distinct track type.
        reportDatDownloadTrack(
            PluginUtil.getPluginNewestVersion("plugin_tts").toString(),
            durationMs,
            "dev_Tts_Track_Plugin_Download",
            status
        )
    }

    /**
     * 检查并启动 dat 下载
     */
    fun checkAndStartDat() {
        // Returns early while the current book has an initialized controller, or the book is
        // temporary.
        if (!canCheckUpdate()) {
            return
        }

        updateDatPaths()

        // The plugin must be current before its dat is fetched; an outdated or missing plugin
        // stops here.
        if (needPluginUpdate()) {
            return
        }

        val url = getDatUrl()

        if (TextUtils.isEmpty(url)) {
            return
        }

        if (isDownloading) {
            return
        }

        // The dialog is dismissed before the dat download starts; progress reopens it through
        // updateProgress.
        if (needDatDownload()) {
            dismissDialog()
            url?.let { startDatDownload(it) }
        } else if (isOfflineMode()) {
            APP.getCurrHandler().sendEmptyMessage(90075)
        }
    }

    /**
     * 检查更新
     * 
     * @param isNetPlay 是否联网播放
     */
    fun checkUpdate(isNetPlay: Boolean) {
        updateDatPaths()
        // Recorded before the early return so status texts use the right wording.
        isUpdate = isPluginInstalled()

        // Without the plugin, a networked play skips the check unless the network type is 3.
        if (!isPluginInstalled() && isNetPlay && Device.getNetType() != 3) {
            return
        }

        if (needPluginUpdate()) {
            // A missing or outdated plugin restarts the plugin download; only with a current
            // plugin can the dat be checked.
            resetTtsEngine()
        } else if (canUseDatDownload()) {
            checkAndStartDat()
        }
    }

    /**
     * 清理所有下载相关数据
     */
    fun clearAll() {
        dismissDialog()
        // Setting the dat version to -1 makes canUseDatDownload false, so no dat download starts
        // until a new URL and version are stored.
        saveDownloadedVersion(-1)
        setDatVersion(-1)
        setDatUrl(null)

        val oldVersionDir = File(datDir)
        FILE.deleteDirectory(oldVersionDir)
    }

    /**
     * 关闭下载对话框
     */
    fun dismissDialog() {
        // The dialog is dismissed and released only while its context is a non-finishing
        // ActivityBase. Otherwise the reference is kept until showDialog replaces it. The dialog's
        // own context wraps the activity it was made for.
        val activity = (dialog?.context as? ContextWrapper)?.baseContext
        if (activity is ActivityBase) {
            if (!activity.isFinishing) {
                dialog?.dismiss()
                dialog = null
            }
        }
    }

    /**
     * 处理下载状态回调
     * 
     * @param data 下载状态数据
     */
    fun onDownloadStatus(data: TTSDownloadBean?) {
        // Status -1 hides the button and shows a failure toast; 1 posts percent progress; 5 shows
        // the installing text; 6 shows success and leads to onPluginReady; 7 refreshes isUpdate,
        // stores the newest version and restarts the plugin download.
        if (data == null) return

        when (data.getStatus()) {
            -1 -> {
                hideIconAsync()
                APP.showToast("语音朗读插件下载失败，请稍后重试")
            }

            1 -> {
                val text = if (isUpdate) "更新" else "下载"
                postProgress("语音朗读插件" + text + "中(" + data.getProgress() + "%)")
            }

            5 -> {
                if (isUpdate) {
                    showStatusText("语音朗读插件更新安装中...")
                } else {
                    showStatusText("语音朗读插件安装中...")
                }
                hideIconAsync()
            }

            6 -> {
                hideIconAsync()
                showInstallSuccess()
            }

            7 -> {
                dismissDialog()
                isUpdate = isPluginInstalled()

                val version = PluginUtil.getPluginNewestVersion("plugin_tts")
                SPHelperTemp.getInstance().setFloat("tts_plug_version", version.toFloat())

                resetTtsEngine()
            }
        }
    }

    /**
     * 检查是否可以检查更新
     * 
     * @return true 可以检查更新
     */
    fun canCheckUpdate(): Boolean {
        // True for a non-temporary book with no current book, no controller, or a controller not
        // yet initialized.
        return !BookFileUtils.isTemporaryBook()
                && (BookFileUtils.getCurrent() == null
                || BookFileUtils.getCurrent().controller == null
                || !BookFileUtils.getCurrent().controller.isInitialized)
    }

    /**
     * 获取静默提示状态
     * 
     * @return true 静默提示
     */
    val isSilentToast: Boolean
        get() = SPHelperTemp.getInstance().getBoolean("sp_tts_slient_toast", false)

    /**
     * 检查是否需要下载 dat
     * 
     * @return true 需要下载
     */
    fun needDatDownload(): Boolean {
        // Decision order: no usable settings gives false; no saved version gives true; a newer
        // target version gives true (and marks a retry when something was installed); else true
        // only if datDir is missing. Example: target 5, saved 3 sets needRetry and returns true.
        if (!canUseDatDownload()) {
            return false
        }

        val downloadedVersion = getDownloadedVersion()

        if (downloadedVersion == -1) {
            return true
        }

        if (getDatVersion() > downloadedVersion) {
            // A saved version of 0 is replaced without marking a retry.
            if (downloadedVersion > 0) {
                needRetry = true
            }
            return true
        }

        return !FILE.isDirExist(datDir)
    }

    /**
     * 检查插件是否已安装
     * 
     * @return true 已安装
     */
    fun isPluginInstalled(): Boolean {
        // Same check as the first step of needPluginUpdate.
        return PluginInstaller("plugin_tts").isInstall(0.0, false)
    }

    /**
     * 检查是否需要更新插件
     * 
     * @return true 需要更新
     */
    fun needPluginUpdate(): Boolean {
        val pluginInstaller: DictPluginBase = PluginInstaller("plugin_tts")

        // A missing plugin counts as needing an update but does not set needRetry.
        if (!pluginInstaller.isInstall(0.0, false)) {
            return true
        }

        val version = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0.0f)
        val newestVersion = PluginUtil.getPluginNewestVersion("plugin_tts")

        // Example: stored 1.0, newest 1.2 and the installer reports an update, so the plugin is
        // updated and a retry is marked. Both conditions must hold.
        if (version < newestVersion && pluginInstaller.hasUpdate(newestVersion)) {
            needRetry = true
            return true
        }

        return false
    }

    /**
     * Has an empty body, so every logMessage call has no effect.
     */
    fun logMessage(string: String) {
    }

    //SINGLE *********************************************************************************
    companion object{
        /**
         * Built on first access under a lock, so concurrent first calls share one instance.
         */
        val instance by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
            TtsPluginManager()
        }
    }
}
