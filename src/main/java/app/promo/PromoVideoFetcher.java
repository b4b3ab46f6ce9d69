/*
 * Builds signed requests for a book's promotion video and its back-popup info. Both endpoints take
 * the same book id and user name parameters, which are signed before the query is serialized. Each
 * load method sends a GET and passes the caller's HttpEventListener straight to the request, so
 * the caller handles raw events and response text itself.
 */
package app.promo;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;

import app.http.HttpEventListener;
import app.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import account.login.AccountRequest;

/**
 * 推广视频、返回弹窗信息
 */
public class PromoVideoFetcher {
    public static final String TAG = "TouFang.Fetcher";

    public static final String BACKPOP_INFO_URL = URL.URL_BASE_PHP + "/welfare/backpop/info?";

    public static final String PROMO_VIDEO_URL = URL.URL_BASE_PHP + "/bookstore/promote/get_video?";

    /**
     * Same steps as buildBackpopUrl except for the endpoint: put parameters, sign, serialize with
     * "usr" as the second argument, then add the shared URL parameters.
     */
    private String buildVideoUrl(String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("bid", bookId);
        params.put("usr", Account.getInstance().getUserName());
        AccountRequest.signParams(params);
        String originParam = Util.getUrledParamStr(params, "usr");
        return URL.appendURLParam(PromoVideoFetcher.PROMO_VIDEO_URL + originParam);

    }

    private String buildBackpopUrl(String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put("bid", bookId);
        params.put("usr", Account.getInstance().getUserName());
        AccountRequest.signParams(params);
        String originParam = Util.getUrledParamStr(params, "usr");
        return URL.appendURLParam(PromoVideoFetcher.BACKPOP_INFO_URL + originParam);
    }

    /**
     * No parsing and no null check on listener; every event goes unchanged to the given listener.
     */
    public void loadBackpopInfo(String bookId, HttpEventListener listener) {
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(listener);
        request.getUrlString(buildBackpopUrl(bookId), 2, 1);
    }

    public void loadPromoVideo(String bookId, HttpEventListener listener) {
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(listener);
        request.getUrlString(buildVideoUrl(bookId), 2, 1);
    }
}
