package com.torbedor.iReader.online.parser;

/** 标题栏：title 文字，左右按钮（side="left"/"right"） */
public class Opnp_Layout_TitleBar extends Opnp_Layout_Node {
	public Opnp_Layout_Text getTitle() { return (Opnp_Layout_Text) child("text", 0); }
	public Opnp_Layout_Button getLeftButton() { return side("left"); }
	public Opnp_Layout_Button getRightButton() { return side("right"); }

	private Opnp_Layout_Button side(String side) {
		for (Opnp_Layout_Node n : children) {
			if (n instanceof Opnp_Layout_Button && side.equals(n.str("side"))) return (Opnp_Layout_Button) n;
		}
		return null;
	}
}
