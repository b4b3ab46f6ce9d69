package config;

import com.torbedor.iReader.DB.SPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's mode and channel, kept in SPHelper. Mode 0 is normal, MODE_TEENAGERS restricts the
 * app for young readers and MODE_CHANNEL is the channel edition with its own tab layout. init
 * reads them again and tells the listeners what changed.
 */
public class ConfigCenter {

    public static final String KEY_MODE = "config_center_mode";
    public static final String KEY_CHANNEL = "config_center_channel";
    public static final int MODE_TEENAGERS = 1;
    public static final int MODE_CHANNEL = 2;

    private static final ConfigCenter instance = new ConfigCenter();

    private final List<ConfigListener> listeners = new ArrayList<>();
    private int mode;
    private String channel;

    private ConfigCenter() {
        mode = SPHelper.getInstance().getInt(KEY_MODE, 0);
        channel = SPHelper.getInstance().getString(KEY_CHANNEL, "");
    }

    public static ConfigCenter getInstance() {
        return instance;
    }

    public void init() {
        int newMode = SPHelper.getInstance().getInt(KEY_MODE, 0);
        String newChannel = SPHelper.getInstance().getString(KEY_CHANNEL, "");
        boolean modeChanged;
        boolean channelChanged;
        List<ConfigListener> copy;
        synchronized (this) {
            modeChanged = newMode != mode;
            channelChanged = !newChannel.equals(channel);
            mode = newMode;
            channel = newChannel;
            copy = new ArrayList<>(listeners);
        }
        for (ConfigListener listener : copy) {
            if (modeChanged) {
                listener.onModeChanged();
            }
            if (channelChanged) {
                listener.onChannelChanged();
            }
        }
    }

    public synchronized void addListener(ConfigListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(ConfigListener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isTeenagersMode() {
        return mode == MODE_TEENAGERS;
    }

    public boolean isTeenagerMode() {
        return isTeenagersMode();
    }

    public synchronized boolean isChannelMode() {
        return mode == MODE_CHANNEL;
    }

    /** Restricted: teenager mode limits reading menus and content. */
    public boolean isRestricted() {
        return isTeenagersMode();
    }

    public boolean isRestrictedMode() {
        return isRestricted();
    }

    /** The restricted mode is on: extras such as the catalogue's hot tags are hidden. */
    public boolean isEnabled() {
        return isRestricted();
    }

    /** The clipboard is not read for book links in restricted mode. */
    public boolean isClipboardReadDisabled() {
        return isRestricted();
    }

    /** No retain dialog on exit outside the normal mode. */
    public boolean isRetainDisabled() {
        return isRestricted() || isChannelMode();
    }

    /** The channel edition uses the new tab layout, with the cloud tab third. */
    public boolean isNewLayout() {
        return isChannelMode();
    }

    /** The reader's catalogue shows chapters only, without bookmarks and notes, in restricted mode. */
    public boolean isSimpleMode() {
        return isRestricted();
    }

    /** Community extras of the reading menu (the reader circle) are off in restricted mode. */
    public boolean isFeatureDisabled() {
        return isRestricted();
    }

    /** The reader loads none of its extras (pendants, task data) in restricted mode. */
    public boolean isReadBlocked() {
        return isRestricted();
    }

    /** The reader's audio-book entrance is hidden in restricted mode. */
    public boolean isAudioEntranceHidden() {
        return isRestricted();
    }
}
