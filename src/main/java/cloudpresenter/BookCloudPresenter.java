package cloudpresenter;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.setting.ui.BookCloudSettingFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import org.json.JSONObject;

import app.http.HttpRequest;
import app.http.JsonAnswerListener;

import cloudinfo.BookCloudInfo;

/**
 * Asks the cloud server how much of the user's space the local books use when the page shows,
 * and shows it with the time of the last shelf sync (when the server tells it).
 */
public class BookCloudPresenter extends FragmentPresenter<BookCloudSettingFragment> {
    private BookCloudInfo mCloudInfo;

    public BookCloudPresenter(BookCloudSettingFragment view) {
        super(view);
    }

    public BookCloudInfo getCloudInfo() {
        return mCloudInfo;
    }

    public void setCloudInfo(BookCloudInfo info) {
        mCloudInfo = info;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HttpRequest request = new HttpRequest();
        request.setOnHttpEventListener(new JsonAnswerListener() {
            @Override
            protected void onAnswer(JSONObject json) {
                JSONObject body = json.optJSONObject("body");
                if (json.optInt("code", -1) != 0 || body == null) {
                    return;
                }
                final BookCloudInfo info = new BookCloudInfo();
                info.totalSize = body.optLong("total_storage");
                info.usedSize = body.optLong("current_storage");
                info.syncTime = body.optLong("sync_time");
                info.syncDetail = body.optInt("book_count") + "本";
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCloudInfo = info;
                        if (isViewAttached()) {
                            getView().bindCloudInfo(info);
                        }
                    }
                });
            }
        });
        request.getUrlString(URL.appendURLParam(URL.URL_GET_CLOUD_INFO));
    }
}
