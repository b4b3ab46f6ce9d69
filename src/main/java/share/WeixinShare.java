/*
 * Builds and sends a WeChat share request for the MessageReq held by ShareBase. share() first
 * checks the network, free space and the installed client's API support, and reports status 6 with
 * a message when any check fails. It then tries a mini program card, only for the WEIXIN target,
 * when ShareConfig enables it and the message qualifies. If that request cannot be built, it falls
 * back to fillMessage, which picks a book, link, image or plain-text payload by the message's
 * runtime type. ShareConfig's JS share path is shared state: shouldShareAsMiniProgram reads it,
 * and initMiniProgramReq clears it in its link and generic branches.
 */
package share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torbedor.iReader.Platform.Share.MessageReq;
import com.torbedor.iReader.Platform.Share.MessageReqBook;
import com.torbedor.iReader.Platform.Share.MessageReqImage;
import com.torbedor.iReader.Platform.Share.MessageReqLink;
import com.torbedor.iReader.Platform.Share.MessageReqNote;
import com.torbedor.iReader.Platform.Share.ShareEnum;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import util.StringUtil;
import app.util.BitmapUtil;
import platform.AppIdUtil;
import platform.WxApiUtil;
import share.ShareConfig;

public class WeixinShare extends ShareBase {

    public final static String LOG_TAG = "SharingWX";
    /**
     * Edge length in pixels of the square thumbnails made by createScaledBitmap below; images are
     * stretched to it whatever their aspect ratio.
     */
    public final static int THUMB_SIZE = 106;

    @Override
    public boolean isSupported() {
        // Always reports support; the checks against the installed client happen later, in
        // share().
        return true;
    }

    public WeixinShare(Context context, MessageReq message) {
        super(context, message);
    }

    /**
     * 当唯一标识为空时，将默认生成一个事务标识
     */
    private String buildTransaction(String prefix) {
        // The current time in milliseconds is appended to the prefix, so prefix "img" at 12345 ms
        // gives "img12345".
        if (prefix == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return prefix + System.currentTimeMillis();
        }
    }

    /**
     * A message qualifies for a mini program card when a JS share path is pending in ShareConfig,
     * or when it is a book message with a nonzero mBookId. The JS path is checked first, so it
     * wins for any message type.
     */
    private boolean shouldShareAsMiniProgram() {
        if (!TextUtils.isEmpty(ShareConfig.getJsSharePath())) {
            LOG.D(LOG_TAG, "js share mini pro = " + ShareConfig.getJsSharePath());
            return true;
        }
        if (messageReq != null && messageReq instanceof MessageReqBook) {
            MessageReqBook messageReqBook = (MessageReqBook) messageReq;
            if (messageReqBook.mBookId != 0) {
                LOG.D(LOG_TAG, "mini pro share local book,  bookId = " + messageReqBook.mBookId);
                return true;
            }
        }
        LOG.D(LOG_TAG, "wx normal share");
        return false;
    }

    /**
     * Fills req with a fresh message whose title and description come from messageReq, then lets
     * the type-specific builder add the payload and transaction; the builder's result is returned.
     */
    private boolean fillMessage(SendMessageToWX.Req req) {
        boolean result = false;
        WXMediaMessage msg = new WXMediaMessage();
        req.message = msg;
        // WEIXIN_FRIEND maps to the timeline scene, and every other target maps to a one-to-one
        // session.
        req.scene = (messageReq.mEnum == ShareEnum.WEIXIN_FRIEND) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        msg.title = messageReq.mTitle;
        msg.description = messageReq.mContent;
        // Book and link messages flagged isShareImage skip their own builders and fall through to
        // the later checks, ending at plain text unless they are also note or image messages.
        if (messageReq instanceof MessageReqBook && !messageReq.isShareImage) {
            result = initBookReq(req, msg);
        } else if (messageReq instanceof MessageReqLink && !messageReq.isShareImage) {
            result = initLinkReq(req, msg);
        } else if (messageReq instanceof MessageReqNote) {
            result = initLocalImageReq(req, msg);
        } else if (messageReq instanceof MessageReqImage) {
            result = initImageReq(req, msg);
        } else {
            WXTextObject textObj = new WXTextObject();
            textObj.text = messageReq.mContent;
            req.transaction = buildTransaction("text");
            // The text payload carries mContent, while the message description switches to
            // mSummary.
            msg.description = messageReq.mSummary;
            msg.mediaObject = textObj;
            result = true;
        }
        return result;
    }

