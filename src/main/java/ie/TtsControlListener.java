package ie;

/** What the read-aloud menu window (WindowReadTTS) reports to the screen that plays. */
public interface TtsControlListener {
    void onPlayViewClick();

    void onDownloadMachineVoice();

    void onMachineVoiceClick();

    /** 0 real person, 1 real person of a listen-read book, 2 AI voice. */
    void onSelectVoice(int type);

    void onExit();

    void onTimeout();

    void onMoreVoice();

    void back();

    void onDownloadTingBook();

    void onBuyTingBook();

    void onSpeedChange(int speed);
}
