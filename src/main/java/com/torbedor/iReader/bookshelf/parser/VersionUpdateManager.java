/*
 * Checks a remote service for a newer app release, caches the reply in SPHelper preferences, and
 * later turns that cache into a prompt type and text. sendUpdateVersionCheck skips the request
 * when a check already completed today, unless the user asked for it. onFinishVersionInfo stores
 * the parsed reply under Version* keys and posts codes to the shared Handler. onVersionCheck reads
 * those keys back without network access, updateVersionTipDate silences non-forced prompts until
 * the next day, and downloadAPP fetches the package from the stored URL. The single instance keeps
 * the in-flight HttpChannel and AppDownload so that cancel can stop both.
 */
package com.torbedor.iReader.bookshelf.parser;

import android.os.Handler;
import android.text.format.DateFormat;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.http.OnHttpEventListener;
import com.torbedor.iReader.online.core.AppDownload;
import com.torbedor.iReader.tools.LOG;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VersionUpdateManager {

    /**
     * 建议更新
     */
    public static final byte VERSION_AUTO = 0;
    /**
     * 强制更新
     */
    public static final byte VERSION_FORCE = 1;
    /**
     * Lazily created singleton; every caller shares its handler, channel and download.
     */
    private static VersionUpdateManager mVersionUpdateManager;

    private AppDownload mAppDownload;

    private Handler mHandler;

    private VersionUpdateManager(Handler handler) {
        mHandler = handler;
    }

    /**
     * Creates the instance on first use. Later calls replace the handler only when a non-null one
     * is given, so passing null keeps whichever handler was set before.
     */
    public static VersionUpdateManager getInstance(Handler handler) {
        if (mVersionUpdateManager == null) {
            mVersionUpdateManager = new VersionUpdateManager(handler);
        } else if (handler != null) {
            mVersionUpdateManager.mHandler = handler;
        }
        return mVersionUpdateManager;
    }

    /**
     * isHandlUpadte marks a user-requested check: it bypasses the once-per-day gate, and only then
     * are results and failures posted to mHandler.
     */
    public void sendUpdateVersionCheck(final boolean isHandlUpadte) {
        int lastestCheck = SPHelper.getInstance().getInt("VersionCheckDate", 0);
        // VersionCheckDate is written only after a reply arrives, so a failed request leaves it
        // unchanged and the next call on the same day tries again.
        if (isHandlUpadte || getCurrDate() > lastestCheck) {
            // Cancelling the previous channel keeps a single version request in flight.
            if (mVersionHttpChannel != null) {
                mVersionHttpChannel.cancel();
            }
            mVersionHttpChannel = new HttpChannel();
            mVersionHttpChannel.setOnHttpEventListener(new OnHttpEventListener() {

                @Override
                public void onHttpEvent(HttpChannel item, int percent, Object objstus) {
                    switch (percent) {
                        // Event 5 delivers the response body as a String. Event 0 posts the same
                        // code 172 that a parse error posts.
                        case 5:
                            onFinishVersionInfo((String) objstus, isHandlUpadte);
                            break;
                        case 0:
                            if (isHandlUpadte && mHandler != null) {
                                mHandler.sendEmptyMessage(172);
                            }
                            break;
                    }

                }
            });
            // 版本更新URL
            mVersionHttpChannel.getUrlString(URL
                    .appendURLParam("http://update.example/android/?key=1T1&j=1&p=5"));
        }

    }

    /**
     * Reads the URL and the numeric latest version persisted by onFinishVersionInfo, so it depends
     * on an earlier successful check; that version number also names the target file. The
     * AppDownload instance is reused until cancel drops it.
     */
    public void downloadAPP(boolean isHandlerUpadte) {
        if (mAppDownload == null) {
            mAppDownload = new AppDownload();
        }
        String downloadURL = SPHelper.getInstance().getString("VersionURL", "");
        String filePathName = PATH.getAppDownloadPathName(SPHelper.getInstance().getInt(
                "VersionLastest", 0));
        mAppDownload.init(downloadURL, filePathName);
        mAppDownload.start();
    }

    /**
     * @return [0] update info text
     *            <p>
     *            [1] type : -1 无更新信息 type : 0 建议更新 type : 1 强制更新
     */
    public String[] onVersionCheck(boolean isHandUpadte) {
        String[] isHandUpadte_new = new String[2];
        byte mUpdateByType = -1;
        StringBuffer sbVersionInfo = null;
        int lastestVersion = SPHelper.getInstance().getInt("VersionLastest", 0);
        int tipDate = SPHelper.getInstance().getInt("VersionTipDate", 0);
        boolean isForce = SPHelper.getInstance().getBoolean("VersionIsForce", false);
        int currDate = getCurrDate();
        String id = SPHelper.getInstance().getString("VersionAppID", Device.getCustomerId());
        // A newer stored version counts only if it was fetched under the current customer id.
        // Otherwise the stored latest is reset to the installed version, so the stale cache stops
        // matching on later calls.
        if (lastestVersion > Device.getAPPVersion() && id.equals(Device.getCustomerId())) {
            sbVersionInfo = new StringBuffer("");
            sbVersionInfo.append(SPHelper.getInstance().getString("VersionInfo", ""));
        } else {
            SPHelper.getInstance().setInt("VersionLastest", Device.getAPPVersion());
        }

        if (sbVersionInfo != null) {
            // Forced updates ignore the tip date. Optional ones are shown when the user asked, or
            // when updateVersionTipDate has not yet run today; otherwise the text is dropped and
            // the type stays -1.
            if (isForce) {
                // 强制更新
                mUpdateByType = VERSION_FORCE;
            } else if (isHandUpadte || tipDate < currDate) {
                // 手机客户端提示更新
                mUpdateByType = VERSION_AUTO;
            } else {
                // 不提示信息
                sbVersionInfo = null;
            }
        }

        isHandUpadte_new[0] = sbVersionInfo == null ? "" : sbVersionInfo.toString();
        isHandUpadte_new[1] = String.valueOf(mUpdateByType);
        return isHandUpadte_new;
    }

    /**
     * Recording today as the tip date makes tipDate < currDate false in onVersionCheck for the
     * rest of the day.
     */
    public void updateVersionTipDate() {
        SPHelper.getInstance().setInt("VersionTipDate", getCurrDate());
    }

    /**
     * Nulling both fields lets the next sendUpdateVersionCheck or downloadAPP build fresh objects.
     */
    public void cancel() {
        if (mVersionHttpChannel != null) {
            mVersionHttpChannel.cancel();
            mVersionHttpChannel = null;
        }
        if (mAppDownload != null) {
            mAppDownload.pause();
            mAppDownload = null;
        }
    }

    private HttpChannel mVersionHttpChannel;

    private void onFinishVersionInfo(String info, boolean isHandlerUpadte) {
        // Written first, so any reply, even one that fails to parse, counts as today's check.
        SPHelper.getInstance().setInt("VersionCheckDate", getCurrDate());

        // A reply containing OK means there is no update. The stored latest is set to the
        // installed version, so onVersionCheck finds nothing newer.
        if (info.equalsIgnoreCase("ok") || info.indexOf("OK") >= 0) {
            SPHelper.getInstance().setInt("VersionLastest", Device.getAPPVersion());
            if (isHandlerUpadte && mHandler != null) {
                mHandler.sendEmptyMessage(170);
            }
            return;
        }
        try {
            JSONObject versionJSON = new JSONObject(info);
            String versionID = versionJSON.getString("VesionId");
            // Dots are stripped and the remaining digits are parsed as the comparable version
            // number. A non-numeric id throws and falls into the catch below.
            int versionLastest = Integer.parseInt(versionID.replace(".", ""));
            SPHelper.getInstance().setInt("VersionLastest", versionLastest);

            JSONArray VersionInfoArray = versionJSON.getJSONArray("Updateinfo");
            // The stored text is the version id on the first line, followed by one line per
            // Updateinfo entry, each ending in a newline.
            StringBuilder updateinfoString = new StringBuilder("");
            updateinfoString.append(versionID + "\n");
            for (int i = 0; i < VersionInfoArray.length(); i++) {
                updateinfoString.append(VersionInfoArray.getString(i));
                updateinfoString.append('\n');
            }
            SPHelper.getInstance().setString("VersionInfo", updateinfoString.toString());
            SPHelper.getInstance().setString("VersionURL", versionJSON.getString("UpdateUrl"));
            boolean isForce = false;
            // Force is optional and defaults to false, so a reply without it clears a force flag
            // stored by an earlier reply.
            if (versionJSON.has("Force")) {
                isForce = versionJSON.getBoolean("Force");
            }
            SPHelper.getInstance().setBoolean("VersionIsForce", isForce);
            // Tags the cached data with the current customer id, which onVersionCheck compares
            // against.
            SPHelper.getInstance().setString("VersionAppID", Device.getCustomerId());
            if (isHandlerUpadte) {
                mHandler.sendEmptyMessage(171);
            }
        } catch (Exception e) {
            LOG.I("LOG", "==VersionUpdateManager onFinishVersionInfo Json Error====");
            if (isHandlerUpadte && mHandler != null) {
                mHandler.sendEmptyMessage(172);
            }
        }
    }

    /**
     * Clears the flag that UserGuideView sets when it builds the guide, plus a second preference
     * flag.
     */
    public void cleanVersionUpdateTip() {
        SPHelper.getInstance().setBoolean("HasOpenUserGuide", false);
        SPHelper.getInstance().setBoolean("book_2_db_insert", false);
    }

    /**
     * The yyyyMMdd digits are read as an integer, so a later day always compares greater than an
     * earlier one.
     */
    private int getCurrDate() {
        Date date = new Date();
        return Integer.parseInt(DateFormat.format("yyyyMMdd", date).toString());
    }
}
