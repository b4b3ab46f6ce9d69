package reader;

import android.view.View;

/**
 * The parts of an open book's reading page that other screens reach through the reader activity:
 * the text-selection layer (disabled while a dialog over the page is open).
 */
public class ReaderController {
    private View mSelectController;

    public ReaderController(View selectController) {
        mSelectController = selectController;
    }

    public View getSelectController() {
        return mSelectController;
    }
}
