package app.slide;

import java.io.Serializable;

/**
 * One plugin of a slide item, as the slide config XML lists it.
 */
public class ConfigEntry implements Serializable {
    public String id;
    public String pluginName;
    public String showName;
    public String version;
    public String applyVersion;
    public String url;
    public String iconUrl;
    public String crc;
    /** 1 hides the plugin from the slide menu. */
    public int hide;
}
