// Stand-in for the native core's engine base (not loadable in the JVM): what reading aloud asks of
// a core; LayoutCore does the work.
package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;

public abstract class EngineBaseCore extends UICore {
    public abstract JNIPositionContent[] getTTSContent(String position, ZLError error);

    public abstract JNIPositionContent[] getTTSContent(String position, int direction, int count, int chapterSpan, boolean flag, ZLError error);

    public abstract String convertPosition(String position, int charIndex);

    public abstract int getPositionChapterIndex(String position);

    public abstract int getPositionCatalogIndex(String position);

    public abstract String getNextChapterPosition(int offset, boolean flag);

    public abstract int getChapterVersionId(int version);

    public abstract int getChapIndexCur();

    public abstract ChapterItem getCatalogItemCur();

    public abstract String getChapterNameCur();

    public abstract void onGotoPosition(String position);

    public abstract boolean isHtmlFeePageCur();

    public abstract int getCatalogCount();
}
