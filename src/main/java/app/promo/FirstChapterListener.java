package app.promo;

import com.torbedor.iReader.plugin.PluginRely;

import cp.j1_2;

import org.jetbrains.annotations.NotNull;

import sp.l_2;

public final class FirstChapterListener implements PluginRely.IPluginHttpListener {

    public final l_2<String, j1_2> firstChapterSuccess;

    public FirstChapterListener(l_2<? super String, j1_2> firstChapterSuccess) {
        this.firstChapterSuccess = (l_2<String, j1_2>) firstChapterSuccess;
    }

    @Override
    public <T> void onHttpEvent(int _event, @NotNull Object data, @NotNull Object... args) {
        switch (_event) {
            // Events 0 and -1 both count as a failed preview.
            case 0:
            case -1:
                PluginRely.showToast("章节预览失败");
                break;
            case 5:
                // Only a String payload counts as success. The return skips the failure toast
                // below.
                if (data instanceof String) {
                    // Posted to the UI thread, unlike the cache path, which calls the callback
                    // directly.
                    PluginRely.runOnUiThread(() -> firstChapterSuccess.invoke((String) data));
                    return;
                }
                PluginRely.showToast("章节预览失败");
                break;
            default:
                break;
        }
    }
}
