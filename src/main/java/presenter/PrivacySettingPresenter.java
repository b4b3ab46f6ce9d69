package presenter;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.setting.ui.PrivacySettingFragment;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import org.json.JSONObject;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

/**
 * The privacy switches the server keeps for the user ("open"/"closed"): read when the screen
 * shows, changed one at a time (type 1 reading, 2 book lists, 3 ideas, 9 underlines); the screen
 * shows what the server answers.
 */
public class PrivacySettingPresenter extends FragmentPresenter<PrivacySettingFragment> {
    public static final String URL_PRIVACY_SWITCHES = "/user/privacy/switches";
    public static final String URL_PRIVACY_SWITCH_UPDATE = "/user/privacy/switch/update";

    public PrivacySettingPresenter(PrivacySettingFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        request(URL.appendURLParam(URL.URL_BASE_PHP + URL_PRIVACY_SWITCHES), null);
    }

    public void updatePrivacySwitch(int type, String status) {
        request(URL.appendURLParam(URL.URL_BASE_PHP + URL_PRIVACY_SWITCH_UPDATE), "type=" + type + "&status=" + status);
    }

    private void request(String url, String post) {
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object result) {
                String adCache = null, shuDan = null, iThink = null, line = null;
                if (what == HttpEvent.EVENT_STRING && result != null) {
                    try {
                        JSONObject json = new JSONObject(result.toString());
                        JSONObject body = json.optInt("code", -1) == 0 ? json.optJSONObject("body") : null;
                        if (body != null) {
                            adCache = body.optString("adCache", null);
                            shuDan = body.optString("shuDan", null);
                            iThink = body.optString("iThink", null);
                            line = body.optString("line", "open");
                        }
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                } else if (what != HttpEvent.EVENT_ERROR) {
                    return;
                }
                final String a = adCache, s = shuDan, i = iThink, l = line;
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            getView().updateSwitches(a, s, i, l);
                        }
                    }
                });
            }
        });
        if (post == null) {
            request.getUrlString(url);
        } else {
            request.post(url, post.getBytes());
        }
    }
}
