package com.torbedor.ReadComponent.TtsModule.Tts;

import com.torbedor.ReadComponent.ReadModule.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.service.AudioNotificationServiceBase;

/**
 * The notification of reading aloud: the controller shows, updates and clears it; its buttons
 * send the package name plus the tts.* actions the controller listens to.
 */
public class NewTTSService extends AudioNotificationServiceBase {
    public static final int SERVICE_TYPE = 2;

    @Override
    public String getShowAction() {
        return "com.torbedor.ireader.tts.shownotification";
    }

    @Override
    public String getUpdateAction() {
        return "com.torbedor.ireader.tts.updatenotification";
    }

    @Override
    public String getStopAction() {
        return "com.torbedor.ireader.tts.clearnotification";
    }

    @Override
    public String getStartForegroundAction() {
        return "com.torbedor.ireader.tts.startforeground";
    }

    @Override
    public String getStopForegroundAction() {
        return "com.torbedor.ireader.tts.stopforeground";
    }

    @Override
    public String getExitAction() {
        return "com.torbedor.iReader.tts.exit";
    }

    @Override
    public String getPlayPauseAction() {
        return "com.torbedor.iReader.tts.play";
    }

    @Override
    public String getPreAction() {
        return "com.torbedor.iReader.tts.pre";
    }

    @Override
    public String getNextAction() {
        return "com.torbedor.iReader.tts.next";
    }

    @Override
    public Class getActivityClass() {
        return Activity_BookBrowser_TXT.class;
    }

    @Override
    public int getServiceType() {
        return SERVICE_TYPE;
    }
}
