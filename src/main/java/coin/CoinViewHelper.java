package coin;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torbedor.iReader.module.idriver.ad.IPluginView;
import com.torbedor.iReader.module.proxy.BookBrowserProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;

/**
 * Talks to the reader's coin count-down plugin view: actions go to the view as command bundles,
 * and the count-down runs from a start (5) or resume (2) until a pause (3), hide (4) or destroy (7).
 */
public class CoinViewHelper {
    private static boolean counting;

    public static void sendAction(Object view, int action) {
        if (action == 5 || action == 2) {
            counting = true;
        } else if (action == 3 || action == 4 || action == 7) {
            counting = false;
        }
        if (view instanceof IPluginView) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "command_coin_action");
            bundle.putInt("param_action", action);
            ((IPluginView) view).transact(bundle, null);
        }
    }

    public static boolean isCounting() {
        return counting;
    }

    /** The voucher offer is the plugin's page; without the reader plugin nothing is offered. */
    public static void showVoucherDialog(Fragment fragment, String bookId, String bookName, AlertDialogController controller) {
        BookBrowserProxy proxy = ProxyFactory.createProxy(BookBrowserProxy.class);
        if (proxy == null || fragment.getActivity() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("transact_command", "command_show_voucher_dialog");
        bundle.putString("param_book_id", bookId);
        bundle.putString("param_book_name", bookName);
        proxy.transact(bundle, null);
    }
}
