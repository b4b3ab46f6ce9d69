package download;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 下载的安装包信息
 */
public class ApkInfo implements Serializable {
    /** 下载完成后回调（上报）地址；版本更新时为应用id */
    public String callbackUrl;
    public String packageName;
    public String versionName;
    public int versionCode;
    /** 是否为本应用的版本更新包 */
    public boolean softUpdate;
    /** 下载完成后自动安装 */
    public boolean autoInstall;
    /** 安装后自动打开 */
    public boolean autoOpen;
    /** 随下载任务保存的附加信息 */
    public final HashMap<String, String> extras = new HashMap<>();
    /** 版本更新用的参数 */
    public final HashMap<String, String> params = new HashMap<>();

    public void init(String callbackUrl, String packageName, String versionName, int versionCode,
                     boolean softUpdate, boolean autoInstall, boolean autoOpen) {
        this.callbackUrl = callbackUrl;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.softUpdate = softUpdate;
        this.autoInstall = autoInstall;
        this.autoOpen = autoOpen;
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public boolean isSoftUpdate() {
        return softUpdate;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
