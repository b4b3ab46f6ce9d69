// Stand-in for the native core's highlighter (selection and highlight drawing happen in the
// renderer, which cannot load in the JVM): the reader holds one per open book.
package com.torbedor.iReader.JNI.runtime;

public class HighLighter {
}
