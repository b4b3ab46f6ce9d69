package com.torbedor.iReader.read.Config;

/**
 * A reading theme as the theme choosers list it: its key (the name of its settings file; user
 * themes start with "theme_user"), its title and its thumbnail.
 */
public class ThemeSummary {
    public String key;
    public String title;
    public String iconUrl;

    public ThemeSummary(String key, String title, String iconUrl) {
        this.key = key;
        this.title = title;
        this.iconUrl = iconUrl;
    }
}
