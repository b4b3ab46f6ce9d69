package container;

import android.view.ViewGroup;

/**
 * A screen that hands out the layout its windows and fragments are placed in.
 */
public interface RootViewProvider {

    ViewGroup getRootLayout();
}
