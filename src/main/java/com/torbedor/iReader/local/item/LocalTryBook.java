/*
 * Deletes or renames a book on disk together with its database row, cover image and cache file,
 * deriving the cover and cache paths from the book's path through PATH.
 */
package com.torbedor.iReader.local.item;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

public final class LocalTryBook {
    private DBAdapter mAdapter;
    
    public LocalTryBook() {
        mAdapter = DBAdapter.getInstance();
    }
    
    public boolean tryDeleteBook(String filePath) {
        String cachePath = PATH.getBookCachePathName(filePath) + ".cache";
        String coverPath = PATH.getCoverPathName(filePath);
        // The result reflects only the database delete; the book, cover and cache files are
        // removed whether or not a row existed.
        boolean ret         = mAdapter.deleteBook(filePath);
        FILE.delete(filePath);
        FILE.delete(coverPath);
        FILE.delete(cachePath);
        return ret;
    }
    
    public boolean tryReNameBook(String oldFullPath, String newFullPath) {
    	String oldCachePath = PATH.getBookCachePathName(oldFullPath) + ".cache";
    	String newCachePath = PATH.getBookCachePathName(newFullPath) + ".cache";
    	String oldCoverPath = PATH.getCoverPathName(oldFullPath);
        String newCoverPath = PATH.getCoverPathName(newFullPath);
        
        boolean ret         = false;
        BookItem book       = mAdapter.queryBook(oldFullPath);
        if (book != null) {
            book.setFileName(newFullPath);
            book.mCoverPath = newCoverPath;
            int count       = mAdapter.updateBook(book);
            if (count > 0) {
                ret = true;
            } else {
                ret = false;
            }
        }
        // The files are renamed even when no database row was found or the update changed nothing;
        // the result is true only when updateBook reports at least one row.
        FILE.rename(oldFullPath, newFullPath);
        FILE.rename(oldCachePath, newCachePath);
        FILE.rename(oldCoverPath, newCoverPath);
        return ret;
    }
}
