// Stand-in for the native layout core: it cannot parse books in the JVM, so a book file's
// property record only says which file it is; a missing file gives null.
package com.torbedor.iReader.JNI.runtime;

import java.io.File;

public class LayoutCore {

    public static Book_Property getFileBookProperty(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Book_Property property = new Book_Property();
        property.filePath = path;
        return property;
    }
}
