/*
 * Wraps three promo requests behind one shared service: fetching one chapter's detail by book and
 * chapter id, previewing a first chapter from a given URL, and submitting a welfare draw. The
 * chapter and draw requests put their parameters in a map, sign it with PluginRely.addSignParam,
 * and add the common URL parameters with PluginRely.appendURLParam. The preview request uses the
 * caller's URL as it is. Each call creates its own listener, DetailListener, FirstChapterListener
 * with FirstChapterCacheListener, or DrawListener, which later turns the raw response into the
 * caller's Kotlin callbacks.
 */
package app.promo;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.Model.TouFangDetailBean;

import kotlin.Unit;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import util.StringUtil;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ChapterApi {

    /**
     * Single shared instance; callers reach every request through ChapterApi.service.
     */
    @NotNull
    public static final ChapterService service = new ChapterService();

    /**
     * Keeps no fields, so concurrent requests never share callbacks; each call builds a fresh
     * listener bound to its own lambdas.
     */
    public static final class ChapterService {

        public ChapterService() {
        }

        // =====================通用=====================

        private Map<String, String> buildUserParams() {
            // Returns a new map on each call, so callers can add keys without affecting later
            // requests.
            var params = new HashMap<String, String>();
            params.put("usr", PluginRely.getUserName());
            return params;
        }

        /**
         * 单章接口：bid + cid
         */
        public void fetchChapterContent(@NotNull String bid, @NotNull String cid,
                                         @NotNull Function1<? super TouFangDetailBean, Unit> onFinish,
                                         @NotNull Function0<Unit> onError,
                                         @NotNull Function0<Unit> onNetInvalid) {
            DetailListener listener = new DetailListener(onNetInvalid, onFinish, onError);
            String url = PluginRely.URL_BASE_PHP + "/bookstore/chapter/content?";
            Map<String, String> params = new HashMap<String, String>();
            params.put("bid", bid);
            params.put("cid", cid);
            params.put("usr", Account.getInstance().getUserName());
            // Signing runs after bid, cid and usr are all in the map, so any new request parameter
            // has to be put in before this call.
            PluginRely.addSignParam(params); //加签
            // The signed map is URL-encoded and appended after the "?", then the common parameters
            // are added on top of that query.
            url = PluginRely.appendURLParam(url + Util.getUrledParamStr(params, null));
            PluginRely.getUrlString(10, url,
                    listener, null);
        }

        /**
         * 预览首章。
         * @param url 预览接口完整地址
         * @param firstChapterSuccess 预览成功回调
         */
        public void fetchFirstChapterPreview(@NotNull String url,
                                                     @NotNull Function1<? super String, Unit> firstChapterSuccess) {
            // The same success callback goes to both the network listener and the cache listener,
            // so either one may deliver the preview text.
            PluginRely.getUrlString(false, url,
                    new FirstChapterListener(firstChapterSuccess),
                    new FirstChapterCacheListener(firstChapterSuccess));
        }

        /**
         * 抽奖
         */
        public void drawWelfare(@NotNull String act_id,
                                         @NotNull Function0<Unit> successCallBack,
                                         @NotNull Function1<? super String, Unit> errorCallBack
        ) throws java.io.UnsupportedEncodingException {
            String url = PluginRely.URL_BASE_PHP + "/welfare/push/draw";
            // Copying into a LinkedHashMap keeps the keys in the order they were put in, usr first
            // and act_id after it, when the map is encoded.
            Map<String, String> params = new LinkedHashMap<String, String>(buildUserParams());
            params.put("act_id", act_id);
            PluginRely.addSignParam(params); //加签
            url = StringUtil.appendUrlQuery(url, params);
            url = PluginRely.appendURLParam(url);
            String finalUrl = url;
            // The same signed parameters appear both in the URL query and, encoded again, as the
            // POST body.
            PluginRely.postUrlString(false,finalUrl,
                    new DrawListener(errorCallBack,successCallBack), null, Util.getUrledParamStr(params));
        }
    }
}
