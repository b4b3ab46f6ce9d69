package com.torbedor.iReader.View.box.listener;

/**
 * Told when a page button beside the progress bar is pressed or a page is picked: the page, the
 * offset or count to move by, and which side button was pressed.
 */
public interface ListenerSeekBtnClick {
    void onClick(int curPage, int maxPage, boolean pressNextBtn, boolean pressPreBtn);
}
