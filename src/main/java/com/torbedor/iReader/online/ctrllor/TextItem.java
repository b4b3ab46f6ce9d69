package com.torbedor.iReader.online.ctrllor;

import com.torbedor.iReader.online.parser.Opnp_Layout_Text;

/** 文字格子里一格对应的文字元素 */
public class TextItem {
	public final Opnp_Layout_Text text;

	public TextItem(Opnp_Layout_Text text) {
		this.text = text;
	}
}
