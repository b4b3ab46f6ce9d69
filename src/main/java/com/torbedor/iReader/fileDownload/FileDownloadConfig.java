package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.PATH;

/**
 * 下载文件的保存位置
 */
public class FileDownloadConfig {

    /** 下载目录下的完整路径 */
    public static String getDownloadFullPath(String fileName) {
        return PATH.getCacheDir() + "download/" + fileName;
    }

    /**
     * 同 getDownloadFullPath，去掉文件名中的路径分隔符，避免写到下载目录之外
     */
    public static String getDownloadFullPathFix(String fileName) {
        String name = fileName == null ? "" : fileName.replace('/', '_').replace('\\', '_');
        return getDownloadFullPath(name);
    }

    /** 图片地址对应的本地图标路径：下载目录下，以地址（去掉分隔符）为文件名 */
    public static String getDownloadFullIconPath(String url) {
        return getDownloadFullPathFix(url == null ? "" : url.replace(':', '_'));
    }

    /** 图片地址对应的本地封面/图标缓存路径 */
    public static String getDownloadFullIconPathHashCode(String url) {
        return PATH.getCoverDir() + (url == null ? 0 : url.hashCode());
    }
}
