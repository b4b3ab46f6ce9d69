package switcher;

import android.view.View;

/** Told when a switch row is turned on or off. */
public interface SwitchListener {
    void onCheck(View button, boolean checked);
}
