package policy;

import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.free.FreeControl;

/**
 * Whether ads may be placed in the book open in the reader: only in free mode with ads, and never
 * in a typeset book (the core's record of the book says so).
 */
public class AnnotationPolicy {
    private static final AnnotationPolicy INSTANCE = new AnnotationPolicy();

    public static AnnotationPolicy getInstance() {
        return INSTANCE;
    }

    public boolean canShow(String path, LayoutCore core) {
        if (!FreeControl.getInstance().isFreeModeAndShowAd()) {
            return false;
        }
        Book_Property property = core == null ? null : core.getBookInfo();
        return property == null || !property.isFineBookNotFromEbk;
    }
}
