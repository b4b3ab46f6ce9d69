package com.torbedor.iReader.Platform.Share;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.vellelor.iReaderFree.R;

/**
 * Hears how a share went: 0 done, 1 cancelled, 5 the book file is too large to send, 6 failed
 * (the message says why). Done shares call the success listener; the rest show a toast.
 */
public class ShareStatus {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_CANCEL = 1;
    public static final int STATUS_FILE_TOO_LARGE = 5;
    public static final int STATUS_FAIL = 6;

    public int mBookId;
    public OnShareSuccessListener mSuccessListener;

    public void setmBookId(int bookId) {
        mBookId = bookId;
    }

    public void onShareStatus(MessageReq req, int status, String msg) {
        switch (status) {
            case STATUS_SUCCESS:
                if (mSuccessListener != null) {
                    mSuccessListener.onShareSuccesss();
                }
                break;
            case STATUS_FILE_TOO_LARGE:
                APP.showToast(R.string.share_file_too_large);
                break;
            default:
                if (!TextUtils.isEmpty(msg)) {
                    APP.showToast(msg);
                }
                break;
        }
    }
}
