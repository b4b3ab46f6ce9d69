package app.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One HTTP exchange over OkHttp. Results reach the listener on the network thread
 * (see {@link HttpEvent} for the event codes; a file download also sends 4 with the
 * {@link ProgressInfo} once the size is known, and 7 when the file is complete).
 */
public class HttpRequest extends HttpEvent {

    /** Where a GET may take its answer from. */
    public enum CachePolicy {
        NET_ONLY(0),
        NET_ELSE_CACHE(1),
        CACHE_ELSE_NET(2);

        private final int value;

        CachePolicy(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static final MediaType OCTET = MediaType.parse("application/octet-stream");
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();
    private static OkHttpClient sClient;

    public Call call;
    public CacheChecker cacheChecker;

    public HttpRequest() {
        id = newId();
    }

    public static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .dns(new HostResolver())
                    .build();
        }
        return sClient;
    }

    /** The answer kept for url by a cached GET, or null. */
    public static String getCached(String url) {
        return url == null ? null : CACHE.get(url);
    }

    public void setOnHttpEventListener(HttpEventListener listener) {
        setEventListener(listener);
    }

    public void setListener(HttpEventListener listener) {
        setEventListener(listener);
    }

    /** Readies the request for a new exchange. */
    public void init() {
        canceled = false;
        errorResult = null;
    }

    /** Asked whether a kept answer of a {@link #requestUrl} may stand in for the network. */
    public void setCacheChecker(CacheChecker checker) {
        cacheChecker = checker;
    }

    /**
     * GET whose answer the listener gets under the given id (event 5): the kept answer when the
     * cache checker accepts it, else the network's, which is then kept.
     */
    public void requestUrl(String url, int id, int tries) {
        this.id = id;
        String cached = CACHE.get(url);
        if (cached != null && cacheChecker != null && cacheChecker.isCacheAvailable(cached)) {
            notifyEvent(EVENT_STRING, cached);
            return;
        }
        getUrlString(url, CachePolicy.NET_ELSE_CACHE.getValue(), tries);
    }

    /**
     * As requestUrl, with the answer kept under url and version: a new version (e.g. a new day)
     * never gets an answer kept under another.
     */
    public void request(String url, int id, int version) {
        this.id = id;
        String key = url + "#" + version;
        String cached = CACHE.get(key);
        if (cached != null && cacheChecker != null && cacheChecker.isCacheAvailable(cached)) {
            notifyEvent(EVENT_STRING, cached);
            return;
        }
        execute(new Request.Builder().url(url).get().build(), false, key, CachePolicy.NET_ELSE_CACHE.getValue(), 1);
    }

    /** A plain GET whose answer the listener gets as a string (event 5). */
    public void request(String url) {
        requestUrl(url, 0, 1);
    }

    /** Drops the answers kept for urls that start with prefix. */
    public static void removeCached(String prefix) {
        for (String key : CACHE.keySet()) {
            if (key.startsWith(prefix)) {
                CACHE.remove(key);
            }
        }
    }

    /** GET from the network only; the body comes as text (event 5). */
    public void getUrlString(String url) {
        getUrlString(url, CachePolicy.NET_ONLY.getValue(), 1);
    }

    /**
     * GET with a cache policy (a {@link CachePolicy} value) and a number of tries; the body comes
     * as text (event 5).
     */
    public void getUrlString(final String url, final int cachePolicy, int tries) {
        if (cachePolicy == CachePolicy.CACHE_ELSE_NET.getValue()) {
            String cached = CACHE.get(url);
            if (cached != null) {
                notifyEvent(EVENT_STRING, cached);
                return;
            }
        }
        execute(new Request.Builder().url(url).get().build(), false, url, cachePolicy, Math.max(1, tries));
    }

    /** GET whose body comes as bytes (event 6). */
    public void downloadBytes(String url) {
        execute(new Request.Builder().url(url).get().build(), true, url, CachePolicy.NET_ONLY.getValue(), 1);
    }

    /** Saves url as the file path (what it held is dropped); 7 reports the end. */
    public void getUrlFile(String url, String path) {
        new File(path).delete();
        downloadFile(url, path);
    }

