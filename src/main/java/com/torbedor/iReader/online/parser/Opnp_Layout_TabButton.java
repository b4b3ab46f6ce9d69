package com.torbedor.iReader.online.parser;

public class Opnp_Layout_TabButton extends Opnp_Layout_Node {
	public Opnp_Layout_Button[] getItem() { return buttons(this); }

	static Opnp_Layout_Button[] buttons(Opnp_Layout_Node node) {
		java.util.ArrayList<Opnp_Layout_Button> list = new java.util.ArrayList<Opnp_Layout_Button>();
		for (Opnp_Layout_Node n : node.children) {
			if (n instanceof Opnp_Layout_Button) list.add((Opnp_Layout_Button) n);
		}
		return list.toArray(new Opnp_Layout_Button[list.size()]);
	}
}
