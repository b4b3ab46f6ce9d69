/*
 * Handles the network side of the first-chapter preview. Event 5 with a String body is posted to
 * firstChapterSuccess on the UI thread. Events 0 and -1, or event 5 with any non-String body, show
 * a failure toast instead, and all other events do nothing.
 */
package app.promo;

import com.torbedor.iReader.plugin.PluginRely;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function1;

public final class FirstChapterListener implements PluginRely.IPluginHttpListener {

    public final Function1<String, Unit> firstChapterSuccess;

    public FirstChapterListener(Function1<? super String, Unit> firstChapterSuccess) {
        this.firstChapterSuccess = (Function1<String, Unit>) firstChapterSuccess;
    }

    @Override
    public <T> void onHttpEvent(int _event, @NotNull Object data, @NotNull Object... args) {
        switch (_event) {
            case 0:
            case -1:
                PluginRely.showToast("章节预览失败");
                break;
            case 5:
                if (data instanceof String) {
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
