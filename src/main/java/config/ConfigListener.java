package config;

/**
 * Told by ConfigCenter when the app mode or the channel changes.
 */
public interface ConfigListener {

    void onModeChanged();

    void onChannelChanged();
}
