package com.torbedor.iReader.online.parser;

/** 文字：size 字号，style 1101 粗体，align 1200 左/1201 右/1209 中，action 点击的地址，type 动作类型，tag 标签号 */
public class Opnp_Layout_Text extends Opnp_Layout_Node {
	public String getTextStr() { return text; }
	public int getTextSize() { return num("size", 16); }
	public int getStyle() { return num("style", 1100); }
	public int getAlgin() { return num("align", 1200); }
	public int getMax() { return num("max", 0); }
	public String getTextAction() { return str("action"); }
	public int getTextType() { return num("type", 0); }
	public int getTagId() { return num("tag", 0); }
}
