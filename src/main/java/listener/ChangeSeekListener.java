package listener;

import android.view.View;

/** Told while a progress bar's thumb moves, with its new value. */
public interface ChangeSeekListener {
    void onChangeProgress(View thumb, int progress);
}
