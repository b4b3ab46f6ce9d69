/*
 * Turns the welfare draw response into the caller's callbacks. Event 0 logs the data and passes
 * the fixed text "HTTP_EVENT_ON_ERROR" to errorCallBack. Event 5 parses the body with org.json:
 * code 0 posts successCallBack to the UI thread, any other code passes the full response text, and
 * a parse failure passes the exception message. Error callbacks run directly on the delivering
 * thread, unlike the success one, and other events are ignored.
 */
package app.promo;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DrawListener implements PluginRely.IPluginHttpListener {

    public final Function1<String, Unit> errorCallBack;
    public final Function0<Unit> successCallBack;

    public DrawListener(Function1<? super String, Unit> errorCallBack, Function0<Unit> successCallBack) {
        this.errorCallBack = (Function1<String, Unit>) errorCallBack;
        this.successCallBack = successCallBack;
    }

    @Override
    public <T> void onHttpEvent(int _event, @Nullable Object _data, @NotNull Object... _objects) {
        // String.valueOf turns a null _data into the text "null" rather than throwing.
        String response = String.valueOf(_data);
        switch (_event) {
            case 0:
                errorCallBack.invoke("HTTP_EVENT_ON_ERROR");
                LOG.E("E", String.valueOf(_data));
                break;
            case 5:
                if (response != null) {
                    try {
                        LOG.D("NewTouFangPop", response);
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt returns 0 when code is missing or not numeric, so a body such as
                        // "{}" is treated as success.
                        if (jsonObject.optInt("code") == 0) {
                            PluginRely.runOnUiThread(() -> successCallBack.invoke());
                        } else {
                            errorCallBack.invoke(response.toString());
                        }
                    } catch (JSONException e) {
                        LOG.e(e);
                        // String.valueOf turns a missing exception message into "null", so the
                        // callback always receives a non-null string.
                        errorCallBack.invoke(String.valueOf(e.getMessage()));
                    }
                }
                break;
        }
    }
}
