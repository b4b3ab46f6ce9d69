package com.torbedor.iReader.online.parser;

/** 链接：href 为目标地址，没有时只是文字 */
public class Opnp_Layout_A extends Opnp_Layout_Text {
	public String getHref() { return str("href"); }
}
