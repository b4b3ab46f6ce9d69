package app.tts.playback;

/**
 * 听书（TTS）当前播放状态：播放器在开始、换章、停止时更新 currentTone
 */
public class BookFileUtils {

    /**
     * 当前使用的音色及正在播放的章节
     */
    public static class Tone {
        public final String toneId;
        public final String toneName;
        public final int chapterId;
        /** 正在播放（非暂停） */
        public final boolean playing;

        public Tone(String toneId, String toneName, int chapterId, boolean playing) {
            this.toneId = toneId;
            this.toneName = toneName;
            this.chapterId = chapterId;
            this.playing = playing;
        }

        public String getToneId() {
            return toneId;
        }

        public String getToneName() {
            return toneName;
        }

        public int getChapterId() {
            return chapterId;
        }
    }

    /** 没有听书时为 null */
    public static volatile Tone currentTone;

    public static Tone getCurrentTone() {
        return currentTone;
    }

    /** 听书已准备好（有当前音色和章节） */
    public static boolean isReady() {
        return currentTone != null;
    }

    /** 听书正在播放：此时不从消息里另开一本书 */
    public static boolean checkState() {
        Tone tone = currentTone;
        return tone != null && tone.playing;
    }
}
