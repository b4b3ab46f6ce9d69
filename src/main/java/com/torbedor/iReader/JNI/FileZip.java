/*
 * Uses the same native-handle pattern as FileEbk3, backed by the iReader_filezip library, for gzip
 * data or zip files. open receives the Type's ordinal, so TYPE_GZIPDATA is sent as 0 and
 * TYPE_ZIPFILE as 1. Reordering the constants would change what the native side receives.
 */
package com.torbedor.iReader.JNI;

import java.nio.ByteBuffer;

public class FileZip implements IJniFile {
    private long mObjectPtr;
    private int mFileOffset;
    private long mCurrentPosition;

    public FileZip(String path, Type type) {
        mObjectPtr = open(path, type.ordinal());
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
        // The high 32 bits of position select the file offset, and the low 32 bits are the
        // position within that data.
        mFileOffset = (int) (position >> 32);
        mCurrentPosition = position;
        return read(mObjectPtr, position, nbytes);
    }

    // JniExport
    private native long open(String path, int type);

    private native void close(long ptr);

    private native ByteBuffer read(long ptr, long position, int nbytes);

    public static enum Type {
        TYPE_GZIPDATA, TYPE_ZIPFILE
    }

    static {
        System.loadLibrary("iReader_filezip");
    }
}
