package com.torbedor.iReader.online.parser;

/** 输入框：按钮 type 1000 为提交，1002 为搜索；按钮的 action 为提交地址 */
public class Opnp_Layout_Input extends Opnp_Layout_Node {
	public Opnp_Layout_Button getButtonData() { return (Opnp_Layout_Button) child("button", 0); }
}
