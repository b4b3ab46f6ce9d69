package com.torbedor.iReader.app;

/** 计费短信的发送结果 */
public final class SMS {
	public static final int RESULT_NONE = 0;
	public static final int RESULT_CANCEL = 2;

	/** 最近一次计费短信的结果 */
	public static int sResult = RESULT_NONE;

	/** 用户取消了发送 */
	public static void smsCancelResult() {
		sResult = RESULT_CANCEL;
	}
}
