package pg;

import app.bookshelf.sign.ShelfSignController;

/** Told the shelf's reading and listening times, their loss, and changes of the sign state. */
public interface ReadTimeListener {
    void update(int todayReadingTime, int weekListenTime);

    void reset();

    void onStateChanged(ShelfSignController.SignBean bean);
}
