package com.torbedor.ReadComponent.TtsModule.Tts.bean;

/**
 * Where the reading-aloud plugin's download stands: -1 failed, 1 downloading (with the percent
 * done), 5 installing, 6 and 7 done; and the percent done.
 */
public class TTSDownloadBean {
    private int status;
    private int progress;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
