package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.vellelor.iReaderFree.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import share.NoteShareDialog;
import share.ShareBase;
import share.ShareTypeItem;
import share.WeixinShare;

/**
 * Starts shares: shareBook opens the share sheet (UIShare) for a book; onShare sends a message to
 * the target the user picked and keeps that share (getmBase) until the next one or recycle().
 */
public class Share {
    private static volatile Share sInstance;
    private ShareBase mBase;

    public static Share getInstance() {
        if (sInstance == null) {
            synchronized (Share.class) {
                if (sInstance == null) {
                    sInstance = new Share();
                }
            }
        }
        return sInstance;
    }

    /**
     * Opens the share sheet for the book; pos names where the share started (ShareUtil) and
     * comment, when given, is the text shared with the book's page.
     */
    public void shareBook(Activity activity, String bookId, String bookName, String pos, String comment) {
        if (activity == null) {
            return;
        }
        String link = URL.appendURLParam(URL.URL_SHARE_BASE + "/share/book?bid=" + bookId + "&pos=" + pos);
        int id = 0;
        try {
            id = Integer.parseInt(bookId);
        } catch (Exception e) {
            LOG.e(e);
        }
        String title = TextUtils.isEmpty(bookName) ? "" : "《" + bookName + "》";
        MessageReqBook req = new MessageReqBook(title, TextUtils.isEmpty(comment) ? title : comment, title, pos,
                ShareUtil.TYPE_BOOK, link, id > 0 ? URL.appendURLParam(URL.URL_COVER_DOWNLOAD + id) : null, null, id);
        req.mBookName = bookName;
        req.comment = comment;
        UIShare sheet = new UIShare(activity);
        sheet.setmBookId(id);
        sheet.setShareData(req);
        sheet.show();
    }

    /** The targets the share sheet offers, in order (Weibo only while its SDK is on). */
    public List<ShareTypeItem> getShareTypes() {
        Context c = APP.getAppContext();
        List<ShareTypeItem> types = new ArrayList<ShareTypeItem>();
        types.add(new ShareTypeItem("weixin", "微信", c.getString(R.string.share_weixin), null));
        types.add(new ShareTypeItem("weixin_friend", "朋友圈", c.getString(R.string.share_weixin_friend), null));
        // the Weibo SDK is one the user can turn off (SDK switches in the settings)
        if (com.torbedor.iReader.plugin.PluginRely.getSPBoolean("sdk_manager_weibo_status", true)) {
            types.add(new ShareTypeItem("sina", "微博", c.getString(R.string.share_sina), null));
        }
        types.add(new ShareTypeItem("image", "图片", c.getString(R.string.share_image), null));
        types.add(new ShareTypeItem("save", "保存", c.getString(R.string.share_save), null));
        types.add(new ShareTypeItem("other", "更多", c.getString(R.string.share_other), null));
        return types;
    }

    public void onShare(Activity activity, ShareEnum shareEnum, MessageReq req, ShareStatus status) {
        onShare(activity, shareEnum, req, status, true);
    }

    /**
     * Sends req to the target. With pick set, a note (NOTE) first opens the note share card for
     * the user to pick a template and a target; without it a note goes to the apps of the device.
     */
    public void onShare(Activity activity, ShareEnum shareEnum, MessageReq req, ShareStatus status, boolean pick) {
        if (activity == null || shareEnum == null || req == null) {
            return;
        }
        req.mEnum = shareEnum;
        switch (shareEnum) {
            case NOTE:
                if (!pick) {
                    mBase = new IntentShare(activity, req, null);
                    break;
                }
                if (req instanceof MessageReqNote) {
                    new NoteShareDialog(activity, NoteShareDialog.DEFAULT_STYLE, null,
                            ShareUtil.getBundleFromReq((MessageReqNote) req), req.mShareType).show();
                } else {
                    UIShare sheet = new UIShare(activity);
                    sheet.setShareData(req);
                    sheet.show();
                }
                return;
            case IMAGE:
                if (req instanceof MessageReqBook) {
                    shareBookImage(activity, (MessageReqBook) req);
                    return;
                }
                mBase = new IntentShare(activity, req, null);
                break;
            case WEIXIN:
            case WEIXIN_FRIEND:
                mBase = new WeixinShare(activity, req);
                break;
            case SINA:
                mBase = new IntentShare(activity, req, WeiboShareActivity.class);
                break;
            default:
                mBase = new IntentShare(activity, req, null);
                break;
        }
        mBase.setListener(status);
        if (status != null && status.mBookId != 0) {
            mBase.bookId = status.mBookId;
        }
        mBase.onPrepare();
        mBase.share();
    }

