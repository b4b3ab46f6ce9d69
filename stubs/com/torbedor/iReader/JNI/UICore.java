// Stand-in for the native core's UI layer (not loadable in the JVM): the footer time and battery
// level set before any layout core exists, which a new LayoutCore starts with; ad items become
// chapter patch items as they are.
package com.torbedor.iReader.JNI;

public abstract class UICore extends core {
    protected static String sInformationTime = "";
    protected static float sInformationPower;

    public static void setInformationTimeStatic(String time) {
        sInformationTime = time == null ? "" : time;
    }

    public static void setInformationPowerStatic(float power) {
        sInformationPower = power;
    }

    public static com.torbedor.iReader.JNI.ui.JNIChapterPatchItem convertAdItemToChapterPatchItem(
            com.torbedor.iReader.JNI.ui.JNIAdItem item) {
        return new com.torbedor.iReader.JNI.ui.JNIChapterPatchItem(item);
    }
}
