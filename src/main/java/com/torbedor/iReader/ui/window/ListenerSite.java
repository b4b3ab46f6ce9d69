package com.torbedor.iReader.ui.window;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

/**
 * Told which menu entry was chosen.
 */
public interface ListenerSite {

    void onSite(MenuItem item);
}