    /**
     * The book as a picture (its cover over the recommendation sentence) in a share sheet of its
     * own: there the picture is what goes out, and it can be saved too.
     */
    private void shareBookImage(Activity activity, MessageReqBook req) {
        ShareBookImageView picture = new ShareBookImageView(activity);
        android.graphics.Bitmap cover = req.isLocal() ? req.getImage() : null;
        picture.setCover(cover != null ? cover : app.util.BitmapUtil.getDefaultCover(0));
        UIShare sheet = new UIShare(activity);
        sheet.setShareImage(true);
        sheet.setmBookId(req.mBookId);
        sheet.setShareData(picture, req);
        sheet.show();
    }

    public ShareBase getmBase() {
        return mBase;
    }

    public void recycle() {
        mBase = null;
    }

    /** The Alipay share came back done. */
    public void onShareApSuccess() {
        if (mBase != null) {
            mBase.notifyStatus(ShareStatus.STATUS_SUCCESS, "");
        }
    }

    /** The Weibo share came back: 1 done, -1 cancelled, 0 failed. */
    public void onShareWeiboCallback(int result) {
        if (mBase == null) {
            return;
        }
        if (result == 1) {
            mBase.recordShare();
            mBase.notifyStatus(ShareStatus.STATUS_SUCCESS, "");
        } else if (result == -1) {
            mBase.notifyStatus(ShareStatus.STATUS_CANCEL, "");
        } else {
            mBase.notifyStatus(ShareStatus.STATUS_FAIL, APP.getString(R.string.share_fail));
        }
    }

    /**
     * A share handed on by intent: to the Weibo activity (status text and picture path), or else to the apps of the device that take shared text
     * and pictures.
     */
    static class IntentShare extends ShareBase {
        private final Class<?> target;

        IntentShare(Context context, MessageReq message, Class<?> target) {
            super(context, message);
            this.target = target;
        }

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public void onPrepare() {
        }

        String text() {
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(messageReq.mContent)) {
                sb.append(messageReq.mContent);
            } else if (!TextUtils.isEmpty(messageReq.mSummary)) {
                sb.append(messageReq.mSummary);
            }
            if (messageReq instanceof MessageReqLink && !TextUtils.isEmpty(((MessageReqLink) messageReq).mLinkURL)) {
                sb.append(' ').append(((MessageReqLink) messageReq).mLinkURL);
            }
            return sb.toString().trim();
        }

        String picture() {
            if (messageReq instanceof MessageReqImage && ((MessageReqImage) messageReq).isLocal()) {
                return ((MessageReqImage) messageReq).mImageURL;
            }
            return "";
        }

        @Override
        public void share() {
            Intent intent;
            if (target != null) {
                intent = new Intent(mContext, target);
                intent.putExtra("status", text());
                intent.putExtra("pic", picture());
            } else {
                Intent send = new Intent(Intent.ACTION_SEND);
                String pic = picture();
                if (!TextUtils.isEmpty(pic) && FILE.isExist(pic)) {
                    send.setType("image/*");
                    send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(pic)));
                } else {
                    send.setType("text/plain");
                }
                send.putExtra(Intent.EXTRA_SUBJECT, messageReq.mTitle);
                send.putExtra(Intent.EXTRA_TEXT, text());
                intent = Intent.createChooser(send, messageReq.mTitle);
            }
            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                LOG.e(e);
                notifyStatus(ShareStatus.STATUS_FAIL, mContext.getString(R.string.share_fail));
            }
        }
    }
}
