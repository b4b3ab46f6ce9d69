package com.torbedor.iReader.online.parser;

/** 列表项：图、两行文字，action 为点击地址 */
public class Opnp_Layout_ListItem extends Opnp_Layout_Node {
	public Opnp_Layout_Image getImage() { return (Opnp_Layout_Image) child("img", 0); }
	public Opnp_Layout_Text getText1() { return (Opnp_Layout_Text) child("text", 0); }
	public Opnp_Layout_Text getText2() { return (Opnp_Layout_Text) child("text", 1); }
}
