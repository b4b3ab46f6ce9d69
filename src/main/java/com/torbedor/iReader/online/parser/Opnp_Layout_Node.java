package com.torbedor.iReader.online.parser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 页面标记中的一个元素：标签名、属性、文字与子元素。各 Opnp_Layout_* 按标签取用。
 * 通用属性：pl/pt/pr/pb 边距，bg 背景（颜色或 -100 等图片代码），color 文字颜色（0xRRGGBB）。
 */
public class Opnp_Layout_Node {
	public String tag;
	public String text = "";
	public final HashMap<String, String> attrs = new HashMap<String, String>();
	public final ArrayList<Opnp_Layout_Node> children = new ArrayList<Opnp_Layout_Node>();

	public String str(String name) {
		return attrs.get(name);
	}

	public int num(String name, int def) {
		String v = attrs.get(name);
		if (v == null) return def;
		try {
			return v.startsWith("#") ? Integer.parseInt(v.substring(1), 16) : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 第 index 个标签为 name 的子元素 */
	public Opnp_Layout_Node child(String name, int index) {
		for (Opnp_Layout_Node n : children) {
			if (n.tag.equals(name) && index-- == 0) return n;
		}
		return null;
	}

	public int getPaddingLeft() { return num("pl", 0); }
	public int getPaddingTop() { return num("pt", 0); }
	public int getPaddingRight() { return num("pr", 0); }
	public int getPaddingBottom() { return num("pb", 0); }
	public int getBackGround() { return num("bg", 0xffffff); }
	public int getTextColor() { return num("color", 0); }

	/** 按标签名建对应的元素类 */
	public static Opnp_Layout_Node create(String tag) {
		Opnp_Layout_Node n;
		if ("text".equals(tag)) n = new Opnp_Layout_Text();
		else if ("a".equals(tag)) n = new Opnp_Layout_A();
		else if ("button".equals(tag)) n = new Opnp_Layout_Button();
		else if ("img".equals(tag)) n = new Opnp_Layout_Image();
		else if ("layout".equals(tag)) n = new Opnp_Layout_Layout();
		else if ("abstruct".equals(tag)) n = new Opnp_Layout_Abstruct();
		else if ("titlebar".equals(tag)) n = new Opnp_Layout_TitleBar();
		else if ("tab".equals(tag)) n = new Opnp_Layout_TabButton();
		else if ("prenext".equals(tag)) n = new Opnp_Layout_PreNextPage();
		else if ("input".equals(tag)) n = new Opnp_Layout_Input();
		else if ("item".equals(tag)) n = new Opnp_Layout_ListItem();
		else if ("group".equals(tag)) n = new Opnp_Layout_Exp_List_Child();
		else n = new Opnp_Layout_Node();
		n.tag = tag;
		return n;
	}
}
