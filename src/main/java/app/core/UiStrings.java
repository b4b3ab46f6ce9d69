/*
 * Exposes fixed UI strings as static final fields read from APP resources. All of them are
 * resolved once, when the class is first initialised, so they keep the resource configuration
 * active at that moment and do not follow later changes.
 */
package app.core;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;

/**
 * APP.getResources() must be usable before any field is first touched. If it throws or returns
 * null, class initialisation fails with ExceptionInInitializerError, and later uses of the class
 * throw NoClassDefFoundError.
 */
public class UiStrings {

    /**
     * Touching any single field loads every string below, in declaration order.
     */
    public static final String addBookshelfSuccess = APP.getResources().getString(R.string.add_bookshelf_succ);

    public static final String backupSuccess = APP.getResources().getString(R.string.backup_success);

    public static final String restoreSuccess = APP.getResources().getString(R.string.restore_success);

    public static final String backupError = APP.getResources().getString(R.string.backup_error);

    public static final String restoreError = APP.getResources().getString(R.string.restore_error);

    public static final String waitingBackup = APP.getResources().getString(R.string.waiting_backup);

    public static final String backupData = APP.getResources().getString(R.string.backup_data);

    public static final String onlineBackUp = APP.getResources().getString(R.string.online_back_up);

    public static final String waitingRestore = APP.getResources().getString(R.string.waiting_restore);

    public static final String onlineBackRestore = APP.getResources().getString(R.string.online_back_restore);

    public static final String zhifubaoSubject = APP.getResources().getString(R.string.zhifubao_subject);

    public static final String zhifubaoBody = APP.getResources().getString(R.string.zhifubao_body);

    public static final String chapDownloadIng = APP.getResources().getString(R.string.chap_download_ing);

    public static final String tipNetError = APP.getResources().getString(R.string.tip_net_error);

    public static final String chapDownloadFeeInfo = APP.getResources().getString(R.string.chap_download_fee_infor);

    public static final String chapDownloadBuyFail = APP.getResources().getString(R.string.chap_download_buy_fail);

    public static final String downloadFail = APP.getResources().getString(R.string.download_fail);

    public static final String openingTip = APP.getResources().getString(R.string.opening_tip);

    public static final String packAcceptSuccess = APP.getResources().getString(R.string.pack_accept_success);

    public static final String dealingTip = APP.getResources().getString(R.string.dealing_tip);

    public static final String smsLoginFail = APP.getResources().getString(R.string.sms_login_fail);

    public static final String smsLoginSucc = APP.getResources().getString(R.string.sms_login_succ);

    public static final String authorizeSuccess = APP.getResources().getString(R.string.authorize_sucess);

}
