/*
 * Loads the data for the "my" tab: cached JSON first, then a signed POST carrying the user name.
 * Each reply that parses into MineData goes to Callback2.onSuccess. A network reply that parses is
 * then written to the cache file on a TaskRunner thread, under a static lock. So one fetch can
 * deliver onSuccess twice, once from the cache and once from the network. An instance fetching
 * flag blocks overlapping requests until a string or error event clears it.
 */
package mine;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import account.login.AccountRequest;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

import minedata.MineData;

import task.TaskRunner;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的界面打开的网络数据请求类
 */
public class MineDataFetcher implements HttpEventListener {

    public static final String TAG = "MineDataFetcher";
    public HttpRequest request;
    /**
     * Static, so cache writes from every instance are serialized.
     */
    public static Object LOCK = new Object();
    public Callback2 callback;
    public boolean fetching;

    public interface Callback2 {
        void onSuccess(MineData response);

        void onFail(Exception e);
    }

    public MineDataFetcher(Callback2 callback) {
        this.callback = callback;
    }

    public static Object getLock() {
        return LOCK;
    }

    public void loadCache() {
        String read = FILE.read(getCachePath());
        if (!TextUtils.isEmpty(read)) {
            parseResponse(read, true);
        }
    }

    private String getCachePath() {
        String url = URL.appendURLParamNoSign(MineUrls.MY_TAB_URL);
        // The file name is the hashCode of the converted request URL, placed under the app cache
        // directory.
        return PATH.getCacheDir() + URL.toConversion(url).hashCode();
    }

    private boolean parseResponse(String jsonResponse, boolean cache) {
        LOG.D(TAG, "parseResponse json  " + jsonResponse);
        try {
            MineData response = new MineData(jsonResponse);
            // The callback runs before the cache write, so a throwing callback skips the write.
            callback.onSuccess(response);
            // 从缓存解析时不回写缓存
            if (!cache) {
                writeCache(getCachePath(), jsonResponse);
            }
            return true;
        } catch (JSONException | JSONCodeException e) {
            LOG.E("log", e.getMessage());
            // Parse failures of cached data are silent; only network replies call onFail.
            if (!cache) {
                callback.onFail(e);
            }
        }
        return false;
    }

    private void writeCache(final String path, final String jsonResponse) {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Creates the file's directory if needed, then writes the whole body while holding
                // the shared lock.
                synchronized (getLock()) {
                    FILE.createDirWithFile(path);
                    FILE.writeFile(jsonResponse.getBytes(), path);
                }
            }
        });
    }

    public void fetch() {
        // A call made while a request is pending returns at once, with no callback.
        if (fetching) {
            return;
        }
        fetching = true;
        Map<String, String> params = new HashMap<>();
        params.put("usr", Account.getInstance().getUserName());
        // The params map is signed after usr is added, and the signed map is URL-encoded into the
        // body.
        AccountRequest.signParams(params);
        String param = Util.getUrledParamStr(params);
        request = new HttpRequest();
        request.setOnHttpEventListener(this);
        try {
            // Cached data is parsed and delivered synchronously, before the request is posted.
            loadCache();
            request.post(URL.appendURLParamNoSign(MineUrls.MY_TAB_URL), param.getBytes("UTF-8"));
            LOG.D(TAG, "fetch param:" + param);
        } catch (UnsupportedEncodingException e) {
            fetching = false;
            LOG.E("log", e.getMessage());
            callback.onFail(e);
        }
    }

    @Override
    public void onHttpEvent(HttpEvent event, int tag, Object param) {
        switch (tag) {
            case HttpEvent.EVENT_STRING:
                fetching = false;
                parseResponse((String) param, false);
                break;
            case HttpEvent.EVENT_ERROR:
                fetching = false;
                // Any error event is reported as a NetworkErrorException.
                callback.onFail(new NetworkErrorException());
                break;
            default:
                break;
        }
    }
}
