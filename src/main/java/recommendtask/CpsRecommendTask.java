package recommendtask;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.util.ArrayList;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;
import app.misc.BaseRecommendTask;

/**
 * Asks the delivery channel's recommendation package of a book (of a type, leaving out the ids it
 * has) and downloads the zip the answer names into the save file.
 */
public class CpsRecommendTask extends BaseRecommendTask {
    private int type;
    private ArrayList<String> existedIds;

    public CpsRecommendTask(String url) {
        super(url);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setExistedIds(ArrayList<String> ids) {
        existedIds = ids;
    }

    @Override
    public void update(BookItem book, String saveFile, int version) {
        if (book == null || TextUtils.isEmpty(saveFile) || TextUtils.isEmpty(baseUrl)) {
            LOG.E("LOG", "CpsRecommend update fail:" + book + "," + saveFile + "," + baseUrl);
            return;
        }
        bookPath = book.mFile;
        savePath = saveFile;
        String url = baseUrl + "book_id=" + book.mBookID + "&type=" + type + "&zip_version=" + version
                + "&exclude=" + (existedIds == null ? "" : TextUtils.join(",", existedIds))
                + "&channel_id=" + Device.getChannelId() + "&iusr=" + Account.getInstance().getUserName();
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int state, Object result) {
                if (state == HttpEvent.EVENT_STRING) {
                    String zipUrl = null;
                    try {
                        JSONObject json = new JSONObject((String) result);
                        if (json.getInt("code") == 0) {
                            zipUrl = json.getJSONObject("body").optString("zip_url");
                        }
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                    if (!TextUtils.isEmpty(zipUrl)) {
                        download(zipUrl);
                        return;
                    }
                }
                if (state == HttpEvent.EVENT_ERROR || state == HttpEvent.EVENT_STRING) {
                    finish(false);
                }
            }
        });
        request.getUrlString(url);
    }

    private void download(String zipUrl) {
        final String tmp = savePath + ".tmp";
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int state, Object result) {
                if (state == 7) {
                    finish(FILE.rename(tmp, savePath));
                } else if (state == 0) {
                    FILE.delete(tmp);
                    finish(false);
                }
            }
        });
        request.getUrlFile(zipUrl, tmp);
    }

    private void finish(boolean ok) {
        if (callback == null) {
            return;
        }
        if (ok) {
            callback.onSuccess(bookPath);
        } else {
            callback.onError(bookPath);
        }
    }
}
