/*
 * Java bridge to a native EPUB library that parses a book into a temporary path and writes its
 * cover for a given file.
 */
package com.torbedor.iReader.JNI;

public class EpubParser {
    
    static {
        System.loadLibrary("iReader_epubparser");
    }
    
    public static native void parse(String path, String tempPath);

    public static native com.torbedor.iReader.read.Core.File.AbsFile writeCover(com.torbedor.iReader.read.Core.File.AbsFile file);
    
}
