/*
 * Holds one slide-menu entry as read from a Slide element: its display and link fields, and a
 * lazily created list of plugin records. pluginFlag is set to 1 when the parser sees a plugin for
 * this slide.
 */
package app.slide;

import java.io.Serializable;
import java.util.ArrayList;

public class SlideItem implements Serializable {
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_PLUGIN = 1;

    public String introduce;
    public String name;
    public String iconName;
    public String iconUrl;
    public String url;
    public String slidebarType;
    /**
     * isPluginFlagged reads this; 1 means a Plugin element was parsed inside this slide.
     */
    public int pluginFlag;
    public String slideId = "";
    public ArrayList<ConfigEntry> plugins;

    /**
     * This constructor takes iconUrl before iconName, the reverse of the order in the
     * seven-argument constructor.
     */
    public SlideItem(String name, String iconUrl, String iconName) {
        this.name = name;
        this.iconUrl = iconUrl;
        this.iconName = iconName;
    }

    /**
     * The list is created on first use, so a slide without plugins keeps plugins null.
     */
    public void addPlugin(ConfigEntry entry) {
        if (plugins == null) {
            plugins = new ArrayList();
        }
        plugins.add(entry);
    }

    /**
     * Returns null instead of throwing when the list is empty, absent, or the index is out of
     * range.
     */
    public ConfigEntry getPlugin(int index) {
        if (isPluginsEmpty() || index < 0 || index >= getPluginCount()) {
            return null;
        }
        return plugins.get(index);
    }

    public int getPluginCount() {
        return plugins == null ? 0 : plugins.size();
    }

    public boolean isPluginsEmpty() {
        return plugins == null || plugins.isEmpty();
    }

    public boolean isPluginFlagged() {
        return pluginFlag == 1;
    }

    public SlideItem(String name, String iconName, String iconUrl, String url, String introduce, String slideId, String slidebarType) {
        this(name, iconUrl, iconName);
        this.url = url;
        this.introduce = introduce;
        // May replace the default empty slideId with null when the XML has no id attribute.
        this.slideId = slideId;
        this.iconName = iconName;
        this.slidebarType = slidebarType;
    }
}
