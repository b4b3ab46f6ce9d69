/*
 * Describes one splash advertisement parsed from JSON and keeps its image on disk. parseJson reads
 * the URL, time window and action, and derives an MD5 key of the URL that serves both as the file
 * name under the skin directory and as the preferences key holding the expected download size,
 * then calls prepareDownload. That either deletes the files of an expired or URL-less splash, or
 * registers the path in SplashCache and downloads into a .tmp file. The temp file is renamed to
 * the final path only when its size matches the stored total, and errors retry up to
 * MAX_RETRY_COUNT times.
 */
package app.splash;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;
import app.http.ProgressInfo;

import java.io.Serializable;

import org.json.JSONObject;

import util.StringUtil;

public class SplashAd implements Serializable {

    public static final int MAX_RETRY_COUNT = 3;

    public static final long serialVersionUID = -7735804057137253410L;

    public String action;
    public String actionData;
    public String splashUrl;
    public String localPath;
    public long startTime;
    public long endTime;
    public long showTime;
    public String md5Key;
    public int state;
    public boolean expired;
    public String tempPath;
    public HttpRequest downloader;
    public int retryCount;

    private void prepareDownload() {
        tempPath = localPath + ".tmp";
        // Expired or URL-less entries clear both files and the stored size.
        if (expired || StringUtil.isEmpty(splashUrl)) {
            FILE.delete(localPath);
            FILE.delete(tempPath);
            SPHelperTemp.getInstance().setInt(md5Key, 0);
            return;
        }

        // A path already in SplashCache has a download under way, so a second one is not started.
        if (SplashCache.containsSplash(localPath)) {
            return;
        }

        if (FILE.isExist(localPath)) {
            return;
        }

        SplashCache.addSplash(localPath, this);
        download();
    }

    private void download() {
        if (downloader != null) {
            downloader.cancel();
            downloader = null;
        }
        // A temp file without a recorded total cannot be checked later, so it is discarded.
        if (SPHelperTemp.getInstance().getInt(md5Key, 0) == 0) {
            FILE.delete(tempPath);
        }
        if (FILE.isExist(localPath)) {
            return;
        }
        downloader = new HttpRequest();
        downloader.setListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object msg) {
                if (what == 7) {
                    // 临时文件大小与记录的总大小一致时才转为正式文件
                    if (FILE.isExist(tempPath)) {
                        int savedTotal = SPHelperTemp.getInstance().getInt(md5Key, 0);
                        // A size mismatch discards the temp file and the total so the next
                        // download starts over.
                        if ((int) FILE.getSize(tempPath) != savedTotal) {
                            FILE.delete(tempPath);
                            SPHelperTemp.getInstance().setInt(md5Key, 0);
                        } else {
                            FILE.rename(tempPath, localPath);
                        }
                    }
                    SplashCache.removeSplash(localPath);
                } else if (what == HttpEvent.EVENT_ERROR) {
                    // 失败后重试
                    if (retryCount < MAX_RETRY_COUNT) {
                        retryCount++;
                        download();
                    } else {
                        SplashCache.removeSplash(localPath);
                    }
                } else if (what == 4) {
                    // 记录文件总大小
                    int savedTotal = SPHelperTemp.getInstance().getInt(md5Key, 0);
                    // Only the first reported total is kept, so later events of this kind cannot
                    // overwrite it.
                    if (savedTotal == 0) {
                        ProgressInfo info = (ProgressInfo) msg;
                        SPHelperTemp.getInstance().setInt(md5Key, info.totalBytes);
                    }
                }
            }
        });
        downloader.downloadFile(splashUrl, tempPath);
    }

    public boolean parseJson(String info) {
        boolean isValid = true;
        // Starts true so a parse that fails before the expiry check goes down prepareDownload's
        // delete branch.
        expired = true;
        if (StringUtil.isEmpty(info)) {
            return false;
        }

        try {
            JSONObject json = new JSONObject(info);
            splashUrl = json.optString("splashurl", "");
            startTime = json.optLong("starttime", 0);
            endTime = json.optLong("endtime", 0);
            showTime = json.optLong("showtime", 0);

            String actionTemp = json.optString("action", "");
            String actionDataTemp = json.optString("data", "");

            long currDate = DATE.currDateLong();
            // A missing start or end time also counts as expired, whatever the current date.
            expired = (currDate > endTime || startTime == 0 || endTime == 0);

            // Action and data are kept only as a pair.
            if (!StringUtil.isEmpty(actionTemp) && !StringUtil.isEmpty(actionDataTemp)) {
                action = actionTemp;
                actionData = actionDataTemp;
                LOG.I("LOG", "Splash Data Action:" + action + "ActionData:" + actionData);
            }
            md5Key = MD5.getMD5(splashUrl);
            localPath = PATH.getSkinDir() + md5Key;
        } catch (Exception e) {
            LOG.e(e);
        }

        // Validity checks the fields only; an expired splash can still return true.
        isValid = isValid && (startTime > 0 && endTime > 0 && !StringUtil.isEmpty(splashUrl));

        prepareDownload();
        return isValid;
    }
}
