package com.torbedor.iReader.online.activity;

import android.util.Xml;

import com.torbedor.iReader.online.parser.Opnp_Layout_Node;
import com.torbedor.iReader.online.tools.DownLoadManager1;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;

/**
 * 读服务器发来的页面标记（XML）：&lt;page bg=".."&gt; 下为 titlebar、tab、text、a、input、list、
 * prenext、abstruct、explist 等元素；&lt;pay url message fee feetype sms file/&gt; 表示计费页。
 */
public class Parser {
	/** 最近一个计费页的计费属性 */
	public static OPNP_A_ADDED_ATTR aatr;
	Opnp_Layout_Node page;
	private Opnp_Layout_Node pay;

	public Opnp_Layout_Node parse(byte[] data) throws Exception {
		XmlPullParser xp = Xml.newPullParser();
		xp.setInput(new ByteArrayInputStream(data), "UTF-8");
		java.util.ArrayDeque<Opnp_Layout_Node> stack = new java.util.ArrayDeque<Opnp_Layout_Node>();
		Opnp_Layout_Node root = null;
		for (int ev = xp.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xp.next()) {
			if (ev == XmlPullParser.START_TAG) {
				Opnp_Layout_Node n = Opnp_Layout_Node.create(xp.getName());
				for (int i = 0; i < xp.getAttributeCount(); i++) {
					n.attrs.put(xp.getAttributeName(i), xp.getAttributeValue(i));
				}
				if (root == null) root = n;
				else stack.peek().children.add(n);
				stack.push(n);
			} else if (ev == XmlPullParser.TEXT && !stack.isEmpty()) {
				stack.peek().text += xp.getText();
			} else if (ev == XmlPullParser.END_TAG) {
				Opnp_Layout_Node n = stack.pop();
				n.text = n.text.trim();
			}
		}
		if (root == null || !"page".equals(root.tag)) throw new Exception("not a page");
		page = root;
		pay = root.child("pay", 0);
		if (pay != null) aatr = new OPNP_A_ADDED_ATTR(pay);
		return root;
	}

	public boolean getIsPayPage() {
		return pay != null;
	}

	public String getPayUrl() {
		return pay == null ? null : pay.str("url");
	}

	public String getPayMessage() {
		return pay == null ? null : pay.str("message");
	}

	/** -1：已下载或已在下载列表；0：不经运营商计费；1：运营商计费（要 SIM 卡） */
	public int isFree(String url) {
		if (DownLoadManager1.isInList(url, aatr.getFileName())) return -1;
		return aatr.getFeeType() == 0 ? 0 : 1;
	}

	public void openUrl(String url) {
		new Explainer(MainApp.activity, MainApp.context).pageConnect(url, 0);
	}

	public void clearLayout() {
		page = null;
		pay = null;
	}

	public boolean isListInLayout() {
		return page != null && (page.child("list", 0) != null || page.child("explist", 0) != null);
	}
}
