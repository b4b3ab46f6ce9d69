package com.torbedor.iReader.bookshelf.item;

import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 本地文件列表中的一项（文件或文件夹）
 */
public class FileItem {
    /** 书籍类型码，下标即类型：1 txt，2 umd，3 chm，4 htm，5 epub，6 图片，7 pdb，8 ebk2，9 ebk3 */
    private static final List<String> TYPES = Arrays.asList("", "txt", "umd", "chm", "htm", "epub", "jpg", "pdb", "ebk2", "ebk3");

    public File mFile;
    /** 不带后缀的文件名 */
    public String mName;
    /** 后缀（大写） */
    public String mStrType;
    /** 0 文件夹，-1 不认识的文件，其他为书籍类型码 */
    public int mType;
    /** 文件夹内的条目数 */
    public int mCount;
    public boolean mSelected;

    public FileItem(File file) {
        setFile(file);
    }

    public void setFile(File file) {
        mFile = file;
        String name = file.getName();
        mStrType = FILE.getExt(name).toUpperCase();
        mName = mStrType.length() > 0 ? name.substring(0, name.length() - mStrType.length() - 1) : name;
        if (file.isDirectory()) {
            mType = 0;
            String[] list = file.list();
            mCount = list == null ? 0 : list.length;
        } else {
            String ext = mStrType.toLowerCase();
            mType = ext.equals("html") ? 4 : ext.equals("ebk3") ? 9 : TYPES.indexOf(ext.equals("prc") || ext.equals("mobi") ? "pdb" : ext.equals("png") || ext.equals("gif") || ext.equals("jpeg") ? "jpg" : ext);
            if (mType <= 0) mType = -1;
        }
    }

    /** 按文件名的扩展名给出书籍类型码（与导入时相同），认不出时为 -1 */
    public static int getInitBookType(String fileName) {
        return new FileItem(new File(fileName)).mType;
    }

    /** 能否作为书籍导入书架 */
    public boolean canImport() {
        return mType > 0 && mFile.isFile();
    }

    public boolean isFile() {
        return mFile.isFile();
    }

    public boolean isDirectory() {
        return mFile.isDirectory();
    }

    /** The folder holding the file, ending with "/". */
    public String getDirName() {
        String dir = mFile.getParent();
        return dir == null ? "/" : dir.endsWith("/") ? dir : dir + "/";
    }

    public String getFullPath() {
        return mFile.getAbsolutePath();
    }

    /** 书籍类型码（入书架时作为书的类型） */
    public int getViewMode() {
        return mType;
    }

    public String getLastModified() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(mFile.lastModified()));
    }

    /** 文件夹在前，再按名称（不分大小写）排序 */
    public static class ComparatorByName implements Comparator<FileItem> {
        @Override
        public int compare(FileItem a, FileItem b) {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            return a.mFile.getName().compareToIgnoreCase(b.mFile.getName());
        }
    }
}
