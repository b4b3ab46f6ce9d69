/*
 * Serves the first-chapter preview from cache: non-empty cached data goes straight to
 * firstChapterSuccess on the calling thread and true is returned, while null or empty data returns
 * false without a callback.
 */
package app.promo;

import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function1;

public final class FirstChapterCacheListener implements PluginRely.IPluginHttpCacheListener {

    public final Function1<String, Unit> firstChapterSuccess;

    public FirstChapterCacheListener(Function1<? super String, Unit> firstChapterSuccess) {
        this.firstChapterSuccess = (Function1<String, Unit>) firstChapterSuccess;
    }

    @Override
    public <T> boolean isCacheAvailable(@NotNull String data, @NotNull Object... args) {
        if (!TextUtils.isEmpty(data)) {
            firstChapterSuccess.invoke(data);
            return true;
        }
        return false;
    }
}
