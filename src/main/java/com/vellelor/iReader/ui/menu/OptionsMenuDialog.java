package com.vellelor.iReader.ui.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/** 旧界面的选项菜单：一列带图标的菜单项，选中后交给 FileBrowserCallback */
public class OptionsMenuDialog {
	private final Context mContext;
	private final FileBrowserCallback mCallback;
	private final List<int[]> mItems = new ArrayList<int[]>();
	private AlertDialog mDialog;

	/** style 为菜单样式（UserData.systemSettings.menuStyle 的取值），此处只有列表一种 */
	public OptionsMenuDialog(Context context, int style, FileBrowserCallback callback) {
		mContext = context;
		mCallback = callback;
	}

	public void addItem(int menuId, int iconRes, int textRes) {
		mItems.add(new int[] { menuId, iconRes, textRes });
	}

	public void show() {
		CharSequence[] labels = new CharSequence[mItems.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = mContext.getText(mItems.get(i)[2]);
		}
		mDialog = new AlertDialog.Builder(mContext).setItems(labels, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (!mCallback.isBusy() && !mCallback.onOptionMenuSelected(mItems.get(which)[0])) {
					dialog.dismiss();
				}
			}
		}).create();
		mDialog.show();
	}
}
