package app.listener;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

import app.listen.ListenFloatManager;

/**
 * What the reading-aloud screen is told about the player: its plugin, state and mode.
 */
public interface TtsPlayerListener {

    void onPluginLoaded(String playerClassName);

    void onInitComplete();

    void onStatusChange(TTSStatus status);

    /** 1 while content loads, 3 once loaded content plays. */
    void onWaitStateChange(int state);

    /** The mode the user chose: 0 a voice on the device, 1 an online voice. */
    void onModeChange(int mode);

    /** The player changed the mode itself (e.g. to the device's voice when offline). */
    void onAutoSwitchMode(int mode);

    void onModeSwitched(int mode);

    void onStop(ListenFloatManager.StopType from);
}
