package back;

import popup.PopupBlocker;

/**
 * First step of a back press on the main screen: popups are held back while the user leaves
 * (see PopupBlocker).
 */
public class BackPressHandler {
    private static final BackPressHandler INSTANCE = new BackPressHandler();

    public static BackPressHandler getInstance() {
        return INSTANCE;
    }

    public void handle() {
        PopupBlocker.getInstance().onBackPressed();
    }
}
