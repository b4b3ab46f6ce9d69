package com.torbedor.iReader.read.Config;

/**
 * Changes reading settings for a reading screen and stores them.
 */
public class ConfigChanger {

    /**
     * Switches night mode for the whole app and stores it; screens pick it up when they resume.
     * isLocalBook tells whether the reading screen shows a local file; the switch is the same.
     */
    public void enableNightMode(boolean night, boolean isLocalBook) {
        ConfigMgr.getInstance().getGeneralConfig().changeNight(night);
    }
}
