package app.promo;

import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;

import cp.j1_2;

import org.jetbrains.annotations.NotNull;

import sp.l_2;

public final class FirstChapterCacheListener implements PluginRely.IPluginHttpCacheListener {

    public final l_2<String, j1_2> firstChapterSuccess;

    public FirstChapterCacheListener(l_2<? super String, j1_2> firstChapterSuccess) {
        this.firstChapterSuccess = (l_2<String, j1_2>) firstChapterSuccess;
    }

    /**
     * Hands non-empty cached text to the callback on the calling thread and returns true; empty
     * text returns false and nothing is delivered.
     */
    @Override
    public <T> boolean isCacheAvailable(@NotNull String data, @NotNull Object... args) {
        if (!TextUtils.isEmpty(data)) {
            firstChapterSuccess.invoke(data);
            return true;
        }
        return false;
    }
}