    /**
     * Replaces req's message with a mini program card and always targets a session. It returns
     * false on any exception, so share() falls back to an ordinary message.
     */
    private boolean initMiniProgramReq(SendMessageToWX.Req req) {
        try {
            final WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.miniprogramType =WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
            miniProgramObj.userName = ShareConfig.getUserName();// 小程序原始id
            WXMediaMessage msg = new WXMediaMessage();
            msg.title = messageReq.mTitle;
            msg.description = messageReq.mContent;
            req.transaction = buildTransaction("miniProgram");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            if (messageReq instanceof MessageReqBook) {
                MessageReqBook messageReqBook = (MessageReqBook) this.messageReq;
                // Every {bookId} in the configured template is replaced by the book id, so a
                // template ending in id={bookId} with mBookId 42 ends in id=42.
                miniProgramObj.path = ShareConfig.getPathTemplate().replace("{bookId}", messageReqBook.mBookId + "");
                miniProgramObj.webpageUrl = messageReqBook.mLinkURL;
                Bitmap bm = messageReqBook.getImage();
                // A missing or recycled cover is replaced by the default cover image loaded
                // through VolleyLoader.
                Bitmap tmp = BitmapUtil.isRecycled(bm) ? VolleyLoader.getInstance().get(ShareUtil.getDefaultCoverPath(), 0, 0) : bm;
                msg.thumbData = BitmapUtil.compressToBytes(tmp, 128, true);
                msg.mediaObject = miniProgramObj;
                LOG.D(LOG_TAG, "initWxMiniProReq local book suc ");
                LOG.D(LOG_TAG, "initWxMiniProReq path =  " + miniProgramObj.path);
            } else if (messageReq instanceof MessageReqLink) {
                MessageReqLink messageReqLink = (MessageReqLink) this.messageReq;
                miniProgramObj.path = ShareConfig.getJsSharePath();
                // The pending JS path is cleared right after it is copied, so it applies to one
                // share only.
                ShareConfig.setJsSharePath("");
                miniProgramObj.webpageUrl = messageReqLink.mLinkURL;
                Bitmap bm = messageReqLink.getImage();
                Bitmap tmp = BitmapUtil.isRecycled(bm) ? VolleyLoader.getInstance().get(ShareUtil.getDefaultCoverPath(), 0, 0) : bm;
                msg.thumbData = BitmapUtil.compressToBytes(tmp, 128, true);
                msg.mediaObject = miniProgramObj;
                LOG.D(LOG_TAG, "initWxMiniProReq js suc ");
                LOG.D(LOG_TAG, "initWxMiniProReq path =  " + miniProgramObj.path);
            } else if(messageReq instanceof MessageReq){
                miniProgramObj.path = ShareConfig.getJsSharePath();
                miniProgramObj.webpageUrl = "https://www.reader.example/";
                byte[] thumbBmp =BitmapUtil.compressToBytes(VolleyLoader.getInstance().get(ShareUtil.getDefaultCoverPath(), 0, 0),128,true);
                msg.thumbData = thumbBmp;
                ShareConfig.setJsSharePath("");
                msg.mediaObject = miniProgramObj;
            }else {
                LOG.D(LOG_TAG, "initWxMiniProReq params error ");
                return false;
            }
        } catch (Exception e) {
            LOG.D(LOG_TAG, e.getLocalizedMessage());
            return false;
        }

        return true;
    }

