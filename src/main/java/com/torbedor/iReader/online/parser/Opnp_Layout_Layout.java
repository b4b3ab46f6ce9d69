package com.torbedor.iReader.online.parser;

/** 一组同类元素：type 1403 为文字组，1404 为按钮组 */
public class Opnp_Layout_Layout extends Opnp_Layout_Node {
	public int getLayoutType() { return num("type", 0); }
	public int getNum() { return children.size(); }
	public Opnp_Layout_Node getItem(int index) { return children.get(index); }
}
