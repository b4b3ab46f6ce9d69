package com.torbedor.iReader.JNI;

public class EpubParser {
    
    static {
        System.loadLibrary("iReader_epubparser");
    }
    
    public static native void parse(String path, String tempPath);
    
}
