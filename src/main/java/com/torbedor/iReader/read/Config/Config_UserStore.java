package com.torbedor.iReader.read.Config;

/**
 * The reader's own theme (theme_user) as the custom background window leaves it: its text
 * colour, and its page colour or picture.
 */
public class Config_UserStore {
    public static final String FILE = "theme_user";

    public int fontColor;
    public int bgColor;
    public boolean useBgImage;
    public String bgImage;

    static Config_UserStore load() {
        Config_Read_Theme theme = Config_Read_Theme.load(FILE);
        Config_UserStore store = new Config_UserStore();
        store.fontColor = theme.fontColor;
        store.bgColor = theme.bgColor;
        store.useBgImage = theme.usBgImg;
        store.bgImage = theme.bgImgPath;
        return store;
    }
}
