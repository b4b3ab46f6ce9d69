package com.torbedor.iReader.bookshelf.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;

/**
 * 书架上一本书的数据（一行书籍表记录）
 */
public class BookHolder {
    public long mID;
    public int mBookId;
    public String mBookName;
    public int mBookType;
    public String mBookPath;
    public String mBookClass;
    public String mFolderName;
    public String mAuthor;
    public String mPublisher;
    public String mISBN;
    public String mTags;
    public String mCharset;
    public String mPinYin;
    public String mQuanPin;
    public int mBookSrc;
    public String mFrom;

    public String mCoverPath;
    public String mCoverName;
    public String mCoverId;
    public boolean mIsUpdateCover;

    public String mReadsummary;
    public String mReadPosition;
    public String mReadPositionStr;
    public String mReadPercent;
    public String mReadTime;
    public int mReadZoom;
    public String mReadOffsetX;
    public String mReadOffsetY;
    public int mReadTotalTime;

    public int mNewChapCount;
    public boolean mNewChapter;
    public int mChapterCount;
    public int mWordCount;
    public int mBookOverStatus;

    public long mShelfOrder;
    public long mFolderOrder;
    public int mShelfOrderWeight;
    public boolean mShelfHide;
    public int mAutoOrder;
    public boolean mIsDeleteable;
    public boolean mRealAddShelf;
    public boolean mIsShelfRecommend;
    public boolean mIsShowRemindTag;
    public boolean mIsPlayingVoice;
    public byte mBookEditType;

    public int mDownTotalSize;
    public int mDownStatus;
    public String mDownUrl;
    public int mdownloadId;
    public BookStatus bookStatus;

    public int mResourceId;
    public String mResourceName;
    public int mResourceType;
    public int mResourceVersion;

    public String mDRMToken;
    public String mIsPurchased;
    public String lastUpdateTime;
    public String mLastUploadDate;
    public String mLastRestoreDate;

    /** 云书架同步用：本地书的id、文件md5、上传后的大小，以及是否已同步 */
    public String mLocalBookId;
    public String mLocalBookFileMd5;
    public int mCloudLocalBookSize;
    public boolean mIsCloudSynced;

    /** 旧列表书架：画这本书封面的图，coverusedef 大于 0（用户自定封面） */
    public ImageView mBookCover;
    public boolean mUseBookCover;

    /**
     * 旧列表书架：把封面画进 mBookCover。loadOwn 时读 mCoverPath 的图，读不到用按书类型给的默认图；
     * 编辑中选中的书设 selected，有新章节的书设 activated
     */
    public void setCover(Context context, Bitmap defCover, boolean loadOwn, boolean selected, boolean newChapter) {
        if (mBookCover == null) {
            return;
        }
        Bitmap bitmap = loadOwn && !TextUtils.isEmpty(mCoverPath) ? BitmapFactory.decodeFile(mCoverPath) : null;
        mBookCover.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap != null ? bitmap : defCover));
        mBookCover.setSelected(selected);
        mBookCover.setActivated(newChapter);
    }

    /**
     * 没有服务端书籍id的是本地导入的书
     */
    public boolean isLocalBook() {
        return mBookId == 0;
    }

    public String getBookPath() {
        return mBookPath;
    }

    /**
     * 书名的拼音，没有时由书名算出并记下
     */
    public String getPinYin() {
        if (TextUtils.isEmpty(mPinYin)) {
            mPinYin = SearchLocalBookUtil.getPinYin(mBookName);
        }
        return mPinYin;
    }

    /**
     * 作者、书名合在一起的全拼，供书架搜索用；没有时现算并记下
     */
    public String getPinYinAll() {
        if (TextUtils.isEmpty(mQuanPin)) {
            String all = (mBookName == null ? "" : mBookName) + (mAuthor == null ? "" : mAuthor);
            mQuanPin = SearchLocalBookUtil.getPinYin(all);
        }
        return mQuanPin;
    }
}
