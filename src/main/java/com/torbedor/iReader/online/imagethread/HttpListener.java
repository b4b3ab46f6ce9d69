package com.torbedor.iReader.online.imagethread;

/** 取图线程的回调：onFinish 在取完时调用一次，带全部数据 */
public interface HttpListener {
	void onCurDataPos(int pos);

	void onError(int userType, String msg, int length);

	void onFinish(byte[] data, int length, boolean isSuccess, int userType, int id);

	void onGetContentType(String contentType);

	void onGetUrl(String url, int cmdId);

	void onSetSize(int size);
}
