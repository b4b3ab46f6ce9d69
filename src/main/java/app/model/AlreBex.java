package app.model;

import java.util.ArrayList;

/**
 * 云书架上的一本书
 */
public class AlreBex {
    /** 在线书为书籍id，本地书为上传时生成的本地书id */
    public String bookId;
    public String bookName;
    public int bookType;
    public boolean localBook;
    /** 本地书文件id（文件md5）与大小 */
    public String fileId;
    public int fileSize;
    public String coverName;
    public String coverId;
    public int coverSize;
    /** 所在文件夹层级，空表示在书架根目录 */
    public ArrayList<String> folderHierarchy;
    /** 本地书文件所在路径（云端列表里已下载的书） */
    public String filePath;
    /** 云端列表里的勾选，与是否已在书架上 */
    public boolean mSelect;
    public boolean mIsInBookShelf;

    public String getBookName() {
        return bookName;
    }
}
