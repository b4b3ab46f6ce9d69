package zl;

import android.view.View;

import com.torbedor.iReader.ui.extension.view.listener.Listener_CompoundChange;

/**
 * Hears which button of a share dialog's button row was pressed (its label, place and value).
 */
public abstract class ShareItemListener implements Listener_CompoundChange {
    public abstract void onItemSelected(View view, CharSequence label, int index, Object value);

    @Override
    public void onCompoundChangeListener(View currView, CharSequence currShowValue, int index, Object currObject) {
        onItemSelected(currView, currShowValue, index, currObject);
    }
}
