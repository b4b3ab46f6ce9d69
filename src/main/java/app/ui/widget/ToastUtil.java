/*
 * Builds a fresh Toast on every call and shows text in a custom layout. createToast makes the
 * toast, centers it with a 50dp vertical offset and installs a newly inflated toast layout.
 * showToast and showSpanned put text into that layout's first child, color it by the night-mode
 * setting and show the toast.
 */
package app.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import compat.ToastFactory;

public class ToastUtil {
    /**
     * Expects the layout root to be a LinearLayout whose first child is a TextView. Any failure,
     * such as a cast mismatch, is logged and null is returned in place of the toast.
     */
    public static Toast showToast(String content) {
        try {
            Toast toast = createToast();
            LinearLayout layout = (LinearLayout) toast.getView();
            TextView textView = (TextView) layout.getChildAt(0);
            textView.setText(content);
            // Night mode selects the secondary text color; otherwise the primary color is used.
            textView.setTextColor(ConfigMgr.getInstance().getGeneralConfig().mEnableNight ?
                    layout.getResources().getColor(R.color.color_dark_text_secondary)
                    : layout.getResources().getColor(R.color.color_dark_text_primary));
            toast.show();
            return toast;
        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
            return null;
        }
    }

    public static void showToast(int resId) {
        // Resolves the string resource first; the Toast returned by the inner call is discarded.
        showToast(APP.getString(resId));
    }

    /**
     * Same steps as showToast, but the span styling is kept and nothing is returned.
     */
    public static void showSpanned(Spanned content) {
        try {
            Toast toast = createToast();
            LinearLayout layout = (LinearLayout) toast.getView();
            TextView textView = (TextView) layout.getChildAt(0);
            textView.setText(content);
            textView.setTextColor(ConfigMgr.getInstance().getGeneralConfig().mEnableNight ?
                    layout.getResources().getColor(R.color.color_dark_text_secondary)
                    : layout.getResources().getColor(R.color.color_dark_text_primary));
            toast.show();
        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
        }
    }

    @SuppressLint("ShowToast")
    public static Toast createToast() {
        Toast toast;
        // API level 25 builds its toast through the separate factory
        if (Build.VERSION.SDK_INT == 25) {
            toast = ToastFactory.makeText(APP.getAppContext(), "", Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(APP.getAppContext(), "", Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0, Util.dipToPixel(APP.getResources(), 50));
        LayoutInflater inflater = (LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new layout is inflated for each toast and replaces the default view that makeText
        // created.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.toast, null);
        toast.setView(layout);
        return toast;
    }
}
