package fee;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpChannel;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import logging.BehaviorLogger;

/**
 * Voucher support of the open book's paid chapters (asked from the server, by chapter number)
 * and the book's pay type ("None" until set; "PayWithOutVoucher" once paid without voucher).
 */
public class ChapterFeeLogger {
    public enum VoucherState {SupportVoucher, NotSupportVoucher}

    public interface VoucherCallback {
        void onResult(boolean supportVoucher, boolean payByVoucher);
    }

    public static final String PAY_NONE = "None";
    public static final String PAY_WITHOUT_VOUCHER = "PayWithOutVoucher";
    public static final String PAY_WITH_VOUCHER = "PayWithVoucher";
    public static final Map<Integer, VoucherState> voucherStates = new ConcurrentHashMap<>();

    public static Map<Integer, VoucherState> supportVoucherTypeMap() {
        return voucherStates;
    }

    public static void recordAutoOrder(int chapterId, boolean auto) {
        BehaviorLogger.getInstance().log("chapFee,order,chapter=" + chapterId + ",auto=" + auto);
    }

    public static void markChapter(int chapterId, boolean byDialog) {
        BehaviorLogger.getInstance().log("chapFee,order,chapter=" + chapterId + ",dialog=" + byDialog);
    }

    public static String autoBuyState(String bookId) {
        return SPHelper.getInstance().getString("pay_type_" + bookId, PAY_NONE);
    }

    public static void markNonVoucherPaid(String bookId) {
        SPHelper.getInstance().setString("pay_type_" + bookId, PAY_WITHOUT_VOUCHER);
    }

    /** Remembers whether the book's chapters take vouchers; a book without them waits for the user's choice. */
    public static void savePayType(int bookId, boolean supportVoucher) {
        SPHelper.getInstance().setString("pay_type_" + bookId, supportVoucher ? PAY_WITH_VOUCHER : PAY_NONE);
    }

    /** The user lets vouchers be used without asking. */
    public static boolean isVoucherSwitchOn() {
        return SPHelper.getInstance().getBoolean("voucher_switch_on", false);
    }

    public static boolean hasVoucherState(int chapterId) {
        return voucherStates.containsKey(chapterId);
    }

    public static void setShowBuyState(int bookId, boolean show) {
        SPHelper.getInstance().setBoolean("show_buy_state_" + bookId, show);
    }

    public static void requestVoucherSupport(String bookId, final String chapter, final VoucherCallback callback) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((http, event, data) -> {
            if (event != HttpChannel.EVENT_STRING) {
                return;
            }
            try {
                JSONObject json = new JSONObject(String.valueOf(data));
                boolean support = json.getBoolean("support");
                voucherStates.put(Integer.parseInt(chapter), support ? VoucherState.SupportVoucher : VoucherState.NotSupportVoucher);
                callback.onResult(support, json.optBoolean("payByVoucher"));
            } catch (Exception e) {
                BehaviorLogger.getInstance().log("chapFee,voucher,error=" + e);
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_BASE_PHP + "/chapter/voucher?bookId=" + bookId + "&chapterId=" + chapter));
    }

    public static void clear() {
        voucherStates.clear();
    }
}
