package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.vellelor.iReaderFree.R;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import app.util.BitmapUtil;
import share.NoteShareDialog;
import share.ShareType;
import share.ShareTypeItem;

/**
 * Where a share started (pos) and what it is (type), as sent with it, and the small tools of the
 * share sheet.
 */
public class ShareUtil {
    /** The reader's "more" menu. */
    public static final String POS_READING_MENU = "reading_menu";
    public static final String POS_READING = "reading";
    public static final String POS_CLOUDNOTE = "cloudnote";
    public static final String TYPE_NOTE = "note";
    public static final String TYPE_BOOK = "book";

    public static String getPosReadingMenu() {
        return POS_READING_MENU;
    }

    public static String getPosReading() {
        return POS_READING;
    }

    public static String getPosCloudnote() {
        return POS_CLOUDNOTE;
    }

    public static String getTypeNote() {
        return TYPE_NOTE;
    }

    /** Drops the targets of this key from the list. */
    public static void removeKey(List<? extends ShareType> types, String key) {
        if (types == null) {
            return;
        }
        for (Iterator<? extends ShareType> it = types.iterator(); it.hasNext(); ) {
            ShareType t = it.next();
            if (t != null && key != null && key.equals(t.key)) {
                it.remove();
            }
        }
    }

    /** Puts the picture in the device's album and says whether it went. */
    public static boolean saveBitmapToAlbum(Bitmap bitmap) {
        boolean saved = false;
        if (!BitmapUtil.isRecycled(bitmap)) {
            try {
                saved = MediaStore.Images.Media.insertImage(APP.getAppContext().getContentResolver(), bitmap,
                        "share_" + System.currentTimeMillis(), null) != null;
            } catch (Exception e) {
                LOG.e(e);
            }
        }
        if (saved) {
            APP.showToast(R.string.share_save_succ);
        } else {
            APP.showToast(R.string.share_save_fail);
        }
        return saved;
    }

    /** A file of the default cover, for shares of a book that has no picture of its own. */
    public static String getDefaultCoverPath() {
        String path = PATH.getCacheDir() + "share_default_cover.jpg";
        if (!FILE.isExist(path)) {
            BitmapUtil.saveBitmap(BitmapUtil.getDefaultCover(0), path, 90);
        }
        return path;
    }

    /** The app's page on the share server, for a book without a page of its own. */
    public static String getDefaultShareURL() {
        return URL.appendURLParam(URL.URL_SHARE_BASE + "/share/app");
    }

    /** The query parameters of an address, decoded. */
    public static Bundle parseUrl(String url) {
        Bundle values = new Bundle();
        if (url == null) {
            return values;
        }
        int q = url.indexOf('?');
        int hash = url.indexOf('#');
        String query = url.substring(q < 0 ? (hash < 0 ? url.length() : hash + 1) : q + 1);
        for (String pair : query.split("[&#]")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                values.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                LOG.e(e);
            }
        }
        return values;
    }
    /** The key of the target at this place of the note card's list (which has no "image"). */
    public static String getShareType(int position) {
        List<ShareTypeItem> types = Share.getInstance().getShareTypes();
        removeKey(types, "image");
        return position >= 0 && position < types.size() ? types.get(position).key : "";
    }

    /** A QR code (sizeDp wide) of the book's page on the share server. */
    public static Bitmap getDrCodeBitmap(Context context, String bookId, int sizeDp) {
        int size = Util.dipToPixel2(context, sizeDp);
        try {
            BitMatrix m = new QRCodeWriter().encode(URL.appendURLParam(URL.URL_SHARE_BASE + "/share/book?bid=" + bookId),
                    BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /** The note share card's arguments for this note. */
    public static Bundle getBundleFromReq(MessageReqNote req) {
        return NoteShareDialog.buildShareBundleWithType(req.mTitle, req.mBookName, req.mBookId, req.mChapterId, req.chapterName,
                req.mSummary, req.mContent, req.mAuthor, null, req.mImageURL, req.mIconPath, req.topicId, 0, req.mNoteType);
    }

    /** The note the card's arguments describe, to share. */
    public static MessageReqNote getReqFromBundle(Bundle args) {
        MessageReqNote req = new MessageReqNote(args.getString(NoteShareDialog.TITLE_KEY), args.getString(NoteShareDialog.DIGEST_KEY),
                args.getString(NoteShareDialog.IDEA_KEY), POS_READING, TYPE_NOTE, args.getString(NoteShareDialog.IMAGE_URL_KEY));
        req.mBookId = args.getString(NoteShareDialog.BOOK_ID_KEY);
        req.mBookName = args.getString(NoteShareDialog.BOOK_NAME_KEY);
        req.mAuthor = args.getString(NoteShareDialog.AUTHOR_KEY);
        req.mChapterId = args.getString(NoteShareDialog.CHAPTER_ID_KEY);
        req.chapterName = args.getString(NoteShareDialog.CHAPTER_NAME_KEY);
        req.mIconPath = args.getString(NoteShareDialog.IMAGE_PATH_KEY);
        req.topicId = args.getString(NoteShareDialog.TOPIC_ID_KEY);
        req.mNoteType = args.getInt(NoteShareDialog.IDEA_TYPE_KEY);
        req.isHideEdit = true;
        return req;
    }
}
