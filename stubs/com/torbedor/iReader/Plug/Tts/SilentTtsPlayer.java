// Stand-in for the TTS plugin's speech engine (a device service that cannot run in the JVM): it
// speaks nothing, but goes through the queued sentences at the speaking rate, telling the host
// each sentence and its progress and asking for more, so playback moves on.
package com.torbedor.iReader.Plug.Tts;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.Plug.IPlug;
import com.torbedor.iReader.app.APP;
import com.vellelor.iReaderFree.R;

import java.util.LinkedList;
import java.util.List;

public class SilentTtsPlayer implements ITtsPlay, IPlug {
    /** Progress reports per sentence. */
    private static final int STEPS = 4;
    /** Milliseconds a character takes at speed 5. */
    private static final int CHAR_MILLIS = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<TTSContent> queue = new LinkedList<>();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step();
        }
    };
    private ITtsPlayListener listener;
    private ITtsPlayProgressListener progressListener;
    private TTSStatus status = TTSStatus.Stop;
    private TTSContent current;
    private TTSContent last;
    private int steps;
    private int speed = 5;
    private Object platform;
    private String voice;
    private boolean online;
    private int volume;

    @Override
    public void setPlatform(Object platform) {
        this.platform = platform;
    }

    /** Offers the voices the app lists and is ready at once: volume, voice, speed and mode can be set. */
    @Override
    public void init(ITtsPlayListener listener) {
        this.listener = listener;
        Resources res = APP.getAppContext().getResources();
        listener.onInitComplete(true, 1 | 2 | 4, res.getStringArray(R.array.voice_local_id), res.getStringArray(R.array.voice_local_name),
                res.getStringArray(R.array.voice_online_id), res.getStringArray(R.array.voice_online_name));
        setStatus(TTSStatus.Inited);
    }

    @Override
    public void setPlayProgressListener(ITtsPlayProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public TTSStatus getStatus() {
        return status;
    }

    @Override
    public void pushContent(List<TTSContent> contents) {
        queue.addAll(contents);
        if (status == TTSStatus.Play && current == null) {
            next();
        }
    }

    @Override
    public void play() {
        if (status != TTSStatus.Play) {
            setStatus(TTSStatus.Play);
            if (current == null) {
                next();
            } else {
                schedule();
            }
        }
    }

    @Override
    public void pause() {
        if (status == TTSStatus.Play) {
            handler.removeCallbacks(tick);
            setStatus(TTSStatus.Pause);
        }
    }

    @Override
    public void resume() {
        if (status == TTSStatus.Pause) {
            play();
        }
    }

    @Override
    public void stop() {
        cancel(true);
        setStatus(TTSStatus.Stop);
    }

    @Override
    public void cancel(boolean reset) {
        handler.removeCallbacks(tick);
        current = null;
        if (reset) {
            queue.clear();
        }
    }

    @Override
    public void nextSentence() {
        handler.removeCallbacks(tick);
        next();
    }

    @Override
    public void preSentence() {
        handler.removeCallbacks(tick);
        TTSContent from = current != null ? current : last;
        current = null;
        queue.clear();
        listener.onNeedMoreContent(LoadDirction.pre, from);
    }

    @Override
    public void setSpeed(int level) {
        speed = Math.max(1, level);
    }

    @Override
    public void setVolume(int level) {
        volume = level;
    }

    @Override
    public void setVoice(String voiceId) {
        voice = voiceId;
    }

    @Override
    public void setTTSMode(boolean online) {
        this.online = online;
    }

    /** No speech supplier: nothing is spoken. */
    @Override
    public int getSupplier() {
        return 0;
    }

    private void setStatus(TTSStatus status) {
        this.status = status;
        if (listener != null) {
            listener.onStatusChange(status);
        }
    }

    private void next() {
        current = queue.poll();
        if (current == null) {
            listener.onNeedMoreContent(last == null ? LoadDirction.next_here : LoadDirction.next, last);
            return;
        }
        last = current;
        steps = 0;
        listener.onContentChange(current);
        schedule();
    }

    private void schedule() {
        int chars = current.mContent == null ? 1 : Math.max(current.mContent.length(), 1);
        handler.postDelayed(tick, (long) chars * CHAR_MILLIS * 5 / speed / STEPS);
    }

    private void step() {
        if (status != TTSStatus.Play || current == null) {
            return;
        }
        steps++;
        progressListener.onSpeakProgress(current, (float) steps / STEPS);
        if (steps < STEPS) {
            schedule();
        } else {
            listener.onContentComplete(current);
            next();
        }
    }
}
