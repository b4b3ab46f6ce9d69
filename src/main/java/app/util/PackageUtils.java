/*
 * Wraps PackageManager lookups, install, uninstall and launch intents, and dex class loading. Most
 * queries go through getInstalledPackageInfo, which returns null for an absent package and records
 * each package it finds in PackageWhitelist. isPackageInstalled and isVersionAtLeastInstalled
 * consult that whitelist first. Lookup failures are mostly swallowed and mapped to fallback values
 * such as -1, 0, "", false or null, which differ per method, so callers must check the fallback of
 * the method they use.
 */
package app.util;

import util.StringUtil;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import dalvik.system.DexClassLoader;

import whitelist.PackageWhitelist;

import java.io.File;

public class PackageUtils {
    /**
     * 检查应用安装状态：301--已安装且versionName匹配，300--已安装，100--未安装
     */
    public static final int checkAppVersion(Context context, String packageName, String versionName) {
        try {
            // When the package is found, the lookup also adds packageName to PackageWhitelist as a
            // side effect.
            PackageInfo packageInfo = getInstalledPackageInfo(context, packageName);
            if (packageInfo != null) {
                // Only an exact versionName match gives 301. An empty versionName never gives
                // 301. Any exception falls through to 100.
                if (packageInfo.versionName != null && packageInfo.versionName.equals(versionName) && !TextUtils.isEmpty(versionName)) return 301;
                return 300;//不是最新版
            }
        } catch (Exception e) {
        }
        return 100;//未安装
    }
    
    /**
     * Reads the label of the context's own package; returns "" when that package can't be found.
     */
    public static final String getAppLabel(Context pContext) {
        String appName = "";
        try {
            ApplicationInfo ai = pContext.getPackageManager().getApplicationInfo(pContext.getPackageName(), 0);
            appName = (String) pContext.getPackageManager().getApplicationLabel(ai);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(e);
        }
        return appName;
    }
    
    /**
     * get indicated PackageInfo Object
     */
    public static final PackageInfo getInstalledPackageInfo(Context context, String packageName) {
        PackageInfo obj = null;
        try {
            obj = context.getPackageManager().getPackageInfo(packageName, 0);
            // Only a successful lookup adds the name to PackageWhitelist; a NameNotFoundException
            // returns null and leaves the whitelist untouched.
            if (obj != null) {
                PackageWhitelist.add(packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            obj = null;
        }
        return obj;
    }
    
    /**
     * 返回versionCode与指定值相同的已安装PackageInfo，否则返回null
     */
    public static final PackageInfo getMatchingPackageInfo(Context pContext, String packageName, int versionCode) {
        Object obj = null;
        try {
            obj = getInstalledPackageInfo(pContext, packageName);
            PackageInfo packageInfo = (PackageInfo) obj;
            // When the package is absent, packageInfo is null and reading versionCode throws; the
            // catch leaves obj null, so absence and a versionCode mismatch both return null.
            // Example: installed 120, asked 121 gives null.
            if (packageInfo.versionCode == versionCode) {
                obj = packageInfo;
            } else {
                obj = null;
            }
        } catch (Exception e) {
        }
        return (PackageInfo) obj;
    }
    
    /**
     * 获取安装APK的VersionCode，未安装则返回-1
     * @param context : 上下文
     * @return : APK的VersionCode
     */
    public static final int getAppVersionCode(Context context) {
        // -1 stays when the own package is not found; compare getPackageVersionCode, which uses 0
        // for that case.
        int appVersionCode = -1;
        String packageName = getSafePackageName(context);
        try {
            PackageInfo appPackageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersionCode = appPackageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(e);
        }
        return appVersionCode;
    }
    
    /**
     * 获取安装APK的VersionName，未安装则返回""
     * @param context : 上下文
     * @return : APK的VersionName
     */
    public static final String getAppVersionName(Context context) {
        // Stays "" only on NameNotFoundException; a found package returns its versionName as is.
        String appVersionName = "";
        String packageName = getSafePackageName(context);
        try {
            PackageInfo appPackageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersionName = appPackageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(e);
        }
        return appVersionName;
    }
    
    public static final int getPackageVersionCode(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            // 0, not -1, marks an absent package here; isVersionAtLeastInstalled relies on this
            // value for whitelisted names.
            return 0;
        }
    }
    
    public static final String getPackageVersionName(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            return "";
        }
    }
    
