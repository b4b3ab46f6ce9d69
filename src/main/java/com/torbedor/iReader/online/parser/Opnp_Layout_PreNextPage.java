package com.torbedor.iReader.online.parser;

public class Opnp_Layout_PreNextPage extends Opnp_Layout_Node {
	public Opnp_Layout_Button[] getItem() { return Opnp_Layout_TabButton.buttons(this); }
}
