/*
 * Adds a chosen local file to the book database, first preparing its cover image according to the
 * item's view mode. tryAnalyBook builds a BookItem from the full path and fills in mCoverPath
 * where a cover exists or can be made. It then stamps the type and date and inserts the book
 * through the shared DBAdapter.
 */
package com.torbedor.iReader.local.item;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.EpubParser;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Core.Block.BookStream_UMD;
import com.torbedor.iReader.read.Core.File.AbsFile;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.io.IOException;

public final class LocalTryAdd2BookShelf {
    private DBAdapter mAdapter;
    public LocalTryAdd2BookShelf() {
        
        mAdapter = DBAdapter.getInstance();
    }
    
    /**
     * 根据类型自动查询并保存到数据库
     * @param fileItem
     * @param isMenuAdd
     * @return 成功：True，失败：False
     */
    public boolean tryAnalyBook(FileItem fileItem, boolean isMenuAdd) {
        boolean ret = false;
        try {
            // Unselected items are skipped unless the add came from the menu; a null item also
            // yields false.
            if (null != fileItem && (fileItem.mSelected || isMenuAdd)) {
                String fullPath     = fileItem.getFullPath();
                String coverPath    = PATH.getCoverPathName(fullPath);
                BookItem book       = null;
                int mode            = fileItem.getViewMode();
                switch (mode) {
                    case 2:
                        book = new BookItem(fullPath);
                        // The cover is parsed only when none exists yet. BookStream_UMD writes it
                        // to a temporary file in the cover directory, named by the hash of the
                        // book's file; that file is turned into a thumbnail at coverPath and then
                        // deleted. If the thumbnail fails, the temporary file stays and mCoverPath
                        // is still set below.
                        if (!new File(coverPath).exists()) {
                            BookStream_UMD umd = new BookStream_UMD(fullPath);
                            umd.parserCover();
                            String umdPic = PATH.getCoverDir() + book.mFile.hashCode();
                            AbsFile umdPicFile  = AbsFile.createFileByPath(umdPic);
                            try {
                                Util.createThumnail(APP.getAppContext(), umdPicFile, coverPath);
                                FILE.delete(umdPic);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } 
                        book.mCoverPath = coverPath;
                        break;
                    case 8:
                    case 9:
                    case 10:
                        book = new BookItem(fullPath);
                        // For these modes an existing cover is moved from its old-style path to
                        // the current one, and mCoverPath is set even when no cover was found.
                        File coverImg = new File(PATH.getCoverPathByOld(fullPath));
                        File coverImgNew = new File(coverPath);
                        if (coverImg.exists())
                            coverImg.renameTo(coverImgNew);
                        book.mCoverPath = coverPath;
                        break;
                    case 5:
                        book = new BookItem(fullPath);
                        // Unlike mode 2, mCoverPath is set here only when a cover already exists
                        // or one was extracted and thumbnailed; otherwise it stays as BookItem
                        // left it.
                        if (!new File(coverPath).exists()) {
                            try {
                                AbsFile coverAbsFile  = EpubParser.writeCover(AbsFile.createFileByPath(book.mFile));
                                if (coverAbsFile != null) {
                                    Util.createThumnail(APP.getAppContext(), coverAbsFile, coverPath);
                                    book.mCoverPath = coverPath;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            book.mCoverPath = coverPath;
                        }
                        break;
                    default:
                        book = new BookItem(fullPath);
                        break;
                }
      
                // A book named "help" is never inserted, and the result stays false.
                if (null != book && !book.mName.equals("help")) {
                    book.mType = mode;
                    book.setLastDate();
                    String iconPath = book.mCoverPath;
                    if (TextUtils.isEmpty(iconPath)) {
                        String bookName = book.mName;
                        iconPath = PATH.getCoverDir() + bookName + ".jpg";
                    }
                    
                    mAdapter.insertBook(book);
                    ret = true;
                }
            } else {
                ret = false;
            }
        } catch (Exception e) {
            // Any failure while building or inserting the book is logged and turned into false
            // rather than propagated.
            ret = false;
            LOG.E("LOG", "LocalTryStream tryAnalyBook Error:" + e.getMessage());
        }
        
        return ret;
    }
}
