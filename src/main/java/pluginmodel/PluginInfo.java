package pluginmodel;

/**
 * A loaded plugin's description.
 */
public class PluginInfo {
    /** A built-in plugin's descriptor (PluginConfigRegistry): its id, name and version as text. */
    public String id;
    public String name;
    public String version;
    public String desc;
    /** The app version the plugin was built against. */
    public String appVersion;
    public String entryClass;
    public String path;
    public java.util.ArrayList<Entry> entries;
    public java.util.ArrayList<String> dependencies;
    /** Fragment short names to their class names. */
    public java.util.Map<String, String> fragments;

    /** An entry point a plugin declares. */
    public static class Entry {
    }

    /** An unpacked plugin's class to load, its settings (JSON), where it is downloaded from and the app versions it runs with. */
    public String className;
    public String extraConfig;
    public String configJson;
    public String downloadUrl;
    public String minAppVersion;
    public String maxAppVersion;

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
