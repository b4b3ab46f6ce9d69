package fee;

import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * The OK button of the recharge offer dialog: sends the chosen pay type (BookFeeHandler.onRechargeOkClick).
 */
public final class FeeOkClickListener implements View.OnClickListener {
    private final BookFeeHandler handler;
    private final AlertDialog dialog;
    private final int index;
    private final Integer typeId;
    private final Integer itemId;

    public FeeOkClickListener(BookFeeHandler handler, AlertDialog dialog, int index, Integer typeId, Integer itemId) {
        this.handler = handler;
        this.dialog = dialog;
        this.index = index;
        this.typeId = typeId;
        this.itemId = itemId;
    }

    @Override
    public void onClick(View view) {
        BookFeeHandler.onRechargeOkClick(handler, dialog, index, typeId, itemId, view);
    }
}
