package alrebex;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;

/**
 * 书单（目录）中的一本书：下载地址、文件名及所属分类
 */
public class AlreBexItem {
    public int bookId;
    public String name;
    public String url;
    public String fileName;
    /** 目录类型 */
    public int catalogType;
    public int genreId;
    public String genreName;
    public int orderId;

    /**
     * 书籍下载后的保存路径
     */
    public String getFilePath() {
        return PATH.getBookDir() + fileName;
    }

    /**
     * 有书籍id、下载地址和文件名的才是有效的书
     */
    public boolean isValid() {
        return bookId > 0 && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileName);
    }
}
