package com.torbedor.iReader.read.Book;

/**
 * 书籍表中的一条记录
 */
public class BookItem {
    /** 数据库行id */
    public long mID;
    /** 文件路径 */
    public String mFile;
    /** 书名 */
    public String mName;
    public String mAuthor;
    /** 书籍类型 */
    public int mType;
    /** 服务端书籍id，本地书为0 */
    public int mBookID;
    /** 1 已完结，0 连载中 */
    public int mBookOverStatus;
    /** 所在书架分类（文件夹） */
    public String mClass;
    public String mCoverPath;
    /** 书城给的封面图地址（有声书用它的本地缓存作默认封面） */
    public String mPicUrl;
    /** 阅读位置 */
    public String mReadPosition;
    /** 最后阅读时间 */
    public long mReadTime;
    /** 下载状态与下载总大小 */
    public int mDownStatus;
    public int mDownTotalSize;

    public String mCharset;
    public String mPinYin;
    /** 封面是否用户自定义 */
    public int mIsUserDefCover;
    public String mReadPercent;
    /** 阅读位置摘要 */
    public String mReadSumary;
    public String mLastPageTitle;
    public int mReadZoom;
    public String mReadOffsetX;
    public String mReadOffsetY;
    public String mISBN;
    public String mPublisher;
    public String mPublishDate;
    public String mTags;
    public String mDownUrl;
    public int mNewChapCount;
    /** 书架上的排序、显示相关 */
    public int mIsDeleteable;
    public int mShelfOrderWeight;
    public int mShelfHide;
    public int mAutoOrder;

    /** 云书架：1 表示已同步 */
    public int mIsCloudSynced;
    /** 0: really added to the shelf; 1: only opened (see DBAdapter.updateRealAddShelf). */
    public int isRealAddShelf;
    public String mLocalBookId;
    public String mLocalBookFileMd5;
    public String mCoverName;
    public String mCoverId;
    /** 章节数、字数（在线书由服务端给出） */
    /** "true" / "false": the server's purchase state of the book (is_purchased) */
    public String isPurchased;
    public int mChapterCount;
    public int mWordCount;
    /** 来源：书城、三方导入等 */
    public int mBookSrc;
    public String mFrom;
    /** 资源类型与资源id（1 为听书等非文字资源） */
    public int mResourceType;
    public int mResourceId;

    public BookItem() {
    }

    /** 本地文件：书名取文件名 */
    public BookItem(String file) {
        mFile = file;
        mName = com.torbedor.iReader.tools.FILE.getNameNoPostfix(file);
    }

    /** 杂志（资源类型 1） */
    public boolean isMagazine() {
        return mResourceType == 1;
    }

    /** 作者已完结 */
    public boolean isEnd() {
        return mBookOverStatus == 1;
    }

    /** 记为刚刚阅读 */
    public void setLastDate() {
        mReadTime = System.currentTimeMillis();
    }

    /** 换成另一文件（改名后），书名随文件名 */
    public void setFileName(String file) {
        mFile = file;
        mName = com.torbedor.iReader.tools.FILE.getNameNoPostfix(file);
    }
}
