package app.playback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.ReadComponent.TtsModule.Tts.bean.TTSSaveBean;
import com.torbedor.ReadComponent.TtsModule.Tts.ui.view.PlayFloatView;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;

import java.util.ArrayList;

/**
 * The floating button of the book being read aloud: the play state from the reading-aloud status
 * broadcasts, and the buttons screens show.
 */
public class PlayFloatManager {
    public static final int STATE_NONE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    private static PlayFloatManager sInstance;
    private int mPlayState = STATE_NONE;
    private final ArrayList<PlayFloatView> mViews = new ArrayList<>();

    public static synchronized PlayFloatManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlayFloatManager();
        }
        return sInstance;
    }

    private PlayFloatManager() {
        LocalBroadcastManager.getInstance(APP.getAppContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mPlayState = intent.getIntExtra("broadcast_cur_play_status", STATE_NONE);
                for (PlayFloatView view : mViews) {
                    view.setPlayState(mPlayState);
                }
            }
        }, new IntentFilter("broadcast_play_status"));
    }

    /** STATE_PLAYING, STATE_PAUSED or STATE_NONE. */
    public int getPlayState() {
        return mPlayState;
    }

    /** A button for activity showing the cover of the book last read aloud. */
    public PlayFloatView createView(ActivityBase activity, boolean inReader, boolean atTop) {
        PlayFloatView view = new PlayFloatView(activity);
        TTSSaveBean bean = TtsUtil.getSaveBean();
        view.setCoverPath(bean == null ? null : bean.getBookCoverPath());
        reattachView(view);
        return view;
    }

    /** Brings a button already in a screen up to date and in front of its siblings. */
    public void reattachView(PlayFloatView view) {
        if (!mViews.contains(view)) {
            mViews.add(view);
        }
        view.setPlayState(mPlayState);
        view.bringToFront();
    }

    /** Shows cover on every button. */
    public void setCoverPath(String cover) {
        for (PlayFloatView view : mViews) {
            view.setCoverPath(cover);
        }
    }

    public static void removeView(PlayFloatView view) {
        getInstance().mViews.remove(view);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The screen in front, or null. */
    public Activity getCurrent() {
        return APP.getCurrActivity();
    }

    /** activity is the reading page, in front of the user (listening is not in the background). */
    public boolean isSame(Activity activity) {
        return APP.sIsFontground && activity instanceof Activity_BookBrowser_TXT;
    }
}