    /**
     * Chooses between sending the local book file as app data and sending a web page card. It
     * returns false on any exception or when the file is too large.
     */
    private boolean initBookReq(SendMessageToWX.Req req, WXMediaMessage msg) {
        try {
            MessageReqBook msgBook = (MessageReqBook) this.messageReq;

            Bitmap bitmap = msgBook.getImage();
            // Falls back to the default cover when the book image is recycled, then scales the
            // result to a THUMB_SIZE square.
            Bitmap thumbBmp = BitmapUtil.isRecycled(bitmap) ? VolleyLoader.getInstance().get(ShareUtil.getDefaultCoverPath(), 0, 0) : bitmap;
            Bitmap thumb = Bitmap.createScaledBitmap(thumbBmp, THUMB_SIZE, THUMB_SIZE, true);

            // 在朋友圈分享书籍时，强制转为web分享连接
            // 本地有文件且是微信好友分享时，把分享类型改为appdata
            if (msgBook.hasFile() && StringUtil.isEmpty(
                    msgBook.mLinkURL) && messageReq.mEnum == ShareEnum.WEIXIN_FRIEND) {
                // For the WEIXIN_FRIEND target, an empty link is filled with the default share
                // URL, which also keeps the next block from taking the file route.
                msgBook.mLinkURL = ShareUtil.getDefaultShareURL();
            }

            if (msgBook.hasFile() && StringUtil.isEmpty(
                    msgBook.mLinkURL) && messageReq.mEnum == ShareEnum.WEIXIN) {
                // 10 * 1024 * 1024 is 10485760 bytes; a larger file is reported through mListener
                // with status 5, and nothing is sent.
                if (FILE.getSize(msgBook.mFilePath) > 10 * 1024 * 1024) {
                    mListener.onShareStatus(messageReq, 5, "");
                    return false;
                }
                // Only the WEIXIN target with a local file and no link reaches here; the file path
                // and the file's name travel in the app data object.
                WXAppExtendObject appData = new WXAppExtendObject();
                req.transaction = buildTransaction("appdata");
                appData.filePath = msgBook.mFilePath;
                appData.extInfo = FILE.getName(msgBook.mFilePath);
                msg.setThumbImage(thumb);
                msg.mediaObject = appData;
            } else {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = msgBook.mLinkURL;
                req.transaction = buildTransaction("webpage");
                msg.thumbData = BitmapUtil.bitmapToBytes(thumb, true);
                // Once its bytes are taken, the thumbnail is recycled; the app data branch above
                // does not recycle it.
                thumb.recycle();
                msg.mediaObject = webpage;
                msg.title = messageReq.mTitle;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void onPrepare() {

    }


    @Override
    public void share() {

        // When Device.getNetType returns -1, the share stops with status 6 and the share_fail text
        // before any API object is created.
        if (Device.getNetType() == -1) {
            notifyStatus(6, mContext.getString(R.string.share_fail));

            return;
        }

        // A configured app id gets its own API instance; without one, WxApiUtil.createApi supplies
        // the default.
        String appId = AppIdUtil.getAppId(mContext, "weixin");
        final IWXAPI api;
        if (TextUtils.isEmpty(appId)) {
            api = WxApiUtil.createApi(mContext);
        } else {
            api = WXAPIFactory.createWXAPI(mContext, appId);
        }

        boolean isSupFriend = WxApiUtil.isFriendSupported(mContext, api);
        boolean isSupMoments = WxApiUtil.isTimelineSupported(mContext, api);
        boolean isSupMiniProgram = WxApiUtil.isMiniProgramSupported(mContext, api);
        // Checks run in a fixed order: free space, then timeline support, then friend support for
        // WEIXIN_FRIEND only. The first failure reports status 6 and returns.
        if (!WxApiUtil.hasEnoughSpace(mContext, api)) {
            notifyStatus(6, mContext.getString(R.string.WXAppInstalled_noSpace));
            return;
        }

        if (!isSupMoments) {
            notifyStatus(6, mContext.getString(R.string.WXAppInstalled_api_low_friend_fail));
            return;
        }

        if (isSupMoments && messageReq.mEnum == ShareEnum.WEIXIN_FRIEND && !isSupFriend) {
            notifyStatus(6, mContext.getString(R.string.WXAppInstalled_api_low_friend_fail));
            return;
        }

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        LOG.D(LOG_TAG,  "shouldShareMiniPro "+ShareConfig.isMiniProShare());
        // The conditions short-circuit, so initMiniProgramReq runs only when the first three hold.
        // It runs before mini program support is checked, so a pending JS path can be consumed
        // even when the client then lacks support and the share ends in status 6.
        if (messageReq.mEnum == ShareEnum.WEIXIN
                && ShareConfig.isMiniProShare()
                && shouldShareAsMiniProgram() &&
                initMiniProgramReq(req)) {
            if (isSupMiniProgram) {
                api.sendReq(req);
            } else {
                notifyStatus(6, mContext.getString(R.string.WXAppInstalled_api_low_friend_fail));
            }
        } else {
            if (fillMessage(req)) {
                if (messageReq.mEnum == ShareEnum.WEIXIN_FRIEND) {
                    // Only WEIXIN_FRIEND shares are recorded, and only after a message was built;
                    // a failed build sends nothing and reports no status here.
                    recordShare();
                }
                api.sendReq(req);
            }
        }
    }

    /**
     * 打开微信小程序页面
     *
     * @param originalId 小程序原始id
     * @param path       小程序页面路径
     * @param type       小程序类型
     */
    public void launchMiniProgram(Context context, String appId, String originalId, String path, int type) {
        Bundle bundle = new Bundle();
        IWXAPI api;
        if (TextUtils.isEmpty(appId)) {
            api = WxApiUtil.createApi(context);
        } else {
            api = WXAPIFactory.createWXAPI(context, appId);
        }


        // hasEnoughSpace ends up true only when there is space, mini program support and a
        // non-empty originalId; otherwise the method returns without sending anything or reporting
        // a status.
        boolean hasEnoughSpace = WxApiUtil.hasEnoughSpace(context, api);
        boolean isSupMiniProgram = WxApiUtil.isMiniProgramSupported(context, api);
        hasEnoughSpace &= isSupMiniProgram;
        hasEnoughSpace &= !TextUtils.isEmpty(originalId);
        LOG.E("wx"," launchMiniProgram "+  hasEnoughSpace);
        if (hasEnoughSpace) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = originalId;
            req.path = path;
            req.miniprogramType = type;
            api.sendReq(req);
        }

    }

    /**
     * Builds an image message with a square thumbnail, using the default cover when the message's
     * image is recycled; only local images get a file path on the image object.
     */
    public boolean initImageReq(SendMessageToWX.Req req, WXMediaMessage msg) {
        try {
            WXImageObject img = new WXImageObject();
            MessageReqImage msgImg = (MessageReqImage) messageReq;
            Bitmap bitmap = msgImg.getImage();
            Bitmap thumbBmp = BitmapUtil.isRecycled(bitmap) ? VolleyLoader.getInstance().get(ShareUtil.getDefaultCoverPath(), 0, 0) : bitmap;
            Bitmap thumb = Bitmap.createScaledBitmap(thumbBmp, THUMB_SIZE, THUMB_SIZE, true);
            if (msgImg.isLocal()) {
                // The local path is resolved with a fresh default API from createApi, not the
                // app-id instance built in share().
                String imgPath = WxApiUtil.getLocalImagePath(mContext, msgImg.mImageURL, WxApiUtil.createApi(mContext));
                img.setImagePath(imgPath);
            }
            msg.thumbData = BitmapUtil.bitmapToBytes(thumb, true);
            req.transaction = buildTransaction("img");
            BitmapUtil.recycle(thumb);
            msg.mediaObject = img;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Builds a web page card for the link. A thumbnail is attached only when the message's image
     * is usable, with no default cover substituted.
     */
    public boolean initLinkReq(SendMessageToWX.Req req, WXMediaMessage msg) {
        try {
            MessageReqLink msgLink = (MessageReqLink) this.messageReq;
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = msgLink.mLinkURL;
            req.transaction = buildTransaction("webpage");
            Bitmap bitmap = msgLink.getImage();
            if (!BitmapUtil.isRecycled(bitmap)) {
                bitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                msg.thumbData = BitmapUtil.bitmapToBytes(bitmap, true);
            }
            BitmapUtil.recycle(bitmap);
            msg.mediaObject = webpage;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Used for note messages; it follows the same steps as initImageReq, and any exception inside
     * returns false.
     */
    public boolean initLocalImageReq(SendMessageToWX.Req req, WXMediaMessage msg) {
        try {
            WXImageObject img = new WXImageObject();
            MessageReqImage msgImg = (MessageReqImage) messageReq;
            Bitmap bitmap = msgImg.getImage();
            Bitmap thumbBmp = BitmapUtil.isRecycled(bitmap) ? VolleyLoader.getInstance().get(ShareUtil.getDefaultCoverPath(), 0, 0) : bitmap;
            Bitmap thumb = Bitmap.createScaledBitmap(thumbBmp, THUMB_SIZE, THUMB_SIZE, true);
            if (msgImg.isLocal()) {
                String imgPath = WxApiUtil.getLocalImagePath(mContext, msgImg.mImageURL, WxApiUtil.createApi(mContext));
                img.setImagePath(imgPath);
            }
            msg.thumbData = BitmapUtil.bitmapToBytes(thumb, true);
            req.transaction = buildTransaction("img");
            BitmapUtil.recycle(thumb);
            msg.mediaObject = img;
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
