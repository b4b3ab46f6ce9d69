/*
 * Keeps one lazily built popup, made from the toast layout, for showing text. show builds the
 * popup on first use and then reuses it; any Throwable is logged rather than thrown.
 */
package app.ui.widget;

import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.LOG;

import ui.ViewHelper;

public class ToastPopup {
    public static ListenInfo popup;

    public static void show(String content) {
        try {
            if (popup == null) {
                createPopup();
            }
            popup.showText(content);
        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
        }
    }

    public static void createPopup() {
        // Locks on ToastUtil.class and rechecks for null, so concurrent first calls create only
        // one popup.
        synchronized (ToastUtil.class) {
            if (popup == null) {
                popup = new ListenInfo(ViewHelper.inflate(IreaderApplication.getInstance(), R.layout.toast), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.setAnimationStyle(R.style.pop_continuous_anim_style);
            }
        }
    }
}
