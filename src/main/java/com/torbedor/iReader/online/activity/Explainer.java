package com.torbedor.iReader.online.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.torbedor.iReader.online.parser.Opnp_Layout_Node;
import com.torbedor.iReader.online.tools.DownLoadManager1;
import com.torbedor.iReader.online.tools.HttpListener;
import com.torbedor.iReader.online.tools.HttpThread;
import com.torbedor.iReader.online.tools.Tool;
import com.torbedor.iReader.online.view.Opnp_View_Parser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Vector;

/**
 * 联网取页面并解释：取回的页面标记交给 Parser，再由 Opnp_View_Parser 做成界面，
 * 完成后发 MainApp.PAGE_DATA_OVER。bufferUrl 为可回退的地址。
 */
public class Explainer implements HttpListener {
	public static final String NO_GET = "";
	public static final String NO_POST = "";

	public static Parser parser = new Parser();
	public static Explainer explainer;
	public static Progress sProgress;
	public static HttpThread thread_page;
	public static HttpThread thread_img;
	public static DownLoadManager1 download;
	public static boolean isPressBack;
	public static boolean isConnectNewPage = true;
	/** 当前页地址；curUrl 为正在取的地址 */
	public static String cUrl, curUrl;
	private static final Vector<String> bufferUrl = new Vector<String>();
	private static LinearLayout pageLayout, titleLayout;
	private static int partRender = -1, backColor = Color.WHITE;

	private final Activity activity;
	private final Context context;
	private final ByteArrayOutputStream data = new ByteArrayOutputStream();
	private static final java.util.HashMap<String, Integer> scrollY = new java.util.HashMap<String, Integer>();
	private int nextPart = -1;

	public Explainer(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
		explainer = this;
		if (download == null) download = new DownLoadManager1(context.getApplicationContext());
	}

	public static void clearBufferUrl() {
		bufferUrl.clear();
	}

	/** 回退：去掉当前页，返回上一页地址；没有上一页时为 null */
	public static String getBufferUrl() {
		if (bufferUrl.size() < 2) return null;
		bufferUrl.remove(bufferUrl.size() - 1);
		return bufferUrl.lastElement();
	}

	public static void clearLastUrl() {
		if (!bufferUrl.isEmpty()) bufferUrl.remove(bufferUrl.size() - 1);
	}

	/** 相对地址按当前页补全，并带上用户号 p1 */
	public static String editUrl(String url) {
		if (url == null) return null;
		url = url.trim();
		if (!url.startsWith("http") && cUrl != null) url = java.net.URI.create(cUrl).resolve(url).toString();
		if (Cfg.p1 != null && url.indexOf("p1=") < 0) url += (url.indexOf('?') < 0 ? "?" : "&") + "p1=" + Cfg.p1;
		return url;
	}

	public static LinearLayout getPageLayout() { return pageLayout; }
	public static LinearLayout getTitleLayout() { return titleLayout; }
	public static int getPartRender() { return partRender; }
	public static int getBackColor() { return backColor; }

	/** 记下当前页的滚动位置，回退到该页时恢复 */
	public void setPosition(int y) {
		if (cUrl != null) scrollY.put(cUrl, y);
	}

	/** 记入可回退的地址 */
	public void addHistory(String url) {
		bufferUrl.add(editUrl(url));
	}

	/** 显示等待提示后取页面 */
	public void parseOPNP(String url, int waitMessage, Context ctx) {
		sProgress = new Progress(ctx, ctx.getString(waitMessage));
		pageConnect(editUrl(url), 0);
	}

	/** 执行链接：get、post 的参数附在地址后 */
	public void exeise(String url, String get, String post) {
		url = editUrl(url);
		String q = get + (get.length() > 0 && post.length() > 0 ? "&" : "") + post;
		pageConnect(q.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + q, 0);
	}

	/** 取页面；cache 为 1 时先用缓存中的页面 */
	public void pageConnect(String url, int cache) {
		pageConnect(url, cache, -1);
	}

	public void pageConnect(String url, int cache, int part) {
		if (thread_page != null) thread_page.closeSocket();
		data.reset();
		curUrl = url;
		nextPart = part;
		isConnectNewPage = true;
		File f = new File(MainApp.BUFFER_URL_PATH + Tool.urlToNum(url));
		if (cache == 1 && f.exists()) {
			onFinish(Tool.readFileByByte(f.getPath()), f.length() > 0 ? (int) f.length() : 0, true, 0);
			return;
		}
		thread_page = new HttpThread(context, url, 0, 1, this, 0);
	}

	public void onCurDataPos(int pos) {
	}

	public void onError(int errorId, String errorInfo) {
		Intent i = new Intent("com.vellelor.iReader.onerror");
		i.putExtra("message", errorInfo);
		i.putExtra("code", errorId == 102 ? 999 : 101);
		context.sendBroadcast(i);
	}

	public void onFinish(byte[] bytes, int len, boolean isLast, int id) {
		if (bytes != null && len > 0) data.write(bytes, 0, len);
		if (!isLast) return;
		final byte[] page = data.toByteArray();
		data.reset();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				show(page);
			}
		});
	}

	private void show(byte[] page) {
		try {
			Opnp_Layout_Node root = parser.parse(page);
			Tool.writeToFile(MainApp.BUFFER_URL_PATH + Tool.urlToNum(curUrl), page);
			Opnp_View_Parser view = new Opnp_View_Parser(activity, context, this);
			view.build(root);
			pageLayout = view.page;
			titleLayout = view.title;
			backColor = Opnp_View_Parser.getColor(root.getBackGround());
			partRender = nextPart;
			cUrl = curUrl;
			if (!isPressBack && (bufferUrl.isEmpty() || !curUrl.equals(bufferUrl.lastElement()))) bufferUrl.add(curUrl);
			Integer y = scrollY.get(curUrl);
			MainApp.resetScrollY = isPressBack && y != null ? y : 0;
			isPressBack = false;
			if (MainApp.mainapp != null) MainApp.mainapp.handler_page.sendEmptyMessage(MainApp.PAGE_DATA_OVER);
		} catch (Exception e) {
			Tool.print("page error: " + e);
			onError(101, String.valueOf(e));
		}
	}

	public void onGetContentType(String type) {
	}

	public void onGetUrl(String url, int size) {
	}

	public void onSetSize(int size) {
	}

	/** 取页面时的等待框 */
	public static class Progress {
		private final ProgressDialog dialog;

		Progress(Context context, String message) {
			dialog = ProgressDialog.show(context, null, message);
		}

		public void close() {
			dialog.dismiss();
			sProgress = null;
		}
	}
}
