/*
 * The contract for natively backed files that JniResInputStream reads in blocks through
 * readBuffer.
 */
package com.torbedor.iReader.JNI;

import java.nio.ByteBuffer;

public interface IJniFile {
    void closeJniFile();

    int getFileOffset();

    long getCurrentPosition();

    ByteBuffer readBuffer(long position, int count);
}