    /**
     * Downloads url into path, appending to what a partial file already holds (a Range request);
     * 4 reports the total size, 7 the end.
     */
    public void downloadFile(String url, final String path) {
        canceled = false;
        final File file = new File(path);
        final long have = file.exists() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(url).get();
        if (have > 0) {
            builder.header("Range", "bytes=" + have + "-");
        }
        final Call c;
        try {
            c = client().newCall(builder.build());
        } catch (IllegalArgumentException e) {
            notifyError(-1, String.valueOf(e));
            return;
        }
        call = c;
        c.enqueue(new Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                if (!failed.isCanceled()) {
                    notifyError(-1, String.valueOf(e));
                }
            }

            @Override
            public void onResponse(Call done, Response response) {
                boolean append = response.code() == 206;
                try {
                    if (!response.isSuccessful()) {
                        notifyError(response.code(), "HTTP " + response.code());
                        return;
                    }
                    long length = response.body().contentLength();
                    ProgressInfo info = new ProgressInfo();
                    info.totalBytes = (int) (length < 0 ? -1 : (append ? have + length : length));
                    notifyEvent(4, info);
                    File parent = file.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file, append);
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            info.sentBytes += n;
                        }
                    } finally {
                        out.close();
                    }
                    notifyEvent(7, path);
                } catch (IOException e) {
                    notifyError(-1, String.valueOf(e));
                } finally {
                    response.close();
                }
            }
        });
    }

    @Override
    protected HttpRequest sender() {
        return this;
    }

    public void addHeader(String name, String value) {
        if (headers == null) {
            headers = new java.util.LinkedHashMap<>();
        }
        headers.put(name, value);
    }

    /** POST of raw bytes typed by the Content-Type header when one is set; the body comes as text. */
    public void doPost(String url, byte[] data) {
        String type = headers == null ? null : headers.get("Content-Type");
        RequestBody body = RequestBody.create(type == null ? OCTET : MediaType.parse(type), data == null ? new byte[0] : data);
        execute(new Request.Builder().url(url).post(body).build(), false, url, CachePolicy.NET_ONLY.getValue(), 1);
    }

    /** GET with params added to the query; the body comes as text (event 5). */
    public void get(String url, Map<String, String> params) {
        getUrlString(withQuery(url, params));
    }

    /** PUT of form fields; the body comes as text (event 5). */
    public void put(String url, Map<String, String> params) {
        execute(new Request.Builder().url(url).put(form(params)).build(), false, url, CachePolicy.NET_ONLY.getValue(), 1);
    }

    /** See {@link HttpEvent#doRequest}. */
    public void send(String url, Map<String, String> params, String body, boolean isPost) {
        if (!isPost) {
            getUrlString(withQuery(url, params));
        } else if (body == null) {
            post(url, params);
        } else {
            File file = new File(body);
            byte[] data;
            try {
                data = file.isFile() ? com.torbedor.iReader.tools.FILE.readBytes(body) : body.getBytes("UTF-8");
            } catch (IOException e) {
                notifyError(-1, String.valueOf(e));
                return;
            }
            doPost(withQuery(url, params), data);
        }
    }

    private static String withQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + com.torbedor.iReader.tools.Util.getUrledParamStr(params);
    }

    private static FormBody form(Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
        }
        return form.build();
    }

    /** POST of form fields; the body comes as text (event 5). */
    public void post(String url, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
        }
        execute(new Request.Builder().url(url).post(form.build()).build(), false, url, CachePolicy.NET_ONLY.getValue(), 1);
    }

    /** GET whose body comes as bytes (event 6). */
    public void requestBytes(String url) {
        downloadBytes(url);
    }

    /** POST of raw bytes; the body comes as bytes (event 6). */
    public void postBytes(String url, byte[] data) {
        RequestBody body = RequestBody.create(OCTET, data == null ? new byte[0] : data);
        execute(new Request.Builder().url(url).post(body).build(), true, url, CachePolicy.NET_ONLY.getValue(), 1);
    }

    /** POST of raw bytes; the body comes as text (event 5). */
    public void post(String url, byte[] data) {
        RequestBody body = RequestBody.create(OCTET, data == null ? new byte[0] : data);
        execute(new Request.Builder().url(url).post(body).build(), false, url, CachePolicy.NET_ONLY.getValue(), 1);
    }

    @Override
    public void cancel() {
        super.cancel();
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    private Request withHeaders(Request request) {
        Map<String, String> h = headers;
        if (h == null || h.isEmpty()) {
            return request;
        }
        Request.Builder builder = request.newBuilder();
        for (Map.Entry<String, String> e : h.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        return builder.build();
    }

    private void execute(final Request request, final boolean bytes, final String url, final int cachePolicy, final int triesLeft) {
        canceled = false;
        final Call c;
        try {
            c = client().newCall(withHeaders(request));
        } catch (IllegalArgumentException e) {
            notifyError(-1, String.valueOf(e));
            return;
        }
        call = c;
        c.enqueue(new Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                if (failed.isCanceled()) {
                    return;
                }
                if (triesLeft > 1) {
                    execute(request, bytes, url, cachePolicy, triesLeft - 1);
                    return;
                }
                String cached = cachePolicy == CachePolicy.NET_ONLY.getValue() ? null : CACHE.get(url);
                if (cached != null && !bytes) {
                    notifyEvent(EVENT_STRING, cached);
                } else {
                    notifyError(-1, String.valueOf(e));
                }
            }

            @Override
            public void onResponse(Call done, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        onFailure(done, new HttpException("HTTP " + response.code(), response.code()));
                        return;
                    }
                    if (bytes) {
                        notifyEvent(EVENT_BYTES, response.body().bytes());
                    } else {
                        String text = response.body().string();
                        if (cachePolicy != CachePolicy.NET_ONLY.getValue()) {
                            CACHE.put(url, text);
                        }
                        notifyEvent(EVENT_STRING, text);
                    }
                } catch (IOException e) {
                    onFailure(done, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
