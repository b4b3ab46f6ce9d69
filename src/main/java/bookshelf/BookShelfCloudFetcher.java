/*
 * Talks to the cloud bookshelf service over HTTP: it reads the account's cloud summary and shelf
 * list, asks for signed access details for a single file to download or upload, and uploads a
 * compressed shelf snapshot. Each method builds a parameter map starting from the current
 * account's user name, sends one request and parses the reply envelope, whose integer "code" is 0
 * on success and whose "body" object holds the payload. The GET methods go through PluginRely with
 * an inline listener, while the upload builds a multipart POST with OkHttp. The class keeps no
 * state between calls, so the methods can be called in any order, and results reach callers only
 * through the callback passed in.
 */
package bookshelf;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import cloudsync.BookShelfInfoCallback;
import cloudsync.BookShelfListCallback;
import downloadcallback.DownloadResultListener;

import downloadresult.DownloadUrlResult;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import account.login.AccountRequest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.BytesDecoder;

public class BookShelfCloudFetcher {

    public static final String TAG = "BookShelfCloudFetcher";

    /**
     * Requests the cloud summary for the signed-in user. Transport errors and unparseable replies
     * reach onFail(-1), a reply lacking code 0 or a body reaches onFail with its code, and a good
     * reply hands the "body" object to onSuccess unchanged.
     */
    public void fetchCloudInfo(final BookShelfInfoCallback callback) {
        Map<String, String> params = new ArrayMap<>();
        params.put("user_name", Account.getInstance().getUserName());

        final PluginRely.IPluginHttpListener mHttpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object msg, Object... objects) {
                // -1 and 0 mean the request failed, 5 carries the response text
                switch (what) {
                    case -1:
                    case 0:
                        if (callback != null) {
                            callback.onFail(-1);
                        }
                        break;
                    case 5:
                        // A non-String payload on event 5 ends the handler without calling the
                        // callback.
                        if (!(msg instanceof String))
                            return;
                        String response = (String) msg;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing or non-numeric code becomes -1, so a reply such as
                            // {"body":{}} is reported as onFail(-1) rather than as a success.
                            int code = jsonObject.optInt("code", -1);
                            JSONObject bodyObj = jsonObject.optJSONObject("body");
                            if (code == 0 && bodyObj != null) {
                                if (callback != null) {
                                    callback.onSuccess(code, bodyObj);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFail(code);
                                }
                            }

                        } catch (JSONException e) {
                            // A reply that is not JSON is logged and reported as a failure with -1.
                            LOG.E(TAG, e.getMessage());
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFail(-1);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The base URL and params are combined by URL.getSignAllParamsUrl; unlike the file-sign
        // methods, AccountRequest.signParams is not called on the map here.
        String url = URL.getSignAllParamsUrl(URL.URL_GET_CLOUD_INFO, params);
        PluginRely.getUrlString(false, url, mHttpListener, null);
    }

    /**
     * Fetches the cloud shelf list relative to the given version, which is sent as
     * current_version. Transport failures reach onFail(-1) with a fixed message, and a reply with
     * code 0 and a body object reaches onSuccess.
     */
    public void fetchBookShelf(String version, final BookShelfListCallback callback) {
        Map<String, String> params = new ArrayMap<>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("current_version", version);

        final PluginRely.IPluginHttpListener mHttpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object msg, Object... objects) {

                // Event codes are handled as in fetchCloudInfo: -1 and 0 are request failures and
                // 5 carries the reply text.
                switch (what) {
                    case -1:
                    case 0:
                        if (callback != null) {
                            callback.onFail(-1, "获取云端书籍列表请求失败！");
                        }
                        break;
                    case 5:
                        if (!(msg instanceof String))
                            return;
                        String response = (String) msg;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code", -1);
                            JSONObject bodyObj = jsonObject.optJSONObject("body");
                            LOG.D("CLOUD_SYNC", "获取云到端书架信息，code：" + code);
                            if (code == 0 && bodyObj != null) {
                                if (callback != null) {
                                    callback.onSuccess(code, bodyObj);
                                }
                            }

                        } catch (JSONException e) {
                            LOG.E(TAG, e.getMessage());
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        String url = URL.getSignAllParamsUrl(URL.URL_GET_CLOUD_BOOK_SHELF_INFO, params);
        PluginRely.getUrlString(false, url, mHttpListener, null);
    }

    /**
     * Asks the server for signed access details for one cloud file. The map goes through
     * AccountRequest.signParams before the URL is built, so the query string is made from whatever
     * the map holds after that call.
     */
    public void fetchFileDownloadSign(String bookId, String fileId, final String fileType, final DownloadResultListener callback) {
        Map<String, String> params = new ArrayMap<>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("file_type", fileType);
        params.put("book_id", bookId);
        params.put("file_id", fileId);
        AccountRequest.signParams(params);
        final PluginRely.IPluginHttpListener mHttpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object msg, Object... objects) {

                switch (what) {
                    case -1:
                    case 0:
                        if (callback != null) {
                            callback.onFail(-1, fileType);
                        }
                        break;
                    case 5:
                        if (!(msg instanceof String))
                            return;
                        String response = (String) msg;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code", -1);
                            JSONObject bodyObj = jsonObject.optJSONObject("body");
                            if (code == 0 && bodyObj != null) {
                                // On code 0 each known body key is copied into a new
                                // DownloadUrlResult, and a missing key takes its default; e.g. a
                                // body of {"sign_url":"u"} gives signUrl "u", type -1 and "" for
                                // every other string field.
                                DownloadUrlResult downloadUrlResult = new DownloadUrlResult();
                                downloadUrlResult.signUrl = bodyObj.optString("sign_url", "");
                                downloadUrlResult.type = bodyObj.optInt("type", -1);
                                downloadUrlResult.accessKeyId = bodyObj.optString("access_key_id", "");
                                downloadUrlResult.accessSecret = bodyObj.optString("access_secret", "");
                                downloadUrlResult.securityToken = bodyObj.optString("security_token", "");
                                downloadUrlResult.callback = bodyObj.optString("callback", "");
                                downloadUrlResult.callbackVar = bodyObj.optString("callback_var", "");
                                downloadUrlResult.bucketName = bodyObj.optString("bucket_name", "");
                                downloadUrlResult.endpoint = bodyObj.optString("endpoint", "");
                                downloadUrlResult.objectName = bodyObj.optString("object_name", "");
                                if (callback != null) {
                                    callback.onSuccess(downloadUrlResult);
                                }
                            } else if (callback != null) {
                                // Any reply other than code 0 with a body reports the server code,
                                // or -1 when the code is absent, together with the requested file
                                // type.
                                callback.onFail(code, fileType);
                            }
                        } catch (JSONException e) {
                            LOG.E(TAG, "getFileDownloadSignInfo: " + e.getMessage());
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFail(-1, fileType);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The query string is built by Util.getUrledParamStr from the signed map, and
        // URL.appendURLParam is applied to the whole URL last.
        String url = URL.URL_GET_FILE_DOWNLOAD_SIGN + Util.getUrledParamStr(params);
        url = URL.appendURLParam(url);
        PluginRely.getUrlString(false, url, mHttpListener, null);
    }

    /**
     * Same flow as fetchFileDownloadSign but for an upload: localBookId goes out as file_id along
     * with the file name and size, and the reply is parsed into the same DownloadUrlResult fields.
     */
    public void fetchFileUploadSign(String localBookId, String alreBexId, String fileName, String fileSize, final String fileType, final DownloadResultListener callback) {
        Map<String, String> params = new ArrayMap<>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("file_type", fileType);
        params.put("file_id", localBookId);
        params.put("file_name", fileName);
        params.put("file_size", fileSize);
        AccountRequest.signParams(params);
        // local_book_id, which carries alreBexId, is put only after signParams has seen the map,
        // yet it still goes into the query string below.
        params.put("local_book_id", alreBexId);
        final PluginRely.IPluginHttpListener mHttpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int what, Object msg, Object... objects) {

                switch (what) {
                    case -1:
                    case 0:
                        if (callback != null) {
                            callback.onFail(-1, fileType);
                        }
                        break;
                    case 5:
                        if (!(msg instanceof String))
                            return;
                        String response = (String) msg;
                        LOG.V("CLOUD_SYNC", "上传签名信息");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("code", -1);
                            JSONObject bodyObj = jsonObject.optJSONObject("body");
                            if (code == 0 && bodyObj != null) {
                                DownloadUrlResult downloadUrlResult = new DownloadUrlResult();
                                downloadUrlResult.signUrl = bodyObj.optString("sign_url", "");
                                downloadUrlResult.type = bodyObj.optInt("type", -1);
                                downloadUrlResult.accessKeyId = bodyObj.optString("access_key_id", "");
                                downloadUrlResult.accessSecret = bodyObj.optString("access_secret", "");
                                downloadUrlResult.securityToken = bodyObj.optString("security_token", "");
                                downloadUrlResult.callback = bodyObj.optString("callback", "");
                                downloadUrlResult.callbackVar = bodyObj.optString("callback_var", "");
                                downloadUrlResult.bucketName = bodyObj.optString("bucket_name", "");
                                downloadUrlResult.endpoint = bodyObj.optString("endpoint", "");
                                downloadUrlResult.objectName = bodyObj.optString("object_name", "");
                                if (callback != null) {
                                    callback.onSuccess(downloadUrlResult);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFail(code, fileType);
                                }
                            }
                        } catch (JSONException e) {
                            // Unlike the download path, a parse failure here is logged without a
                            // stack trace; both report it as a failed request.
                            LOG.E("CLOUD_SYNC", "书籍上传签名信息解析: " + e.getMessage());
                            if (callback != null) {
                                callback.onFail(-1, fileType);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        String url = URL.URL_GET_FILE_UPLOAD_SIGN + Util.getUrledParamStr(params);
        url = URL.appendURLParam(url);
        PluginRely.getUrlString(false, url, mHttpListener, null);
    }

    /**
     * Uploads the shelf snapshot enc for the given version as a multipart POST. An empty enc, a
     * failed compression, an empty MD5 or an empty user name ends the call before any request is
     * sent, and no callback is made.
     */
    public void uploadBookShelf(String version, String enc, final BookShelfListCallback callback) {
        if (TextUtils.isEmpty(enc)) {
            return;
        }
        byte[] dataArray = null;
        try {
            // The text is encoded as UTF-8 and passed to BytesDecoder.compress; the resulting
            // bytes serve both as the file part and as the MD5 input.
            dataArray = BytesDecoder.compress(enc.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LOG.E("log", e.getMessage());
        }
        if (dataArray == null) {
            return;
        }
        String url = URL.appendURLParam(URL.URL_UPLOAD_BOOK_TO_CLOUD);


        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), dataArray);
        // The compressed bytes become a file part named "file" with the filename "a.gzip"; the
        // form fields are added to this same builder later, after signing.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "a.gzip", requestBody);
        InputStream stream = new ByteArrayInputStream(dataArray);
        // MD5.fileMD5 reads its own stream over the same compressed array, so file_md5 is computed
        // from exactly the bytes that are sent.
        String md5 = MD5.fileMD5(stream);
        ArrayMap<String, String> map = new ArrayMap<>();
        String userName = Account.getInstance().getUserName();
        if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(userName)) {
            return;
        }
        map.put("current_version", version);
        map.put("file_md5", md5);
        map.put("user_name", userName);
        // signParams runs once all three fields are in the map, and the loop then sends every
        // entry the map holds at that point as its own form field.
        AccountRequest.signParams(map);
        for (String s : map.keySet()) {
            builder.addFormDataPart(s, map.get(s));
        }
        Request request = new Request.Builder().addHeader("Content-Type", "application/x-www-form-urlencoded").url(url).post(builder.build()).build();
        // A new OkHttpClient is built for each upload with 30-second connect and write timeouts;
        // the read timeout keeps OkHttp's default.
        OkHttpClient call = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build();


        // enqueue runs the request asynchronously, and OkHttp invokes these callbacks on its own
        // worker thread rather than the caller's.
        call.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures report -1, with the exception message appended to a fixed text.
                if (callback != null) {
                    callback.onFail(-1, "云书架自动备份接口请求异常：" + e.getMessage());
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any exception while reading or parsing is logged and reported through onFail; a
                // null response or body calls nothing.
                try {
                    if (response != null && response.body() != null) {
                        // body().string() reads the whole reply into memory at once; the body
                        // cannot be read a second time after this.
                        String bodyResponse = response.body().string();

                        JSONObject jsonObject = new JSONObject(bodyResponse);
                        int code = jsonObject.optInt("code", -1);
                        JSONObject bodyObj = jsonObject.optJSONObject("body");
                        LOG.D("CLOUD_SYNC", "上报到云端书架结果，返回code：" + code + " 结果信息：" + bodyObj);
                        // Code 0 with a body is the only success. Every other combination,
                        // including code 0 without a body, reaches onFail with the reply's code
                        // and "msg"; e.g. {"code":3,"msg":"x"} gives onFail(3, "x"), and a reply
                        // with no code gives -1.
                        if (code == 0 && bodyObj != null) {
                            // 正常
                            if (callback != null) {
                                callback.onSuccess(code, bodyObj);
                            }
                        } else if (code != 0 && bodyObj != null) {
                            if (callback != null) {
                                String msg = jsonObject.optString("msg");
                                callback.onFail(code, msg);
                            }
                        } else {
                            if (callback != null) {
                                String msg = jsonObject.optString("msg");
                                callback.onFail(code, msg);
                            }
                        }

                    }
                } catch (Exception ex) {
                    LOG.E("CLOUD_SYNC", "上报云书架信息异常：" + ex.getMessage());
                    if (callback != null) {
                        callback.onFail(-1, "上报云书架信息异常：" + ex.getMessage());
                    }
                }
            }
        });
    }

}
