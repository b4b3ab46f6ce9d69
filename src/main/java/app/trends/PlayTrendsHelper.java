package app.trends;

import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import player.PlayerManager;

/**
 * Keeps the play-trends bars of the screen in front (the reading menu's or the listening
 * window's) moving while something is read aloud.
 */
public class PlayTrendsHelper {
    /** The bars attached last, or null. */
    public static PlayTrendsView current;

    public static void attach(PlayTrendsView view) {
        current = view;
        if (PlayerManager.getInstance().getPlayState() == PlayerManager.STATE_PLAYING) {
            view.startTrends();
        } else {
            view.stopTrends();
        }
    }

    public static void detach(PlayTrendsView view) {
        if (view != null) view.stopTrends();
        if (current == view) current = null;
    }

    /** Reading aloud has started. */
    public static void onTtsInited() {
        if (current != null) current.startTrends();
    }
}
