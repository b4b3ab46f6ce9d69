package app.listener;

/**
 * Installs the reading-aloud plugin when playback finds it missing.
 */
public interface PluginInstallHandler {
    void install();
}
