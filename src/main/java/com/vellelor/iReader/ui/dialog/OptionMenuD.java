package com.vellelor.iReader.ui.dialog;

import android.app.Dialog;
import android.content.Context;

/** 阅读页的选项菜单 */
public class OptionMenuD extends Dialog {
	/** 选中菜单项 itemId；处理了返回 true */
	public interface OnOptionMenuListener {
		boolean onOptionMenuSelected(int itemId);
	}

	public OptionMenuD(Context context) {
		super(context);
	}
}