    /**
     * Returns "" instead of throwing when context is null.
     */
    public static final String getSafePackageName(Context context) {
        if (context == null) return "";
        return context.getPackageName();
    }
    
    /**
     * 判断：是否内置浏览器
     * @param pContext
     * @return
     */
    public static final boolean isBrowserInstalled(Context pContext) {
        boolean isInstalled = false;
        try {
            // Checks one fixed activity component; any Throwable, including a missing component,
            // yields false.
            ComponentName com = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
            ActivityInfo info = pContext.getPackageManager().getActivityInfo(com, 0);
            if (info != null) isInstalled = true;
        } catch (Throwable e) {
        }
        return isInstalled;
    }
    
    // 判断当前packageName是否已安装且版本低于versionCode
    public static final boolean isOlderVersionInstalled(Context context, String packageName, int versionCode) {
        PackageInfo packageInfo = getInstalledPackageInfo(context, packageName);
        // The comparison is strictly lower, so an equal versionCode or an absent package gives
        // false. Example: installed 5, versionCode 6 gives true.
        return packageInfo != null && packageInfo.versionCode < versionCode;
    }
    
    /**
     * 执行安装apk
     * @param context
     * @param apkFilePath
     */
    public static final void installApk(Context context, String apkFilePath) {
        // Delegates with check=true, so only paths that FILE.isApk accepts are installed.
        installApkFile(context, apkFilePath, true);
    }
    
