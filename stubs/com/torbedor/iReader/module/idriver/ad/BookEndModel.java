// Stand-in for the ad plugin's book-end model (the ad plugin is not in this build, so none is
// ever created and the reader's field for it stays null).
package com.torbedor.iReader.module.idriver.ad;

public interface BookEndModel {
    void bindChapter(String bookPath, boolean singlePage, int readProgress, boolean tokenExpired, boolean canShowAnnotation,
                     kotlin.jvm.functions.Function0<kotlin.Unit> onLayout, kotlin.jvm.functions.Function0<kotlin.Unit> onState);
}
