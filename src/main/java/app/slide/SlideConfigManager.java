/*
 * Keeps one shared instance that holds the slide configuration groups and a config id taken from
 * the parsed banner URL. The constructor builds them from the cached TaskScheduler.TASK_ID_8 text
 * or, failing that, from the bundled asset. Later, requestAbConfig picks a source label from an
 * A/B result and passes it to loadConfigText, which reparses the text, notifies the listener and
 * runs a TTS plugin upgrade check. Both paths merge newer plugin versions from the asset into the
 * first item of the first group. The same object also flags PDF plugin updates, revalidates the
 * login session and caches a per-user ranking that is reported through ConfigListener.
 */
package app.slide;

import plugin.install.DictPluginBase;
import plugin.install.PluginInstaller;
import plugin.ReaderManager;

import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSDownloadBean;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import app.playback.TtsDownloadHelper;
import app.playback.TtsPluginManager;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

import app.alarm2.TaskFileStore;
import app.alarm2.TaskScheduler;

import cloud.SyncManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import login.LoginCallback;
import login.LoginRequest;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AbTestManager;
import util.StringUtil;

public class SlideConfigManager {
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully constructed object
     * written by another thread.
     */
    public static volatile SlideConfigManager instance;
    public ConfigListener listener;
    public AtomicBoolean ready = new AtomicBoolean(true);
    //是否生效
    public boolean enabled = false;
    /**
     * Holds whatever SlideConfig.getBannerUrl() returned on the last successful parse; it stays
     * null if no parse succeeded.
     */
    public String configId;

    /**
     * Replaced as a whole list by loadConfig or loadConfigText, and stays null when every parse
     * fails; findEnabledItem and getFirstItemEntries both handle null.
     */
    public ArrayList<ConfigGroup> configGroups;

    /**
     * The first call runs the constructor and therefore loadConfig, so file and asset reading
     * happens on the thread that makes that call.
     */
    public static SlideConfigManager getInstance() {
        if (instance == null) {
            synchronized (SlideConfigManager.class) {
                if (instance == null) {
                    instance = new SlideConfigManager();
                }
            }
        }
        return instance;
    }

    public SlideConfigManager() {
        loadConfig();
    }

    public String getConfigId() {
        return configId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    //是否更新
    public boolean isPdfUpdated(){
        // Reads the flag written by checkPdfUpdate through setPdfUpdated, and is false if it has
        // never been written.
        return SPHelper.getInstance().getBoolean(PDF_UPDATE_KEY, false);
    }

    public void setPdfUpdated(boolean updated){
        SPHelper.getInstance().setBoolean(PDF_UPDATE_KEY, updated);
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Returns the groups only on the main thread; any other thread gets null even when the config
     * has been loaded.
     */
    public synchronized ArrayList<ConfigGroup> getConfigGroups() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            return configGroups;
        }
        return null;
    }

