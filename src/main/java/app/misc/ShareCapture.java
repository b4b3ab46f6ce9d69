/*
 * Turns a web page into an image, driven by a JSON attribute object; the image is saved to the
 * gallery, shared, or both. loadPage posts an HtmlCaptureTask that loads imgUrl into the host
 * WebView and sizes the view to the page height reported through a JavaScript bridge. It stores
 * the bean, type, target path and a timeout marker as view tags, and if the image already exists
 * it shares or copies it at once. share later posts a ShareTask that reads those tags, snapshots
 * the WebView, writes the image and opens the share dialog.
 */
package app.misc;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Share.MessageReqImage;
import com.torbedor.iReader.Platform.Share.OnShareSuccessListener;
import com.torbedor.iReader.Platform.Share.UIShare;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

import app.util.BitmapUtil;
import util.StringUtil;

public class ShareCapture {

    public static final int TYPE_NONE = -1;

    /**
     * The type decides what happens to the finished image. SAVE copies it to the gallery, SHARE
     * opens a share dialog, SAVE_AND_SHARE does both, and CAPTURE only writes the file, with no
     * dialog or timeout toast.
     */
    public static final int TYPE_SAVE = 0;
    public static final int TYPE_SHARE = 1;
    public static final int TYPE_SAVE_AND_SHARE = 2;
    public static final int TYPE_CAPTURE = 3;

    public final ShareBean shareBean;
    public final String imgUrl;
    public ShareTask shareTask;
    public WebView webView;
    public WebView captureView;

    public ShareCapture(JSONObject attr, WebView webView) {
        this.webView = webView;
        imgUrl = attr.optString("imgUrl");
        int maxSize = attr.optInt("maxSize");
        int type = attr.optInt("type");
        int readyTime = attr.optInt("readyTime");
        // The JSON key shareType goes to the constructor's scale parameter, which stores it in
        // shareType; ShareBean.scale stays 0.
        String scale = attr.optString("shareType");
        String pos = attr.optString("pos");
        String title = attr.optString("title");
        String content = attr.optString("content");
        String linkUrl = attr.optString("linkUrl");
        String shareCallBack = attr.optString("shareCallBack");
        attr.optJSONObject("attr");
        shareBean = new ShareBean(imgUrl, readyTime, maxSize, type, scale, pos, title, content, linkUrl, shareCallBack);
    }

    /**
     * Nothing is posted unless there is a WebView and a non-empty imgUrl.
     */
    public void loadPage() {
        if (webView != null && !StringUtil.isEmpty(imgUrl)) {
            HtmlCaptureTask loadPageTask = new HtmlCaptureTask(webView, imgUrl, shareBean);
            IreaderApplication.getInstance().getMainHandler().post(loadPageTask);
        }
    }

    /**
     * Example: with waitPageLoaded false, a new ShareTask always runs 200 ms later. With true, one
     * runs only if the previous task's dialog was open, after that dialog is dismissed.
     */
    public void share(boolean waitPageLoaded) {
        boolean dialogShowing = false;
        // Running the old task again dismisses its open dialog
        if (shareTask != null && shareTask.isShowing()) {
            dialogShowing = shareTask.isShowing();
            IreaderApplication.getInstance().getMainHandler().post(shareTask);
        }
        if ((waitPageLoaded && dialogShowing) || !waitPageLoaded) {
            // A new task is needed because a ShareTask that has opened a dialog only dismisses it
            // when it runs again.
            shareTask = new ShareTask(webView, captureView, shareBean);
            IreaderApplication.getInstance().getMainHandler().postDelayed(shareTask, 200);
        }
    }

    public void setCaptureView(WebView webView) {
        this.captureView = webView;
    }

    public static class ShareBean {
        public String imgUrl;
        /**
         * Seconds that HtmlCaptureTask waits before it treats the capture as timed out.
         */
        public int readyTime;
        public float scale;
        public int maxSize;
        public int type;
        public String shareType;
        public String pos;
        public String title;
        public String content;
        public String linkUrl;
        public String shareCallBack;

        public ShareBean(String imgUrl, int readyTime, int maxSize, int type, String scale, String pos,
                         String title, String content, String linkUrl, String shareCallBack) {
            this.imgUrl = imgUrl;
            this.readyTime = readyTime;
            this.maxSize = maxSize;
            this.type = type;
            this.shareType = scale;
            this.pos = pos;
            this.title = title;
            this.content = content;
            this.linkUrl = linkUrl;
            this.shareCallBack = shareCallBack;
        }
    }

    public static class HtmlCaptureTask implements Runnable {

        public WebView webView;
        public String url;
        public ShareBean bean;

