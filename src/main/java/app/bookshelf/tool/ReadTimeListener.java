package app.bookshelf.tool;

import app.bookshelf.sign.ShelfSignController;

/**
 * The shelf's top bar: the sign entry and the week's read time.
 */
public interface ReadTimeListener {
    void setSignBean(ShelfSignController.SignBean bean);

    void setReadTime(int readSeconds, int listenSeconds);

    void showReadTimeError();
}
