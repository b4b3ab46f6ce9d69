/*
 * Requests the close-order popup data for a book and hands it to a listener. fetchCloseOrder
 * builds a GET URL from the book id and book type and sends it through HttpRequest. The event
 * callback turns the reply into a listener call: a reply whose JSON "code" is 0 has its "body"
 * parsed by fastjson into a CloseOrderBean for onSuccess, while a transport error, a non-zero code
 * or a parse failure goes to onError. CloseOrderBean can be passed on both as Serializable and as
 * Parcelable.
 */
package com.torbedor.iReader.online;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import app.http.HttpEvent;
import app.http.HttpEventListener;
import app.http.HttpRequest;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 退出订单获取类
 */
public class CloseOrderFetcher {
    /**
     * Public and read only when the reply arrives, so it may be replaced or set to null meanwhile;
     * every callback path checks it for null first.
     */
    public CloseOrderListener listener;

    public CloseOrderFetcher(CloseOrderListener listener) {
        this.listener = listener;
    }

    public void fetchCloseOrder(String bookId, int book_type) {
        // bid and book_type are the only query parameters added here; URL.appendURLParamNoSign
        // extends the URL further before it is requested and logged.
        String url = PluginRely.URL_BASE_PHP + "/welfare/popup/order_close" + "?bid=" + bookId + "&book_type=" + book_type;
        HttpRequest request = new HttpRequest();
        request.setEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int eventType, Object param) {
                switch (eventType) {
                    // Event type 0 is reported to the listener as an error.
                    case 0:
                        if (listener != null) {
                            listener.onError();
                        }
                        break;
                    case 5:
                        // Event type 5 carries the response text; a null param produces no
                        // callback at all, so the listener hears nothing in that case.
                        if (param != null) {
                            try {
                                JSONObject jsonObject = new JSONObject((String) param);
                                int code = jsonObject.optInt("code");
                                LOG.D("CloseOrder", "响应数据: " + param);
                                if (code == 0) {
                                    String data = jsonObject.optString("body");
                                    // fastjson fills the bean's public fields by matching JSON
                                    // keys to field names, so the field names must stay as they
                                    // are to keep that mapping.
                                    CloseOrderBean closeOrderBean = JSON.parseObject(data, CloseOrderBean.class);
                                    if (listener != null) {
                                        listener.onSuccess(closeOrderBean);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onError();
                                    }
                                }
                            } catch (Exception e) {
                                LOG.e(e);
                                if (listener != null) {
                                    listener.onError();
                                }
                            }
                        }
                        break;
                }
            }
        });

        request.getUrlString(URL.appendURLParamNoSign(url));
        LOG.D("CloseOrder", "请求接口: " + URL.appendURLParamNoSign(url));
    }

    public interface CloseOrderListener {
        void onSuccess(CloseOrderBean closeOrderBean);
        void onError();
    }

    /**
     * The public fields are reached both by fastjson and by the parcel code, and fastjson builds
     * instances through the no-argument constructor.
     */
    public static class CloseOrderBean implements Serializable, Parcelable {
        public String pop_url;
        public int frequency;
        public String pictrue_url;
        public int marketing_type;
        public String id;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the read order in CloseOrderBean(Parcel): string,
            // int, string, int, string. Any change must be made in both places.
            dest.writeString(pop_url);
            dest.writeInt(frequency);
            dest.writeString(pictrue_url);
            dest.writeInt(marketing_type);
            dest.writeString(id);
        }

        public static final Creator<CloseOrderBean> CREATOR = new Creator<CloseOrderBean>() {
            @Override
            public CloseOrderBean createFromParcel(Parcel source) {
                return new CloseOrderBean(source);
            }

            @Override
            public CloseOrderBean[] newArray(int size) {
                return new CloseOrderBean[size];
            }
        };

        public CloseOrderBean(Parcel source) {
            this.pop_url = source.readString();
            this.frequency = source.readInt();
            this.pictrue_url = source.readString();
            this.marketing_type = source.readInt();
            this.id = source.readString();
        }

        public CloseOrderBean() {
        }

        @Override
        public String toString() {
            return "CloseOrderBean{" +
                    "pop_url='" + pop_url + '\'' +
                    ", frequency=" + frequency +
                    ", pictrue_url='" + pictrue_url + '\'' +
                    ", marketing_type=" + marketing_type +
                    ", id='" + id + '\'' +
                    '}';
        }
    }

}