        public HtmlCaptureTask(WebView webView, String url, ShareBean bean) {
            this.webView = webView;
            this.url = url;
            this.bean = bean;
        }

        /**
         * JavaScript expressions whose values onPageFinished sends back through the bridge; the
         * expression text also serves as the tag.
         */
        public final String[] scripts = new String[]{"document.body.clientHeight"};
        public int waitTime;

        @Override
        public void run() {
            if (webView != null) {
                // JavaScript must be enabled for the onPageFinished calls to reach heightBridge,
                // which the page sees as "mobile".
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.addJavascriptInterface(heightBridge, "mobile");

                webView.setWebViewClient(pageClient);
                webView.setWebChromeClient(null);
                // This path is both the cache check and the path ShareTask later passes to
                // Util.saveImageToTmp and copies to the gallery.
                final String path = Util.getCapturedHtmlImagePath(url);
                if (!FILE.isExist(path)) {
                    // When Device.getNetType() returns -1, save and share types show a toast and
                    // stop, and TYPE_CAPTURE stops silently. Otherwise only the non-capture types
                    // show a progress dialog.
                    if (bean.type != TYPE_CAPTURE) {
                        if (Device.getNetType() == -1) {
                            PluginRely.showToast(R.string.open_book_drm_no_net);
                            return;
                        }
                        APP.showProgressDialog("正在生成图片...");
                    } else if (Device.getNetType() == -1) {
                        return;
                    }
                    webView.loadUrl(url);
                    // ShareTask holds no reference to this task, so it learns the bean, type and
                    // path from these tags. The empty over_time tag marks the capture as still in
                    // time.
                    webView.setTag(R.id.html_capture_image_bean, bean);
                    webView.setTag(R.id.html_capture_image_type, bean.type);
                    webView.setTag(R.id.html_capture_image_path, path);
                    webView.setTag(R.id.html_capture_image_over_time, "");
                    // After readyTime seconds (5 becomes 5000 ms), the dialog is hidden. If no
                    // image exists at path by then, the over_time tag gets the path so any later
                    // ShareTask aborts, and the visible types get a toast.
                    IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            APP.hideProgressDialog();
                            if (!FILE.isExist(path)) {
                                if (webView != null) {
                                    webView.setTag(R.id.html_capture_image_over_time, path);
                                }
                                switch (bean.type) {
                                    case TYPE_SAVE:
                                    case TYPE_SHARE:
                                    case TYPE_SAVE_AND_SHARE:
                                        if (Device.getNetType() == -1) {
                                            PluginRely.showToast(R.string.open_book_drm_no_net);
                                        } else {
                                            PluginRely.showToast("网络忙...稍后再试~");
                                        }
                                        break;
                                    case TYPE_CAPTURE:
                                        break;
                                }
                            }
                        }
                    }, bean.readyTime * 1000);
                } else {
                    // A cached image skips loading the page. It is shared from disk, and it is
                    // copied to the gallery only when no gallery copy exists.
                    if (bean.type == TYPE_SHARE || bean.type == TYPE_SAVE_AND_SHARE) {
                        UIShare mShare = new UIShare(APP.getCurrActivity());
                        ImageView imageView = new ImageView(APP.getAppContext());
                        imageView.setImageBitmap(VolleyLoader.getInstance().get(path, 0, 0));
                        MessageReqImage msg = new MessageReqImage(bean.title, bean.content, "", bean.pos,
                                bean.shareType, path, bean.linkUrl);
                        mShare.setShareData(imageView, msg);
                        mShare.show();
                    }
                    if (bean.type == TYPE_SAVE || bean.type == TYPE_SAVE_AND_SHARE) {
                        if (!FILE.isExist(Util.getGalleryImagePath(path))) {
                            Util.copyImageToGallery(APP.getAppContext(), path);
                        }
                    }
                }
            }
        }

        public class HeightJsBridge {
            /**
             * Called from page JavaScript. Android runs JavascriptInterface methods off the main
             * thread, so the resize is posted to the main handler.
             */
            @JavascriptInterface
            @VersionCode(7610000)
            public void onGetWebContentHeight(String tag, int height) {
                String result = tag + " " + height;
                if ("document.body.clientHeight".equals(tag)) {
                    // pageHeight is static, so the last reported height is shared by every
                    // HtmlCaptureTask.
                    pageHeight = height;
                    IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Full width and the reported page height make the view as tall as the
                            // page content.
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, height);
                            webView.setLayoutParams(params);
                        }
                    });
                }
            }
        }

        public static int pageHeight;
        public final HeightJsBridge heightBridge = new HeightJsBridge();
        public final WebViewClient pageClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                for (String script : scripts) {
                    // For the one script, this loads
                    // javascript:mobile.onGetWebContentHeight("document.body.clientHeight",document.body.clientHeight).
                    // That passes the expression text as the tag and its evaluated value as the
                    // height.
                    view.loadUrl("javascript:mobile.onGetWebContentHeight(\"" + script + "\"," + script + ")");
                }
            }
        };
    }

    public static class ShareTask implements Runnable {

        public final ShareBean bean;
        public final WebView webView;
        public final WebView captureView;
        public UIShare shareDialog;

        public ShareTask(WebView webView, WebView captureView, ShareBean bean) {
            this.webView = webView;
            this.captureView = captureView;
            this.bean = bean;
        }

        /**
         * Once shareDialog exists, the task does nothing else when run; share's repost of an old
         * task depends on this.
         */
        @Override
        public void run() {
            if (shareDialog != null) {
                shareDialog.dismiss();
                return;
            }
            int type;
            String path;
            String overTime;
            try {
                // If HtmlCaptureTask has not tagged the view yet, the null type tag fails to unbox
                // and the Throwable catch returns, so nothing is shared.
                type = (Integer) webView.getTag(R.id.html_capture_image_type);
                path = (String) webView.getTag(R.id.html_capture_image_path);
                overTime = (String) webView.getTag(R.id.html_capture_image_over_time);
                ShareBean mBean = (webView.getTag(R.id.html_capture_image_bean) != null
                        && webView.getTag(R.id.html_capture_image_bean) instanceof ShareBean)
                        ? (ShareBean) webView.getTag(R.id.html_capture_image_bean) : null;

                // The tagged bean, set by the most recent HtmlCaptureTask, overrides this task's
                // own values.
                if (mBean != null) {
                    bean.imgUrl = mBean.imgUrl;
                    bean.readyTime = mBean.readyTime;
                    bean.scale = mBean.scale;
                    bean.maxSize = mBean.maxSize;
                    bean.type = mBean.type;
                    bean.shareType = mBean.shareType;
                    bean.pos = mBean.pos;
                    bean.title = mBean.title;
                    bean.content = mBean.content;
                    bean.shareCallBack = mBean.shareCallBack;
                    bean.linkUrl = mBean.linkUrl;
                }

                // A non-empty over_time means the timeout has already fired and told the user, so
                // no late image is produced.
                if (!StringUtil.isEmpty(overTime)) return;
            } catch (Throwable e) {
                return;
            }
            Bitmap bmp;
            try {
                bmp = Util.getWebViewBitmap(APP.getAppContext(), webView);
            } catch (OutOfMemoryError | Exception e) {
                return;
            }
            if (!StringUtil.isEmpty(overTime)) return;
            if (BitmapUtil.isInvalid(bmp)) return;
            String savePath = Util.saveImageToTmp(APP.getAppContext(), path, bmp);
            if (StringUtil.isEmpty(savePath)) return;
            if (!StringUtil.isEmpty(overTime)) return;
            // The gallery copy is made from path, while the share dialog below uses the returned
            // savePath.
            if (type == TYPE_SAVE || type == TYPE_SAVE_AND_SHARE) {
                Util.copyImageToGallery(APP.getAppContext(), path);
            }
            APP.hideProgressDialog();
            if (type == TYPE_SHARE || type == TYPE_SAVE_AND_SHARE) {
                if (!StringUtil.isEmpty(overTime)) return;
                shareDialog = new UIShare(APP.getCurrActivity());
                ImageView imageView = new ImageView(APP.getAppContext());
                imageView.setImageBitmap(bmp);
                MessageReqImage msg = new MessageReqImage(bean.title, bean.content, "", bean.pos,
                        bean.shareType, savePath, bean.linkUrl);
                shareDialog.setShareData(imageView, msg);
                // After a successful share, the page's named callback runs in captureView on the
                // main thread; for example, shareCallBack "onShared" becomes
                // "javascript:onShared()". Nothing runs without a captureView or a callback name.
                shareDialog.setOnShareSuccessListener(new OnShareSuccessListener() {
                    @Override
                    public void onShareSuccesss() {
                        if (captureView != null && bean != null && !TextUtils.isEmpty(bean.shareCallBack)) {
                            final String callback = "javascript:" + bean.shareCallBack + "()";
                            IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    captureView.loadUrl(callback);
                                }
                            });
                        }
                    }
                });
                shareDialog.show();
            }
        }

        /**
         * False until a dialog has been created.
         */
        public boolean isShowing() {
            return shareDialog != null ? shareDialog.isShowing() : false;
        }
    }
}
