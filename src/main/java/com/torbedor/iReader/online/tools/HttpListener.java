package com.torbedor.iReader.online.tools;

/** HttpThread 的回调：onFinish 每收到一段数据调用一次，isLast 为 true 时结束 */
public interface HttpListener {
	void onCurDataPos(int pos);

	void onError(int errorId, String errorInfo);

	void onFinish(byte[] data, int len, boolean isLast, int id);

	void onGetContentType(String type);

	void onGetUrl(String url, int size);

	void onSetSize(int size);
}
