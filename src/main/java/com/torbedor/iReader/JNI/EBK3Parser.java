/*
 * Java bridge to a native EBK3 book library, which is loaded once when the class is first used;
 * parseBookType wraps simpleParse to read only the book type.
 */
package com.torbedor.iReader.JNI;

import vellelor.book.ebk3.Ebk3;

public class EBK3Parser {
    
    static {
        System.loadLibrary("iReader_ebk3parser");
    }
    
    public static native void parse(String path, String tempPath);
    public static native int[] getChapterIds(String path);
    public static native Object simpleParse(String path);
    public static native int writeBookId(String path, int id);
    public static native int append(String path, String fileName, String chapterName, int chapterId);
    
    public static int parseBookType(String path) {
        // The native result is cast to Ebk3, so any other returned type throws ClassCastException
        // and a null result throws NullPointerException at the next line.
        Ebk3 ebk3 = ((Ebk3) EBK3Parser.simpleParse(path));
        ebk3.printEbk3();
        return ebk3.mBookType;
    }
    
}
