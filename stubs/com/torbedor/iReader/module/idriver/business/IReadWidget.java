// Stand-in for the business plugin's reading widget contract (the plugin is not in this build).
package com.torbedor.iReader.module.idriver.business;

import android.content.res.Configuration;

public interface IReadWidget {
    void initDataManager(String bookId, String position);

    void setBookName(String name);

    void setFileName(String path);

    void refresh(String position);

    void onPaging();

    void showReadingPendantView();

    void hideReadingPendantView();

    void onConfigurationChanged(Configuration config);

    void closeMenu();

    void onCustomMultiWindowChanged(boolean inMultiWindow);

    void finish();
}
