package share;

import android.content.Context;

import com.torbedor.iReader.Platform.Share.MessageReq;
import com.torbedor.iReader.Platform.Share.OnShareSuccessListener;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.app.URL;

import app.http.HttpRequest;

/**
 * One share to one target: share() hands the message to the target; how it went reaches the
 * ShareStatus listener, and a done share also the success listener.
 */
public abstract class ShareBase {
    public Context mContext;
    public MessageReq messageReq;
    public ShareStatus mListener;
    public int bookId;
    public OnShareSuccessListener mSuccessListener;

    public ShareBase(Context context, MessageReq message) {
        mContext = context;
        messageReq = message;
    }

    public abstract boolean isSupported();

    public abstract void onPrepare();

    public abstract void share();

    public void setListener(ShareStatus listener) {
        mListener = listener;
    }

    public void setOnShareSuccessListener(OnShareSuccessListener listener) {
        mSuccessListener = listener;
    }

    public void notifyStatus(int status, String msg) {
        if (mListener != null) {
            mListener.onShareStatus(messageReq, status, msg);
        }
        if (status == ShareStatus.STATUS_SUCCESS && mSuccessListener != null) {
            mSuccessListener.onShareSuccesss();
        }
    }

    /** Tells the server what was shared where (the fields of MessageReq.getAttractMap). */
    public void recordShare() {
        StringBuilder url = new StringBuilder(URL.URL_BASE_PHP).append("/share/record?bid=").append(bookId);
        try {
            for (java.util.Map.Entry<String, String> e : messageReq.getAttractMap("", "").entrySet()) {
                url.append('&').append(e.getKey()).append('=').append(java.net.URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            return;
        }
        new HttpRequest().getUrlString(URL.appendURLParam(url.toString()));
    }
}
