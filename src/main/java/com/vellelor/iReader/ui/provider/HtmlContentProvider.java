/*
 * Content provider that serves the current book's internal files by path and converts
 * book-relative paths into content URIs that point back at it. toLocalFileUri builds those URIs,
 * and openFile takes their decoded path, checks with staysInsideRoot that it does not climb above
 * the root, and hands it to the current book. Every other provider operation is a no-op that
 * returns an empty or default value.
 */
package com.vellelor.iReader.ui.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.vellelor.iReader.data.UserData;

import java.io.UnsupportedEncodingException;

public class HtmlContentProvider extends ContentProvider {

    public static String toLocalFileUri(String relativePathFile) {
        // 转换URL中的非法字符
        try {
            StringBuffer result = new StringBuffer();
        
            // Chars 0 to 255 are copied as they are; others are written as UTF-8 bytes in percent
            // form, for example U+4E2D becomes %E4%B8%AD.
            for (int i = 0; i<relativePathFile.length(); i++) {
                char c = relativePathFile.charAt(i);
            
                if (c >= 0 && c <= 255) {
                    result.append(c);
                } else {
                    byte[] bs = Character.toString(c).getBytes("UTF-8");
                
                    for (int j=0; j<bs.length; ++j) {
                        int k = bs[j];
                    
                        // Java bytes are signed, so adding 256 maps -28 to 228, which is hex E4.
                        if (k < 0) {
                            k += 256;
                        }
                    
                        // Each byte of a multibyte UTF-8 sequence is at least 0x80, so every
                        // escape has exactly two hex digits.
                        result.append("%" + Integer.toHexString(k).toUpperCase());
                    }
                }
            }
        
            relativePathFile = result.toString();
        } catch (UnsupportedEncodingException e) {
        }
        
        // Paths starting with http: are returned after encoding only.
        if (!relativePathFile.startsWith("http:")) {
            // A relative path gets a leading slash, so ch1/a.html becomes /ch1/a.html; an empty
            // path stays empty.
            if (relativePathFile.length() > 0 && relativePathFile.charAt(0) != '/') {
                relativePathFile = '/' + relativePathFile;
            }
        
            if (!Uri.parse(relativePathFile).isAbsolute()) {
                relativePathFile = "content://com.vellelor.iReader.localfile" + relativePathFile;
            }
        }
        return relativePathFile;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        final UserData ud = UserData.getInstance();
        
        // With no open book nothing is loaded.
        if (ud.currentBook != null) { 
            String fileName = uri.getPath();
        
            try {
                // The path is decoded first, so the escapes made by toLocalFileUri turn back into
                // the original characters before the root check.
                fileName = Uri.decode(fileName);
                if (fileName == null || staysInsideRoot(fileName)) {
                    ud.currentBook.loadFile(fileName);
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
        
        // Returns null on every path, including after loadFile runs.
        return null;
    }

    /**
     * Tracks directory depth along the path and rejects it once a .. would rise above the start.
     * For /a/../b the segments "", a, .., b give depths 0, 1, 0, 1, so it passes; /../x drops to
     * -1 at the .. and fails. Empty and . segments leave the depth unchanged.
     */
    private static boolean staysInsideRoot(String path) {
        int depth = 0;
        for (String segment : path.split("/")) {
            if (segment.equals("..")) {
                if (--depth < 0) {
                    return false;
                }
            } else if (segment.length() > 0 && !segment.equals(".")) {
                depth++;
            }
        }
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Returns false from onCreate.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

}
