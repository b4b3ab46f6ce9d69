/*
 * Fetches the recommendation package for one magazine in two HTTP steps. update checks its inputs,
 * records the book and save path, and requests a query URL built from the magazine id, zip
 * version, device values and account values. parseResponse reads the reply. If the code is 0 and
 * zip_url is not empty, downloadZip fetches that zip into a temporary file and renames it onto the
 * save path once it is complete. Every path except a started zip download ends in callback.onError
 * for the book path.
 */
package app.misc;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

import org.json.JSONObject;

public class MagazineRecommendTask extends BaseRecommendTask {

    /**
     * Reply code for which parseResponse may create a delete-signal file before it reports an
     * error.
     */
    public static final int CODE_EMPTY = 9005;
    public static final int ADCMD_MAGAZINE = 1004;
    public int magazineId;
    public int zipVersion;

    public HttpEventListener httpListener = new HttpEventListener() {
        @Override
        public void onHttpEvent(HttpEvent httpEvent, int State, Object result) {
            switch (State) {
                case HttpEvent.EVENT_ERROR: // error
                    if (callback != null) {
                        callback.onError(bookPath);
                    }
                    break;
                case HttpEvent.EVENT_STRING: // response text received
                    parseResponse((String) result);
                    break;
            }
        }
    };

    public MagazineRecommendTask(String url) {
        super(url);
    }

    /**
     * The parameters are appended straight after url with no separator, so the base URL must
     * already end in "?" or "&". Only the phone model goes through Util.urlEncode; the other
     * values are appended as they are.
     */
    private String buildUrl(String url) {
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        builder.append("adcmd=" + ADCMD_MAGAZINE);
        builder.append("&magazine_id=" + magazineId);
        builder.append("&zip_version=" + zipVersion);
        builder.append("&channel_id=" + Device.getChannelId());
        builder.append("&version_id=" + Device.getVersionId());
        builder.append("&phone_model=" + Util.urlEncode(DeviceInfor.mModelNumber));
        builder.append("&iusr=" + Account.getInstance().getUserName());

        return builder.toString();
    }

    private void downloadZip(String url) {
        // Downloading to a ".tmp" sibling and renaming only on completion means a partial file
        // never sits at savePath. On error the temporary file is deleted.
        final String tempZip = savePath + ".tmp";
        final String persistentZip = savePath;

        HttpRequest mHttpRequest = new HttpRequest();
        mHttpRequest.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent httpEvent, int State, Object result) {
                switch (State) {
                    case HttpEvent.EVENT_ERROR: // error
                        FILE.delete(tempZip);
                        if (callback != null) {
                            callback.onError(bookPath);
                        }
                        break;
                    case 7: // file downloaded
                        FILE.rename(tempZip, persistentZip);
                        if (callback != null) {
                            callback.onSuccess(bookPath);
                        }
                        break;
                }
            }
        });
        mHttpRequest.getUrlFile(url, tempZip);
    }


    private void parseResponse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.getInt("code");
            if (code == 0) {
                JSONObject body = jsonObject.getJSONObject("body");
                String zipUrl = body.getString("zip_url");
                // Returning here leaves the callback to the listener in downloadZip, which reports
                // success or error when the file transfer ends.
                if (!TextUtils.isEmpty(zipUrl)) {
                    downloadZip(zipUrl);
                    return;
                }
            } else if (code == CODE_EMPTY) {
                // If a versioned recommendation directory already exists for the book, an empty
                // file is created at the delete-signal path. The method still falls through to
                // onError.
                if (FILE.getMaxVersionDir(PATH.getBookRecomendPath(bookPath)) != null) {
                    FILE.createEmptyFile(PATH.getBookRecomendDelSignalFile(bookPath));
                }
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        // Reached for any code other than 0, for code 0 with an empty zip_url, and for any
        // exception while parsing.
        if (callback != null) {
            callback.onError(bookPath);
        }
    }

    @Override
    public void update(BookItem book, String saveFile, int version) {
        // If any of the three inputs is missing, no request is made and the callback is never
        // called.
        if (book == null || TextUtils.isEmpty(saveFile) || TextUtils.isEmpty(baseUrl)) {
            LOG.E("LOG", "MagazineRecomend update fail:BookItem[" + book + "]" + ",SaveFile[" + saveFile + "],url[" + baseUrl + "]");
            return;
        }
        bookPath = book.mFile;
        zipVersion = version;
        savePath = saveFile;
        magazineId = book.mBookID;
        String url = buildUrl(baseUrl);
        HttpRequest mHttpRequest = new HttpRequest();
        mHttpRequest.setOnHttpEventListener(httpListener);
        mHttpRequest.getUrlString(url);
    }
}
