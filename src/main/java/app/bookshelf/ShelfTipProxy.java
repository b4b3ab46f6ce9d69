/*
 * Maps each shelf tip operation to a single static NotifyTipHelper call, covering the usage check,
 * the closed mark, content refresh, message display and tip display.
 */
package app.bookshelf;

import android.os.Message;
import android.view.View;

public class ShelfTipProxy {
	public boolean canShowTip() {
		return NotifyTipHelper.shouldShowTipByUsage();
	}

	public void hideTip() {
		NotifyTipHelper.markTipClosed();
	}

	public void refreshTip() {
		NotifyTipHelper.sendShelfContentMessage();
	}

	/**
	 * 处理书架提示消息。
	 */
	public void handleTipMessage(View mContentView, Message msg) {
		NotifyTipHelper.showNotificationView(mContentView, msg);
	}

	/**
	 * 显示提示浮层。
	 */
	public void showTip(int type) {
		NotifyTipHelper.showNotificationTip(type);
	}
	
}
