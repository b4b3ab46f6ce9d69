/*
 * Holds the state of one download: URL, final and temp paths, byte counts, status and progress. It
 * is Serializable with a fixed serialVersionUID. The constructor derives the temp path, then
 * either resumes from the temp file's current size or deletes that file. Static helpers turn byte
 * counts into a 0..1 ratio, a percentage capped at 99, and a "current/total" size string, and
 * build the .info and .tmp companion paths.
 */
package alrebex;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 下载书籍的任务详细信息
 */
public class DownloadInfo2 implements Serializable {

    public static final long serialVersionUID = -7571718977005301947L;

    /**
     * Locale.US symbols keep the decimal separator a dot, so calcPercent's parseDouble does not
     * fail in locales that write a comma.
     */
    public static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
    /**
     * 下载URL
     */
    public String url;

    /**
     * 保存路径,包括文件名
     */
    public String savePath = "";
    /**
     * 临时保存路径,包括文件名
     */
    public String tempPath;
    /**
     * 文件总大小
     */
    public int totalSize;
    /**
     * 当前结束字节位置
     */
    public int currentSize;
    /**
     * 完成部分大小
     */
    public int completedSize;
    /**
     * 任务下载状态
     */
    public int status;
    /**
     * 当前下载百分比
     */
    public double progress;

    public boolean resumable;
    public boolean useTempFile;

    /**
     * @param totalSize  : 为0时，表示还未得到size
     * @param resumable  : 是否支持断点续传
     */
    public DownloadInfo2(String path, String url, int totalSize, boolean resumable, boolean useTempFile) {
        this.resumable = resumable;
        this.useTempFile = useTempFile;
        // The stored url gets the extra parameters, but the temp-file hash below is taken from the
        // raw url argument.
        this.url = URL.appendURLParam(url);

        this.savePath = path;
        this.totalSize = totalSize;
        this.status = 0;

        String targetPath = path;

        if (useTempFile) {
            if (TextUtils.isEmpty(url)) {
                targetPath = this.savePath;
            } else {
                // Appending the url hash gives different URLs saved to one path their own temp
                // files, e.g. "/books/a.epub" + hash + ".tmp"; the hash may be negative and bring
                // a minus sign.
                targetPath = this.savePath + String.valueOf(url.hashCode());
            }

            targetPath = toTempPath(targetPath);
        }
        tempPath = targetPath;
        if (resumable) {
            // Resuming: both byte counters start at the temp file's current length, and progress
            // is computed from that length against totalSize.
            this.completedSize = (int) FILE.getSize(this.tempPath);
            this.currentSize = this.completedSize;
            this.progress = calcPercent(this.totalSize, this.completedSize);
        } else {
            this.completedSize = 0;
            this.progress = 0;
            this.currentSize = 0;

            // Not resumable: all counters start at zero and any leftover temp file is removed.
            FILE.delete(this.tempPath);
        }
    }

    public double getProgress() {
        // Status 4 reports full progress whatever the byte counts say; otherwise progress is the
        // capped ratio of currentSize to totalSize.
        if (this.status == 4) {
            return 1;
        }
        return calcRatio(this.totalSize, this.currentSize);
    }

    public static final float calcRatio(int totalSize, int currentSize) {
        float ret;
        // A totalSize of 0 means the size is not yet known, so the ratio is 0. The ratio is capped
        // at 1; e.g. 50 of 200 gives 0.25, and 250 of 200 gives 1.
        if (totalSize == 0) {
            ret = 0;
        } else {
            ret = (float) currentSize / totalSize;
        }
        try {
            return Math.min(ret, 1);
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
            return 0.0f;
        }
    }

    public static final double calcPercent(int totalSize, int currentSize) {
        double ret;
        if (totalSize == 0) {
            ret = 0;
        } else {
            ret = (double) currentSize / totalSize;
            // Capping at 0.99 before scaling keeps an unfinished download from showing 100. For
            // example, 995 of 1000 gives 0.995, which is capped to 0.99 and becomes 99.0; 1 of 3
            // gives 33.33, which formats to 33.3.
            if (ret >= 0.99) {
                ret = 0.99;
            }
            ret = ret * 100;

        }
        try {
            return Double.parseDouble(PERCENT_FORMAT.format(ret));
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
            return 0.0;
        }
    }

    @SuppressLint("DefaultLocale")
    public static final String formatSize(int totalSize, int currentSize) {
        String desc = "";
        // The unit is chosen from the total alone, so currentSize uses the same unit. A total of
        // 5,242,880 with current 1,048,576 gives "1.00M/5.00M". A total of exactly 1 MiB is not
        // above 1, so it falls through to "1024.0K".
        double temp = totalSize / (1024 * 1024 * 1024.0);
        if (temp > 1) {
            desc = String.format("%.2f", currentSize / (1024 * 1024 * 1024.0)) + "G" + "/" + String.format("%.2f", temp) + "G";
        } else {
            temp = totalSize / (1024 * 1024.0);
            if (temp > 1) {
                desc = String.format("%.2f", currentSize / (1024 * 1024.0)) + "M" + "/" + String.format("%.2f", temp) + "M";
            } else {
                desc = String.format("%.1f", currentSize / 1024.0) + "K" + "/" + String.format("%.1f", totalSize / 1024.0) + "K";
            }
        }
        return desc;
    }

    /** The file beside a download that keeps its record. */
    public static final String getInfoPath(String path) {
        return path + ".info";
    }

    public static final String toTempPath(String path) {
        return path + ".tmp";
    }

    public void reset() {
        this.progress = 0;
        this.currentSize = 0;
        this.completedSize = 0;
        this.status = 0;
        this.totalSize = 0;
        try {
            File file = new File(this.savePath);
            File fileTmp = new File(this.tempPath);
            // deleteOnExit only marks both files for removal when the JVM exits; nothing is
            // deleted immediately.
            file.deleteOnExit();
            fileTmp.deleteOnExit();
        } catch (Exception e) {
        }
    }

}
