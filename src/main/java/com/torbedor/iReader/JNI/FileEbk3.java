/*
 * Wraps a native EBK3 book parser from the iReader_ebk3parser library. The constructor opens the
 * file natively and keeps the returned handle in mObjectPtr, which every instance method passes to
 * its native counterpart; isValid treats a positive handle as a successful open. readBuffer stores
 * the position's high 32 bits as the file offset and the full value as the current position before
 * reading, under the same instance lock as closeJniFile and the getters. The two static natives
 * work on file paths without an open handle.
 */
package com.torbedor.iReader.JNI;

import com.torbedor.iReader.read.Book.Ebk3_Property;

import java.nio.ByteBuffer;

public class FileEbk3 implements IJniFile {
    private long mObjectPtr;
    private int mFileOffset;
    private long mCurrentPosition;

    public FileEbk3(String path) {
        mObjectPtr = open(path);
    }

    @Override
    public synchronized void closeJniFile() {
        close(mObjectPtr);
    }

    @Override
    public synchronized int getFileOffset() {
        return mFileOffset;
    }

    @Override
    public synchronized long getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public synchronized ByteBuffer readBuffer(long position, int nbytes) {
        // Example: position 0x0000000500000010 gives mFileOffset 5; JniResInputStream builds
        // positions in this form from its data offset and its stream position.
        mFileOffset = (int) (position >> 32);
        mCurrentPosition = position;
        return read(mObjectPtr, position, nbytes);
    }

    public void parse(String path) {
        parse(mObjectPtr, path);
    }

    public boolean isValid() {
        // A handle of zero or below counts as a failed open.
        return mObjectPtr > 0;
    }

    public int append(String chapPath, String xmlPath, int chapIndex) {
        return append1(mObjectPtr, chapPath, xmlPath, chapIndex);
    }

    public int[] getChapterIds() {
        return getChapterIds(mObjectPtr);
    }

    public native static void writeBookId(String ebkfilePath, int bookid);

    /**
     * This static overload takes xmlPath before chapPath, unlike the instance append, and needs no
     * open handle.
     */
    public native static int append(String xmlPath, String chapPath, String diskPath, int chapIndex);

    public Ebk3_Property getProperty() {
        return (Ebk3_Property) getProperty(mObjectPtr);
    }

    // JniExport
    private native long open(String path);

    private native void close(long ptr);

    private native void parse(long ptr, String path);

    private native ByteBuffer read(long ptr, long position, int nbytes);

    private native int append1(long ptr, String chapPath, String xmlPath, int chapIndex);

    private native Object getProperty(long ptr);

    private native int[] getChapterIds(long ptr);

    static {
        // The library is loaded when the class is initialized, before any native method can be
        // called.
        System.loadLibrary("iReader_ebk3parser");
    }

}
