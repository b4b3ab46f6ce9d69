package com.torbedor.iReader.online.parser;

public class Opnp_Layout_Image extends Opnp_Layout_Node {
	public String getImageSrc() { return str("src"); }
}
