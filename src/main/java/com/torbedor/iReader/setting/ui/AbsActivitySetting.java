/*
 * Base of the font and skin download screens. Message 3 shows the progress dialog with its text
 * and the listener set by setDialogListener; FileDownloadManager's list messages end it: 128 (the
 * list arrived) refreshes the rows and calls updateListFinish, 129 (a picture arrived) and 125 (a
 * download failed) refresh the rows, 131 (the list failed) tells of the network error.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.vellelor.iReaderFree15.R;

public abstract class AbsActivitySetting extends ActivityBase implements View.OnClickListener, APP.OnDialogEventListener {
	protected BaseAdapter mBaseAdapter;
	private APP.OnDialogEventListener mDialogListener;
	private Object mDialogTag;

	public void setDialogListener(APP.OnDialogEventListener listener, Object tag) {
		mDialogListener = listener;
		mDialogTag = tag;
	}

	/** 0 when a download may be saved, else the id of the text that tells why not. */
	protected int toastSpace() {
		if (!Device.isSDCardMounted()) {
			return R.string.tip_sdcard_error;
		}
		return Device.getStorageFreeSpace() < Device.MIN_SDCARD_AVIABLE_MIN_FREESPACE ? R.string.storage_full : 0;
	}

	/** The new list is on screen. */
	protected abstract void updateListFinish();

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case 3:
			showProgressDialog((String) msg.obj, mDialogListener, mDialogTag);
			break;
		case 128:
			hideProgressDialog();
			mBaseAdapter.notifyDataSetChanged();
			updateListFinish();
			break;
		case 125:
		case 129:
			mBaseAdapter.notifyDataSetChanged();
			break;
		case 131:
			hideProgressDialog();
			APP.showToast(R.string.internet_error);
			break;
		default:
			break;
		}
	}
}