    /**
     * The assignment happens only on the main thread; calls from other threads change nothing and
     * give no error.
     */
    public synchronized void setConfigGroups(ArrayList<ConfigGroup> groups) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            configGroups = groups;
        }
    }

    public synchronized void setListener(ConfigListener l) {
        listener = l;
    }

    /**
     * Any parse failure, including null or text such as "1.2.3", yields 0, so such a version
     * compares lower than "1.1".
     */
    private double parseVersion(String ver) {
        double d = 0;
        try {
            d = Double.parseDouble(ver);
        } catch (Exception e) {

        }
        return d;
    }

    private boolean isNotEmpty(List<?> list) {
        return list != null && list.size() > 0;
    }

    /**
     * The cached text is parsed first, and on success the asset is used only to supply newer
     * plugin versions. Otherwise the asset alone is parsed with second argument true, and an early
     * exception triggers one more asset-only attempt.
     */
    private void loadConfig() {
        InputStream is2 = null;
        InputStream is = null;
        try {
            // The cached task text is expected to be JSON, with the config in "data" and a test
            // string in "testConfig" that is handed to parse.
            String taskText = TaskFileStore.getInstance().readFile(String.valueOf(TaskScheduler.TASK_ID_8)); //获取功能实验配置
            String configText = null;
            String test = null;
            if (!StringUtil.isEmpty(taskText)) {
                LOG.D("newtts_log", "8号任务有缓存，使用旧版8号任务配置");
                JSONObject jsonObject = new JSONObject(taskText);
                configText = jsonObject.optString("data", "");
                test = jsonObject.optString("testConfig", "");
            }
            // Empty text or "ok" in any case leaves is null, and parse below is then called with a
            // null stream; if it returns false, the else branch uses the asset.
            if (!StringUtil.isEmpty(configText) && !configText.equalsIgnoreCase("ok")) {
                is = new ByteArrayInputStream(configText.getBytes("UTF-8"));
            }
            SlideConfig config = new SlideConfig();
            // configGroups must be assigned before mergeExperimentEntries, because the merge reads
            // its entries from this field and updates them in place.
            if (config.parse(is, false, test)){
                configGroups = config.getSlideLines();
                //banners
                configId = config.getBannerUrl();
                is2 = APP.getAppContext().getAssets().open(SLIDE_CONFIG_FILE);
                mergeExperimentEntries(is2, config, test);
            }else{
                is = APP.getAppContext().getAssets().open(SLIDE_CONFIG_FILE);
                if (config.parse(is, true, test)) {
                    configGroups = config.getSlideLines();
                    //banners
                    configId = config.getBannerUrl();
                }
            }
            // Runs after either branch, and is skipped when an exception is thrown earlier in the
            // try block.
            SyncManager.getInstance().refresh();
            ArchiveManager.getInstance().flush();
        } catch (Exception e) {
            // The retry runs only if no stream was assigned to is before the exception, for
            // example when the task text is not valid JSON; a failure after that leaves configId
            // and configGroups unchanged.
            if (is == null) {
                try {
                    is = APP.getAppContext().getAssets().open(SLIDE_CONFIG_FILE);
                    SlideConfig config = new SlideConfig();
                    if (config.parse(is, true, null)) {
                        configGroups = config.getSlideLines();
                        //banners
                        configId = config.getBannerUrl();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            // Both streams are closed here whichever branch opened them, including the one opened
            // by the catch retry.
            FILE.close(is);
            FILE.close(is2);
        }
    }

    /**
     * Returns the plugins list of the first item in the group at index, or null for an empty list,
     * a null group, a group without items or a null item. Callers pass 0 or size-1, and both are
     * in range once the list is non-empty.
     */
    private List<ConfigEntry> getFirstItemEntries(List<ConfigGroup> groups, int index) {
        if (isNotEmpty(groups)) {
            ConfigGroup group = groups.get(index);
            if (group != null && isNotEmpty(group.items)) {
                SlideItem item = group.items.get(0);
                if (item != null) {
                    return item.plugins;
                }
            }
        }
        return null;
    }

    /**
     * Returns true only when both entries exist, share the same non-empty pluginName and the old
     * version is strictly lower as a number. For example, "1.5" against "2.0" gives true, while
     * "2.0" against "2.0" gives false.
     */
    private boolean isNewerVersion(ConfigEntry oldConfig, ConfigEntry newConfig) {
        if (oldConfig == null || newConfig == null)
            return false;

        if (TextUtils.isEmpty(oldConfig.pluginName) || TextUtils.isEmpty(newConfig.pluginName)) {
            return false;
        }

        if (!oldConfig.pluginName.equals(newConfig.pluginName))
            return false;

        if (parseVersion(oldConfig.version) < parseVersion(newConfig.version)) {
            return true;
        }
        return false;
    }

    /**
     * Parses the asset into the same SlideConfig and compares the current first-group entries with
     * the entries of the asset's last group. The url and version of each current entry are
     * overwritten in place, so configGroups shows the change without being reassigned. If the
     * asset parse fails, nothing changes.
     */
    private void mergeExperimentEntries(InputStream is, SlideConfig config, String cfg) {
        boolean succeed = config.parse(is, true, cfg);
        if (succeed) {
            ArrayList<ConfigGroup> TTSGroups = config.getSlideLines();
            //ab实验的TTS列表
            List<ConfigEntry> entries1 = getFirstItemEntries(configGroups, 0);
            //旧有的配置列表
            List<ConfigEntry> entries2 = getFirstItemEntries(TTSGroups, TTSGroups.size() - 1);
            if (entries1 != null && entries2 != null) {
                for (int i = 0; i < entries1.size(); ++i) {
                    ConfigEntry oldConfig = entries1.get(i);
                    // Because oldConfig.version is updated as the loop runs, each later match must
                    // beat the version already copied. With current 1.0 and asset entries 2.0 then
                    // 1.5, 2.0 is copied and 1.5 is then rejected.
                    for (int j = 0; j < entries2.size(); ++j) {
                        ConfigEntry etr = entries2.get(j);
                        if (isNewerVersion(oldConfig, etr)) {
                            oldConfig.url = etr.url;
                            oldConfig.version = etr.version;
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks only at the first flagged item and its first entry named pluginwebdiff_pdf, ignoring
     * case, and sets the flag from one version comparison. A non-numeric version throws, and the
     * Throwable catch logs it without changing the flag.
     */
    public void checkPdfUpdate() {
        try{
            SlideItem item = getInstance().findEnabledItem();
            if(item != null && item.plugins != null){
                for (ConfigEntry entry: item.plugins){
                    if("pluginwebdiff_pdf".equalsIgnoreCase(entry.pluginName)){
                        float pdfVersion = SPHelperTemp.getInstance().getFloat("pdf_new_plug_version", 0f);
                        // The stored version defaults to 0 when it has never been saved, so any
                        // positive entry version such as "3.2" sets the flag true; with stored 3.2
                        // it is set false.
                        if(Float.parseFloat(entry.version) > pdfVersion){
                            getInstance().setPdfUpdated(true);
                            return;
                        }else{
                            getInstance().setPdfUpdated(false);
                        }
                        return;
                    }
                }
            }
        }catch (Throwable e){
            LOG.e(e);
        }
    }
    /**
     * Scans groups in list order and items in order, and returns the first item whose
     * isPluginFlagged() is true; null groups are skipped, and the result is null when no item is
     * flagged.
     */
    public SlideItem findEnabledItem() {
        int groupCount = configGroups == null ? 0 : configGroups.size();
        for (int i=0; i<groupCount; i++){
            ConfigGroup group = configGroups.get(i);
            int itemSize = group == null ? 0 : group.items.size();
            for (int j=0; j < itemSize; j++){
                SlideItem item = group.items.get(j);
                if(item.isPluginFlagged()){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Runs only for a logged-in account with hasZysid() true. A failed login result whose errno is
     * 6 clears the stored account data, while other errors, or a missing errno read as -1, leave
     * it.
     */
    public void checkAccountSession() {
        if (!Account.getInstance().isLoggedIn() || !Account.getInstance().hasZysid())
            return;

        LoginRequest request = new LoginRequest();
        request.setCallback(new LoginCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onResult(boolean succeed, Bundle result) {
                try {
                    if (!succeed) {
                        // A null result Bundle would throw here, and the catch below logs it
                        // without clearing anything.
                        int error = result.getInt("errno", -1);
                        if (error == 6)
                        {
                            Account.getInstance().clearAccountData();
                        }
                    }
                } catch (Exception e1) {
                    LOG.e(e1);
                }
            }
        });
        request.execute();
    }

    /**
     * The argument is not requested directly: checkRanking parses it as JSON holding "time" and
     * "url".
     */
    public void checkRankingUrl(String url) {
        if (StringUtil.isEmpty(url)){
            return;
        }
        checkRanking(url);
    }

    /**
     * The cache key is EXPERIENCE_RANKING_KEY, "_" and the user name, and its value is written by
     * requestRanking as ranking, ".", date. A request is made when nothing is cached, when the
     * cached date is not today, or when the current hour is past the configured one. A cached
     * value without "." causes no request.
     */
    private void checkRanking(String rankingConfig) {
        try {
            JSONObject jsonObject = new JSONObject(rankingConfig);
            String time  = jsonObject.optString("time","0");
            String url = jsonObject.optString("url","");
            String uname = Account.getInstance().getUserName();
            String ranking = SPHelper.getInstance().getString(EXPERIENCE_RANKING_KEY + "_" + uname,"");
            if(StringUtil.isEmpty(ranking)){//无缓存
                requestRanking(url);
            }else if(ranking.contains(".")){//有缓存
                String[] rankings = ranking.split("\\.");
                // Index 1 is the date part that requestRanking appended after the ranking.
                String lastDate = rankings[1];
                String curYMD = DATE.getDateYMD();
                if(DATE.compareYMD(curYMD,lastDate) != 0){//跨天
                    requestRanking(url);
                }else{
                    int nowHour = Integer.decode(DATE.getDateH());
                    int hour = Integer.decode(time);
                    // Example: with "time" of 9 and today's value cached, a check at hour 10
                    // requests again while one at hour 9 does not; the default "0" makes every
                    // same-day check after hour 0 request.
                    if(nowHour > hour){//当前hour已经越过配置中的hour
                        requestRanking(url);
                    }
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }
    /**
     * Only event type 5 is handled, with result as the response body string. It stores rankingTW, or
     * 0 when missing, joined to today's date by ".", which checkRanking splits back.
     */
    public void requestRanking(String url) {
        if (StringUtil.isEmpty(url)){
            return;
        }

        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {

            @Override
            public void onHttpEvent(HttpEvent event, int type, Object result) {
                if (type == HttpEvent.EVENT_STRING) {
                    String begin = (String) result;
                    if (StringUtil.isEmpty(begin)){
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(begin);
                        long rankingTW = jsonObject.optLong("rankingTW");
                        String uname = Account.getInstance().getUserName();
                        // If getUserName returns null, string concatenation makes the key suffix
                        // "null", matching the key that checkRanking reads in the same state.
                        SPHelper.getInstance().setString(EXPERIENCE_RANKING_KEY + "_" + uname,rankingTW + "." +DATE.getDateYMD());
                        // With no listener set, the ranking is only cached.
                        if(listener != null){
                            listener.onRankingUpdated(rankingTW + "");
                        }
                    } catch (JSONException e) {
                        LOG.e(e);
                    }
                }
            }
        });
        request.request(URL.appendURLParamNoSign(url));
    }

    /**
     * Synchronized on the same monitor as getConfigGroups, setConfigGroups and setListener. The
     * parse runs only for non-empty text that is not "ok"; on success it replaces configId and
     * configGroups, merges plugin versions from the asset, and then passes the merged list to the
     * listener. The plugin steps below run whether or not the parse happened.
     */
    private synchronized void loadConfigText(String configText,String source) {
        InputStream in = null;
        InputStream in2 = null;
        try {
            if (!StringUtil.isEmpty(configText) && !configText.equalsIgnoreCase("ok")) {
                in = new java.io.ByteArrayInputStream(configText.getBytes("UTF-8"));
                SlideConfig config = new SlideConfig();
                if(config.parse(in, false, source)){
                    configId = config.getBannerUrl();
                    configGroups = config.getSlideLines();
                    in2 = APP.getAppContext().getAssets().open(SLIDE_CONFIG_FILE);
                    mergeExperimentEntries(in2,config,source);
                    //合并好数据以后通知ui
                    if (listener != null) {
                        ArrayList<ConfigGroup> TTSGroups = configGroups;
                        listener.onConfigLoaded(TTSGroups);
                    }
                }
            }
            // Copies the current download plugin's plugName into TtsPluginManager, even when the
            // config text was skipped or failed to parse.
            if(TtsDownloadHelper.getInstance().getCurrentPlugin() !=null){
                TtsPluginManager.Companion.getInstance().setPlugName(TtsDownloadHelper.getInstance().getCurrentPlugin().plugName);
            }
            DictPluginBase plugin = new PluginInstaller("plugin_tts");
            if (plugin.isInstall(0,false)) {
                LOG.D("newtts_log", "tts插件已经安装，安装版本是:v" + plugin.getCurrVersion());
                float newPlug = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0f);
                double pluginNewestVersion = PluginUtil.getPluginNewestVersion("plugin_tts");
                // An upgrade is attempted only if the stored tts_plug_version, defaulting to 0, is
                // below the newest version and hasUpdate agrees. For example, stored 0 and newest
                // 3.0 proceeds when hasUpdate(3.0) returns true.
                if (newPlug < pluginNewestVersion && plugin.hasUpdate(pluginNewestVersion)) {
                    LOG.D("newtts_log", "静默升级tts新版插件，安装插件为：" +
                            (source == null ? "老版百度":source));
                    LOG.D("newtts_log", "新安装插件版本号：v" + pluginNewestVersion);
                    AbsPlugin newPlugin = PluginFactory.createPlugin("plugin_tts");
                    // A successful direct install reports a bean with status 5 to
                    // TtsPluginManager; a null plugin or a failed install falls back to
                    // checkUpdate(false).
                    if(newPlugin != null && ReaderManager.getInstance().installPlugin(newPlugin)){
                        TTSDownloadBean ttsDownloadBean = new TTSDownloadBean();
                        ttsDownloadBean.setStatus(5);
                        TtsPluginManager.Companion.getInstance().onDownloadStatus(ttsDownloadBean);
                    }else{
                        TtsPluginManager.Companion.getInstance().checkUpdate(false);
                    }
                }
            }
        } catch (Exception ex) {

        } finally {
            FILE.close(in);
            FILE.close(in2);

        }
    }

    /**
     * Empty text is ignored, although it is logged first. Below SDK 24 the text is loaded right
     * away with the given source and no A/B request is sent. Otherwise loading waits for the
     * asynchronous A/B callback.
     */
    public void requestAbConfig(String configText,String source) {
        LOG.D("newtts_log", "获取到新版8号任务配置，请求ab匹配");
        if (TextUtils.isEmpty(configText)) {
            return;
        }
        if (Build.VERSION.SDK_INT < 24) {//安卓版本低于安卓7，不请求实验，默认使用对照组配置
            LOG.D("newtts_log", "安卓版本低于安卓7，不请求实验，默认使用对照组配置");
            loadConfigText(configText, source);
            return;
        }
        // Results "exp-1" to "exp-4" each map to a fixed source label. Any other value, a blank
        // result or a thrown error loads the text with the caller's source instead.
        AbTestManager.requestAbTest("f_B56CE7470A7C4AE1860EAD0472D63146", new AbTestManager.AbTestCallback() {
            @Override
            public void onResult(String results) {

                if (!StringUtil.isBlank(results)) {
                    try{
                        // Each experiment branch follows the same order: if the TTS plugin is
                        // installed, set that branch's auto-switch flag and
                        // setFirstInstall(false); always set the weak-switch flag; then load with
                        // the branch label.
                        if (results.equals("exp-1")) {//实验命中百度在线
                            LOG.D("newtts_log", "实验组1，命中新版百度");
                            PluginInstaller plugin1 = new PluginInstaller("plugin_tts");
                            if (plugin1.isInstall(0,false)) {
                                SPHelperTemp.getInstance().setBoolean("SP_KEY_TTS_VOICE_AUTO_SWITCH_BAIDU_UPDATE", true);
                                TtsPluginManager.Companion.getInstance().setFirstInstall(false);
                            }
                            SPHelperTemp.getInstance().setBoolean("SP_KEY_TTS_VOICE_AUTO_WEAK_SWITCH", true);
                            loadConfigText(configText, "baidu");
                        } else if (results.equals("exp-2")) {//实验命中火山在线
                            LOG.D("newtts_log", "实验组2，命中火山");
                            PluginInstaller plugin1 = new PluginInstaller("plugin_tts");
                            if (plugin1.isInstall(0,false)) {
                                SPHelperTemp.getInstance().setBoolean("SP_KEY_TTS_VOICE_AUTO_SWITCH_HUOSHAN_UPDATE", true);
                                TtsPluginManager.Companion.getInstance().setFirstInstall(false);
                            }
                            SPHelperTemp.getInstance().setBoolean("SP_KEY_TTS_VOICE_AUTO_WEAK_SWITCH", true);
                            loadConfigText(configText, "byte");
                        } else if (results.equals("exp-3")) {//实验命中百度离线
                            LOG.D("newtts_log", "实验组3，命中百度离线");
                            PluginInstaller plugin1 = new PluginInstaller("plugin_tts");
                            if (plugin1.isInstall(0,false)) {
                                SPHelperTemp.getInstance().setBoolean("SP_KEY_TTS_VOICE_AUTO_SWITCH_BAIDU_LOCAL_UPDATE", true);
                                TtsPluginManager.Companion.getInstance().setFirstInstall(false);
                            }
                            SPHelperTemp.getInstance().setBoolean("SP_KEY_TTS_VOICE_AUTO_WEAK_SWITCH", true);
                            loadConfigText(configText, "baidu_local");
                        } else if (results.equals("exp-4")) {//实验命中火山离线
                            LOG.D("newtts_log", "实验组4，命中火山离线");
                            PluginInstaller plugin1 = new PluginInstaller("plugin_tts");
                            if (plugin1.isInstall(0,false)) {
                                SPHelperTemp.getInstance().setBoolean("SP_KEY_TTS_VOICE_AUTO_SWITCH_HUOSHAN_LOCAL_UPDATE", true);
                                TtsPluginManager.Companion.getInstance().setFirstInstall(false);
                            }
                            SPHelperTemp.getInstance().setBoolean("SP_KEY_TTS_VOICE_AUTO_WEAK_SWITCH", true);
                            loadConfigText(configText, "byte_local");
                        } else {//请求失败命中老版百度
                            LOG.D("newtts_log", "ab请求失败，命中老版百度");
                            loadConfigText(configText,source);
                        }
                    }catch (Throwable e){//请求失败命中老版百度
                        LOG.D("newtts_log", "ab请求失败，命中老版百度");
                        loadConfigText(configText,source);
                    }
                } else {//请求失败命中老版百度
                    LOG.D("newtts_log", "ab请求失败，命中老版百度");
                    loadConfigText(configText,source);
                }
            }
        });

    }

    /**
     * Bundled asset that is read in three places: the fallback in loadConfig, its catch retry, and
     * the source of plugin versions in mergeExperimentEntries.
     */
    public static final String SLIDE_CONFIG_FILE = "slide_config.xml";
    //听书体验
    public static final String EXPERIENCE_RANKING_KEY = "experience_ranking";
    //是否有pdf插件更新
    public static final String PDF_UPDATE_KEY = "pdf_update";

}
