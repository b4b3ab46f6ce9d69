// Stand-in for the native reading core's initializer (it loads the core's native library, which cannot load in the JVM; the Java stand-ins need no start).
package com.torbedor.iReader.JNI;

public class NativeInit {
}