    /**
     * 执行安装apk，check为true时只安装apk文件
     * @param context
     * @param apkFilePath
     */
    public static final void installApkFile(Context context, String apkFilePath, boolean check) {
        // The screen filter is dismissed before any argument check, so it is dismissed even when
        // nothing is installed.
        ScreenFilterService.dismiss(context);
        if (StringUtil.isEmpty(apkFilePath)) return;
        // Mode 644 grants read to group and others; it is applied before the extension and
        // existence checks, so it runs even for paths later rejected.
        FILE.chmod("644", apkFilePath);
        
        String filePathLowerCase = apkFilePath.toLowerCase();
        // isApk receives the lowercased path, while the later steps use the original path.
        if (check && (!FILE.isApk(filePathLowerCase))) return;
        
        File file = new File(apkFilePath);
        if (!file.exists() || !file.canRead()) {
            return;
        }
        
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 24) { //判读版本是否大于或等于24    
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a FileProvider declared in the manifest, and the file must
            // sit under one of its configured paths, or getUriForFile throws
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, "com.vellelor.iReaderFree15.provider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
    
    /**
     * 判断应用是否需要更新
     * @param context : 上下文
     * @param packageName : 包名
     * @param latestVersionInt : 更新的目标版本号
     * @return : true--需要更新 false--无需更新
     */
    public static final boolean isUpdateRequired(Context context, String packageName, int latestVersionInt) {
        if (StringUtil.isEmpty(packageName)) return false;
        
        boolean result = false;
        try {
            PackageInfo packageInfo = getInstalledPackageInfo(context, packageName);
            // An absent package makes packageInfo null; the resulting NullPointerException is
            // caught and returns false, so only an installed older version needs an update.
            // Example: installed 10, latest 12 gives true.
            if (packageInfo.versionCode < latestVersionInt) {//有新版本
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * 判断包名为packgeName的应用是否已安装
     * @return
     */
    public static final boolean isPackageInstalled(Context context, String packgeName) {
        try {
            // A whitelisted name answers true without asking PackageManager.
            if (PackageWhitelist.contains(packgeName)) {
                return true;
            }
            return getInstalledPackageInfo(context, packgeName) != null;
        } catch (Exception e) {
            return false;
        }
    }
    
    public static boolean isVersionInstalled(Context context, String packageName, int versionCode) {
        boolean result = false;
        try {
            // True only for an exact versionCode match.
            if (getMatchingPackageInfo(context, packageName, versionCode) != null) result = true;
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * 判断指定的packageName的程序是否已经安装，且版本不低于builtInVer
     * @param context : Context对象
     * @param packageName : 指定的安装程序名
     * @param builtInVer : APK对应的服务器下发的版本号
     * @return
     */
    public static final boolean isVersionAtLeastInstalled(Context context, String packageName, int builtInVer) {
        boolean result = false;
        try {
            // A whitelisted package still has its installed versionCode compared with builtInVer.
            if (PackageWhitelist.contains(packageName)) {
                // getPackageVersionCode returns 0 for an absent package, so a builtInVer of 0 or
                // below still passes here. Example: builtInVer 5 with installed 7 gives true; with
                // installed 4 it gives false.
                return builtInVer <= getPackageVersionCode(context, packageName);
            }
            PackageInfo packageInfo = getInstalledPackageInfo(context, packageName);
            // Equal versions pass: builtInVer 7 with installed 7 gives true.
            if (packageInfo != null && builtInVer <= packageInfo.versionCode) result = true;
            
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * 读取apk文件的PackageInfo
     * 注意：PackageManager.GET_ACTIVITIES的作用是为了在PackageInfo里获取Activity。
     * getPackageArchiveInfo是返回给定apk文件的内容。
     */
    public static final PackageInfo getArchivePackageInfo(Context context, String apkFilePath) {
        if (StringUtil.isEmpty(apkFilePath)) return null;
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            // GET_ACTIVITIES fills the activities array; a file that isn't a parsable APK gives
            // null.
            packageInfo = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            LOG.e(e);
        }
        return packageInfo;
    }
    
    public static final Class<?> loadClassFromDex(Context context, String dexFilePath, String className) throws Exception {
        //以程序私有数据目录存放优化后的dex
        final String cacheDir = context.getApplicationInfo().dataDir;
        // The parent is the system class loader, not the context's loader, so classes in the
        // loaded dex resolve framework classes through it but cannot see the app's own classes.
        final DexClassLoader loader = new DexClassLoader(dexFilePath, cacheDir, null, ClassLoader.getSystemClassLoader());
        final Class<?> loadClass = loader.loadClass(className);
        return loadClass;
    }
    
    public static final boolean isArchiveValid(Context context, String apkFilePath) {
        if (StringUtil.isEmpty(apkFilePath)) {
            return false;
        }
        boolean result = false;
        // Valid means PackageManager could parse the archive; no signature or package name is
        // checked.
        if (getArchivePackageInfo(context, apkFilePath) != null) {
            result = true;
        }
        return result;
    }
    
    public static final void launchApp(Context context, String packageName) {
        try {
            // Any failure from resolving or starting the launch intent is logged and swallowed.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            LOG.e(e);
        }
    }
    
    public static void launchAppWithParam(Context pContext, String packageName, String param) {
        try {
            Intent intent = pContext.getPackageManager().getLaunchIntentForPackage(packageName);
            // The receiver reads this as the string extra "LaunchParam". A package with no
            // launcher intent leaves intent null, and the resulting exception is silently ignored.
            intent.putExtra("LaunchParam", param);
            pContext.startActivity(intent);
        } catch (Exception e) {
        }
    }
    
    public static final void openUrl(Context context, String url) {
        if (StringUtil.isEmpty(url)) return;
        Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // setFlags replaces any existing flags; NEW_TASK lets a non-Activity context start the
        // viewer. There is no try block, so a missing handler throws ActivityNotFoundException to
        // the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    /**
     * 卸载应用程序
     */
    public static final void uninstallPackage(Context context, String packageName) {
        // The package: scheme with ACTION_DELETE opens the system uninstall prompt; nothing is
        // removed without the user confirming.
        final Uri uri = Uri.parse("package:" + packageName);
        final Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
}
