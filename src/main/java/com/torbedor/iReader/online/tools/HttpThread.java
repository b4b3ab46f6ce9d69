package com.torbedor.iReader.online.tools;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 联网线程：GET url（offset 大于 0 时从该字节续传），数据分段交给 listener。
 * 连不上报 102，服务器出错报 101。type：1 页面，2 下载，3 图片。
 */
public class HttpThread extends Thread {
	public volatile boolean isStop;
	private final String url;
	private final int offset;
	private final int id;
	private final HttpListener listener;
	private volatile HttpURLConnection conn;
	private boolean closed;

	public HttpThread(Context context, String url, int offset, int type, HttpListener listener, int id) {
		this.url = url;
		this.offset = offset;
		this.listener = listener;
		this.id = id;
		start();
	}

	public void run() {
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			if (offset > 0) conn.setRequestProperty("Range", "bytes=" + offset + "-");
			int code;
			try {
				code = conn.getResponseCode();
			} catch (Exception e) {
				if (!isStop) listener.onError(102, String.valueOf(e));
				return;
			}
			if (code >= 400) {
				listener.onError(101, "HTTP " + code);
				return;
			}
			listener.onGetContentType(conn.getContentType());
			listener.onSetSize(conn.getContentLength());
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[4096];
			// 服务器不认 Range 时回 200 和整个文件：先跳过已下的 offset 字节
			for (int left = code == HttpURLConnection.HTTP_PARTIAL ? 0 : offset, n; left > 0 && (n = in.read(buf, 0, Math.min(left, buf.length))) != -1;) left -= n;
			for (int n; !isStop && (n = in.read(buf)) != -1;) {
				listener.onFinish(buf, n, false, id);
			}
			in.close();
			if (!isStop) listener.onFinish(buf, 0, true, id);
		} catch (Exception e) {
			if (!isStop) listener.onError(102, String.valueOf(e));
		} finally {
			if (conn != null) conn.disconnect();
			closed = true;
		}
	}

	public void closeSocket() {
		isStop = true;
		closed = true;
		if (conn != null) conn.disconnect();
	}

	public boolean isClosed() {
		return closed;
	}
}
