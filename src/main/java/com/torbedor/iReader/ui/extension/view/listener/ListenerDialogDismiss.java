/*
 * Reports that a dialog closed, passing a payload and a code for the closing button: OK, CANCEL or
 * MIDDLE.
 */
package com.torbedor.iReader.ui.extension.view.listener;

public interface ListenerDialogDismiss
{

	public static final int OK = 0X01;
	public static final int CANCEL = 0X02;
	public static final int MIDDLE = 0X03;
	
	public void onDialogDismissListener(Object obj ,int whichButton );
}
