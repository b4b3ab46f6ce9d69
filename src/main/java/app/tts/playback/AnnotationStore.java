package app.tts.playback;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

/**
 * 听书时阅读页的回调：开始/停止朗读、状态变化，以及朗读范围在当前页上的标记。
 */
public interface AnnotationStore {

    void onStart();

    void onStop();

    void onStatusChanged(TTSStatus status);

    /**
     * 朗读范围 posS..posE 与当前位置 posCurt 相对当前页的情况：1 两端都在或都不在本页，2 只有一端在本页，
     * 3 只有一端在本页，且当前位置在本页与否同结束端一致
     */
    int classifyPosition(String posS, String posE, String posCurt);

    void addTtsMark(String posS, String posE, boolean flag);
}
