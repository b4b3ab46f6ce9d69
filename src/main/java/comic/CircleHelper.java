package comic;

import com.torbedor.iReader.app.URL;

import org.json.JSONObject;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

/**
 * The cartoon's discussion circle: its icon, title, page and description, all null until load
 * finds one.
 */
public class CircleHelper {
    private String mIcon, mTitle, mUrl, mDesc;

    public void load(String bookId) {
        HttpRequest request = new HttpRequest();
        request.setListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object result) {
                if (what != HttpEvent.EVENT_STRING) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(String.valueOf(result));
                    JSONObject body = json.optJSONObject("body");
                    if (json.optInt("code", -1) == 0 && body != null) {
                        mIcon = body.optString("icon");
                        mTitle = body.optString("title");
                        mDesc = body.optString("desc");
                        mUrl = body.optString("url");
                    }
                } catch (Exception e) {
                    // An answer that does not parse leaves the book without a circle.
                }
            }
        });
        request.getUrlString(URL.appendURLParam(URL.URL_CIRCLE_INFO + "&bid=" + bookId));
    }

    public String getCircleIcon() {
        return mIcon;
    }

    public String getCircleTitle() {
        return mTitle;
    }

    public String getCircleUrl() {
        return mUrl;
    }

    public String getCircleDesc() {
        return mDesc;
    }
}
