package com.torbedor.iReader.online.parser;

/** 按钮：文字、type 按钮类型、action 地址、author 收藏的作者 */
public class Opnp_Layout_Button extends Opnp_Layout_Node {
	public String getStr() { return text.length() == 0 ? null : text; }
	public int getButtonType() { return num("type", 0); }
	public String getButtonAction() { return str("action"); }
	public String getAuthor() { return str("author"); }
}
