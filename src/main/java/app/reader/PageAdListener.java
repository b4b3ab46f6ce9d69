/*
 * Listener for drawing an ad item onto a page view and for changes in the ad's rectangle.
 */
package app.reader;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.controler.PageView;
import com.torbedor.iReader.JNI.ui.JNIAdItem;

public interface PageAdListener {

    void onDrawPageAdItem(PageView pageView, JNIAdItem adItem);

    void onAdRectChanged(RectF adRect);
}
