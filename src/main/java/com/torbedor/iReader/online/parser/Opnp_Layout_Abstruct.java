package com.torbedor.iReader.online.parser;

/** 摘要：封面图与若干文字组、按钮组 */
public class Opnp_Layout_Abstruct extends Opnp_Layout_Node {
	public Opnp_Layout_Image getImage() { return (Opnp_Layout_Image) child("img", 0); }

	public Opnp_Layout_Layout[] getItem() {
		Opnp_Layout_Layout[] items = new Opnp_Layout_Layout[0];
		for (Opnp_Layout_Node n; (n = child("layout", items.length)) != null;) {
			items = java.util.Arrays.copyOf(items, items.length + 1);
			items[items.length - 1] = (Opnp_Layout_Layout) n;
		}
		return items;
	}
}
