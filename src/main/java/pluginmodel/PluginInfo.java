package pluginmodel;

/**
 * A loaded plugin's description.
 */
public class PluginInfo {
    /** The version as the plugin states it, e.g. "12" or "12.5". */
    public String pluginVersion;

    /** The version as a number; 0 when none or not a number. */
    public Double getVersion() {
        try {
            return pluginVersion == null ? 0d : Double.valueOf(pluginVersion.trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }
}
