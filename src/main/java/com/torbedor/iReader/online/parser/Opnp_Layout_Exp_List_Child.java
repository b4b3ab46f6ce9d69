package com.torbedor.iReader.online.parser;

/** 可展开列表的一组：name 为组名，子元素为文字 */
public class Opnp_Layout_Exp_List_Child extends Opnp_Layout_Node {
	public int length() { return children.size(); }
	public Opnp_Layout_Text getTextData(int index) { return (Opnp_Layout_Text) children.get(index); }
}
