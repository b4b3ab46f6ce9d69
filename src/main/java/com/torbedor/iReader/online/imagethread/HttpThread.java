package com.torbedor.iReader.online.imagethread;

import android.content.Context;

import java.io.ByteArrayOutputStream;

/** 取图线程：整份取回后交给 listener */
public class HttpThread extends com.torbedor.iReader.online.tools.HttpThread {
	public HttpThread(Context context, String url, final int userType, final HttpListener listener) {
		super(context, url, 0, userType, new com.torbedor.iReader.online.tools.HttpListener() {
			private final ByteArrayOutputStream out = new ByteArrayOutputStream();

			public void onCurDataPos(int pos) {
				listener.onCurDataPos(pos);
			}

			public void onError(int errorId, String errorInfo) {
				listener.onError(userType, errorInfo, out.size());
			}

			public void onFinish(byte[] data, int len, boolean isLast, int id) {
				out.write(data, 0, len);
				if (isLast) listener.onFinish(out.toByteArray(), out.size(), true, userType, id);
			}

			public void onGetContentType(String type) {
				listener.onGetContentType(type);
			}

			public void onGetUrl(String url, int size) {
				listener.onGetUrl(url, size);
			}

			public void onSetSize(int size) {
				listener.onSetSize(size);
			}
		}, 0);
	}
}
